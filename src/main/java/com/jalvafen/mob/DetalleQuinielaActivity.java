/*
 * Shows the detail screen for one pool of matches: it loads the pool whose id arrives in the
 * EXTRA_QUINIELA extra, then builds the header, friends, coin warning, match list, prize table and
 * hits/misses panel from it. loadQuiniela fills the quiniela field from the web service, and
 * configView then runs every config step against that one object. Before the start date, and with
 * no bet placed, each match cell takes a choice and stores it on its Market; the play button sends
 * the pool and reloads it. After a bet, or once the pool has started, the same cells show picks
 * and results. configInfo sets withoutCoins, which the match cells and play button read
 * afterwards.
 */
package com.jalvafen.mob;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import application.PlayFulBetApplication;

import com.galvedex.images.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;

import model.BetQuiniela;
import model.Market;
import model.PickQuiniela;
import model.PlayFullBetError;
import model.Quiniela;
import model.User;

import push.NotificationController;

import utils.MasterActivitySecondLevel;
import utils.NumberHelper;

import webservices.WebService;

import widgets.PlayFulBetButton;
import widgets.PlayFulBetTextView;

/**
 * The screen reports back to its caller only through result codes: RESULT_OK after a play attempt,
 * and GO_PERFIL_RESULT or 5555 forwarded from a child screen.
 */
public class DetalleQuinielaActivity  extends MasterActivitySecondLevel {


