/*
 * Runs Google Play purchases of one-time products and subscriptions. pay and subGoogle connect a
 * billing client and fetch the store product id through the pay action. They then settle any saved
 * unconfirmed order, create a server order, look up the product and launch the billing flow.
 * onPurchasesUpdated sends the encoded purchase to the server through confirmApiCallback, and a
 * confirmed one-time purchase is consumed before success is reported. Each outcome ends in a
 * result dialog whose MyCountdownListener reports to the game callback, so a second flow started
 * before the first ends overwrites the shared context, callback and client fields.
 */
package com.velvonex.sdk.framework.business.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velvonex.googleiap.R;
import com.velvonex.sdk.bean.PayInfo;
import com.velvonex.sdk.configuration.ActionClassConfiguration;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.PayResult;
import com.velvonex.sdk.iapi.pay.IPay;
import com.velvonex.sdk.iapi.pay.IPayAction;
import com.velvonex.sdk.utils.Constants;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.SPUtil;
import com.velvonex.sdk.widget.DialogHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play Billing implementation of IPay. Each entry point builds its own BillingClient into
 * the shared field. The "ispaying" flag in "velvonex_file" is set once pay or subGoogle connects. It
 * is cleared by dispose, by MyCountdownListener and by some error paths. While it is set,
 * queryPreRecord does nothing.
 */
public class GooglePlayPay implements IPay, PurchasesUpdatedListener {

    private boolean mIsServiceConnected;
    /**
     * Game callback, replaced by each pay, subGoogle and queryPreRecord call; MyCountdownListener
     * and queryAllInventor report through it.
     */
    private ApiCallBack<PayResult> gameApiCallback;
    /**
     * Used for dialogs, strings and preferences; it must be an Activity by the time
     * querySkuDetailsAsync casts it to launch the billing flow.
     */
    private Context mContext;
    /**
     * Each entry point overwrites this with a new client; dispose ends and clears it only when the
     * client reports ready.
     */
    private BillingClient billingClient;
    /**
     * Order parameters carrying the server order id, set in getOrderId or checkOmitOrder and later
     * read by buyIntent, onPurchasesUpdated and consumeInventor.
     */
    private PayInfo mPayParams;

    /**
     * Created in getPayChannelProductId, so every later step of pay or subGoogle relies on that
     * step having run first.
     */
    private IPayAction mPayAction;
    public static final int REQUEST_CODE = 10000;
    /**
     * Store product id returned by the server, which queryInventor matches against owned purchases
     * and querySkuDetailsAsync looks up.
     */
    private String mGoogleProductId = "";
    /**
     * Milliseconds timestamp of the last leftover purchase reported by queryAllInventor, also
     * persisted as "queryPayTime".
     */
    private long queryPayTime = 0L;
    /**
     * INAPP or SUBS; it picks the type of purchases and details queried, whether getOrderId checks
     * owned purchases first and whether a confirmed purchase is consumed.
     */
    private String skuType = BillingClient.SkuType.INAPP;
    /**
     * Optional; when set, MyCountdownListener posts the final status code to it as arg1.
     */
    private Handler handler;

    @Override
    public void setUIHandler(Handler handler) {
        //用于回调UI的线程
        this.handler = handler;
    }

    /**
     * Context and callback are stored before connecting because the connection callbacks and all
     * later dialogs read them from the fields.
     */
    @Override
    public void pay(Context context, PayInfo payParams, ApiCallBack<PayResult> callBack) {
        mContext = context;
        gameApiCallback = callBack;
        initGooglePay(payParams);
    }

