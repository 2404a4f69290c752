/**
 * Stand-in for the Facebook SDK's GraphRequest (not the real library). The graph is not reached
 * over the network: it is the package-private map graph, graph path -> JSON of the answer,
 * that only test code in this package (com.facebook) fills. executeAsync() hands the callback, on
 * the main looper, a GraphResponse with the JSON held for the request's path, or with null when
 * nothing is held for it.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class GraphRequest {
    static final Map<String, JSONObject> graph = new HashMap<>();

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final String graphPath;
    private final Callback callback;

    private GraphRequest(String graphPath, Callback callback) {
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(graphPath, callback);
    }

    public void executeAsync() {
        final GraphResponse response = new GraphResponse(graph.get(graphPath));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(response);
            }
        });
    }
}
