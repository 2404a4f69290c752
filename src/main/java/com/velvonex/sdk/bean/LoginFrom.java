package com.velvonex.sdk.bean;

import java.io.Serializable;

/**
 * Where a login came from (1, 2 or 3; 3 = the account-management screens). Travels as the
 * "login_from" Intent extra.
 */
public class LoginFrom implements Serializable {

    private int type;

    public LoginFrom(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
