package com.telteno.mobile.sync.cast;

/**
 * Kinds of cast device.
 */
public enum CastDeviceType {
    CHROMECAST
}
