package application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.batch.android.Batch;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.galvedex.LogBZ;
import com.jalvafen.mob.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.presage.Presage;
import io.presage.common.AdConfig;
import io.presage.interstitial.PresageInterstitial;
import io.presage.interstitial.PresageInterstitialCallback;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import model.Basket;
import model.Esports;
import model.Football;
import model.Others;
import model.Sport;
import model.Tennis;
import model.User;

/**
 * The application: keeps the app context, the signed-in user (loaded from storage at start, never
 * null) and the current activity, sets up the image loader and the ad network, and shows the ads
 * the screens ask for.
 */
public class PlayFulBetApplication extends Application {

    private static final String FACEBOOK_BANNER_KEY = "EVENT_LIST_BANNER_PLACEMENT";

    private static PlayFulBetApplication instance;
    private static User currentUser;
    private static Activity currentActivity;
    private static Map<Integer, Integer> colorHash;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        AudienceNetworkAds.initialize(this);
        // An empty, not logged user when none is stored.
        currentUser = User.loadUser(this);
    }

    public static PlayFulBetApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static User getCurrentUser() {
        return currentUser;
    }

    /**
     * The user just signed in; login (the typed name or the provider's e-mail) becomes the push
     * identifier, which logout clears.
     */
    public static void setCurrentUser(User user, String login) {
        currentUser = user;
        Batch.User.editor().setIdentifier(login).save();
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    /**
     * Groups the digits with '.', as the action bar does: 1234567 gives "1.234.567".
     */
    public static String formatPoints(int points) {
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
        symbols.setGroupingSeparator('.');
        formatter.setDecimalFormatSymbols(symbols);
        return formatter.format(points);
    }

    /**
     * Sport id to the sport's background drawable: 1 football, 2 basketball, 3 tennis,
     * 4 e-sports, 5 others; 0 (an event without sport) takes football's and 99 the default one.
     */
    public static Map<Integer, Integer> getColorHash(Context context) {
        if (colorHash == null) {
            colorHash = new HashMap<>();
            colorHash.put(0, new Football().getItemMenuBackground());
            colorHash.put(1, new Football().getItemMenuBackground());
            colorHash.put(2, new Basket().getItemMenuBackground());
            colorHash.put(3, new Tennis().getItemMenuBackground());
            colorHash.put(4, new Esports().getItemMenuBackground());
            colorHash.put(5, new Others().getItemMenuBackground());
            colorHash.put(99, new Sport().getItemMenuBackground());
        }
        return colorHash;
    }

    public static void trackPage(String page, Activity activity) {
        LogBZ.d("Tracking: page " + page + " (" + activity.getLocalClassName() + ")");
    }

    /**
     * Puts a new banner in container and loads it. The AdView given is not used (the caller's
     * field stays as it was).
     */
    public void showBannerFBAds(LinearLayout container, AdView adView, Activity activity) {
        AdView banner = new AdView(activity, FACEBOOK_BANNER_KEY, AdSize.BANNER_HEIGHT_50);
        container.addView(banner);
        banner.loadAd();
    }

    /**
     * Fills template with nativeAd (or, when it is null, with an ad loaded for placementKey) and
     * puts it in nativeAdLayout.
     */
    public void showNativeAdFB(final Activity activity, NativeAd nativeAd, final NativeAdLayout nativeAdLayout,
                               final View template, String placementKey) {
        if (nativeAd == null)
            nativeAd = new NativeAd(activity, placementKey);
        if (nativeAd.isAdLoaded()) {
            fillNativeAd(nativeAd, nativeAdLayout, template);
            return;
        }
        final NativeAd ad = nativeAd;
        ad.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad loaded) {
            }

            @Override
            public void onError(Ad failed, AdError adError) {
                LogBZ.e("Native ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad loaded) {
                fillNativeAd(ad, nativeAdLayout, template);
            }

            @Override
            public void onAdClicked(Ad clicked) {
            }

            @Override
            public void onLoggingImpression(Ad shown) {
            }
        });
        ad.loadAd();
    }

    private void fillNativeAd(NativeAd nativeAd, NativeAdLayout nativeAdLayout, View template) {
        ((TextView) template.findViewById(R.id.native_ad_title)).setText(nativeAd.getAdvertiserName());
        ((TextView) template.findViewById(R.id.native_ad_body)).setText(nativeAd.getAdBodyText());
        ((TextView) template.findViewById(R.id.native_ad_call_to_action)).setText(nativeAd.getAdCallToAction());
        nativeAdLayout.addView(template);
    }

    /**
     * Loads the Facebook interstitial of placementKey and shows it once loaded.
     */
    public void showAdsIntersticial(String placementKey) {
        final InterstitialAd interstitialAd = new InterstitialAd(this, placementKey);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                interstitialAd.destroy();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                LogBZ.e("Interstitial failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        interstitialAd.loadAd();
    }

    /**
     * Starts the Presage SDK; the screens call it once the user's consent allows it.
     */
    public void loadPresage() {
        Presage.getInstance().start(getString(R.string.OGURY_KEY_ID), this);
    }

    /**
     * Loads the Presage interstitial of key and shows it once loaded.
     */
    public void showInterstitialPresage(String key) {
        final PresageInterstitial interstitial = new PresageInterstitial(this, new AdConfig(key));
        interstitial.setInterstitialCallback(new PresageInterstitialCallback() {
            @Override
            public void onAdAvailable() {
            }

            @Override
            public void onAdNotAvailable() {
                LogBZ.d("Presage interstitial not available: " + key);
            }

            @Override
            public void onAdLoaded() {
                interstitial.show();
            }

            @Override
            public void onAdNotLoaded() {
                LogBZ.d("Presage interstitial not loaded: " + key);
            }

            @Override
            public void onAdDisplayed() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdError(int errorCode) {
                LogBZ.e("Presage interstitial error " + errorCode);
            }
        });
        interstitial.load();
    }

    /**
     * The application holds no rewarded video of its own (the daily rewards' opt-in videos are
     * made and shown by their screen), so there is nothing to resume or pause.
     */
    public void onResumeRewardedVideoAd(Context context) {
    }

    public void onPauseRewardedVideoAd(Context context) {
    }
}
