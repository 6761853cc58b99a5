/*
 * Stand-in for com.facebook.ads.NativeAdListener of the Facebook Audience Network SDK, which can't
 * be had here. Written from the app's calls (adapters.EventosAdapter).
 */
package com.facebook.ads;

public interface NativeAdListener extends AdListener {

    void onMediaDownloaded(Ad ad);
}
