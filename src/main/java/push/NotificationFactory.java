/*
 * Reads the data keys of one FCM message once, in the constructor, then builds the
 * NotificationPush subtype the action calls for. The summary flag picks the notification id.
 * Summary events and links share EVENTS_ID, summary follows use FOLLOWS_ID, and all others get an
 * id derived from the clock. The info line comes from summary_text or msg and is what an inbox
 * summary later shows.
 */
package push;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Date;

public class NotificationFactory {

    private String icon;
    private String action;
    private String eventid;
    private String summaryText;
    private boolean summary;
    private String result;
    private String link;
    private String message;

    public NotificationFactory(RemoteMessage remoteMessage){
        icon = remoteMessage.getData().get(MyFirebaseMessagingService.ICON);
        action = remoteMessage.getData().get(MyFirebaseMessagingService.ACTION);
        eventid = remoteMessage.getData().get(MyFirebaseMessagingService.EVENT_ID);
        summaryText = remoteMessage.getData().get(MyFirebaseMessagingService.SUMMARY_TEXT);
        summary = remoteMessage.getData().get(MyFirebaseMessagingService.SUMMARY) != null
                && remoteMessage.getData().get(MyFirebaseMessagingService.SUMMARY).equals("true");
        result = remoteMessage.getData().get(MyFirebaseMessagingService.RESULT);
        link = remoteMessage.getData().get(MyFirebaseMessagingService.LINK);
        message = remoteMessage.getData().get("msg");
    }

    public NotificationPush createNotification(){
        // Only SHOW_USER and GO_LINK choose other subtypes. The break cases, an unknown action and
        // a missing action all reach createNewEvent below.
        if(action != null){
            switch (action) {
                case MyFirebaseMessagingService.SHOW_EVENT:
                    return createNewEvent();
                case MyFirebaseMessagingService.SHOW_TOUR:
                    break;
                case MyFirebaseMessagingService.SHOW_DRAW:
                    break;
                case MyFirebaseMessagingService.SHOW_USER:
                    return createNewFollow();
                case MyFirebaseMessagingService.SHOW_SECTION:
                    break;
                case MyFirebaseMessagingService.GO_LINK:
                    return createNewLink();
            }
        }

        return createNewEvent();
    }

    private NotificationEvent createNewEvent(){
        NotificationEvent currentNotification = new NotificationEvent();
        // Casting the millisecond time to int keeps its low 32 bits, which may be negative.
        // Example: 1000 gives 1000 % 30 + 4 = 14, while -7 gives -7 + 4 = -3. The result lies
        // between -25 and 33.
        currentNotification.setNotifId(summary?MyFirebaseMessagingService.EVENTS_ID:(((int) (new Date().getTime()) % 30) + 4));
        addInfoCommon(currentNotification);
        // Only the exact result "won" counts as a win.
        currentNotification.setWin(result != null && result.equals(MyFirebaseMessagingService.RESULT_WON));
        return currentNotification;
    }

    private NotificationFollower createNewFollow(){
        NotificationFollower currentNotification = new NotificationFollower();
        currentNotification.setNotifId(summary?MyFirebaseMessagingService.FOLLOWS_ID:(((int) (new Date().getTime()) % 30) + 4));
        addInfoCommon(currentNotification);
        return currentNotification;
    }

    private NotificationLink createNewLink(){
        NotificationLink currentNotification = new NotificationLink();
        currentNotification.setNotifId(summary?MyFirebaseMessagingService.EVENTS_ID:(((int) (new Date().getTime()) % 30) + 4));
        addInfoCommon(currentNotification);
        currentNotification.setLink(link);
        return currentNotification;
    }

    private void addInfoCommon(NotificationPush currentNotification){
        // The data "id" is stored as the model id, which removePendingEvent and
        // removePendingFollow match against.
        currentNotification.setId(eventid);
        currentNotification.setSummary(summary);
        // Prefers summary_text and falls back to msg. The chosen text is the line the item shows
        // in an inbox summary.
        currentNotification.setInfo(summaryText!=null?summaryText:message);
        currentNotification.setAction(action);
    }
}
