// Stand-in for the Google Play in-app billing helper: the store runs as an outside app. It answers
// unpaid unless set to pay (setPaying); a paid purchase is owned until consumed. The owned
// purchases and the paying switch belong to the device's store, so they outlive any activity.
package com.selvodex.pwsdk.payutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

public class IabHelper {
    private static final int RESULT_NOT_PAID = -1005;
    private static final int RESULT_ITEM_NOT_OWNED = 8;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;

    private static final List<Purchase> ownedPurchases = new ArrayList<>();
    private static volatile boolean paying = false;
    private static int orderCounter = 0;
    private static final Random random = new Random();

    private final Context context;
    private final String publicKey;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean disposed;

    private int pendingRequestCode = -1;
    private String pendingSku;
    private String pendingPayload;
    private OnIabPurchaseFinishedListener pendingListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context context, String base64PublicKey) {
        this.context = context;
        this.publicKey = base64PublicKey;
    }

    // Whether the device's store pays for purchases; it does not until this is set.
    public static void setPaying(boolean pay) {
        paying = pay;
    }

    /**
     * Empty here; the Play billing helper turns on its debug logging.
     */
    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Only an empty public key fails setup here, and no billing service is bound, unlike the
        // Play billing helper, which binds to that service.
        final IabResult result = TextUtils.isEmpty(publicKey)
                ? new IabResult(RESULT_BILLING_UNAVAILABLE, "Billing unavailable: no public key")
                : new IabResult(0, "Setup successful.");
        post(() -> listener.onIabSetupFinished(result));
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        final Inventory inventory;
        synchronized (ownedPurchases) {
            inventory = new Inventory(ownedPurchases);
        }
        post(() -> listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inventory));
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String developerPayload) {
        pendingRequestCode = requestCode;
        pendingSku = sku;
        pendingPayload = developerPayload;
        pendingListener = listener;
        act.startActivityForResult(new Intent("com.android.vending.billing.PURCHASE"), requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (pendingListener == null || requestCode != pendingRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = pendingListener;
        String sku = pendingSku;
        String payload = pendingPayload;
        pendingListener = null;
        pendingRequestCode = -1;

        // resultCode and data are ignored and the paying switch alone decides; the Play billing
        // helper reads the response and purchase data from the returned intent.
        if (!paying) {
            listener.onIabPurchaseFinished(new IabResult(RESULT_NOT_PAID, "not paid"), null);
            return true;
        }
        Purchase purchase = makePurchase(sku, payload);
        synchronized (ownedPurchases) {
            ownedPurchases.add(purchase);
        }
        listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        boolean removed = false;
        synchronized (ownedPurchases) {
            for (Iterator<Purchase> it = ownedPurchases.iterator(); it.hasNext(); ) {
                if (it.next().getOrderId().equals(purchase.getOrderId())) {
                    it.remove();
                    removed = true;
                    break;
                }
            }
        }
        final IabResult result = removed
                ? new IabResult(0, "Successful consume of sku " + purchase.getSku())
                : new IabResult(RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku());
        post(() -> listener.onConsumeFinished(purchase, result));
    }

    public void dispose() {
        disposed = true;
        pendingListener = null;
        pendingRequestCode = -1;
    }

    private Purchase makePurchase(String sku, String payload) {
        int counter;
        int tail;
        synchronized (IabHelper.class) {
            counter = ++orderCounter;
            tail = random.nextInt(100000);
        }
        String orderId = String.format(Locale.US, "GPA.%04d-%05d", counter, tail);
        long purchaseTime = System.currentTimeMillis();
        String json;
        try {
            json = new JSONObject()
                    .put("orderId", orderId)
                    .put("packageName", context.getPackageName())
                    .put("productId", sku)
                    .put("purchaseTime", purchaseTime)
                    .put("purchaseState", 0)
                    .put("developerPayload", payload == null ? "" : payload)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new Purchase(orderId, sku, json, sign(json));
    }

    /**
     * A Base64 SHA-256 hash of the key text followed by the JSON, not an RSA signature from Google
     * Play that the public key could verify.
     */
    private String sign(String json) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest((publicKey + json).getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // Answers are not delivered once the helper is disposed.
    private void post(final Runnable runnable) {
        handler.post(() -> {
            if (!disposed) runnable.run();
        });
    }
}
