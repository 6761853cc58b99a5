/*
 * Stand-in for com.crashlytics.android.answers.Answers of Fabric Answers, which can't be had here.
 * Written from the app's calls (utils.ExternalLoggingHelper, model.MailProvider): it logs the
 * events it is given.
 */
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static Answers instance;

    public static synchronized Answers getInstance() {
        if (instance == null) {
            instance = new Answers();
        }
        return instance;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", "logCustom " + event);
    }

    public void logLogin(LoginEvent event) {
        Log.i("Answers", "logLogin " + event);
    }
}
