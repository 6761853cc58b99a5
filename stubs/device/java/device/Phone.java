/*
 * Runs the app under Robolectric in place of the phone's system: each typed command runs, then the
 * main looper and the back stack are moved on for a fixed time. Of Android's task rules, only the
 * CLEAR_TASK, CLEAR_TOP and SINGLE_TOP flags and the singleTop launch mode are followed. In any
 * other case a start pushes a new entry onto the one stack, whatever the target's launch mode or
 * task affinity.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Checkable;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Device stand-in (not part of the app): the phone's part under Robolectric, and no more. It launches the app's
 * launcher activity, starts the activities the app asks for, keeps the back stack, delivers results, finishes what
 * the app finishes, answers intents for activities outside the app with RESULT_OK and the intent itself, and lets
 * the main looper and the network callbacks run between typed commands (see {@link #HELP}).
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {

    static final String HELP = "commands (ID@N: the N-th view of that id): screen | tap ID|\"text\" | longtap ID|\"text\" | type ID text | done ID | menu ID"
            + " | swipe ID left|right|up|down | back | dialog positive|negative|neutral|\"text\" | wait MS | shot FILE.png | push key=value ..."
            + " | notifications | open N | clear N | widget | quit";

    /** One activity of the back stack, with the request that started it. */
    static class Entry {
        ActivityController<? extends Activity> controller;
        Intent request;
        int requestCode;
    }

    private final List<Entry> stack = new ArrayList<>();
    private Application app;
    private Toast lastToast;
    /** The placed widget, searched by tap after the app's windows. */
    private View homeScreen;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        String source = System.getProperty("device.commands", "-");
        InputStream input = "-".equals(source) ? System.in : new FileInputStream(source);
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
        settle(1500);
        System.out.println(HELP);
        BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
        for (String line; (line = reader.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            if (line.equals("quit")) break;
            try {
                command(line);
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
            settle(1200);
        }
    }

    private void command(String line) throws Exception {
        String[] words = line.split("\\s+", 3);
        String arg = words.length > 1 ? line.substring(words[0].length()).trim() : "";
        switch (words[0]) {
            case "screen": screen(); break;
            case "tap": touch(find(arg)); break;
            case "longtap": find(arg).performLongClick(); break;
            case "swipe": swipe(find(words[1]), words.length > 2 ? words[2] : "left"); break;
            case "type": ((TextView) find(words[1])).setText(words.length > 2 ? words[2] : ""); break;
            case "done": ((TextView) find(arg)).onEditorAction(EditorInfo.IME_ACTION_DONE); break;
            case "menu": menu(arg); break;
            case "back": top().controller.get().onBackPressed(); break;
            case "dialog": dialog(arg); break;
            case "wait": settle(Long.parseLong(arg)); break;
            case "shot": shot(arg); break;
            case "push": push(arg); break;
            case "notifications": notifications(); break;
            case "open": open(Integer.parseInt(arg), false); break;
            case "clear": open(Integer.parseInt(arg), true); break;
            case "widget": widget(); break;
            default: System.out.println(HELP);
        }
    }

    // ---- the back stack ----

    private Entry top() {
        if (stack.isEmpty()) throw new IllegalStateException("no activity is shown");
        return stack.get(stack.size() - 1);
    }

    /** Starts an intent as the system would: an activity of the app, or an answer for one outside it. */
    private void start(Intent intent, int requestCode) throws Exception {
        // Unlike Android, which shows a prompt the user may deny, every requested permission is
        // granted with no prompt. The result codes are all 0, which is
        // PackageManager.PERMISSION_GRANTED.
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            grant(intent, requestCode);
            return;
        }
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        ActivityInfo target = info == null ? null : info.activityInfo;
        if (target == null || !app.getPackageName().equals(target.packageName)) {
            System.out.println("outside the app: " + intent + (requestCode >= 0 ? ", answered RESULT_OK" : ""));
            // A device hands such an intent to another app, which sets its own result, and throws
            // ActivityNotFoundException when nothing resolves. Here any request with a code gets
            // RESULT_OK at once, with the request itself as data.
            if (requestCode >= 0 && !stack.isEmpty()) {
                shadowOf(top().controller.get()).receiveResult(intent, Activity.RESULT_OK, intent);
            }
            return;
        }
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) close(stack.remove(stack.size() - 1));
        }
        Entry same = null;
        for (Entry e : stack) if (e.controller.get().getClass().getName().equals(target.name)) same = e;
        boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || target.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
        // On Android, CLEAR_TOP without single-top finishes a standard activity's instance and
        // creates a new one. Here the found instance is always kept and given onNewIntent.
        if (same != null && ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || (singleTop && same == top()))) {
            while (top() != same) close(stack.remove(stack.size() - 1));
            same.controller.newIntent(intent);
            System.out.println("new intent to " + same.controller.get().getClass().getSimpleName());
            if (same.controller.get().isFinishing()) return;
            same.controller.resume();
            return;
        }
        if (!stack.isEmpty()) top().controller.pause();
        Entry entry = new Entry();
        entry.request = intent;
        entry.requestCode = requestCode;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(target.name);
        entry.controller = Robolectric.buildActivity(type, intent);
        // The caller is stopped before the new activity is created; on a device, its onStop comes
        // after the new one is resumed.
        if (stack.size() > 0) stack.get(stack.size() - 1).controller.stop();
        stack.add(entry);
        entry.controller.setup();
        System.out.println("now: " + type.getSimpleName());
    }

    /** The permission prompt, answered as a person who allows. */
    private void grant(Intent request, int requestCode) {
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        shadowOf(app).grantPermissions(names);
        int[] results = new int[names.length];
        System.out.println("permission asked, allowed: " + String.join(", ", names));
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(top().controller.get()).receiveResult(request, Activity.RESULT_OK, answer);
    }

    private void close(Entry entry) {
        try {
            entry.controller.pause().stop().destroy();
        } catch (RuntimeException ignored) {
            // already paused or destroyed by the app
        }
    }

    /** Moves the stack on: starts what was asked, pops finished activities (delivering their results). */
    private boolean step() throws Exception {
        boolean moved = false;
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            ResolveInfo info = app.getPackageManager().resolveService(service, 0);
            if (info == null) continue;
            @SuppressWarnings("unchecked")
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
            // Each start builds a fresh service with onCreate and one onStartCommand (start id 1).
            // A device reuses a running service and counts start ids up.
            Robolectric.buildService(type, service).create().startCommand(0, 1);
            moved = true;
        }
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
            start(next.intent, next.requestCode);
            moved = true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            Activity activity = entry.controller.get();
            if (!activity.isFinishing() && !activity.isDestroyed()) continue;
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            close(entry);
            moved = true;
            if (wasTop && !stack.isEmpty()) {
                Entry caller = top();
                caller.controller.restart();
                if (entry.requestCode >= 0) {
                    ShadowActivity finished = shadowOf(activity);
                    shadowOf(caller.controller.get()).receiveResult(entry.request, finished.getResultCode(), finished.getResultIntent());
                }
                caller.controller.resume();
                System.out.println("now: " + caller.controller.get().getClass().getSimpleName());
            } else if (stack.isEmpty()) {
                System.out.println("the app has no screen open");
            }
        }
        return moved;
    }

    /** Lets the app run for the given time: the main looper (its clock too) and the network threads. */
    private void settle(long millis) throws Exception {
        for (long passed = 0; passed < millis; passed += 20) {
            // Each 20 ms of looper time also waits 20 ms of real time, so network threads outside
            // the looper get time to answer.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            while (step()) shadowOf(Looper.getMainLooper()).idle();
            if (!stack.isEmpty()) scroll(top().controller.get().getWindow().getDecorView());
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** What each drawn frame does: scrolling and sliding views move on. */
    private void scroll(View view) {
        view.computeScroll();
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) scroll(((ViewGroup) view).getChildAt(i));
    }

    // ---- finding and touching views ----

    /** The windows a person sees, bottom to top: the current activity, then its dialogs and popups. */
    private List<View> windows() throws Exception {
        List<View> roots = new ArrayList<>();
        View activityRoot = stack.isEmpty() ? null : top().controller.get().getWindow().getDecorView();
        if (activityRoot != null) roots.add(activityRoot);
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        Field field = global.getDeclaredField("mViews");
        field.setAccessible(true);
        List<Activity> activities = new ArrayList<>();
        for (Entry e : stack) activities.add(e.controller.get());
        for (Object o : new ArrayList<>((List<?>) field.get(instance))) {
            View v = (View) o;
            boolean ofActivity = false;
            for (Activity a : activities) ofActivity |= a.getWindow().getDecorView() == v;
            if (!ofActivity && v.isShown()) roots.add(v);
        }
        return roots;
    }

    /** The view an id or "text" names on the screen, topmost window first; ID@N is the N-th of several. */
    private View find(String what) throws Exception {
        int at = what.matches(".*@\\d+") ? what.lastIndexOf('@') : what.length();
        int n = at < what.length() ? Integer.parseInt(what.substring(at + 1)) : 1;
        List<View> roots = windows();
        if (homeScreen != null) roots.add(0, homeScreen);
        List<View> found = new ArrayList<>();
        for (int i = roots.size() - 1; i >= 0; i--) collect(roots.get(i), what.substring(0, at), found);
        if (found.size() < n) throw new IllegalArgumentException("no view " + what + " on the screen");
        return found.get(n - 1);
    }

    private View find(View root, String what) {
        List<View> found = new ArrayList<>();
        collect(root, what, found);
        return found.isEmpty() ? null : found.get(0);
    }

    private void collect(View view, String what, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (what.startsWith("\"")) {
            String text = what.replace("\"", "");
            if (view instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) view).getText()).trim())) found.add(view);
        } else if (what.equals(idName(view))) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), what, found);
        }
    }

    /** A finger's touch down and up at the view's centre, so touch listeners run as well as click listeners. */
    private void touch(View view) {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        // A view with no size, or outside a window, gets performClick alone, so its touch
        // listeners don't run.
        if (view.getWidth() == 0 || view.getHeight() == 0 || !view.isAttachedToWindow()) {
            view.performClick();
            return;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long time = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A finger's drag across the view: left (the next page), right, up (further down a list) or down. */
    private void swipe(View view, String direction) throws Exception {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        boolean across = direction.equals("left") || direction.equals("right");
        int sign = direction.equals("left") || direction.equals("up") ? -1 : 1;
        float length = across ? view.getWidth() : view.getHeight();
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        float start = (across ? x : y) - sign * length * 0.3f, step = sign * length * 0.06f;
        View root = view.getRootView();
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float moved = start + Math.min(i, 10) * step;
            root.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, action, across ? moved : x, across ? y : moved, 0));
        }
    }

    private void menu(String id) {
        Activity activity = top().controller.get();
        // "home" is the Up (or drawer) button of the action bar
        int itemId = id.equals("home") ? android.R.id.home : activity.getResources().getIdentifier(id, "id", app.getPackageName());
        if (itemId == 0) throw new IllegalArgumentException("no id " + id);
        Menu menu = shadowOf(activity).getOptionsMenu();
        MenuItem item = menu == null ? null : menu.findItem(itemId);
        if (item == null) shadowOf(activity).clickMenuItem(itemId);
        else activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
    }

    private void dialog(String button) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) throw new IllegalStateException("no dialog is open");
        int which = button.equals("positive") ? AlertDialog.BUTTON_POSITIVE
                : button.equals("negative") ? AlertDialog.BUTTON_NEGATIVE
                : button.equals("neutral") ? AlertDialog.BUTTON_NEUTRAL : 0;
        View view = null;
        if (which != 0 && dialog instanceof AlertDialog) view = ((AlertDialog) dialog).getButton(which);
        if (which != 0 && dialog instanceof androidx.appcompat.app.AlertDialog) view = ((androidx.appcompat.app.AlertDialog) dialog).getButton(which);
        if (view == null) view = find(dialog.getWindow().getDecorView(), which != 0 ? button : "\"" + button.replace("\"", "") + "\"");
        if (view == null) throw new IllegalArgumentException("no button " + button);
        view.performClick();
    }

    // ---- showing the screen ----

    private void screen() throws Exception {
        if (stack.isEmpty()) {
            System.out.println("(no screen open)");
        } else {
            Activity activity = top().controller.get();
            System.out.println("== " + activity.getClass().getSimpleName() + (activity.getTitle() != null ? " \"" + activity.getTitle() + "\"" : ""));
        }
        List<View> roots = windows();
        for (int i = 0; i < roots.size(); i++) {
            if (i > 0) System.out.println("-- window on top:");
            print(roots.get(i), 1);
        }
        Menu menu = stack.isEmpty() ? null : shadowOf(top().controller.get()).getOptionsMenu();
        if (menu != null) {
            StringBuilder items = new StringBuilder();
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item.isVisible()) items.append(" [").append(idName(item.getItemId())).append(" \"").append(item.getTitle()).append("\"]");
            }
            if (items.length() > 0) System.out.println("menu:" + items);
        }
        if (lastToast != null) System.out.println("last toast: " + ShadowToast.getTextOfLatestToast());
    }

    private void print(View view, int depth) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = idName(view);
        StringBuilder line = new StringBuilder();
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            line.append(" \"").append(text.getText()).append("\"");
            if (text.getText().length() == 0 && text.getHint() != null) line.append(" hint \"").append(text.getHint()).append("\"");
        }
        if (!view.isEnabled()) line.append(" (disabled)");
        if (view instanceof Checkable) line.append(((Checkable) view).isChecked() ? " (checked)" : " (unchecked)");
        if (view.isSelected()) line.append(" (selected)");
        if (line.length() > 0 && view.isAttachedToWindow() && !view.getGlobalVisibleRect(new Rect())) line.append(" (off screen)");
        boolean shown = id != null || line.length() > 0;
        if (shown) {
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < depth; i++) out.append("  ");
            out.append(view.getClass().getSimpleName());
            if (id != null) out.append(" #").append(id);
            System.out.println(out.append(line));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), shown ? depth + 1 : depth);
        }
    }

    private String idName(View view) {
        return view.getId() == View.NO_ID ? null : idName(view.getId());
    }

    private String idName(int id) {
        try {
            String name = app.getResources().getResourceEntryName(id);
            return app.getResources().getResourcePackageName(id).equals("android") ? null : name;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void shot(String file) throws Exception {
        if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            System.out.println("no picture: screenshots need Robolectric's native graphics, which this machine lacks");
            return;
        }
        List<View> roots = windows();
        View base = roots.get(0);
        Bitmap bitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : roots) {
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }

    // ---- push and notifications ----

    private void push(String pairs) throws Exception {
        Bundle data = new Bundle();
        for (String pair : pairs.split("\\s+(?=[A-Za-z_]+=)")) {
            int eq = pair.indexOf('=');
            if (eq > 0) data.putString(pair.substring(0, eq), pair.substring(eq + 1).replace("\"", ""));
        }
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        @SuppressWarnings("unchecked")
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(services.get(0).serviceInfo.name);
        Service service = Robolectric.buildService(type).create().get();
        type.getMethod("onMessageReceived", com.google.firebase.messaging.RemoteMessage.class)
                .invoke(service, new com.google.firebase.messaging.RemoteMessage(data));
        System.out.println("push delivered to " + type.getSimpleName());
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void notifications() {
        StatusBarNotification[] all = notificationManager().getActiveNotifications();
        if (all.length == 0) System.out.println("(no notifications)");
        for (int i = 0; i < all.length; i++) {
            Notification n = all[i].getNotification();
            System.out.println(i + ": \"" + n.extras.getCharSequence(Notification.EXTRA_TITLE) + "\" \""
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT) + "\" channel " + n.getChannelId());
            CharSequence[] lines = n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
            if (lines != null) for (CharSequence l : lines) System.out.println("     " + l);
        }
    }

    /** Opens notification N (its content intent), or with clear swipes it away (its delete intent). */
    private void open(int index, boolean clear) throws Exception {
        StatusBarNotification posted = notificationManager().getActiveNotifications()[index];
        Notification n = posted.getNotification();
        if (clear || (n.flags & Notification.FLAG_AUTO_CANCEL) != 0) notificationManager().cancel(posted.getTag(), posted.getId());
        PendingIntent pending = clear ? n.deleteIntent : n.contentIntent;
        if (pending == null) return;
        if (shadowOf(pending).isActivity()) start(shadowOf(pending).getSavedIntent(), -1);
        else pending.send();
    }

    // ---- the home-screen widget ----

    private void widget() throws Exception {
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(
                new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName()), PackageManager.GET_META_DATA);
        @SuppressWarnings("unchecked")
        Class<? extends AppWidgetProvider> type = (Class<? extends AppWidgetProvider>) Class.forName(receivers.get(0).activityInfo.name);
        int layout = app.getResources().getIdentifier("appwidget_layout", "layout", app.getPackageName());
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int id = shadowOf(manager).createWidget(type, layout);
        settle(1500);
        System.out.println("== widget " + type.getSimpleName());
        homeScreen = shadowOf(manager).getViewFor(id);
        print(homeScreen, 1);
    }
}
