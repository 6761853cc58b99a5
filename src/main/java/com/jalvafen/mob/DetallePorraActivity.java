/*
 * Loads one porra by the id passed in the launching intent, then fills each section of a detail
 * screen from it: header, player count, a low-coin notice, the score pick with its play button,
 * the final result, friends' picks and result percentages. Every config method reads the porra
 * field, so the sections are built only after a load returns at least one porra. configInfo must
 * run before configJugada, because the withoutCoins flag it sets decides whether the pickers and
 * the play button get listeners. Playing calls the play service, subtracts the porra's points from
 * the cached session, saves the user and reloads the porra. Results from a child screen are handed
 * up to the caller by finishing with the same code.
 */
package com.jalvafen.mob;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import application.PlayFulBetApplication;

import com.galvedex.GalveDex;
import com.galvedex.images.RoundedImageView;
import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;

import model.BetPorra;
import model.DrawResult;
import model.PlayFullBetError;
import model.Porra;
import model.Sport;
import model.StatPorra;
import model.User;

import push.NotificationController;

import utils.MasterActivitySecondLevel;
import utils.NumberHelper;

import webservices.WebService;

import widgets.PlayFulBetButton;
import widgets.PlayFulBetTextView;

public class DetallePorraActivity extends MasterActivitySecondLevel {

    /**
     * Intent extra holding the porra id as a string; loadPorra reads it with getStringExtra and
     * passes it unchanged to getDetallePorra.
     */
    public static final String EXTRA_PORRA = "EXTRA_PORRA";
    /**
     * Result code checked in onActivityResult; when a child screen returns it, goToPerfil finishes
     * this screen with the same code for its own caller.
     */
    public final static int GO_PERFIL_RESULT = 3333;
    /**
     * Request code that onActivityResult checks before forwarding child results; results for other
     * request codes only reach the superclass.
     */
    public final static int REQUEST_DETALLE_EVENTO = 2222;
    /**
     * Minimum session points needed to play. With fewer points, configInfo shows the no-coins
     * notice and configJugada leaves the pick disabled; for example 399 points is below the fee
     * and 400 is not.
     */
    public static final int DRAW_FEE = 400;

