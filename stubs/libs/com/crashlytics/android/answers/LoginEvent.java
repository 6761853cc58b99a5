/*
 * Stand-in for com.crashlytics.android.answers.LoginEvent of Fabric Answers, which can't be had
 * here. Written from the app's calls (model.MailProvider).
 */
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public class LoginEvent {
    private String method;
    private boolean success;
    private final Map<String, String> customAttributes = new LinkedHashMap<>();

    public LoginEvent putMethod(String method) {
        this.method = method;
        return this;
    }

    public LoginEvent putSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public LoginEvent putCustomAttribute(String key, String value) {
        customAttributes.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return "method=" + method + " success=" + success + " " + customAttributes;
    }
}
