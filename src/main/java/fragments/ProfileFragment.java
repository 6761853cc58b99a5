/*
 * Shows the signed-in user's profile inside HomeActivity. onCreate hides two of the activity's
 * views and onDestroy shows them again. onCreateView builds the tab row and animates its underline
 * from the previously selected tab, and onViewCreated starts a web service request whose reply
 * fills the header and five stacked sections through configAll. The loaded user is kept in a field
 * so the settings menu item can hand it to EditProfileActivity, and a RESULT_OK reply for request
 * code 1000 rebuilds the view so the data is fetched again. The tab, render and request code cast
 * getActivity() to HomeActivity, so the fragment must be hosted by that activity.
 */
package fragments;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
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
import com.jalvafen.mob.EditProfileActivity;
import com.jalvafen.mob.HomeActivity;
import com.jalvafen.mob.R;

import java.util.ArrayList;

import model.Level;
import model.LevelFactory;
import model.PlayFullBetError;
import model.User;

import org.json.JSONException;

import utils.FontsHelper;
import utils.NumberHelper;

import webservices.WebService;

import widgets.PlayFulBetTextView;

public class ProfileFragment extends Fragment {

    /**
     * Row holding the three tab buttons and the underline; onCreateView makes it non-clickable and
     * only the end of configAll makes it clickable again, once the sections exist.
     */
    LinearLayout tabs;
    /**
     * User from the latest successful reply; it is null until then, and in that case the settings
     * item passes null to the editor.
     */
    private User user;
    /**
     * Activity tab button, kept so the in-game section can forward clicks to the same listener.
     */
    private View tabActivity;

    public ProfileFragment() {
    }

    /**
     * Used in place of the constructor; it sets no arguments.
     */
    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    /**
     * Runs while the fragment is attached, so getActivity() is non-null here; both views are
     * looked up in the activity's hierarchy and may be absent, hence the null checks.
     * setHasOptionsMenu makes the framework call onCreateOptionsMenu and onPrepareOptionsMenu
     * below.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout profile= getActivity().findViewById(R.id.toperfil);
        if (profile!=null){
            profile.setVisibility(View.GONE);
        }
        PlayFulBetTextView coins = getActivity().findViewById(R.id.actionBarUserCoins);
        if (coins!=null){
            coins.setVisibility(View.GONE);
        }
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        // Undoes onCreate's hiding, so the activity's profile view and coin counter are visible
        // again once this fragment is gone.
        super.onDestroy();
        RelativeLayout profile= getActivity().findViewById(R.id.toperfil);
        if (profile!=null){
            profile.setVisibility(View.VISIBLE);
        }
        PlayFulBetTextView coins = getActivity().findViewById(R.id.actionBarUserCoins);
        if (coins!=null){
            coins.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the framework adds the returned view to container itself.
        View rootView = inflater.inflate(
                R.layout.profile_fragment,
                container,
                false);

        tabs = rootView.findViewById(R.id.tabs);
        tabs.setClickable(false);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Each tab is a third of the display width; for example, a 1080 px wide display gives a
        // tabWidth of 360.
        int tabWidth = size.x/3;
        View line = tabs.findViewById(R.id.line_tab);
        // The underline animates from the previous tab's offset to 0, the profile tab's position:
        // with the numbers above it slides 360 to 0 coming from ACTIVIDAD and 720 to 0 from
        // AMIGOS, while any other value leaves it unmoved. The current tab must be read here,
        // before setCurrentTab below overwrites it with PERFIL.
        switch(((HomeActivity) getActivity()).getCurrentTab()){
            case HomeActivity.ACTIVIDAD:createAnimationTranslation(line, tabWidth, 0);
                break;
            case HomeActivity.AMIGOS:createAnimationTranslation(line, tabWidth*2, 0);
                break;
        }

        ((HomeActivity) getActivity()).setCurrentTab(HomeActivity.PERFIL);

        PlayFulBetTextView profile = tabs.findViewById(R.id.profile_button);
        // The profile tab is the selected one, so only its label gets the bold face.
        profile.setTypeface(FontsHelper.getInstance().getBold());

        PlayFulBetTextView friends = tabs.findViewById(R.id.friends_button);

        tabActivity = tabs.findViewById(R.id.activity_button);
        // The activity and friends tabs switch through HomeActivity.selectItem; the profile tab
        // gets no listener because it is already shown.
        tabActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity) getActivity()).selectItem(HomeActivity.ACTIVIDAD);
            }
        });

        friends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity) getActivity()).selectItem(HomeActivity.AMIGOS);
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState){
        // Loading starts here so getUser receives the finished root view, which the reply callback
        // keeps and renders into later.
        super.onViewCreated(rootView,savedInstanceState);
        super.onCreate(savedInstanceState);
        getUser(rootView);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // findItem returns null when the menu has no item with that id, and the result is used
        // directly, so the menu must contain R.id.search.
        MenuItem search = menu.findItem(R.id.search);
        search.setVisible(false);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Only R.id.settings is handled here; every other item goes to the superclass.
        switch (item.getItemId()) {
            case R.id.settings:
                Intent intent = new Intent(getActivity(),EditProfileActivity.class);
                // user is whatever the last reply stored; request code 1000 is the one
                // onActivityResult checks for.
                intent.putExtra("user",user);
                startActivityForResult(intent,1000);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or an edit that did not return RESULT_OK, leaves the current
        // view as it is.
        if(requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            // Detaching and re-attaching rebuilds the view, so onViewCreated fetches the user
            // again and every section is rendered from the updated data. They take two
            // transactions: in one, the framework fragment manager keeps the old view.
            getFragmentManager().beginTransaction().detach(this).commit();
            getFragmentManager().executePendingTransactions();
            getFragmentManager().beginTransaction().attach(this).commit();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Supplies the settings item that onOptionsItemSelected handles.
        inflater.inflate(R.menu.profile_tab, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Moves translationX from fromPoint to toPoint over 250 ms, slowing as it nears toPoint.
     */
    private void createAnimationTranslation(View view, float fromPoint, float toPoint){
        ObjectAnimator translator = ObjectAnimator.ofFloat(view, "translationX",fromPoint, toPoint);
        translator.setDuration(250);
        translator.setInterpolator(new DecelerateInterpolator());
        translator.start();
    }

