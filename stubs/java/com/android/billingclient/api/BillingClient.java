/*
 * Stand-in for Play Billing (com.android.billingclient.api): the billing client. It connects at
 * once and answers unpaid: no product is known and every purchase flow ends as cancelled by the
 * user, unless a test's own call gives it a product (addTestProduct) or a purchase to deliver
 * (setTestPurchase). Acknowledge and consume answer OK for the purchases it delivered and still
 * holds, ITEM_NOT_OWNED otherwise. Results come on the main looper, as the real library's do.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    private static final String TAG = "BillingClient";

    /** Products a test made known, by product id. */
    private static final Map<String, ProductDetails> testProducts = new HashMap<String, ProductDetails>();
    /** Purchases a test wants the next purchase flow of a product to deliver, by product id. */
    private static final Map<String, TestPurchase> testPurchases = new HashMap<String, TestPurchase>();
    /** Purchases delivered and not consumed yet, by purchase token. */
    private static final Map<String, Purchase> ownedPurchases = new HashMap<String, Purchase>();

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready = false;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.purchasesUpdatedListener = listener;
    }

    /** Test hook: makes a one-time product known to product details queries. */
    public static void addTestProduct(String productId, long priceMicros, String currency) {
        testProducts.put(productId, new ProductDetails(productId, ProductType.INAPP, priceMicros, currency));
    }

    /**
     * Test hook: the next purchase flow for productId delivers a purchased, unacknowledged purchase
     * with this order id, token and quantity (once).
     */
    public static void setTestPurchase(String productId, String orderId, String purchaseToken, int quantity) {
        testPurchases.put(productId, new TestPurchase(orderId, purchaseToken, quantity));
    }

    /** Test hook: forgets the test products, the purchases to deliver and the purchases held. */
    public static void clearTestData() {
        testProducts.clear();
        testPurchases.clear();
        ownedPurchases.clear();
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void startConnection(final BillingClientStateListener listener) {
        Log.d(TAG, "startConnection");
        // ready becomes true as soon as startConnection is called, before the setup callback runs,
        // whereas Play Billing's isReady turns true only once the connection is made.
        ready = true;
        post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "onBillingSetupFinished OK");
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
            final ProductDetailsResponseListener listener) {
        final List<ProductDetails> found = new ArrayList<ProductDetails>();
        final BillingResult result;
        if (!ready) {
            result = new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
        } else {
            for (QueryProductDetailsParams.Product product : params.getProductList()) {
                ProductDetails details = testProducts.get(product.getProductId());
                if (details != null && details.getProductType().equals(product.getProductType())) {
                    found.add(details);
                }
                Log.d(TAG, "queryProductDetails " + product.getProductId() + " (" + product.getProductType()
                        + "): " + (details != null ? "found" : "not found"));
            }
            result = new BillingResult(BillingResponseCode.OK, "");
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDetailsResponse(result, found);
            }
        });
    }

    /**
     * The activity is ignored and no purchase screen appears, whereas Play Billing shows its
     * purchase screen over the activity.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            Log.d(TAG, "launchBillingFlow: service disconnected");
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
        }
        final String productId = params.getProductDetailsParamsList().get(0).getProductDetails().getProductId();
        final TestPurchase testPurchase = testPurchases.remove(productId);
        Log.d(TAG, "launchBillingFlow " + productId);
        post(new Runnable() {
            @Override
            public void run() {
                if (testPurchase == null) {
                    Log.d(TAG, "onPurchasesUpdated USER_CANCELED " + productId);
                    purchasesUpdatedListener.onPurchasesUpdated(
                            new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled."), null);
                    return;
                }
                Purchase purchase = new Purchase(testPurchase.orderId, context.getPackageName(),
                        Collections.singletonList(productId), System.currentTimeMillis(),
                        Purchase.PurchaseState.PURCHASED, testPurchase.purchaseToken, testPurchase.quantity, false);
                ownedPurchases.put(purchase.getPurchaseToken(), purchase);
                Log.d(TAG, "onPurchasesUpdated OK " + purchase);
                List<Purchase> purchases = new ArrayList<Purchase>();
                purchases.add(purchase);
                purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), purchases);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
            final AcknowledgePurchaseResponseListener listener) {
        Purchase owned = ownedPurchases.get(params.getPurchaseToken());
        final BillingResult result = ownershipResult(owned);
        if (ready && owned != null) {
            ownedPurchases.put(owned.getPurchaseToken(), new Purchase(owned.getOrderId(), owned.getPackageName(),
                    owned.getProducts(), owned.getPurchaseTime(), owned.getPurchaseState(),
                    owned.getPurchaseToken(), owned.getQuantity(), true));
        }
        Log.d(TAG, "acknowledgePurchase " + params.getPurchaseToken() + ": " + result.getResponseCode());
        post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(result);
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        Purchase owned = ownedPurchases.get(params.getPurchaseToken());
        final BillingResult result = ownershipResult(owned);
        if (ready && owned != null) {
            ownedPurchases.remove(owned.getPurchaseToken());
        }
        Log.d(TAG, "consumeAsync " + params.getPurchaseToken() + ": " + result.getResponseCode());
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(result, params.getPurchaseToken());
            }
        });
    }

    private BillingResult ownershipResult(Purchase owned) {
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
        }
        if (owned == null) {
            return new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private static final class TestPurchase {
        final String orderId;
        final String purchaseToken;
        final int quantity;

        TestPurchase(String orderId, String purchaseToken, int quantity) {
            this.orderId = orderId;
            this.purchaseToken = purchaseToken;
            this.quantity = quantity;
        }
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Nothing is checked here, whereas Play Billing's build() throws when the listener is null
         * or pending purchases were not enabled.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public @interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
        int NETWORK_ERROR = 12;
    }

    /**
     * Only INAPP is defined here, whereas Play Billing also has SUBS, "subs", for subscriptions.
     */
    public @interface ProductType {
        String INAPP = "inapp";
    }
}
