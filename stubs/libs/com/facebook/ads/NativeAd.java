/*
 * Stand-in for com.facebook.ads.NativeAd of the Facebook Audience Network SDK, which can't be had
 * here. Written from the app's calls (adapters.EventosAdapter, model.AdModel and the
 * application's showNativeAdFB). loadAd reports, on the main looper, the media downloaded and the
 * ad loaded; NativeAdView.render draws it, or the application fills its template with the texts.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAd implements Ad {
    private final String placementId;
    private NativeAdListener adListener;
    private boolean adLoaded;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    @Override
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                adLoaded = true;
                if (adListener != null) {
                    adListener.onMediaDownloaded(NativeAd.this);
                    adListener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    public String getAdvertiserName() {
        return "Ad";
    }

    public String getAdBodyText() {
        return "Placement " + placementId;
    }

    public String getAdCallToAction() {
        return "Open";
    }

    @Override
    public void destroy() {
        adLoaded = false;
    }
}
