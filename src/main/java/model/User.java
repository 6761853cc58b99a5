/*
 * Serves both as a user sent by the server and as the signed-in user. loadUser and saveUser
 * round-trip the whole object, session and provider included, through Java serialization, Base64
 * and one private SharedPreferences entry. logout removes that entry and clears the login fields
 * in memory. getPercentageCoins derives the share of coins in play from points and total_points.
 */
package model;

import android.content.Context;
import android.util.Base64;

import com.galvedex.LogBZ;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A user as the server sends it (fields named after the JSON keys), and the signed-in user with its
 * session and login provider. The signed-in user is kept across starts in the
 * "playfulbetPreferences" file, written with Java serialization.
 */
public class User implements Serializable {

    /**
     * loadUser, saveUser and logout all use this file and key; changing either one loses any user
     * already stored.
     */
    private static final String PREFERENCES = "playfulbetPreferences";
    private static final String KEY_USER = "user";

    private int id;
    private String username;
    private String avatar;
    private String profile_background;
    private String rating;
    private String affinity;
    private int level;
    private String country_code;
    private String time_zone;
    private int points;
    private int total_points;
    private ArrayList<Long> bets_stats;
    private ArrayList<String> fitness;
    private String xp_percent;
    private boolean following;
    private int followeds_count;
    private int followers_count;
    private int referrals_count;
    private String reload_at;
    private int promotion_bonus;
    private DailyBonus daily_bonus;
    private UserInfo userInfo;

    /**
     * These login fields are serialized with the rest of the object by saveUser. Whatever they
     * hold must be serializable, or saving fails and the failure is only logged.
     */
    private boolean userLogued;
    private Session session;
    private Provider provider;

    /**
     * Reads the stored signed-in user, or gives an empty one (not logged) when none is stored or
     * it cannot be read.
     */
    public static User loadUser(Context context) {
        // A missing entry gives null and skips decoding.
        String stored = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY_USER, null);
        if (stored != null) {
            try {
                // Decoding mirrors saveUser: Base64 with DEFAULT flags, then object
                // deserialization. A stored form that no longer matches this class can fail here
                // and falls back to an empty user.
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(stored, Base64.DEFAULT)));
                User user = (User) in.readObject();
                in.close();
                return user;
            } catch (Exception e) {
                LogBZ.printStackTrace(e);
            }
        }
        // The fallback has userLogued false and a null session and provider, so callers should
        // check isUserLogued rather than test for null.
        return new User();
    }

    public void saveUser(Context context) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            // Writes this object with every non-transient field, session and provider included.
            out.writeObject(this);
            out.close();
            // commit writes synchronously on the calling thread, and its boolean result is not
            // checked.
            context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                    .putString(KEY_USER, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).commit();
        } catch (Exception e) {
            LogBZ.printStackTrace(e);
        }
    }

    /**
     * Forgets the stored user; this user is left without session, provider or login.
     */
    public void logout(Context context) {
        // Removes the stored entry first, then clears the login state. Other fields, such as
        // username and points, keep their values.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().remove(KEY_USER).commit();
        userLogued = false;
        session = null;
        provider = null;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getProfile_background() {
        return profile_background;
    }

    public String getRating() {
        return rating;
    }

    public String getAffinity() {
        return affinity;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getCountry_code() {
        return country_code;
    }

    public String getTime_zone() {
        return time_zone;
    }

    public int getPoints() {
        return points;
    }

    public int getTotal_points() {
        return total_points;
    }

    /**
     * Share of the total coins that is in play (total minus available), as a whole percent.
     */
    public int getPercentageCoins() {
        // Example: total 200 and points 50 give (200-50)*100/200 = 75. Integer division truncates,
        // so total 3 and points 2 give 33. A zero total gives 0 instead of dividing by zero.
        return total_points == 0 ? 0 : (total_points - points) * 100 / total_points;
    }

    public ArrayList<Long> getBets_stats() {
        return bets_stats;
    }

    public ArrayList<String> getFitness() {
        return fitness;
    }

    public String getXp_percent() {
        return xp_percent;
    }

    public boolean isFollowing() {
        return following;
    }

    public int getFolloweds_count() {
        return followeds_count;
    }

    public void setFolloweds_count(int followeds_count) {
        this.followeds_count = followeds_count;
    }

    public int getFollowers_count() {
        return followers_count;
    }

    public void setFollowers_count(int followers_count) {
        this.followers_count = followers_count;
    }

    public int getReferrals_count() {
        return referrals_count;
    }

    public void setReferrals_count(int referrals_count) {
        this.referrals_count = referrals_count;
    }

    public String getReload_at() {
        return reload_at;
    }

    public void setPromotion_bonus(int promotion_bonus) {
        this.promotion_bonus = promotion_bonus;
    }

    public DailyBonus getDaily_bonus() {
        return daily_bonus;
    }

    public void setDaily_bonus(DailyBonus daily_bonus) {
        this.daily_bonus = daily_bonus;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * TwitterProvider.updateUser sets this to true, and logout sets it to false.
     */
    public boolean isUserLogued() {
        return userLogued;
    }

    public void setUserLogued(boolean userLogued) {
        this.userLogued = userLogued;
    }

    public Session getSession() {
        return session;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public Provider getProvider() {
        return provider;
    }

    public void setProvider(Provider provider) {
        this.provider = provider;
    }
}
