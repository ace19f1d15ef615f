package com.telteno.billing.v3;

import org.json.JSONObject;

/**
 * A purchase server that asks for no identification.
 */
public class LegacyServer extends PurchaseServer {

    public LegacyServer(String url) {
        super(url);
    }

    @Override
    protected JSONObject getIdentity() {
        return new JSONObject();
    }
}
