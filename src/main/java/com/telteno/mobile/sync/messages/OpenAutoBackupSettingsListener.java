/*
 * Click listener for the not-backed-up hint that opens AutoBackupSettingsActivity from the
 * fragment's activity.
 */
package com.telteno.mobile.sync.messages;

import android.content.Intent;
import android.view.View;

import com.telteno.mobile.sync.AutoBackupSettingsActivity;

/**
 * Opens the automatic backup settings when clicked.
 */
final class OpenAutoBackupSettingsListener implements View.OnClickListener {
    final MessagesFragment fragment;

    OpenAutoBackupSettingsListener(MessagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Launched through the fragment, which needs an attached activity for the intent's
        // context.
        final Intent openSettingsIntent = new Intent(fragment.getActivity(), AutoBackupSettingsActivity.class);
        fragment.startActivity(openSettingsIntent);
    }
}
