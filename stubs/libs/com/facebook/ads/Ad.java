/*
 * Stand-in for com.facebook.ads.Ad of the Facebook Audience Network SDK, which can't be had here.
 * Written from the app's calls (model.AdModel, adapters.EventosAdapter, fragments.EventosFragment):
 * what every ad of the stand-in does.
 */
package com.facebook.ads;

public interface Ad {

    void loadAd();

    void destroy();
}
