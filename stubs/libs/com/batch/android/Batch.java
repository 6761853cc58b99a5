/*
 * Stand-in for com.batch.android.Batch of the Batch push SDK, which can't be had here. Written
 * from the app's calls (utils.MasterActivity, MainActivity, EditProfileActivity, push.*): it logs
 * what it is given. With no Batch service, every push is the app's own and is displayed.
 */
package com.batch.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

public final class Batch {
    private static final String TAG = "Batch";

    public static void onStop(Activity activity) {
        Log.d(TAG, "onStop " + activity.getLocalClassName());
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        Log.d(TAG, "onNewIntent " + activity.getLocalClassName() + " " + intent);
    }

    public static void onDestroy(Activity activity) {
        Log.d(TAG, "onDestroy " + activity.getLocalClassName());
    }

    public static final class User {

        public static BatchUserDataEditor editor() {
            return new BatchUserDataEditor();
        }
    }

    public static final class Push {

        public static void appendBatchData(RemoteMessage remoteMessage, Intent intent) {
            Log.d(TAG, "appendBatchData " + remoteMessage.getData() + " to " + intent);
        }

        public static void appendBatchData(Intent pushIntent, Intent intent) {
            Log.d(TAG, "appendBatchData " + pushIntent.getExtras() + " to " + intent);
        }

        public static void onNotificationDisplayed(Context context, RemoteMessage remoteMessage) {
            Log.d(TAG, "onNotificationDisplayed " + remoteMessage.getData());
        }

        public static void onNotificationDisplayed(Context context, Intent intent) {
            Log.d(TAG, "onNotificationDisplayed " + intent.getExtras());
        }

        public static boolean shouldDisplayPush(Context context, Intent intent) {
            Log.d(TAG, "shouldDisplayPush " + intent.getExtras());
            return true;
        }
    }
}
