package com.velvonex.sdk.logic;

import com.velvonex.sdk.iapi.account.ILogin;

import java.util.HashMap;
import java.util.Map;

/**
 * Login type to ILogin. Each type keeps one instance, because a login keeps its state between
 * login and onActivityResult.
 */
public class LoginFactory {
    private static final Map<Integer, Class<? extends ILogin>> classes = new HashMap<>();
    private static final Map<Integer, ILogin> instances = new HashMap<>();

    /**
     * Registering a type again drops the instance kept for it.
     */
    public static void registerLogin(int loginType, Class<? extends ILogin> clazz) {
        classes.put(loginType, clazz);
        instances.remove(loginType);
    }

    public static ILogin getLoginInstance(int loginType) {
        ILogin login = instances.get(loginType);
        if (login == null) {
            Class<? extends ILogin> clazz = classes.get(loginType);
            try {
                login = clazz.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
            instances.put(loginType, login);
        }
        return login;
    }
}
