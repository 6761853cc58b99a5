/*
 * Wraps one loaded native ad (a Google UnifiedNativeAd, a Facebook NativeAd, or both) with the
 * time it was wrapped, so callers can tell when a cached ad has gone stale.
 */
package model;

import com.facebook.ads.Ad;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdModel {
    private UnifiedNativeAd ad;
    private Ad facebookAd;
    /**
     * Milliseconds since the epoch, set by every constructor; isExpired measures age from it, and
     * setDatetime can move it.
     */
    private long datetime;

    public AdModel(NativeAd facebookAd) {
        datetime = System.currentTimeMillis();
        this.facebookAd = facebookAd;
    }

    public AdModel(UnifiedNativeAd ad) {
        datetime = System.currentTimeMillis();
        this.ad = ad;
    }

    public AdModel(UnifiedNativeAd ad, NativeAd facebookAd) {
        datetime = System.currentTimeMillis();
        this.ad = ad;
        this.facebookAd = facebookAd;
    }

    public UnifiedNativeAd getAd() {
        return ad;
    }

    public void setAd(UnifiedNativeAd ad) {
        this.ad = ad;
    }

    public Ad getFacebookAd() {
        return facebookAd;
    }

    public void setFacebookAd(Ad facebookAd) {
        this.facebookAd = facebookAd;
    }

    public void setDatetime(long datetime) {
        this.datetime = datetime;
    }

    public long getDatetime() {
        return datetime;
    }

    /**
     * True once more than 120000 ms (2 × 60 × 1000) have passed since datetime; at exactly 120000
     * ms the ad still counts as fresh.
     */
    public boolean isExpired() {
        return (System.currentTimeMillis()) - datetime > (1000 * 60 * 2);
    }
}
