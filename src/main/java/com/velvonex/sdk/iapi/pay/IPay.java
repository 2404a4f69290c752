/*
 * Declares one payment platform's side of a purchase. It reports its request and platform codes,
 * says which activity results it takes and receives them, queries earlier purchase records,
 * fetches product details as a map of JSON objects keyed by string, and starts a purchase or a
 * subscription. Results come back through ApiCallBack, and onDestroy is a teardown hook.
 */
package com.velvonex.sdk.iapi.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.velvonex.sdk.bean.PayInfo;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.PayResult;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public interface IPay {
    int getRequestCode();

    int getPlatformCode();

    boolean isHandleActivityResult(int requestCode);

    void setUIHandler(Handler handler);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void queryPreRecord(Context context, final ApiCallBack<PayResult> callBack);

    void getSkuDetails(Context context, List<String> products, ApiCallBack<Map<String, JSONObject>> callback);

    void pay(Context context, final PayInfo payInfo, final ApiCallBack<PayResult> callBack);

    void subGoogle(Context context, PayInfo payInfo, final ApiCallBack<PayResult> callBack);

    void onDestroy();
}
