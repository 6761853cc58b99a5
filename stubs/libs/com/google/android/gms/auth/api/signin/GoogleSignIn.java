/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn of Google Play services auth,
 * which can't be had here. Written from the app's calls (model.GoogleProvider). A result intent
 * (the sign-in screen answered RESULT_OK) gives the one stand-in account, read from the system
 * properties signin.id, signin.token, signin.name and signin.email; no intent (cancelled) gives
 * an ApiException with the status RESULT_CANCELED.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Tasks.forException(new ApiException(Status.RESULT_CANCELED));
        }
        return Tasks.forResult(new GoogleSignInAccount(System.getProperty("signin.id", "1001"),
                System.getProperty("signin.token", "stand-in-token"),
                System.getProperty("signin.name", "Demo Player"),
                System.getProperty("signin.email", "demo.player@example.com")));
    }
}
