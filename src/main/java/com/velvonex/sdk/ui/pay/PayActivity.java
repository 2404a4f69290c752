/*
 * Hosts a web payment page and acts as its JavaScript bridge. The page reads device, user, game,
 * role and product data as strings built from Model and the PayInfo passed in the intent, and
 * calls pay to hand the chosen platform to the shared PayAction. A result arrives either through
 * notifyPayResult, which shows a result dialog, then reports to the game callback and finishes, or
 * as a message to MHandler, which finishes the activity. The close button, back press and callExit
 * open a quit dialog. Page load callbacks toggle a loading dialog and an error layout that reloads
 * the page when tapped.
 */
package com.velvonex.sdk.ui.pay;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.velvonex.sdk.action.PayAction;
import com.velvonex.sdk.bean.PayInfo;
import com.velvonex.sdk.event.EventObservable;
import com.velvonex.sdk.event.PayEvent;
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.callback.PayResult;
import com.velvonex.sdk.iapi.common.IPageLoader;
import com.velvonex.sdk.iapi.common.WebViewCallInterface;
import com.velvonex.sdk.iapi.pay.IPayAction;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.observer.EventMessage;
import com.velvonex.sdk.ui.BaseActivity;
import com.velvonex.sdk.utils.Constants;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.ToastUtil;
import com.velvonex.sdk.utils.UrlParamsUtil;
import com.velvonex.sdk.widget.DialogHelper;
import com.velvonex.sdk.widget.WebViewBase;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BaseActivity implements WebViewCallInterface, IPageLoader, View.OnClickListener {

  private Context mContext;
  private IPayAction mPayAction;
  private PayInfo mPayInfo;
  private WebViewBase mWebViewBase;
  private ImageView mClose;
  private String webUrl;
  private RelativeLayout mErrorLayout;
  /**
   * Time of the last accepted pay call; starting at 0 lets the first call always pass the 5000 ms
   * check.
   */
  private long clickLockTime = 0L;
  /**
   * Passed to the pay action in pay; any message it receives finishes this activity.
   */
  private MHandler finishHandler = new MHandler(this);

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.close) {
      showPayQuitDialog();
    } else if (id == R.id.error_layout) {
      // Restores the views that onPageError swapped, then reloads the same URL, since the WebView
      // was cleared to about:blank.
      mWebViewBase.setVisibility(View.VISIBLE);
      mErrorLayout.setVisibility(View.INVISIBLE);
      mWebViewBase.loadUrl(webUrl);//refresh
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.velvonex_web_pay);
    // Order matters: initListener and initView use the views and URL that initVariable sets.
    initVariable();
    initListener();
    initView();
  }

  @Override public void initVariable() {
    mContext = this;
    mWebViewBase = findViewById(R.id.web_view);
    mWebViewBase.setWebViewCallInterface(this);
    mWebViewBase.setIPageLoader(this);
    mErrorLayout = findViewById(R.id.error_layout);
    mClose = findViewById(R.id.close);
    // The caller must supply the PayInfo under "action_params" and the page URL under
    // "web_pay_url"; the bridge getters and pay read mPayInfo.
    mPayInfo = (PayInfo) getIntent().getSerializableExtra("action_params");
    webUrl = getIntent().getStringExtra("web_pay_url");
    mPayAction = PayAction.getInstance();
  }

  @Override public void initListener() {
    mClose.setOnClickListener(this);
    mErrorLayout.setOnClickListener(this);
  }

  @Override public void initView() {
    mWebViewBase.loadUrl(webUrl);
  }

  @Override public void pay(final int platform, String s) {
    Log.d("clickLockTime = " + clickLockTime);
    Log.d("PayActivity pay " + (System.currentTimeMillis() - clickLockTime));
    // Debounces double taps from the page: a call 3000 ms after the last accepted one returns
    // here, and one 6000 ms after it proceeds. The lock time is set before the pay work runs, so
    // it holds even if starting the payment fails.
    if ((System.currentTimeMillis() - clickLockTime) < 5000) {
      Log.d("twice click last than 5 second");
      return;
    }
    clickLockTime = System.currentTimeMillis();
    runOnUiThread(new Runnable() {
      @Override public void run() {
        // The page's platform value is mapped by the pay action, and the mapped id is stored in
        // PayInfo, where getGameProduct later reads it as the payments channel id.
        int transformedPlatformId = mPayAction.initIPay(platform, finishHandler);
        mPayInfo.setPlatform(transformedPlatformId);
        mPayAction.startPay(mContext, mPayInfo, mPayAction.getGamePayCallback());
      }
    });
  }

  @Override public void notifyPayResult(final String str) {
    runOnUiThread(new Runnable() {
      @Override public void run() {
        Log.d("notifyPayResult, call from js, the params is " + str);
        try {
          // This event is sent before parsing, so it goes out even when the JSON is malformed.
          EventObservable.getInstance().notifyObservers(new EventMessage(-1, mContext));
          JSONObject result = new JSONObject(str);
          // getInt and getString throw JSONException when "status_code" or "msg" is missing; the
          // catch below only logs, so no dialog appears and the activity stays open.
          int statusCode = result.getInt("status_code");
          int code;
          String msg = result.getString("msg");
          // Only status_code 1 counts as success: the server order number, empty if absent, is
          // stored and observers are told; any other value reports PAY_FAIL.
          if (statusCode == 1) {
            String orderSn = result.optString("order_sn");
            mPayInfo.setVelvonexOrderId(orderSn);
            mPayAction.notifyObserverPaySuccess(mPayInfo);
            code = Constants.StatusCode.PAY_SUCCESS;
          } else {
            code = Constants.StatusCode.PAY_FAIL;
          }
          DialogHelper.showPayResultDialog(mContext, code, result.getString("msg"), new DialogHelper.CountdownListener() {
            @Override public void onFinished() {
              // The game callback runs only after the result dialog's countdown ends, and the
              // activity closes right after it.
              mPayAction.getGamePayCallback().onFinished(code, new PayResult(new JSONObject(), msg));
              PayActivity.this.finish();
            }
          });
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    });
  }

  @Override public String getDevice() {
    return new Model(this).getDevice().toString();
  }

  @Override public String getUser_2() {
    Model model = new Model(this);
    Model.User user = model.getUser();
    // Fills the Model's user with the current account's uid and session id before it is serialised
    // for the page.
    user.setUser_id(AccountManager.newInstance().getUser().getUid());
    user.setAccess_token(AccountManager.newInstance().getUser().getSessionId());
    return model.getUser().toString();
  }

  @Override public void changePassword(String s) {

  }

  @Override public String getTime() {
    return new Model(this).getTime().toString();
  }

  @Override public String getSign(String s) {
    // Parses the page's JSON into a Model with Gson so UrlParamsUtil can sign the same fields the
    // page sent.
    Model model = new Gson().fromJson(s, Model.class);
    String sign = UrlParamsUtil.getSign(this, model);
    Log.d("getSign = " + sign);
    return sign;
  }

  @Override public String getGame() {
    return new Model(this).getGame().toString();
  }

  @Override public String getGameProduct() {
    Model model = new Model(this);
    // Uses the platform id written by pay, so this reflects the last pay call, or the intent's
    // value before any.
    model.getPayments_channel().setPayments_channel_id("" + mPayInfo.getPlatform());
    model.getGame_product().setOut_trade_no(mPayInfo.getOrderId());
    model.getGame_product().setCurrency_amount(mPayInfo.getAmount());
    model.getGame_product().setCurrency_code(mPayInfo.getCurrencyCode());
    model.getGame_product().setProduct_id(mPayInfo.getVelvonexProductId());
    model.getGame_product().setProduct_name(mPayInfo.getProductName());
    model.getGame_product().setProduct_count(mPayInfo.getCount());
    model.getGame_product().setRequest_url(mPayInfo.getNotifyUrl());
    return model.getGame_product().toString();
  }

  @Override public String getRole() {
    Model model = new Model(this);
    model.getRole().setRole_name(mPayInfo.getRoleInfo().getRoleName());
    model.getRole().setRole_level(mPayInfo.getRoleInfo().getRoleLevel());
    model.getRole().setRole_server_id(mPayInfo.getRoleInfo().getServerId());
    model.getRole().setRole_server_name(mPayInfo.getRoleInfo().getServerName());
    model.getRole().setRole_id(mPayInfo.getRoleInfo().getRoleId());
    return model.getRole().toString();
  }

  @Override public void callExit() {
    showPayQuitDialog();
  }

  @Override public String getChannelPlatform() {
    return new Model(this).getChannel_platform().toString();
  }

  @Override public void showToast(String message) {
    ToastUtil.showLongToast(mContext, message);
  }

  @Override public void onEvent(String eventId, String event_label) {
    EventObservable.getInstance().notifyObservers(new EventMessage(PayEvent.map.get(eventId), this));
  }

  @Override public void onPageFinished(WebView webView, String url) {
    hideMyDialog();
  }

  @Override public void onPageStarted(WebView webView, String url, Bitmap favicon) {
    showMyDialog(R.string.velvonex_load_web_process);
  }

  @Override public void onPageError(WebView currentView, WebResourceRequest request, WebResourceError webResourceError) {
    // Loading about:blank first clears the failed page before the WebView is hidden behind the
    // error layout.
    mWebViewBase.loadUrl("about:blank");// clear webView buffer
    mErrorLayout.setVisibility(View.VISIBLE);
    mWebViewBase.setVisibility(View.INVISIBLE);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    Log.d(this.getClass().getSimpleName() + " handle activity result, resultCode = " + resultCode);
    // Forwards only the request codes the pay action claims, so results from other launches are
    // ignored here.
    if (mPayAction.isHandleActivityResult(requestCode)) {
      Log.d(this.getClass().getSimpleName() + " payAction " + mPayAction + " handle activity result");
      mPayAction.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onBackPressed() {
    showPayQuitDialog();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The back key first walks back through the page's history; only when there is none does the
    // default handling run, which leads to onBackPressed and the quit dialog.
    if (keyCode == KeyEvent.KEYCODE_BACK && mWebViewBase.canGoBack()) {
      Log.d("mWebViewBase.goBack........");
      mWebViewBase.goBack();
      return false;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onDestroy() {
    if (mWebViewBase != null) {
      // The WebView is released before super.onDestroy, while the activity's views still exist.
      mWebViewBase.onDestroyWebview();
    }
    super.onDestroy();
  }

  private void showPayQuitDialog() {
    final Dialog dialog = new Dialog(mContext, R.style.velvonex_dialog_pay_quit_style);
    LayoutInflater inflater = LayoutInflater.from(mContext);
    View view = inflater.inflate(R.layout.velvonex_dialog_pay_quit, null);
    dialog.setContentView(view);
    dialog.getWindow().setGravity(Gravity.CENTER);
    dialog.setCancelable(true);

    Button mConfirm = view.findViewById(R.id.velvonex_confirm);
    Button mCancel = view.findViewById(R.id.velvonex_cancel);

    // Confirm only closes the dialog and leaves the payment page open.
    mConfirm.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
    mCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Cancel reports PAY_CANCEL with an empty message to the game callback before closing the
        // dialog and the activity.
        mPayAction.getGamePayCallback().onFinished(Constants.StatusCode.PAY_CANCEL, new PayResult(new JSONObject(), ""));
        dialog.dismiss();
        finish();
      }
    });

    dialog.show();
  }

  /**
   * Holds the activity through a weak reference so a pending message does not keep a destroyed
   * activity in memory.
   */
  private static class MHandler extends Handler {
    WeakReference<PayActivity> payActivityWeakReference;

    public MHandler(PayActivity activity) {
      payActivityWeakReference = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
      PayActivity activity = payActivityWeakReference.get();
      if (activity != null) {
        // Any message finishes the activity; the message content is not read.
        activity.finish();
      }
    }
  }
}
