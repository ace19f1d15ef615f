/*
 * Dismisses the help overlay on click: sets the help-tips setting back to true, hides the overlay
 * and refreshes the sidebar selection, reversing what the drawer's show-tips item does.
 */
package com.telteno.mobile.sync;

import android.view.View;

import com.telteno.mobile.sync.util.AppSettings;

final class DismissClickListener
    implements android.view.View.OnClickListener
{

    final MainActivity activity;

    @Override
    public final void onClick(View view)
    {
        AppSettings.setHelpTipsEnabled(true);
        activity.helpOverlay.setVisibility(View.GONE);
        activity.updateSidebarSelection();
    }

    DismissClickListener(MainActivity activity)
    {
        this.activity = activity;
    }
}
