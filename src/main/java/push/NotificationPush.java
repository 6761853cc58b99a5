/*
 * Base notification model that NotificationController stores as JSON through Gson. notifId is the
 * Android notification id, while id is the data "id" used to find and remove pending entries.
 * exAction sets where a tap leads and is overridden by NotificationLink.
 */
package push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import application.PlayFulBetApplication;

import com.jalvafen.mob.MainActivity;

public class NotificationPush {
    private int notifId;
    private String id;
    private String action;
    private String info;
    private boolean summary;

    public String getId() {
        return id;
    }

    public String getAction() {

        return action;
    }

    public int getNotifId() {
        return notifId;
    }

    public void setNotifId(int n) {
        notifId = n;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public boolean isSummary() {
        return summary;
    }

    public void setSummary(boolean summary) {
        this.summary = summary;
    }

    public void exAction(NotificationCompat.Builder notificationBuilder, Intent intent, Context context) {
        // With a session the tap opens the intent passed in, the home screen with the push
        // payload. Without one it opens MainActivity.
        if(PlayFulBetApplication.getCurrentUser().getSession() != null){
            // A new action string for each call makes the intent distinct, so with request code 0
            // a new PendingIntent is made rather than one matching an older notification's.
            intent.setAction(Long.toString(System.currentTimeMillis()));
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentIntent(pendingIntent);
        }else{
            Intent intentIn = new Intent(context, MainActivity.class);
            intent.setAction(Long.toString(System.currentTimeMillis()));
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(context, 0, intentIn, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentIntent(pendingIntent);
        }
    }
}
