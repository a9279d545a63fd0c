/*
 * Wraps the xsdk Google Play IAP adapter for paying, looking up kept orders and redelivering them,
 * and uses a separate Play Billing client only for price queries. Pay and replace-order results
 * arrive asynchronously through the single callback the constructor registers with PluginWrapper.
 * The pending request's callback and action kind are held in shared fields, and the first result
 * from an InterfaceIAP plugin consumes them. A pay or replace-order started before the previous
 * one reports replaces the pending callback, so only the latest request hears a result. Price
 * queries connect the billing client lazily and answer their own callback directly.
 */
package com.brirenex.kms.iap;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.belsalix.xsdk.ActionCallback;
import com.belsalix.xsdk.InterfaceIAP;
import com.belsalix.xsdk.PluginWrapper;
import com.belsalix.xsdk.googleplay.IAPAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Pays through the xsdk IAP plugin (googleplay IAPAdapter). Its results come back through
 * IAPWrapper and are reported to the callback of the pay or replace-order request.
 */
public class IAPService {
    /**
     * mAction picks which pair of IAPActionCallback methods a plugin result goes to.
     */
    private static final int ACTION_PAY = 0;
    private static final int ACTION_REPLACE_ORDER = 1;

    private static IAPService mInstance;

    // The pay or replace-order request whose result is awaited.
    private IAPActionCallback mCallback;
    /**
     * Keeps its last value after a result arrives; only mCallback is cleared.
     */
    private int mAction;
    // Only asks for product details; purchases go through IAPAdapter's own client.
    private BillingClient mBillingClient;

    /**
     * The first call creates the instance, and that is when the PluginWrapper callback gets
     * registered.
     */
    public static IAPService getInstance() {
        if (mInstance == null) {
            mInstance = new IAPService();
        }
        return mInstance;
    }

    private IAPService() {
        PluginWrapper.addCallback(new ActionCallback() {
            @Override
            public void onActionResult(Object obj, int code, String result) {
                // Results from plugins that are not InterfaceIAP, or results arriving when nothing
                // is pending, are ignored.
                if (obj instanceof InterfaceIAP && mCallback != null) {
                    IAPActionCallback callback = mCallback;
                    // Clearing the field before dispatch drops any second result for the same
                    // request, and lets the callback start a new request without that request
                    // being erased.
                    mCallback = null;
                    if (mAction == ACTION_PAY) {
                        // Code 0 means success. Any other code and its result text are passed on
                        // unchanged as the failure state and message.
                        if (code == 0) {
                            callback.onPaySuccessed();
                        } else {
                            callback.onPayFailed(code, result);
                        }
                    } else {
                        if (code == 0) {
                            callback.onReplaceOrderSuccessed();
                        } else {
                            callback.onReplaceOrderFailed(code, result);
                        }
                    }
                }
            }
        });
    }

    /**
     * payData holds the pay request's keys (product_id, order_no, user_id, notify_url, ...).
     */
    public void doPay(Activity activity, IAPActionCallback callback, HashMap<String, Object> payData) {
        IAPAdapter iap = IAPAdapter.getInstance();
        if (iap == null) {
            // Without an adapter, the failure is reported synchronously and the pending request
            // fields stay untouched.
            callback.onPayFailed(6, "no IAP plugin");
            return;
        }
        mAction = ACTION_PAY;
        mCallback = callback;
        // Hashtable rejects null keys and values, so a payData entry with a null value throws
        // NullPointerException at this copy.
        iap.doPayForProduct(new Hashtable<String, Object>(payData));
    }

