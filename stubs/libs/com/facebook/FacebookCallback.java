/*
 * Stand-in for com.facebook.FacebookCallback of the Facebook Android SDK, which can't be had here.
 * Written from the app's calls (model.FacebookProvider).
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
