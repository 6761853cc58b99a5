/*
 * Stand-in for com.google.android.gms.auth.UserRecoverableAuthException of Google Play services
 * auth, which can't be had here. Written from the app's calls (model.GoogleProvider).
 */
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
