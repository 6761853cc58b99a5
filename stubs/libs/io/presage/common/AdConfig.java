/*
 * Stand-in for io.presage.common.AdConfig of the Ogury (Presage) ads SDK, which can't be had here.
 * Written from the app's calls (RewardsDailyBonusActivity).
 */
package io.presage.common;

public class AdConfig {
    private final String adUnitId;

    public AdConfig(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
