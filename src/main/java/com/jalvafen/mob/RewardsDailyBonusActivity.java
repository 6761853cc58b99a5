/*
 * Shows a ladder of rewarded videos for a daily or an extra bonus, and credits coins after each
 * one is watched. A RewardDailyBonus read from preferences sets the mode and how far along the
 * ladder the user is. initItems paints each of the five item views as watched, current or disabled
 * from that position. Tapping the current item builds and loads an opt-in video. Its callbacks
 * show the video and flag the reward, then on close advance the position, add the coins to the
 * session and repaint the screen under a sliding banner. A failed load disables the item and
 * schedules one retry.
 */
package com.jalvafen.mob;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.transition.Slide;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import application.PlayFulBetApplication;

import com.ogury.consent.manager.ConsentListener;
import com.ogury.consent.manager.ConsentManager;
import com.ogury.consent.manager.util.consent.ConsentException;

import io.presage.common.AdConfig;
import io.presage.common.network.models.RewardItem;
import io.presage.interstitial.optinvideo.PresageOptinVideo;
import io.presage.interstitial.optinvideo.PresageOptinVideoCallback;

import java.util.HashMap;

import model.RewardDailyBonus;

import utils.MasterActivity;
import utils.RewardsDailyBonusUtils;

import widgets.PlayFulBetTextView;

