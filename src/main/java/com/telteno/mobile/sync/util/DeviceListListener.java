package com.telteno.mobile.sync.util;

import java.io.IOException;
import java.util.List;

/**
 * Receives the result of a DeviceListLoader on the main thread.
 */
public interface DeviceListListener {

    void onDeviceList(List items);

    void onDeviceListFailed(List items, IOException exception);
}
