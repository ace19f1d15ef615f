/*
 * Inflates the purchase layout and, on a fresh start, creates an IabUIHelper fragment from the
 * purchase host, package name, version name, the IapPurchaseUi class and the session id, adds it
 * under HELPER_TAG, then starts setup and the purchase for the stored user name. The helper drives
 * the flow through IapPurchaseUi, which calls showProducts here; each row hands a pick back
 * through ProductClickListener. Activity results go to the helper first, and the helper is
 * disposed only when the screen finishes.
 */
package com.telteno.mobile.sync.iap;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telteno.billing.v3.IabUIHelper;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.util.AppSettings;

import java.util.List;
import java.util.Map;

/**
 * The purchase screen: runs the in-app purchase flow of IabUIHelper and lists the products on sale
 * for the user to pick.
 */
public class IapActivity extends FragmentActivity implements View.OnClickListener {

    static final String HELPER_TAG = "IapActivity.helper";

    private IabUIHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iap);
        findViewById(R.id.iapUpButton).setOnClickListener(this);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After a recreation the FragmentManager restores the helper under this tag, so setup and
        // the purchase are not started a second time.
        helper = (IabUIHelper) fragmentManager.findFragmentByTag(HELPER_TAG);
        if (helper == null) {
            String version;
            try {
                version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                version = "";
            }
            helper = IabUIHelper.newInstance(getString(R.string.HOST_IAPS), getPackageName(), version,
                    IapPurchaseUi.class, AppSettings.getSessionId());
            // commitNow runs the transaction at once, so the helper is attached and findable by
            // tag before setup and purchase begin.
            fragmentManager.beginTransaction().add(helper, HELPER_TAG).commitNow();
            // No store key is configured: the store checks nothing on this side.
            helper.startSetup(null);
            helper.startPurchase(AppSettings.getUserName(this));
        }
    }

    @Override
    public void onClick(View view) {
        // The up button is the only view given this listener, so any click here closes the screen.
        finish();
    }

    /**
     * Lists the products for the user to pick one.
     */
    final void showProducts(List products, IabUIHelper helper) {
        ViewGroup list = (ViewGroup) findViewById(R.id.iapProducts);
        // Cleared first so a repeated call replaces the rows instead of appending to them.
        list.removeAllViews();
        for (Object item : products) {
            // Each product is a Map read by the keys title, description, price, productId and
            // type, every value cast to String.
            Map product = (Map) item;
            View row = getLayoutInflater().inflate(R.layout.iap_product, list, false);
            ((TextView) row.findViewById(R.id.iapProductTitle)).setText((String) product.get("title"));
            ((TextView) row.findViewById(R.id.iapProductDescription)).setText((String) product.get("description"));
            ((TextView) row.findViewById(R.id.iapProductPrice)).setText((String) product.get("price"));
            row.setOnClickListener(new ProductClickListener(this, helper, (String) product.get("productId"),
                    (String) product.get("type")));
            list.addView(row);
        }
    }

    /**
     * Called once a product has been picked.
     */
    final void clearProducts() {
        ((ViewGroup) findViewById(R.id.iapProducts)).removeAllViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper consumes the results it recognizes; only the others reach the default
        // handling.
        if (!helper.handlePurchaseResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // A configuration change keeps the helper alive for the recreated activity; only a real
        // finish releases it.
        if (isFinishing()) {
            helper.dispose();
        }
        super.onDestroy();
    }
}
