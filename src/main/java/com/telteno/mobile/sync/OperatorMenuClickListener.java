/*
 * Opens the operator activity's menu dialog when its view is clicked, passing the activity to
 * OperatorActivityMenuDialog.show; the clicked view is not used.
 */
package com.telteno.mobile.sync;

import android.view.View;

import com.telteno.mobile.sync.dialogs.OperatorActivityMenuDialog;

final class OperatorMenuClickListener
    implements android.view.View.OnClickListener
{

    final OperatorActivity activity;

    @Override
    public final void onClick(View view)
    {
        OperatorActivityMenuDialog.show(activity);
    }

    OperatorMenuClickListener(OperatorActivity activity)
    {
        this.activity = activity;
    }
}
