/*
 * Stand-in for com.facebook.FacebookSdk of the Facebook Android SDK, which can't be had here.
 * Written from the app's calls (model.FacebookProvider); it only notes the start.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {

    public static void sdkInitialize(Context context) {
        Log.d("FacebookSdk", "sdkInitialize " + context.getPackageName());
    }
}
