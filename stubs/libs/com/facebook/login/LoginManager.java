/*
 * Stand-in for com.facebook.login.LoginManager of the Facebook Android SDK, which can't be had
 * here. Written from the app's calls (model.FacebookProvider, EditProfileActivity).
 * logInWithReadPermissions starts, for result with REQUEST_CODE, an Intent with the action
 * ACTION_LOGIN, which no activity of the app answers (the sign-in screen lies outside the app).
 * When the activity hands the result to the CallbackManager registered here, RESULT_OK signs in
 * the one stand-in account (token from the system property signin.token) and any other result
 * cancels.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.login.STAND_IN_LOGIN";
    public static final int REQUEST_CODE = 0xFB01;

    private static LoginManager instance;

    private CallbackManager callbackManager;
    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        Log.d("LoginManager", "logOut");
    }

    public boolean onActivityResult(CallbackManager callbackManager, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || callbackManager != this.callbackManager) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            callback.onSuccess(new LoginResult(new AccessToken(System.getProperty("signin.token", "stand-in-token"))));
        } else {
            callback.onCancel();
        }
        return true;
    }
}
