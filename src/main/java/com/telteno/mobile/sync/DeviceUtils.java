package com.telteno.mobile.sync;

import android.content.Context;

import com.telteno.mobile.backend.fsio.CloudModels.CloudSource;
import com.telteno.mobile.sync.cache.CloudStatusRegistry;
import com.telteno.mobile.sync.cache.ListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Device helpers: the screen class and the cached list of the account's devices.
 */
public final class DeviceUtils {

    private static List devices;

    private DeviceUtils() {
    }

    public static boolean isTablet() {
        return ((SyncApplication) SyncApplication.getAppContext()).isTablet();
    }

    /**
     * One query item per enabled device, read from the cache once until resetState().
     */
    public static synchronized List getDevices() {
        if (devices == null) {
            List items = new ArrayList();
            for (CloudSource source : CloudStatusRegistry.getDevices(
                    ((SyncApplication) SyncApplication.getAppContext()).getMainDatabase())) {
                items.add(new DeviceItem(source));
            }
            devices = items;
        }
        return devices;
    }

    public static synchronized void resetState() {
        devices = null;
    }

    /**
     * Matches the media stored under one device's folder.
     */
    static final class DeviceItem extends ListItem {
        final CloudSource source;

        DeviceItem(CloudSource source) {
            this.source = source;
        }

        @Override
        public String getTitle(Context context) {
            return source.getName();
        }

        @Override
        public void appendQuery(StringBuilder query) {
            query.append("(devicePath = ?)");
        }

        @Override
        public void appendArgs(List<String> args) {
            args.add(source.getFolder());
        }
    }
}
