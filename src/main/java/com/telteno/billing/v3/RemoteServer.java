package com.telteno.billing.v3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The purchase server of the back end: every call names the application, the user's sign-in token
 * and, when known, the device's id.
 */
public class RemoteServer extends PurchaseServer {

    private final String appId;
    private final String oneIdToken;
    private final String uuid;

    public RemoteServer(String url, String appId, String oneIdToken, String uuid) {
        super(url);
        this.appId = appId;
        this.oneIdToken = oneIdToken;
        this.uuid = uuid;
    }

    @Override
    protected JSONObject getIdentity() throws JSONException {
        JSONObject identity = new JSONObject();
        identity.put("appId", appId);
        identity.put("token", oneIdToken);
        if (uuid != null) {
            identity.put("uuid", uuid);
        }
        return identity;
    }
}
