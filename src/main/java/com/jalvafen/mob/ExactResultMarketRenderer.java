/*
 * Builds the exact-result market card for an event and appends it to the detail screen's list of
 * info cards. paint() reads the options of the event's second market. It then either locks the
 * card behind a level requirement, or decides whether the card opens as enabled or disabled and
 * also draws the state of the user's existing exact-result bets. Both of those decisions need the
 * event's bets; when they are missing, they are fetched from the user's bets and copied onto the
 * event, so later calls reuse them. The chosen mode is kept in a click listener on the arrow, and
 * expanding the card inflates an enabled or disabled option view into its container.
 */
package com.jalvafen.mob;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Vibrator;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import application.PlayFulBetApplication;

import com.galvedex.LogBZ;

import java.util.ArrayList;
import java.util.List;

import model.Bet;
import model.Event;
import model.Market_options;
import model.MyOption;
import model.PlayFullBetError;

import org.json.JSONException;

import utils.MasterActivity;

import webservices.WebService;

import widgets.PlayFulBetTextView;

public class ExactResultMarketRenderer {

    /**
     * Number of exact-result bets the user may hold on this event before the card turns disabled;
     * set in paint() from the user level and read by configWithBets().
     */
    private int maxExactBets;
    private DetalleEventoActivity detalleEvento;
    /**
     * Info cards list on the detail screen; paint() appends the market view here once per call.
     */
    private LinearLayout cards;
    /**
     * Card root, inflated without attaching it to cards so paint() can fill it before adding it.
     */
    private LinearLayout market;
    private Event event;

    /**
     * Options of the event's second market, set in paint() and handed to the enabled card each
     * time it expands.
     */
    private ArrayList<Market_options> makOpt;

    /**
     * Current balance the user needs for the card to open as enabled once the earned-coins
     * requirement is met.
     */
    private static long MIN_COINS = 200;
    /**
     * Total coins ever earned that the user needs before the card is offered at all; below this a
     * requirement message replaces it.
     */
    private static long MIN_COINS_EXACT = 15000;
    /**
     * Minimum user level; below it the card is locked and no bets are loaded.
     */
    private static int MIN_LEVEL = 14;
    /**
     * Level from which only one exact-result bet is allowed instead of two.
     */
    private static int MIN_LEVEL_EXACT_X2 = 30;

    /**
     * Looks up the cards container in the activity and inflates the card without showing it;
     * nothing appears until paint() is called.
     */
    public ExactResultMarketRenderer(Event event, DetalleEventoActivity detalleEvento) {
        this.event = event;
        this.detalleEvento = detalleEvento;
        this.cards = detalleEvento.findViewById(R.id.tarjetasDeInfo);
        LayoutInflater inflater = MasterActivity.getActivity().getLayoutInflater();
        this.market = (LinearLayout) inflater.inflate(R.layout.exact_market_layout, cards, false);
    }

    public void paint() {
       // Takes the market at index 1 as the exact-result market; the cast needs the returned list
       // to be an ArrayList, otherwise it throws ClassCastException.
       this.makOpt = (ArrayList<Market_options>) this.event.getMarkets().get(1).getMarketOptions();
        Integer level = PlayFulBetApplication.getCurrentUser().getLevel();
        String status = this.event.getStatus();
        // Lower-level users may place two exact-result bets, higher-level ones only one
        maxExactBets = level < MIN_LEVEL_EXACT_X2 ? 2 : 1;
        // Example: level 20 passes this check and, being under 30, gets maxExactBets 2; level 10
        // gets only the lock message, and no listener is set on the arrow.
        if (level >= MIN_LEVEL) {
            configBars(status);
            // Runs independently of configBars, so when the event has no bets loaded yet, both
            // paths may start their own request for the user's bets.
            getMyOptionsState();
        } else {
            setRequeriment(MasterActivity.getActivity().getString(R.string.games_requirements_level) + " " + MIN_LEVEL);
        }
        // The card is added in every branch; a bet request started above may finish later and then
        // update the already attached view.
        cards.addView(market);
    }

    private void configBars(String status) {
        // Canceled, in-play and finished events can only show the disabled card.
        boolean disabled = status.equals("canceled") || status.equals("playing")
                || status.equals("finished");
        if (disabled) {
            setContentCard("Disable");
        } else {
            int coins = PlayFulBetApplication.getCurrentUser().getSession().getPoints();
            int earnedCoins = PlayFulBetApplication.getCurrentUser().getSession().getTotal_points();
            List<MyOption> myBets = this.event.getMy_bets();
            // Example: 20000 earned with 150 on hand gives the disabled card; 10000 earned shows
            // the earn-coins requirement whatever the balance.
            if (earnedCoins >= MIN_COINS_EXACT) {
                if (coins >= MIN_COINS) {
                    // With my_bets empty there is nothing to count, so the card is enabled at
                    // once; otherwise the exact-bet limit decides.
                    if (!myBets.isEmpty())
                        getMyOptionsBars();
                    else
                        setContentCard("Enable");
                } else setContentCard("Disable");
            } else setRequeriment(detalleEvento.getString(R.string.earn_coins));
        }
    }

