package com.telteno.billing.v3;

/**
 * Steps of the purchase flow. The ordinal is saved with the instance state, so the order stays.
 */
public enum PurchaseState {
    IDLE,
    QUERY_PRODUCT_IDS,
    QUERY_SKUS,
    WAIT_USER_PRODUCT_PROMPT,
    PURCHASING,
    VERIFYING,
    CONSUMING
}
