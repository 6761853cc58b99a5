/*
 * Stand-in for com.twitter.sdk.android.core.Callback of Twitter Kit, which can't be had here.
 * Written from the app's calls (model.TwitterProvider).
 */
package com.twitter.sdk.android.core;

public abstract class Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