    /**
     * Makes sure the event's bets are loaded before counting them: it fetches the user's bets when
     * they are missing, and counts straight away otherwise.
     */
    private void getMyOptionsBars() {
        if(event.getApuestas() == null)
        {

            try {
                WebService.getInstance().getUserBets(MasterActivity.getActivity(), PlayFulBetApplication.getCurrentUser()
                        .getSession().getId()+"", "1", new WebService.PlayFullBetCallBack<Bet>() {
                    @Override
                    public void onSuccess(ArrayList<Bet > bets) {

                        if(bets != null && bets.size()>0) {
                            for(Bet bet :bets){
                                // Copies the bets of the first returned entry whose event id
                                // matches; without a match the event's bets stay unset and
                                // configWithBets counts none.
                                if(event.getId() == bet.getEvento().getId()) {

                                    event.setApuestas(bet.getEvento().getApuestas());
                                    break;
                                }
                            }
                        }

                        // Runs after any successful response, whether or not a match was found, so
                        // the arrow gets its listener.
                        configWithBets();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // On failure or error, setContentCard is not reached and the arrow keeps
                        // no click listener.
                        LogBZ.printStackTrace(e);

                    }

                    @Override
                    public void onError(PlayFullBetError playFullBetError) {

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else
        {
            configWithBets();
        }

    }

    /**
     * Counts bets whose option name has a hyphen. Example: with maxExactBets 2 and bets named
     * "1-0", "2-2" and one without a hyphen, the count is 2 and the card is disabled.
     */
    private void configWithBets()
    {
        ArrayList<Bet> activeBets = this.event.getApuestasSort();
        int countExactBets = 0;
        // Null when the first page of the user's bets holds none on this event.
        if(activeBets != null && !activeBets.isEmpty())
        {
            for(Bet bet : activeBets)
            {
                // Every bet needs an option market, since its name decides whether the bet counts.
                String optionName = bet.getOptionMarket().getName();
                // Exact-result options are named like "2-1"
                if(optionName.contains("-"))
                {
                    countExactBets += 1;
                }
            }
        }
        if(countExactBets >= maxExactBets)
            setContentCard("Disable");
        else
            setContentCard("Enable");
    }

    /**
     * Same loading step as getMyOptionsBars, but it ends by drawing the state of existing
     * exact-result bets instead of choosing the card mode.
     */
    private void getMyOptionsState() {
        if(event.getApuestas() == null)
        {

            try {
                WebService.getInstance().getUserBets(MasterActivity.getActivity(), PlayFulBetApplication.getCurrentUser()
                        .getSession().getId()+"", "1", new WebService.PlayFullBetCallBack<Bet>() {
                    @Override
                    public void onSuccess(final ArrayList<Bet > bets) {

                        if(bets != null && bets.size()>0) {
                            for(Bet bet :bets){
                                if(event.getId() == bet.getEvento().getId()) {

                                    event.setApuestas(bet.getEvento().getApuestas());
                                    break;
                                }
                            }
                        }

                        // Called after any successful response; with no matching event there are
                        // no bets to draw.
                        setOptionsBet();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        LogBZ.printStackTrace(e);

                    }

                    @Override
                    public void onError(PlayFullBetError playFullBetError) {

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else
        {
            setOptionsBet();
        }
    }

    /**
     * Draws a status row for each hyphenated bet, but every call writes into the same bet_state
     * view, so with several bets the last one in getApuestasSort() order stays visible.
     */
    private void setOptionsBet()
    {
        ArrayList<Bet> activeBets = this.event.getApuestasSort();
        if(activeBets != null && !activeBets.isEmpty())
        {
            for(Bet bet : activeBets)
            {
                String optionName = bet.getOptionMarket().getName();
                if(optionName.contains("-"))
                {
                    setBetStateLayout(bet,bet.getOptionMarket());
                }
            }
        }

    }

    /**
     * Fills the bet_state row with a bold stake and coins label plus " @ " and the option name,
     * then a colored message and benefit amount picked by the bet state, and finally makes the row
     * visible.
     */
    private void setBetStateLayout(Bet bet, Market_options option) {
        RelativeLayout bet_state = market.findViewById(R.id.bet_state);
        PlayFulBetTextView option_text = bet_state.findViewById(R.id.option_text);
        PlayFulBetTextView benefits_text = bet_state.findViewById(R.id.benefits_text);
        // Example: a 500-point bet on option "2-1" renders as a bold "500" and coins label
        // followed by " @ 2-1".
        String optionText = "<b>" + bet.getPoints() + " " + MasterActivity.getActivity().getString(R.string.coins) + "</b>";
        String mainText = " @ "+option.getName();
        String benefitsText;
        // The cases are won, lost and pending; any other state uses the won color and the pending
        // background. A null state throws NullPointerException from the string switch.
        switch (bet.getState()) {
            case "won":
                benefitsText = MasterActivity.getActivity().getResources().getString(R.string.apuestaHasGanado) + " ";
                option_text.setTextColor(MasterActivity.getActivity().getResources().getColor(R.color.won));
                benefits_text.setTextColor(MasterActivity.getActivity().getResources().getColor(R.color.won));
                bet_state.setBackgroundDrawable(MasterActivity.getActivity().getResources().getDrawable(R.drawable.won_bet_state_shape));
                benefitsText += "<b><font color='#38C790'>+ " + bet.getBenefits() + "</font></b>";
                break;
            case "lost":
                benefitsText = MasterActivity.getActivity().getResources().getString(R.string.apuestaHasPerdido) + " ";
                option_text.setTextColor(MasterActivity.getActivity().getResources().getColor(R.color.lost));
                benefits_text.setTextColor(MasterActivity.getActivity().getResources().getColor(R.color.lost));
                bet_state.setBackgroundDrawable(MasterActivity.getActivity().getResources().getDrawable(R.drawable.lost_bet_state_shape));
                benefitsText += "<b><font color='#eb6767'>+ " + bet.getBenefits() + "</font></b>";
                // For lost bets the benefit text is still built and set, but its view is hidden.
                benefits_text.setVisibility(View.GONE);
                break;
            case "pending":
                benefitsText = MasterActivity.getActivity().getResources().getString(R.string.apuestaPuedesGanar) + " ";
                option_text.setTextColor(MasterActivity.getActivity().getResources().getColor(R.color.playing));
                benefits_text.setTextColor(MasterActivity.getActivity().getResources().getColor(R.color.playing));
                bet_state.setBackgroundDrawable(MasterActivity.getActivity().getResources().getDrawable(R.drawable.pending_bet_state_shape));
                benefitsText += "<b><font color='#38C790'>+ " + bet.getBenefits() + "</font></b>";
                break;
            default:
                benefitsText = MasterActivity.getActivity().getResources().getString(R.string.apuestaPodriasGanar) + " ";
                option_text.setTextColor(MasterActivity.getActivity().getResources().getColor(R.color.won));
                benefits_text.setTextColor(MasterActivity.getActivity().getResources().getColor(R.color.won));
                bet_state.setBackgroundDrawable(MasterActivity.getActivity().getResources().getDrawable(R.drawable.pending_bet_state_shape));
                benefitsText += "<b><font color='#38C790'>+ " + bet.getBenefits() + "</font></b>";
                break;
        }
        // Html.fromHtml turns the b and font tags into styled text.
        option_text.setText(Html.fromHtml(optionText + mainText));
        benefits_text.setText(Html.fromHtml(benefitsText));

        bet_state.setVisibility(View.VISIBLE);
    }

    /**
     * Puts the card into a locked state: it shows the requirement text, swaps the arrow for a lock
     * icon, and makes a tap anywhere on the card vibrate for 200 ms and play the lock animation on
     * the arrow instead of expanding.
     */
    private void setRequeriment(String text) {
        final RelativeLayout req = market.findViewById(R.id.req);
        req.setVisibility(View.VISIBLE);
        PlayFulBetTextView req_text = req.findViewById(R.id.req_text);
        req_text.setText (text);
        final ImageView arrow = market.findViewById(R.id.arrow);
        arrow.setImageResource(R.drawable.ic_lock);
        this.market.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibrator vibrator = (Vibrator) MasterActivity.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(200);
                AnimatorSet animationLock = (AnimatorSet) AnimatorInflater.loadAnimator(MasterActivity.getActivity(), R.animator.animation_lock);
                animationLock.setTarget(arrow);
                animationLock.start();
            }
        });
    }

    /**
     * The mode is held only inside the arrow container's listener; nothing is drawn until the user
     * taps, and a later call replaces the listener with the newer mode.
     */
    private void setContentCard(final String type){
        RelativeLayout arrowContainer = market.findViewById(R.id.arrowContainer);
        arrowContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateCard(type);
            }
        });
    }

    /**
     * Animates the rotation property over 250 ms with deceleration; updateCard reads the resulting
     * angle to tell expanded from collapsed.
     */
    private void createAnimationRotation(ImageView imageView, float startDegrees, float endDegrees){
        ObjectAnimator rotation = ObjectAnimator.ofFloat(imageView, "rotation", startDegrees, endDegrees);
        rotation.setDuration(250);
        rotation.setInterpolator(new DecelerateInterpolator());
        rotation.start();
    }


    /**
     * Toggles the card: collapsing clears the container and rotates the arrow back to 0; expanding
     * builds a fresh enabled or disabled view in the container and rotates it to 180.
     */
    private void updateCard(String type) {
        LinearLayout container = market.findViewById(R.id.container);
        ImageView arrow = market.findViewById(R.id.arrow);
        // A rotated arrow means the card is expanded: collapse it
        if (arrow.getRotation() > 0) {
            container.removeAllViews();
            createAnimationRotation(arrow, 180, 0);
        } else {
            if(type.equals("Enable"))
            {
                // A new card object is built on every expand; the enabled one receives the options
                // read in paint().
                new ExactCardEnable(this.makOpt, this.event, container, detalleEvento).paint();
            }
            else
            {
                new ExactCardDisable(this.event, container).paint();
            }
            createAnimationRotation(arrow, 0, 180);
        }
    }
}
