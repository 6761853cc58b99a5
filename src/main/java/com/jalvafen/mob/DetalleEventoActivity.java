/*
 * Shows the detail screen for one event: the activity takes an event or its id from the launching
 * intent, fetches the full event from the web service and, on a successful reply, fills the header
 * and a series of renderers from it. While loading it shows a dialog. A failed or unsuccessful
 * call shows an error image and an indefinite snackbar whose retry action repeats the fetch. On
 * creation it also cancels and removes pending push notifications that point at this event, and
 * asks for ad consent when GDPR applies. Results from child screens are passed back to the caller
 * by setting the same result code and finishing.
 */
package com.jalvafen.mob;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import application.PlayFulBetApplication;

import com.galvedex.GalveDex;
import com.galvedex.LogBZ;
import com.galvedex.images.RoundedImageView;
import com.google.android.material.snackbar.Snackbar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ogury.consent.manager.ConsentListener;
import com.ogury.consent.manager.ConsentManager;
import com.ogury.consent.manager.util.consent.ConsentException;

import java.util.Date;

import model.Competicion;
import model.Event;
import model.Market_options;
import model.Sport;

import org.json.JSONException;

import push.NotificationController;
import push.NotificationEvent;
import push.NotificationPush;

import retrofit2.Call;
import retrofit2.Response;

import utils.FontsHelper;
import utils.MasterActivitySecondLevel;
import utils.ParseHelper;

import webservices.WebService;

import widgets.PlayFulBetTextView;

public class DetalleEventoActivity extends MasterActivitySecondLevel {

    /**
     * Intent extra holding the event id as a String; onCreate parses it with Long.parseLong, so a
     * non-numeric value throws there.
     */
    public static final String BUNDLE_EXTRA_EVENT_ID = "EVENT_ID";

    /**
     * Intent extra holding a whole Event object, read only when the id extra is absent.
     */
    public static final String BUNDLE_EXTRA_EVENT = "EVENT";
    /**
     * Request code whose results onActivityResult forwards; results for other request codes are
     * ignored there.
     */
    public static final int REQUEST_DETALLE_EVENTO = 2222;
    public static final int GO_PERFIL_RESULT = 3333;

    /**
     * Event as received from the intent, which may hold only an id; the parsed web service reply
     * is passed to configAll rather than stored here.
     */
    Event event;
    /**
     * Set from outside through setCurrentBet; while non-null, the back key hides its bet layout
     * instead of closing the screen.
     */
    BetRenderer currentBet;
    /**
     * When true, a back press sets result 98564 before the bet layout is hidden or the screen
     * finishes.
     */
    boolean usuarioapostado=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        setContentView(R.layout.detalle_evento_layout_new);

        configuraActionBar();

        // An id extra wins over an Event extra; either way getEvento below refetches the event by
        // id, so only the id has to be valid here.
        if (getIntent().getExtras().containsKey(BUNDLE_EXTRA_EVENT_ID)) {
            event = new Event();
            event.setId(Long.parseLong(getIntent().getExtras().getString(BUNDLE_EXTRA_EVENT_ID)));
        } else {
            event = (Event) getIntent().getExtras().get(BUNDLE_EXTRA_EVENT);
        }

        try {
            getEvento(event);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (getActivity() != null && NotificationController.getInstance().getEvents(getActivity()) != null) {


            NotificationEvent[] events = NotificationController.getInstance().getEvents(getActivity());
            for (NotificationPush notif : events) {


                // Only entries whose action is show_event and whose id string equals this event's
                // id, e.g. id 42 against "42", have their system notification cancelled by its
                // notification id.
                if (notif.getAction() != null&&notif.getAction().equals("show_event")&& String.valueOf(event.getId()).equals(notif.getId())) {


                    NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(notif.getNotifId());

                    // Pending entries are removed by event id here and again after a successful
                    // load.
                    NotificationController.getInstance().removePendingEvent(getActivity(), notif.getId());

                }

            }
        }

        PlayFulBetApplication.trackPage(getString(R.string.eventtrack), this);

        // Consent is asked after page tracking; its callbacks may arrive later, which is why they
        // post back to the UI thread.
        checkConsentOgury();


    }

