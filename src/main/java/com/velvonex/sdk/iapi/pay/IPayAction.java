/*
 * Declares the payment action that sits over an IPay. initIPay takes a platform code and a UI
 * handler and returns an int. The order flow builds a request Model from a PayInfo, fetches and
 * confirms order info, opens the pay UI, and notifies observers when paying starts and when it
 * succeeds. Omitted orders are saved, read, checked and cleared by platform code. Like IPay, it
 * can query earlier records, fetch product details and start a subscription, but here subGoogle
 * and invokePayUI take no Context.
 */
package com.velvonex.sdk.iapi.pay;

import android.content.Context;
import android.os.Handler;

import com.velvonex.sdk.bean.PayInfo;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.IAction;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.PayResult;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public interface IPayAction extends IAction {

    int initIPay(int platformCode, Handler uiHandler);

    void queryPreRecord(Context context,final ApiCallBack<PayResult> callBack);

    void getSkuDetails(Context context, List<String> products, ApiCallBack<Map<String, JSONObject>> callback);

    Model createOrderParams(PayInfo payInfo);

    void getOrderInfo(Model model, ApiCallBack<PayResult> callback);

    ApiCallBack<PayResult> getGamePayCallback();

    void confirmOrderInfo(Model model, ApiCallBack<PayResult> callback);

    void invokePayUI(PayInfo payInfo, ApiCallBack<PayResult> callBack);

    void invokeQueryPreRecord(ApiCallBack<PayResult> callBack);

    void notifyObserverStartPay(PayInfo payInfo);

    void notifyObserverPaySuccess(PayInfo payInfo);

    void subGoogle(PayInfo payInfo, ApiCallBack<PayResult> callback);

    void saveOmitOrder(int platformCode, String omitOrderStr);

    void clearOmitOrder(int platformCode);

    String getOmitOrder(int platformCode);

    boolean hasOmitOrder(int platformCode);

    void startPay(Context context, final PayInfo payInfo, final ApiCallBack<PayResult> callBack);

    void getPayChannelProductId(Context context, Model model, ApiCallBack<PayResult> callBack);

    void onDestroy();

}
