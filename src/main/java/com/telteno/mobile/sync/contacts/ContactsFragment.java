/*
 * Shows which devices have contacts backed up in the cloud, with this device in its own fixed slot
 * above the others. The device list comes from a DeviceListLoader held in a static field, so one
 * load outlives a recreated fragment: onStart either starts a load or reattaches this fragment as
 * its listener. The two loader callbacks store the result, clear the static field so the next
 * onStart loads again, and redraw through showDevices, which onResume also calls. prepareContacts
 * cancels a pending load from outside the screen.
 */
package com.telteno.mobile.sync.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telteno.mobile.backend.fsio.CloudModels.CloudSource;
import com.telteno.mobile.backend.fsio.FsioIds;
import com.telteno.mobile.backend.fsio.MediaType;
import com.telteno.mobile.sync.AutoBackupSettingsActivity;
import com.telteno.mobile.sync.MainFragment;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.offline.NetworkState;
import com.telteno.mobile.sync.util.AppSettings;
import com.telteno.mobile.sync.util.DeviceListListener;
import com.telteno.mobile.sync.util.DeviceListLoader;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lists the devices whose contacts are backed up in the cloud, this device first.
 */
public class ContactsFragment extends MainFragment implements DeviceListListener, View.OnClickListener {
    /**
     * Shared by all instances, so a load begun by one fragment can report to its successor; null
     * means no load is pending and onStart will create one.
     */
    private static DeviceListLoader deviceListLoader;
    /**
     * Raw list of CloudSource items from the last load; empty before the first result and after a
     * failure.
     */
    private List deviceList = new ArrayList(0);

    /**
     * Drops a running device list load, so the screen starts a fresh one.
     */
    public static void prepareContacts() {
        // Cancels and forgets the loader, so the next onStart builds and starts a new load instead
        // of reattaching to this one.
        if (null != deviceListLoader) {
            deviceListLoader.cancel();
            deviceListLoader = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contacts, null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // This is the only view given this fragment as click listener, so every onClick comes from
        // the not-backed-up hint.
        getActivity().findViewById(R.id.contactsNotBackedupInfo).setOnClickListener(this);
        // A pending load from an earlier instance is reused; only its listener is switched to this
        // fragment.
        if (null == deviceListLoader) {
            deviceListLoader = new DeviceListLoader(((SyncApplication) SyncApplication.getAppContext()).getFsioClient(), this);
            deviceListLoader.start();
        } else {
            deviceListLoader.setListener(this);
        }
        // The spinner stays up only while the loader has no result yet.
        setProgressVisible(!deviceListLoader.isLoaded());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws from the list kept so far, so a returning screen shows data without waiting for
        // a new load.
        showDevices();
    }

    @Override
    public void onDestroy() {
        if (null != deviceListLoader) {
            // Detaches this fragment but leaves the static loader in place, so a recreated
            // fragment can pick it up in onStart.
            deviceListLoader.setListener(null);
        }
        super.onDestroy();
    }

    @Override
    public final void onClick(View v) {
        startActivity(new Intent(getActivity(), AutoBackupSettingsActivity.class));
    }

    @Override
    public final void onDeviceList(List items) {
        deviceList = items;
        // Clearing the loader makes the next onStart fetch a fresh list.
        deviceListLoader = null;
        // -1 hides any earlier error text.
        showNotification(-1);
        setProgressVisible(false);
        showDevices();
    }

    @Override
    public final void onDeviceListFailed(List items, IOException exception) {
        // A failure shows no devices at all; the message then depends on whether the device is
        // offline.
        deviceList = new ArrayList(0);
        deviceListLoader = null;
        setProgressVisible(false);
        showDevices();
        showNotification(NetworkState.isOffline() ? R.string.CONTACTS_NOT_AVAILABLE_WHILE_OFFLINE_LABEL
                : R.string.HOST_SERVICE_UNAVAILABLE);
    }

    private void showDevices() {
        final Activity activity = getActivity();
        // Callbacks can arrive while no activity or layout is attached; then there is nothing to
        // draw into.
        if (null == activity || null == activity.findViewById(R.id.contactsDevicesLayout)) {
            return;
        }
        final LinearLayout devicesLayout = (LinearLayout) activity.findViewById(R.id.contactsDevicesLayout);
        final View ownDevice = activity.findViewById(R.id.contactsOwnDevice);
        // The rows are rebuilt from scratch, so repeated calls never stack duplicates.
        devicesLayout.removeAllViews();
        ownDevice.setVisibility(View.GONE);
        int others = 0;
        for (Object item : deviceList) {
            final CloudSource device = (CloudSource) item;
            // Devices with zero or negative contact counts are left out entirely.
            if (device.getContactCount() <= 0) {
                continue;
            }
            // A device whose name equals this device's name fills the fixed slot; if several
            // match, each bind overwrites it and the last one shows.
            if (AppSettings.getDeviceName().equals(device.getName())) {
                bindRow(ownDevice, device);
                ownDevice.setVisibility(View.VISIBLE);
            } else {
                final View row = LayoutInflater.from(activity).inflate(R.layout.contacts_device, devicesLayout, false);
                bindRow(row, device);
                devicesLayout.addView(row);
                others++;
            }
        }
        // Title and divider appear only with at least one other device; for example, a list
        // holding only this device hides both.
        final int othersVisibility = others > 0 ? View.VISIBLE : View.GONE;
        activity.findViewById(R.id.contactsOtherDevicesTitle).setVisibility(othersVisibility);
        activity.findViewById(R.id.contactsTitleDivider).setVisibility(othersVisibility);
        // The hint is shown only while contacts backup is switched off.
        activity.findViewById(R.id.contactsNotBackedupInfo).setVisibility(
                AppSettings.isBackupEnabled(MediaType.CONTACTS) ? View.GONE : View.VISIBLE);
    }

    private void bindRow(View row, CloudSource device) {
        ((TextView) row.findViewById(R.id.contactsDeviceName)).setText(
                getString(R.string.CONTACTS_DEVICE_LABEL, device.getName(), device.getContactCount()));
        // A backup time that parses to null leaves the status line empty; otherwise it shows
        // medium date and short time in the default locale.
        final Date backupTime = FsioIds.parseDate(device.getBackupTime());
        ((TextView) row.findViewById(R.id.contactsDeviceStatus)).setText(backupTime == null ? ""
                : getString(R.string.AUTO_BACKUP_UPDATED_LABEL,
                        DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(backupTime)));
    }

    private void showNotification(int messageId) {
        final Activity activity = getActivity();
        final TextView view = null == activity ? null : (TextView) activity.findViewById(R.id.contactsNotificationText);
        if (null != view) {
            // -1 hides the text; any other value is taken as a string resource id.
            if (-1 == messageId) {
                view.setVisibility(View.GONE);
            } else {
                view.setText(messageId);
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setProgressVisible(boolean visible) {
        final Activity activity = getActivity();
        // No activity or no progress view means the call does nothing.
        final View progress = null == activity ? null : activity.findViewById(R.id.contactsProgressBar);
        if (null != progress) {
            progress.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
