/*
 * Shows a top-anchored, fullscreen prompt with a green success or red failure header and a
 * message, then closes itself on a timer. The constructor sets up the window, and onCreate binds
 * the views, fills them from status and result, and starts a daemon Timer whose ticks post to the
 * host activity's UI thread. Back presses are ignored and touches outside do not cancel it.
 */
package com.velvonex.sdk.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.velvonex.sdk.fanti.R;

import java.util.Timer;
import java.util.TimerTask;

public class PromptDialog extends Dialog {

  private Context mContext;
  private TextView mAccountStatus;
  private TextView mAccountText;
  private Timer timer;
  private int status;
  private String result;

  public PromptDialog(Context context, int status, String result) {
    super(context, R.style.velvonex_auto_login_dialog_style);
    this.mContext = context;
    // The context must be an Activity, or the cast throws; when that activity is finishing or
    // destroyed, construction stops before any layout or window setup.
    if (((Activity)mContext).isFinishing() || ((Activity)mContext).isDestroyed()) {
      return;
    }
    this.status = status;
    this.result = result;
    this.setCanceledOnTouchOutside(false);
    this.setContentView(R.layout.velvonex_prompt_dialog);
    Window window = getWindow();
    if (window == null) {
      return;
    }
    window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    //通过Metrics获取屏幕显示区域
    Point point = new Point();
    DisplayMetrics metrics = new DisplayMetrics();
    //noinspection ConstantConditions
    window.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    //noinspection ConstantConditions
    window.getWindowManager().getDefaultDisplay().getSize(point);
    WindowManager.LayoutParams lp = window.getAttributes();
    // Offsets the dialog 5 dp below the top edge: with density 2.0 this is 10 pixels.
    lp.y = (int) (5 * metrics.density);
    window.setAttributes(lp);
    window.setWindowAnimations(R.style.velvonex_auto_login_dialog_enter_exit_style);
    window.setGravity(Gravity.TOP);
  }

  @Override
  public void onBackPressed() {
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initVariable();//初始化变量
    initView(); //初始化页面
    schedule();
  }

  // Dismisses the dialog automatically after three one-second ticks
  private void schedule() {
    // Ticks fire at 0, 1000 and 2000 ms: time goes from 3 to 2, then to 1, and the third tick sees
    // 1 and dismisses, about two seconds after onCreate.
    timer.schedule(new TimerTask() {
      private int time = 3;
      @Override
      public void run() {
        if (time == 1) {
          ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
              timer.cancel();
              dismiss();
            }
          });
        } else {
          ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
          });
          time--;
        }
      }
    }, 0, 1000);
  }

  private void initVariable() {
    // A daemon timer, so its thread does not keep the process alive.
    timer = new Timer(true);
    mAccountStatus = findViewById(R.id.account_statue);
    mAccountText = findViewById(R.id.account_text);
  }

  private void initView() {
    // Only status 0 shows success; any other value shows failure, with the same message text in
    // both cases.
    if (status == 0) {
      mAccountStatus.setTextColor(mContext.getResources().getColor(R.color.velvonex_text_green));
      mAccountStatus.setText(mContext.getResources().getString(R.string.velvonex_success));
      mAccountText.setText(result);
    } else {
      mAccountStatus.setTextColor(mContext.getResources().getColor(R.color.velvonex_text_red));
      mAccountStatus.setText(mContext.getResources().getString(R.string.velvonex_fail));
      mAccountText.setText(result);
    }
  }

  /**
   * Exposes the timer so a caller can cancel it.
   */
  public Timer getTimer() {
    return timer;
  }

}
