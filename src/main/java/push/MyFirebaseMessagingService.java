/*
 * Handles incoming Firebase Cloud Messaging messages and turns each one into a posted Android
 * notification. configSummary first builds a NotificationPush model through NotificationFactory
 * and, for summary messages, records it as pending in NotificationController. Then, if the user's
 * "Notifications" setting allows it, updateNotification builds the notification. Summaries with
 * two or more pending items become one inbox-style notification under a fixed id; any other
 * message gets big-text style. The fields currentNotification, iconResource and iconColor carry
 * state from one step to the next, so the steps must run in this order for each message.
 */
package push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.batch.android.Batch;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jalvafen.mob.HomeActivity;
import com.jalvafen.mob.R;
import com.jalvafen.mob.SyncController;

import java.util.Random;

import utils.MasterActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Fixed notification ids. Summary events and links post under EVENTS_ID and summary follows
     * under FOLLOWS_ID, so each new summary replaces the one shown before it.
     */
    public static final int GENERAL_ID = 1;
    public static final int EVENTS_ID = 2;
    public static final int FOLLOWS_ID = 3;

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Keys read from the FCM data payload. ICON, ACTION and EVENT_ID are also reused as keys in
     * the batchPushPayload bundle.
     */
    public static final String EVENT_ID = "id";

    public static final String LINK = "link";
    public static final String GO_LINK = "go_link";

    /**
     * Values of the "icon" data key, matched in configNotificationIcon. The won and lost variants
     * also set the color, green or red.
     */
    private static final String ICON_EV = "event";
    private static final String ICON_TOUR = "tournament";
    private static final String ICON_DRAW = "draw";
    private static final String ICON_DRAW_WON = "draw_won";
    private static final String ICON_EV_WON = "event_won";
    private static final String ICON_TOUR_WON = "tournament_won";
    private static final String ICON_DRAW_LOST = "draw_lost";
    private static final String ICON_EV_LOST = "event_lost";
    private static final String ICON_TOUR_LOST = "tournament_lost";

    public static final String ICON_DEFAULT = "default";
    public static final String ICON = "icon";
    public static final String ACTION = "action";
    public static final String SUMMARY = "summary";
    public static final String SUMMARY_TEXT = "summary_text";
    public static final String RESULT = "result";

    /**
     * Only RESULT_WON is compared. NotificationFactory treats any other result, including a
     * missing one, as a loss.
     */
    public static final String RESULT_WON = "won";
    public static final String RESULT_LOST = "lost";

    /**
     * Values of the "action" key. NotificationFactory picks the subtype from SHOW_EVENT, SHOW_USER
     * and GO_LINK. The summaries overwrite the payload action with SHOW_ACTIVITY or SHOW_FRIENDS.
     */
    public static final String SHOW_USER = "show_user";
    public static final String SHOW_TOUR = "show_tournament";
    public static final String SHOW_DRAW = "show_draw";
    public static final String SHOW_EVENT = "show_event";
    public static final String SHOW_SECTION = "show_activity";
    public static final String SHOW_FRIENDS = "show_friends";
    public static final String SHOW_ACTIVITY = "show_act";

    /**
     * Model of the message being handled. configSummary sets it, and updateNotification reads it
     * afterwards.
     */
    NotificationPush currentNotification;
    /**
     * Set by configNotificationIcon and then applied to the builder. The plain event, tournament
     * and draw types set only the drawable, so iconColor keeps its earlier value for them.
     */
    private int iconResource;
    private int iconColor;

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.e("NEW_TOKEN", "token refreshed");
    }
    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
        // Runs even when notifications are switched off, so summary items are still stored and
        // counted in the next summary that is shown.
        configSummary(remoteMessage);
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // Defaults to true when the setting was never saved.
        Boolean be_notify = prefs.getBoolean("Notifications", true);

        if(be_notify){
            updateNotification(getApplicationContext(),remoteMessage);
        }
    }


    private void configSummary(RemoteMessage remoteMessage){
        if (remoteMessage.getData() != null && remoteMessage.getData().size() > 0) {
            // Only the exact string "true" marks a summary.
            boolean isSummary = (remoteMessage.getData().get(SUMMARY) != null && remoteMessage.getData().get(SUMMARY).equals("true"));
            NotificationFactory factory = new NotificationFactory(remoteMessage);
            currentNotification = factory.createNotification();
            if(isSummary){
                // With an empty in-memory list, this loads the stored events, so the save inside
                // addPendingNew writes back the older events together with the new one.
                NotificationController.getInstance().getEvents(getApplicationContext());
                NotificationController.getInstance().addPendingNew(getApplicationContext(),currentNotification);
            }
        } else {
            // A message without data becomes a plain model with a random id. It is never a
            // summary, and in general it does not replace an earlier notification.
            currentNotification = new NotificationPush();
            currentNotification.setNotifId(new Random().nextInt());
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param remoteMessage FCM message body received.
     */
    private void updateNotification(Context context, RemoteMessage remoteMessage) {
        // True when the message has a notification block. False means a data-only message, which
        // alone gets the Batch calls below.
        boolean isNotification = remoteMessage.getNotification() != null;
        String title = "";
        String body = "";
        String channelId = getString(R.string.default_notification_channel_id);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, channelId);
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("fromPush", true);
        Uri sound = null;

        // Copies icon, action and id from the data. configEventsSummary or configFollowsSummary
        // may overwrite icon or action before the bundle goes into the intent, and the icon entry
        // later selects the small icon.
        Bundle batchPushPayload = new Bundle();
        batchPushPayload.putString(ICON, remoteMessage.getData().get(ICON));
        batchPushPayload.putString(ACTION, remoteMessage.getData().get(ACTION));
        batchPushPayload.putString(EVENT_ID, remoteMessage.getData().get(EVENT_ID));

        // The summary helpers change anything only when two or more items are pending. With a
        // single item, title and body stay empty and are filled from the message below.
        if(currentNotification.isSummary()){
            if(currentNotification instanceof NotificationFollower){
                configFollowsSummary(context, batchPushPayload, notificationBuilder);
            }else if(currentNotification instanceof NotificationEvent){
                String[] summary = configEventsSummary(context, batchPushPayload, title, body, notificationBuilder);
                title = summary[0];
                body = summary[1];
            }
        }

        // Data-only fallback: the title comes from data "title", then from the app name; the body
        // comes from data "msg". Example: a three-event summary already set title "3 …", so the
        // data title is ignored.
        if (!isNotification) {
            if(TextUtils.isEmpty(title)){
                title = (remoteMessage.getData().get("title"));
            }
            if(TextUtils.isEmpty(title)){
                title = context.getString(R.string.app_name);
            }
            if(TextUtils.isEmpty(body)){
                body = (remoteMessage.getData().get("msg"));
            }
        }else{
            // Provisional icon and color. configNotificationIcon below always replaces the
            // drawable, but it keeps this color for the plain event, tournament and draw types.
            iconResource = R.drawable.ic_stat_icon_1024;
            iconColor = context.getResources().getColor(R.color.general_lgt);
            // A non-empty title or body in the notification block overrides any text set by a
            // summary.
            if(remoteMessage.getNotification().getBody() != null && !remoteMessage.getNotification().getBody().isEmpty()){
                body = remoteMessage.getNotification().getBody();
            }
            if(remoteMessage.getNotification().getTitle() != null && !remoteMessage.getNotification().getTitle().isEmpty()){
                title = remoteMessage.getNotification().getTitle();
            }
            // Only a sound value of exactly "enabled" sets the default notification tone. Any
            // other value leaves the builder's default.
            if(remoteMessage.getNotification().getSound() != null
                    && !remoteMessage.getNotification().getSound().isEmpty()
                    && remoteMessage.getNotification().getSound().contentEquals("enabled")){
                sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            }
        }

        // Summary notifications keep the inbox style set by their helper, or no style when fewer
        // than two items were pending.
        if(!currentNotification.isSummary()){
            NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
            bigStyle.setBigContentTitle(title);
            bigStyle.bigText(body);
            notificationBuilder.setStyle(bigStyle);
        }


        // Starts a sync with the current MasterActivity only while the home activity exists and is
        // not finishing.
        if(HomeActivity.getActivity() != null && !HomeActivity.getActivity().isFinishing()){
            SyncController.getInstance().startSync((MasterActivity) MasterActivity.getActivity());
        }
        // Reads the icon after the summary helpers run, so an event summary gets the flag icon via
        // ICON_EV.
        configNotificationIcon(context,batchPushPayload.getString(ICON));
        notificationBuilder.setColor(iconColor);
        notificationBuilder.setSmallIcon(iconResource);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(body);
        notificationBuilder.setAutoCancel(true);
        if(sound != null){
            notificationBuilder.setSound(sound);
        }

        // The payload and the Batch data must be in the intent before exAction wraps it in a
        // PendingIntent.
        intent.putExtra("batchPushPayload", batchPushPayload);
        // Attaches Batch data only for data-only messages, matching the onNotificationDisplayed
        // call after notify.
        if(!isNotification){
            Batch.Push.appendBatchData(remoteMessage, intent);
        }
        // Sets the tap target. The base class opens this intent or MainActivity, while
        // NotificationLink opens its URL.
        currentNotification.exAction(notificationBuilder,intent,context);

        Intent intentOnDismiss= new Intent(context, DeleteService.class);
        // Request code 0 with FLAG_UPDATE_CURRENT gives every notification the same delete
        // PendingIntent. Dismissing any of them clears all pending events but not follows.
        PendingIntent pendingDeleteIntent = PendingIntent.getService(context, 0, intentOnDismiss, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setDeleteIntent(pendingDeleteIntent);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // A notification posted with an id that is already showing replaces that notification.
        // This is what keeps only one summary on screen per fixed id.
        notificationManager.notify(currentNotification.getNotifId(), notificationBuilder.build());

        if(!isNotification){
            Batch.Push.onNotificationDisplayed(context, remoteMessage);
        }
    }

    /**
     * Maps the icon type to a drawable and possibly a color. Example: "draw_lost" gives the hammer
     * drawable in red_allin. A null or unknown type gives the app icon with general_lgt.
     */
    private void configNotificationIcon(Context context, String type){
        if(type != null){
            switch (type){
                case ICON_EV:
                    iconResource = R.drawable.ic_flag_selected;
                    break;
                case ICON_TOUR:
                    iconResource = R.drawable.ic_calendar_selected;
                    break;
                case ICON_DRAW:
                    iconResource = R.drawable.ic_hammer_selected;
                    break;
                case ICON_DRAW_WON:
                    iconResource = R.drawable.ic_hammer_selected;
                    iconColor = context.getResources().getColor(R.color.good_green);
                    break;
                case ICON_EV_WON:
                    iconResource = R.drawable.ic_flag_selected;
                    iconColor = context.getResources().getColor(R.color.good_green);
                    break;
                case ICON_TOUR_WON:
                    iconResource = R.drawable.ic_calendar_selected;
                    iconColor = context.getResources().getColor(R.color.good_green);
                    break;
                case ICON_DRAW_LOST:
                    iconResource = R.drawable.ic_hammer_selected;
                    iconColor = context.getResources().getColor(R.color.red_allin);
                    break;
                case ICON_EV_LOST:
                    iconResource = R.drawable.ic_flag_selected;
                    iconColor = context.getResources().getColor(R.color.red_allin);
                    break;
                case ICON_TOUR_LOST:
                    iconResource = R.drawable.ic_calendar_selected;
                    iconColor = context.getResources().getColor(R.color.red_allin);
                    break;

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
     * Returns the title and body to show: the summary's with two or more events, else those given.
     */
    private String[] configEventsSummary(Context context, Bundle batchPushPayload, String title, String body, NotificationCompat.Builder notificationBuilder){
        // The stored list already includes the event just added by configSummary. Example: 3
        // events with 2 won and 1 lost give title "3 <finished>" and body "2 <won>, 1 <lost>".
        // Because wins plus losses equal the count, which is at least 2, one of the three body
        // branches always applies.
        NotificationEvent[] allEvents = NotificationController.getInstance().getEvents(context);
        if(allEvents != null && allEvents.length > 1){
            // Tapping an event summary opens the activity section, and the summary shows the flag
            // icon.
            batchPushPayload.putString(ICON, ICON_EV);
            batchPushPayload.putString(ACTION, SHOW_ACTIVITY);
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            int evWon = 0;
            int evLost = 0;
            for (NotificationEvent notificationEvent : allEvents) {
                if(notificationEvent.isWin()){
                    evWon++;
                }else{
                    evLost++;
                }
                inboxStyle.addLine(notificationEvent.getInfo());
            }
            title = (allEvents.length + " " + context.getString(R.string.push_eventos_finalizados));
            if(evWon > 0 && evLost > 0){
                body = (evWon + " " + context.getString(R.string.push_eventos_ganados) + ", " + evLost + " " + context.getString(R.string.push_eventos_perdidos));
            }else if(evWon == 0 && evLost > 0){
                body = (evLost + " " + context.getString(R.string.push_eventos_perdidos));
            }else if(evWon > 0 && evLost == 0){
                body = (evWon + " " + context.getString(R.string.push_eventos_ganados));
            }

            inboxStyle.setBigContentTitle(title);
            inboxStyle.setSummaryText(body);
            // Shows the pending count as the notification's number.
            notificationBuilder.setNumber(allEvents.length);
            notificationBuilder.setStyle(inboxStyle);
        }
        // With fewer than two events, this returns the title and body it was given, which the
        // caller passes as empty strings.
        return new String[]{title, body};
    }

    /**
     * Works like the events summary but leaves the icon, title and body unchanged, so those come
     * from the message itself.
     */
    private void configFollowsSummary(Context context, Bundle batchPushPayload, NotificationCompat.Builder notificationBuilder){
        NotificationFollower[] allFollows = NotificationController.getInstance().getFollows(context);
        if(allFollows != null && allFollows.length > 1){
            batchPushPayload.putString(ACTION, SHOW_FRIENDS);
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            for (NotificationFollower notificationFollows : allFollows) {
                inboxStyle.addLine(notificationFollows.getInfo());
            }
            notificationBuilder.setNumber(allFollows.length);
            notificationBuilder.setStyle(inboxStyle);
        }
    }


}