    /**
     * Intent extra key whose String value is the pool id passed to getDetalleQuiniela.
     */
    public static final String EXTRA_QUINIELA = "EXTRA_QUINIELA";
    /**
     * Request code checked in onActivityResult to pick out results from the event detail screen.
     */
    public static final int REQUEST_DETALLE_EVENTO = 2222;
    /**
     * Result code that a child screen returns and that this screen passes on unchanged to its own
     * caller.
     */
    public static final int GO_PERFIL_RESULT = 3333;
    /**
     * Null until the first successful load that returns data; every config method dereferences it,
     * so configView runs only once it is set.
     */
    private Quiniela quiniela;
    /**
     * Read by goBack to decide whether to set RESULT_OK before finishing.
     */
    private boolean justPlayed = false;
    /**
     * Set by configInfo when the user's points are below POOL_FEE; configPartidos and
     * configPartidoView then leave the pool unplayable.
     */
    private boolean withoutCoins = false;
    /**
     * Minimum number of session points needed to play, compared in configInfo; with 150 points the
     * warning shows and the choices stay locked.
     */
    public static final int POOL_FEE = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detalle_quiniela_layout);
        //comprovo que ma carga la quiniela
        loadQuiniela();
        // loadQuiniela only starts an asynchronous request, so the action bar is set up before any
        // pool data has arrived.
        configuraActionBar();
    }


    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Back navigation ends up here; finish returns whatever result was last set, so RESULT_OK set
     * earlier by playQuiniela still reaches the caller even when this branch is skipped.
     */
    private void goBack(){

        if (justPlayed) {

            setResult(RESULT_OK);


        }

        finish();
    }

    /**
     * Fetches the pool again from scratch; it is used for the first load and again after each play
     * attempt, so every config step clears and refills its containers.
     */
    private void loadQuiniela() {

        // Each of the three callbacks below calls amagaDialog, so every call to preparaDialog here
        // is matched whatever the outcome.
        preparaDialog();

        // The id comes straight from the launching intent, so this screen expects to be started
        // with EXTRA_QUINIELA set.
        WebService.getInstance().getDetalleQuiniela(this, getIntent().getStringExtra(EXTRA_QUINIELA), new WebService.PlayFullBetCallBack<Quiniela>() {
            @Override
            public void onSuccess(ArrayList<Quiniela> data) {

                amagaDialog();

                // Only the first returned pool is used; any further elements are ignored.
                if(data.size() > 0){

                    quiniela = data.get(0);

                    // The pending notification event is keyed by the pool id as a String, so
                    // opening the detail clears any queued notice for this pool.
                    NotificationController.getInstance().removePendingEvent(DetalleQuinielaActivity.this, "" + data.get(0).getId());

                }


                // An empty result leaves the quiniela field unchanged, and the view is still
                // rebuilt from it once one has loaded.
                if (quiniela != null)
                    configView();

            }

            // On a server error or a network failure the dialog is dismissed and the screen keeps
            // whatever it showed before; no message is shown here.
            @Override
            public void onError(PlayFullBetError error) {

                amagaDialog();

            }

            @Override
            public void onFailure(Exception ex) {

                amagaDialog();

            }
        });
    }


    /**
     * Order matters here: configInfo must run before configPartidos, because it sets withoutCoins,
     * which configPartidos and configPartidoView read to lock the play button and skip the option
     * listeners.
     */
    private void configView(){

        configHeader();

        configJugadores();

        configInfo();

        configPartidos();

        configPremios();

        configAciertos();

    }

    /**
     * Fills the header from the pool name, parsed date and sport; the root background and the
     * sport badge both take resources from the pool's sport.
     */
    private void configHeader(){

        PlayFulBetTextView rivales = findViewById(R.id.rivales);
        PlayFulBetTextView fecha = findViewById(R.id.fecha);

        rivales.setText(quiniela.getName());
        fecha.setText(quiniela.calcParsedDate(this));

        RelativeLayout rootLayout = findViewById(R.id.rootlayout);
        // The whole screen background takes the sport's default colour resource.
        rootLayout.setBackgroundResource(quiniela.getSport().getDefaultColor());

        PlayFulBetTextView sport = findViewById(R.id.detalleEventoSport);

        sport.setText(quiniela.getSport().getName());

        sport.setBackgroundResource(quiniela.getSport().getDetalleEventoBackground());

        //Se mostra el sport
        LinearLayout sportLayout = findViewById(R.id.detalleEventoSportCompeticionLayout);

        sportLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Shows the user's own hits and misses, plus any prize won, but only once the start date has
     * passed and a bet exists; otherwise the panel is hidden.
     */
    private void configAciertos() {

        LinearLayout aciertosLayout = findViewById(R.id.quinielaAciertosFallosLayout);

        if(quiniela.getStartDate().before(new Date()) && quiniela.getBetQuiniela() != null){

            RoundedImageView aciertosBackground = findViewById(R.id.quinielaAciertosBackground);

            RoundedImageView fallosBackground = findViewById(R.id.quinielaFallosBackground);

            PlayFulBetTextView aciertosTV = findViewById(R.id.quinielaAciertosText);

            PlayFulBetTextView fallosTV = findViewById(R.id.quinielaFallosText);

            PlayFulBetTextView premioTV = findViewById(R.id.quinielaGananciasText);

            // Smallest number of hits that still earns a prize. Prizes are ordered from all
            // matches right downward, so with 14 markets and 4 prizes the value is 14 - 4 + 1 =
            // 11.
            Integer premio = quiniela.getMarkets().size() - quiniela.getPremios().size() + 1;

            // The premio > 0 check covers a prize list longer than the number of markets; fewer
            // hits than the threshold hides the prize line.
            if(premio > 0 && quiniela.getBetQuiniela().getRights() >= premio) {

                // Index is markets minus hits. With 14 markets and 12 hits this reads index 2, the
                // third prize; a perfect 14 reads index 0, the top prize.
                String gananciaTxt = quiniela.getPremios().get(quiniela.getMarkets().size() - quiniela.getBetQuiniela().getRights());

                premioTV.setText(String.format("%s %s %s", getString(R.string.quinielaGanancias), gananciaTxt, getString(R.string.coins)));

                premioTV.setVisibility(View.VISIBLE);
            }else{

                premioTV.setVisibility(View.GONE);

            }

            // The green and red backgrounds are plain bitmaps filled with a single colour, sized
            // from the height90 dimension so the rounded image views draw them as coloured discs.
            int px = (int) getResources().getDimension(R.dimen.height90);

            Bitmap bitmap = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888);

            bitmap.eraseColor(getResources().getColor(R.color.good_green));

            aciertosBackground.setImageBitmap(bitmap);

            Bitmap bitmap2 = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888);

            bitmap2.eraseColor(getResources().getColor(R.color.red_allin));

            fallosBackground.setImageBitmap(bitmap2);

            aciertosTV.setText(String.format("%d", quiniela.getBetQuiniela().getRights()));

            fallosTV.setText(String.format("%d", quiniela.getBetQuiniela().getWrongs()));

            aciertosLayout.setVisibility(View.VISIBLE);

        }else{

            aciertosLayout.setVisibility(View.GONE);

        }

    }

    /**
     * Builds the friends section: up to three avatar bubbles at the top and one result row per
     * friend, then the player count and the user's played indicator.
     */
    private void configJugadores() {

        RoundedImageView amigo1 = findViewById(R.id.detalleEventoAmigo1);
        RoundedImageView amigo2 = findViewById(R.id.detalleEventoAmigo2);
        RoundedImageView amigo3 = findViewById(R.id.detalleEventoAmigo3);

        LinearLayout friendsLayout = findViewById(R.id.quinielaAmigosLayout);

        // Old rows are cleared first, because loadQuiniela runs again after playing and would
        // otherwise add duplicate friend rows.
        friendsLayout.removeAllViews();

        // Pixel size for the small hit and miss discs in each friend row, taken from the height35
        // dimension.
        int px = (int) getResources().getDimension(R.dimen.height35);

        //Configuro las "bolitas" de arriba
        if(quiniela.getFriends() != null){

            // With at least one friend, the results section is made visible here; the isWithBets
            // check further down can hide it again when the user has no bet.
            if (quiniela.getFriends().size() > 0) {

                // Shown again on the reload after playing; the check below hides it while there
                // is no bet.
                findViewById(R.id.quinielaResultadosAmigosLayout).setVisibility(View.VISIBLE);

                int i = 0;

                // The friends map is keyed by User with that friend's BetQuiniela as value; the
                // top bubbles follow the map's key iteration order.
                for (User u : quiniela.getFriends().keySet()) {

                    // Only the first three friends get a top bubble; every friend, including a
                    // fourth or later one, still gets a row below.
                    if (i == 0) {

                        ImageLoader.getInstance().displayImage(u.getAvatar(), amigo1);
                    } else if (i == 1) {

                        ImageLoader.getInstance().displayImage(u.getAvatar(), amigo2);
                    } else if (i == 2) {

                        ImageLoader.getInstance().displayImage(u.getAvatar(), amigo3);
                    }

                    i++;

                    //Para cada usuari mostro el resultado de la quiniela

                    View view = getLayoutInflater().inflate(R.layout.quiniela_amigo_cell, null);

                    RoundedImageView img = view.findViewById(R.id.quinielaAmigoImg);

                    PlayFulBetTextView userName = view.findViewById(R.id.quinielaAmigoName);

                    PlayFulBetTextView aciertosTV = view.findViewById(R.id.quinielaAmigoAciertosText);
                    PlayFulBetTextView fallosTV = view.findViewById(R.id.quinielaAmigoFallosText);

                    RoundedImageView aciertosBackground = view.findViewById(R.id.quinielaAmigoAciertosBackground);
                    RoundedImageView fallosBackground = view.findViewById(R.id.quinielaAmigoFallosBackground);

                    ImageLoader.getInstance().displayImage(u.getAvatar(), img);

                    userName.setText(u.getUsername());

                    // Each friend's hits and misses come from that friend's BetQuiniela in the
                    // map.
                    BetQuiniela betQuiniela = quiniela.getFriends().get(u);

                    Bitmap bitmap = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888);

                    bitmap.eraseColor(getResources().getColor(R.color.good_green));

                    aciertosBackground.setImageBitmap(bitmap);

                    Bitmap bitmap2 = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888);

                    bitmap2.eraseColor(getResources().getColor(R.color.red_allin));

                    fallosBackground.setImageBitmap(bitmap2);

                    aciertosTV.setText(String.format("%d", betQuiniela.getRights()));

                    fallosTV.setText(String.format("%d", betQuiniela.getWrongs()));

                    friendsLayout.addView(view);

                }

            }


            // Bubble visibility follows the friend count: 0 hides all three bubbles and the
            // results section, 1 shows one, 2 shows two, and 3 or more shows all three.
            if (quiniela.getFriends().size() == 0) {

                amigo1.setVisibility(View.GONE);
                amigo2.setVisibility(View.GONE);
                amigo3.setVisibility(View.GONE);

                findViewById(R.id.quinielaResultadosAmigosLayout).setVisibility(View.GONE);

            } else if (quiniela.getFriends().size() == 1) {

                amigo1.setVisibility(View.VISIBLE);
                amigo2.setVisibility(View.GONE);
                amigo3.setVisibility(View.GONE);
            } else if (quiniela.getFriends().size() == 2) {

                amigo1.setVisibility(View.VISIBLE);
                amigo2.setVisibility(View.VISIBLE);
                amigo3.setVisibility(View.GONE);
            } else if (quiniela.getFriends().size() >= 3) {

                amigo1.setVisibility(View.VISIBLE);
                amigo2.setVisibility(View.VISIBLE);
                amigo3.setVisibility(View.VISIBLE);
            }


        }else{

            // A null friends map is treated the same as an empty one.
            amigo1.setVisibility(View.GONE);
            amigo2.setVisibility(View.GONE);
            amigo3.setVisibility(View.GONE);

            findViewById(R.id.quinielaResultadosAmigosLayout).setVisibility(View.GONE);

        }

        PlayFulBetTextView numPlayers = findViewById(R.id.numPlayers);

        // The player count is passed through NumberHelper.humanize rather than shown as a raw
        // number.
        numPlayers.setText(NumberHelper.humanize(quiniela.getInscriptions()));

        ImageView userPlayed = findViewById(R.id.userPlayed);

        //Muestro el indicador si el usuario ha jugado
        if(quiniela.isWithBets()){

            // When the user has bet, the indicator shows; otherwise the friends' results stay
            // hidden even if friends exist.
            userPlayed.setVisibility(View.VISIBLE);

        }else{

            userPlayed.setVisibility(View.GONE);

            findViewById(R.id.quinielaResultadosAmigosLayout).setVisibility(View.GONE);

        }

        // The selected state of the player count layout follows the same isWithBets flag, so the
        // layout can style itself differently once the user has played.
        findViewById(R.id.numPlayersLayout).setSelected(quiniela.isWithBets());
    }

    /**
     * Checks the current user's session points against POOL_FEE; on a shortfall it shows the coin
     * warning, swaps the bet text to the no-coins message and sets withoutCoins.
     */
    private void configInfo() {

        //Compruebo si hay saldo suficiente
        if (PlayFulBetApplication.getCurrentUser().getSession().getPoints() < POOL_FEE) {

            LinearLayout infoCoins = findViewById(R.id.infoCoins);

            //mostro warning de coins
            infoCoins.setVisibility(View.VISIBLE);

            PlayFulBetTextView apuestaRealizada = findViewById(R.id.apuestaRealizada);

            apuestaRealizada.setText(R.string.no_coins);

            // This flag is only ever set to true, never back to false, so later config steps and
            // cells built after a reload also see it.
            withoutCoins = true;

        }
    }

    /**
     * Picks the mode for the match area. Before the start date with no bet, the play form is
     * shown; in every other case the pending and finished lists are shown instead.
     */
    private void configPartidos() {

        LinearLayout playLayout = findViewById(R.id.quinielaApuestaLayout);

        LinearLayout pendientesLayout = findViewById(R.id.quinielaEventosPendientesLayout);

        LinearLayout jugadasLayout = findViewById(R.id.quinielaEventosJugadosLayout);

        if(quiniela.getStartDate().after(new Date()) && quiniela.getBetQuiniela() == null) {
            //Si no he jugado hace play

            LinearLayout layoutPartidos = findViewById(R.id.detalleQuinielaPartidosLayout);

            // Cleared first because the form is rebuilt on every reload.
            layoutPartidos.removeAllViews();

            //los partidos a 0
            for(int i = 0; i < quiniela.getMarkets().size(); i++){

                // Each cell gets its market index, so the cell's option listeners write the choice
                // back onto that market in the pool.
                layoutPartidos.addView(configPartidoView(i));


            }


            //el boto play
            PlayFulBetButton playButton = findViewById(R.id.quinielaPlayButton);

            // The choices live on the Market objects, so the play button only has to check that
            // every market has one before sending.
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    //ACABO DE COMPROBAR QUE TOTS ELS PARTITS HAN SIGUT CONTESTATS
                    boolean comprovat = true;

                    // Any market left without a choice stops the check; with 14 markets and 13
                    // answered, nothing is sent and no message is shown.
                    for(Market m : quiniela.getMarkets()){

                        if(m.getOptionSelected() == null){

                            comprovat = false;
                            break;
                        }

                    }

                    if(comprovat){

                        //Si esta tot comprovat - play the game !
                        playQuiniela();

                    }

                }
            });

            // setOnClickListener makes a view clickable again, so setClickable(false) has to
            // follow it to keep the button disabled; the alpha only dims it.
            if (withoutCoins) {

                playButton.setClickable(false);
                playButton.setAlpha(0.5f);

            }

            pendientesLayout.setVisibility(View.GONE);

            jugadasLayout.setVisibility(View.GONE);

            playLayout.setVisibility(View.VISIBLE);

        }else{

            // configEventos may hide either list again if it ends up empty, so both are made
            // visible before it runs.
            playLayout.setVisibility(View.GONE);

            pendientesLayout.setVisibility(View.VISIBLE);

            jugadasLayout.setVisibility(View.VISIBLE);

            configEventos();

        }

    }

    /**
     * Splits the markets into finished and pending lists, each built from the same cell as the
     * play form, then hides any list that ends up with no cells.
     */
    private void configEventos(){


            LinearLayout eventosPendientesLayout = findViewById(R.id.quinielaEventosPendientesLayout);

            LinearLayout eventosJugadosLayout = findViewById(R.id.quinielaEventosJugadosLayout);

            //parte de abajo

                LinearLayout pendientesLayout = findViewById(R.id.quinielaEventosPendientesPartidosLayout);
                LinearLayout jugadosLayout = findViewById(R.id.quinielaEventosJugadosPartidosLayout);

                // One timestamp is used for the whole loop, so every market is judged against the
                // same moment.
                Date now = new Date();

                // Both lists are cleared first, because the screen is rebuilt after each reload.
                pendientesLayout.removeAllViews();
                jugadosLayout.removeAllViews();

                // para cada partido compruebo si es pasado o futuro
                //mostrar partido para apuesta
                // poner un indicator con equipo ganador y perdedor si ya ha concluido el partido
                for (Market m : quiniela.getMarkets()) {

                    //Compruebo si el mercado ha pasado y el partido tambien para mostrarlo en una lista u otra
                    if (! m.getBet_limit_time().after(now) && m.getMarketOptions().get(0).hasFinished()) {

                        // A market counts as finished only when its bet limit is not after now and
                        // its first option reports hasFinished. A closed market whose match is
                        // still running stays in the pending list.
                        jugadosLayout.addView(configPartidoView(quiniela.getMarkets().indexOf(m)));

                    } else {

                        pendientesLayout.addView(configPartidoView(quiniela.getMarkets().indexOf(m)));

                    }
                }

            // Hiding an empty list overrides the VISIBLE set just before in configPartidos.
            if(pendientesLayout.getChildCount() == 0){

                eventosPendientesLayout.setVisibility(View.GONE);

            }

            if(jugadosLayout.getChildCount() == 0){

                eventosJugadosLayout.setVisibility(View.GONE);

            }



    }

    /**
     * Builds one match cell for the market at index and chooses between three modes. In the open
     * play mode the options become tappable choices. With a full set of picks it shows the user's
     * pick against the correct option. Otherwise it only highlights the correct options.
     */
    private View configPartidoView(final int index) {
        final View view = getLayoutInflater().inflate(R.layout.quiniela_partido_cell, null);

        final RelativeLayout cell = view.findViewById(R.id.cell_partido_quiniela_layout);


        final Market market = quiniela.getMarkets().get(index);

        PlayFulBetTextView name = view.findViewById(R.id.quinielaPartidoName);

        final PlayFulBetTextView local = view.findViewById(R.id.quinielaPartidoOptionsLocal);
        final PlayFulBetTextView empate = view.findViewById(R.id.quinielaPartidoOptionsEmpate);
        final PlayFulBetTextView visitante = view.findViewById(R.id.quinielaPartidoOptionsVisitante);

        String categoryTxt = market.getCategory();

        name.setText(categoryTxt);

        // The tag stores the market index; the listeners below take their index from the captured
        // final value, not from the tag.
        local.setTag(index);

        //Para jugar
        if (quiniela.getStartDate().after(new Date()) && (quiniela.getPicks() == null || quiniela.getPicks().size() <= 0)) {

            // With too few coins the options get no listeners, so the cell is shown but cannot be
            // answered.
            if (!withoutCoins) {

                //asigno el listener

                local.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        local.setBackgroundResource(R.drawable.quiniela_option_checked);
                        empate.setBackgroundResource(R.drawable.quiniela_option_selected);
                        visitante.setBackgroundResource(R.drawable.quiniela_option_selected);

                        // Each tap marks its own option checked, resets the other two to the plain
                        // selected look, marks the cell as answered and stores the option on the
                        // market for the play button's check.
                        view.setSelected(true);

                        //Pongo la seleccion a la pregunta activa
                        quiniela.getMarkets().get(index).setOptionSelected(market.getMarketOptions().get(0));

                    }
                });

                empate.setTag(index);

                empate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        local.setBackgroundResource(R.drawable.quiniela_option_selected);
                        empate.setBackgroundResource(R.drawable.quiniela_option_checked);
                        visitante.setBackgroundResource(R.drawable.quiniela_option_selected);

                        view.setSelected(true);

                        // Empate stores option 1, the second option.
                        quiniela.getMarkets().get(index).setOptionSelected(market.getMarketOptions().get(1));

                    }
                });

                visitante.setTag(index);

                visitante.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        local.setBackgroundResource(R.drawable.quiniela_option_selected);
                        empate.setBackgroundResource(R.drawable.quiniela_option_selected);
                        visitante.setBackgroundResource(R.drawable.quiniela_option_checked);

                        view.setSelected(true);

                        // Visitante stores the last option rather than index 2; on a two-option
                        // market that would be option 1, but that button is hidden for two options
                        // anyway.
                        quiniela.getMarkets().get(index).setOptionSelected(market.getMarketOptions().get(market.getMarketOptions().size() - 1));

                    }
                });

            }


            // Sets the value of the item's flag



            view.setSelected(false);



        } else {


            // Pick colours are drawn only when there is a pick for every market. Picks are looked
            // up by market id as a String, and each pick's option id is compared with each
            // option's id turned into a String.
            if (quiniela.getPicks() != null && quiniela.getPicks().size() == quiniela.getMarkets().size()) {

                view.setSelected(true);

                PickQuiniela betPick = quiniela.getPicks().get(String.valueOf(market.getId()));

                if (betPick != null) {


                    // Scheme used in all three branches: the picked option is drawn as checked. If
                    // the pick was right, the other two are drawn as selected winners. If it was
                    // wrong, the correct option is drawn as winner and the remaining one as
                    // selected loser.
                    if (betPick.getOptionId().equals(String.valueOf(market.getMarketOptions().get(0).getId()))) {

                        local.setBackgroundResource(R.drawable.quiniela_option_checked);

                        if (betPick.getCorrect()) {

                            empate.setBackgroundResource(R.drawable.quiniela_option_selected_winner);
                            visitante.setBackgroundResource(R.drawable.quiniela_option_selected_winner);

                        } else {

                            //compruebo si tengo el 1 correcto
                            if (market.getMarketOptions().get(1).isCorrect()) {


                                // Example: home was picked and was wrong, and option 1 is correct,
                                // so the draw is drawn as winner and away as selected loser.
                                empate.setBackgroundResource(R.drawable.quiniela_option_winner);

                                visitante.setBackgroundResource(R.drawable.quiniela_option_selected_looser);

                            } else if (market.getMarketOptions().size() > 2) {

                                if (market.getMarketOptions().get(2).isCorrect()) {

                                    visitante.setBackgroundResource(R.drawable.quiniela_option_winner);

                                    empate.setBackgroundResource(R.drawable.quiniela_option_selected_looser);

                                }

                            }

                        }

                    } else if (betPick.getOptionId().equals(String.valueOf(market.getMarketOptions().get(1).getId()))) {

                        empate.setBackgroundResource(R.drawable.quiniela_option_checked);

                        //compruebo si tengo el empate correcto

                        if (betPick.getCorrect()) {

                            local.setBackgroundResource(R.drawable.quiniela_option_selected_winner);
                            visitante.setBackgroundResource(R.drawable.quiniela_option_selected_winner);

                        } else {

                            if (market.getMarketOptions().get(0).isCorrect()) {

                                local.setBackgroundResource(R.drawable.quiniela_option_winner);

                                visitante.setBackgroundResource(R.drawable.quiniela_option_selected_looser);

                            } else if (market.getMarketOptions().size() > 2) {

                                if (market.getMarketOptions().get(2).isCorrect()) {

                                    local.setBackgroundResource(R.drawable.quiniela_option_selected_looser);
                                    visitante.setBackgroundResource(R.drawable.quiniela_option_winner);

                                }

                            }

                        }


                    } else if (market.getMarketOptions().size() > 2 && betPick.getOptionId().equals(String.valueOf(market.getMarketOptions().get(2).getId()))) {

                        visitante.setBackgroundResource(R.drawable.quiniela_option_checked);

                        if (betPick.getCorrect()) {

                            //tono verde
                            empate.setBackgroundResource(R.drawable.quiniela_option_selected_winner);
                            local.setBackgroundResource(R.drawable.quiniela_option_selected_winner);


                        } else {

                            //compruebo si el 1 es correcto
                            if (market.getMarketOptions().get(1).isCorrect()) {

                                //tono verde
                                empate.setBackgroundResource(R.drawable.quiniela_option_winner);
                                local.setBackgroundResource(R.drawable.quiniela_option_selected_looser);

                            } else {

                                if (market.getMarketOptions().get(0).isCorrect()) {

                                    local.setBackgroundResource(R.drawable.quiniela_option_winner);
                                    empate.setBackgroundResource(R.drawable.quiniela_option_selected_looser);
                                }

                            }


                        }

                    }

                    //Si el partido ha finalizado muestro tambien si eh aceitado el ganador
                    if (market.getBet_limit_time().before(new Date()) && market.getMarketOptions().get(0).hasFinished()) {

                        // This runs only for a market whose bet limit has passed and whose first
                        // option has finished; the whole cell turns to the coin-win shape for a
                        // right pick and to the loser shape for a wrong one.
                        if (betPick.getCorrect()) {

                            cell.setBackgroundResource(R.drawable.ganacoins_shape);

                        } else {

                            cell.setBackgroundResource(R.drawable.porra_team_looser_shape);

                        }

                    }
                }


            } else {

                //mostro els market options

                local.setSelected(market.getMarketOptions().get(0).isCorrect());

                // Without a full set of picks, each option's selected state simply mirrors
                // isCorrect, with the third checked only when the market has one.
                empate.setSelected(market.getMarketOptions().get(1).isCorrect());

                if (market.getMarketOptions().size() > 2) {

                    visitante.setSelected(market.getMarketOptions().get(2).isCorrect());
                }

            }
        }

        // Two-option markets have no third choice, so the away button is hidden; the else branch
        // shows it again, because cells are inflated fresh each time.
        if (market.getMarketOptions().size() == 2) {

            visitante.setVisibility(View.GONE);

        }else{

            visitante.setVisibility(View.VISIBLE);

        }


        return view;
    }



    /**
     * Lists the prize table only before the start date and only when there are prizes. Row i shows
     * the prize for markets - i hits, matching the index used in configAciertos.
     */
    private void configPremios(){

        LinearLayout premiosLayout = findViewById(R.id.quinielaPremiosLayout);

        if(quiniela.getStartDate().after(new Date()) && quiniela.getPremios() != null && quiniela.getPremios().size() > 0 ){


            LinearLayout layoutPremios = findViewById(R.id.quinielaPremiosResumenLayout);

            layoutPremios.removeAllViews();

            for(int i = 0; i < quiniela.getPremios().size(); i++){

                //creo una cell y se la añado al linear layout de premios.
                View view = getLayoutInflater().inflate(R.layout.premio_quiniela_cel, null);

                PlayFulBetTextView numAciertosTV = view.findViewById(R.id.quinielaPremiosNumAciertos);
                PlayFulBetTextView gananciasTV = view.findViewById(R.id.quinielaPremiosGanancias);

                // With 14 markets, row 0 reads 14 hits and row 3 reads 11 hits.
                String numAciertostxt = String.format("%d %s", quiniela.getMarkets().size() - i, getString(R.string.quinielaAciertos));

                numAciertosTV.setText(numAciertostxt);

                String gananciaTxt = String.format("%s %s", quiniela.getPremios().get(i), getString(R.string.coins));

                gananciasTV.setText(gananciaTxt);

                layoutPremios.addView(view);
            }

            premiosLayout.setVisibility(View.VISIBLE);

        }else{

            premiosLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Sends the pool, carrying the choice stored on each market, and then reloads it.
     */
    private void playQuiniela() {

        preparaDialog();

        WebService.getInstance().playQuiniela(this, quiniela, new WebService.PlayFullBetCallBack<BetQuiniela>() {
            @Override
            public void onSuccess(ArrayList<BetQuiniela> data) {

                amagaDialog();

                // Every outcome, whether success, server error or failure, sets RESULT_OK and
                // reloads, so the caller is told to refresh and the screen rebuilds from what the
                // server returns.
                setResult(RESULT_OK);

                loadQuiniela();

            }

            @Override
            public void onError(PlayFullBetError error) {

                amagaDialog();

                setResult(RESULT_OK);

                loadQuiniela();

            }

            @Override
            public void onFailure(Exception ex) {

                amagaDialog();

                setResult(RESULT_OK);

                loadQuiniela();

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results from the event detail screen are passed straight up: GO_PERFIL_RESULT and 5555
        // each finish this screen with the same code.
        if (requestCode == REQUEST_DETALLE_EVENTO) {

            if(resultCode == GO_PERFIL_RESULT){

                goToPerfil();

            }

            if(resultCode == 5555){

                goToInvita();

            }

        }
    }

    /**
     * Hands the 5555 code on to this screen's caller and closes, so the caller can take the next
     * step.
     */
    private void goToInvita() {

        setResult(5555);

        finish();

    }


    /**
     * Hands GO_PERFIL_RESULT on to the caller and closes this screen.
     */
    private void goToPerfil() {

        setResult(GO_PERFIL_RESULT);

        finish();
    }
}
