/*
 * Each instance is bound to one identity-provider URI. A click logs that URI, shows the progress
 * view and starts OperatorActivity for a result, passing the URI as an extra under
 * OperatorActivity.EXTRA_OPERATOR_URI.
 */
package com.telteno.mobile.sync;

import android.content.Intent;
import android.view.View;

import com.telteno.mobile.sync.util.AppLog;

final class IdpClickListener
    implements android.view.View.OnClickListener
{

    final String uri;
    final OperatorLoginActivity activity;

    @Override
    public final void onClick(View view)
    {
        AppLog.verbose("OperatorLoginActivity", (new StringBuilder()).append("User selected IdP URI: ").append(uri).toString());
        // Progress is shown before the operator screen starts.
        activity.progressView.setVisibility(View.VISIBLE);
        Intent intent = new Intent(activity, OperatorActivity.class);
        intent.putExtra(OperatorActivity.EXTRA_OPERATOR_URI, uri);
        // The result comes back to OperatorLoginActivity under OPERATOR_REQUEST_CODE.
        activity.startActivityForResult(intent, OperatorLoginActivity.OPERATOR_REQUEST_CODE);
    }

    IdpClickListener(OperatorLoginActivity activity, String uri)
    {
        this.activity = activity;
        this.uri = uri;
    }
}
