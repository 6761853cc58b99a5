/*
 * Singleton holding pending event and follower notifications in memory, mirrored as Gson JSON
 * arrays in SharedPreferences so summaries survive a process restart. getEvents and getFollows
 * load a list from storage only when it is empty in memory. Every add and remove rewrites that
 * whole list to storage. A list must therefore be loaded before anything is added to it, or the
 * save replaces the stored entries with only the in-memory ones.
 */
package push;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvedex.LogBZ;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

public class NotificationController {
    private static NotificationController instance;

    private static final String FOLLOWS_JSON = "FOLLOWS_JSON";
    private static final String EVENTS_JSON = "EVENTS_JSON";

    /**
     * Id of the first fixed summary notification that posted a pending event.
     */
    private ArrayList<NotificationEvent> events;
    private ArrayList<NotificationFollower> follows;

    public NotificationController(){
        events = new ArrayList<>();
        follows = new ArrayList<>();
    }

    public static NotificationController getInstance(){
        if(instance == null){
            instance = new NotificationController();
        }
        return instance;
    }

    public NotificationEvent[] getEvents(Context c){
        // An empty list counts as not yet loaded. After everything is removed, each call rereads
        // storage, which then yields an empty array.
        if(events.isEmpty()){
            NotificationEvent[] storedEvents = storedEvents(c);
            // The array is copied into a resizable list, because addPendingNew later appends to
            // it.
            events = new ArrayList<>(Arrays.asList(storedEvents));
            return storedEvents;
        }
        return events.toArray(new NotificationEvent[0]);
    }

    public NotificationFollower[] getFollows(Context c){
        if(follows.isEmpty()){
            NotificationFollower[] storedFollows = storedFollows(c);
            follows = new ArrayList<>(Arrays.asList(storedFollows));
            return storedFollows;
        }
        return follows.toArray(new NotificationFollower[0]);
    }

    /**
     * Followers and events are stored; any other subtype (a link) is not.
     */
    public void addPendingNew(Context c,NotificationPush notification){
        if(notification instanceof NotificationFollower){
            NotificationFollower follow = (NotificationFollower) notification;
            follows.add(follow);
            saveFollows(c,follows);
        }else if(notification instanceof NotificationEvent){
            NotificationEvent event = (NotificationEvent) notification;
            events.add(event);
            saveEvents(c,events);
        }
    }

    /**
     * Removes only the first entry with this id.
     */
    public void removePendingEvent(Context c,String id){
        for (int i = 0; i < events.size(); i++) {
            NotificationPush notificationEvent = events.get(i);
            if(Objects.equals(notificationEvent.getId(), id)){
                events.remove(i);
                break;
            }
        }
        // Saves even when no entry matched, rewriting the same list.
        saveEvents(c,events);
    }

    public void removePendingFollow(Context c,String id){
        for (int i = 0; i < follows.size(); i++) {
            NotificationPush notificationFollow = follows.get(i);
            if(Objects.equals(notificationFollow.getId(), id)){
                follows.remove(i);
                break;
            }
        }
        saveFollows(c,follows);
    }

    public void removeAllPendingEvents(Context c){
        // A null context clears nothing, not even the in-memory list. Removing the key makes the
        // next read fall back to "[]".
        if(c != null){
            getPreferences(c).edit().remove(EVENTS_JSON).apply();
            events = new ArrayList<>();
        }
    }

    public void removeAllPendingFollows(Context c){
        if(c != null){
            getPreferences(c).edit().remove(FOLLOWS_JSON).apply();
            follows = new ArrayList<>();
        }
    }

    public void removeAllPendings(Context c){
        removeAllPendingEvents(c);
        removeAllPendingFollows(c);
    }

    private SharedPreferences getPreferences(Context c){
        // Both lists share this preferences file under separate keys.
        return c.getSharedPreferences("playfulbetPreferences", Context.MODE_PRIVATE);
    }

    public NotificationEvent[] storedEvents(Context c) {
        SharedPreferences preferences = getPreferences(c);
        // A missing key reads as "[]", an empty array. Any parse failure is logged and also yields
        // an empty array.
        String eventsJson = preferences.getString(EVENTS_JSON, "[]");
        NotificationEvent[] storedEvents;
        try {
            Gson gson = new Gson();
            storedEvents = gson.fromJson(eventsJson, NotificationEvent[].class);
        } catch (Exception e) {
            LogBZ.printStackTrace(e);
            storedEvents = new NotificationEvent[0];
        }

        return storedEvents;
    }

    public NotificationFollower[] storedFollows(Context c) {
        SharedPreferences preferences = getPreferences(c);
        String followsJson = preferences.getString(FOLLOWS_JSON, "[]");
        NotificationFollower[] storedFollows;
        try {
            Gson gson = new Gson();
            storedFollows = gson.fromJson(followsJson, NotificationFollower[].class);
        } catch (Exception e) {
            LogBZ.printStackTrace(e);
            storedFollows = new NotificationFollower[0];
        }

        return storedFollows;
    }

    private void saveEvents(Context c, ArrayList<NotificationEvent> events) {
        Gson gson = new Gson();
        // Serializes the whole list, so every save overwrites the stored array.
        String eventsJson = gson.toJson(events);
        getPreferences(c).edit().putString(EVENTS_JSON, eventsJson).apply();
    }

    private void saveFollows(Context c, ArrayList<NotificationFollower> follows) {
        Gson gson = new Gson();
        String followsJson = gson.toJson(follows);
        getPreferences(c).edit().putString(FOLLOWS_JSON, followsJson).apply();
    }
}
