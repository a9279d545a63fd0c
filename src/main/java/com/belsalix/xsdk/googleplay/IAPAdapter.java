/*
 * Wraps the Google Play Billing client behind the IAPWrapper plugin interface, from the first
 * request to the final order status. A payment runs payForProduct, then payInSDK, then a
 * product-details query, then the billing flow. Play's answer comes back through the purchases
 * listener to handlePurchase, which either acknowledges or consumes the purchase. After that,
 * success is reported locally or the order is posted to a callback URL, with retries. The current
 * order number, user id, callback URL and flags sit in instance fields shared by these async
 * callbacks, so they describe only the latest payment. OrderDBHelper records each stage's status,
 * which replaceOrder later reads to resume an interrupted order.
 */
package com.belsalix.xsdk.googleplay;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.firebase.crashlytics.buildtools.reloc.com.google.common.collect.ImmutableList;
import com.belsalix.xsdk.IAPWrapper;
import com.belsalix.xsdk.InterfaceIAP;
import com.belsalix.xsdk.PluginHelper;
import com.belsalix.xsdk.PluginWrapper;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPAdapter implements InterfaceIAP {

    private static final String LOG_TAG = "googleplay.IAPAdapter";
    private static boolean mDebug = false;
    /**
     * Set by the constructor, so the most recently constructed adapter wins. getInstance returns
     * null until one is built, and payResult reports through this instance.
     */
    private static IAPAdapter mInstance = null;

    protected static void logE(String msg, Exception e) {
        PluginHelper.logE(LOG_TAG, msg, e);
    }

    protected static void logD(String msg) {
        PluginHelper.logD(LOG_TAG, msg);
    }

    public static IAPAdapter getInstance() {
        return mInstance;
    }
    /**
     * Replaced wholesale by configDeveloperInfo rather than merged.
     */
    private Hashtable<String, String> developerInfo = new Hashtable<String, String>();
    private Context mActivity = null;
    /**
     * Order number of the payment in progress, read by the async callbacks. It is cleared to ""
     * once the server callback reaches a final outcome, and purchaseEnvLogEvent logs nothing while
     * it is null or empty.
     */
    private String mOrderNo = "";
    /**
     * Set per payment from "notify_url". When empty, callbackToService falls back to the order's
     * "call_url" and, failing that, finishes the order without any HTTP request.
     */
    private String mIAPCallbackURL;
    private String mPayUserId;
    /**
     * Chooses acknowledge (false) or consume (true) in handlePurchase. It is set per payment with
     * Boolean.valueOf, so a missing "consumable" key yields false and takes the acknowledge path.
     */
    private boolean isConsumable = true;
    private boolean isNewBie = false;
    /**
     * Counts server-callback retries. It is reset to 0 only per purchase in purchaseResult.
     * Because each retry is allowed while it is at most 5, a failing callback is sent up to 7
     * times: the first attempt plus retries at counts 0 to 5.
     */
    private int retryCount = 0;
    /**
     * When true, success is reported locally right after acknowledge or consume, and no server
     * callback is made from handlePurchase. It is set only when developer info has "isSinglePay"
     * equal to exactly "true", and nothing here resets it to false.
     */
    private boolean isSinglePay = false;

    //  在支付成功逻辑处理结束后调用，用于设置完结订单状态，未调用则订单缓存于内部数据库中
    static public int IAP_STATUS_FINISH = 2;
    //  支付成功后，需要重复消耗时，会导致掉单，则替换这个状态的订单来恢复消耗
    static public int IAP_STATUS_RECHARGED = 1;
    //  开始充值
    static public int IAP_STATUS_START_RECHARGE = 0;
    //  充值取消
    static public int IAP_STATUS_CANCEL = 3;
    //  消耗结束
    static public int IAP_STATUS_CONSUMED = 4;

    /**
     * Holds "price" and "amount_type" from the latest product-details response. The consume
     * callback and sendPurchaseAdjust read it later.
     */
    private Hashtable<String, Object> skuInfo = new Hashtable<>();

    // IAP相关

    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

            // Every purchase update from the billing client, including results of launched flows,
            // arrives here.
            purchaseResult(billingResult, purchases);
        }
    };
    private BillingClient billingClient = null;

    public IAPAdapter(Context context) {
        mActivity = context;
        mInstance = this;

        // The listener has to be attached when the client is built, so purchase results reach
        // purchaseResult. With pending purchases enabled, pending ones are delivered too, and
        // handlePurchase skips them until they become PURCHASED.
        billingClient = BillingClient.newBuilder(context)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases() // 启用待处理购买
                .build();

        // Uses the global developer info. That call starts the Play connection and initialises the
        // order database on the main thread.
        configDeveloperInfo(PluginWrapper.getDeveloperInfo());
    }

    /**
     * startConnection is asynchronous, so a payment requested before setup finishes can still find
     * the client not ready.
     */
    private void connectGooglePlay() {
        /**
         * 监听连接状态
         */
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // A failed setup is reported to the game as result code 6, with the billing
                // response code in the message.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK && mInstance != null) {
                    payResult(6, "Code: " + billingResult.getResponseCode());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                if (billingClient.isReady()) {
                    connectGooglePlay();
                }
            }
        });
    }

    @Override
    public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        // cpInfo must be non-null, since toString is called on it here.
        logD("configDeveloperInfo invoked " + cpInfo.toString());
        developerInfo = cpInfo;

        // 初始化支付SDK

        PluginWrapper.runOnMainThread(() -> {
            connectGooglePlay();
            if (cpInfo.containsKey("isSinglePay") && cpInfo.get("isSinglePay").equals("true")) {
                isSinglePay = true;
            }
            // The context passed to the constructor must be an Activity, or this cast throws.
            OrderDBHelper.getInstance().init((Activity) mActivity);
        });
    }

    public Hashtable<String, String> getDeveloperInfo() {
        return developerInfo;
    }

    @Override
    public void payForProduct(Hashtable<String, String> payInfo) {

        // Checks run in order, and the first failure wins: not initialised (6), then no network
        // (3), then null payInfo (1). A null payInfo is therefore only reported once the SDK is
        // ready and the network is reachable.
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {

                if (!SDKWrapper.getInstance().isInited()) {
                    payResult(6, "inited fialed!");
                    return;
                }

                if (!PluginHelper.networkReachable(mActivity)) {
                    payResult(3, "Network not available!");
                    return;
                }

                if (payInfo == null) {
                    payResult(1, "ProductInfo error!");
                    return;
                }
                payInSDK(payInfo);
            }
        });
    }

    private void payInSDK(Hashtable<String, String> payInfo) {

        // 查询在Google Play后台所配置的游戏产品的SKU
        List<String> skuList = new ArrayList<>();


        // product_id is the only required key, and an empty or missing id is rejected with code 1
        // before any state is changed.
        String skuId = payInfo.get("product_id");
        if (skuId == null || skuId.isEmpty()) {
            payResult(1, "product_id config error");
            return;
        }

        mIAPCallbackURL = payInfo.get("notify_url");
        // Order number precedence is recharge_order_no, then order_no, then payment_order_id if
        // the first found is null or empty. For example, {"order_no":"", "payment_order_id":"P1"}
        // gives "P1", and with none of the three present mOrderNo ends up null.
        mOrderNo = "";
        if (payInfo.containsKey("recharge_order_no")) {
            mOrderNo = payInfo.get("recharge_order_no");
        } else if (payInfo.containsKey("order_no")) {
            mOrderNo = payInfo.get("order_no");
        }
        if (mOrderNo == null || mOrderNo.isEmpty()) {
            mOrderNo = payInfo.get("payment_order_id");
        }

        String consumable = payInfo.get("consumable");
        this.isConsumable = Boolean.valueOf(consumable);

        mPayUserId = payInfo.get("user_id");
        // Records the order as START_RECHARGE, with no purchase yet, before the async product
        // query begins.
        OrderDBHelper.getInstance().addOrderInfo2Db(mOrderNo, mPayUserId, null, mIAPCallbackURL, IAP_STATUS_START_RECHARGE);

        if (payInfo.containsKey("newbie")) {
            // Only updated when "newbie" is present, so otherwise the value from an earlier
            // payment carries over.
            isNewBie = Boolean.valueOf(payInfo.get("newbie"));
        }


        // 查询Google Play中商品的详细信息并发起购买
        skuList.add(skuId);
        getSkuInfo(skuList);
    }

    /**
     * Issues one async query per id, and each query may launch its own billing flow.
     */
    public void getSkuInfo(List skuList) {
        for (int i = 0; i < skuList.size(); i++) {
            getProductDetail((String) skuList.get(i));
        }
    }

    private void getProductDetail(String sku) {
        // Queries a single one-time (INAPP) product by id.
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(ImmutableList.of(QueryProductDetailsParams.Product.newBuilder().
                        setProductId(sku).
                        setProductType(BillingClient.ProductType.INAPP).
                        build())).
                build();
        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         List<ProductDetails> productDetailsList) {
                        // 检查并处理 productDetailsList 参数中的信息。
                        if (productDetailsList != null && productDetailsList.size() > 0) {
                            for (ProductDetails productDetails : productDetailsList) {
                                // The billing flow launches before the price is read, so the flow
                                // starts even if the analytics steps below fail.
                                doPayInGooglePlay(productDetails);
                                // Micros are divided by a million, so 1990000 becomes 1.99.
                                double price = productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000.0;
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("track_update", mOrderNo);
                                    jsonObject.put("kms_recharge_num", String.valueOf(price));
                                    AnalyticsWrapper.logEvent("kms_initiate_payment_order", jsonObject.toString());
                                } catch (Exception ignore) {
                                } finally {
                                    // Runs in finally, so the price and currency are stored even
                                    // when building the analytics JSON throws.
                                    skuInfo.put("price", String.valueOf(price));
                                    skuInfo.put("amount_type", productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                                }
                            }
                        } else {

                            // An empty or null details list means Play returned nothing for that
                            // id, which is reported as code 1 with a localized message.
                            purchaseEnvLogEvent(0);
                            payResult(1, mActivity.getString(R.string.google_pay_result_no_sku_info));
                        }
                    }
                });
    }

    /**
     * Only a failed launch is handled here. A successful launch returns OK, and the purchase
     * itself arrives later through purchasesUpdatedListener.
     */
    private void doPayInGooglePlay(ProductDetails productDetails) {


        ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                // 从 queryProductDetailsAsync 中提取到 ProductDetails 对象
                                .setProductDetails(productDetails)
                                .build()
                );

        // 设置商品参数后，使用以上内容来启动结账流程
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();


