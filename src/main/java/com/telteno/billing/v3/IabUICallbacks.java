package com.telteno.billing.v3;

import java.util.List;

/**
 * What the billing helper reports back; every call arrives on the main thread.
 */
public interface IabUICallbacks {

    void onSetupFinished(IabResult result, String flowResultId);

    void onProductQueryFinished(IabResult result, List productIds);

    void onQueryInventoryFinished2(IabResult result, Inventory inventory);

    void onPurchaseFinished(IabResult result, Purchase purchase);

    void onConsumeFinished2(Purchase purchase, IabResult result);

    void onVerifyAndProvisionStarted2();
}
