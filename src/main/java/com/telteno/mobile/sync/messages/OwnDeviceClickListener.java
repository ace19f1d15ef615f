/*
 * Click handler for this device's own row: it sets the device it was built with as the fragment's
 * current device, then opens the operation selection dialog.
 */
package com.telteno.mobile.sync.messages;

import android.view.View;

import com.telteno.mobile.backend.fsio.CloudModels.CloudSource;

/**
 * Opens the operations for this device's own message backup.
 */
final class OwnDeviceClickListener implements View.OnClickListener {
    final MessagesFragment fragment;
    final CloudSource device;

    OwnDeviceClickListener(MessagesFragment f, CloudSource device) {
        this.fragment = f;
        this.device = device;
    }

    @Override
    public final void onClick(View v) {
        MessagesFragment.currentDevice = device;
        fragment.showOperationSelectionDialog();
    }
}
