package com.telteno.mobile.sync.messages;

import android.view.View;

import com.telteno.mobile.backend.fsio.CloudModels.CloudSource;

/**
 * Shared by the rows of other devices: the row's tag names the device.
 */
final class OtherDeviceClickListener implements View.OnClickListener {
    final MessagesFragment fragment;

    OtherDeviceClickListener(MessagesFragment f) {
        this.fragment = f;
    }

    @Override
    public final void onClick(View v) {
        MessagesFragment.currentDevice = (CloudSource) fragment.devices.get(v.getTag());
        if (MessagesFragment.currentDevice != null) {
            fragment.showOperationSelectionDialog();
        }
    }
}
