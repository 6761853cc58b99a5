/*
 * Builds a user profile overlay and shows it inside the activity's content frame. render()
 * inflates the layout, calls preparaDialog and requests the user asynchronously. On success,
 * configAll fills in the header and the bank, level, streak and sports sections, sets up the
 * follow button and close button, attaches the overlay to rootView, then calls amagaDialog.
 * closeWindow removes the same view, held in currentView. The follow button's touch handler
 * toggles the shared currentFollowing flag and sends follow or unfollow requests whose results are
 * ignored.
 */
package com.jalvafen.mob;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import application.PlayFulBetApplication;

import com.galvedex.images.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import model.Level;
import model.LevelFactory;
import model.PlayFullBetError;
import model.User;

import org.json.JSONException;

import utils.FontsHelper;
import utils.MasterActivity;
import utils.NumberHelper;

import webservices.WebService;

import widgets.PlayFulBetTextView;

public class UserRenderer {

    /**
     * Used for strings, resources and the preparaDialog/amagaDialog calls, while inflation goes
     * through the static MasterActivity.getActivity().
     */
    private MasterActivity activity;
    private String userId;
    /**
     * Boxed flag that stays null until renderFollowUser copies the fetched user's state into it;
     * the touch handler unboxes it, so it must be set before the listener is attached.
     */
    private Boolean currentFollowing;
    /**
     * Inflated in render, filled and attached in configAll, and removed by closeWindow; all three
     * work on this one instance.
     */
    private RelativeLayout currentView;
    private ViewGroup rootView;

    public UserRenderer(MasterActivity activity, String userId) {
        this.activity = activity;
        this.userId = userId;

        // The overlay is attached to, and later removed from, this content frame rather than
        // opened as a separate screen.
        rootView = activity.findViewById(R.id.content_frame);
    }

    /**
     * Animates the bar's "progress" property from 0 up to value over 1000 ms, starting after a 500
     * ms delay and decelerating near the end, so the level bar fills visibly once the profile
     * appears.
     */
    private void createAnimationLevel(ProgressBar proBar, int value) {
        ObjectAnimator animation = ObjectAnimator.ofInt(proBar,
                "progress", 0, value);
        animation.setDuration(1000);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setStartDelay(500);
        animation.start();
    }

    public void closeWindow() {
        rootView.removeView(currentView);
    }

