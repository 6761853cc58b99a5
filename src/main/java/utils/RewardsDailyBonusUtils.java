/*
 * Tracks a daily reward ladder and an extra-bonus ladder in a RewardDailyBonus stored as JSON
 * under one preference key. loadFromPreferences rebuilds the object, recomputes extra-bonus
 * eligibility from the session's points, and resets positions whose stored day of the year is not
 * today. incrementPosition advances whichever ladder is active and saves.
 */
package utils;

import application.PlayFulBetApplication;

import com.google.gson.Gson;

import java.util.Calendar;

import model.RewardDailyBonus;

public class RewardsDailyBonusUtils {

    /**
     * The extra ladder takes precedence while extraBonus is set. From 0 it climbs to 3, and the
     * next call turns extra off and leaves the position at 3. The daily position climbs from 0 to
     * 4 and then stays at 4.
     */
    public static void incrementPosition(RewardDailyBonus rewardDailyBonus) {
        if (rewardDailyBonus.isExtraBonus()) {
            if (rewardDailyBonus.getPositionExtra() >= 3) {
                rewardDailyBonus.setExtraBonus(false);
            } else {
                rewardDailyBonus.setPositionExtra(rewardDailyBonus.getPositionExtra() + 1);
            }
        } else {
            if (rewardDailyBonus.getPositionDaily() < 4) {
                rewardDailyBonus.setPositionDaily(rewardDailyBonus.getPositionDaily() + 1);
            }
        }
        saveToPreferences(rewardDailyBonus);
    }

    public static void resetDailyBonus(RewardDailyBonus rewardDailyBonus) {
        resetDaily(rewardDailyBonus);
        resetExtra(rewardDailyBonus);
    }

    private static void resetDaily(RewardDailyBonus rewardDailyBonus) {
        // Only the day of the year is stored, so the same date a year later counts as today.
        rewardDailyBonus.setDayDaily(Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
        rewardDailyBonus.setPositionDaily(0);
    }

    private static void resetExtra(RewardDailyBonus rewardDailyBonus) {
        rewardDailyBonus.setDayExtra(Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
        rewardDailyBonus.setPositionExtra(0);
    }

    public static RewardDailyBonus loadFromPreferences() {
        // The empty default makes a missing key take the else branch, which creates and saves a
        // fresh object.
        String json = PreferenceUtil.getStringPreference("playfulbet_pref_rewards_daily_bonus", "");
        RewardDailyBonus rewardDailyBonus = new RewardDailyBonus();
        if (!json.isEmpty()) {
            rewardDailyBonus = new Gson().fromJson(json, RewardDailyBonus.class);
            // Eligibility is recomputed on every load, overriding the stored flag. It is true only
            // when total points and current points are both zero.
            rewardDailyBonus.setExtraBonus(PlayFulBetApplication.getCurrentUser().getSession().getTotal_points() == 0 && PlayFulBetApplication.getCurrentUser().getSession().getPoints() == 0);
            // Nothing resets if the daily day is today, even when the extra day is stale. For
            // example, with daily saved yesterday and extra saved today, only the daily position
            // returns to 0. These resets are not saved here.
            if (rewardDailyBonus.getDayDaily() != Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
                if (rewardDailyBonus.getDayExtra() != Calendar.getInstance().get(Calendar.DAY_OF_YEAR)){
                    resetDailyBonus(rewardDailyBonus);
                } else {
                    resetDaily(rewardDailyBonus);
                }
            }
        } else {
            resetDailyBonus(rewardDailyBonus);
            rewardDailyBonus.setExtraBonus(PlayFulBetApplication.getCurrentUser().getSession().getTotal_points() == 0 && PlayFulBetApplication.getCurrentUser().getSession().getPoints() == 0);
            PreferenceUtil.setPreference("playfulbet_pref_rewards_daily_bonus", new Gson().toJson(rewardDailyBonus));
        }
        // A finished extra ladder at position 3 is switched off and saved immediately.
        if (rewardDailyBonus.isExtraBonus() && rewardDailyBonus.getPositionExtra() == 3) {
            rewardDailyBonus.setExtraBonus(false);
            PreferenceUtil.setPreference("playfulbet_pref_rewards_daily_bonus", new Gson().toJson(rewardDailyBonus));
        }
        return rewardDailyBonus;
    }

    public static void saveToPreferences(RewardDailyBonus rewardDailyBonus) {
        PreferenceUtil.setPreference("playfulbet_pref_rewards_daily_bonus", new Gson().toJson(rewardDailyBonus));
    }

}
