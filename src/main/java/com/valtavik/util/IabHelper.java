/*
 * Drives in-app billing v3 over a bound billing service. startSetup binds and checks support, and
 * only after it reports success may queryInventoryAsync, launchPurchaseFlow and consumeAsync run,
 * since each calls checkSetupDone first. Inventory queries and consumes run on a new thread
 * against the service captured at call time, then post their listener call to the main looper,
 * where it is dropped if dispose ran meanwhile. A purchase flow stores its request code and
 * listener so that handleActivityResult, fed from the activity's onActivityResult, can match it
 * and answer it once. A purchase enters an Inventory or reaches a listener only after verify
 * accepts its signature.
 */
package com.valtavik.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing (API 3) helper: binds the Play Store's billing service, queries the inventory,
 * runs the purchase flow and consumes purchases. Every purchase must carry a valid RSA signature
 * for the app's public key; unsigned or badly signed purchases are refused.
 */
public class IabHelper {
    /**
     * Codes 0 and 3 are the billing service's own; the negative codes are made up here for
     * failures the helper detects itself, which keeps them apart from the service's non-negative
     * codes.
     */
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    static final int IABHELPER_BAD_RESPONSE = -1002;
    static final int IABHELPER_VERIFICATION_FAILED = -1003;
    static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    static final int IABHELPER_USER_CANCELLED = -1005;
    static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    static final int IABHELPER_MISSING_TOKEN = -1007;
    /**
     * Every service call here that takes an item type passes this one, so only one-time in-app
     * items are handled.
     */
    static final String ITEM_TYPE_INAPP = "inapp";
    private static final int API_VERSION = 3;
    private static final String TAG = "IabHelper";

