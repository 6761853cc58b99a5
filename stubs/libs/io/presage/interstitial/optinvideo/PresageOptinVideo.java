/*
 * Stand-in for io.presage.interstitial.optinvideo.PresageOptinVideo of the Ogury (Presage) ads
 * SDK, which can't be had here. Written from the app's calls (RewardsDailyBonusActivity). On the
 * main looper, as the SDK would: load reports the video available and loaded; show reports it
 * displayed, rewards it (a RewardItem named after the ad unit) and reports it closed.
 */
package io.presage.interstitial.optinvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.presage.common.AdConfig;
import io.presage.common.network.models.RewardItem;

public class PresageOptinVideo {
    private final AdConfig adConfig;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PresageOptinVideoCallback callback;
    private boolean loaded;

    public PresageOptinVideo(Context context, AdConfig adConfig) {
        this.adConfig = adConfig;
    }

    public void setUserId(String userId) {
        Log.d("PresageOptinVideo", "user " + userId + " for " + adConfig.getAdUnitId());
    }

    public void setOptinVideoCallback(PresageOptinVideoCallback callback) {
        this.callback = callback;
    }

    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                callback.onAdAvailable();
                callback.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onAdDisplayed();
                callback.onAdRewarded(new RewardItem(adConfig.getAdUnitId()));
                callback.onAdClosed();
            }
        });
    }
}
