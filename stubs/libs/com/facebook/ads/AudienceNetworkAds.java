/*
 * Stand-in for com.facebook.ads.AudienceNetworkAds of the Facebook Audience Network SDK, which
 * can't be had here. For the application's start; it only notes it.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public final class AudienceNetworkAds {

    public static void initialize(Context context) {
        Log.d("AudienceNetworkAds", "initialize " + context.getPackageName());
    }
}
