/*
 * Stand-in for io.presage.common.network.models.RewardItem of the Ogury (Presage) ads SDK, which
 * can't be had here. Written from the app's calls (RewardsDailyBonusActivity).
 */
package io.presage.common.network.models;

public class RewardItem {
    private final String name;

    public RewardItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
