package com.telteno.billing.v3;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * The screens of the purchase flow. IabUIHelper creates the implementation from its class, so it
 * needs a public no-arg constructor.
 * <p>
 * Dialog ids: 0 connecting, 1 error, 2 no products, 3 verification failed, 4 finalizing,
 * 5 unexpected store answer, 7 cancelled. Result codes (told while paused): 1 done, 2 failed,
 * 3 verification failed, 4 cancelled.
 */
public interface PurchaseUi {

    void showDialog(int id, Activity activity);

    void removeDialog(Activity activity);

    void showProductPrompt(FragmentManager fragmentManager, List products, String helperTag);

    void restoreProductPrompt(FragmentManager fragmentManager);

    void onSetupFinished(boolean success);

    void onProductSelected(String sku);

    void onPurchaseCompleted(Activity activity, String sku);

    void onResult(int result);

    void onStateChanged(PurchaseState state);
}
