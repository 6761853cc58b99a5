/*
 * Builds and posts a system notification from a push Intent's extras, while onReceive itself only
 * writes a debug log line. updateNotification copies the icon, action and id extras into a payload
 * Bundle. When several stored events or follows exist, the summary helpers rewrite that payload
 * and set an inbox style on the builder. configNotificationIcon then picks the small icon and tint
 * from the payload's icon code, passing them through the iconResource and iconColor fields.
 * currentNotification must be set before updateNotification runs.
 */
package push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.legacy.content.WakefulBroadcastReceiver;

import com.batch.android.Batch;
import com.galvedex.LogBZ;
import com.jalvafen.mob.HomeActivity;
import com.jalvafen.mob.R;
import com.jalvafen.mob.SyncController;

import utils.MasterActivity;

public class PushReceiver extends WakefulBroadcastReceiver {

    public static final int GENERAL_ID = 1;
    public static final int EVENTS_ID = 2;
    public static final int FOLLOWS_ID = 3;

    //Payload keys
    public static final String SUMMARY = "summary";
    public static final String SUMMARY_TEXT = "summary_text";
    public static final String GO_LINK = "go_link";
    public static final String LINK = "link";
    public static final String EVENT_ID = "id";
    public static final String RESULT = "result";
    public static final String RESULT_WON = "won";
    public static final String RESULT_LOST = "lost";

    public static final String ACTION = "action";
    public static final String ICON = "icon";
    public static final String ICON_DEFAULT= "default";

    /**
     * Icon codes read from the payload's icon entry; each group maps to one drawable, and the _won
     * and _lost variants also set a green or red tint.
     */
    private static final String ICON_EV_WON= "event_won";
    private static final String ICON_EV_LOST= "event_lost";
    private static final String ICON_EV= "event";
    private static final String ICON_TOUR= "tournament";
    private static final String ICON_DRAW= "draw";
    private static final String ICON_TOUR_WON= "tournament_won";
    private static final String ICON_TOUR_LOST= "tournament_lost";
    private static final String ICON_DRAW_WON= "draw_won";
    private static final String ICON_DRAW_LOST= "draw_lost";

    /**
     * Values for the payload's action entry; the summary helpers overwrite it with SHOW_ACTIVITY
     * or SHOW_FRIENDS.
     */
    public static final String SHOW_ACTIVITY = "show_act";
    public static final String SHOW_SECTION = "show_activity";
    public static final String SHOW_FRIENDS = "show_friends";
    public static final String SHOW_USER = "show_user";
    public static final String SHOW_EVENT = "show_event";
    public static final String SHOW_DRAW = "show_draw";
    public static final String SHOW_TOUR = "show_tournament";

    NotificationPush currentNotification;
    /**
     * Written by configNotificationIcon and read right after by updateNotification; the plain
     * tournament, event and draw codes set only iconResource, so iconColor keeps whatever an
     * earlier call on this instance left, or 0 on a fresh receiver.
     */
    private int iconColor;
    private int iconResource;

    @Override
    public void onReceive(Context context, Intent intent) {
        LogBZ.d("PushReceiver");
    }

    private void configNotificationIcon(Context context, String iconCode){

        // The null check comes first because a switch on a null String throws
        // NullPointerException; null, unknown codes and ICON_DEFAULT all end on the app status
        // icon with the general_lgt color.
        if(iconCode != null){
            switch(iconCode){
                case ICON_TOUR_WON:
                    iconResource = R.drawable.ic_calendar_selected;
                    iconColor = context.getResources().getColor(R.color.good_green);
                    break;
                case ICON_TOUR_LOST:
                    iconResource = R.drawable.ic_calendar_selected;
                    iconColor = context.getResources().getColor(R.color.red_allin);
                    break;
                case ICON_TOUR:
                    iconResource = R.drawable.ic_calendar_selected;
                    break;
                case ICON_EV_WON:
                    iconResource = R.drawable.ic_flag_selected;
                    iconColor = context.getResources().getColor(R.color.good_green);
                    break;
                case ICON_EV_LOST:
                    iconResource = R.drawable.ic_flag_selected;
                    iconColor = context.getResources().getColor(R.color.red_allin);
                    break;
                case ICON_EV:
                    iconResource = R.drawable.ic_flag_selected;
                    break;
                case ICON_DRAW_WON:
                    iconResource = R.drawable.ic_hammer_selected;
                    iconColor = context.getResources().getColor(R.color.good_green);
                    break;
                case ICON_DRAW_LOST:
                    iconResource = R.drawable.ic_hammer_selected;
                    iconColor = context.getResources().getColor(R.color.red_allin);
                    break;
                case ICON_DRAW:
                    iconResource = R.drawable.ic_hammer_selected;
                    break;
                case ICON_DEFAULT:
                default:
                    iconResource = R.drawable.ic_stat_icon_1024;
                    iconColor = context.getResources().getColor(R.color.general_lgt);
                    break;
            }
        }else{
            iconResource = R.drawable.ic_stat_icon_1024;
            iconColor = context.getResources().getColor(R.color.general_lgt);
        }
    }

