/*
 * Stand-in for com.ogury.consent.manager.ConsentManager of the Ogury consent manager, which can't
 * be had here. Written from the app's calls (RewardsDailyBonusActivity, DetalleEventoActivity):
 * it answers, on the main looper, as a user to whom GDPR applies and who accepted.
 */
package com.ogury.consent.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class ConsentManager {

    public enum Answer {
        FULL_APPROVAL,
        REFUSAL
    }

    public static boolean gdprApplies() {
        return true;
    }

    public static void ask(Activity activity, String assetKey, final ConsentListener listener) {
        Log.d("ConsentManager", "ask " + assetKey);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Answer.FULL_APPROVAL);
            }
        });
    }
}
