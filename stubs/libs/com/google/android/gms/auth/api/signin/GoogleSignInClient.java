/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient of Google Play services
 * auth, which can't be had here. Written from the app's calls (model.GoogleProvider). The sign-in
 * intent has the action ACTION_SIGN_IN, which no activity of the app answers (the sign-in screen
 * lies outside the app); GoogleSignIn.getSignedInAccountFromIntent reads the result.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.STAND_IN_SIGN_IN";

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    public Task<Void> signOut() {
        Log.d("GoogleSignInClient", "signOut");
        return Tasks.forResult(null);
    }
}
