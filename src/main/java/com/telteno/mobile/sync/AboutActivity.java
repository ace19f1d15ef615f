/*
 * Fills the about screen's text views from the package version, the session account, the app
 * settings and the subscription info, then wires the up, licences and diagnostics buttons. The
 * diagnostics dialog lives in a field that is looked up again by tag after recreation, so
 * dismissLogDialog acts on the dialog currently shown. The log button's label follows the logging
 * state.
 */
package com.telteno.mobile.sync;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telteno.mobile.backend.client.SessionAccount;
import com.telteno.mobile.sync.dialogs.LogConfirmationDialog;
import com.telteno.mobile.sync.iap.SubscriptionInfo;
import com.telteno.mobile.sync.util.AppLog;
import com.telteno.mobile.sync.util.AppSettings;

import java.text.DateFormat;

/**
 * The about screen: version, the ids of the user, customer, licence and operator, the end of the
 * subscription, the licences, and the diagnostics log recording.
 */
public class AboutActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Tag used to find the diagnostics dialog again in the fragment manager.
     */
    static final String DIALOG_TAG = "AboutActivity.DIALOG_TAG";

    LogConfirmationDialog logDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed; the empty version keeps the screen usable
            // anyway.
            version = "";
        }
        setText(R.id.copyrightAbout, getString(R.string.ABOUT_VERSION, version));

        SessionAccount account = ((SyncApplication) getApplication()).getFsioClient().getSession().getAccount();
        setText(R.id.about_user_id_text, AppSettings.getUserName(this));
        // Without a signed-in account, the customer id stays blank.
        setText(R.id.about_customer_id_text, account == null ? "" : account.getUid());
        setText(R.id.about_license_id_text, AppSettings.getDeviceId());
        setText(R.id.about_operator_id_text, AppSettings.getOperatorId());
        SubscriptionInfo subscription = AppSettings.getSubscriptionInfo();
        // getSubscriptionInfo must not return null here. A missing end date shows nothing;
        // otherwise the date is formatted in the locale's medium style.
        setText(R.id.about_subscription_expiration_text, subscription.endDate == null ? ""
                : getString(R.string.ABOUT_SUBSCRIPTION_ENDS,
                        DateFormat.getDateInstance(DateFormat.MEDIUM).format(subscription.endDate)));

        findViewById(R.id.upButton).setOnClickListener(this);
        findViewById(R.id.view_licenses).setOnClickListener(this);
        findViewById(R.id.about_log_button).setOnClickListener(new DiagnosticsClickListener(this));
        // After a configuration change the fragment manager restores the dialog, so the field is
        // taken from it rather than left null.
        logDialog = (LogConfirmationDialog) getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
        updateLogButton();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.view_licenses) {
            startActivity(new Intent(this, LicenseViewActivity.class));
        } else {
            // Any other click, which here is the up button, closes the screen.
            finish();
        }
    }

    /**
     * Closes the diagnostics dialog that is open, if any.
     */
    final void dismissLogDialog() {
        if (logDialog != null) {
            // Allowing state loss lets the dialog close even after the activity has saved its
            // state, where a plain dismiss would throw.
            logDialog.dismissAllowingStateLoss();
            // Cleared so that a second call does nothing.
            logDialog = null;
        }
    }

    /**
     * The log button tells what a tap does next: start or stop recording.
     */
    final void updateLogButton() {
        ((Button) findViewById(R.id.about_log_button)).setText(AppLog.isLoggingEnabled()
                ? R.string.RECORD_DIAGNOSTICS_STOP_BUTTON : R.string.RECORD_DIAGNOSTICS_START_BUTTON);
    }

    /**
     * Null text shows as an empty field.
     */
    private void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(text == null ? "" : text);
    }
}
