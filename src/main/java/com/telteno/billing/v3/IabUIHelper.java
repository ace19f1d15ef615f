package com.telteno.billing.v3;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.telteno.billing.v3.util.BillingLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

/**
 * Helper class to provide debugging, UI and state transitioning logic of google In App Billing.
 */
public class IabUIHelper extends Fragment implements IabUICallbacks {

    private static final String TAG = "IabUIHelper";

    private IabHelper iabHelper;
    private PurchaseUi ui;
    private PurchaseState state;
    private String payload;
    /**
     * Dialogs are shown only while this is true, between onResume and onPause.
     */
    private boolean resumed;
    /**
     * Set when verification starts; onResume then shows dialog 4 once.
     */
    private boolean pendingFinalize;
    /**
     * Set when a dialog removal was due while paused; onResume performs it.
     */
    private boolean pendingRemoveDialog;
    private boolean logEnabled;
    private final String stateKey = "state";

    /**
     * Factory method to create new instance of the helper
     * @param urlOfIapsSettingsServer URL of IAPS server from where product IDs are got
     * @param backendId Application id passed to the purchase server
     * @param clientVersion Value stored as the purchase payload
     * @param uiClass The class type of UI implementation
     * @param callerId Token passed to the purchase server
     *
     * @return New instance of the helper
     */
    public static final IabUIHelper newInstance(String urlOfIapsSettingsServer, String backendId,
            String clientVersion, Class uiClass, String callerId) {
        IabUIHelper helper = new IabUIHelper();
        Bundle args = new Bundle();
        args.putString("url", urlOfIapsSettingsServer);
        // 2 selects RemoteServer in onCreate.
        args.putInt("type", 2);
        args.putString("appid", backendId);
        args.putString("payload", clientVersion);
        args.putSerializable("observer", uiClass);
        args.putString("oneidtoken", callerId);
        args.putBoolean("enablesubscriptions", false);
        args.putString("uuid", null);
        // The key spelling must match the one read in onCreate.
        args.putBoolean("enablellog", true);
        helper.setArguments(args);
        return helper;
    }

    /**
     * Start setup of the helper.
     * @param key Key passed to the billing helper
     */
    public final void startSetup(String key) {
        // Calls made before onCreate only log a warning and do nothing.
        if (null != iabHelper) {
            iabHelper.startSetup(key);
        } else {
            BillingLog.warn(TAG, "Iab is not yet initialized");
        }
    }

    /**
     * Query inventory from the Google Play store
     * @param payload Payload passed to the billing helper
     */
    public final void queryInventory(String payload) {
        if (null != iabHelper) {
            iabHelper.queryInventory(payload);
        } else {
            BillingLog.warn(TAG, "Iab is not yet created");
        }
    }

    public static void noOp() {
    }

