/*
 * Stand-in for com.twitter.sdk.android.core.TwitterException of Twitter Kit, which can't be had
 * here. Written from the app's calls (model.TwitterProvider).
 */
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {

    public TwitterException(String message) {
        super(message);
    }
}
