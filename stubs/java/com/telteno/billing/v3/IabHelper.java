/*
 * Answers the purchase screen through its IabUICallbacks. The product-id query and receipt
 * verification go to the PurchaseServer on a daemon thread, and answers are queued through post,
 * which drops them if dispose was called before the main thread runs them; a receipt that fails to
 * parse in verifyPurchase is answered at once instead. The Inventory field is replaced by
 * querySkuDetails, handed out by queryInventory and getProductDetails, and trimmed by consume. A
 * completed purchase flow reports onVerifyAndProvisionStarted2, then verifies, then reports
 * onPurchaseFinished with the verification result.
 */
package com.telteno.billing.v3;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.telteno.billing.v3.util.BillingLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play in-app billing as the purchase screen's helper reaches it. There is no
 * store here: setup succeeds, the user owns nothing and the store's purchase flow answers that no
 * payment was made, unless a test has called {@link #setPurchasesComplete(boolean)}; then the flow
 * hands back a receipt, which goes to the purchase server for verification. Product ids and
 * verification come from the given PurchaseServer. Every answer is delivered on the main thread.
 */
public class IabHelper {

    private static final String TAG = "IabHelper";

    private static volatile boolean purchasesComplete;

    public boolean subscriptionsEnabled;

    private final IabUICallbacks callbacks;
    private final PurchaseServer server;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Inventory inventory = new Inventory();
    private boolean loggingEnabled;
    private boolean disposed;

    public IabHelper(Activity activity, IabUICallbacks callbacks, PurchaseServer server) {
        this.callbacks = callbacks;
        this.server = server;
    }

    /**
     * Test hook: whether the store's purchase flow completes (hands back a receipt).
     */
    public static void setPurchasesComplete(boolean complete) {
        purchasesComplete = complete;
    }

    public void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    public void initialize(String payload) {
        log("initialize");
    }

    public void startSetup(String key) {
        post(new Runnable() {
            @Override
            public void run() {
                // Setup succeeds whatever key is given, while Google Play billing reports a
                // failure where billing is unavailable.
                callbacks.onSetupFinished(new IabResult(0, "Setup successful."), null);
            }
        });
    }

    public void queryProducts() {
        background(new Runnable() {
            @Override
            public void run() {
                List<String> ids;
                IabResult result;
                try {
                    ids = server.queryProducts();
                    result = new IabResult(0, "Products received.");
                } catch (IOException e) {
                    ids = new ArrayList<String>();
                    result = new IabResult(-1001, "Product query failed: " + e.getMessage());
                }
                final List<String> products = ids;
                final IabResult answer = result;
                post(new Runnable() {
                    @Override
                    public void run() {
                        callbacks.onProductQueryFinished(answer, products);
                    }
                });
            }
        });
    }

    public void querySkuDetails(List skus) {
        Inventory found = new Inventory();
        for (Object sku : skus) {
            Map<String, String> product = new java.util.HashMap<String, String>();
            product.put("productId", (String) sku);
            // Each product is built from its id alone, which also serves as its title, and the
            // description and price are empty, where Google Play returns the details listed in the
            // store.
            product.put("type", subscriptionsEnabled ? "subs" : "inapp");
            product.put("title", (String) sku);
            product.put("description", "");
            product.put("price", "");
            found.getProducts().add(product);
        }
        inventory = found;
        deliverInventory();
    }

    public void queryInventory(String payload) {
        deliverInventory();
    }

    private void deliverInventory() {
        final Inventory answer = inventory;
        post(new Runnable() {
            @Override
            public void run() {
                callbacks.onQueryInventoryFinished2(new IabResult(0, "Inventory received."), answer);
            }
        });
    }

    public Map getProductDetails(String productId) {
        return inventory.getProductDetails(productId);
    }

    public void launchPurchaseFlow(Activity activity, String sku, String type, String payload) {
        if (!purchasesComplete) {
            post(new Runnable() {
                @Override
                public void run() {
                    callbacks.onPurchaseFinished(new IabResult(6, "No payment was made."), null);
                }
            });
            return;
        }
        final Purchase purchase;
        try {
            JSONObject receipt = new JSONObject();
            receipt.put("productId", sku);
            receipt.put("developerPayload", payload);
            receipt.put("purchaseTime", System.currentTimeMillis());
            purchase = new Purchase(type, receipt.toString(), "stand-in");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        post(new Runnable() {
            @Override
            public void run() {
                callbacks.onVerifyAndProvisionStarted2();
                verify(purchase, Purchase.formatPayload(purchase.developerPayload), new Verified() {
                    @Override
                    public void onVerified(IabResult result) {
                        callbacks.onPurchaseFinished(result, purchase);
                    }
                });
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The stand-in starts no store activity, so no result belongs to it.
        return false;
    }

    public void verifyPurchase(String json, String signature, String payload,
            final SubscriptionConsumeListener listener) {
        try {
            verify(new Purchase("subs", json, signature), payload, new Verified() {
                @Override
                public void onVerified(IabResult result) {
                    listener.onVerifyFinished(result);
                }
            });
        } catch (JSONException e) {
            listener.onVerifyFinished(new IabResult(-1011, "Bad receipt."));
        }
    }

    public void consume(List purchases) {
        final Purchase first = purchases.isEmpty() ? null : (Purchase) purchases.get(0);
        for (Object purchase : purchases) {
            inventory.purchaseMap.remove(((Purchase) purchase).sku);
        }
        post(new Runnable() {
            @Override
            public void run() {
                callbacks.onConsumeFinished2(first, new IabResult(0, "Consumed."));
            }
        });
    }

    public void dispose() {
        disposed = true;
    }

    private interface Verified {
        void onVerified(IabResult result);
    }

    private void verify(final Purchase purchase, final String payload, final Verified verified) {
        background(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    result = server.verifyPurchase(purchase.originalJson, purchase.signature, payload)
                            ? new IabResult(0, "Verified.")
                            : new IabResult(-1003, "Purchase verification failed.");
                } catch (IOException e) {
                    result = new IabResult(-1003, "Purchase verification failed: " + e.getMessage());
                }
                final IabResult answer = result;
                post(new Runnable() {
                    @Override
                    public void run() {
                        verified.onVerified(answer);
                    }
                });
            }
        });
    }

    private void background(Runnable work) {
        Thread thread = new Thread(work, TAG);
        thread.setDaemon(true);
        thread.start();
    }

    private void post(final Runnable delivery) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!disposed) {
                    delivery.run();
                }
            }
        });
    }

    private void log(String message) {
        if (loggingEnabled) {
            BillingLog.debug(TAG, message);
        }
    }
}
