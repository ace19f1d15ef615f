package com.telteno.billing.v3;

/**
 * Hands the verification of an owned subscription back to the helper as a finished purchase.
 */
final class SubscriptionConsumeListener {
    final IabUIHelper helper;
    final Purchase purchase;

    SubscriptionConsumeListener(IabUIHelper helper, Purchase purchase) {
        this.helper = helper;
        this.purchase = purchase;
    }

    final void onVerifyFinished(IabResult result) {
        helper.onPurchaseFinished(result, purchase);
    }
}