    /**
     * Looks for an unconsumed one-time purchase: queryAllInventor reports the first one to the
     * callback, or disposes when none is found.
     */
    @Override
    public void queryPreRecord(Context context, ApiCallBack<PayResult> callback) {
        // Reset to INAPP so anything this client later passes through onPurchasesUpdated and
        // consumeInventor is treated as a one-time product.
        skuType = BillingClient.SkuType.INAPP;
        if (SPUtil.getBooleanFromSharedPreferences(mContext, "ispaying", "velvonex_file")) {
            Log.e("GooglePlayPay is isPaying");
            return;
        }
        mContext = context;
        gameApiCallback = callback;

        // This object is registered as the purchases listener, so any purchase update on this
        // client lands in onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(mContext).enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d("onBillingSetupFinished");
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    mIsServiceConnected = true;
                    // Unlike pay and subGoogle, this path does not set the "ispaying" flag before
                    // querying.
                    queryAllInventor();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The fail dialog's listener reports PAY_FAIL with the text
                // "onBillingServiceDisconnected" and clears the flag only once the dialog
                // countdown finishes.
                mIsServiceConnected = true;
                Log.e("GooglePlayPay initGooglePay onIabSetupFinished error，onBillingServiceDisconnected");

                DialogHelper.hideProgressDialog();
                String resultMessage = mContext.getString(R.string.velvonex_pay_fail);

                MyCountdownListener myCountdownListener = new MyCountdownListener(Constants.StatusCode.PAY_FAIL, new PayResult(new JSONObject(), "onBillingServiceDisconnected"));
                DialogHelper.showPayResultDialog(mContext, Constants.StatusCode.PAY_FAIL, resultMessage, myCountdownListener);
            }
        });

    }

    /**
     * Same flow as pay but with SUBS, so getOrderId goes straight to the product lookup and
     * consumeInventor reports success without consuming.
     */
    @Override
    public void subGoogle(Context context, PayInfo payInfo, ApiCallBack<PayResult> callBack) {
        skuType = BillingClient.SkuType.SUBS;
        mContext = context;
        gameApiCallback = callBack;
        billingClient = BillingClient.newBuilder(mContext).enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d("onBillingSetupFinished");
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;

                    // Set only after a successful connection; later dispose, MyCountdownListener
                    // or an error path clears it.
                    SPUtil.saveToSharedPreferences(mContext, "ispaying", true, "velvonex_file");
                    Log.d("GooglePlayPay startConnection success");
                    getPayChannelProductId(payInfo);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                mIsServiceConnected = true;
                Log.e("GooglePlayPay initGooglePay onIabSetupFinished error，onBillingServiceDisconnected");

                DialogHelper.hideProgressDialog();
                String resultMessage = mContext.getString(R.string.velvonex_pay_fail);

                MyCountdownListener myCountdownListener = new MyCountdownListener(Constants.StatusCode.PAY_FAIL, new PayResult(new JSONObject(), "onBillingServiceDisconnected"));
                DialogHelper.showPayResultDialog(mContext, Constants.StatusCode.PAY_FAIL, resultMessage, myCountdownListener);
            }
        });
    }

    /**
     * The server maps payInfo to a store product id; success continues to checkOmitOrder, any
     * other code shows a fail dialog with the server message.
     */
    private void getPayChannelProductId(final PayInfo payInfo) {

        mPayAction = ActionClassConfiguration.newInstance().getPayAction(mContext);

        mPayAction.getPayChannelProductId(mContext, mPayAction.createOrderParams(payInfo), new ApiCallBack<PayResult>() {
            @Override
            public void onFinished(int respCode, PayResult payResult) {
                if (respCode == Constants.StatusCode.GET_PAY_CHANNEL_PRODUCT_ID_SUCCESS) {
                    try {
                        // getString throws when "channel_product_id" is absent; that path only
                        // clears the flag, with no dialog and no callback to the game.
                        mGoogleProductId = payResult.getPayInfo().getString("channel_product_id");
                        checkOmitOrder(payInfo);
                    } catch (JSONException e) {
                        SPUtil.saveToSharedPreferences(mContext, "ispaying", false, "velvonex_file");
                        e.printStackTrace();
                    }
                }
                // 如果失败就不应该去获取订单
                else {
                    // No progress dialog is shown at this point, so none is hidden before the fail
                    // dialog.
                    MyCountdownListener myCountdownListener = new MyCountdownListener(
                            Constants.StatusCode.PAY_FAIL,
                            new PayResult(new JSONObject(), payResult.getMessage())
                    );
                    DialogHelper.showPayResultDialog(mContext,
                            Constants.StatusCode.PAY_FAIL,
                            payResult.getMessage(),
                            myCountdownListener);
                }
            }
        });

    }

    /**
     * Connects a one-time purchase client; only a successful setup sets the flag and moves on to
     * the product id request.
     */
    private void initGooglePay(final PayInfo payInfo) {
        skuType = BillingClient.SkuType.INAPP;
        billingClient = BillingClient.newBuilder(mContext).enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d("onBillingSetupFinished");
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;

                    SPUtil.saveToSharedPreferences(mContext, "ispaying", true, "velvonex_file");
                    Log.d("GooglePlayPay startConnection success");
                    getPayChannelProductId(payInfo);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                mIsServiceConnected = true;
                Log.e("GooglePlayPay onBillingServiceDisconnected");

                DialogHelper.hideProgressDialog();
                String resultMessage = mContext.getString(R.string.velvonex_pay_fail);

                MyCountdownListener myCountdownListener = new MyCountdownListener(Constants.StatusCode.PAY_FAIL, new PayResult(new JSONObject(), "onBillingServiceDisconnected"));
                DialogHelper.showPayResultDialog(mContext, Constants.StatusCode.PAY_FAIL, resultMessage, myCountdownListener);
            }
        });

    }

    /**
     * A saved unconfirmed order is confirmed instead of starting a new purchase, and its outcome
     * arrives through confirmApiCallback; the new payment does not continue afterwards.
     */
    private void checkOmitOrder(PayInfo payParams) {
        if (mPayAction.hasOmitOrder(payParams.getPlatform())) {
            // 如果有补单记录则先确认补单
            mPayParams = payParams;
            String omitOrder = mPayAction.getOmitOrder(getPlatformCode());
            confirmOmitOrder(omitOrder);
            return;
        }
        getOrderId(payParams);
    }

    /**
     * The saved order is JSON of a Model; a parse error or any exception from the confirm call
     * hides progress, discards the saved order and clears the flag without a dialog.
     */
    private void confirmOmitOrder(String omitOrder) {
        Log.d("GooglePlayPay confirmOmitOrder for omitOrder:" + omitOrder);
        try {
            DialogHelper.showProgressDialog(mContext, R.string.velvonex_remedy_order_process);
            Model model = new GsonBuilder().disableHtmlEscaping().create().fromJson(omitOrder,
                    Model.class);
            mPayAction.confirmOrderInfo(model, confirmApiCallback);
        } catch (Exception e) {
            DialogHelper.hideProgressDialog();
            mPayAction.clearOmitOrder(getPlatformCode());
            SPUtil.saveToSharedPreferences(mContext, "ispaying", false, "velvonex_file");
        }
    }

    /**
     * Confirms a purchase just returned by the billing flow; the result goes to confirmApiCallback
     * like the other confirm paths.
     */
    private void confirmOrder(Model model) {
        Log.d("GooglePlayPay confirmOrder, the params is " + model.toString());
        DialogHelper.showProgressDialog(mContext, R.string.velvonex_confirm_order_process);
        mPayAction.confirmOrderInfo(model, confirmApiCallback);
    }

    /**
     * Creates the server order before any store purchase; response codes other than the two cases
     * below fall through the switch with no action.
     */
    private void getOrderId(final PayInfo payInfo) {
        DialogHelper.showProgressDialog(mContext, R.string.velvonex_get_order_info_process);
        mPayAction.getOrderInfo(mPayAction.createOrderParams(payInfo), new ApiCallBack<PayResult>() {
            @Override
            public void onFinished(int respCode, PayResult payResult) {
                switch (respCode) {
                    case Constants.StatusCode.GET_ORDER_INFO_SUCCESS:
                        try {
                            // Reads order.order_sn from the server reply, e.g.
                            // {"order":{"order_sn":"A1"}} sets the order id to "A1".
                            payInfo.setVelvonexOrderId(payResult.getPayInfo().getJSONObject("order").getString("order_sn"));
                            mPayParams = payInfo;
                            // Subscriptions skip the owned-purchase check and go directly to the
                            // product lookup.
                            if (BillingClient.SkuType.SUBS.equals(skuType)) {
                                querySkuDetailsAsync();
                            } else {
                                queryInventor(payInfo);
                            }
                        } catch (JSONException e) {
                            // A reply without the order fields shows a dialog carrying the success
                            // code and the server message, since respCode is passed on unchanged.
                            DialogHelper.hideProgressDialog();
                            MyCountdownListener myCountdownListener = new MyCountdownListener(
                                    respCode,
                                    payResult);
                            DialogHelper.showPayResultDialog(mContext,
                                    respCode,
                                    payResult.getMessage(),
                                    myCountdownListener);
                        }
                        break;
                    case Constants.StatusCode.PAY_FAIL:
                        DialogHelper.hideProgressDialog();
                        MyCountdownListener myCountdownListener = new MyCountdownListener(
                                respCode,
                                payResult);
                        DialogHelper.showPayResultDialog(mContext,
                                respCode,
                                payResult.getMessage(),
                                myCountdownListener);
                        break;
                }

            }
        });
    }

    /**
     * Builds its own client from the given context, replacing the shared field, and queries INAPP
     * details whatever skuType holds. Each outcome goes through callSkuDetailsResultBack, but a
     * setup that finishes with a non-OK code calls nothing back.
     */
    @Override
    public void getSkuDetails(Context context, final List<String> skuIds, final ApiCallBack<Map<String, JSONObject>> apiCallBack) {
        billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    Log.e("GooglePlayPay initGooglePay onIabSetupFinished success");
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuIds).setType(BillingClient.SkuType.INAPP);
                    billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            try {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                                    Log.e("querySkuDetailsAsync is OK " + skuDetailsList.size());
                                    if (skuDetailsList.size() > 0) {
                                        // Keyed by product id with the raw store JSON as value; a
                                        // repeated product id keeps the last entry.
                                        Map<String, JSONObject> skuDetailsResult = new HashMap<>();
                                        for (SkuDetails skuDetails : skuDetailsList) {
                                            // Malformed JSON throws here and is caught below,
                                            // turning the whole result into FAIL with an empty
                                            // map.
                                            JSONObject temp = new JSONObject(skuDetails.getOriginalJson());
                                            skuDetailsResult.put(skuDetails.getSku(), temp);
                                        }
                                        callSkuDetailsResultBack(Constants.StatusCode.SUCCESS, skuDetailsResult, apiCallBack);
                                    } else {
                                        Log.e("querySkuDetailsAsync is 0 ");
                                        // An empty list counts as SUCCESS and reaches the caller
                                        // as an empty map.
                                        callSkuDetailsResultBack(Constants.StatusCode.SUCCESS, null, apiCallBack);
                                    }
                                } else {
                                    Log.e("querySkuDetailsAsync is null ");
                                    callSkuDetailsResultBack(Constants.StatusCode.FAIL, null, apiCallBack);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e("querySkuDetailsAsync is error " + e.getMessage());
                                callSkuDetailsResultBack(Constants.StatusCode.FAIL, null, apiCallBack);
                            }
                        }
                    });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                mIsServiceConnected = true;
                Log.e("GooglePlayPay initGooglePay onIabSetupFinished error，onBillingServiceDisconnected");
                // A dropped connection reports FAIL with an empty map.
                callSkuDetailsResultBack(Constants.StatusCode.FAIL, null, apiCallBack);
            }
        });
    }

    @Override
    public void onDestroy() {
        dispose();
    }

    /**
     * Billing results arrive through onPurchasesUpdated rather than activity results, so nothing
     * is handled here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // empty
    }

    @Override
    public boolean isHandleActivityResult(int requestCode) {
        // Only requests made with REQUEST_CODE, 10000, are claimed by this payment type.
        return requestCode == REQUEST_CODE;
    }

    @Override
    public int getPlatformCode() {
        return Constants.PayType.GOOGLE_PLAY;
    }

    @Override
    public int getRequestCode() {
        return REQUEST_CODE;
    }

    /**
     * 回调获取获取SkuDetails结果
     *
     * @param responseCode  responseCode == 0 is success
     * @param skuDetails    SkuDetails map object
     * @param skuApiCallBack callBack
     */
    private void callSkuDetailsResultBack(int responseCode, Map<String, JSONObject> skuDetails,
                                          ApiCallBack<Map<String, JSONObject>> skuApiCallBack) {
        // Disposing first closes the connection and clears the flag before the caller runs; the
        // map handed on is never null.
        dispose();
        if (skuDetails == null) {
            skuDetails = new HashMap<>();
        }
        skuApiCallBack.onFinished(responseCode, skuDetails);

    }

    /**
     * 查询当前用户是否有道具没有实际消费
     */
    private void queryInventor(final PayInfo payInfo) {
        // An owned, unconsumed purchase of the same product is confirmed with the current order
        // instead of buying again; every other outcome, exceptions included, continues to the
        // product lookup.
        final String querySkuId = mGoogleProductId;
        try {
            // Synchronous query of the purchases the store holds for this skuType.
            Purchase.PurchasesResult result = billingClient.queryPurchases(skuType);
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if (result != null) {
                    List<Purchase> purchaseList = result.getPurchasesList();
                    if (!purchaseList.isEmpty()) {
                        for (Purchase purchase : result.getPurchasesList()) {
                            // Only an exact product id match counts, the first match wins and
                            // purchases of other products are ignored.
                            if (purchase.getSku().equals(querySkuId)) {
                                Log.d("GooglePlayPay queryInventor hasPurchase");

                                Model model = mPayAction.createOrderParams(payInfo);
                                // channel_data carries the Base64 JSON of the purchase, which the
                                // confirm reply returns for decoding.
                                model.getChannel_product().setChannel_data(encodeGooglePurchase(purchase));
                                mPayAction.confirmOrderInfo(model, confirmApiCallback);
                                return;
                            }
                        }
                        // 继续支付
                        querySkuDetailsAsync();
                    } else {
                        // 继续支付
                        querySkuDetailsAsync();
                    }
                } else {
                    // 继续支付
                    querySkuDetailsAsync();
                }
            } else {
                // 继续支付
                querySkuDetailsAsync();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("GooglePlayPay queryInventor error, " + e.getMessage());
            // 继续支付
            querySkuDetailsAsync();
        }

    }

    /**
     * The loop returns on its first pass, so at most one purchase is reported. A report within
     * 1500 ms of the stored time is dropped, e.g. stored 10,000 and now 11,200 gives 1,200 and
     * returns, while 11,600 gives 1,600 and reports. Empty or failed queries dispose.
     */
    private void queryAllInventor() {
        try {
            Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if (result != null) {
                    List<Purchase> purchaseList = result.getPurchasesList();
                    if (!purchaseList.isEmpty()) {
                        // 只处理第一笔未消费的购买
                        for (Purchase purchase : result.getPurchasesList()) {
                            String itemSku = purchase.getSku();
                            queryPayTime = SPUtil.getLongFromSharedPreferences(mContext, "queryPayTime", "velvonex_file");
                            Log.d("onQueryInventoryFinished" + (System.currentTimeMillis() - queryPayTime));
                            if (System.currentTimeMillis() - queryPayTime < 1500) {
                                Log.d("twice click last than 1.5 second");
                                // This early return neither calls back nor disposes, so the
                                // connection stays open.
                                return;
                            } else {
                                queryPayTime = System.currentTimeMillis();
                            }
                            SPUtil.saveToSharedPreferences(mContext, "queryPayTime", queryPayTime, "velvonex_file");
                            Log.d("GooglePlayPay queryAllInventor hasPurchase－－－" + itemSku);
                            // The product id travels as the result message; this path leaves the
                            // connection open and the game decides what to do next.
                            gameApiCallback.onFinished(Constants.StatusCode.GOOGLE_PLAY_POINTS, new PayResult(new JSONObject(), itemSku));
                            return;
                        }
                    } else {
                        dispose();
                        Log.d("GooglePlayPay queryAllInventor1 hasPurchase 0");
                    }
                } else {
                    dispose();
                    Log.d("GooglePlayPay queryAllInventor2 hasPurchase 0");
                }
            } else {
                dispose();
                Log.d("GooglePlayPay queryAllInventor3 hasPurchase 0");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("GooglePlayPay queryAllInventor error, " + e.getMessage());
            dispose();
        }
    }

    /**
     * Looks up only mGoogleProductId with the current skuType and buys the first result. mContext
     * must be an Activity for the cast. An empty or failed lookup ends in a 202 dialog.
     */
    public void querySkuDetailsAsync() {
        String skuId = mGoogleProductId;
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(Arrays.asList(skuId)).setType(skuType);
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && skuDetailsList != null) {
                    if (skuDetailsList.size() > 0) {
                        // Only the first details entry is used, since a single product id was
                        // requested.
                        SkuDetails skuDetails = skuDetailsList.get(0);
                        buyIntent((Activity) mContext, mPayParams, skuDetails);
                    } else {
                        DialogHelper.hideProgressDialog();
                        MyCountdownListener myCountdownListener = new MyCountdownListener(
                                Constants.StatusCode.PAY_FAIL,
                                new PayResult(new JSONObject(), "queryInventor error"));
                        DialogHelper.showPayResultDialog(mContext,
                                Constants.StatusCode.PAY_FAIL,
                                "querySkuDetails is empty",
                                myCountdownListener);
                    }
                } else {
                    DialogHelper.hideProgressDialog();
                    MyCountdownListener myCountdownListener = new MyCountdownListener(
                            Constants.StatusCode.PAY_FAIL,
                            new PayResult(new JSONObject(), "queryInventor error"));
                    DialogHelper.showPayResultDialog(mContext,
                            Constants.StatusCode.PAY_FAIL,
                            "querySkuDetailsAsync error",
                            myCountdownListener);
                }
            }
        });
    }


    /**
     * 跳转到支付界面
     */
    public void buyIntent(Activity activity, PayInfo payInfo, SkuDetails skuDetails) {
        // The order id is Base64-encoded from its default-charset bytes, and observers are told
        // the payment starts before the flow launches. The purchase result arrives later in
        // onPurchasesUpdated.
        String velvonexOrderId = payInfo.getOrderId();
        String developerPayload = com.velvonex.sdk.utils.google.pay.Base64.encode(velvonexOrderId.getBytes());
        mPayAction.notifyObserverStartPay(mPayParams);
        try {
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .setDeveloperId(developerPayload)
                    .build();

            // Exceptions thrown while building or launching the flow are caught below and shown as
            // a failed payment.
            billingClient.launchBillingFlow(activity, billingFlowParams);
            DialogHelper.hideProgressDialog();
        } catch (Exception e) {
            e.printStackTrace();
            DialogHelper.hideProgressDialog();
            String resultMessage = mContext.getString(R.string.velvonex_pay_fail);
            MyCountdownListener myCountdownListener = new MyCountdownListener(Constants.StatusCode.PAY_FAIL,
                    new PayResult(new JSONObject(),
                            e.getMessage()));
            DialogHelper.showPayResultDialog(mContext, Constants.StatusCode.PAY_FAIL, resultMessage, myCountdownListener);
        }
    }

    /**
     * Only the first purchase in the list is confirmed, using mPayParams. USER_CANCELED maps to
     * 201 with the cancel text, whether or not a list comes with it (the store sends null). Any
     * other non-OK code, or OK with a null list, maps to 202.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        Log.d("onPurchasesUpdated");
        // The outer branch covers a non-null list or a non-OK code; the else branch is therefore
        // OK with a null list.
        if (purchases != null || billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Model model = mPayAction.createOrderParams(mPayParams);
                // An OK result with an empty list throws here, because get(0) has no element to
                // return.
                model.getChannel_product().setChannel_data(encodeGooglePurchase(purchases.get(0)));
                confirmOrder(model);
            } else {
                //用户取消支付或支付失败的时候
                DialogHelper.hideProgressDialog();

                String resultMessage;
                MyCountdownListener myCountdownListener;
                int errorCode;

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    resultMessage = mContext.getString(R.string.velvonex_pay_cancel);
                    errorCode = Constants.StatusCode.PAY_CANCEL;
                } else {
                    resultMessage = mContext.getString(R.string.velvonex_pay_fail);
                    errorCode = Constants.StatusCode.PAY_FAIL;
                }

                // The billing debug message becomes the result message passed to the game.
                myCountdownListener = new MyCountdownListener(errorCode, new PayResult(new JSONObject(), billingResult.getDebugMessage()));
                DialogHelper.showPayResultDialog(mContext, errorCode, resultMessage, myCountdownListener);
            }
        } else {
            DialogHelper.hideProgressDialog();
            MyCountdownListener myCountdownListener = new MyCountdownListener(Constants.StatusCode.PAY_FAIL,
                    new PayResult(new JSONObject(),
                            billingResult.getDebugMessage()));
            DialogHelper.showPayResultDialog(mContext, Constants.StatusCode.PAY_FAIL, billingResult.getDebugMessage(), myCountdownListener);
        }

    }

    /**
     * A one-time purchase is consumed by token so it can be bought again; on success the saved
     * order is cleared, success is shown and observers are told. A failed consume keeps any saved
     * order. Subscriptions skip consuming and report success with an empty message.
     */
    private void consumeInventor(Purchase purchase) {
        if (BillingClient.SkuType.INAPP.equals(skuType)) {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .setDeveloperPayload(purchase.getDeveloperPayload())
                            .build();
            billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    // Progress is hidden before either outcome dialog.
                    DialogHelper.hideProgressDialog();
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // 消费成功
                        if (mPayAction.hasOmitOrder(getPlatformCode())) {
                            mPayAction.clearOmitOrder(getPlatformCode());
                        }
                        MyCountdownListener myCountdownListener = new MyCountdownListener(
                                Constants.StatusCode.PAY_SUCCESS,
                                new PayResult(new JSONObject(), mPayParams.getVelvonexOrderId()));
                        DialogHelper.showPayResultDialog(mContext,
                                Constants.StatusCode.PAY_SUCCESS,
                                "",
                                myCountdownListener);

                        mPayAction.notifyObserverPaySuccess(mPayParams);

                        // dispose clears the flag now; the dialog listener clears it again when it
                        // finishes.
                        dispose();
                    } else {
                        MyCountdownListener myCountdownListener = new MyCountdownListener(
                                Constants.StatusCode.PAY_FAIL,
                                new PayResult(new JSONObject(), billingResult.getDebugMessage())
                        );

                        DialogHelper.showPayResultDialog(mContext,
                                Constants.StatusCode.PAY_FAIL,
                                billingResult.getDebugMessage(),
                                myCountdownListener);
                    }
                }
            });
        } else {
            DialogHelper.hideProgressDialog();
            if (mPayAction.hasOmitOrder(getPlatformCode())) {
                mPayAction.clearOmitOrder(getPlatformCode());
            }
            MyCountdownListener myCountdownListener = new MyCountdownListener(
                    Constants.StatusCode.PAY_SUCCESS,
                    new PayResult(new JSONObject(), ""));
            DialogHelper.showPayResultDialog(mContext,
                    Constants.StatusCode.PAY_SUCCESS,
                    "",
                    myCountdownListener);
            mPayAction.notifyObserverPaySuccess(mPayParams);
            dispose();
        }
    }

    /**
     * The flag is cleared in every case, but a client that is not yet ready stays in the field
     * without endConnection.
     */
    private void dispose() {
        SPUtil.saveToSharedPreferences(mContext, "ispaying", false, "velvonex_file");
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    private String encodeGooglePurchase(Purchase purchase) {
        // Gson serializes the purchase object's fields; the result is then Base64 URL-safe with no
        // line breaks, matching the decode in confirmApiCallback.
        String strJson = new GsonBuilder().disableHtmlEscaping().create().toJson(purchase);
        strJson = Base64.encodeToString(strJson.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
        return strJson;
    }

    /**
     * Shared by the saved-order, owned-purchase and new-purchase confirm paths. A failed confirm
     * saves the server reply as the omit order so the next pay retries it through checkOmitOrder,
     * and success decodes the purchase and consumes it. Other codes are ignored.
     */
    private ApiCallBack<PayResult> confirmApiCallback = new ApiCallBack<PayResult>() {
        @Override
        public void onFinished(int respCode, PayResult payResult) {
            switch (respCode) {
                case Constants.StatusCode.PAY_FAIL:
                    DialogHelper.hideProgressDialog();
                    MyCountdownListener myCountdownListener = new MyCountdownListener(
                            respCode,
                            payResult);
                    DialogHelper.showPayResultDialog(mContext,
                            respCode,
                            payResult.getMessage(),
                            myCountdownListener);
                    break;
                case Constants.StatusCode.CONFIRM_ORDER_FAIL:
                    mPayAction.saveOmitOrder(getPlatformCode(), payResult.getPayInfo().toString());

                    DialogHelper.hideProgressDialog();
                    MyCountdownListener myCountdownListener2 = new MyCountdownListener(
                            respCode,
                            payResult);
                    DialogHelper.showPayResultDialog(mContext,
                            respCode,
                            payResult.getMessage(),
                            myCountdownListener2);
                    break;

                case Constants.StatusCode.CONFIRM_ORDER_SUCCESS:
                    // The server reply must be Model JSON whose channel_product.channel_data holds
                    // the string built by encodeGooglePurchase.
                    Model tempModel = new Gson().fromJson(payResult.getPayInfo().toString(), Model.class);

                    String google_data = tempModel.getChannel_product().getChannel_data();
                    String decodeChannelProduct = new String(Base64.decode(google_data.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP));
                    Purchase tempPurchase = new Gson().fromJson(decodeChannelProduct, Purchase.class);

                    consumeInventor(tempPurchase);
                    break;
            }
        }
    };

    /**
     * Holds the status and result until the dialog countdown ends, then reports to the game,
     * clears the flag and posts the status; the game callback runs before the flag is cleared.
     */
    private class MyCountdownListener implements DialogHelper.CountdownListener {

        private int statusCode;
        private PayResult payResult;

        public MyCountdownListener(int statusCode, PayResult payResult) {
            this.statusCode = statusCode;
            this.payResult = payResult;
        }

        @Override
        public void onFinished() {
            gameApiCallback.onFinished(statusCode, payResult);
            SPUtil.saveToSharedPreferences(mContext, "ispaying", false, "velvonex_file");
            if (handler != null) {
                // Only arg1 is set, so the handler receives the status code and nothing else.
                Message msg = new Message();
                msg.arg1 = statusCode;
                handler.sendMessage(msg);
            }
        }

    }
}