    private void createAnimationLevel(ProgressBar progressBar, int percentage){
        // The fill starts after a 500 ms delay and lasts 1000 ms; renderLevel sets the bar's max
        // to 100, so percentage is read against that.
        ObjectAnimator translator = ObjectAnimator.ofInt(progressBar, "progress",0, percentage);
        translator.setDuration(1000);
        translator.setInterpolator(new DecelerateInterpolator());
        translator.setStartDelay(500);
        translator.start();
    }

    /**
     * Renders the header, then appends five sections to the container in a fixed order: bank, in
     * game, level, streaks and favourite sports. Each render method adds new views, so a second
     * call on the same root would duplicate the sections; the refresh path instead rebuilds the
     * view. amagaDialog and the tab unlock run only after every section is in place.
     */
    private void configAll(User user, View rootView) {
        configHeader(user, rootView);

        LinearLayout container = rootView.findViewById(R.id.container);
        renderBanca(user, container);
        renderInGame(user, container);
        renderLevel(user, container);
        renderRachas(user, container);
        renderSports(user,container);

        ((HomeActivity) getActivity()).amagaDialog();
        tabs.setClickable(true);
    }

    private void configHeader(User user, View rootView) {
        PlayFulBetTextView name = rootView.findViewById(R.id.username);
        name.setText(user.getUsername());

        TextView rating = rootView.findViewById(R.id.rating);
        // Keeps the integer part of the rating string and subtracts one: "4.7" splits to "4",
        // which is shown as 3. A string with no dot is parsed whole, and a non-numeric part throws
        // NumberFormatException.
        rating.setText(String.valueOf(Integer.parseInt(user.getRating().split("\\.")[0])-1));

        PlayFulBetTextView affinity = rootView.findViewById(R.id.affinity);
        affinity.setText(user.getAffinity());

        LevelFactory lf = new LevelFactory();
        // LevelFactory maps the numeric level to a Level, whose donut drawable becomes the ring's
        // background.
        Level level = lf.createLevel(user.getLevel());
        View donut = rootView.findViewById(R.id.donut);
        donut.setBackgroundDrawable(getActivity().getResources().getDrawable(level.getdonut()));

        ImageView wallpaper = rootView.findViewById(R.id.wallpaper);
        // Wallpaper and avatar load only when a URL is present; otherwise the layout's own images
        // stay.
        if(user.getProfile_background()!=null){
            ImageLoader.getInstance().displayImage(user.getProfile_background(),wallpaper);
        }

        ImageView avatar = rootView.findViewById(R.id.avatar);
        if(user.getAvatar()!=null){
            ImageLoader.getInstance().displayImage(user.getAvatar(),avatar);
        }

        final RoundedImageView userCountryImage = rootView.findViewById(R.id.user_country_image);
        // The flag URL is built from the lowercased country code, which must be non-null. If
        // loading fails or is cancelled, the world drawable is shown instead; start and completion
        // need no handling.
        ImageLoader.getInstance().displayImage("https://app-host.example/assets/flags/" + user.getCountry_code().toLowerCase() + ".png", userCountryImage, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                userCountryImage.setImageResource(R.drawable.world);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                userCountryImage.setImageResource(R.drawable.world);
            }
        });
    }

    private void renderSports(User user, LinearLayout container){
        // All five sections reuse the profile_fragment_cell frame, a title plus a category
        // container that receives the section's own cell.
        LinearLayout layout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.profile_fragment_cell, container, false);

        PlayFulBetTextView categoryTitle = layout.findViewById(R.id.category_title);
        categoryTitle.setGravity(Gravity.TOP | Gravity.END);
        categoryTitle.setText(getString(R.string.profile_favSports));

        LinearLayout categoryContainer = layout.findViewById(R.id.category_container);

        // Inflating with container as parent but not attached yields LinearLayout.LayoutParams,
        // which lets this add a 16 dp top margin above the sports section.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
        params.setMargins(0,NumberHelper.dpToPx(16,getActivity()),0,0);
        layout.setLayoutParams(params);

        LinearLayout cell = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.favourite_sports_cell, categoryContainer, false);

        // The list is read by position, 0 to 4, for football, basketball, tennis, esports and
        // others, so it must hold at least five entries.
        ArrayList<Long> betStats = user.getBets_stats();
        PlayFulBetTextView quantityFootball = cell.findViewById(R.id.quantity_football);
        quantityFootball.setText(String.valueOf(betStats.get(0)));

        PlayFulBetTextView quantityBasket = cell.findViewById(R.id.quantity_basket);
        quantityBasket.setText(String.valueOf(betStats.get(1)));

        PlayFulBetTextView quantityTennis = cell.findViewById(R.id.quantity_tennis);
        quantityTennis.setText(String.valueOf(betStats.get(2)));

        PlayFulBetTextView quantityEsports = cell.findViewById(R.id.quantity_esport);
        quantityEsports.setText(String.valueOf(betStats.get(3)));

        PlayFulBetTextView quantityOthers = cell.findViewById(R.id.quantity_others);
        quantityOthers.setText(String.valueOf(betStats.get(4)));

        // Bars share the highest sport count as max, capped at 1500
        int valueTopPosible = 0;
        // For example, counts 200, 50, 0, 10 and 5 give a max of 200, so football fills its bar
        // and basketball fills a quarter of it. With 3000 football bets the max becomes 1500, and
        // ProgressBar clamps that bar's progress to full.
        for(int i = 0; i < betStats.size(); i++){
            if(betStats.get(i)>valueTopPosible){
                valueTopPosible = betStats.get(i).intValue();
            }
        }
        if(valueTopPosible>1500){
            valueTopPosible = 1500;
        }

        ProgressBar footballProgress = cell.findViewById(R.id.proBarFootball);
        footballProgress.setMax(valueTopPosible);
        footballProgress.setProgress(betStats.get(0).intValue());

        ProgressBar basketProgress = cell.findViewById(R.id.proBarBasket);
        basketProgress.setMax(valueTopPosible);
        basketProgress.setProgress(betStats.get(1).intValue());

        ProgressBar tennisProgress = cell.findViewById(R.id.proBarTennis);
        tennisProgress.setMax(valueTopPosible);
        tennisProgress.setProgress(betStats.get(2).intValue());

        ProgressBar esportProgress = cell.findViewById(R.id.proBarEsports);
        esportProgress.setMax(valueTopPosible);
        esportProgress.setProgress(betStats.get(3).intValue());

        ProgressBar othersProgress = cell.findViewById(R.id.proBarOthers);
        othersProgress.setMax(valueTopPosible);
        othersProgress.setProgress(betStats.get(4).intValue());

        // The cell goes into the section, and the section goes into the page container.
        categoryContainer.addView(cell);

        container.addView(layout);
    }

    /**
     * Adds one cell per fitness entry, side by side in list order; an empty list gives a section
     * with a title and no cells.
     */
    private void renderRachas(User user, LinearLayout container){
        LinearLayout layout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.profile_fragment_cell, container, false);

        PlayFulBetTextView categoryTitle = layout.findViewById(R.id.category_title);
        categoryTitle.setText(R.string.profile_streak);

        LinearLayout cat_container = layout.findViewById(R.id.category_container);
        cat_container.setOrientation(LinearLayout.HORIZONTAL);

        ArrayList<String> fitness = user.getFitness();

        for(int i = 0; i < fitness.size(); i++){
            RelativeLayout cell = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.racha_cell, cat_container, false);
            PlayFulBetTextView symbol = cell.findViewById(R.id.symbol);
            // Only the exact string "lost" gets the red shape and the cross glyph. Any other value
            // gets the check glyph on the cell's default background. Both glyphs come from the
            // Font Awesome typeface set with them.
            if(fitness.get(i).equals("lost")){
                cell.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.red_racha_shape));
                symbol.setText(getActivity().getResources().getString(R.string.fa_times));
                symbol.setTypeface(FontsHelper.getInstance().getFontAwesome());
            }else{
                symbol.setText(getActivity().getResources().getString(R.string.fa_check));
                symbol.setTypeface(FontsHelper.getInstance().getFontAwesome());
            }
            cat_container.addView(cell);
        }

        container.addView(layout);
    }

    private void renderLevel(User user, LinearLayout container){
        LinearLayout layout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.profile_fragment_cell, container, false);

        PlayFulBetTextView categoryTitle = layout.findViewById(R.id.category_title);
        categoryTitle.setText(getString(R.string.profile_level));

        LinearLayout categoryContainer = layout.findViewById(R.id.category_container);

        RelativeLayout cell = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.level_cell, categoryContainer, false);
        ProgressBar progressBar = cell.findViewById(R.id.progressBar);
        // With a max of 100, the xp value is treated as a percentage.
        progressBar.setMax(100);
        // A value such as "42.7%" loses its first percent sign, is parsed as a double and is
        // truncated to 42. Null leaves the bar at 0, and other non-numeric text throws
        // NumberFormatException.
        String percentage = user.getXp_percent();
        int finalProgress = 0;
        if(percentage!=null){
            percentage = percentage.replaceFirst("%", "");
            finalProgress = (int) Double.parseDouble(percentage);
        }
        createAnimationLevel(progressBar, finalProgress);

        TextView levelBefore = cell.findViewById(R.id.level_before);
        // The current level goes on one end of the bar and the next level, the current level plus
        // one, on the other.
        levelBefore.setText(String.valueOf(user.getLevel()));

        TextView levelAfter = cell.findViewById(R.id.level_after);
        levelAfter.setText(String.valueOf(user.getLevel()+1));

        categoryContainer.addView(cell);
        container.addView(layout);
    }

    private void renderBanca(User user, LinearLayout container){
        LinearLayout layout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.profile_fragment_cell, container, false);

        PlayFulBetTextView categoryTitle = layout.findViewById(R.id.category_title);
        categoryTitle.setText(getString(R.string.profile_bank));

        LinearLayout categoryContainer = layout.findViewById(R.id.category_container);

        LinearLayout cell = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.banca_cell, categoryContainer, false);
        TextView quantityCoins= cell.findViewById(R.id.quantity_coins);
        // formatPoints formats the total points; the next line fills the in_live format string
        // with getPercentageCoins.
        quantityCoins.setText(PlayFulBetApplication.formatPoints(user.getTotal_points()));
        PlayFulBetTextView qText= cell.findViewById(R.id.quantity_text);
        qText.setText(String.format(getString(R.string.in_live),user.getPercentageCoins()));

        categoryContainer.addView(cell);
        container.addView(layout);
    }

    private void renderInGame(User user, LinearLayout container){
        LinearLayout layout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.profile_fragment_cell, container, false);

        PlayFulBetTextView categoryTitle = layout.findViewById(R.id.category_title);
        categoryTitle.setText(getString(R.string.profile_in_game));

        LinearLayout categoryContainer = layout.findViewById(R.id.category_container);

        LinearLayout cell = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.quantity_in_game_cell, categoryContainer, false);
        TextView quantityCoins= cell.findViewById(R.id.quantity_in_game_coins);
        // Coins in game are total points minus points; for example, 1200 total and 900 points show
        // 300.
        quantityCoins.setText(PlayFulBetApplication.formatPoints(user.getTotal_points()-user.getPoints()));

        categoryContainer.addView(cell);
        container.addView(layout);
        // The listener is set on the page container that holds every section, not on this cell. A
        // tap there that no child consumes runs the activity tab's listener and so switches to
        // HomeActivity.ACTIVIDAD.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tabActivity.performClick();
            }
        });
    }

    private void getUser(final View rootView){
        try {
            ((HomeActivity) getActivity()).preparaDialog();
            // Requests the user by the current session id after preparaDialog. amagaDialog follows
            // through configAll, onError or onFailure while an activity is attached, but not for
            // an empty list or a JSONException.
            WebService.getInstance().getInfoUserGeneral(getActivity(), String.valueOf(PlayFulBetApplication.getCurrentUser().getSession().getId()), new WebService.PlayFullBetCallBack<User>() {
                @Override
                public void onSuccess(ArrayList<User> users) {
                    // Only the first user of a non-empty list is used; an empty list changes
                    // nothing.
                    if(users.size()>0){
                        user = users.get(0);
                        // The reply may arrive after the fragment has left its activity, which the
                        // sections are built with; then only the counts below are kept.
                        if(getActivity()!=null)
                        configAll(users.get(0), rootView);
                        // The follow and referral counts are copied into the application's current
                        // user even when no view is rendered.
                        PlayFulBetApplication.getCurrentUser().setFolloweds_count(users.get(0).getFolloweds_count());
                        PlayFulBetApplication.getCurrentUser().setFollowers_count(users.get(0).getFollowers_count());
                        PlayFulBetApplication.getCurrentUser().setReferrals_count(users.get(0).getReferrals_count());
                    }
                }

                @Override
                public void onError(PlayFullBetError error) {
                    // On an error reply the activity also runs goSignInButtons; onFailure only
                    // calls amagaDialog.
                    if(getActivity()!=null){
                        ((HomeActivity) getActivity()).amagaDialog();
                        ((HomeActivity) getActivity()).goSignInButtons();
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    if(getActivity()!=null){
                        ((HomeActivity) getActivity()).amagaDialog();
                    }
                }
            });
        } catch (JSONException e) {
            // A JSONException from building the request is printed to standard error, and nothing
            // else handles it.
            e.printStackTrace();
        }
    }

    private HomeActivity getHomeActivity() {
        // Returns the host only when it is a HomeActivity, and null otherwise, including while
        // detached.
        if (getActivity() instanceof HomeActivity) {
            return (HomeActivity) getActivity();
        }
        return null;
    }

}
