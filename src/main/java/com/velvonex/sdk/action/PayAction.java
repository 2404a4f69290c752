/*
 * Runs payments for the game through one IPay channel object made by PayFactory and kept in iPay.
 * invokePayUI asks the server which payment flow to use, then opens a web pay screen or starts
 * native payment on the default channel; subGoogle, getSkuDetails and queryPreRecord also use or
 * replace that shared channel, so a later call can swap the channel an earlier flow is using.
 * Timestamps block repeat clicks, omitted orders are kept by PayManager, and ObserverManager is
 * told when a payment starts or succeeds.
 */
package com.velvonex.sdk.action;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.velvonex.sdk.bean.PayInfo;
import com.velvonex.sdk.configuration.PayConfiguration;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.PayResult;
import com.velvonex.sdk.iapi.pay.IPay;
import com.velvonex.sdk.iapi.pay.IPayAction;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.logic.PayFactory;
import com.velvonex.sdk.logic.PayManager;
import com.velvonex.sdk.observer.EventMessage;
import com.velvonex.sdk.observer.ObserverManager;
import com.velvonex.sdk.ui.pay.PayActivity;
import com.velvonex.sdk.utils.Constants;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PayAction implements IPayAction {
    /**
     * Differs from the account screens' code 1000, so the two actions can tell their activity
     * results apart.
     */
    public static final int PAY_REQUEST_CODE = 1001;
    private static PayAction instance;
    /**
     * Last start time of invokePayUI or subGoogle; both share it, so either blocks the other for 5
     * seconds.
     */
    private long clickLockTime = 0;
    /**
     * Last start time of invokePreRecord queries, with its own 2-second window.
     */
    private long queryPayTime = 0;
    /**
     * The current channel; initIPay and getSkuDetails replace it, and startPay and queryPreRecord
     * use whatever is set.
     */
    private IPay iPay;
    private Context mGameContext;
    private ApiCallBack<PayResult> gamePayCallback;

    public static IPayAction getInstance() {
        if (instance == null) {
            instance = new PayAction();
        }
        return instance;
    }

    @Override
    public void setGameContext(Context context) {
        // Only the first context is kept and the pay configuration runs once; later calls are
        // ignored.
        if (mGameContext == null) {
            this.mGameContext = context;
            // 配置支付入口
            PayConfiguration.getInstance().init(context);
        }
    }

    @Override
    public Context getGameContext() {
        return mGameContext;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results go only to the current channel; with no channel, or one that does not claim the
        // code, the result is dropped.
        if (iPay != null && iPay.isHandleActivityResult(requestCode)) {
            iPay.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean isHandleActivityResult(int requestCode) {
        // Once a channel exists its answer alone counts; PAY_REQUEST_CODE is matched only while
        // iPay is still null.
        if (iPay != null) {
            return iPay.isHandleActivityResult(requestCode);
        } else {
            return requestCode == PAY_REQUEST_CODE;
        }
    }

    @Override
    public void invokePayUI(final PayInfo payInfo, final ApiCallBack<PayResult> apiCallBack) {
        try {
            Log.d("clickLockTime = " + clickLockTime);
            Log.d("PayAction invokePayUI " + (System.currentTimeMillis() - clickLockTime));
            // Example: a call at 10000 ms sets the lock; a call at 13000 ms is 3000 ms later,
            // under 5000, so it returns with no callback.
            if (System.currentTimeMillis() - clickLockTime < 5000) {
                Log.d("twice click last than 5 second");
                return;
            }
            // The lock is set before the server request, so even a failed attempt blocks retries
            // for 5 seconds.
            clickLockTime = System.currentTimeMillis();
            gamePayCallback = apiCallBack;
            Model model = new Model(mGameContext);
            // Needs a logged-in user. Otherwise the exception is caught below, before any dialog
            // is shown, and the callback gets 202.
            model.getUser().setUser_id(AccountManager.newInstance().getUser().getUid());
            model.getUser().setAccess_token(AccountManager.newInstance().getUser().getSessionId());
            // The dialog cannot be cancelled, and the server callback always dismisses it,
            // whatever the status.
            final ProgressDialog dialog = new ProgressDialog(mGameContext);
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.setMessage("loading...");
            dialog.show();
            VelvonexHttpHelper.getDefaultPayType(mGameContext, model, new ApiCallBack<PayResult>() {
                @Override
                public void onFinished(int statusCode, PayResult payResult) {
                    dialog.dismiss();
                    if (statusCode == Constants.StatusCode.START_WEB_PAY) {
                        Intent intent = new Intent();
                        intent.setClass(mGameContext, PayActivity.class);
                        intent.putExtra("action_params", payInfo);
                        // The web flow hands PayInfo and the server's URL to PayActivity; its
                        // result comes back under PAY_REQUEST_CODE.
                        intent.putExtra("web_pay_url", payResult.getPayInfo().optString("web_pay_url"));
                        ((Activity) mGameContext).startActivityForResult(intent, PAY_REQUEST_CODE);
                        ((Activity) mGameContext).overridePendingTransition(0, 0);
                    } else if (statusCode == Constants.StatusCode.START_NATIVE_PAY) {
                        // The native flow builds the default channel and writes its platform code
                        // into payInfo before paying.
                        int platform = initIPay(PayFactory.DEFAULT_FLAG, null);
                        payInfo.setPlatform(platform);
                        startPay(mGameContext, payInfo, apiCallBack);
                    } else {
                        // For any other status only a toast is shown; the game's callback is not
                        // called.
                        ToastUtil.showShortToast(mGameContext, payResult.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            Log.e("invokePayUI error " + e);
            e.printStackTrace();
            apiCallBack.onFinished(Constants.StatusCode.PAY_FAIL, new PayResult(new JSONObject(), "invokePayUI error " + e));
        }
    }

    @Override
    public void getOrderInfo(Model model, ApiCallBack<PayResult> apiCallBack) {
        VelvonexHttpHelper.getOrderInfo(mGameContext, model, apiCallBack);
    }

    @Override
    public int initIPay(int iPayFlag, Handler handler) {
        // Replaces any earlier channel; callers here pass a null handler, and the platform code is
        // returned for PayInfo.
        iPay = PayFactory.getIpayInstance(iPayFlag);
        iPay.setUIHandler(handler);
        return iPay.getPlatformCode();
    }

    @Override
    public void startPay(Context context, PayInfo payInfo, ApiCallBack<PayResult> apiCallBack) {
        // Needs initIPay first, since iPay is used without a null check.
        iPay.pay(context, payInfo, apiCallBack);
    }

    @Override
    public void subGoogle(PayInfo payInfo, ApiCallBack<PayResult> apiCallBack) {
        try {

            Log.d("clickLockTime = " + clickLockTime);
            Log.d("subGoogle invokePayUI " + (System.currentTimeMillis() - clickLockTime));
            if (System.currentTimeMillis() - clickLockTime < 5000) {
                Log.d("twice click last than 5 second");
                return;
            }
            clickLockTime = System.currentTimeMillis();
            gamePayCallback = apiCallBack;
            int platform = initIPay(PayFactory.DEFAULT_FLAG, null);
            payInfo.setPlatform(platform);
            // Exceptions are only logged here, so the game's callback is not called when setup
            // fails.
            iPay.subGoogle(mGameContext, payInfo, gamePayCallback);
        } catch (Exception e) {
            Log.e("invokePayUI error " + e);
            e.printStackTrace();
        }
    }

    @Override
    public void getSkuDetails(Context context, List<String> productIdList, ApiCallBack<Map<String, JSONObject>> apiCallBack) {
        // Replaces the current channel with a default one without calling setUIHandler.
        iPay = PayFactory.getIpayInstance(PayFactory.DEFAULT_FLAG);
        iPay.getSkuDetails(context, productIdList, apiCallBack);
    }

    @Override
    public boolean hasOmitOrder(final int platform) {
        // 获取遗漏订单
        String omitOrder = PayManager.newInstance().getStoredOmitOrder(platform, mGameContext);
        // Any stored value other than the empty string counts as an omitted order.
        boolean isOmit = !"".equals(omitOrder);
        Log.d("PayAction hasOmitOrder = " + isOmit);
        return isOmit;
    }

    @Override
    public String getOmitOrder(int platform) {
        return PayManager.newInstance().getStoredOmitOrder(platform, mGameContext);
    }

    @Override
    public void clearOmitOrder(int platform) {
        PayManager.newInstance().clearStoredOmitOrder(platform, mGameContext);
    }

    @Override
    public void saveOmitOrder(int platform, String prefixKey) {
        PayManager.newInstance().saveOmitOrder(platform, prefixKey, mGameContext);
    }

    @Override
    public void confirmOrderInfo(Model model, ApiCallBack<PayResult> apiCallBack) {
        VelvonexHttpHelper.confirmOrderInfo(mGameContext, model, apiCallBack);
    }

    @Override
    public ApiCallBack<PayResult> getGamePayCallback() {
        return gamePayCallback;
    }

    @Override
    public Model createOrderParams(PayInfo payInfo) {
        // Requires a logged-in user and a non-null role on PayInfo; the platform code is sent as a
        // decimal string.
        Model model = new Model(mGameContext);
        model.getUser().setUser_id(AccountManager.newInstance().getUser().getUid());
        model.getUser().setAccess_token(AccountManager.newInstance().getUser().getSessionId());
        model.getPayments_channel().setPayments_channel_id(payInfo.getPlatform() + "");
        model.getGame_product().setOut_trade_no(payInfo.getOrderId());
        model.getGame_product().setCurrency_amount(payInfo.getAmount());
        model.getGame_product().setCurrency_code(payInfo.getCurrencyCode());
        model.getGame_product().setProduct_id(payInfo.getVelvonexProductId());
        model.getGame_product().setProduct_name(payInfo.getProductName());
        model.getGame_product().setProduct_count(payInfo.getCount());
        model.getGame_product().setRequest_url(payInfo.getNotifyUrl());
        model.getOrder().setOrder_sn(payInfo.getVelvonexOrderId());
        model.getRole().setRole_name(payInfo.getRoleInfo().getRoleName());
        model.getRole().setRole_level(payInfo.getRoleInfo().getRoleLevel());
        model.getRole().setRole_server_id(payInfo.getRoleInfo().getServerId());
        model.getRole().setRole_id(payInfo.getRoleInfo().getRoleId());
        model.getPayments_channel().setPayments_channel_id(payInfo.getPlatform() + "");
        return model;
    }

    @Override
    public void getPayChannelProductId(Context context, Model model, ApiCallBack<PayResult> apiCallBack) {
        VelvonexHttpHelper.getPayChannelProductId(context, model, apiCallBack);
    }

    @Override
    public void notifyObserverPaySuccess(PayInfo payInfo) {
        // Success events carry the platform as a string and the context, so observers can act on
        // the game's Activity.
        Map<String, Object> maps = new HashMap<>();
        maps.put("context", mGameContext);
        maps.put("amount", payInfo.getAmount());
        maps.put("product_name", payInfo.getProductName());
        maps.put("product_id", payInfo.getVelvonexProductId());
        maps.put("exchange_rate", payInfo.getRate());
        maps.put("currency_code", payInfo.getCurrencyCode());
        maps.put("pay_platform", String.valueOf(payInfo.getPlatform()));
        EventMessage eventMessage = new EventMessage();
        eventMessage.what = Constants.EventCode.ON_PAY_SUCCESS;
        eventMessage.obj = maps;
        ObserverManager.getInstance().notifyObservers(eventMessage);
    }

    @Override
    public void notifyObserverStartPay(PayInfo payInfo) {
        Map<String, Object> maps = new HashMap<>();
        maps.put("context", mGameContext);
        maps.put("amount", payInfo.getAmount());
        maps.put("product_name", payInfo.getProductName());
        maps.put("exchange_rate", payInfo.getRate());
        maps.put("product_id", payInfo.getVelvonexOrderId());
        maps.put("currency_code", payInfo.getCurrencyCode());

        EventMessage eventMessage = new EventMessage();
        eventMessage.what = Constants.EventCode.ON_START_PAY;
        eventMessage.obj = maps;
        ObserverManager.getInstance().notifyObservers(eventMessage);
    }

    @Override
    public void invokeQueryPreRecord(ApiCallBack<PayResult> apiCallBack) {
        try {
            Log.d("invokeQueryPreRecord  start");
            Log.d("PayAction invokeQueryPreRecord " + (System.currentTimeMillis() - queryPayTime));
            // Example: a query at 5000 ms blocks another until 7000 ms; a blocked call returns
            // without calling back.
            if (System.currentTimeMillis() - queryPayTime < 2000) {
                Log.d("twice click last than 2 second");
                return;
            }
            queryPayTime = System.currentTimeMillis();
            // Each query makes a new default channel first, so it also replaces any channel a
            // running payment uses.
            initIPay(PayFactory.DEFAULT_FLAG, null);
            queryPreRecord(mGameContext, apiCallBack);
        } catch (Exception e) {
            Log.e("invokeQueryPreRecord error " + e);
            e.printStackTrace();
        }
    }

    @Override
    public void queryPreRecord(Context context, ApiCallBack<PayResult> apiCallBack) {
        // Needs iPay set, normally by invokeQueryPreRecord just before.
        iPay.queryPreRecord(context, apiCallBack);
    }

    @Override
    public void onDestroy() {
        // Only the channel is released; timestamps, context and callback stay in the singleton.
        if (iPay != null) {
            iPay.onDestroy();
        }
    }

    @Override
    public int getActionRequestCode() {
        return PAY_REQUEST_CODE;
    }
}
