/*
 * Stand-in for com.facebook.ads.AdView of the Facebook Audience Network SDK, which can't be had
 * here. Written from the app's calls (fragments.EventosFragment and the application's
 * showBannerFBAds). loadAd shows, on the main looper, a plain labelled placeholder "Ad" of the
 * size's height and reports it loaded to the listener.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdView extends RelativeLayout implements Ad {
    private final AdSize adSize;
    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TextView label = new TextView(getContext());
                label.setText("Ad");
                label.setGravity(Gravity.CENTER);
                label.setTextColor(Color.BLACK);
                label.setBackgroundColor(Color.rgb(0xB0, 0xBE, 0xC5));
                removeAllViews();
                addView(label, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) (adSize.getHeight() * getResources().getDisplayMetrics().density)));
                if (adListener != null) {
                    adListener.onAdLoaded(AdView.this);
                }
            }
        });
    }

    @Override
    public void destroy() {
        removeAllViews();
    }
}
