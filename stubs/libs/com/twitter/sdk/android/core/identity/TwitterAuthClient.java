/*
 * Stand-in for com.twitter.sdk.android.core.identity.TwitterAuthClient of Twitter Kit, which
 * can't be had here. Written from the app's calls (model.TwitterProvider, and through
 * TwitterLoginButton utils.MasterActivity). authorize starts, for result with REQUEST_CODE, an
 * Intent with the action ACTION_LOGIN, which no activity of the app answers (the sign-in screen
 * lies outside the app). The pending callback is kept for whichever client the result is handed
 * to: RESULT_OK signs in the one stand-in account (system properties signin.id, signin.name,
 * signin.token, signin.secret), any other result fails. requestEmail answers signin.email.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    public static final String ACTION_LOGIN = "com.twitter.sdk.android.STAND_IN_LOGIN";
    public static final int REQUEST_CODE = 0x7B01;

    private static Callback<TwitterSession> pendingCallback;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        pendingCallback = callback;
        activity.startActivityForResult(new Intent(ACTION_LOGIN), REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || pendingCallback == null) {
            return;
        }
        Callback<TwitterSession> callback = pendingCallback;
        pendingCallback = null;
        if (resultCode == Activity.RESULT_OK) {
            TwitterAuthToken authToken = new TwitterAuthToken(System.getProperty("signin.token", "stand-in-token"),
                    System.getProperty("signin.secret", "stand-in-secret"));
            callback.success(new Result<TwitterSession>(new TwitterSession(authToken,
                    Long.parseLong(System.getProperty("signin.id", "1001")), System.getProperty("signin.name", "Demo Player"))));
        } else {
            callback.failure(new TwitterException("Authorization failed, request was canceled."));
        }
    }

    public void requestEmail(TwitterSession session, final Callback<String> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.success(new Result<String>(System.getProperty("signin.email", "demo.player@example.com")));
            }
        });
    }
}
