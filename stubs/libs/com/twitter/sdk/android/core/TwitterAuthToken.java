/*
 * Stand-in for com.twitter.sdk.android.core.TwitterAuthToken of Twitter Kit, which can't be had
 * here. Written from the app's calls (model.TwitterProvider).
 */
package com.twitter.sdk.android.core;

public class TwitterAuthToken {
    public final String token;
    public final String secret;

    public TwitterAuthToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }
}
