/*
 * Holds one activity-feed entry as plain fields with setters and a few getters. Its only logic is
 * isReferralPromotion, which classifies the entry by looking for a marker inside its type text.
 */
package model;

import java.util.Date;

/**
 * One entry of the activity feed.
 */
public class Actividad {

    private String id;
    private String defaultString;
    private String typeIcon;
    /**
     * Type tag of the entry. isReferralPromotion tests it with contains, so any tag that merely
     * includes the referral marker counts as a referral entry.
     */
    private String type;
    private String eventId;
    private String eventName;
    private String avatarId;
    private String avatarName;
    private String avatarUrl;
    /**
     * Coin amount of the entry, held as an int.
     */
    private int points;
    private String sportName;
    private String userId;
    private String userName;
    /**
     * Creation and update times are kept as java.util.Date objects rather than as server text.
     */
    private Date createdDate;
    private Date updatedDate;

    public void setId(String id) {
        this.id = id;
    }

    public String getDefaultString() {
        return defaultString;
    }

    public void setDefaultString(String defaultString) {
        this.defaultString = defaultString;
    }

    public String getTypeIcon() {
        return typeIcon;
    }

    public void setTypeIcon(String typeIcon) {
        this.typeIcon = typeIcon;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Entries about coins won through a referred user.
     */
    public boolean isReferralPromotion() {
        // This is a substring test, not equality, so a longer tag that includes this marker also
        // matches. setType must be called first: with a null type, contains throws
        // NullPointerException instead of returning false.
        return type.contains("Feed::ReferralPromotion");
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(String avatarId) {
        this.avatarId = avatarId;
    }

    public String getAvatarName() {
        return avatarName;
    }

    public void setAvatarName(String avatarName) {
        this.avatarName = avatarName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public String getSportName() {
        return sportName;
    }

    public void setSportName(String sportName) {
        this.sportName = sportName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public void setUpdatedDate(Date updatedDate) {
        this.updatedDate = updatedDate;
    }
}
