/*
 * init registers the two login classes with LoginFactory under their Constants.LoginType values.
 * getInstance keeps one lazily built instance, which holds no state.
 */
package com.velvonex.sdk.configuration;

import android.content.Context;

import com.velvonex.sdk.logic.FacebookLogin;
import com.velvonex.sdk.logic.GoogleLogin;
import com.velvonex.sdk.logic.LoginFactory;
import com.velvonex.sdk.utils.Constants;

/**
 * Registers the login entries: type 2 is Facebook, type 3 is Google.
 */
public class LoginClsConfiguration {
    private static LoginClsConfiguration instance;

    public static LoginClsConfiguration getInstance() {
        if (instance == null) {
            instance = new LoginClsConfiguration();
        }
        return instance;
    }

    /**
     * The context is not read; only classes are registered, so no login object is created here.
     */
    public void init(Context context) {
        LoginFactory.registerLogin(Constants.LoginType.FACEBOOK, FacebookLogin.class);
        LoginFactory.registerLogin(Constants.LoginType.GOOGLE, GoogleLogin.class);
    }
}
