/*
 * Stand-in for com.google.android.gms.auth.GoogleAuthException of Google Play services auth,
 * which can't be had here. Written from the app's calls (model.GoogleProvider).
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
