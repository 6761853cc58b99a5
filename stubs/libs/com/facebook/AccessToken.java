/*
 * Stand-in for com.facebook.AccessToken of the Facebook Android SDK, which can't be had here.
 * Written from the app's calls (model.FacebookProvider): the token of the stand-in account.
 */
package com.facebook;

public class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
