/*
 * Makes two blocking HTTP calls to the purchase server: one fetches the product ids on sale, the
 * other verifies a receipt. Both go through call(), which asks the subclass for identity fields.
 * call() sends those fields as query parameters on a GET, or merges them into the JSON body of a
 * POST, and parses the answer as JSON. A status outside 2xx becomes RefusedException:
 * verifyPurchase turns it into false, while queryProducts lets it out as an IOException. JSON
 * errors are rethrown as IOException by both calls.
 */
package com.telteno.billing.v3;

import com.telteno.billing.v3.util.BillingLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The in-app purchase server (IAPS): lists the product ids on sale and verifies receipts. Both calls
 * block, so they run off the main thread.
 */
public abstract class PurchaseServer {

    private static final String TAG = "PurchaseServer";

    private final String url;
    private boolean loggingEnabled;

    protected PurchaseServer(String url) {
        // A trailing slash is added only when missing, so url + path joins with one slash: a base
        // of host/api becomes host/api/, and host/api/ is kept.
        this.url = url.endsWith("/") ? url : url + "/";
    }

    public void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    /**
     * What the server needs to know who asks; sent with every call.
     */
    protected abstract JSONObject getIdentity() throws JSONException;

    public List<String> queryProducts() throws IOException {
        try {
            // Expects an answer of the form {"products":[ids]}; a missing key or a non-string
            // entry throws JSONException, which is reported as IOException.
            JSONArray ids = call("iaps/products", null).getJSONArray("products");
            List<String> products = new ArrayList<String>();
            for (int i = 0; i < ids.length(); i++) {
                products.add(ids.getString(i));
            }
            return products;
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * @return whether the server accepted the receipt.
     */
    public boolean verifyPurchase(String receipt, String signature, String payload) throws IOException {
        try {
            JSONObject body = new JSONObject();
            body.put("receipt", receipt);
            body.put("signature", signature);
            body.put("payload", payload);
            // The answer's content is not read: any 2xx status with a JSON object body counts as
            // acceptance.
            call("iaps/verify", body);
            return true;
        } catch (JSONException e) {
            throw new IOException(e);
        } catch (RefusedException e) {
            log("verification refused: " + e.getMessage());
            return false;
        }
    }

    private JSONObject call(String path, JSONObject body) throws IOException, JSONException {
        JSONObject identity = getIdentity();
        HttpURLConnection connection;
        if (body == null) {
            StringBuilder query = new StringBuilder();
            // Example: identity {appId: "a b", token: "t"} gives ?appId=a+b&token=t, in the
            // JSONObject's key order; an empty identity, as from LegacyServer, adds no query at
            // all.
            for (java.util.Iterator<String> keys = identity.keys(); keys.hasNext();) {
                String key = keys.next();
                query.append(query.length() == 0 ? "?" : "&").append(key).append('=')
                        .append(java.net.URLEncoder.encode(identity.optString(key), "UTF-8"));
            }
            connection = (HttpURLConnection) new URL(url + path + query).openConnection();
        } else {
            for (java.util.Iterator<String> keys = identity.keys(); keys.hasNext();) {
                String key = keys.next();
                // Identity fields overwrite body fields of the same name.
                body.put(key, identity.get(key));
            }
            connection = (HttpURLConnection) new URL(url + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
        }
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            int status = connection.getResponseCode();
            log(path + " answered " + status);
            // Integer division keeps the first digit: 200 and 204 give 2 and pass, while 302 gives
            // 3 and 404 gives 4 and are refused.
            if (status / 100 != 2) {
                throw new RefusedException(path + ": " + status);
            }
            return new JSONObject(read(connection.getInputStream()));
        } finally {
            // Runs after a refusal as well as after success, so the connection is released either
            // way.
            connection.disconnect();
        }
    }

    /**
     * Collects all bytes first and decodes once, so a multi-byte UTF-8 character split across two
     * 4096-byte reads is still decoded whole.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        in.close();
        return bytes.toString("UTF-8");
    }

    private void log(String message) {
        if (loggingEnabled) {
            BillingLog.debug(TAG, message);
        }
    }

    /**
     * The server answered, but not with success.
     */
    static final class RefusedException extends IOException {
        /**
         * Because it is an IOException, it reaches callers that catch only IOException, as
         * queryProducts' callers do.
         */
        RefusedException(String message) {
            super(message);
        }
    }
}