    private final Context context;
    private final String publicKeyBase64;
    private final String packageName;
    /**
     * Background results are posted through this handler so that their listeners run on the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until the connection arrives, and null again after a disconnect or dispose.
     */
    private IInAppBillingService service;
    private ServiceConnection serviceConn;
    /**
     * True only while a connection has reported billing supported; every public operation except
     * setup checks it.
     */
    private boolean setupDone;
    private boolean disposed;
    /**
     * requestCode and purchaseListener are set only when a buy intent is actually launched, and
     * they are cleared once that flow is answered.
     */
    private int requestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    /**
     * Prefers the application context and falls back to ctx when none is returned; bind and unbind
     * both go through this one context.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
        publicKeyBase64 = base64PublicKey;
        packageName = context.getPackageName();
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Setup can run only once per helper; a second call, or a call after dispose, throws
        // instead of binding again.
        if (disposed || setupDone) throw new IllegalStateException("IAB helper is disposed or already set up.");
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // Resolving the bind intent first lets a device without the store fail at once with code
        // 3, before any bind is tried.
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services == null || services.isEmpty()) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
            return;
        }
        serviceConn = new ServiceConnection() {
            // Kept per connection object, so the setup listener hears exactly one result however
            // often onServiceConnected fires.
            private boolean reported;

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection that arrives after dispose is ignored, and nothing is reported.
                if (disposed) return;
                service = IInAppBillingService.Stub.asInterface(binder);
                IabResult result;
                try {
                    // A null interface counts as billing unavailable. Otherwise setupDone follows
                    // isBillingSupported: 0 sets it true, 3 leaves it false, and either code goes
                    // into the result.
                    int r = service == null ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
                            : service.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
                    setupDone = r == BILLING_RESPONSE_RESULT_OK;
                    result = new IabResult(r, setupDone ? "Setup successful." : "Error checking for billing v3 support.");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                }
                // A reconnection after the service restarts only restores the connection.
                if (!reported) {
                    reported = true;
                    listener.onIabSetupFinished(result);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Until onServiceConnected succeeds again, every later operation throws from
                // checkSetupDone.
                service = null;
                setupDone = false;
            }
        };
        // If bindService refuses, the connection is dropped so dispose won't unbind it, and the
        // listener gets the same unavailable result as when no service resolves.
        if (!context.bindService(intent, serviceConn, Context.BIND_AUTO_CREATE)) {
            serviceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        // Throws on the caller's thread, before any worker starts, if setup has not succeeded.
        checkSetupDone("queryInventory");
        // Captured now so that a disconnect or dispose nulling the field mid-query does not reach
        // the worker; calls on a dead binder surface as RemoteException instead.
        final IInAppBillingService svc = service;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // inv goes to the listener even on failure, holding whatever was parsed before the
                // error.
                final Inventory inv = new Inventory();
                IabResult result;
                try {
                    int r = queryPurchases(svc, inv);
                    // Details are fetched only when the purchases came back OK and the caller
                    // asked for them. For example, with querySkuDetails false and purchases OK, r
                    // stays 0 and the inventory holds purchases only.
                    if (r == BILLING_RESPONSE_RESULT_OK && querySkuDetails) r = querySkuDetails(svc, inv, moreSkus);
                    result = new IabResult(r, r == BILLING_RESPONSE_RESULT_OK ? "Inventory refresh successful." : "Error refreshing inventory.");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException | RuntimeException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad response while refreshing inventory: " + e);
                }
                final IabResult res = result;
                // The listener runs on the main thread, and not at all if dispose came first.
                report(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(res, inv);
                    }
                });
            }
        }).start();
    }

    @SuppressWarnings("deprecation")
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        // Unlike inventory and consume, this makes its service call synchronously on the calling
        // thread.
        checkSetupDone("launchPurchaseFlow");
        IabResult failure;
        try {
            // extraData goes to the store as the developer payload of the purchase.
            Bundle buy = service.getBuyIntent(API_VERSION, packageName, sku, ITEM_TYPE_INAPP, extraData);
            int r = responseCode(buy);
            // A null bundle reads as OK in responseCode but gives no intent, so it ends below as
            // -1002.
            PendingIntent pi = buy == null ? null : (PendingIntent) buy.getParcelable("BUY_INTENT");
            if (r != BILLING_RESPONSE_RESULT_OK) {
                failure = new IabResult(r, "Unable to buy item " + sku);
            } else if (pi == null) {
                failure = new IabResult(IABHELPER_BAD_RESPONSE, "No buy intent for item " + sku);
            } else {
                // Request code and listener are stored only once a buy intent exists, so
                // handleActivityResult ignores results for flows that never launched.
                this.requestCode = requestCode;
                purchaseListener = listener;
                // The outcome comes back through the activity's onActivityResult, which must hand
                // it to handleActivityResult; nothing is reported from here on this path.
                act.startIntentSenderForResult(pi.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
        } catch (IntentSender.SendIntentException e) {
            // The listener was stored just above; clearing it stops a later activity result from
            // reporting this failed flow a second time.
            purchaseListener = null;
            failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow.");
        }
        // Every failure path reports synchronously with a null purchase; with a null listener, the
        // report is skipped.
        if (listener != null) listener.onIabPurchaseFinished(failure, null);
    }

    /** Handles the result of this helper's purchase flow; returns false for any other request. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result is taken only while a flow is pending and its request code matches the stored
        // one; anything else is left to the caller.
        if (purchaseListener == null || requestCode != this.requestCode) return false;
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // Clearing before the report makes each flow answer once, so a repeat result with the same
        // code returns false.
        purchaseListener = null;
        IabResult result;
        Purchase purchase = null;
        // Null data, or a missing RESPONSE_CODE, reads as OK here, so the checks below settle
        // resultCode and null data before r matters.
        int r = data == null ? BILLING_RESPONSE_RESULT_OK : responseCode(data.getExtras());
        // Cancel is checked first, so RESULT_CANCELED with null data gives -1005, not the
        // null-data error.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User cancelled.");
        } else if (data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result.");
        } else if (resultCode != Activity.RESULT_OK) {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
        } else if (r != BILLING_RESPONSE_RESULT_OK) {
            result = new IabResult(r, "Problem purchasing item.");
        } else {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            // verify rejects a null or empty data or signature, so a missing extra ends here as
            // -1003 before any JSON is parsed.
            if (!verify(purchaseData, signature)) {
                result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
            } else {
                try {
                    purchase = new Purchase(purchaseData, signature);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
        }
        // Runs synchronously on whatever thread delivered the activity result.
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        checkSetupDone("consume");
        final IInAppBillingService svc = service;
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                // An empty token is reported as -1007 without calling the store. Purchase yields
                // an empty string, not null, when neither token field exists.
                String token = purchase.getToken();
                try {
                    if (TextUtils.isEmpty(token)) {
                        result = new IabResult(IABHELPER_MISSING_TOKEN, "Purchase is missing token for sku " + purchase.getSku());
                    } else {
                        // Any non-zero code from the store is passed through in the result
                        // unchanged.
                        int r = svc.consumePurchase(API_VERSION, packageName, token);
                        result = new IabResult(r, (r == BILLING_RESPONSE_RESULT_OK ? "Consumed sku " : "Error consuming sku ") + purchase.getSku());
                    }
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming sku " + purchase.getSku());
                }
                final IabResult res = result;
                report(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, res);
                    }
                });
            }
        }).start();
    }

    /**
     * Can run before or after setup, since only an existing connection is unbound. Setting
     * disposed also mutes posted results and late connections, and makes startSetup throw from
     * then on.
     */
    public void dispose() {
        setupDone = false;
        if (serviceConn != null) context.unbindService(serviceConn);
        disposed = true;
        serviceConn = null;
        service = null;
        purchaseListener = null;
    }

