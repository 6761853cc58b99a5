/*
 * Shows a bottom sheet for staking coins on one market option of an event: paint inflates the
 * sheet, slides it up over a half-dimmed backdrop and wires its controls, and hideBetLayout slides
 * it away and removes it. A seek bar, an amount field and the min and all-in buttons stay in step,
 * because the bar's progress is always the amount minus MIN_COINS_BET and each change rewrites
 * both the amount and the projected gain. Releasing a finger on the play button checks the stake,
 * shows a spinner and sends it through WebService. Success deducts the stake from the session
 * balance, may show an interstitial and restarts the current activity, while errors re-enable the
 * button. paint must run before hideBetLayout, since it sets the root, sheet and backdrop that
 * hiding uses; setCallback is optional.
 */
package com.jalvafen.mob;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import application.PlayFulBetApplication;

import com.galvedex.GalveDex;
import com.galvedex.LogBZ;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import model.Bet;
import model.Event;
import model.Market_options;
import model.PlayFullBetError;

import org.json.JSONException;

import utils.MasterActivity;
import utils.PreferenceUtil;

import webservices.WebService;

import widgets.PlayFulBetTextView;

public class BetRenderer {

    /**
     * Odds button and its main button, supplied by the caller through setCallback; both are only
     * deselected when the sheet hides, and that step is skipped unless both were set.
     */
    private TextView cuotaButton;
    private View buttonBck;
    private FrameLayout fondo;

    private Market_options currentOption;
    /**
     * True between paint and hideBetLayout; it keeps a second hide from animating or removing the
     * sheet again.
     */
    private Boolean betLayoutshow = false;
    private ViewGroup viewGroup;
    private LinearLayout betLayout;
    /**
     * Option name and odds text, copied when the renderer is built; odd is parsed as a float each
     * time the gain is computed.
     */
    private String option, odd;
    private Event event;

    /**
     * Smallest stake allowed, and also the amount that seek bar progress 0 stands for.
     */
    private static int MIN_COINS_BET = 200;

    private SeekBar seekBar;
    private EditText quantity;
    private TextView win;

    /**
     * Keeps the whole option for the request, plus its name and odds as strings for display.
     */
    public BetRenderer(Market_options marketOption, Event event) {
        this.option = marketOption.getName();
        this.odd = marketOption.getOdds().toString();
        this.event = event;

        this.currentOption = marketOption;
    }