    /**
     * Get product details
     * @param productId Product ID for which product details is got
     * @return Details of a product, or null if the helper is not created
     */
    public final Map getProductDetails(String productId) {
        // The result stays null until onCreate has created the billing helper, and again after
        // dispose.
        Map productDetails = null;
        if (null != iabHelper) {
            productDetails = iabHelper.getProductDetails(productId);
        }
        return productDetails;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // do not destroy the Fragment on Activity life cycle change
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This is read first so that even the first debug message respects the flag.
        logEnabled = getArguments().getBoolean("enablellog");

        logDebug("onCreate");

        //----------------------------------------------------------------------
        // create an instance of PurchaseUi class reflectively using the
        // Serializable obtained
        //----------------------------------------------------------------------
        Class uiClass = (Class) getArguments().getSerializable("observer");

        try {
            // The UI must exist before any setState call, because setState notifies it. A class
            // without an accessible no-arg constructor, or one that is not a PurchaseUi, makes
            // onCreate throw.
            ui = (PurchaseUi) uiClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        payload = getArguments().getString("payload");

        String urlOfIAPS = getArguments().getString("url");
        int serverType = getArguments().getInt("type");
        String backendId = getArguments().getString("appid");
        String oneIDToken = getArguments().getString("oneidtoken");
        boolean enableSubscriptions = getArguments().getBoolean("enablesubscriptions");
        String uuid = getArguments().getString("uuid");

        //----------------------------------------------------------------------
        // create right type of IAPS server based on type information
        //----------------------------------------------------------------------
        PurchaseServer server;

        // newInstance always passes type 2, which selects RemoteServer. Type 1 selects
        // LegacyServer, and any other value aborts creation.
        switch (serverType) {
        case 1:
            server = new LegacyServer(urlOfIAPS);
            break;

        case 2:
            server = new RemoteServer(urlOfIAPS, backendId, oneIDToken, uuid);
            break;

        default:
            throw new RuntimeException("Purchase server type is not known: " + serverType);
        }

        //----------------------------------------------------------------------
        // use logging mechanism to debug the purchase process
        //----------------------------------------------------------------------
        server.setLoggingEnabled(logEnabled);

        //----------------------------------------------------------------------
        // Initialize UI based on the saved state, if any.
        //----------------------------------------------------------------------
        if (null != savedInstanceState) {
            // The state is restored by ordinal, so the order of the PurchaseState constants must
            // not change between saving and restoring. A missing key reads as 0, which is the
            // first constant.
            PurchaseState enumVal = PurchaseState.values()[savedInstanceState.getInt(stateKey)];
            switch (enumVal) {
            case WAIT_USER_PRODUCT_PROMPT:
                //--------------------------------------------------------------------------
                // product prompt was shown, let the UI restore it
                //--------------------------------------------------------------------------
                ui.restoreProductPrompt(getFragmentManager());
                break;

            case IDLE:
            case QUERY_PRODUCT_IDS:
            case QUERY_SKUS:
            case VERIFYING:
            case PURCHASING:
            case CONSUMING:
                //----------------------------------------------------------------------
                // any other state: remove the dialog left over from before
                //----------------------------------------------------------------------
                ui.removeDialog(getActivity());
                break;

            default:
                //----------------------------------------------------------------------
                // if state is something else, nothing should happen!
                //----------------------------------------------------------------------
                break;
            }
        }

        // on initialization state is always idle
        setState(PurchaseState.IDLE);

        //----------------------------------------------------------------------
        // initialize google play billing interface
        //----------------------------------------------------------------------
        iabHelper = new IabHelper(getActivity(), this, server);

        //----------------------------------------------------------------------
        // use logging mechanism to debug the purchase process
        //----------------------------------------------------------------------
        iabHelper.setLoggingEnabled(logEnabled);

        //----------------------------------------------------------------------
        // enable subscriptions
        //----------------------------------------------------------------------
        iabHelper.subscriptionsEnabled = enableSubscriptions;

        // Initialization runs last, so the logging and subscription settings are already applied
        // when it starts.
        iabHelper.initialize(payload);
    }

    /**
     * Start the purchase process. Purchase result is asynchronously sent to the
     * observer.
     *
     * @param payload Payload used for the purchase
     */
    public final void startPurchase(String payload) {

        logDebug("start");

        if (null == iabHelper) {
            logError("start() disposed in the meantime, so quit");
            return;
        }

        // Only one flow may run at a time. Every step after IDLE returns to IDLE on failure, on
        // completion or on dispose.
        if (state != PurchaseState.IDLE) {
            logError("start() purchase is already in progress");
            return;
        }

        // This replaces the payload taken from the arguments. The inventory check and
        // launchPurchaseFlow use this value.
        this.payload = payload;

        // At this point we know that state is "idle" (not queried!)
        setState(PurchaseState.QUERY_PRODUCT_IDS);

        ui.showDialog(0, getActivity());

        logDebug("Get products from IAPS server");

        iabHelper.queryProducts();
    }

    // *********************************************************************************************
    // IabUICallbacks
    // *********

    @Override
    public final void onSetupFinished(IabResult result, String flowResultId) {

        logDebug("Setup finished");

        ui.onSetupFinished(result.isSuccess());

        // A non-null flow id starts a purchase immediately, using the id as the payload.
        if (null != flowResultId) {
            logDebug("onIabSetupFinished() payload non-null, so start purchase");
            startPurchase(flowResultId);
        }
    }

    // called when product query from server is ready
    @Override
    public final void onProductQueryFinished(IabResult aResult, List aProductIds) {

        logDebug("Product query finished: " + aResult + ", products " + aProductIds);

        if (iabHelper == null) {
            logError("onQueryProductFinished() disposed in the meantime, so quit");
            return;
        }

        // This throws if the callback arrives in any state other than QUERY_PRODUCT_IDS. Only
        // startPurchase sets that state.
        Assert.assertTrue(state == PurchaseState.QUERY_PRODUCT_IDS);

        if (aResult.isFailure()) {
            // query from IAPS server failed, fail immediately
            BillingLog.warn(TAG, "Product query finished: " + aResult + ", products " + aProductIds);
            setState(PurchaseState.IDLE);

            if (resumed) {
                // after failed query the connecting purchase dialog should be removed...
                ui.removeDialog(getActivity());
                // ...and error dialog shown
                ui.showDialog(1, getActivity());
            } else {
                // While paused, only the removal of the progress dialog is deferred. No error
                // dialog is shown later for this failure.
                pendingRemoveDialog = true;
            }
        } else if (aProductIds.isEmpty()) {
            logDebug("Product query finished: product list is empty.");
            // An empty product list ends the flow: back to idle, the connecting dialog removed, and
            // the UI told of a completion with a null SKU.
            setState(PurchaseState.IDLE);
            if (resumed) {
                ui.removeDialog(getActivity());
            } else {
                pendingRemoveDialog = true;
            }
            ui.onPurchaseCompleted(getActivity(), null);
        } else {
            // product list can be queried through Google Play service, proceed
            setState(PurchaseState.QUERY_SKUS);
            iabHelper.querySkuDetails(aProductIds);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onQueryInventoryFinished2(IabResult result, Inventory inventory) {

        logDebug("Query inventory finished: " + result);

        if (iabHelper == null) {
            logError("onQueryInventoryFinished() disposed in the meantime, so quit");
            return;
        }

        // Idle is OK over here, the purchase process has been cancelled
        if (state == PurchaseState.IDLE) {
            BillingLog.warn(TAG, "State idle, cancel purchase process");
            return;
        }

        // Idle is OK over here, the purchase process has been cancelled
        if (state == PurchaseState.IDLE) {
            BillingLog.warn(TAG, "State idle, cancel purchase process");
            return;
        }

        Assert.assertTrue(state == PurchaseState.QUERY_SKUS);

        if (result.isFailure()) {
            // product query with SKUs failed...
            BillingLog.warn(TAG, "Query inventory finished: " + result);

            if (resumed) {
                // after failed query the connecting purchase dialog should be removed...
                ui.removeDialog(getActivity());
                // ...and error dialog shown depending on the response code
                if (result.response == -1003) {
                    ui.showDialog(3, getActivity());
                } else if (result.response == -1011) {
                    ui.showDialog(5, getActivity());
                } else {
                    ui.showDialog(1, getActivity());
                }
                // The state returns to IDLE whether or not the activity is resumed, so a new
                // startPurchase is accepted either way.
                setState(PurchaseState.IDLE);
            } else {
                pendingRemoveDialog = true;
                setState(PurchaseState.IDLE);
            }
            return;
        }

        // product query ok, but still more test are needed
        List purchaseList = new ArrayList();
        List skus = new ArrayList(inventory.purchaseMap.values());
        Iterator iterator = skus.iterator();

        // The first subscription found ends the whole handler. In-app purchases collected before
        // it are then not consumed in this pass.
        while (iterator.hasNext()) {
            Purchase purchase = (Purchase) iterator.next();

            if (purchase.itemType.equals("subs")) {

                String localPayload = Purchase.formatPayload(payload);
                logError(String.format("handleSubscriptionExists %s (receipt) vs. %s (this device)",
                        Purchase.formatPayload(purchase.developerPayload), localPayload));

                // IabHelper starts to verify the receipt, so set the state to "purchasing"
                // and call appropriate callback
                setState(PurchaseState.PURCHASING);

                onVerifyAndProvisionStarted2();

                // Subscription already purchased, need to verify it first...
                iabHelper.verifyPurchase(purchase.originalJson, purchase.signature, localPayload,
                    new SubscriptionConsumeListener(this, purchase));
                return;
            }

            purchaseList.add(purchase);
        }

        // Owned in-app purchases are consumed before the product prompt. The flow continues in
        // onConsumeFinished2, which asserts CONSUMING.
        if (purchaseList.size() > 0) {
            logDebug("We have inapp type purchases. Consuming it.");

            setState(PurchaseState.CONSUMING);

            iabHelper.consume(purchaseList);
        }
        // purchases are ok, continue to product query choice dialog
        else if (resumed) {
            ui.removeDialog(getActivity());

            List products = inventory.getProducts();

            if (0 == products.size()) {
                ui.showDialog(2, getActivity());
                setState(PurchaseState.IDLE);
                return;
            }

            products.size();
            setState(PurchaseState.WAIT_USER_PRODUCT_PROMPT);
            ui.showProductPrompt(getFragmentManager(), inventory.getProducts(), getTag());
        } else {
            pendingRemoveDialog = true;
            setState(PurchaseState.IDLE);
        }
    }

    public final boolean handlePurchaseResult(int requestCode, int resultCode, Intent data) {
        // Only request code 12345 belongs to the purchase flow. Other codes return false so the
        // caller can handle them. A result arriving outside PURCHASING is reported as handled and
        // dropped.
        if (requestCode == 12345) {
            if (iabHelper == null) {
                logError("onPurchaseActivityResult() disposed in the meantime, so quit");
                return false;
            } else if (state != PurchaseState.PURCHASING) {
                BillingLog.warn(TAG, "onPurchaseActivityResult is called when purchase is not in progress");
                return true;
            }
            return iabHelper.handleActivityResult(requestCode, resultCode, data);
        } else {
            return false;
        }
    }

    @Override
    public final void onPurchaseFinished(IabResult aResult, Purchase aPurchase) {

        logDebug("Purchase finished: " + aResult + ", purchase: " + aPurchase);

        if (iabHelper == null) {
            logError("onIabPurchaseFinished() disposed in the meantime, so quit");
            return;
        }

        // normal purchase, or a subscription already owned being verified
        Assert.assertTrue(state == PurchaseState.PURCHASING || state == PurchaseState.VERIFYING);

        if (aResult.isFailure()) {
            BillingLog.warn(TAG, "Purchase finished: " + aResult + ", purchase: " + aPurchase);

            // if the failure arrives while verification is ongoing, the progress
            // dialog must be closed
            if (state == PurchaseState.VERIFYING) {
                if (resumed) {
                    ui.removeDialog(getActivity());
                } else {
                    pendingRemoveDialog = true;
                }
            }

            // When resumed, failures map to dialogs: -1005 to 7, -1003 to 3, and anything else to
            // 1. When paused, they map to onResult: 4, 3 and 2 respectively.
            switch (aResult.response) {
            case -1005:
                if (resumed) {
                    ui.showDialog(7, getActivity());
                } else {
                    ui.onResult(4);
                }
                break;
            case -1003:
                if (resumed) {
                    ui.showDialog(3, getActivity());
                } else {
                    ui.onResult(3);
                }
                break;
            default:
                if (resumed) {
                    ui.showDialog(1, getActivity());
                } else {
                    ui.onResult(2);
                }
                break;
            }

            // This clears the flag set when verification started, so the next onResume does not
            // show finalize dialog 4 after a failed purchase.
            pendingFinalize = false;

            // go back to idle
            setState(PurchaseState.IDLE);
        }
        // Purchase success
        else {

            // CONSUMING is set before either branch, because onConsumeFinished2 asserts it,
            // including the direct call made for subscriptions.
            setState(PurchaseState.CONSUMING);

            if (null != aPurchase && aPurchase.itemType.equals("subs")) {
                logDebug("Purchase type is subscription. Don't consume it.");
                // Subscriptions are not consumed. A response of 0 is passed so the normal success
                // path in onConsumeFinished2 completes the flow.
                onConsumeFinished2(aPurchase, new IabResult(0, "Don't consume 'subs' item."));
            } else {
                logDebug("Purchase successful, start consumption");
                iabHelper.consume(new ArrayList(Arrays.asList(new Purchase[] {aPurchase })));
            }
        }
    }

    @Override
    public final void onConsumeFinished2(Purchase purchase, IabResult result) {

        logDebug("onConsumeFinished: " + result);

        if (iabHelper == null) {
            logError("onConsumeFinished() disposed in the meantime, so quit");
            return;
        }

        Assert.assertTrue(state == PurchaseState.CONSUMING);

        pendingFinalize = false;

        // IDLE is set before the UI is told the result, so a startPurchase made from within those
        // UI callbacks is accepted.
        setState(PurchaseState.IDLE);

        // in case activity is in background (onPause), defer the dismissing of dialog
        if (resumed) {
            ui.removeDialog(getActivity());
        } else {
            logDebug("activity is on background, set mPendingRemoveDialog");
            pendingRemoveDialog = true;
        }

        // 0 is the success code, the same value used at the subscription shortcut above. When
        // paused, the outcome goes to onResult (1 for success, 2 for failure) because no dialog
        // can be shown.
        if (result.response == 0) {
            if (resumed) {
                ui.onPurchaseCompleted(getActivity(), purchase.sku);
            } else {
                ui.onResult(1);
            }
        } else {
            if (resumed) {
                ui.showDialog(1, getActivity());
            } else {
                ui.onResult(2);
            }
        }
    }

    // *********************************************************************************************
    // Fragment life cycle
    // *********

    @Override
    public void onResume() {
        super.onResume();

        logDebug("onResume");

        // after resuming the activity we can show dialogs
        resumed = true;

        // show the finalize purchase dialog that was deferred after verification started
        if (pendingFinalize) {
            logDebug("ShowFinalizePurchaseDialog");
            // The flag is cleared before showing, so the dialog appears at most once per
            // verification.
            pendingFinalize = false;
            ui.showDialog(4, getActivity());
        }

        // remove the dialog whose removal was deferred while paused
        if (pendingRemoveDialog) {
            logDebug("PendingRemoveDialog");
            pendingRemoveDialog = false;
            ui.removeDialog(getActivity());
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        logDebug("onPause");

        //---------------------------------------------------------------------
        // on pause set resuming flag to false and in response we don't show
        // any dialogs!
        //---------------------------------------------------------------------
        resumed = false;
    }

    // *********************************************************************************************
    // Internal mechanics
    // *********

    @Override
    public final void onVerifyAndProvisionStarted2() {

        logDebug("onVerifyAndProvisionStarted");

        if (iabHelper == null) {
            logError("onVerifyAndProvisionStarted() disposed in the meantime, so quit");
            return;
        }

        Assert.assertTrue(state == PurchaseState.PURCHASING);
        setState(PurchaseState.VERIFYING);

        // Dialog 4 is not shown here. onResume shows it, and a purchase failure or a finished
        // consume clears the flag first.
        pendingFinalize = true;
    }

    /**
     * This pairs with the restore in onCreate: the state is stored as its ordinal under stateKey,
     * so both sides must use the same key and enum order.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save non-view state
        outState.putInt(stateKey, state.ordinal());
    }

    // *********************************************************************************************
    // Entry points from PurchaseUi implementation
    // *********

    // called when product prompt is resolved
    public final void onProductSelected(String url, String type) {

        logDebug("Product selected: " + url);

        if (iabHelper == null) {
            logError("onProductItemClicked() disposed in the meantime, so quit");
            return;
        }

        // This is valid only after the product prompt was shown from onQueryInventoryFinished2.
        Assert.assertTrue(state == PurchaseState.WAIT_USER_PRODUCT_PROMPT);
        setState(PurchaseState.PURCHASING);

        ui.onProductSelected(url);

        // launch the purchase flow for the selected product
        iabHelper.launchPurchaseFlow(getActivity(), url, type, payload);
    }

    /**
     * Frees the billing helper and returns to idle state.
     */
    public final void dispose() {

        logDebug("dispose");

        // Nulling iabHelper makes every later callback return early. The state is assigned
        // directly, so the UI gets no onStateChanged here.
        if (iabHelper != null) {
            iabHelper.dispose();
            iabHelper = null;
            state = PurchaseState.IDLE;
        }
    }

    // *********************************************************************************************
    // Internal help functions
    // *********

    private void setState(PurchaseState state) {
        // Every transition goes through the UI, so ui must already be set. onCreate creates it
        // before the first call.
        this.state = state;
        ui.onStateChanged(state);
    }

    /**
     * This writes output only when logging was enabled through the arguments.
     */
    final void logDebug(String str) {
        if (logEnabled) {
            BillingLog.debug(TAG, str);
        }
    }

    private void logError(String str) {
        if (logEnabled) {
            BillingLog.error(TAG, str);
        }
    }
}