public class RewardsDailyBonusActivity extends MasterActivity{
    /**
     * Progress state read in onCreate. Its extra-bonus flag and its daily and extra positions
     * drive every paint and every ad unit choice, and RewardsDailyBonusUtils advances it after a
     * rewarded video.
     */
    private RewardDailyBonus mRewardDailyBonus;
    /**
     * Replaced by a new instance on each tap of the current item. The delayed retry in showError
     * reloads whichever instance is held when it fires.
     */
    private PresageOptinVideo optinVideo;
    /**
     * Coin amount of the item being watched, captured on tap so that onAdClosed can show it in the
     * banner and parse it as an integer.
     */
    private String benefits;
    /**
     * Filled on first use by getDailyCoinsHash and getExtraCoinsHash. The keys are item indices.
     */
    private HashMap<Integer, String> dailyCoinsHash = new HashMap<>();
    private HashMap<Integer, String> extraCoinsHash = new HashMap<>();
    /**
     * True from a tap until the load ends in a loaded, failed, rewarded or closed ad. While true,
     * further taps on the item do nothing.
     */
    private boolean isLoading = false;
    /**
     * Set by onAdRewarded and consumed by onAdClosed, so coins are credited only when the reward
     * callback came before the close.
     */
    private boolean isAdRewarded = false;
    /**
     * Cleared after the first automatic click, so repaints from showBenefitsContainer do not start
     * the next video on their own.
     */
    private boolean firstTime = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rewards_daily_bonus_layout);
        // Must be loaded before initComponents, because initItems reads the mode and the position
        // from it.
        mRewardDailyBonus = RewardsDailyBonusUtils.loadFromPreferences();
        // View lookups must come before configuraActionBar, which uses watched_container.
        initComponents();
        initListeners();
        configuraActionBar();
        // The consent check runs last, after the first item may already have started loading its
        // video through the automatic click in initItem.
        checkConsentOgury();
    }

    @Override
    public void onBackPressed(){
        // Finishes the activity directly. The close button in the toolbar also routes here.
        finish();
    }

    private void initComponents(){
        main_container = findViewById(R.id.rewards_daily_bonus_container);
        info_container = findViewById(R.id.rewards_daily_bonus_info_container);
        info_text = findViewById(R.id.rewards_daily_bonus_info_text);
        watched_container = findViewById(R.id.rewards_daily_bonus_watched_container);
        info_watched_container = findViewById(R.id.rewards_daily_bonus_info_watched_container);
        benefits_container = findViewById(R.id.item_daily_bonus_benefits_container);
        benefits_text = findViewById(R.id.item_daily_bonus_benefits_text);
        item_1_container = findViewById(R.id.rewards_daily_bonus_item_1_container);
        item_2_container = findViewById(R.id.rewards_daily_bonus_item_2_container);
        item_3_container = findViewById(R.id.rewards_daily_bonus_item_3_container);
        item_4_container = findViewById(R.id.rewards_daily_bonus_item_4_container);
        item_another_container = findViewById(R.id.rewards_daily_bonus_item_another_container);
        // Items are painted only after every container field is assigned, since initItems also
        // writes to info_text and info_container.
        initItems();
    }

    private void initItems(){

        initItem(item_1_container, 0);
        initItem(item_2_container, 1);
        initItem(item_3_container, 2);
        initItem(item_4_container, 3);
        initItem(item_another_container, 4);

        // The info banner text and color follow the mode. This runs again on each repaint from
        // showBenefitsContainer.
        if(!mRewardDailyBonus.isExtraBonus()){
            info_text.setText(getString(R.string.daily_bonus_info));
            info_container.setBackgroundColor(getResources().getColor(R.color.good_green));
        }
        else{
            info_text.setText(getString(R.string.daily_bonus_extra_info));
            info_container.setBackgroundColor(getResources().getColor(R.color.rewards_extra_color_drk));
        }
    }

    /**
     * Can run more than once. onCreate calls it, and showBenefitsContainer calls it again after
     * each reward to set the title, colors and close listener for the current mode.
     */
    protected void configuraActionBar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0,0);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        PlayFulBetTextView title = findViewById(R.id.rewards_daily_bonus_title);
        if(!mRewardDailyBonus.isExtraBonus()){
            title.setText(getString(R.string.daily_bonus_title));
            toolbar.setBackgroundColor(getResources().getColor(R.color.good_green));
            findViewById(R.id.rewards_daily_bonus_new).setBackground(getResources().getDrawable(R.drawable.bg_rounded_green));
            // In daily mode only, the watched container appears once positionDaily reaches 4,
            // after the four numbered items are done. In extra mode its visibility is left as it
            // was.
            watched_container.setVisibility(mRewardDailyBonus.getPositionDaily() == 4 ? View.VISIBLE : View.GONE);
        }else{
            title.setText(getString(R.string.daily_bonus_extra_title));
            toolbar.setBackgroundColor(getResources().getColor(R.color.rewards_extra_color));
            findViewById(R.id.rewards_daily_bonus_new).setBackground(getResources().getDrawable(R.drawable.bg_rounded_red));
        }

        findViewById(R.id.rewards_daily_bonus_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Paints one item from its index and the current position p. Indices below p are shown as
     * watched, the index equal to p is the only clickable one, and higher indices are disabled.
     * Example with positionDaily 2: items 0 and 1 show a check, item 2 gets the watch listener,
     * and items 3 and 4 are disabled.
     */
    private void initItem(LinearLayout item, final int position){
        LinearLayout container = item.findViewById(R.id.item_daily_bonus_container);
        RelativeLayout check_container = item.findViewById(R.id.item_daily_bonus_check_container);
        PlayFulBetTextView check_text = item.findViewById(R.id.item_daily_bonus_check_text);
        final ImageView check_image = item.findViewById(R.id.item_daily_bonus_check_image);
        PlayFulBetTextView status_text = item.findViewById(R.id.item_daily_bonus_status_text);
        LinearLayout coins_container = item.findViewById(R.id.item_daily_bonus_coins_container);
        PlayFulBetTextView coins_text = item.findViewById(R.id.item_daily_bonus_coins_text);
        final PlayFulBetTextView ad_not_available_text = item.findViewById(R.id.item_daily_bonus_ad_not_available_text);
        // Indices 0 to 3 show the numbers 1 to 4. Any other index, such as the extra item at 4,
        // hides the number box.
        switch(position){
            case 0:
                check_text.setText("1");
                break;
            case 1:
                check_text.setText("2");
                break;
            case 2:
                check_text.setText("3");
                break;
            case 3:
                check_text.setText("4");
                break;
            default:
                check_container.setVisibility(View.GONE);
        }

        int p = mRewardDailyBonus.isExtraBonus() ? mRewardDailyBonus.getPositionExtra() : mRewardDailyBonus.getPositionDaily();
        if(position < p){
            check_container.setBackground(getResources().getDrawable(R.drawable.bg_square_rounded_green));
            status_text.setText(getString(R.string.daily_bonus_watched_video));
            status_text.setTextColor(getResources().getColor(R.color.good_green));
            coins_container.setBackground(getResources().getDrawable(R.drawable.bg_item_coins_watched));
            check_text.setVisibility(View.GONE);
            check_image.setVisibility(View.VISIBLE);
            container.setBackground(getResources().getDrawable(R.drawable.bg_item_watched_video));
            // Clears any listener left from an earlier paint, because the same views are repainted
            // after each reward.
            container.setOnClickListener(null);
            ad_not_available_text.setVisibility(View.GONE);
        }else{
            status_text.setText(getString(R.string.daily_bonus_watch_video));
            check_text.setVisibility(View.VISIBLE);
            check_image.setVisibility(View.GONE);

            // Same position test as p above. Only the index equal to it gets a click listener.
            if(position ==  (mRewardDailyBonus.isExtraBonus() ? mRewardDailyBonus.getPositionExtra() : mRewardDailyBonus.getPositionDaily())){
                container.setBackground(getResources().getDrawable(R.drawable.bg_item_watch_video));
                status_text.setTextColor(getResources().getColor(R.color.general_lgt));
                coins_container.setBackground(getResources().getDrawable(R.drawable.bg_item_coins_watch));
                check_container.setBackground(getResources().getDrawable(R.drawable.bg_square_rounded));
                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!isLoading) {
                            isLoading = true;
                            // The amount is captured before the position moves on. In extra mode
                            // index 4 has no entry, so get returns null here.
                            benefits = mRewardDailyBonus.isExtraBonus() ? getExtraCoinsHash().get(position) : getDailyCoinsHash().get(position);
                            // The video is rebuilt for this item just before load, so its
                            // callbacks use this item's view when they show an error.
                            optinVideo=null;
                            configPresageVideo(position, item);
                            optinVideo.load();
                        }
                    }
                });
                // The current item starts loading its video automatically the first time
                if(firstTime) {
                    firstTime = false;
                    container.performClick();
                }
            }else{
                disabledItem(container, check_container, status_text, coins_container);
            }
        }
        // The label uses the same map as the reward. For example, daily index 3 shows 800.
        if(!mRewardDailyBonus.isExtraBonus()) {
            coins_text.setText(getDailyCoinsHash().get(position));
        }else{
            coins_text.setText(getExtraCoinsHash().get(position));
        }
    }

    /**
     * Greys out an item and removes its click listener, so it cannot start a load until the next
     * repaint sets one again.
     */
    private void disabledItem(LinearLayout container, RelativeLayout check_container, PlayFulBetTextView status_text, LinearLayout coins_container){
        container.setOnClickListener(null);
        container.setBackground(getResources().getDrawable(R.drawable.bg_item_watch_video_disabled));
        status_text.setTextColor(getResources().getColor(R.color.disabled));
        coins_container.setBackground(getResources().getDrawable(R.drawable.bg_item_coins_watch_disabled));
        check_container.setBackground(getResources().getDrawable(R.drawable.bg_square_rounded_disabled));
    }

    /**
     * Called after a rewarded video closes. It first repaints the toolbar and items for the
     * advanced position, then slides the banner with the amount in from the bottom.
     */
    private void showBenefitsContainer(String benefits){
        configuraActionBar();
        initItems();

        benefits_text.setText(benefits);

        Slide slide = new Slide(Gravity.BOTTOM);
        slide.setDuration(600);
        slide.addTarget(benefits_container);
        slide.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {

            }

            @Override
            public void onTransitionEnd(Transition transition) {
                // Chaining keeps the banner up for the 600 ms slide-in plus the 1500 ms start
                // delay, before its own 600 ms slide-out.
                hideBenefitsContainer();
            }

            @Override
            public void onTransitionCancel(Transition transition) {

            }

            @Override
            public void onTransitionPause(Transition transition) {

            }

            @Override
            public void onTransitionResume(Transition transition) {

            }
        });
        // The delayed transition must begin before the visibility change, so that the change is
        // animated.
        TransitionManager.beginDelayedTransition(main_container, slide);
        benefits_container.setVisibility(View.VISIBLE);
    }

    private void hideBenefitsContainer(){
        Slide slide = new Slide(Gravity.BOTTOM);
        slide.setDuration(600);
        // The delay is how long the banner stays fully visible before it slides out.
        slide.setStartDelay(1500);
        slide.addTarget(benefits_container);
        slide.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {

            }

            @Override
            public void onTransitionEnd(Transition transition) {

            }

            @Override
            public void onTransitionCancel(Transition transition) {

            }

            @Override
            public void onTransitionPause(Transition transition) {

            }

            @Override
            public void onTransitionResume(Transition transition) {

            }
        });
        TransitionManager.beginDelayedTransition((ViewGroup) findViewById(R.id.rewards_daily_bonus_container), slide);
        benefits_container.setVisibility(View.GONE);
    }

    /**
     * Index 4 is the extra item shown after the four numbered ones, and it pays 100 like index 0.
     */
    private HashMap<Integer, String> getDailyCoinsHash(){
        if(dailyCoinsHash.size() == 0){
            dailyCoinsHash.put(0, "100");
            dailyCoinsHash.put(1, "200");
            dailyCoinsHash.put(2, "400");
            dailyCoinsHash.put(3, "800");
            dailyCoinsHash.put(4, "100");
        }
        return dailyCoinsHash;
    }

    /**
     * Holds only indices 0 to 3, so get for index 4 returns null.
     */
    private HashMap<Integer, String> getExtraCoinsHash(){
        if(extraCoinsHash.size() == 0){
            extraCoinsHash.put(0, "500");
            extraCoinsHash.put(1, "1000");
            extraCoinsHash.put(2, "1000");
            extraCoinsHash.put(3, "1500");
        }
        return extraCoinsHash;
    }

    /**
     * Asks for consent only when GDPR applies. Both results hop to the UI thread. The ad SDK is
     * loaded on any answer except a refusal, and also when the consent request fails.
     */
    private void checkConsentOgury(){
        if(ConsentManager.gdprApplies()) {
            ConsentManager.ask(this, getString(R.string.OGURY_KEY_ID), new ConsentListener() {
                @Override
                public void onComplete(final ConsentManager.Answer answer) {
                    RewardsDailyBonusActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("Ogury", "ConsentManager onComplete");
                            if(answer != ConsentManager.Answer.REFUSAL)
                                PlayFulBetApplication.getInstance().loadPresage();
                        }
                    });
                }
                @Override
                public void onError(final ConsentException e) {
                    RewardsDailyBonusActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("Ogury", "ConsentManager onError", e);
                            PlayFulBetApplication.getInstance().loadPresage();
                        }
                    });
                }
            });
        }
    }

    /**
     * Picks an ad unit from the index and mode, then builds a fresh opt-in video with the session
     * id as user id and wires its callbacks. Indices 0 to 3 map to a daily or an extra unit. Index
     * 4, and any index the switch does not match, keep the basic unit set before the switch.
     */
    private void configPresageVideo(int position, final LinearLayout item){

        String unitId = getString(R.string.OGURY_DAILY_BONUS_100_BASIC);
        switch(position){
            case 0:
                unitId = mRewardDailyBonus.isExtraBonus() ? getString(R.string.OGURY_EXTRA_BONUS_500) : getString(R.string.OGURY_DAILY_BONUS_100);
                break;
            case 1:
                unitId = mRewardDailyBonus.isExtraBonus() ? getString(R.string.OGURY_EXTRA_BONUS_1000_1) : getString(R.string.OGURY_DAILY_BONUS_200);
                break;
            case 2:
                unitId = mRewardDailyBonus.isExtraBonus() ? getString(R.string.OGURY_EXTRA_BONUS_1000_2) : getString(R.string.OGURY_DAILY_BONUS_400);
                break;
            case 3:
                unitId = mRewardDailyBonus.isExtraBonus() ? getString(R.string.OGURY_EXTRA_BONUS_1500) : getString(R.string.OGURY_DAILY_BONUS_800);
                break;
            case 4:
                unitId = getString(R.string.OGURY_DAILY_BONUS_100_BASIC);
                break;
        }
        AdConfig adConfig = new AdConfig(unitId);
        // Built on the application context rather than the activity.
        optinVideo = new PresageOptinVideo(getApplicationContext(), adConfig);
        optinVideo.setUserId(String.valueOf(PlayFulBetApplication.getCurrentUser().getSession().getId()));
        optinVideo.setOptinVideoCallback(new PresageOptinVideoCallback() {
            @Override
            public void onAdAvailable() {
              Log.i("Ogury", "ad available");
            }

            @Override
            public void onAdNotAvailable() {
                Log.i("Ogury", "no ad available");
                // Each failure path disables this item, schedules the retry and resets isLoading
                // so the item can be tapped again.
                showError(item);
                isLoading = false;
            }

            @Override
            public void onAdLoaded() {
                Log.i("Ogury", "an ad in loaded, ready to be shown");
                // Shows the video as soon as it is loaded, so a tap leads straight to playback.
                if (optinVideo.isLoaded()) {
                    optinVideo.show();
                }
                isLoading = false;
            }

            @Override
            public void onAdNotLoaded() {
                Log.i("Ogury", "on ad not loaded");
                showError(item);
                isLoading = false;
            }

            @Override
            public void onAdDisplayed() {
                Log.i("Ogury", "ad displayed");
            }

            @Override
            public void onAdClosed() {
                Log.i("Ogury", "ad closed");
                if(isAdRewarded){
                    isAdRewarded = false;
                    // The position advances before showBenefitsContainer, so its repaint marks
                    // this item watched and enables the next one. Example: daily index 1 carries
                    // "200", which adds 200 to both total_points and points.
                    RewardsDailyBonusUtils.incrementPosition(mRewardDailyBonus);
                    showBenefitsContainer(benefits);
                    PlayFulBetApplication.getCurrentUser().getSession().setTotal_points(PlayFulBetApplication.getCurrentUser().getSession().getTotal_points() + Integer.valueOf(benefits));
                    PlayFulBetApplication.getCurrentUser().getSession().setPoints(PlayFulBetApplication.getCurrentUser().getSession().getPoints() + Integer.valueOf(benefits));
                }
                // Cleared on every close, rewarded or not.
                isLoading = false;
            }

            @Override
            public void onAdError(int errorCode) {
                Log.i("Ogury", "on ad error " + errorCode);
                showError(item);
                isLoading = false;
            }

            @Override
            public void onAdRewarded(RewardItem reward) {
                Log.i("Ogury", reward.getName());
                isLoading = false;
                // The reward only sets a flag. The position and coins change when the ad closes.
                isAdRewarded = true;
            }
        });
    }

    /**
     * Disables the given item view and shows its not-available text, then makes one more load
     * attempt on the held video after the delay.
     */
    private void showError(LinearLayout item){
        LinearLayout container = item.findViewById(R.id.item_daily_bonus_container);
        RelativeLayout check_container = item.findViewById(R.id.item_daily_bonus_check_container);
        PlayFulBetTextView status_text = item.findViewById(R.id.item_daily_bonus_status_text);
        LinearLayout coins_container = item.findViewById(R.id.item_daily_bonus_coins_container);
        final PlayFulBetTextView ad_not_available_text = item.findViewById(R.id.item_daily_bonus_ad_not_available_text);
        disabledItem(container, check_container, status_text, coins_container);
        ad_not_available_text.setVisibility(View.VISIBLE);

        // Retry loading the video two minutes later
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the retry if another load started in the meantime. Otherwise the same
                // video could be loaded twice at once. A closed screen loads nothing more.
                if(!isLoading && optinVideo!= null && !isFinishing()) {
                    ad_not_available_text.setVisibility(View.GONE);
                    optinVideo.load();
                }
            }
        }, 120000);
    }


    private void initListeners(){

    }

    private ViewGroup main_container;
    private LinearLayout info_container;
    private PlayFulBetTextView info_text;
    private LinearLayout watched_container;
    private LinearLayout info_watched_container;
    private LinearLayout benefits_container;
    private PlayFulBetTextView benefits_text;
    private LinearLayout item_1_container;
    private LinearLayout item_2_container;
    private LinearLayout item_3_container;
    private LinearLayout item_4_container;
    private LinearLayout item_another_container;
}
