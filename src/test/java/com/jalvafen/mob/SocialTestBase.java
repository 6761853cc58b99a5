package com.jalvafen.mob;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import application.PlayFulBetApplication;
import model.PlayFullBetError;
import webservices.WebService;

/** What the pools, pick-sheets, friends, profile, activity and rewards tests share. */
abstract class SocialTestBase extends AppTestBase {

    /** Signs in demo and opens the home screen on the given section, as the drawer does. */
    static HomeActivity home(int section) throws Exception {
        signIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.selectItem(section);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return home;
    }

    /** A callback that keeps what the app's web service hands it. */
    static class Recorder<T> implements WebService.PlayFullBetCallBack<T> {
        final List<T> data = new ArrayList<>();
        final List<String> errors = java.util.Collections.synchronizedList(new ArrayList<>());
        boolean done;

        public void onSuccess(ArrayList<T> result) {
            data.addAll(result);
            done = true;
        }

        public void onError(PlayFullBetError error) {
            errors.add(error.getError());
            done = true;
        }

        public void onFailure(Exception e) {
            done = true;
        }
    }

    /** The activity the given one started last, built as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The texts of the shown views with this id, in screen order. */
    static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        collect(root, id, out);
        return out;
    }

    private static void collect(View v, int id, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v.getId() == id && v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int points() {
        return PlayFulBetApplication.getCurrentUser().getSession().getPoints();
    }

    /** What the server holds, read as demo. */
    static JsonElement serverGet(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestProperty("Authorization", "Token token=demo-token");
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in);
        }
    }
}