    private void checkSetupDone(String operation) {
        if (!setupDone) throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
    }

    /** Runs r on the main thread unless the helper has been disposed by then. */
    private void report(final Runnable r) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // disposed is read when the posted task runs on the main thread, not when it was
                // posted.
                if (!disposed) r.run();
            }
        });
    }

    /**
     * Pages through owned purchases. The first call passes a null token, each later call passes
     * the previous page's continuation token, and the loop stops when the store returns none or an
     * empty one.
     */
    private int queryPurchases(IInAppBillingService svc, Inventory inv) throws RemoteException, JSONException {
        String token = null;
        do {
            Bundle b = svc.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, token);
            int r = responseCode(b);
            // An error on any page aborts the whole query, though purchases from earlier pages
            // stay in inv.
            if (r != BILLING_RESPONSE_RESULT_OK) return r;
            ArrayList<String> data = b.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> sigs = b.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The lists are paired by index, so fewer signatures than data entries is a bad
            // response; extra signatures are ignored.
            if (data == null || sigs == null || sigs.size() < data.size()) return IABHELPER_BAD_RESPONSE;
            for (int i = 0; i < data.size(); i++) {
                // A purchase that fails verification is logged and skipped without failing the
                // query, while a verified entry with bad JSON throws JSONException to the caller.
                if (verify(data.get(i), sigs.get(i))) inv.addPurchase(new Purchase(data.get(i), sigs.get(i)));
                else Log.w(TAG, "Purchase with a bad signature left out of the inventory: " + data.get(i));
            }
            token = b.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(token));
        return BILLING_RESPONSE_RESULT_OK;
    }

    private int querySkuDetails(IInAppBillingService svc, Inventory inv, List<String> skus) throws RemoteException, JSONException {
        // Asking for no SKUs means nothing to fetch, and that counts as success.
        if (skus == null || skus.isEmpty()) return BILLING_RESPONSE_RESULT_OK;
        Bundle query = new Bundle();
        // Copied because a Bundle only takes an ArrayList here.
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
        Bundle b = svc.getSkuDetails(API_VERSION, packageName, ITEM_TYPE_INAPP, query);
        int r = responseCode(b);
        if (r != BILLING_RESPONSE_RESULT_OK) return r;
        ArrayList<String> details = b.getStringArrayList("DETAILS_LIST");
        if (details == null) return IABHELPER_BAD_RESPONSE;
        // A later entry with the same productId replaces an earlier one in the map.
        for (String d : details) inv.addSkuDetails(new SkuDetails(d));
        return BILLING_RESPONSE_RESULT_OK;
    }

    /** RESPONSE_CODE as an Integer or Long; a missing one means OK. */
    @SuppressWarnings("deprecation")
    private static int responseCode(Bundle b) {
        // A missing key or a null bundle means OK. An Integer or Long is narrowed with intValue,
        // so a Long 3 gives 3. Any other type, such as a String, gives -1002.
        Object o = b == null ? null : b.get("RESPONSE_CODE");
        if (o == null) return BILLING_RESPONSE_RESULT_OK;
        if (o instanceof Integer || o instanceof Long) return ((Number) o).intValue();
        return IABHELPER_BAD_RESPONSE;
    }

    /** SHA1withRSA check of the purchase data against the app's public key; no key, no pass. */
    private boolean verify(String data, String signature) {
        // An empty data or signature string also fails before any crypto runs.
        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(signature) || TextUtils.isEmpty(publicKeyBase64)) return false;
        try {
            // The key is decoded and built on every call. Malformed Base64 throws
            // IllegalArgumentException, which the catch below turns into a failed check.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKeyBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The signature covers the exact UTF-8 bytes of the JSON string as received, which is
            // why verification comes before parsing.
            sig.update(data.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.e(TAG, "Signature verification failed: " + e);
            return false;
        }
    }

    /**
     * Called synchronously from startSetup on early failures, and otherwise from
     * onServiceConnected.
     */
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        /**
         * inv is never null, even when result is a failure.
         */
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        /**
         * info is null on every failure; it is set only after a verified, parsed purchase.
         */
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        /**
         * purchase is the same object that was passed to consumeAsync.
         */
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}
