/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInOptions of Google Play services
 * auth, which can't be had here. Written from the app's calls (model.GoogleProvider); the stand-in
 * sign-in always gives id, ID token, name and e-mail.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    public static class Builder {

        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestIdToken(String serverClientId) {
            return this;
        }

        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
