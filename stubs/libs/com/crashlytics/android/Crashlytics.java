/*
 * Stand-in for com.crashlytics.android.Crashlytics of Fabric Crashlytics, which can't be had here.
 * Written from the app's calls (utils.ExternalLoggingHelper, DetallePorraActivity): it logs what
 * it is given.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logException", throwable);
    }
}