// Launch the billing flow
        BillingResult billingResult = billingClient.launchBillingFlow((Activity) mActivity, billingFlowParams);
        int responseCode = billingResult.getResponseCode();
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            // This English text is used only if the localized lookup below throws.
            String errorMessage = "";
            switch (responseCode) {
                case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE: {
                    errorMessage = "Billing API version is not supported for the type requested.";
                    break;
                }
                case BillingClient.BillingResponseCode.DEVELOPER_ERROR: {
                    errorMessage = "Invalid arguments provided to the API.";
                    break;
                }
                case BillingClient.BillingResponseCode.ERROR: {
                    errorMessage = "Fatal error during the API action.";
                    break;
                }
                case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED: {
                    errorMessage = "Requested feature is not supported by Play Store on the current device.";
                    break;
                }
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED: {
                    errorMessage = "Failure to purchase since item is already owned.";
                    break;
                }
                case BillingClient.BillingResponseCode.ITEM_NOT_OWNED: {
                    errorMessage = "Failure to consume since item is not owned.";
                    break;
                }
                case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE: {
                    errorMessage = "Requested product is not available for purchase.";
                    break;
                }
                case BillingClient.BillingResponseCode.NETWORK_ERROR: {
                    errorMessage = "A network error occurred during the operation.";
                    break;
                }
                case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED: {
                    errorMessage = "Play Store service is not connected now - potentially transient state.";
                    break;
                }
                case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE: {
                    errorMessage = "Network connection is down.";
                    break;
                }
                case BillingClient.BillingResponseCode.USER_CANCELED: {
                    errorMessage = "User pressed back or canceled a dialog.";
                    break;
                }
            }
            purchaseEnvLogEvent(0);
            try {
                // Localized messages are string resources named by the absolute response code. For
                // example, code -2 looks up "google_pay_result_2" and shows "...(-2)", with the
                // signed code kept in the suffix.
                if (responseCode >= 0) {
                    payResult(1, getValue("google_pay_result_" + responseCode) + "(" + responseCode + ")");
                } else {
                    payResult(1, getValue("google_pay_result_" + Math.abs(responseCode)) + "(" + responseCode + ")");
                }
            } catch (Exception e) {
                payResult(1, errorMessage + "(" + responseCode + ")");
            }
        }
    }

    /**
     * Resolves a string resource by name at runtime. An unknown name gives id 0, getString then
     * throws, the exception is caught here, and the method returns "".
     */
    private String getValue(String name) {
        int resid = ((Activity) mActivity).getApplication().getResources()
                .getIdentifier(name, "string", ((Activity) mActivity).getApplication().getPackageName());
        String str = "";
        try {
            str = ((Activity) mActivity).getApplication().getString(resid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    private void purchaseResult(BillingResult billingResult, List<Purchase> purchases) {
        // Handles both OK and ITEM_ALREADY_OWNED purchase by purchase. In these cases the billing
        // client's purchases list is iterated directly.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                || billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            for (Purchase purchase : purchases) {
                // Each purchase starts its server-callback retries from zero.
                mInstance.retryCount = 0;
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            purchaseEnvLogEvent(0);
            // A user cancel is reported as code 2, using the message resource for code 1, which is
            // USER_CANCELED's value.
            payResult(2, getValue("google_pay_result_1"));
        } else {
            purchaseEnvLogEvent(0);
            payFailedResult(billingResult);
        }
    }

    void handlePurchase(Purchase purchase) {

        // Pending or unspecified purchases return here without recording anything, and they are
        // handled once an update arrives with state PURCHASED.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }
        // Marking the order RECHARGED before consuming lets replaceOrder call reconsume if the
        // consume never completes.
        OrderDBHelper.getInstance().addOrderInfo2Db(mOrderNo, mPayUserId, purchase, mIAPCallbackURL, IAP_STATUS_RECHARGED);
        // 验证(确认)该交易
        if (!isConsumable) {
            // A purchase that is already acknowledged returns without calling payResult.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                            // A successful acknowledge finishes locally in single-pay mode and
                            // goes to the server otherwise.
                            if (isSinglePay) {
                                payResult(0, " Msg: success");
                            } else {
                                callbackToService(purchase);
                            }
                        } else {

                            purchaseEnvLogEvent(0);
                            payFailedResult(billingResult);
                        }
                    }
                };
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                        acknowledgePurchaseResponseListener);
            }
            return;
        }

        // 在应用中使用该商品，并在使用该商品后消耗它：
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        // A consume result of OK moves the order to CONSUMED. From there replaceOrder would only
        // resend the server callback, not consume again.
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    OrderDBHelper.getInstance().addOrderInfo2Db(mOrderNo, mPayUserId, purchase, mIAPCallbackURL, IAP_STATUS_CONSUMED);

                    // 处理成功购买和消耗
                    AnalyticsWrapper.sendPurchaseAdjust(isNewBie, skuInfo);
                    if (isSinglePay) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("payment_order_id", mOrderNo);
                            jsonObject.put("kms_transaction_order_id", purchase.getOrderId());

                            // Price fields are copied only when skuInfo holds values under these
                            // exact keys, and both the paid and deal amounts take the same price.
                            if (skuInfo != null) {
                                if (skuInfo.get("price") != null) {
                                    jsonObject.put("kms_recharge_num", String.valueOf(skuInfo.get("price")));
                                    jsonObject.put("kms_recharge_deal_num", String.valueOf(skuInfo.get("price")));
                                }
                                if (skuInfo.get("kms_recharge_amount_type") != null) {
                                    jsonObject.put("kms_recharge_amount_type", String.valueOf(skuInfo.get("kms_recharge_amount_type")));
                                    jsonObject.put("kms_recharge_deal_amount_type", String.valueOf(skuInfo.get("kms_recharge_amount_type")));
                                }
                            }
                            // kms_complete_recharge
                            AnalyticsWrapper.logEvent("kms_complete_recharge", jsonObject.toString());
                        } catch (Exception ignore) {
                            ignore.printStackTrace();
                        } finally {
                            // In finally, so success is reported even if building the analytics
                            // JSON throws.
                            payResult(0, " Msg: success");
                        }
                    } else {
                        callbackToService(purchase);
                    }
                } else {
                    purchaseEnvLogEvent(0);
                    payFailedResult(billingResult);

                    // ITEM_NOT_OWNED marks the order FINISH. replaceOrder acts only on RECHARGED
                    // and CONSUMED, so this order is not retried.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
                        OrderDBHelper.getInstance().addOrderInfo2Db(mOrderNo, mPayUserId, purchase, mIAPCallbackURL, IAP_STATUS_FINISH);
                    }

                }
            }
        };
        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Posts the order to the callback URL and sets the final status. It is called from purchase
     * handling, from reconsume and from replaceOrder, and the retries re-enter it with the same
     * map.
     */
    private void callbackToService(final HashMap<String, String> orderInfo) {
        try {

            if (mIAPCallbackURL == null || mIAPCallbackURL.equals("")) {
                mIAPCallbackURL = orderInfo.get("call_url");
            }

            // With no URL at all, the order is completed locally: success is reported unless in
            // single-pay mode, and the status is set to FINISH.
            if (mIAPCallbackURL == null || mIAPCallbackURL.equals("")) {
                if (!isSinglePay) {
                    payResult(0, " Msg: success");
                }

                // 回调地址为空时不请求回调地址，直接完结订单
                purchaseEnvLogEvent(0);

                OrderDBHelper.getInstance().addOrderInfo2Db(orderInfo, IAP_STATUS_FINISH);
                return;
            }

            OkHttpClient client = new OkHttpClient();
            // Form fields come from the keys built by callbackToService(Purchase) or from a stored
            // order map. order_no uses mOrderNo when it is non-empty and the map's value
            // otherwise.
            FormBody formBody = new FormBody.Builder()
                    .add("order_id", orderInfo.get("google_order_id"))
                    .add("package_name", orderInfo.get("package_name"))
                    .add("product_id", orderInfo.get("product_id"))
                    .add("purchase_time", String.valueOf(orderInfo.get("purchase_time")))
                    .add("purchase_token", orderInfo.get("purchase_token"))
                    .add("quantity", String.valueOf(orderInfo.get("quantity")))
                    .add("acknowledged", String.valueOf(Boolean.valueOf(orderInfo.get("acknowledged"))))
                    .add("purchase_state", String.valueOf(orderInfo.get("purchase_state")))
                    .add("order_no", mOrderNo.isEmpty() ? orderInfo.get("order_no") : mOrderNo)
                    .build();
            Request request = new Request.Builder().url(mIAPCallbackURL).post(formBody).build();
            Call call = client.newCall(request);

            // The request is asynchronous, so these callbacks run off the main thread, and
            // mOrderNo or retryCount may change in between.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                    if (retryCount <= 5) {
                        retryCount++;
                        // The sleep before retrying is retryCount minus one milliseconds, which is
                        // 0 ms on the first retry and 5 ms on the sixth.
                        int time = retryCount - 1;

                        try {
                            Looper.prepare();
                            //让线程睡眠一段时间
                            Thread.sleep(time);
                            callbackToService(orderInfo);
                            Looper.loop();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    } else {
                        // Once retries are exhausted the order is reported as failed to deliver,
                        // and the current order number is cleared. The stored status is left
                        // unchanged.
                        purchaseEnvLogEvent(0);
                        payResult(1, mActivity.getString(R.string.google_pay_result_fail_to_distribute));
                        mOrderNo = "";
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {


                    // Reads the whole response body into a string.
                    String returnMsg = response.body().string();
                    logD("Pay Result: " + returnMsg + "Pay Message : " + response.message());

                    if (!returnMsg.isEmpty()) {

                        boolean isSuccess = false;
                        try {

                            // Both fields are optional. A missing is_success, or a body that is
                            // not JSON, leaves isSuccess false, which leads to a retry.
                            JSONObject paymentMessage = new JSONObject(returnMsg);
                            if (paymentMessage.has("is_success")) {
                                isSuccess = paymentMessage.getBoolean("is_success");
                            }

                            int env = 0;
                            if (paymentMessage.has("payment_env")) {
                                env = paymentMessage.getInt("payment_env");
                            }
                            // The server-supplied payment environment, 0 by default, is logged
                            // with the order number.
                            purchaseEnvLogEvent(env);
                        } catch (JSONException e) {
                            Log.e("", e.toString());
                        }


                        if (isSuccess) {
                            mOrderNo = "";

                            if (!isSinglePay) {
                                payResult(0, " Msg: success");
                            }
                            // Only a server-confirmed success marks the order FINISH.
                            OrderDBHelper.getInstance().addOrderInfo2Db(orderInfo, IAP_STATUS_FINISH);
                            return;
                        } else {
                            // Unlike a network failure, a rejection is retried immediately with no
                            // sleep, and it shares the same counter.
                            if (retryCount <= 5) {
                                retryCount++;
                                callbackToService(orderInfo);
                            } else {
                                payResult(1, mActivity.getString(R.string.google_pay_result_fail_to_distribute));
                                mOrderNo = "";
                            }
                        }
                    } else {
                        // An empty body counts as code 2 and ends the order without changing its
                        // stored status.
                        purchaseEnvLogEvent(0);
                        payResult(2, " ");
                        mOrderNo = "";
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the map read by the other overload. Only the first product id of the purchase is
     * sent. No "call_url" is added, so the URL must already be in mIAPCallbackURL.
     */
    private void callbackToService(final Purchase purchase) {
        HashMap<String, String> order = new HashMap<String, String>();
        if (this.mOrderNo != null) {
            order.put("order_no", this.mOrderNo);
        }
        if (this.mPayUserId != null) {
            order.put("user_id", this.mPayUserId);
        }

        if (purchase != null) {
            order.put("google_order_id", purchase.getOrderId());
            order.put("package_name", purchase.getPackageName());
            order.put("product_id", purchase.getProducts().get(0));
            order.put("purchase_time", String.valueOf(purchase.getPurchaseTime()));
            order.put("purchase_state", String.valueOf(purchase.getPurchaseState()));
            order.put("purchase_token", purchase.getPurchaseToken());
            order.put("quantity", String.valueOf(purchase.getQuantity()));
            order.put("acknowledged", String.valueOf(purchase.isAcknowledged()));
        }
        callbackToService(order);
    }

    /**
     * Maps a billing failure to a localized message, the same way doPayInGooglePlay does, but
     * without the "(code)" suffix.
     */
    private void payFailedResult(BillingResult billingResult) {
        try {
            if (billingResult.getResponseCode() >= 0) {
                payResult(1, getValue("google_pay_result_" + billingResult.getResponseCode()));
            } else {
                payResult(1, getValue("google_pay_result_" + Math.abs(billingResult.getResponseCode())));
            }
        } catch (Exception e) {
            payResult(1, "pay failed: " + billingResult.getResponseCode());
        }
    }

    public String getOrderInfo() {
        return "";
    }

    @Override
    public Vector<HashMap<String, String>> getOrderList(String userId) {

        // Reads stored orders for the user straight from the order database.
        return OrderDBHelper.getInstance().getOrderList(userId);
    }

    @Override
    public HashMap<String, String> getOrderInfoByOrderNo(String orderNo) {
        return OrderDBHelper.getInstance().getOrderInfoByOrderNo(orderNo);
    }


    /**
     * Resumes an interrupted order from its stored status: RECHARGED is consumed again, and
     * CONSUMED only resends the server callback. Other statuses are ignored. A missing or
     * non-numeric status throws NumberFormatException, which is caught here.
     */
    public void replaceOrder(HashMap<String, String> orderInfo) {
        try {
            int status = Integer.valueOf(orderInfo.get("status"));
            if (status == IAP_STATUS_RECHARGED) {
                reconsume(orderInfo);
            } else if (status == IAP_STATUS_CONSUMED) {
                callbackToService(orderInfo);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void repairOrder(HashMap<String, Object> orderInfo) {
    }

    public String getPlatform() {
        return "";
    }


    /**
     * Converts every value to its string form. A Hashtable holds no null values, so each toString
     * call has an object to work on.
     */
    public void doPayForProduct(Hashtable<String, Object> payinfo) {
        Hashtable<String, String> cpinfo = new Hashtable<String, String>();
        for (String key : payinfo.keySet()) {
            cpinfo.put(key, payinfo.get(key).toString());
        }
        payForProduct(cpinfo);
    }

    /**
     * Copies each stored order into an Object-valued map, and the stored maps themselves are not
     * changed.
     */
    public Vector<HashMap<String, Object>> getOrderLists(String userId) {
        Vector<HashMap<String, String>> orderList = OrderDBHelper.getInstance().getOrderList(userId);
        Vector<HashMap<String, Object>> newList = new Vector<HashMap<String, Object>>();

        for (int i = 0; i < orderList.size(); i++) {
            HashMap<String, String> data = orderList.get(i);
            HashMap<String, Object> newData = new HashMap<String, Object>(data);
            newList.add(newData);
        }

        return newList;
    }

    public HashMap<String, Object> getOrderInfoByOrderId(String orderNo) {
        HashMap<String, String> orderInfo = OrderDBHelper.getInstance().getOrderInfoByOrderNo(orderNo);
        return new HashMap<>(orderInfo);
    }

    /**
     * Logs the order with its payment environment only while an order number is set. Failure paths
     * pass 0, and server responses pass their payment_env.
     */
    private void purchaseEnvLogEvent(int purchaseEnv) {
        if (this.mOrderNo != null && !this.mOrderNo.isEmpty()) {
            AnalyticsWrapper.logEvent("kms_complete_recharge", AnalyticsWrapper.buildEventParam(this.mOrderNo, purchaseEnv));
        }

    }

    private void reconsume(HashMap<String, String> orderInfo) {

        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(orderInfo.get("purchase_token"))
                        .build();
        // These shared fields are restored from the stored order because callbackToService reads
        // them. mOrderNo is not restored, so order_no comes from the stored map whenever mOrderNo
        // is empty.
        mPayUserId = orderInfo.get("user_id");
        mIAPCallbackURL = orderInfo.get("call_url");
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    OrderDBHelper.getInstance().addOrderInfo2Db(orderInfo, IAP_STATUS_CONSUMED);

                    // 处理成功购买和消耗
                    AnalyticsWrapper.sendPurchaseAdjust(isNewBie, skuInfo);
                    callbackToService(orderInfo);
                } else {
                    purchaseEnvLogEvent(0);
                    // Uses the same absolute-code resource lookup as payFailedResult.
                    if (billingResult.getResponseCode() >= 0) {
                        payResult(1, getValue("google_pay_result_" + billingResult.getResponseCode()));
                    } else {
                        payResult(1, getValue("google_pay_result_" + Math.abs(billingResult.getResponseCode())));
                    }
                }
            }
        };
        billingClient.consumeAsync(consumeParams, listener);

    }

    @Override
    public void setDebugMode(boolean debug) {
        mDebug = debug;
    }

    @Override
    public String getSDKVersion() {
        return SDKWrapper.getInstance().getSDKVersion();
    }

    @Override
    public String getPluginVersion() {
        return SDKWrapper.getInstance().getPluginVersion();
    }

    /**
     * Reports through mInstance rather than this. The codes used in this class are 0 success, 1
     * failure, 2 cancel or empty reply, 3 no network and 6 not initialised or setup failed.
     */
    public void payResult(int ret, String msg) {
        logD("payResult: " + ret + " msg : " + msg);
        IAPWrapper.onPayResult(mInstance, ret, msg);
    }

    @Override
    public String getPluginName() {
        return SDKWrapper.getInstance().getPluginName();
    }

    @Override
    public boolean isSupportFunction(String funcName) {
        // Matches by exact public method name only, including inherited public methods. For
        // example, "payForProduct" and "replaceOrder" both return true, whatever the arguments.
        Method[] methods = IAPAdapter.class.getMethods();

        for (Method method : methods) {
            if (method.getName().equals(funcName)) {
                return true;
            }
        }
        return false;
    }
}
