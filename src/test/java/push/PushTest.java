/*
 * Robolectric tests of push handling. push() turns key/value pairs into a Bundle and hands it as a
 * RemoteMessage to a newly created MyFirebaseMessagingService. The tests then read the posted
 * notifications from the shadow NotificationManager and the intents saved in their content and
 * delete PendingIntents. They also read the events and follows stored in the
 * NotificationController singleton, which forgetSummaries() clears before each test. Whether a
 * user is signed in decides which activity a notification opens.
 */
package push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.widget.SwitchCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.jalvafen.mob.AppTestBase;
import com.jalvafen.mob.EditProfileActivity;
import com.jalvafen.mob.HomeActivity;
import com.jalvafen.mob.MainActivity;
import com.jalvafen.mob.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;

import model.PlayFullBetError;
import model.User;
import webservices.WebService;

/** J31 Push: a data message as FCM hands it to the service, the notification it shows and what opening or clearing it does. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestBase {

    @Before
    public void forgetSummaries() {
        // the controller is one per process and outlives a test's preferences
        NotificationController.getInstance().removeAllPendings(context());
    }

    /**
     * The arguments alternate key and value; an odd count makes pairs[i + 1] read past the array's
     * end and throw.
     */
    private static void push(String... pairs) {
        Bundle data = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) data.putString(pairs[i], pairs[i + 1]);
        // A new service is created for each message, and onMessageReceived is called directly, so
        // the notification is posted before push() returns.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * The intent Robolectric saved when the PendingIntent was made, that is, what a tap would
     * start.
     */
    private static Intent opened(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void eventPushShowsAndOpensHomeWithItsPayload() throws Exception {
        signIn();
        push("action", "show_event", "id", "101", "icon", "event_won", "title", "Real Norte - Atletico Sur", "msg", "Your bet won");

        Notification n = notifications().getAllNotifications().get(0);
        assertEquals(context().getString(R.string.default_notification_channel_id), n.getChannelId());
        assertEquals("Real Norte - Atletico Sur", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your bet won", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The event_won icon key selects the flag drawable and the green colour.
        assertEquals(R.drawable.ic_flag_selected, n.getSmallIcon().getResId());
        assertEquals(context().getColor(R.color.good_green), n.color);

        Intent open = opened(n);
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("fromPush", false));
        // The push data rides along as a bundle extra, so the home screen gets action, id and icon
        // unchanged.
        Bundle payload = open.getBundleExtra("batchPushPayload");
        assertEquals("show_event", payload.getString("action"));
        assertEquals("101", payload.getString("id"));
        assertEquals("event_won", payload.getString("icon"));
    }

    @Test
    public void signedOutOpensTheStartAndALinkOpensItsPage() {
        // No signIn here, so the tap opens MainActivity. With no icon key, the default small icon
        // is used.
        push("action", "show_user", "id", "2", "msg", "laura follows you");
        Notification n = notifications().getAllNotifications().get(0);
        assertEquals(MainActivity.class.getName(), opened(n).getComponent().getClassName());
        assertEquals(R.drawable.ic_stat_icon_1024, n.getSmallIcon().getResId());

        // a link marked as summary too
        push("action", "go_link", "link", "http://127.0.0.1/news", "summary", "true", "msg", "News");
        // A link marked as summary is posted under EVENTS_ID, and its content intent is an
        // ACTION_VIEW of the link.
        Intent view = opened(notifications().getNotification(MyFirebaseMessagingService.EVENTS_ID));
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://127.0.0.1/news"), view.getData());
    }

    @Test
    public void finishedEventsAreSummedUpUntilCleared() throws Exception {
        signIn();
        // The first finished event gives its text as summary_text; alone it makes no inbox lines.
        push("action", "show_event", "id", "113", "summary", "true", "result", "won", "summary_text", "Real Norte 2-1: won");
        assertNull(notifications().getNotification(MyFirebaseMessagingService.EVENTS_ID).extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
        push("action", "show_event", "id", "114", "summary", "true", "result", "lost", "msg", "Sevilla 1-1: lost");

        Notification n = notifications().getNotification(MyFirebaseMessagingService.EVENTS_ID);
        // The second summary event merges into the same notification, so only one is posted.
        assertEquals(1, notifications().size());
        assertEquals("2 " + context().getString(R.string.push_eventos_finalizados), n.extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString());
        // The won and lost counts come from each push's result key: 1 won, 1 lost.
        assertEquals("1 " + context().getString(R.string.push_eventos_ganados) + ", 1 " + context().getString(R.string.push_eventos_perdidos),
                n.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        // Lines keep arrival order; the first comes from summary_text, the second from msg.
        assertArrayEquals(new String[] {"Real Norte 2-1: won", "Sevilla 1-1: lost"},
                java.util.Arrays.stream(n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)).map(String::valueOf).toArray());
        assertEquals(2, n.number);
        // collapsed, it shows the summary too
        assertEquals("2 " + context().getString(R.string.push_eventos_finalizados), String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT)), String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // The summary opens home with the show_act action, not either event's own.
        assertEquals("show_act", opened(n).getBundleExtra("batchPushPayload").getString("action"));

        // clearing it runs DeleteService, which forgets the stored events: the next one stands alone
        Intent delete = shadowOf(n.deleteIntent).getSavedIntent();
        // Starts DeleteService with the saved delete intent, flags 0 and start id 1.
        Robolectric.buildService(DeleteService.class, delete).create().startCommand(0, 1);
        assertEquals(0, NotificationController.getInstance().storedEvents(context()).length);
        push("action", "show_event", "id", "115", "summary", "true", "result", "won", "msg", "Valencia 2-0: won");
        assertNull(notifications().getNotification(MyFirebaseMessagingService.EVENTS_ID).extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
    }

    @Test
    public void aFollowIsRemovedByItsIdPastOneWithoutId() {
        // The first follow has no id; removing "3" must skip it and remove only the second.
        push("action", "show_user", "summary", "true", "msg", "laura follows you");
        push("action", "show_user", "id", "3", "summary", "true", "msg", "marco follows you");
        NotificationController.getInstance().removePendingFollow(context(), "3");
        NotificationFollower[] follows = NotificationController.getInstance().getFollows(context());
        assertEquals(1, follows.length);
        assertEquals("laura follows you", follows[0].getInfo());
    }

    @Test
    public void nothingShowsWhileTheSwitchOfEditProfileIsOff() throws Exception {
        signIn();
        // the profile's user, as ProfileFragment hands it to edit profile
        User[] profile = new User[1];
        // User 1 is fetched from the web service; only onSuccess fills the array, so an error
        // keeps the await below waiting.
        WebService.getInstance().getInfoUserGeneral(context(), "1", new WebService.PlayFullBetCallBack<User>() {
            @Override public void onSuccess(ArrayList<User> users) { profile[0] = users.get(0); }
            @Override public void onError(PlayFullBetError error) { }
            @Override public void onFailure(Exception e) { }
        });
        await(() -> profile[0] != null);
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class,
                new Intent(context(), EditProfileActivity.class).putExtra("user", profile[0])).setup().get();
        SwitchCompat notificationsSwitch = edit.findViewById(R.id.editNotifications);
        // The switch starts checked; clicking it turns notifications off, and a second click turns
        // them on again.
        assertTrue(notificationsSwitch.isChecked());

        notificationsSwitch.performClick();
        push("action", "show_event", "id", "101", "msg", "Starts soon");
        assertEquals(0, notifications().size());

        notificationsSwitch.performClick();
        push("action", "show_event", "id", "101", "msg", "Starts soon");
        assertEquals(1, notifications().size());
    }
}
