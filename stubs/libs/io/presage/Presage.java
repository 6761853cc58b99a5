/*
 * Stand-in for io.presage.Presage of the Ogury (Presage) ads SDK, which can't be had here. For
 * the application's loadPresage; it only notes the start.
 */
package io.presage;

import android.content.Context;
import android.util.Log;

public class Presage {
    private static Presage instance;

    public static synchronized Presage getInstance() {
        if (instance == null) {
            instance = new Presage();
        }
        return instance;
    }

    public void start(String assetKey, Context context) {
        Log.d("Presage", "start " + assetKey);
    }
}
