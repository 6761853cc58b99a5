/*
 * Stand-in for io.presage.interstitial.PresageInterstitial of the Ogury (Presage) ads SDK, which
 * can't be had here. For the interstitial the application shows (showInterstitialPresage). On the
 * main looper, as the SDK would: load reports the ad available and loaded; show reports it
 * displayed and closed.
 */
package io.presage.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.presage.common.AdConfig;

public class PresageInterstitial {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PresageInterstitialCallback callback;
    private boolean loaded;

    public PresageInterstitial(Context context, AdConfig adConfig) {
    }

    public void setInterstitialCallback(PresageInterstitialCallback callback) {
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
                callback.onAdClosed();
            }
        });
    }
}
