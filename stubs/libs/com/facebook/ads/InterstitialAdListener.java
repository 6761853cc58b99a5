/*
 * Stand-in for com.facebook.ads.InterstitialAdListener of the Facebook Audience Network SDK, which
 * can't be had here. For the interstitial the application shows (showAdsIntersticial).
 */
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
