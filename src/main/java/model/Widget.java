/*
 * Holds the widget's summary: level, rating, coins, and the counts of pending and live events. The
 * fields have getters only, so this class offers no way to change them after the object is built.
 */
package model;

/**
 * The user summary shown by the home-screen widget.
 */
public class Widget {

    private int level;
    private String rating;
    private int points;
    private int pending_events;
    private int live_events;

    public int getLevel() {
        return level;
    }

    public String getRating() {
        return rating;
    }

    public int getPoints() {
        return points;
    }

    public int getPending_events() {
        return pending_events;
    }

    public int getLive_events() {
        return live_events;
    }
}
