package com.velvonex.sdk.iapi.callback;

import org.json.JSONObject;

/**
 * The content a Facebook call brings back (the server's "content" or an empty object).
 */
public class FacebookResult {

    private JSONObject result;

    public FacebookResult(JSONObject result) {
        this.result = result;
    }

    public JSONObject getResult() {
        return result;
    }
}
