/*
 * Stand-in for com.facebook.ads.AdListener of the Facebook Audience Network SDK, which can't be
 * had here. Written from the app's calls (adapters.EventosAdapter, through NativeAdListener).
 */
package com.facebook.ads;

public interface AdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
