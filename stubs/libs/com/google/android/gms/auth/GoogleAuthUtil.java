/*
 * Stand-in for com.google.android.gms.auth.GoogleAuthUtil of Google Play services auth, which
 * can't be had here. Written from the app's calls (model.GoogleProvider): the access token of the
 * one stand-in account, from the system property signin.token.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;
import android.util.Log;

import java.io.IOException;

public final class GoogleAuthUtil {

    public static String getToken(Context context, Account account, String scope) throws IOException, GoogleAuthException {
        Log.d("GoogleAuthUtil", "getToken " + account.name + " " + scope);
        return System.getProperty("signin.token", "stand-in-token");
    }
}
