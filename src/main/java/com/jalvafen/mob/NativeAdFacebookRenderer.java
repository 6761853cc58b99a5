/*
 * Adds a native ad card to the event detail's tarjetasDeInfo list. The constructor inflates the ad
 * frame unattached and keeps its NativeAdLayout. paint inflates the item_fb_template view and
 * passes both views, with the FACEBOOK_EVENT_KEY string, to PlayFulBetApplication.showNativeAdFB,
 * then appends the frame to the list.
 */
package com.jalvafen.mob;

import android.view.View;
import android.widget.LinearLayout;

import application.PlayFulBetApplication;

import com.facebook.ads.NativeAdLayout;

import utils.MasterActivity;

public class NativeAdFacebookRenderer {
    private LinearLayout cards;
    private View nativeAdView;
    private final NativeAdLayout nativeAdLayout;
    private DetalleEventoActivity detalleEvento;

    public NativeAdFacebookRenderer(DetalleEventoActivity detalleEvento) {
        this.detalleEvento = detalleEvento;
        cards = this.detalleEvento.findViewById(R.id.tarjetasDeInfo);

        nativeAdView = MasterActivity.getActivity().getLayoutInflater().inflate(R.layout.native_ad_layout, cards, false);

        nativeAdLayout = nativeAdView.findViewById(R.id.native_ad_container);
    }

    public void paint() {
        View adView = MasterActivity.getActivity().getLayoutInflater().inflate(R.layout.item_fb_template, cards, false);
        PlayFulBetApplication.getInstance().showNativeAdFB(MasterActivity.getActivity(), null,
                nativeAdLayout, adView, MasterActivity.getActivity().getString(R.string.FACEBOOK_EVENT_KEY));

        cards.addView(nativeAdView);
    }
}
