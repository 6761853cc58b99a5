/*
 * Stand-in for the old dialog login of the Facebook Android SDK (its com.facebook.android.Facebook
 * class), which can't be had here. Written from the app's calls (com.galvedex.FacebookMethods);
 * DialogError and FacebookError beside it are the app's own. authorize signs in the one stand-in
 * account: its token comes from the system property signin.token.
 */
package com.galvedex.facebook;

import android.app.Activity;
import android.os.Bundle;

public class Facebook {
    private String accessToken;

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    public Facebook(String appId) {
    }

    public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
        accessToken = System.getProperty("signin.token", "stand-in-token");
        Bundle values = new Bundle();
        values.putString("access_token", accessToken);
        listener.onComplete(values);
    }

    public String getAccessToken() {
        return accessToken;
    }
}
