/*
 * Dialog button handler that dismisses the dialog and then finishes the activity it was built
 * with, so pressing any button closes the whole screen.
 */
package com.telteno.mobile.sync.fullscreen;

import android.content.DialogInterface;

/**
 * Finish the FullScreenMediaActivity after dialog dismissal
 */
final class FinishOnClickListener implements DialogInterface.OnClickListener {
    final FullScreenMediaActivity activity;

    FinishOnClickListener(final FullScreenMediaActivity aActivity) {
        super();
        activity = aActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
