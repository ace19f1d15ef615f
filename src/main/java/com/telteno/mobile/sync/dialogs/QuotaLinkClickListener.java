/*
 * Opens a URL in a viewing app when clicked and then closes the quota dialog that owns this
 * listener.
 */
package com.telteno.mobile.sync.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncDialog;
import com.telteno.mobile.sync.util.AppLog;

final class QuotaLinkClickListener implements View.OnClickListener {

    final QuotaStatusDialogFragment fragment;
    final String url;

    QuotaLinkClickListener(final QuotaStatusDialogFragment fragment, final String url) {
        this.fragment = fragment;
        this.url = url;
    }

    @Override
    public final void onClick(View v) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // The URL string is parsed as given, with no checks, and handed to any app that accepts
        // ACTION_VIEW.
        intent.setData(Uri.parse(url)); 
        try {
            fragment.startActivity(intent);
        } catch (ActivityNotFoundException anf) {
            AppLog.e("QuotaStatusDialogFragment", "", anf);
            SyncDialog.showMessage(fragment.getActivity(), "", fragment.getActivity().getString(R.string.ERROR_NO_SUITABLE_PICKER));
        }
        fragment.getDialog().dismiss();
    }
}
