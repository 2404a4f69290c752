/**
 * Stand-in for the Facebook SDK's GraphRequest (not the real library). The graph is not reached
 * over the network: a request is a screen started for result, Intent action ACTION_GRAPH_REQUEST
 * with the extras EXTRA_GRAPH_PATH and EXTRA_ACCESS_TOKEN (the token string, absent without a
 * token). Its result Intent carries the answer as JSON text in EXTRA_GRAPH_RESPONSE; the callback
 * gets a GraphResponse with that JSON, or with null when the screen was cancelled or failed
 * (see CallbackManager) or its text is not a JSON object.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public static final String ACTION_GRAPH_REQUEST = "com.facebook.standin.GRAPH_REQUEST";
    public static final String EXTRA_GRAPH_PATH = "graph_path";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_GRAPH_RESPONSE = "graph_response";

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    /**
     * Stand-in only (the real executeAsync() takes no arguments): starts the graph screen from the
     * activity with the request code, whose result comes back through the callback manager.
     */
    public void executeAsync(Activity activity, int requestCode, CallbackManager callbackManager) {
        callbackManager.registerCallback(requestCode, new FacebookCallback<GraphResponse>() {
            @Override
            public void onSuccess(GraphResponse response) {
                callback.onCompleted(response);
            }

            @Override
            public void onCancel() {
                callback.onCompleted(new GraphResponse(null));
            }

            @Override
            public void onError(FacebookException error) {
                callback.onCompleted(new GraphResponse(null));
            }
        }, new CallbackManager.ResultReader<GraphResponse>() {
            @Override
            public GraphResponse read(Intent data) {
                try {
                    return new GraphResponse(new JSONObject(data.getStringExtra(EXTRA_GRAPH_RESPONSE)));
                } catch (JSONException e) {
                    return new GraphResponse(null);
                }
            }
        });
        Intent intent = new Intent(ACTION_GRAPH_REQUEST).putExtra(EXTRA_GRAPH_PATH, graphPath);
        if (accessToken != null) {
            intent.putExtra(EXTRA_ACCESS_TOKEN, accessToken.getToken());
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