    @Override
    protected void onResume() {

        super.onResume();
        // Forwards resume and pause to the application's rewarded video handling using the base
        // context.
        PlayFulBetApplication.getInstance().onResumeRewardedVideoAd(this.getBaseContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        PlayFulBetApplication.getInstance().onPauseRewardedVideoAd(this.getBaseContext());

    }

    private void checkConsentOgury() {

        // Nothing is asked or loaded when GDPR does not apply. loadPresage runs on any answer
        // other than REFUSAL and also when the consent request itself fails.
        if (ConsentManager.gdprApplies()) {
            ConsentManager.ask(this, getString(R.string.OGURY_KEY_ID), new ConsentListener() {
                @Override
                public void onComplete(final ConsentManager.Answer answer) {

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Log.d("Ogury", "ConsentManager onComplete");
                            if (answer != ConsentManager.Answer.REFUSAL) {

                                PlayFulBetApplication.getInstance().loadPresage();
                            }
                        }
                    });
                }

                @Override
                public void onError(final ConsentException e) {

                    runOnUiThread(new Runnable() {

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
     * Public so other objects can register the active bet renderer; onBackPressed reads it through
     * this getter.
     */
    public BetRenderer getCurrentBet() {
        return currentBet;
    }

    public void setCurrentBet(BetRenderer currentBet) {
        this.currentBet = currentBet;
    }


    /**
     * Fills the header from the parsed event, its sport and its competition, then paints the help
     * renderer and the competition row.
     */
    private void configuraHeaderApuesta(Event e, Sport s, Competicion c) {


        PlayFulBetTextView t1 = findViewById(R.id.rival1);
        PlayFulBetTextView t2 = findViewById(R.id.rival2);
        PlayFulBetTextView fecha = findViewById(R.id.fecha);
        PlayFulBetTextView separator = findViewById(R.id.rival_sign);


        ImageView topPanel = findViewById(R.id.topPanel);

        // Picks a header drawable from the application's color map keyed by sport id; any failure,
        // such as a missing key or a null sport, falls back to the entry under key 5 and logs the
        // error.
        try {
            topPanel.setImageResource((int) PlayFulBetApplication.getColorHash(this).get(s.getId()));
        } catch (Exception elerror) {
            topPanel.setImageResource((int) PlayFulBetApplication.getColorHash(this).get(5));
            Log.e("MyTag", "Failure to get background.", elerror);
        }

        // The name is split on " - ": "A - B" shows A and B as two rivals, "A - B - C" still shows
        // only A and B, and "A" alone shows only the first text and hides the separator and second
        // rival.
        String[] equipos = e.getName().split(" - ");

        if (equipos.length > 1) {
            t1.setText(equipos[0]);
            t2.setText(equipos[1]);
            t1.setTypeface(FontsHelper.getInstance().getBold());
            t2.setTypeface(FontsHelper.getInstance().getBold());
        } else {
            t1.setText(equipos[0]);
            separator.setVisibility(View.GONE);
            t2.setVisibility(View.GONE);
            t1.setTypeface(FontsHelper.getInstance().getBold());
        }

        fecha.setText(e.calcParsedDate(this));


        PlayFulBetTextView dep_comp = findViewById(R.id.deportecompeticion);

        dep_comp.setText(s.getName());

        HelpRenderer helpRenderer = new HelpRenderer(e,this);
        helpRenderer.paint();
        setCompetition(c);

    }

    @Override
    public void onBackPressed() {
        // The result code is set before deciding whether to finish, so it is already in place
        // whenever the screen closes.
        if(usuarioapostado){
            setResult(98564);
        }
        // A current bet is closed first, so the screen only finishes on a back press with no
        // current bet.
        BetRenderer betRenderer = getCurrentBet();
        if (betRenderer != null) {
            betRenderer.hideBetLayout();
        } else {
            finish();
        }
    }

    private void setCompetition(Competicion competicion) {

        RoundedImageView flag = this.findViewById(R.id.competition_image);

        // A flag value that does not match a web URL gets the bundled world drawable as background
        // instead of a loaded image.
        if (Patterns.WEB_URL.matcher(competicion.getFlag_url()).matches()) {
            ImageLoader.getInstance().displayImage(competicion.getFlag_url(), flag);

        } else {
            flag.setBackground(getActivity().getResources().getDrawable(R.drawable.world));
        }


        PlayFulBetTextView competition_text = this.findViewById(R.id.competition_text);
        competition_text.setText(competicion.getName());
    }

    /**
     * Checks run in this order and the first failure shows its message and returns false: event
     * already started, zero amount, zero points, amount above points, amount under 200. Example:
     * 500 against 300 points fails the fourth check and appends " 300" to the message; 150 against
     * 1000 points passes all but the last.
     */
    private boolean canIBetEvaluator(Long cantidadapostada, Market_options opcion_mercado, Event evento) {

        if (new Date().after(event.getDate())) {
            GalveDex.showSimpleMessage(this, getString(R.string.bet_error_eventoempezado));
            return false;
        }

        if (cantidadapostada == 0) {
            GalveDex.showSimpleMessage(this, getString(R.string.bet_error_apuestaminima200));
            return false;
        }

        if (PlayFulBetApplication.getCurrentUser().getSession().getPoints() == 0) {
            GalveDex.showSimpleMessage(this, getString(R.string.bet_error_nopoints));

            return false;
        }

        if (cantidadapostada > PlayFulBetApplication.getCurrentUser().getSession().getPoints()) {
            GalveDex.showSimpleMessage(this, getString(R.string.bet_error_apuestamayor)+ " " + PlayFulBetApplication.getCurrentUser().getSession().getPoints());

            return false;
        }

        if (cantidadapostada < 200L) {
            GalveDex.showSimpleMessage(this, getString(R.string.bet_error_apuestaminima200));
            return false;
        }


        return true;
    }

    /**
     * Builds the whole screen from a successfully parsed event; each renderer is created with the
     * event and this activity and painted in this order, and the loading dialog is dismissed at
     * the end.
     */
    private void configAll(Event eventonuevo) {

        ScrollView detalleView = findViewById(R.id.detalleScrollDetalleEvent);
        detalleView.setVisibility(View.VISIBLE);
        // A load that failed before the retry left the error image up.
        findViewById(R.id.errorWeb).setVisibility(View.GONE);


        configuraHeaderApuesta(eventonuevo, eventonuevo.getSport(), eventonuevo.getCompeticion());

        StateRenderer stateRenderer = new StateRenderer(eventonuevo,this);
        stateRenderer.paint();

        // The result renderer is painted only for status "finished"; getStatus must return
        // non-null here.
        if (eventonuevo.getStatus().equals("finished")) {
            ResultEventRenderer rr = new ResultEventRenderer(eventonuevo, this);
            rr.paint();
        }

        if (eventonuevo.getMarkets() != null) {
            GanadorMarketRenderer ganadorRenderer = new GanadorMarketRenderer(eventonuevo,this);
            ganadorRenderer.paint();

            NativeAdFacebookRenderer nativeAdFacebookRenderer = new NativeAdFacebookRenderer(this);
            nativeAdFacebookRenderer.paint();
        }


        // With exactly one market only the renderers above are painted; a second market is needed
        // for the exact result renderer.
        if (eventonuevo.getMarkets() != null&&eventonuevo.getMarkets().size()>1){
            ExactResultMarketRenderer erenderer = new ExactResultMarketRenderer(eventonuevo,this);
            erenderer.paint();

        }

        EventTabsRenderer eventTabsRenderer = new EventTabsRenderer(eventonuevo, this);
        eventTabsRenderer.paint();

        MaxBetersRenderer maxBetersRenderer = new MaxBetersRenderer(eventonuevo,this);
        maxBetersRenderer.paint();

        amagaDialog();
    }


    /**
     * Shows the loading dialog and requests the event by id; every outcome dismisses it, on
     * success through configAll. The retry actions call this method again with the same event
     * argument, so each retry shows the dialog again and issues a fresh request.
     */
    public void getEvento(final Event event) throws JSONException {

        preparaDialog();

        WebService.getInstance().getEvent(Long.valueOf(event.getId()).toString(), new retrofit2.Callback<model.Event>() {
            @Override

            public void onResponse(final Call<Event> call, final Response<Event> response) {
                if (response.isSuccessful()) {
                    Event eventonuevo = ParseHelper.parseSingleEvent(response.body());
                    configAll(eventonuevo);
                    // The pending notification entry is removed using the id from the reply body,
                    // after the screen has been filled.
                    NotificationController.getInstance().removePendingEvent(DetalleEventoActivity.this, "" + response.body().getId());
                } else {


                    // A non-success HTTP reply is handled like a transport failure below: dialog
                    // dismissed, error image shown and a retry snackbar that stays until acted
                    // upon.
                    amagaDialog();

                    final ImageView errorWeb = findViewById(R.id.errorWeb);
                    errorWeb.setVisibility(View.VISIBLE);

                    Snackbar.make(findViewById(R.id.coordinatorLayout), getString(R.string.error_conexion), Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.retry), new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            try {
                                getEvento(event);
                            } catch (JSONException e) {
                                LogBZ.printStackTrace(e);
                            }
                        }
                    }).show();

                }

            }

            @Override
            public void onFailure(Call<Event> call, Throwable t) {


                // Transport failures take the same path as unsuccessful replies; configAll hides
                // the error image again if a later retry succeeds.
                amagaDialog();

                final ImageView errorWeb = findViewById(R.id.errorWeb);
                errorWeb.setVisibility(View.VISIBLE);

                Snackbar.make(findViewById(R.id.coordinatorLayout), getString(R.string.error_conexion), Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.retry), new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        try {
                            getEvento(event);
                        } catch (JSONException e) {
                            LogBZ.printStackTrace(e);
                        }
                    }
                }).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only REQUEST_DETALLE_EVENTO results are acted on; GO_PERFIL_RESULT and 5555 are re-sent
        // to this screen's own caller, so a chain of these screens unwinds one level per result.
        switch (requestCode) {

            case REQUEST_DETALLE_EVENTO: {
                if (resultCode == GO_PERFIL_RESULT) {
                    goToPerfil();
                }
                if (resultCode == 5555) {
                    goToInvita();
                }
                break;
            }


        }

    }

    /**
     * Finishing with the same code lets a caller of this screen apply the same forwarding in its
     * own onActivityResult.
     */
    private void goToInvita() {
        setResult(5555);
        finish();
    }

    private void goToPerfil() {
        setResult(GO_PERFIL_RESULT);
        finish();
    }
}
