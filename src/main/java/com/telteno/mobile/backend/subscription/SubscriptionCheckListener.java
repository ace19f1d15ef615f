/*
 * Callback told whether the subscription is valid.
 */
package com.telteno.mobile.backend.subscription;

public interface SubscriptionCheckListener {
    void onSubscriptionValidity(boolean isValid);
}
