/*
 * Handles the install broadcast that carries a referrer extra. Its value is stored in app settings
 * only when it is non-empty and at most 2000 characters long; any other value is ignored.
 */
package com.telteno.mobile.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.telteno.mobile.sync.util.AppLog;
import com.telteno.mobile.sync.util.AppSettings;

public class InstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("referrer")) {
            String referrer = intent.getStringExtra("referrer");
            // A 2001-character referrer, for example, is dropped without being logged or saved.
            if (!TextUtils.isEmpty(referrer) && referrer.length() <= 2000) {
                AppLog.log("InstallReferrerReceiver",
                            "Saving Google Play campaign referrer info to preferences: " + referrer);
                AppSettings.setReferrer(intent.getStringExtra("referrer"));
            }
        }

    }
}
