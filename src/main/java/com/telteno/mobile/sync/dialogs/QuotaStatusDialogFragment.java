/*
 * Fills the status layout with the account's storage figures, supplying the layout and text hooks
 * of StatusDialogFragment. bindText reads one quota snapshot from AppSettings and formats all four
 * sizes with the same pattern. The buy-more button shows only when purchasing is enabled, and the
 * details area opens the account details address.
 */
package com.telteno.mobile.sync.dialogs;

import android.view.View;
import android.widget.TextView;

import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.AppSettings;
import com.telteno.mobile.sync.util.StringUtils;

import java.text.DecimalFormat;

/**
 * Status popup with the account's storage: total, used, in trash and free, with a way to buy more
 * space and a link to the account details.
 */
public class QuotaStatusDialogFragment extends StatusDialogFragment {

    public QuotaStatusDialogFragment() {
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.quota_status_dialog;
    }

    @Override
    protected void bindText(View view) {
        AppSettings.QuotaStatus quota = AppSettings.getQuotaStatus();
        // "0.#" keeps at most one decimal and drops a trailing zero: 2.0 becomes "2" and 2.54
        // becomes "2.5".
        DecimalFormat format = new DecimalFormat("0.#");
        setSize(view, R.id.textview_total, quota.total, format);
        setSize(view, R.id.textview_used, quota.used, format);
        setSize(view, R.id.textview_in_trash, quota.trash, format);
        setSize(view, R.id.textview_free, quota.getFree(), format);

        View buyMore = view.findViewById(R.id.get_more_space_button);
        // With purchasing off the button is hidden and gets no click listener.
        if (SyncApplication.isPurchaseFeatureOn()) {
            buyMore.setVisibility(View.VISIBLE);
            buyMore.setOnClickListener(new QuotaBuyMoreClickListener(this));
        } else {
            buyMore.setVisibility(View.GONE);
        }
        view.findViewById(R.id.layout_storage_info_details).setOnClickListener(
                new QuotaLinkClickListener(this, getString(R.string.URL_CHANGE_ACCOUNT_DETAILS)));
    }

    /**
     * The resource id must point to a TextView in the inflated layout.
     */
    private void setSize(View view, int id, long bytes, DecimalFormat format) {
        ((TextView) view.findViewById(id)).setText(StringUtils.formatSize(getActivity(), bytes, format));
    }
}