    /**
     * skuList is a JSON array of product ids or a comma-separated list. Reports the products
     * found as a JSON array of {"productId","price","currency"}.
     */
    public void getSkuInfo(String skuList, String channel, final IAPActionCallback callback) {
        final List<QueryProductDetailsParams.Product> products = new ArrayList<QueryProductDetailsParams.Product>();
        for (String sku : parseSkuList(skuList)) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(sku)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }
        // A blank or empty list is reported as a failure without touching the billing client.
        if (products.isEmpty()) {
            callback.onGetSKUSuccessed(false, "no sku");
            return;
        }
        if (mBillingClient == null) {
            // Built once, with PluginWrapper's Activity rather than the caller's, and with an
            // empty purchases listener.
            mBillingClient = BillingClient.newBuilder(PluginWrapper.getActivity())
                    .setListener(new PurchasesUpdatedListener() {
                        @Override
                        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        }
                    })
                    .enablePendingPurchases()
                    .build();
        }
        // A connected client queries right away; otherwise the query waits for the connection
        // result below.
        if (mBillingClient.isReady()) {
            queryProductDetails(products, callback);
            return;
        }
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryProductDetails(products, callback);
                } else {
                    // Reports the setup failure as the text "Code: " followed by the response
                    // code.
                    callback.onGetSKUSuccessed(false, "Code: " + billingResult.getResponseCode());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private static List<String> parseSkuList(String skuList) {
        List<String> skus = new ArrayList<String>();
        try {
            // Text that parses as a JSON array is read element by element, e.g. ["a","b"].
            // Anything else falls through to the comma split, so " a, ,b" gives [a, b].
            JSONArray array = new JSONArray(skuList);
            for (int i = 0; i < array.length(); i++) {
                skus.add(array.getString(i));
            }
        } catch (JSONException e) {
            for (String sku : skuList.split(",")) {
                if (!sku.trim().isEmpty()) {
                    skus.add(sku.trim());
                }
            }
        }
        return skus;
    }

    private void queryProductDetails(List<QueryProductDetailsParams.Product> products, final IAPActionCallback callback) {
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(products).build();
        mBillingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                // A non-OK response reports failure with its code and builds no list.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    callback.onGetSKUSuccessed(false, "Code: " + billingResult.getResponseCode());
                    return;
                }
                JSONArray skus = new JSONArray();
                try {
                    for (ProductDetails details : productDetailsList) {
                        // Only the one-time purchase offer is read, matching the INAPP product
                        // type set in getSkuInfo.
                        ProductDetails.OneTimePurchaseOfferDetails offer = details.getOneTimePurchaseOfferDetails();
                        JSONObject sku = new JSONObject();
                        sku.put("productId", details.getProductId());
                        // The price is micros divided by one million as a double; for example,
                        // 1990000 micros becomes "1.99".
                        sku.put("price", String.valueOf(offer.getPriceAmountMicros() / 1000000.0));
                        sku.put("currency", offer.getPriceCurrencyCode());
                        skus.put(sku);
                    }
                } catch (JSONException e) {
                    callback.onGetSKUSuccessed(false, e.toString());
                    return;
                }
                // Products that Play does not return are left out, so the array can be shorter
                // than the requested list.
                callback.onGetSKUSuccessed(true, skus.toString());
            }
        });
    }

    /**
     * Reports the orders kept on this device for userInfo's "user_id", each as a JSON object so
     * that the list's text is JSON.
     */
    public void getSubscriptionInfo(IAPActionCallback callback, HashMap<String, String> userInfo) {
        IAPAdapter iap = IAPAdapter.getInstance();
        if (iap == null) {
            // Without an adapter, the callback still runs, with state false and an empty list.
            callback.onGetSubscriptioResult(false, new ArrayList<Object>());
            return;
        }
        List<Object> orders = new ArrayList<Object>();
        // A missing "user_id" passes null to getOrderLists.
        for (HashMap<String, Object> order : iap.getOrderLists(userInfo.get("user_id"))) {
            orders.add(new JSONObject(order));
        }
        callback.onGetSubscriptioResult(true, orders);
    }

    /**
     * Delivers a kept order again: a purchased one is consumed and delivered, a consumed one is
     * delivered. Orders in any other state have nothing to deliver.
     */
    public void replaceOrder(String channel, String orderId, IAPActionCallback callback) {
        IAPAdapter iap = IAPAdapter.getInstance();
        if (iap == null) {
            callback.onReplaceOrderFailed(6, "no IAP plugin");
            return;
        }
        HashMap<String, String> order = iap.getOrderInfoByOrderNo(orderId);
        String status = order.get("status");
        // The kept status is text, so each adapter constant is compared through String.valueOf. A
        // missing status matches neither and is refused.
        if (!String.valueOf(IAPAdapter.IAP_STATUS_RECHARGED).equals(status)
                && !String.valueOf(IAPAdapter.IAP_STATUS_CONSUMED).equals(status)) {
            // Refused synchronously with state 1, before the pending request fields are set.
            callback.onReplaceOrderFailed(1, "order " + orderId + " has nothing to deliver, status " + status);
            return;
        }
        mAction = ACTION_REPLACE_ORDER;
        mCallback = callback;
        // The result comes back through the constructor's callback, which sends it to the
        // replace-order methods because mAction now says replace.
        iap.replaceOrder(order);
    }

    /**
     * The kept order, empty when there is none.
     */
    public HashMap<String, String> getOrderInfoByOrderId(String channel, String orderId) {
        HashMap<String, String> order = new HashMap<String, String>();
        IAPAdapter iap = IAPAdapter.getInstance();
        if (iap == null) return order;
        for (Map.Entry<String, Object> entry : iap.getOrderInfoByOrderId(orderId).entrySet()) {
            // Values become text through toString, and null values stay null instead of becoming
            // "null".
            order.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
        }
        return order;
    }
}
