/*
 * Entry screen of the account flow: it shows a formatted tip and offers to switch account, bind an
 * account or close. Switching branches on the stored account. An account already bound to Facebook
 * or Google goes straight to ContinueSwitchAccountActivity; any other account sees
 * SwitchAccountActivity first. Closing ends in handlerResult, which packs a LoginResult and a
 * status code into the result intent and finishes.
 */
package com.velvonex.sdk.ui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvonex.sdk.bean.LoginFrom;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.event.EventObservable;
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.observer.EventMessage;
import com.velvonex.sdk.ui.BaseActivity;
import com.velvonex.sdk.utils.Constants;

public class AccountManagerActivity extends BaseActivity implements View.OnClickListener {

    private Button mSwitchAccount;
    private Button mBindAccount;
    private ImageView mClose;
    private TextView mAccountTv;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initVariable, because findViewById returns null until then
        // and initListener would fail on the null buttons.
        setContentView(R.layout.velvonex_account_manager);
        initIntent();
        initVariable();
        initListener();
        initView();
        // Observers are notified only after the views and listeners are set up, and the message
        // carries this activity.
        EventObservable.getInstance().notifyObservers(new EventMessage(6, this));
    }

    private void initIntent() {
    }

    @Override
    public void initVariable() {
        mContext = this;
        mSwitchAccount = findViewById(R.id.btn_switch_account);
        mBindAccount = findViewById(R.id.btn_bind_account);
        mAccountTv = findViewById(R.id.account_text);
        mClose = findViewById(R.id.account_btn_close);
    }

    @Override
    public void initListener() {
        mSwitchAccount.setOnClickListener(this);
        mBindAccount.setOnClickListener(this);
        mClose.setOnClickListener(this);
    }

    @Override
    public void initView() {
        // Html.fromHtml renders markup in the tip resource instead of showing it as literal text.
        mAccountTv.setText(Html.fromHtml(getString(R.string.velvonex_account_manager_tip)));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_switch_account) {
            Account account = AccountManager.newInstance().getAccount();
            // Either binding is enough. ContinueSwitchAccountActivity's back button uses the same
            // test, so going back from there returns to this screen.
            if (account.getIsBindFacebook() || account.getIsBindGoogle()) {
                startActivityForResult(ContinueSwitchAccountActivity.class, new Bundle());
            } else {
                startActivityForResult(SwitchAccountActivity.class, new Bundle());
            }
        } else if (id == R.id.btn_bind_account) {
            startActivityForResult(BindAccountActivity.class, new Bundle());
        } else if (id == R.id.account_btn_close) {
            // Close reports SWITCH_CANCEL with an empty Account and the cancel text, so the caller
            // can tell it apart from a real switch.
            LoginResult loginResult = new LoginResult(new Account(), getString(R.string.velvonex_cancel));
            handlerResult(Constants.StatusCode.SWITCH_CANCEL, loginResult);
        }
    }

    @Override
    public <T> void handlerResult(int statusCode, T data) {
        LoginResult loginResult = (LoginResult) data;
        Intent intent = new Intent();
        intent.putExtra("user_info", loginResult);
        intent.putExtra("status_code", statusCode);
        intent.putExtra("show_auto_login_dialog", true);
        intent.putExtra("login_from", new LoginFrom(3));
        setResult(RESULT_OK, intent);
        finish();
    }
}
