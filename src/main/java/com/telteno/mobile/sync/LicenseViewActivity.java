package com.telteno.mobile.sync;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Shows the licences of the libraries the app uses.
 */
public class LicenseViewActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.license);
        findViewById(R.id.licenseUpButton).setOnClickListener(new LicenseCloseListener(this));
    }
}
