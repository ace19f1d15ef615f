/*
 * Reacts to the buy-more button of a quota status dialog: with no purchase in progress it records
 * an analytics event and opens the in-app purchase screen, otherwise it shows a processing
 * message; either way the dialog is dismissed.
 */
package com.telteno.mobile.sync.dialogs;

import android.content.Intent;
import android.view.View;

import com.telteno.mobile.analytics.Analytics;
import com.telteno.mobile.analytics.AnalyticsEvent;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncDialog;
import com.telteno.mobile.sync.iap.IapActivity;
import com.telteno.mobile.sync.util.AppSettings;

final class QuotaBuyMoreClickListener implements android.view.View.OnClickListener {
    final QuotaStatusDialogFragment fragment;

    QuotaBuyMoreClickListener(QuotaStatusDialogFragment fragment) {
        super();
        this.fragment = fragment;
    }

    public final void onClick(View v) {
        // Checked first, so the purchase screen is not opened again while a purchase is still
        // pending.
        if (!AppSettings.isPurchaseInProgress()) {
            Analytics.trackEvent(AnalyticsEvent.ACCOUNT_BUY_MORE);
            fragment.startActivity(new Intent(fragment.getActivity(), IapActivity.class));
            fragment.getDialog().dismiss();
        } else {
            String purchaseTitle = fragment.getResources().getString(R.string.PURCHASE_PROCESSING_TITLE_ANDROID);
            String purchaseDescription = fragment.getResources().getString(R.string.PURCHASE_PROCESSING_DESCRIPTION);
            // The tag is the current time in milliseconds, so messages shown at different moments
            // get different tags.
            SyncDialog.showMessageOrFallback(fragment.getActivity(), String.valueOf(System.currentTimeMillis()), purchaseTitle, purchaseDescription, null);
            fragment.getDialog().dismiss();
        }
    }
}
