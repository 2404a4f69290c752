/**
 * Stand-in for the Facebook SDK's GraphResponse (not the real library): the JSON the graph
 * answered with (see GraphRequest), or null when there is none.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject jsonObject;

    public GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }
}
