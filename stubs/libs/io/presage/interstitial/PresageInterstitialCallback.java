/*
 * Stand-in for io.presage.interstitial.PresageInterstitialCallback of the Ogury (Presage) ads
 * SDK, which can't be had here. For the interstitial the application shows
 * (showInterstitialPresage).
 */
package io.presage.interstitial;

public interface PresageInterstitialCallback {

    void onAdAvailable();

    void onAdNotAvailable();

    void onAdLoaded();

    void onAdNotLoaded();

    void onAdDisplayed();

    void onAdClosed();

    void onAdError(int errorCode);
}
