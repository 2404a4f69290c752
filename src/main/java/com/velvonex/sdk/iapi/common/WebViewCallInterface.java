package com.velvonex.sdk.iapi.common;

/**
 * What the web pay page's script may call on the native side (off the UI thread).
 */
public interface WebViewCallInterface {

    void pay(int platform, String s);

    void notifyPayResult(String json);

    String getDevice();

    String getUser_2();

    void changePassword(String s);

    String getTime();

    String getSign(String modelJson);

    String getGame();

    String getGameProduct();

    String getRole();

    void callExit();

    String getChannelPlatform();

    void showToast(String message);

    void onEvent(String eventId, String event_label);
}
