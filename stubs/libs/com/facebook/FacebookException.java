/*
 * Stand-in for com.facebook.FacebookException of the Facebook Android SDK, which can't be had
 * here. Written from the app's calls (model.FacebookProvider).
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
