/*
 * Stand-in for com.facebook.ads.NativeAdView of the Facebook Audience Network SDK, which can't be
 * had here. Written from the app's calls (adapters.EventosAdapter): render gives a plain labelled
 * placeholder "Ad" for the native ad.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public final class NativeAdView {

    public static View render(Context context, NativeAd nativeAd) {
        TextView label = new TextView(context);
        label.setText("Ad");
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.BLACK);
        label.setBackgroundColor(Color.rgb(0xFF, 0xE0, 0x82));
        return label;
    }
}
