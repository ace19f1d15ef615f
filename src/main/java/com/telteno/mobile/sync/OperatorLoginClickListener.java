/*
 * Forwards a click on its view to OperatorLoginActivity.login, ignoring which view was clicked.
 */
package com.telteno.mobile.sync;

import android.view.View;

final class OperatorLoginClickListener
    implements android.view.View.OnClickListener
{

    final OperatorLoginActivity activity;

    @Override
    public final void onClick(View view)
    {
        activity.login();
    }

    OperatorLoginClickListener(OperatorLoginActivity activity)
    {
        this.activity = activity;
    }
}
