/*
 * Stand-in for com.twitter.sdk.android.core.Result of Twitter Kit, which can't be had here.
 * Written from the app's calls (model.TwitterProvider).
 */
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
