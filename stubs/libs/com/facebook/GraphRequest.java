/*
 * Stand-in for com.facebook.GraphRequest of the Facebook Android SDK, which can't be had here.
 * Written from the app's calls (model.FacebookProvider). The "me" request answers, on the main
 * looper, the asked fields among id, name and email of the one stand-in account, read from the
 * system properties signin.id, signin.name and signin.email.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(GraphJSONObjectCallback callback) {
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = new JSONObject();
                try {
                    for (String field : parameters.getString("fields", "id,name").split(",")) {
                        switch (field.trim()) {
                            case "id":
                                me.put("id", System.getProperty("signin.id", "1001"));
                                break;
                            case "name":
                                me.put("name", System.getProperty("signin.name", "Demo Player"));
                                break;
                            case "email":
                                me.put("email", System.getProperty("signin.email", "demo.player@example.com"));
                                break;
                        }
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                callback.onCompleted(me, new GraphResponse(me));
            }
        });
    }
}
