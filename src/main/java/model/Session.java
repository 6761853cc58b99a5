/*
 * Carries the login answer: user id, auth token, name, avatar, coin counts, reload time and daily
 * bonus. It is Serializable because User.saveUser writes the session inside the stored user, so
 * any field added here must also be serializable, or saving fails and is only logged.
 */
package model;

import java.io.Serializable;

/**
 * The signed-in session the server returns on login; fields are named after the JSON keys.
 */
public class Session implements Serializable {

    /**
     * id, auth_token, username and avatar have no setters in this class.
     */
    private int id;
    private String auth_token;
    private String username;
    private String avatar;
    private int points;
    private int total_points;
    private String reload_at;
    private DailyBonus daily_bonus;

    public int getId() {
        return id;
    }

    public String getAuth_token() {
        return auth_token;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getTotal_points() {
        return total_points;
    }

    public void setTotal_points(int total_points) {
        this.total_points = total_points;
    }

    public String getReload_at() {
        return reload_at;
    }

    public void setReload_at(String reload_at) {
        this.reload_at = reload_at;
    }

    public void setDaily_bonus(DailyBonus daily_bonus) {
        this.daily_bonus = daily_bonus;
    }
}
