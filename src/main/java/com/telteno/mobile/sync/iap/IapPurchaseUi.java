/*
 * Implements PurchaseUi for IapActivity: showDialog turns a dialog id into a spinner under
 * PROGRESS_TAG or an end message under MESSAGE_TAG, and removeDialog dismisses only the spinner.
 * Every end message carries a PurchaseEndListener, so pressing its button finishes the activity.
 * Product lists reach IapActivity.showProducts through the helper found by tag, and a completed
 * purchase or a background result of 1 marks the purchase pending and sends an analytics event.
 */
package com.telteno.mobile.sync.iap;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.telteno.billing.v3.IabUIHelper;
import com.telteno.billing.v3.PurchaseState;
import com.telteno.billing.v3.PurchaseUi;
import com.telteno.mobile.analytics.Analytics;
import com.telteno.mobile.analytics.AnalyticsEvent;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncDialog;
import com.telteno.mobile.sync.util.AppLog;
import com.telteno.mobile.sync.util.AppSettings;

import java.util.List;

/**
 * The purchase flow's screens on IapActivity: a spinner while connecting or finalizing, the
 * product list, and a closing message that ends the screen.
 */
public class IapPurchaseUi implements PurchaseUi {

    private static final String TAG = "IapPurchaseUi";
    static final String PROGRESS_TAG = "IapActivity.progress";
    static final String MESSAGE_TAG = "IapActivity.message";

    @Override
    public void showDialog(int id, Activity activity) {
        FragmentActivity host = (FragmentActivity) activity;
        // Ids 0 and 4 both open a spinner under PROGRESS_TAG with different text; ids 2, 3, 5 and
        // 7 each get their own end message, and every other id gets the generic purchase-failed
        // one.
        switch (id) {
        case 0:
            SyncDialog.showSpinnerDialog(host, PROGRESS_TAG, host.getString(R.string.IAP_CONNECTING));
            break;
        case 4:
            SyncDialog.showSpinnerDialog(host, PROGRESS_TAG, host.getString(R.string.IAP_FINALIZING));
            break;
        case 2:
            showEnd(host, R.string.IAP_NO_PRODUCTS);
            break;
        case 3:
            showEnd(host, R.string.IAP_VERIFICATION_FAILED);
            break;
        case 5:
            showEnd(host, R.string.IAP_STORE_ERROR);
            break;
        case 7:
            showEnd(host, R.string.IAP_CANCELLED);
            break;
        default:
            showEnd(host, R.string.IAP_PURCHASE_FAILED);
            break;
        }
    }

    /**
     * All end messages use MESSAGE_TAG and close the screen once their button is pressed.
     */
    private static void showEnd(FragmentActivity activity, int message) {
        SyncDialog.showMessageWithReceiver(activity, MESSAGE_TAG, activity.getString(message),
                new PurchaseEndListener(activity));
    }

    @Override
    public void removeDialog(Activity activity) {
        // Only the spinner is dismissed; an end message on screen stays until the user answers it.
        SyncDialog.dismissDialog(((FragmentActivity) activity).getSupportFragmentManager(), PROGRESS_TAG);
    }

    @Override
    public void showProductPrompt(FragmentManager fragmentManager, List products, String helperTag) {
        // The helper's activity is cast to IapActivity, so this prompt works only when the helper
        // is hosted there; otherwise the cast throws ClassCastException.
        IabUIHelper helper = (IabUIHelper) fragmentManager.findFragmentByTag(helperTag);
        ((IapActivity) helper.getActivity()).showProducts(products, helper);
    }

    @Override
    public void restoreProductPrompt(FragmentManager fragmentManager) {
        // The helper starts over idle after a restart; there is no prompt to bring back.
    }

    @Override
    public void onSetupFinished(boolean success) {
        AppLog.debug(TAG, "Billing setup finished: " + success);
    }

    @Override
    public void onProductSelected(String sku) {
        AppLog.debug(TAG, "Product selected: " + sku);
    }

    @Override
    public void onPurchaseCompleted(Activity activity, String sku) {
        // A completion without a sku shows the same no-products end message as id 2 and records no
        // purchase.
        if (sku == null) {
            showDialog(2, activity);
            return;
        }
        purchased();
        showEnd((FragmentActivity) activity, R.string.IAP_PURCHASE_DONE);
    }

    @Override
    public void onResult(int result) {
        AppLog.debug(TAG, "Purchase result while in background: " + result);
        // Only a result of 1 records the purchase; every other value is just logged.
        if (result == 1) {
            purchased();
        }
    }

    @Override
    public void onStateChanged(PurchaseState state) {
        AppLog.debug(TAG, "Purchase state: " + state);
    }

    /**
     * The status line tells the purchase's completion once the account shows it.
     */
    private static void purchased() {
        // Sets the stored pending flag and sends PURCHASE_DONE; it shows nothing, so callers add
        // their own message.
        AppSettings.setPurchasePending(true);
        Analytics.trackEvent(AnalyticsEvent.PURCHASE_DONE);
    }
}
