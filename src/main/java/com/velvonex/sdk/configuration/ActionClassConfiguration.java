/*
 * newInstance returns one lazily built instance that holds no state of its own. init reads two
 * required values through CoreConfig and throws JHConfigurationException when either is missing or
 * empty. The getters hand out the action modules that the rest of the SDK calls.
 */
package com.velvonex.sdk.configuration;

import android.content.Context;

import com.velvonex.sdk.action.AccountAction;
import com.velvonex.sdk.action.ExitAction;
import com.velvonex.sdk.action.PayAction;
import com.velvonex.sdk.facebooksocial.action.FacebookSocialAction;
import com.velvonex.sdk.googlesocial.action.GoogleSocialAction;
import com.velvonex.sdk.iapi.account.ICommonAccountAction;
import com.velvonex.sdk.iapi.account.IExitAction;
import com.velvonex.sdk.iapi.pay.IPayAction;
import com.velvonex.sdk.iapi.social.IFacebookSocialAction;
import com.velvonex.sdk.iapi.social.IGoogleSocialAction;

/**
 * Checks the SDK's required settings and hands out the process-wide action modules.
 */
public class ActionClassConfiguration {
    private static ActionClassConfiguration instance;

    public static ActionClassConfiguration newInstance() {
        if (instance == null) {
            instance = new ActionClassConfiguration();
        }
        return instance;
    }

    /**
     * Fails when the meta-data "jh_app_id" or "jh_channel" is missing or empty.
     */
    public void init(Context context) throws JHConfigurationException {
        // CoreConfig reads the meta-data only on its first use, so if it was built earlier, the
        // values read then are checked here.
        CoreConfig config = CoreConfig.getInstance(context);
        // The app id is checked before the channel, so when both are missing only the jh_app_id
        // message is reported.
        if (isEmpty(config.getAppId())) {
            throw new JHConfigurationException("bad configuration: meta-data jh_app_id is missing");
        }
        if (isEmpty(config.getVelvonexChannel())) {
            throw new JHConfigurationException("bad configuration: meta-data jh_channel is missing");
        }
    }

    /**
     * Whitespace is not trimmed, so a value of " " passes.
     */
    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * None of the getters read their context; each returns its module's process-wide instance, so
     * repeated calls give the same object.
     */
    public ICommonAccountAction getAccountAction(Context context) {
        return AccountAction.getInstance();
    }

    public IPayAction getPayAction(Context context) {
        return PayAction.getInstance();
    }

    public IFacebookSocialAction getFacebookSocialAction(Context context) {
        return FacebookSocialAction.getInstance();
    }

    public IExitAction getExitAction(Context context) {
        return ExitAction.getInstance();
    }

    public IGoogleSocialAction getGoogleSocialAction(Context context) {
        return GoogleSocialAction.getInstance();
    }
}