    /**
     * currentNotification must be non-null, since it is dereferenced for isSummary, exAction and
     * getNotifId.
     */
    private void updateNotification(Context context, Intent intent){
        // Empty strings mark a value as not yet set, and the fallbacks below fill each one in
        // turn.
        String title = "", tickerTitle = "", msg = "";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Intent intentHome = new Intent(context, HomeActivity.class);
        intentHome.putExtra("fromPush", true);

        // Only icon, action and id are forwarded to HomeActivity; the summary helpers may
        // overwrite action and icon before the icon is resolved.
        Bundle pushPayload = new Bundle();
        pushPayload.putString("icon", intent.getStringExtra("icon"));
        pushPayload.putString("action", intent.getStringExtra("action"));
        pushPayload.putString("id", intent.getStringExtra("id"));

        if(currentNotification.isSummary()){
            //Procesado Summary
            if(currentNotification instanceof NotificationFollower) {
                configFollowsSummary(context, pushPayload, builder);
            }else if (currentNotification instanceof NotificationEvent){
                // Java passes the String references by value, so this call cannot change title or
                // tickerTitle here; its effects reach only pushPayload and builder.
                configEventsSummary(context, pushPayload, title, tickerTitle, builder);
            }
        }

        // Fallback chain, e.g. a title extra of "Match over" with no summary text gives
        // tickerTitle and title "Match over"; with no title extra, getStringExtra returns null,
        // isEmpty treats it as empty and title becomes the app name.
        if(TextUtils.isEmpty(tickerTitle)){
            tickerTitle = intent.getStringExtra("title");
        }

        if(TextUtils.isEmpty(title)){
            if(!TextUtils.isEmpty(tickerTitle)){
                title = tickerTitle;
            }else{
                title = context.getString(R.string.app_name);
            }
        }

        if(TextUtils.isEmpty(msg)){
            // msg stays null when the intent carries no msg extra.
            msg = intent.getStringExtra("msg");
        }

        // Summary notifications keep any inbox style the helpers set; the others get an expandable
        // big-text style.
        if(!currentNotification.isSummary()) {
            NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
            bigText.setBigContentTitle(title);
            bigText.bigText(msg);
            builder.setStyle(bigText);
        }

        // A sync starts only while the home activity exists and is not finishing.
        if(HomeActivity.getActivity() != null && !HomeActivity.getActivity().isFinishing()) {
            SyncController.getInstance().startSync((MasterActivity) MasterActivity.getActivity());
        }

        //Actualizo el valor de las variables para el icono y el color
        configNotificationIcon(context, pushPayload.getString("icon"));

        builder.setColor(iconColor);
        builder.setSmallIcon(iconResource);
        builder.setContentTitle(title);
        builder.setContentText(msg);
        builder.setAutoCancel(true);
        // The payload is attached before exAction receives intentHome and the builder.
        intentHome.putExtra("batchPushPayload", pushPayload);

        currentNotification.exAction(builder, intentHome, context);

        // Dismissing the notification starts DeleteService; with request code 0 and
        // FLAG_UPDATE_CURRENT, each call reuses one PendingIntent for that service.
        builder.setDeleteIntent(PendingIntent.getService(context, 0, new Intent(context, DeleteService.class), PendingIntent.FLAG_UPDATE_CURRENT));

        // Batch data is appended to the home intent before posting, and Batch is told of the
        // display only after notify returns.
        Batch.Push.appendBatchData(intent, intentHome);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under an id that is already shown replaces that notification instead of adding
        // another.
        notificationManager.notify(currentNotification.getNotifId(), builder.build());
        Batch.Push.onNotificationDisplayed(context, intent);

    }

    private void configEventsSummary(Context context, Bundle pushPayload, String title, String tickerTitle, NotificationCompat.Builder builder){
        NotificationEvent[] events = NotificationController.getInstance().getEvents(context);
        // Acts only when more than one stored event exists; zero or one event leaves the payload
        // and builder unchanged.
        if (events != null && events.length > 1) {

            pushPayload.putString("icon", ICON_EV);
            pushPayload.putString("action", SHOW_ACTIVITY);

            // Each event not marked as a win counts as lost, e.g. three events with two wins give
            // the title "3 " plus the finished string, and the text "2 " won string ", 1 " lost
            // string.
            int win = 0;
            int lost = 0;
            //Si tiene mas de 1 evento entonces es un acumulado y genero una notificacion nada mas
            NotificationCompat.InboxStyle inBoxStyle = new NotificationCompat.InboxStyle();
            for (NotificationEvent event : events) {
                if(event.isWin()){
                    win+=1;
                }else{
                    lost+=1;
                }
                inBoxStyle.addLine(event.getInfo());
            }

            String evTitle = events.length+" "+context.getString(R.string.push_eventos_finalizados);
            String evText = tickerTitle;
            if(win > 0 && lost > 0){
                evText = win+" "+context.getString(R.string.push_eventos_ganados)+", "+lost+" "+context.getString(R.string.push_eventos_perdidos);
            }else if(win == 0 && lost > 0){
                evText = lost+" "+context.getString(R.string.push_eventos_perdidos);
            }else if(win > 0 && lost == 0){
                evText = win+" "+context.getString(R.string.push_eventos_ganados);
            }

            inBoxStyle.setBigContentTitle(evTitle);
            inBoxStyle.setSummaryText(evText);
            // The builder number shows how many events were accumulated.
            builder.setNumber(events.length);
            builder.setStyle(inBoxStyle);
        }
    }

    private void configFollowsSummary(Context context, Bundle pushPayload, NotificationCompat.Builder builder){
        NotificationFollower[] follows = NotificationController.getInstance().getFollows(context);
        // Same threshold as for events: with zero or one stored follow nothing changes; otherwise
        // the action becomes SHOW_FRIENDS, each follow adds one inbox line, and the icon code is
        // left as received.
        if (follows != null && follows.length > 1) {

            pushPayload.putString("action", SHOW_FRIENDS);

            //Si tiene mas de 1 follow es un acumulado y genero una notificacion nada mas
            NotificationCompat.InboxStyle inBoxStyle = new NotificationCompat.InboxStyle();
            for (NotificationFollower follow : follows) {
                inBoxStyle.addLine(follow.getInfo());
            }

            builder.setNumber(follows.length);
            builder.setStyle(inBoxStyle);
        }
    }
}
