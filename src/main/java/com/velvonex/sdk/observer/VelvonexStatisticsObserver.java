/*
 * Turns SDK lifecycle events into statistics records and sends each one through
 * VelvonexHttpHelper.sendStatistics. update routes each event code to a handler. The handler
 * builds a fresh Model from the event's Context and fills its user part from AccountManager
 * through setUser. For role events it also fills the role part through setRole. It then stamps an
 * event name and data version "1.0" before sending. Charge request and pay success are accepted
 * but only logged, so no record is sent for them.
 */
package com.velvonex.sdk.observer;

import android.content.Context;

import com.velvonex.sdk.bean.RoleInfo;
import com.velvonex.sdk.bean.User;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.common.IObservable;
import com.velvonex.sdk.iapi.common.IObserver;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.utils.Constants;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.SPUtil;

import java.util.HashMap;

/**
 * Velvonex statistics observer
 */
public class VelvonexStatisticsObserver implements IObserver {

    @Override
    public void update(IObservable observable, EventMessage message) {

        // Seven codes are handled; any other code falls through to default and is ignored.
        switch (message.what) {
            case Constants.EventCode.ON_CREATE:
                onCreate(message);
                break;
            case Constants.EventCode.ON_LOGIN_SUCCESS:
                onLoginSuccess(message);
                break;
            case Constants.EventCode.ON_CHARGE_REQUEST:
                onChargeRequest(message);
                break;
            case Constants.EventCode.ON_PAY_SUCCESS:
                onPaySuccess(message);
                break;
            case Constants.EventCode.ON_ENTER_SERVER:
                onEnterServer(message);
                break;
            case Constants.EventCode.ON_ROLE_CREATE:
                onRoleCreate(message);
                break;
            case Constants.EventCode.ON_ROLE_UPDATE:
                onRoleUpdate(message);
                break;
            default:
                break;
        }

    }

    /**
     * Fills the model's user part in place and returns the same model. user_id is the logged-in
     * user's uid, or an empty string when no user is held. user_name comes from the stored
     * account, so an Account must be present when this runs.
     */
    private Model setUser(Context context, Model model) {
        Account account = AccountManager.newInstance().getAccount();
        User user = AccountManager.newInstance().getUser();
        if(user == null){
            model.getUser().setUser_id("");
        }else{
            model.getUser().setUser_id(user.getUid());
        }
        model.getUser().setUser_name(AccountManager.newInstance().getAccount().getUserName());

        // Account type maps to a source label: GUEST to tourist, OFFICIAL to email, and FACEBOOK
        // and GOOGLE to their own names. Any other type leaves user_from as the Model had it.
        if(account.getUserType() == Constants.UserType.GUEST){
            model.getUser().setUser_from("tourist");
        }else if(account.getUserType() == Constants.UserType.OFFICIAL){
            model.getUser().setUser_from("email");
        }else if(account.getUserType() == Constants.UserType.FACEBOOK){
            model.getUser().setUser_from("facebook");
        }else if(account.getUserType() == Constants.UserType.GOOGLE){
            model.getUser().setUser_from("google");
        }
        return model;
    }

    /**
     * Copies level, name, server id and role id from roleInfo into the model's role part; roleInfo
     * must not be null, since each getter is called on it.
     */
    private Model setRole(RoleInfo roleInfo, Model model){
        model.getRole().setRole_level(roleInfo.getRoleLevel());
        model.getRole().setRole_name(roleInfo.getRoleName());
        model.getRole().setRole_server_id(roleInfo.getServerId());
        model.getRole().setRole_id(roleInfo.getRoleId());
        return model;
    }

    private void onCreate(EventMessage message) {

        Log.d("VelvonexStatisticsObserver invoke onCreate");

        // For create and login events, message.obj is the Context itself, not a map.
        Context context = (Context)message.obj;

        Model model = new Model(context);
        model.getAnalysis_data().setEvent("active");
        model.getAnalysis_data().setDate_ver("1.0");
        // The AppsFlyer id is read from the "velvonex_file" preferences under "appsflyer_uid". The
        // active event does not fill in user or role fields.
        String appsflyer_uid = SPUtil.getStringFromSharedPreferences(context, "appsflyer_uid", "velvonex_file");
        model.getAnalysis_data().setAf_id(appsflyer_uid);
        VelvonexHttpHelper.sendStatistics(context, model);

    }

    private void onLoginSuccess(EventMessage message) {

        Log.d("VelvonexStatisticsObserver invoke onLoginSuccess");

        Context context = (Context)message.obj;

        Model model = new Model(context);
        // Login records carry user fields but no role fields.
        model = setUser(context, model);
        model.getAnalysis_data().setEvent("login");
        model.getAnalysis_data().setDate_ver("1.0");
        VelvonexHttpHelper.sendStatistics(context, model);

    }

    private void onEnterServer(EventMessage message) {

        Log.d("VelvonexStatisticsObserver invoke onEnterServer");

        // Server, role create and role update events pass a map holding the Context under
        // "context" and a RoleInfo under "role_info"; a missing role_info makes setRole throw
        // NullPointerException.
        HashMap<String, Object> params = (HashMap<String, Object>) (message.obj);
        Context context = (Context)params.get("context");
        RoleInfo roleInfo = (RoleInfo)params.get("role_info");

        Model model = new Model(context);
        model = setUser(context, model);
        model = setRole(roleInfo, model);
        model.getAnalysis_data().setEvent("enter_game");
        model.getAnalysis_data().setDate_ver("1.0");
        Log.d("model = " + model);
        VelvonexHttpHelper.sendStatistics(context, model);

    }

    private void onRoleCreate(EventMessage message) {

        Log.d("VelvonexStatisticsObserver invoke onRoleCreate");

        HashMap<String, Object> params = (HashMap<String, Object>) (message.obj);
        Context context = (Context)params.get("context");
        RoleInfo roleInfo = (RoleInfo)params.get("role_info");

        Model model = new Model(context);
        model = setUser(context, model);
        model = setRole(roleInfo, model);
        // Differs from onEnterServer only in the event name create_role and in not logging the
        // model.
        model.getAnalysis_data().setEvent("create_role");
        model.getAnalysis_data().setDate_ver("1.0");
        VelvonexHttpHelper.sendStatistics(context, model);

    }


    private void onRoleUpdate(EventMessage message) {

        Log.d("VelvonexStatisticsObserver invoke onRoleUpdate");

        HashMap<String, Object> params = (HashMap<String, Object>) (message.obj);
        Context context = (Context)params.get("context");
        RoleInfo roleInfo = (RoleInfo)params.get("role_info");

        Model model = new Model(context);
        model = setUser(context, model);
        model = setRole(roleInfo, model);
        // Built the same way as onRoleCreate, with the event name role_update.
        model.getAnalysis_data().setEvent("role_update");
        model.getAnalysis_data().setDate_ver("1.0");
        VelvonexHttpHelper.sendStatistics(context, model);
    }

    private void onChargeRequest(EventMessage message) {

        Log.d("VelvonexStatisticsObserver invoke onChargeRequest");

    }

    private void onPaySuccess(EventMessage message) {

        // The message payload is not read, so any obj type is accepted for this code.
        Log.d("VelvonexStatisticsObserver invoke onPaySuccess");

    }


}
