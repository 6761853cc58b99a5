/*
 * Stand-in for com.facebook.GraphResponse of the Facebook Android SDK, which can't be had here.
 * Written from the app's calls (model.FacebookProvider).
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
