package com.telteno.mobile.sync.util;

public interface DeviceListListener {
}
