package com.telteno.billing.v3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it: its type ("inapp" or "subs"), the receipt JSON and its
 * signature.
 */
public class Purchase {

    public String itemType;
    public String sku;
    public String developerPayload;
    public String originalJson;
    public String signature;

    public Purchase(String itemType, String originalJson, String signature) throws JSONException {
        JSONObject receipt = new JSONObject(originalJson);
        this.itemType = itemType;
        this.originalJson = originalJson;
        this.signature = signature;
        this.sku = receipt.optString("productId");
        this.developerPayload = receipt.optString("developerPayload");
    }

    /**
     * The payload as compared and sent for verification: never null, without surrounding blanks.
     */
    public static String formatPayload(String payload) {
        return payload == null ? "" : payload.trim();
    }

    @Override
    public String toString() {
        return "Purchase(" + itemType + "): " + originalJson;
    }
}
