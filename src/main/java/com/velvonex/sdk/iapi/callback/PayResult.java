package com.velvonex.sdk.iapi.callback;

import org.json.JSONObject;

/**
 * The JSON a pay step brings back (server content, or the order model) and its message.
 */
public class PayResult {

    private JSONObject payInfo;
    private String message;

    public PayResult(JSONObject payInfo, String message) {
        this.payInfo = payInfo;
        this.message = message;
    }

    public JSONObject getPayInfo() {
        return payInfo;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "PayResult{message=" + message + ", payInfo=" + payInfo + "}";
    }
}
