/*
 * Stand-in for io.presage.interstitial.optinvideo.PresageOptinVideoCallback of the Ogury
 * (Presage) ads SDK, which can't be had here. Written from the app's calls
 * (RewardsDailyBonusActivity).
 */
package io.presage.interstitial.optinvideo;

import io.presage.common.network.models.RewardItem;

public interface PresageOptinVideoCallback {

    void onAdAvailable();

    void onAdNotAvailable();

    void onAdLoaded();

    void onAdNotLoaded();

    void onAdDisplayed();

    void onAdClosed();

    void onAdError(int errorCode);

    void onAdRewarded(RewardItem reward);
}
