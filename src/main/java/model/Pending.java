/*
 * Holds the coins a user has pending on one event, draw or tournament, together with its name,
 * icon, type and sport. The fields are plain values with getters and setters.
 */
package model;

/**
 * Coins the user has pending on an event, draw or tournament.
 */
public class Pending {

    private String eventName;
    private long idEvent;
    /**
     * Coins are held as a long here, unlike the int points of the other model classes.
     */
    private long points;
    private String icon;
    private String type;
    private Sport sport;

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public long getIdEvent() {
        return idEvent;
    }

    public void setIdEvent(long idEvent) {
        this.idEvent = idEvent;
    }

    public long getPoints() {
        return points;
    }

    public void setPoints(long points) {
        this.points = points;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Sport getSport() {
        return sport;
    }

    public void setSport(Sport sport) {
        this.sport = sport;
    }
}