    /**
     * Nothing is shown until this runs; the sheet, the root and the backdrop it stores are what
     * hideBetLayout needs later.
     */
    public void paint(final ViewGroup rootViewContent) {
        viewGroup = rootViewContent;

        LayoutInflater inflater = MasterActivity.getActivity().getLayoutInflater();
        // Inflated without attaching, so the content can be configured before it is added.
        betLayout = (LinearLayout) inflater.inflate(R.layout.bet_layout, rootViewContent, false);

        // The backdrop belongs to the root layout, not the sheet, so it stays in place while the
        // sheet is added and removed.
        fondo = rootViewContent.findViewById(R.id.fondo);
        fondo.setVisibility(View.VISIBLE);

        // The sheet starts 280 dp below its resting place and rises while the backdrop fades in to
        // half opacity, both over 300 ms.
        ObjectAnimator posicionY = ObjectAnimator.ofFloat(betLayout, "translationY", dpToPx(280), 0);
        ObjectAnimator alfa = ObjectAnimator.ofFloat(fondo, "alpha", 0f, 0.5f);
        posicionY.setDuration(300);
        alfa.setDuration(300);
        posicionY.setInterpolator(new DecelerateInterpolator());
        alfa.setInterpolator(new DecelerateInterpolator());
        AnimatorSet animaciones = new AnimatorSet();
        animaciones.playTogether(posicionY, alfa);
        configContent(betLayout);
        // Adding it at the current child count puts the sheet last, drawn above the backdrop and
        // the rest of the root.
        rootViewContent.addView(betLayout, rootViewContent.getChildCount());
        animaciones.start();
        // A tap on the dimmed backdrop dismisses the sheet.
        fondo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideBetLayout();
            }
        });
        betLayoutshow = true;
    }

    /**
     * The activity's current bet is cleared on every call, even when the sheet is already hidden.
     */
    public void hideBetLayout(){
        if (MasterActivity.getActivity()!=null &&  MasterActivity.getActivity()  instanceof DetalleEventoActivity)
                ((DetalleEventoActivity)MasterActivity.getActivity()).setCurrentBet(null);

        if (betLayoutshow) {
            // Slides the sheet 280 dp down from wherever it is; it is only taken out of the root
            // once the animation ends, so the slide stays visible.
            ObjectAnimator posicionY = ObjectAnimator.ofFloat(betLayout, "translationY", dpToPx(280));
            posicionY.setDuration(300);
            posicionY.setInterpolator(new AccelerateInterpolator());
            posicionY.start();
            posicionY.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    viewGroup.removeView(betLayout);
                }
            });
            // Unlike the sheet, the backdrop disappears at once rather than fading.
            fondo.setVisibility(View.GONE);
            setSelectedFalse();
            betLayoutshow = false;
        }
    }

    /**
     * Scales by the screen's horizontal dpi over the default density of 160; for example, an xdpi
     * of 320 turns 280 dp into 560 px.
     */
    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = MasterActivity.getActivity().getApplicationContext().getResources().getDisplayMetrics();
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    public void setCallback(TextView ODDButton, View mainButton) {
        cuotaButton = ODDButton;
        buttonBck = mainButton;

    }

    /**
     * Colours, drawables and bar range come from the event's sport, so every sheet matches the
     * sport it belongs to.
     */
    private void configContent(final LinearLayout betLayout) {
        PlayFulBetTextView mOption = betLayout.findViewById(R.id.option_bet);
        mOption.setTextColor(MasterActivity.getActivity().getResources().getColor(event.getSport().getDefaultColor()));
        mOption.setText(option);
        TextView mOdd = betLayout.findViewById(R.id.odd_number);
        mOdd.setText("@ " + odd);

        PlayFulBetTextView mbuttonMin = betLayout.findViewById(R.id.minButton);

        mbuttonMin.setBackgroundDrawable(MasterActivity.getActivity().getResources().getDrawable(event.getSport().getStrokeShape()));
        mbuttonMin.setTextColor(MasterActivity.getActivity().getResources().getColor(event.getSport().getDefaultColor()));

        mbuttonMin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMinBar();
            }
        });
        PlayFulBetTextView mbuttonAllin = betLayout.findViewById(R.id.allinButton);
        mbuttonAllin.setBackgroundDrawable(MasterActivity.getActivity().getResources().getDrawable(event.getSport().getStrokeShape()));
        mbuttonAllin.setTextColor(MasterActivity.getActivity().getResources().getColor(event.getSport().getDefaultColor()));
        mbuttonAllin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMaxBar();
            }
        });
        seekBar = betLayout.findViewById(R.id.bet_seekBar);
        // The bar spans only the stakes above the minimum. With 1000 points the max is 800, so
        // progress 300 means a stake of 500.
        seekBar.setMax(PlayFulBetApplication.getCurrentUser().getSession().getPoints() - MIN_COINS_BET);
        seekBar.setProgressDrawable(MasterActivity.getActivity().getResources().getDrawable(event.getSport().getDrawableProgressBarBck()));
        seekBar.setThumb(MasterActivity.getActivity().getResources().getDrawable(event.getSport().getDrawableThumbProgressBar()));

        // Must run before any amount is written, because it assigns the quantity and win fields
        // that setCoinsBet uses.
        setSeekOnClickListener(seekBar, betLayout);
        configBetButton(betLayout);

    }

    /**
     * Shows or hides the spinner and toggles the play button's layout. A disabled view does not
     * pass events to its OnTouchListener, so disabling it is what blocks repeat taps while a
     * request runs.
     */
    public void updateLoading(LinearLayout contentBetLayout, Boolean isLoading) {
        LinearLayout button_layout = contentBetLayout.findViewById(R.id.bck_button);
        ImageView loading = contentBetLayout.findViewById(R.id.loading_login);

        if (isLoading) {
            loading.setVisibility(View.VISIBLE);

            button_layout.setClickable(false);
            button_layout.setEnabled(false);
            button_layout.setFocusable(false);
        } else {
            loading.setVisibility(View.GONE);

            button_layout.setClickable(true);
            button_layout.setEnabled(true);
            button_layout.setFocusable(true);
        }
    }

    private void configBetButton(final LinearLayout contentBetLayout) {
        PlayFulBetTextView mButton = contentBetLayout.findViewById(R.id.juega_button);
        ImageView loading = contentBetLayout.findViewById(R.id.loading_login);
        // Ion loads the spinner drawable into the loading image by its android.resource URI.
        Ion.with(loading).load("android.resource://" + BuildConfig.APPLICATION_ID + "/" + R.drawable.spin_fb);
        // This re-enables the button, so the three-bet limit below must be applied after it or it
        // would be undone.
        updateLoading(contentBetLayout,false);

        final LinearLayout button = contentBetLayout.findViewById(R.id.bck_button);
        // At most three bets per event
        button.setEnabled(event.getMy_bets().size() < 3);

        // The touch listener draws the pressed and normal backgrounds itself and decides on
        // release whether the tap counts.
        button.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The button's bounds in its parent's coordinates; the event's local x and y are
                // shifted by left and top to be compared with them.
                Rect viewRect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());

                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    button.setBackgroundDrawable(MasterActivity.getActivity().getResources().getDrawable(R.drawable.btn_main_tap));
                } else if (event.getActionMasked() == MotionEvent.ACTION_CANCEL)
                    button.setBackgroundDrawable(MasterActivity.getActivity().getResources().getDrawable(R.drawable.btn_main));
                else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // Only bet when the finger is released inside the button
                    if (viewRect.contains(view.getLeft() + (int) event.getX(), view.getTop() + (int) event.getY())) {
                        // The watcher refills an emptied field with the minimum, so the text
                        // normally holds digits here.
                        if (canIBetEvaluator(Long.valueOf(quantity.getText().toString()))) {
                            try {
                                updateLoading(contentBetLayout,true);
                                bet(Long.valueOf(quantity.getText().toString()), currentOption);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        button.setBackgroundDrawable(MasterActivity.getActivity().getResources().getDrawable(R.drawable.btn_main_tap));
                    } else
                        button.setBackgroundDrawable(MasterActivity.getActivity().getResources().getDrawable(R.drawable.btn_main));

                }
                // Every event is consumed, so the view's own click handling never runs; the
                // listener is the only way a bet is placed.
                return true;
            }
        });
    }

    /**
     * Checks run in a fixed order and the first failure shows its message and returns false: event
     * already started, zero stake, no points, stake above balance, stake below minimum. For
     * example, 150 against a balance of 1000 passes the first four and fails on the minimum.
     */
    private boolean canIBetEvaluator(Long ammountBet) {

        if (new Date().after(event.getDate())) {
            GalveDex.showSimpleMessage(MasterActivity.getActivity(),
                    MasterActivity.getActivity().getResources().getString(R.string.bet_error_eventoempezado));
            return false;
        }
        if (ammountBet == 0) {
            GalveDex.showSimpleMessage(MasterActivity.getActivity(),
                    MasterActivity.getActivity().getResources().getString(R.string.bet_error_apuestaminima200));
            return false;
        }
        if (PlayFulBetApplication.getCurrentUser().getSession().getPoints() == 0) {
            GalveDex.showSimpleMessage(MasterActivity.getActivity(),
                    MasterActivity.getActivity().getResources().getString(R.string.bet_error_nopoints));
            return false;
        }

        if (ammountBet > PlayFulBetApplication.getCurrentUser().getSession().getPoints()) {
            GalveDex.showSimpleMessage(MasterActivity.getActivity(),
                    MasterActivity.getActivity().getResources().getString(R.string.bet_error_apuestamayor) + " " + PlayFulBetApplication.getCurrentUser().getSession().getPoints());

            return false;
        }

        if (ammountBet < MIN_COINS_BET) {
            GalveDex.showSimpleMessage(MasterActivity.getActivity(),
                    MasterActivity.getActivity().getResources().getString(R.string.bet_error_apuestaminima200));

            return false;
        }
        return true;

    }

    private void setSeekOnClickListener(SeekBar seekBar, LinearLayout betLayout) {
        quantity = betLayout.findViewById(R.id.quantity_coins);
        win = betLayout.findViewById(R.id.win_coins);


        // Typing moves the bar, and the bar in turn writes the amount back through setCoinsBet.
        quantity.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public synchronized void afterTextChanged(Editable editable) {
                // An empty field snaps back to the minimum; a value at or above the balance goes
                // to the maximum. It is compared as a double, so that more digits than an int holds
                // still read as a number; one below the balance fits an int.
                if (editable.length() > 0) {
                    if (Double.valueOf(editable.toString()) < PlayFulBetApplication.getCurrentUser().getSession().getPoints())
                        setProgressToBar(Integer.valueOf(editable.toString()));
                    else
                        setMaxBar();

                } else
                    setMinBar();

            }
        });

        // Every progress change, from a drag or from code, rewrites the amount and the projected
        // gain.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                setCoinsBet(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The bar is already at 0 here, so no progress change fires; setMinBar fills in the first
        // amount and gain.
        setMinBar();
    }

    /**
     * Lets the option buttons on the event screen lose their selected look once the sheet closes.
     */
    private void setSelectedFalse() {
        if (cuotaButton != null && buttonBck != null) {
            cuotaButton.setSelected(false);
            buttonBck.setSelected(false);
        }
    }

    // The seek bar starts at MIN_COINS_BET, so its progress is offset by that amount
    private void setProgressToBar(Integer progress) {
        // Amounts below the minimum leave the bar where it is; typing 50 moves nothing until the
        // amount reaches 200.
        if (progress >= MIN_COINS_BET)
            seekBar.setProgress(progress - MIN_COINS_BET);
    }

    private void setMinBar() {
        setProgressToBar(MIN_COINS_BET);
        // As in setMaxBar: a bar already at its start reports no change, so the text is set here.
        setCoinsBet(0);
    }

    /**
     * The bar goes to the balance minus the minimum, and the text is written directly as well,
     * since a bar already at its max reports no change. With 1000 points, progress 800 shows a
     * stake of 1000.
     */
    private void setMaxBar() {
        setProgressToBar(PlayFulBetApplication.getCurrentUser().getSession().getPoints());
        setCoinsBet(PlayFulBetApplication.getCurrentUser().getSession().getPoints() - MIN_COINS_BET);

    }

    /**
     * Progress p means a stake of MIN_COINS_BET + p, and the gain is stake times odds minus stake,
     * rounded by the no-decimal format.
     */
    private void setCoinsBet(Integer progress) {
        // setText is skipped when the text already matches, which breaks the loop of watcher to
        // bar to setCoinsBet and leaves the cursor alone while the user types.
        if (!quantity.getText().toString().equals(String.valueOf(MIN_COINS_BET + progress)))
            quantity.setText(String.valueOf(MIN_COINS_BET + progress));
        // For example, progress 300 with odds 1.8 gives a stake of 500, and 500 × 1.8 − 500 = 400
        // is shown as "+ 400".
        win.setText(String.format(Locale.getDefault(), "+ %.0f", Float.valueOf((MIN_COINS_BET + progress.intValue()) * Float.valueOf(odd) - (MIN_COINS_BET + progress.intValue()))));
    }

    /**
     * Sends the stake with the option id and the session token. The callbacks update the balance,
     * count bets for interstitials and restore the button on errors.
     */
    private void bet(final Long apuesta, final Market_options optionSelected) throws JSONException {
        WebService.getInstance().bet(MasterActivity.getActivity(), apuesta, Long.toString(optionSelected.getId()),
                PlayFulBetApplication.getCurrentUser().getSession().getAuth_token(),
                new WebService.PlayFullBetCallBack<Bet>() {
                    @Override
                    public void onSuccess(ArrayList<Bet> bets) {
                        // The balance is only reduced, and the user saved, when the response holds
                        // exactly one bet; the deducted amount is that bet's points, not the
                        // requested stake.
                        if (bets.size() == 1) {
                            PlayFulBetApplication.getCurrentUser().getSession().setPoints(
                                    PlayFulBetApplication.getCurrentUser().getSession().getPoints()
                                            - bets.get(0).getPoints());
                            PlayFulBetApplication.getCurrentUser().saveUser(MasterActivity.getActivity());
                        }

                        // When the balance has been used up, the all-in interstitial is shown
                        // instead and the per-session bet counter is not increased.
                        if (PlayFulBetApplication.getCurrentUser().getSession().getPoints() == 0) {
                            PlayFulBetApplication.getInstance().showAdsIntersticial(MasterActivity.getActivity()
                                    .getString(R.string.FACEBOOK_BET_ALLIN_KEY));
                        } else {
                            // The count is stored in preferences and raised by one per successful
                            // bet; interstitials show only when it reaches 2, 5, 10 or 15.
                            int betsPerSession =  PreferenceUtil.getIntPreference("playfulbet_pref_bet_per_sesion",0)+1;
                            PreferenceUtil.setPreference("playfulbet_pref_bet_per_sesion",betsPerSession);
                            switch (betsPerSession){
                                case 2:
                                    PlayFulBetApplication.getInstance().showInterstitialPresage(MasterActivity.getActivity()
                                            .getString(R.string.FACEBOOK_BET_SECOND_KEY));
                                    break;
                                case 5:
                                    PlayFulBetApplication.getInstance().showInterstitialPresage(MasterActivity.getActivity()
                                            .getString(R.string.FACEBOOK_BET_FIFTH_KEY));
                                    break;
                                case 10:
                                    PlayFulBetApplication.getInstance().showInterstitialPresage(MasterActivity.getActivity()
                                            .getString(R.string.FACEBOOK_BET_TENTH_KEY));
                                    break;
                                case 15:
                                    PlayFulBetApplication.getInstance().showInterstitialPresage(MasterActivity.getActivity()
                                            .getString(R.string.FACEBOOK_BET_FIFTEENTH_KEY));
                                    break;
                                default:
                            }
                        }
                        // The activity is finished and started again from its own intent, so the
                        // screen reloads with the new balance and bet list.
                        MasterActivity.getActivity().finish();
                        MasterActivity.getActivity().startActivity(MasterActivity.getActivity().getIntent());

                    }

                    @Override
                    public void onError(PlayFullBetError errorBZ) {
                        // The bet was refused: the button takes taps again.
                        updateLoading(betLayout, false);
                        GalveDex.showSimpleMessage(MasterActivity.getActivity(), errorBZ.getError());
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // The button takes taps again should the retry dialog be dismissed.
                        updateLoading(betLayout, false);
                        GalveDex.showRetryError(MasterActivity.getActivity(),
                                MasterActivity.getActivity().getString(R.string.error_conexion),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            updateLoading(betLayout, true);
                                            // A retry sends the same stake and option again,
                                            // turning the spinner back on first.
                                            bet(apuesta, optionSelected);
                                        } catch (JSONException e1) {
                                            LogBZ.printStackTrace(e1);
                                        }
                                    }
                                });
                    }

                });


    }
}
