/*
 * Stand-in for com.parse.ParseAnalytics of the Parse SDK, whose reports go to a server that can't
 * be had here. Written from the app's calls (MainActivity): it logs what it is given.
 */
package com.parse;

import android.content.Intent;
import android.util.Log;

public class ParseAnalytics {

    public static void trackAppOpened(Intent intent) {
        Log.d("ParseAnalytics", "trackAppOpened " + intent);
    }
}
