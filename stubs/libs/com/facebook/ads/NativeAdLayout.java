/*
 * Stand-in for com.facebook.ads.NativeAdLayout of the Facebook Audience Network SDK, which can't
 * be had here. Written from the app's calls (adapters.EventosAdapter,
 * NativeAdFacebookRenderer): the container a native ad is drawn in, inflated from layouts.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdLayout extends FrameLayout {

    public NativeAdLayout(Context context) {
        super(context);
    }

    public NativeAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeAdLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
