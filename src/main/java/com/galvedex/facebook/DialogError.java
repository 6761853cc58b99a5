/*
 * A checked Throwable carrying a dialog failure's message, error code and failing URL.
 */
package com.galvedex.facebook;

/**
 * Internal class.
 */
public class DialogError extends Throwable {

    private static final long serialVersionUID = 1L;
    
    private int mErrorCode;
    private String mFailingUrl;

    public DialogError(String message, int errorCode, String failingUrl) {
        super(message);
        mErrorCode = errorCode;
        mFailingUrl = failingUrl;
    }

    /**
     * Package-private, so only classes in this package can read the code and URL.
     */
    int getErrorCode() {
        return mErrorCode;
    }

    String getFailingUrl() {
        return mFailingUrl;
    }
}