    /**
     * True until the header has been filled once; configHeader clears it, so a reload after
     * playing leaves the header as first set.
     */
    private boolean configHeader = true;
    private Porra porra;
    /**
     * Set by configInfo when points are under DRAW_FEE and read by configJugada; nothing in this
     * class clears it once it is set.
     */
    private boolean withoutCoins = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before loadPorra, because configView looks up every view in
        // it when the load returns.
        this.setContentView(R.layout.detalle_porra_layout);
        configuraActionBar();
        loadPorra();
    }


    private void loadPorra() {
        // preparaDialog is paired with amagaDialog in each of the three callbacks below, so
        // success, error and failure all close it.
        preparaDialog();
        WebService.getInstance().getDetallePorra(this, getIntent().getStringExtra(EXTRA_PORRA), new WebService.PlayFullBetCallBack<Porra>() {
            @Override
            public void onSuccess(ArrayList<Porra> data) {
                amagaDialog();
                // Only the first porra of the list is used. An empty list leaves the field and the
                // screen unchanged, and errors and failures likewise only close the dialog.
                if (data.size() > 0) {
                    porra = data.get(0);
                    // Any pending notification event stored under this porra's id is removed once
                    // its detail has loaded.
                    NotificationController.getInstance().removePendingEvent(DetallePorraActivity.this, porra.getId()+"");
                    configView();
                }
            }

            @Override
            public void onError(PlayFullBetError playFullBetError) {
                amagaDialog();

            }

            @Override
            public void onFailure(Exception e) {
                amagaDialog();

            }

        });
    }



    private void configView(){
            // Each step dereferences porra, so this runs only from the success callback;
            // configInfo comes before configJugada because the pick wiring reads withoutCoins.
            configHeader();
            configJugadores();
            configInfo();
            configJugada();
            configResultadoFinal();
            configFriends();
            configStats();
    }


    private void configHeader(){
        // Guarded so the header is built once per activity; the calls inside read the porra's
        // name, parsed date and Sport.
        if (configHeader){
            PlayFulBetTextView rivales = findViewById(R.id.rivales);
            PlayFulBetTextView fecha = findViewById(R.id.fecha);

            rivales.setText(porra.getName());
            fecha.setText(porra.calcParsedDate(this));
            Sport sport = porra.getSport();
            RelativeLayout detalleEventoHeader = findViewById(R.id.rootlayout);
            // The header colour, the sport label text and the label background all come from the
            // porra's Sport.
            detalleEventoHeader.setBackgroundResource(sport.getDefaultColor());

            PlayFulBetTextView detalleEventoSport = findViewById(R.id.detalleEventoSport);
            detalleEventoSport.setText(sport.getName());
            detalleEventoSport.setBackgroundResource(sport.getDetalleEventoBackground());

            LinearLayout detalleEventoSportCompeticionLayout = findViewById(R.id.detalleEventoSportCompeticionLayout);
            detalleEventoSportCompeticionLayout.setVisibility(View.VISIBLE);
            configHeader = false;
        }
    }

    private void configJugadores(){
        PlayFulBetTextView numPlayers = findViewById(R.id.numPlayers);
        // The player count is humanized for display; the user icon and the selected state of the
        // count layout both follow isWithBets.
        numPlayers.setText(NumberHelper.humanize(porra.getUsersPlayed()));
        ImageView userPlayed = findViewById(R.id.userPlayed);
        if(porra.isWithBets()) userPlayed.setVisibility(View.VISIBLE);
        else userPlayed.setVisibility(View.GONE);
        findViewById(R.id.numPlayersLayout).setSelected(porra.isWithBets());
    }


    private void configInfo(){
            // Compares the cached session points, not a fresh server value, against DRAW_FEE; when
            // the points are enough nothing here changes, so the notice keeps its layout
            // visibility.
            if (PlayFulBetApplication.getCurrentUser().getSession().getPoints() < DRAW_FEE) {
                LinearLayout apuestaRealizadaLayout = findViewById(R.id.infoCoins);
                apuestaRealizadaLayout.setVisibility(View.VISIBLE);
                PlayFulBetTextView apuestaRealizada = findViewById(R.id.apuestaRealizada);
                apuestaRealizada.setText(R.string.no_coins);
                withoutCoins = true;
            }
    }


    private void configJugada(){
        LinearLayout detallePorraJugadaLayout = findViewById(R.id.detallePorraJugadaLayout);
        PlayFulBetTextView detallePorraJugadaTitle = findViewById(R.id.detallePorraJugadaTitle);
        PlayFulBetTextView detallePorraJugadaCoins = findViewById(R.id.detallePorraJugadaCoins);
        final RelativeLayout porraJugadaTeam1Layout = findViewById(R.id.porraJugadaTeam1Layout);
        final RelativeLayout porraJugadaTeam2Layout = findViewById(R.id.porraJugadaTeam2Layout);

        PlayFulBetTextView porraJugadaTeam1Name = findViewById(R.id.porraJugadaTeam1Name);
        PlayFulBetTextView porraJugadaTeam2Name = findViewById(R.id.porraJugadaTeam2Name);

        final PlayFulBetTextView porraJugadaTeam1Result = findViewById(R.id.porraJugadaTeam1Result);
        final PlayFulBetTextView porraJugadaTeam2Result = findViewById(R.id.porraJugadaTeam2Result);

        PlayFulBetButton porraJugadaPlayButton = findViewById(R.id.porraJugadaPlayButton);
        // The name is split on " - ", so "A - B" gives "A" and "B". With no separator index 1
        // throws: team 1 then shows the whole name, team 2 keeps its layout text, and the id and
        // name are logged to Crashlytics.
        try{
            porraJugadaTeam1Name.setText(porra.getName().split(" - ")[0]);
            porraJugadaTeam2Name.setText(porra.getName().split(" - ")[1]);
        }catch (ArrayIndexOutOfBoundsException ex){
            Crashlytics.logException(new Throwable("PORRA ID: "+porra.getId()+", NAME: "+porra.getName()));
        }


        // Shows the full prize, formatted by formatPoints, followed by the coins label.
        detallePorraJugadaCoins.setText(String.format("%s %s",PlayFulBetApplication.formatPoints(porra.getPrize()),this.getString(R.string.coins)));

        // Picking is wired only when the user has no inscription yet, the porra starts in the
        // future and configInfo did not flag missing coins. Each team layout opens the option
        // picker bound to its own result text.
        if(porra.getDrawInscription()==null&&porra.getStartDate().after(new Date())  && !withoutCoins){

           porraJugadaTeam1Layout.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   showResultsPicker(porraJugadaTeam1Layout,porraJugadaTeam1Result);
               }
           });
           porraJugadaTeam2Layout.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   showResultsPicker(porraJugadaTeam2Layout,porraJugadaTeam2Result);
               }
           });
            porraJugadaPlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends whatever the two result texts hold at the moment of the tap.
                    playPorra(porraJugadaTeam1Result.getText().toString(),porraJugadaTeam2Result.getText().toString());
                }
            });
        }else{
            // An existing inscription shows the stored scores as selected and removes the button;
            // the pickers of a load before playing are taken off.
            if(porra.getDrawInscription()!=null){
                porraJugadaTeam1Layout.setOnClickListener(null);
                porraJugadaTeam2Layout.setOnClickListener(null);
                porraJugadaTeam1Result.setText(String.format("%d",porra.getDrawInscription().getScoreTeam1()));
                porraJugadaTeam2Result.setText(String.format("%d",porra.getDrawInscription().getScoreTeam2()));
                porraJugadaTeam1Layout.setSelected(true);
                porraJugadaTeam2Layout.setSelected(true);
                porraJugadaPlayButton.setVisibility(View.GONE);
            }else{
                // No inscription, but the porra has started or the coins are short: the button
                // stays visible, dimmed to half alpha and not clickable.
                porraJugadaPlayButton.setClickable(false);
                porraJugadaPlayButton.setAlpha(.5f);
            }

        }
    }

    private void configResultadoFinal(){
        LinearLayout detallePorraResultadoFinalLayout = findViewById(R.id.detallePorraResultadoFinalLayout);
        // The result block appears only once a finish date exists; getDrawResult is then read
        // without a null check.
        if(porra.getFinishDate()!=null){

            PlayFulBetTextView porraResultadoFinalTeam1Name = findViewById(R.id.porraResultadoFinalTeam1Name);
            PlayFulBetTextView porraResultadoFinalTeam2Name = findViewById(R.id.porraResultadoFinalTeam2Name);

            PlayFulBetTextView porraResultadoFinalTeam1Result = findViewById(R.id.porraResultadoFinalTeam1Result);
            PlayFulBetTextView porraResultadoFinalTeam2Result = findViewById(R.id.porraResultadoFinalTeam2Result);
            PlayFulBetTextView detallePorraResultadoFinalCoins = findViewById(R.id.detallePorraResultadoFinalCoins);
            PlayFulBetTextView detallePorraResultadoFinalGananciasCoins = findViewById(R.id.detallePorraResultadoFinalGananciasCoins);
            // Guarded as in configJugada, which has already logged a name without the separator.
            try{
                porraResultadoFinalTeam1Name.setText(porra.getName().split(" - ")[0]);
                porraResultadoFinalTeam2Name.setText(porra.getName().split(" - ")[1]);
            }catch (ArrayIndexOutOfBoundsException ex){
            }
            DrawResult drawResult = porra.getDrawResult();
            porraResultadoFinalTeam1Result.setText(String.valueOf(drawResult.getTeam1()));
            porraResultadoFinalTeam2Result.setText(String.valueOf(drawResult.getTeam2()));

            RelativeLayout porraResultadoFinalTeam1Layout = findViewById(R.id.porraResultadoFinalTeam1Layout);
            RelativeLayout porraResultadoFinalTeam2Layout = findViewById(R.id.porraResultadoFinalTeam2Layout);
            porraResultadoFinalTeam1Layout.setBackgroundResource(R.drawable.ganacoins_shape);
            porraResultadoFinalTeam2Layout.setBackgroundResource(R.drawable.ganacoins_shape);

            detallePorraResultadoFinalLayout.setVisibility(View.VISIBLE);
            // The per-winner gain is the prize divided by the winner count, or 0 when the winner
            // list is null or empty; for example a prize of 1000 with 4 winners shows 250.
            detallePorraResultadoFinalGananciasCoins.setText(String.format("%s %s",PlayFulBetApplication.formatPoints((porra.getWinners()!=null && porra.getWinners().size() > 0) ? porra.getPrize() / porra.getWinners().size() : 0),this.getString(R.string.coinsPorGanador)));
            detallePorraResultadoFinalCoins.setText(String.format("%s %s",PlayFulBetApplication.formatPoints(porra.getPrize()),this.getString(R.string.coins)));

        }else{
            detallePorraResultadoFinalLayout.setVisibility(View.GONE);
        }
    }

    private void playPorra(String team1,String team2){
        preparaDialog();
        WebService.getInstance().playPorra(this, porra.getId(), team1, team2, new WebService.PlayFullBetCallBack<BetPorra>() {
            @Override
            public void onSuccess(ArrayList<BetPorra> data) {
                amagaDialog();
                // Deducts porra.getPoints locally rather than DRAW_FEE, then persists the user.
                // configuraActionBar and loadPorra then rebuild the action bar and the sections
                // from the new state.
                PlayFulBetApplication.getCurrentUser().getSession().setPoints(PlayFulBetApplication.getCurrentUser().getSession().getPoints() - porra.getPoints());
                PlayFulBetApplication.getCurrentUser().saveUser(DetallePorraActivity.this);
                configuraActionBar();
                loadPorra();
                // RESULT_OK reaches the caller when this screen finishes after a successful play.
                setResult(RESULT_OK);
            }

            @Override
            public void onError(PlayFullBetError playFullBetError) {
                amagaDialog();
                // Server errors show their own message; the onFailure path below shows the generic
                // connection message.
                GalveDex.showSimpleMessage(DetallePorraActivity.this, playFullBetError.getError() );
            }

            @Override
            public void onFailure(Exception e) {
                amagaDialog();
                GalveDex.showSimpleMessage(DetallePorraActivity.this, getString(R.string.error_conexion));
            }

        });
    }

    private void showResultsPicker(final RelativeLayout layout, final PlayFulBetTextView textView) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(
                this);
        // Each option's toString becomes a label. check keeps the index of the last label equal to
        // the current text, and 0 when none match; for example text "2" with options 0, 1, 2, 3
        // preselects index 2.
        final String[] array = new String[porra.getOptions().size()];
        int check = 0;
        for (int i =0;i< porra.getOptions().size();i++){
            if(textView.getText().toString().equals(porra.getOptions().get(i).toString()))check = i;
            array[i] = porra.getOptions().get(i).toString();

        }
        builderSingle.setSingleChoiceItems(array,check, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Writes the chosen label back and marks the layout selected; the dialog closes on
                // the first tap, so it needs no confirm button.
                textView.setText(porra.getOptions().get(which).toString());
                layout.setSelected(true);
                dialog.dismiss();
            }
        });
        builderSingle.create().show();
    }

    private void configFriends(){
        LinearLayout porraAmigosLayout = findViewById(R.id.porraAmigosLayout);
        // getFriends maps each friend to their BetPorra, and each entry gets one inflated row; a
        // null or empty map hides the section.
        if(porra.getFriends()!=null&&porra.getFriends().size()>0){
            porraAmigosLayout.setVisibility(View.VISIBLE);
            LinearLayout detallePorraJugadasAmigosLayout = findViewById(R.id.detallePorraJugadasAmigosLayout);
            // Cleared first so that rebuilding after a reload does not duplicate the rows.
            detallePorraJugadasAmigosLayout.removeAllViews();
            for(User key : porra.getFriends().keySet()){
                BetPorra betPorra = porra.getFriends().get(key);
                View v =  this.getLayoutInflater().inflate(R.layout.porra_jugada_amigo_cell, null);
                RoundedImageView porraJugadaAmigoImg = v.findViewById(R.id.porraJugadaAmigoImg);
                PlayFulBetTextView porraJugadaAmigoName = v.findViewById(R.id.porraJugadaAmigoName);
                PlayFulBetTextView porraJugadaAmigoResult = v.findViewById(R.id.porraJugadaAmigoResult);

                ImageLoader.getInstance().displayImage(key.getAvatar(), porraJugadaAmigoImg);
                // This avatar is looked up in the activity, not in the row, so each entry
                // overwrites it and it ends showing the avatar of the last key iterated.
                RoundedImageView detalleEventoAmigo1Avatar = findViewById(R.id.detalleEventoAmigo1);
                ImageLoader.getInstance().displayImage(key.getAvatar(), detalleEventoAmigo1Avatar);
                detalleEventoAmigo1Avatar.setVisibility(View.VISIBLE);
                porraJugadaAmigoName.setText(key.getUsername());
                porraJugadaAmigoResult.setText(String.format("%d - %d",betPorra.getScoreTeam1(),betPorra.getScoreTeam2()));
                 // Highlighted only when the porra has finished and both of the friend's scores
                 // equal the final result exactly.
                 if(porra.getFinishDate()!=null&&betPorra.getScoreTeam1()==porra.getDrawResult().getTeam1()&&betPorra.getScoreTeam2()==porra.getDrawResult().getTeam2()){
                    v.findViewById(R.id.porraJugadaAmigoResultLayout).setBackgroundResource(R.drawable.ganacoins_shape);
                }else{
                     v.findViewById(R.id.porraJugadaAmigoResultLayout).setBackgroundResource(R.drawable.apuesta_background_shape_selected);
                 }
                detallePorraJugadasAmigosLayout.addView(v);
            }
        }else{
            porraAmigosLayout.setVisibility(View.GONE);
        }
    }

    private void configStats(){
        LinearLayout porraStatsLayout = findViewById(R.id.porraStatsLayout);
        // Percentages show only before the porra starts and when stats exist; otherwise the block
        // is hidden.
        if(porra.getStats()!=null&&porra.getStats().size()>0&&porra.getStartDate().after(new Date())){
            LinearLayout detallePorraPcgLeft = findViewById(R.id.detallePorraPcgLeft);
            LinearLayout detallePorraPcgCenter = findViewById(R.id.detallePorraPcgCenter);
            LinearLayout detallePorraPcgRight = findViewById(R.id.detallePorraPcgRight);
            detallePorraPcgLeft.removeAllViews();
            detallePorraPcgCenter.removeAllViews();
            detallePorraPcgRight.removeAllViews();
            for(int i = 0;i<porra.getStats().size();i++){

                StatPorra stat = porra.getStats().get(i);
                LinearLayout v = (LinearLayout) this.getLayoutInflater().inflate(R.layout.detalle_evento_pct_cell, null);
                PlayFulBetTextView pctText = v.findViewById(R.id.pctText);
                PlayFulBetTextView pctTitle = v.findViewById(R.id.pctTitle);
                // The played-user count is cast to int before being passed to getPct.
                pctText.setText(stat.getPct((int)porra.getUsersPlayed()));
                pctTitle.setText(stat.getResult());
                // stats are spread over three columns in turn
                switch (i%3){
                    case 0:
                        v.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                        detallePorraPcgLeft.addView(v);
                        break;
                    case 1:
                        v.setGravity(Gravity.CENTER);
                        detallePorraPcgCenter.addView(v);
                        break;
                    case 2:
                        v.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                        detallePorraPcgRight.addView(v);
                        break;
                }

            }
            porraStatsLayout.setVisibility(View.VISIBLE);
        }else{
            porraStatsLayout.setVisibility(View.GONE);

        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results of REQUEST_DETALLE_EVENTO are forwarded; other result codes for that
        // request are ignored here.
        if (requestCode == REQUEST_DETALLE_EVENTO){
            if (resultCode == GO_PERFIL_RESULT)
                goToPerfil();
            // This code is passed on unchanged through goToInvite.
            if (resultCode == 5555)
                goToInvite();
        }
    }

    // passes the invite result on to the calling screen
    private void goToInvite() {
        setResult(5555);
        finish();
    }

    private void goToPerfil(){

        // Finishing right after setting the code delivers it to the caller's onActivityResult.
        setResult(GO_PERFIL_RESULT);
        finish();
    }

}
