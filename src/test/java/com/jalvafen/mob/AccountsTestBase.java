package com.jalvafen.mob;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import model.PlayFullBetError;
import model.User;
import webservices.WebService;

/** What the start and accounts tests share: the screens a screen opens, the messages it shows. */
abstract class AccountsTestBase extends AppTestBase {

    /** True (and taken off the queue) once the app has asked to open the given screen next. */
    static boolean opens(Activity from, Class<? extends Activity> screen) {
        Intent next = shadowOf(from).peekNextStartedActivity();
        if (next == null || next.getComponent() == null || !next.getComponent().getClassName().equals(screen.getName()))
            return false;
        shadowOf(from).getNextStartedActivity();
        return true;
    }

    /** The message of the simple dialog on top, or null. */
    static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    static String text(Activity screen, int id) {
        TextView view = screen.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** The user as the server now has it. */
    static User serverUser(int id) throws Exception {
        ArrayList<ArrayList<User>> answer = new ArrayList<>();
        WebService.getInstance().getInfoUserGeneral(context(), String.valueOf(id), new WebService.PlayFullBetCallBack<User>() {
            @Override public void onSuccess(ArrayList<User> users) { answer.add(users); }
            @Override public void onError(PlayFullBetError error) { }
            @Override public void onFailure(Exception e) { }
        });
        await(() -> !answer.isEmpty());
        return answer.get(0).get(0);
    }

    /** The sync the 60 s timer has scheduled, or null. */
    static TimerTask scheduledSync() {
        try {
            Field field = SyncController.class.getDeclaredField("timer");
            field.setAccessible(true);
            Timer timer = (Timer) field.get(SyncController.getInstance());
            if (timer == null) return null;
            Field queue = Timer.class.getDeclaredField("queue");
            queue.setAccessible(true);
            Object tasks = queue.get(timer);
            Field array = tasks.getClass().getDeclaredField("queue");
            array.setAccessible(true);
            return (TimerTask) ((Object[]) array.get(tasks))[1];
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
