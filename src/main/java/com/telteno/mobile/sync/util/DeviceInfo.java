package com.telteno.mobile.sync.util;

/**
 * This device as the cloud knows it.
 */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    public static String getDeviceId() {
        return AppSettings.getDeviceId();
    }
}
