package com.velvonex.sdk.iapi.account;

/**
 * Set by the game; told when the user logs out from the SDK's own screens.
 */
public interface IAccountActionCallback {

    void onAccountLogout();
}
