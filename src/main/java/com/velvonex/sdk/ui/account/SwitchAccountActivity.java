/*
 * Intermediate screen reached for an account with no Facebook or Google binding: it shows a
 * formatted tip and lets the user bind first or continue the switch. Going to bind passes a flag,
 * so BindAccountActivity's back button returns here. Continuing opens
 * ContinueSwitchAccountActivity, close reports SWITCH_CANCEL, and back returns to
 * AccountManagerActivity.
 */
package com.velvonex.sdk.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvonex.sdk.bean.LoginFrom;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.ui.BaseActivity;
import com.velvonex.sdk.utils.Constants;

public class SwitchAccountActivity extends BaseActivity implements View.OnClickListener {

    private Button mGoBind;
    private Button mContinueSwitch;
    private ImageView mClose;
    private ImageView mBack;
    private TextView mAccountTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.velvonex_switch_account);
        initVariable();
        initListener();
        initView();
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

    @Override
    public void initVariable() {
        mGoBind = findViewById(R.id.btn_go_bind);
        mContinueSwitch = findViewById(R.id.btn_continue_switch);
        mAccountTv = findViewById(R.id.account_text);
        mClose = findViewById(R.id.account_btn_close);
        mBack = findViewById(R.id.account_btn_back);

    }

    @Override
    public void initListener() {
        mGoBind.setOnClickListener(this);
        mContinueSwitch.setOnClickListener(this);
        mClose.setOnClickListener(this);
        mBack.setOnClickListener(this);
    }

    @Override
    public void initView() {
        // Html.fromHtml renders markup in the tip resource instead of showing it as literal text.
        mAccountTv.setText(Html.fromHtml(getString(R.string.velvonex_switch_account_tip)));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_go_bind) {
            Bundle bundle = new Bundle();
            // The key spelling must match BindAccountActivity's read exactly; otherwise its back
            // button goes to AccountManagerActivity instead of here.
            bundle.putBoolean("from_swith_account", true);
            startActivityForResult(BindAccountActivity.class, bundle);
        } else if (id == R.id.btn_continue_switch) {
            // Continuing skips binding. ContinueSwitchAccountActivity's back test sends an unbound
            // account back to this screen.
            startActivityForResult(ContinueSwitchAccountActivity.class, new Bundle());
        } else if (id == R.id.account_btn_close) {
            // Cancel carries an empty Account plus the cancel text, so the caller gets no account
            // data.
            LoginResult loginResult = new LoginResult(new Account(), getString(R.string.velvonex_cancel));
            handlerResult(Constants.StatusCode.SWITCH_CANCEL, loginResult);
        } else if (id == R.id.account_btn_back) {
            startActivityForResult(AccountManagerActivity.class, new Bundle());
        }
    }
}
