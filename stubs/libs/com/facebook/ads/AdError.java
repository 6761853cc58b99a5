/*
 * Stand-in for com.facebook.ads.AdError of the Facebook Audience Network SDK, which can't be had
 * here. Written from the app's calls (adapters.EventosAdapter).
 */
package com.facebook.ads;

public class AdError {
    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
