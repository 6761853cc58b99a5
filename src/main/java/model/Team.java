/*
 * Holds a team's events. The getter returns the stored list itself, so changes made through it
 * show up in the team.
 */
package model;

import java.util.ArrayList;

/**
 * A team with its events.
 */
public class Team {

    private ArrayList<Event> events;

    public ArrayList<Event> getEvents() {
        return events;
    }

    public void setEvents(ArrayList<Event> events) {
        this.events = events;
    }
}
