package com.facebook;

import org.json.JSONObject;

/** Test code's hand on the graph stand-in: what the graph answers for a path. */
public class Graph {
    /** The JSON the graph answers for the path from now on; null: it holds nothing for it. */
    public static void hold(String path, JSONObject json) {
        GraphRequest.graph.put(path, json);
    }
}
