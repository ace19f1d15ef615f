/*
 * Shows the stored account figures once, when the screen is created: the user name, the used and
 * total storage from the saved quota status, and the subscription end date. The values are read
 * from AppSettings, not fetched, so they are only as recent as the last stored quota. Tapping the
 * change-details row opens its web page; any other click, here the up button, finishes the screen.
 */
package com.telteno.mobile.sync.account;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncDialog;
import com.telteno.mobile.sync.iap.SubscriptionInfo;
import com.telteno.mobile.sync.util.AppLog;
import com.telteno.mobile.sync.util.AppSettings;
import com.telteno.mobile.sync.util.StringUtils;

import java.text.DateFormat;
import java.text.DecimalFormat;

/**
 * The user's account: name, storage used of the total, the end of the subscription, and the link to
 * change the account's details.
 */
public class MyAccountActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_account);
        AppSettings.QuotaStatus quota = AppSettings.getQuotaStatus();
        // The pattern 0.# prints at most one decimal and drops a zero one: 1.5 stays 1.5 and 2.0
        // becomes 2.
        DecimalFormat format = new DecimalFormat("0.#");
        // A null endDate shows an empty line instead of the end text; otherwise the date is shown
        // in the default locale's medium style.
        SubscriptionInfo subscription = AppSettings.getSubscriptionInfo();
        ((TextView) findViewById(R.id.myAccountName)).setText(AppSettings.getUserName(this));
        ((TextView) findViewById(R.id.myAccountStorage)).setText(getString(R.string.MY_ACCOUNT_STORAGE,
                StringUtils.formatSize(this, quota.used, format), StringUtils.formatSize(this, quota.total, format)));
        ((TextView) findViewById(R.id.myAccountSubscription)).setText(subscription.endDate == null ? ""
                : getString(R.string.ABOUT_SUBSCRIPTION_ENDS,
                        DateFormat.getDateInstance(DateFormat.MEDIUM).format(subscription.endDate)));
        // Only these two views get this listener, so the else branch in onClick is the up button.
        findViewById(R.id.myAccountUpButton).setOnClickListener(this);
        findViewById(R.id.myAccountChangeDetails).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.myAccountChangeDetails) {
            String url = getString(R.string.URL_CHANGE_ACCOUNT_DETAILS);
            // Without an app for ACTION_VIEW, the error is logged and a message dialog is shown,
            // and the screen stays open.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                AppLog.warn("MyAccountActivity", "No app opens " + url, e);
                SyncDialog.showMessage(this, "MyAccountActivity.noBrowser", getString(R.string.ERROR_NO_SUITABLE_PICKER));
            }
        } else {
            finish();
        }
    }
}