    /**
     * Handles touches by hand instead of using a click listener, so the pressed look and the
     * toggle can be controlled separately.
     */
    private void configFollowButton(final PlayFulBetTextView followButton) {
        followButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The bounds are in the parent's coordinates, while the event's x and y are
                // relative to the view; the check below adds left and top so both use the same
                // frame.
                Rect rect = new Rect(v.getLeft(),
                        v.getTop(),
                        v.getRight(),
                        v.getBottom());

                // Pressing down only shows the tapped background, and a cancel restores the normal
                // one; ACTION_MOVE is ignored.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    followButton.setBackgroundDrawable(
                            MasterActivity.getActivity().getResources().getDrawable(R.drawable.btn_main_tap));
                }
                else if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    followButton.setBackgroundDrawable(
                            MasterActivity.getActivity().getResources().getDrawable(R.drawable.btn_main));
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // Releasing outside the bounds only restores the background. Example: a view
                    // with left 100 and width 200 gives a rect from 100 to 300; a release at x 250
                    // maps to 350, which lies outside, so nothing is toggled.
                    if (!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                        followButton.setBackgroundDrawable(
                                MasterActivity.getActivity().getResources().getDrawable(R.drawable.btn_main));
                    } else {
                        // Formatting with %s keeps only the text of the Spanned, so the icon shows
                        // as a glyph only because renderFollowUser set the Font Awesome typeface
                        // on this button.
                        Spanned followSpan = Html.fromHtml(
                                MasterActivity.getActivity().getResources().getString(R.string.fa_user_plus));

                        // The label, colours and currentFollowing flip at once, whatever the
                        // request's outcome, because the request callbacks do nothing.
                        if (currentFollowing) {
                            unfollowUser();

                            followButton.setText(String.format("%s %s", followSpan,
                                    activity.getString(R.string.follow)));
                            followButton.setBackgroundDrawable(
                                    MasterActivity.getActivity().getResources().getDrawable(R.drawable.btn_main));
                            followButton.setTextColor(activity.getResources().getColor(R.color.white));

                            currentFollowing = false;

                        } else {
                            followUser();

                            followButton.setText(String.format("%s %s", followSpan,
                                    activity.getString(R.string.siguiendo)));
                            followButton.setBackgroundDrawable(
                                    activity.getResources().getDrawable(R.drawable.btn_main_tap));
                            followButton.setTextColor(activity.getResources().getColor(R.color.won));

                            currentFollowing = true;
                        }
                    }
                }

                // Returning true consumes every event, including ACTION_DOWN, which keeps the
                // later UP and CANCEL events coming to this listener.
                return true;
            }
        });
    }

    /**
     * Sends the follow request and ignores success, error and failure alike, so the UI state set
     * by the caller stays as it is.
     */
    private void followUser() {
        WebService.getInstance().followUser(activity, userId, new WebService.PlayFullBetCallBack<User>() {
            @Override
            public void onSuccess(ArrayList<User> data) { }
            @Override
            public void onError(PlayFullBetError error) { }
            @Override
            public void onFailure(Exception e) { }
        });
    }

    /**
     * Mirror of followUser for the unfollow request, also with empty callbacks.
     */
    private void unfollowUser() {
        WebService.getInstance().unfollowUser(activity, userId, new WebService.PlayFullBetCallBack<User>() {
            @Override
            public void onSuccess(ArrayList<User> data) { }
            @Override
            public void onError(PlayFullBetError error) { }
            @Override
            public void onFailure(Exception e) { }
        });
    }

    /**
     * Runs on the fetched user. The header goes first, then four sections are appended to the
     * container; their addView order (bank, level, streak, sports) is their order on screen.
     */
    private void configAll(final User user, RelativeLayout profile) {
        configHeader(user, profile);

        LinearLayout baseContainer = profile.findViewById(R.id.container);
        renderBanca(user, baseContainer);
        renderLevel(user, baseContainer);
        renderRachas(user, baseContainer);
        renderSports(user, baseContainer);

        renderFollowUser(user, profile);

        ImageButton closeBtn = profile.findViewById(R.id.close_button);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeWindow();
            }
        });

        // Attaching the overlay to rootView is what makes it visible; amagaDialog runs only after
        // that, so the dialog closes once the profile is in place.
        rootView.addView(profile);
        activity.amagaDialog();
    }

    private void configHeader(final User user, RelativeLayout profile) {
        PlayFulBetTextView username = profile.findViewById(R.id.username);
        username.setText(user.getUsername());

        // rating
        TextView rating = profile.findViewById(R.id.rating);
        // A null, empty or single-space rating shows "-". Otherwise the split uses an escaped dot
        // because split takes a regex, and the integer part is shown minus one: "12.5" splits into
        // "12" and "5" and displays 11. The part before the dot must parse as an int.
        if (user.getRating() != null && !user.getRating().equals(" ") && !user.getRating().isEmpty()) {
            String[] ratingPile = user.getRating().split("\\.");
            rating.setText(String.valueOf(Integer.parseInt(ratingPile[0]) - 1));
        } else {
            rating.setText("-");
        }
        // affinity
        PlayFulBetTextView affinity = profile.findViewById(R.id.affinity);
        if (user.getAffinity() != null && !user.getAffinity().equals(" ") && !user.getAffinity().isEmpty()) {
            affinity.setText(user.getAffinity());
        } else {
            affinity.setText("-");
        }

        // The Level built from the user's level supplies the drawable resource id that is used as
        // the donut background.
        LevelFactory levelFactory = new LevelFactory();
        Level lvl = levelFactory.createLevel(user.getLevel());
        View donutImg = profile.findViewById(R.id.donut);
        donutImg.setBackgroundDrawable(
                MasterActivity.getActivity().getResources().getDrawable(lvl.getdonut()));

        final RoundedImageView userCountryImage = profile.findViewById(R.id.user_country_image);
        // The flag URL is built from the lowercased country code, so "ES" loads es.png. A failed
        // or cancelled load, or a null code, shows the world drawable instead.
        if (user.getCountry_code() != null) {
            String countryCode = user.getCountry_code();
            String url = "https://cdn.example/assets/flags/" + countryCode.toLowerCase() + ".png";
            ImageLoader.getInstance().displayImage(url, userCountryImage, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) { }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    userCountryImage.setImageResource(R.drawable.world);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) { }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    userCountryImage.setImageResource(R.drawable.world);
                }
            });
        } else {
            userCountryImage.setImageResource(R.drawable.world);
        }

        ImageView wallpaper = profile.findViewById(R.id.wallpaper);
        // The wallpaper and avatar are loaded only when their URLs are non-null; otherwise the
        // layout's default images stay.
        if (user.getProfile_background() != null) {
            ImageLoader.getInstance().displayImage(user.getProfile_background(), wallpaper);
        }

        ImageView avatar = profile.findViewById(R.id.avatar);
        if (user.getAvatar() != null) {
            ImageLoader.getInstance().displayImage(user.getAvatar(), avatar);
        }
    }

    /**
     * Fills the favourite-sports section from getBets_stats, which must hold at least five counts:
     * football, basketball, tennis, esports and others, at indices 0 to 4.
     */
    private void renderSports(User user, LinearLayout content) {
        LinearLayout cellN = (LinearLayout) MasterActivity.getActivity().getLayoutInflater().
                inflate(R.layout.profile_fragment_cell, content, false);

        PlayFulBetTextView title = cellN.findViewById(R.id.category_title);
        // Only this section's title is aligned to the top and end; the other sections keep the
        // layout's default gravity.
        title.setGravity(Gravity.TOP | Gravity.END);
        title.setText(activity.getString(R.string.profile_favSports));

        LinearLayout container = cellN.findViewById(R.id.category_container);

        // Inflating with content as the parent but without attaching it gives the cell
        // LinearLayout params, so this cast holds; the 16 dp top margin spaces this section from
        // the one above it.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cellN.getLayoutParams();
        params.setMargins(0, NumberHelper.dpToPx(16, MasterActivity.getActivity()), 0, 0);
        cellN.setLayoutParams(params);

        LinearLayout sportsCell = (LinearLayout) MasterActivity.getActivity().getLayoutInflater().
                inflate(R.layout.favourite_sports_cell, container, false);

        ArrayList<Long> stats = user.getBets_stats();
        PlayFulBetTextView quantityFoot = sportsCell.findViewById(R.id.quantity_football);
        quantityFoot.setText(String.valueOf(stats.get(0)));
        PlayFulBetTextView quantityBasket = sportsCell.findViewById(R.id.quantity_basket);
        quantityBasket.setText(String.valueOf(stats.get(1)));
        PlayFulBetTextView quantityTennis = sportsCell.findViewById(R.id.quantity_tennis);
        quantityTennis.setText(String.valueOf(stats.get(2)));
        PlayFulBetTextView quantityEsport = sportsCell.findViewById(R.id.quantity_esport);
        quantityEsport.setText(String.valueOf(stats.get(3)));
        PlayFulBetTextView quantityOthers = sportsCell.findViewById(R.id.quantity_others);
        quantityOthers.setText(String.valueOf(stats.get(4)));

        int max = 0;
        // The maximum is taken over every entry in stats, not just the first five, and unboxes
        // each Long to compare it. Example: counts 300, 120, 40, 0 and 10 give a max of 300.
        for (int i = 0; i < stats.size(); i++) {
            if (stats.get(i) > max)
                max = (int)(long) stats.get(i);
        }

        // bars are scaled to the highest count, capped at 1500
        if (max > 1500) {
            // With the cap, a count of 2000 gives a max of 1500 and a full bar. All-zero counts
            // leave max at 0.
            max = 1500;
        }

        ProgressBar footBar = sportsCell.findViewById(R.id.proBarFootball);
        // Every bar shares the same max, so bars compare counts directly: with a max of 300,
        // football at 300 fills its bar and basketball at 120 fills 40 percent.
        footBar.setMax(max);
        footBar.setProgress((int) (long) stats.get(0));

        ProgressBar basket = sportsCell.findViewById(R.id.proBarBasket);
        basket.setMax(max);
        basket.setProgress((int) (long) stats.get(1));

        ProgressBar tennis = sportsCell.findViewById(R.id.proBarTennis);
        tennis.setMax(max);
        tennis.setProgress((int) (long) stats.get(2));

        ProgressBar esports = sportsCell.findViewById(R.id.proBarEsports);
        esports.setMax(max);
        esports.setProgress((int) (long) stats.get(3));

        ProgressBar others = sportsCell.findViewById(R.id.proBarOthers);
        others.setMax(max);
        others.setProgress((int) (long) stats.get(4));

        container.addView(sportsCell);

        content.addView(cellN);
    }

    /**
     * Builds one horizontal streak cell per entry in getFitness; an empty list still adds the
     * titled section, just with no cells.
     */
    private void renderRachas(User user, LinearLayout content) {
        LinearLayout cell = (LinearLayout) MasterActivity.getActivity().getLayoutInflater().
                inflate(R.layout.profile_fragment_cell, content, false);

        PlayFulBetTextView rachaTitle = cell.findViewById(R.id.category_title);
        rachaTitle.setText(R.string.profile_streak);

        LinearLayout fitnessContainer = cell.findViewById(R.id.category_container);
        fitnessContainer.setOrientation(LinearLayout.HORIZONTAL);

        ArrayList<String> fitness = user.getFitness();
        int i = 0;
        while (i < fitness.size()) {
            RelativeLayout rachaCell = (RelativeLayout) MasterActivity.getActivity().getLayoutInflater().
                    inflate(R.layout.racha_cell, fitnessContainer, false);

            PlayFulBetTextView symbol = rachaCell.findViewById(R.id.symbol);
            // Only the exact value "lost" gets the red shape and a cross icon; any other value
            // gets a check icon on the layout's default background.
            if (fitness.get(i).equals("lost")) {
                rachaCell.setBackgroundDrawable(
                        MasterActivity.getActivity().getResources().getDrawable(R.drawable.red_racha_shape));
                symbol.setText(MasterActivity.getActivity().getResources().getString(R.string.fa_times));
                symbol.setTypeface(FontsHelper.getInstance().getFontAwesome());
            } else {
                symbol.setText(MasterActivity.getActivity().getResources().getString(R.string.fa_check));
                symbol.setTypeface(FontsHelper.getInstance().getFontAwesome());
            }

            fitnessContainer.addView(rachaCell);
            i++;
        }

        content.addView(cell);
    }

    /**
     * Shows the XP progress bar and labels for the current level and the next one.
     */
    private void renderLevel(User user, LinearLayout content) {
        LinearLayout cell = (LinearLayout) MasterActivity.getActivity().getLayoutInflater().
                inflate(R.layout.profile_fragment_cell, content, false);

        PlayFulBetTextView title = cell.findViewById(R.id.category_title);
        title.setText(activity.getString(R.string.profile_level));

        LinearLayout levelContainer = cell.findViewById(R.id.category_container);

        RelativeLayout levelCell = (RelativeLayout) MasterActivity.getActivity().getLayoutInflater().
                inflate(R.layout.level_cell, levelContainer, false);

        ProgressBar progressLevel = levelCell.findViewById(R.id.progressBar);
        String xpPercent = user.getXp_percent();

        // The bar runs from 0 to 100 percent. A value such as "45.7%" has its first % removed,
        // parses to 45.7 and truncates to 45; a null percentage animates to 0.
        progressLevel.setMax(100);
        createAnimationLevel(progressLevel,
                (xpPercent != null ?
                        Double.valueOf(Double.parseDouble(xpPercent.replaceFirst("%", ""))).intValue() : 0));

        TextView nivelAnterior = levelCell.findViewById(R.id.level_before);
        TextView nivelSiguiente = levelCell.findViewById(R.id.level_after);
        nivelAnterior.setText(String.valueOf(user.getLevel()));
        // The next-level label is simply the current level plus one.
        nivelSiguiente.setText(String.valueOf(user.getLevel() + 1));

        levelContainer.addView(levelCell);
        content.addView(cell);
    }

    /**
     * Shows total points through formatPoints, plus the in_live format string filled with
     * getPercentageCoins.
     */
    private void renderBanca(User user, LinearLayout content) {
        LinearLayout cell = (LinearLayout) MasterActivity.getActivity().getLayoutInflater().
                inflate(R.layout.profile_fragment_cell, content, false);

        PlayFulBetTextView title = cell.findViewById(R.id.category_title);
        title.setText(activity.getString(R.string.profile_bank));

        LinearLayout cellsContainer = cell.findViewById(R.id.category_container);

        LinearLayout bancaCell = (LinearLayout) MasterActivity.getActivity().getLayoutInflater().
                inflate(R.layout.banca_cell, cellsContainer, false);

        TextView quantityCoins = bancaCell.findViewById(R.id.quantity_coins);
        quantityCoins.setText(PlayFulBetApplication.formatPoints(user.getTotal_points()));
        PlayFulBetTextView quantityText = bancaCell.findViewById(R.id.quantity_text);
        quantityText.setText(String.format(MasterActivity.getActivity().getString(R.string.in_live), user.getPercentageCoins()));

        cellsContainer.addView(bancaCell);
        content.addView(cell);
    }

    /**
     * Sets the button's starting look from the fetched user: following shows the siguiendo text
     * with the tapped background and the won colour, and otherwise the follow text keeps the
     * layout's background.
     */
    private void renderFollowUser(User user, RelativeLayout view) {
        PlayFulBetTextView followUser = (PlayFulBetTextView)
                view.findViewById(R.id.followButton);

        Typeface font = FontsHelper.getInstance().getFontAwesome();
        Spanned text = Html.fromHtml(MasterActivity.getActivity().getResources()
                .getString(R.string.fa_user_plus));
        if (user.isFollowing()) {
            followUser.setText(String.format("%s %s", text, activity.getString(R.string.siguiendo)));
            followUser.setBackgroundDrawable(
                    activity.getResources().getDrawable(R.drawable.btn_main_tap));
            followUser.setTextColor(activity.getResources().getColor(R.color.won));
        } else {
            followUser.setText(String.format("%s %s", text, activity.getString(R.string.follow)));
        }

        followUser.setTypeface(font);
        // Set before configFollowButton so the touch handler never unboxes a null flag.
        currentFollowing = user.isFollowing();
        configFollowButton(followUser);
    }

    /**
     * Entry point. The inflated view gets layout params from rootView, but it is not attached
     * until configAll runs after a successful fetch.
     */
    public void render() {
        currentView = (RelativeLayout) MasterActivity.getActivity().getLayoutInflater().
                inflate(R.layout.profile_general, rootView, false);
        // A JSONException from the calls in this block is only printed, and no amagaDialog call
        // follows it.
        try {
            activity.preparaDialog();
            WebService.getInstance().getInfoUserGeneral(activity, userId, new WebService.PlayFullBetCallBack<User>() {
                @Override
                public void onSuccess(ArrayList<User> data) {
                    // An empty result adds no view, so the profile never appears; the dialog
                    // closes.
                    if (data.size() > 0) {
                        User myUser = data.get(0);
                        configAll(myUser, currentView);
                    } else {
                        activity.amagaDialog();
                    }
                }

                @Override
                public void onError(PlayFullBetError error) {
                    // Errors and failures only close the dialog; no profile is attached.
                    activity.amagaDialog();
                }

                @Override
                public void onFailure(Exception e) {
                    activity.amagaDialog();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
