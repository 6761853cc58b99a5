/*
 * Robolectric tests for the daily-bonus screen. Coins are read from the current user's session,
 * and the bonus positions and days are read back through RewardsDailyBonusUtils from preferences.
 * Each test waits with await for the point balance to reach an expected figure before checking the
 * stored record and what the screen shows.
 */
package com.jalvafen.mob;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import application.PlayFulBetApplication;
import model.RewardDailyBonus;
import model.Session;
import utils.RewardsDailyBonusUtils;

/** J30 daily rewards: opt-in videos on the ad stand-in, positions kept in preferences. */
@RunWith(RobolectricTestRunner.class)
public class RewardsTest extends SocialTestBase {

    @Test
    public void watchedVideoAddsItsCoinsAndMovesThePosition() throws Exception {
        HomeActivity home = home(HomeActivity.REWARDS);
        // Builds the rewards screen from the intent that HomeActivity started for the REWARDS
        // section.
        RewardsDailyBonusActivity rewards = next(home, RewardsDailyBonusActivity.class);
        // Opening the screen brings the balance to 18600 and leaves the stored daily position at
        // 1.
        await(() -> points() == 18600);
        assertEquals(1, RewardsDailyBonusUtils.loadFromPreferences().getPositionDaily());
        assertEquals("100", text(rewards, R.id.item_daily_bonus_benefits_text));
        View second = rewards.findViewById(R.id.rewards_daily_bonus_item_2_container);
        assertEquals("200", texts(second, R.id.item_daily_bonus_coins_text).get(0));
        // Tapping the second item adds its 200 coins (18600 to 18800) and moves the stored daily
        // position from 1 to 2.
        second.findViewById(R.id.item_daily_bonus_container).performClick();
        await(() -> points() == 18800);
        assertEquals(2, RewardsDailyBonusUtils.loadFromPreferences().getPositionDaily());
        // total_points is expected to end 2800 above points.
        assertEquals(18800 + 2800, PlayFulBetApplication.getCurrentUser().getSession().getTotal_points());
    }

    @Test
    public void newDayStartsAgainAndEmptyAccountsGetTheExtraVideos() throws Exception {
        signIn();
        // The saved record carries the day before today for both the daily and extra days, with
        // daily position 4, so opening the screen counts as a new day.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        RewardDailyBonus yesterday = new RewardDailyBonus();
        yesterday.setDayDaily(today - 1);
        yesterday.setDayExtra(today - 1);
        yesterday.setPositionDaily(4);
        yesterday.setExtraBonus(false);
        RewardsDailyBonusUtils.saveToPreferences(yesterday);
        RewardsDailyBonusActivity daily = Robolectric.buildActivity(RewardsDailyBonusActivity.class).setup().get();
        await(() -> points() == 18600);
        // On a new day the daily position goes back to 1 and the watched container is hidden.
        assertEquals(1, RewardsDailyBonusUtils.loadFromPreferences().getPositionDaily());
        assertEquals(View.GONE, daily.findViewById(R.id.rewards_daily_bonus_watched_container).getVisibility());

        Session session = PlayFulBetApplication.getCurrentUser().getSession();
        // Zeroing both balances in the in-memory session makes the next screen built offer the
        // extra videos.
        session.setPoints(0);
        session.setTotal_points(0);
        RewardsDailyBonusActivity extra = Robolectric.buildActivity(RewardsDailyBonusActivity.class).setup().get();
        assertEquals(extra.getString(R.string.daily_bonus_extra_title), text(extra, R.id.rewards_daily_bonus_title));
        // Here the balance goes from 0 to 500 and the extra position is stored as 1.
        await(() -> points() == 500);
        assertEquals(1, RewardsDailyBonusUtils.loadFromPreferences().getPositionExtra());

        yesterday = RewardsDailyBonusUtils.loadFromPreferences();
        yesterday.setPositionExtra(3);
        RewardsDailyBonusUtils.saveToPreferences(yesterday);
        session.setPoints(0);
        session.setTotal_points(0);
        assertEquals(false, RewardsDailyBonusUtils.loadFromPreferences().isExtraBonus());
    }
}
