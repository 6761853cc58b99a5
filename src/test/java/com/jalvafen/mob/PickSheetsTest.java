/*
 * Checks the pick-sheet screens: the three list tabs of the quinielas section, playing a sheet in
 * DetalleQuinielaActivity, how entered sheets show hits, misses and prizes, and the WebService
 * calls behind them. Screens are opened either through HomeActivity and its list or directly with
 * an EXTRA_QUINIELA id through the quiniela helper. Direct WebService calls report to Recorder
 * objects, whose done flags the tests wait on. Results are then read back from the test server,
 * where a played sheet leaves the user's points at 18300.
 */
package com.jalvafen.mob;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import application.PlayFulBetApplication;
import model.BetQuiniela;
import model.Market;
import model.Quiniela;
import utils.ParseHelper;
import webservices.WebService;

/** J25 pick-sheets list, J26 pick-sheet detail and 1-X-2 picks. */
@RunWith(RobolectricTestRunner.class)
public class PickSheetsTest extends SocialTestBase {

    @Test
    public void eachTabListsItsPickSheets() throws Exception {
        // Opens HomeActivity on the quinielas section, whose title must read the quinielas string;
        // the first tab lists sheets still open.
        HomeActivity home = home(HomeActivity.QUINIELAS);
        View list = home.findViewById(R.id.listView);
        assertEquals(home.getString(R.string.quinielas), text(home, R.id.porrasQuinielasTitle));
        // The rivales field holds each sheet's name here, and the list must match exactly and in
        // order, so a missing or extra sheet fails.
        await(() -> texts(list, R.id.rivales).equals(asList("Liga Norte matchday 12", "Basket night")));
        // Each tab tap reloads the same list view, first for the sheets of the second tab, then
        // for those of the third.
        home.findViewById(R.id.empezadasText).performClick();
        await(() -> texts(list, R.id.rivales).equals(asList("Liga Norte matchday 11")));
        home.findViewById(R.id.finalizadasText).performClick();
        await(() -> texts(list, R.id.rivales).equals(asList("Premier Cup round 3")));
    }

    @Test
    public void fullPickSheetIsSent() throws Exception {
        HomeActivity home = home(HomeActivity.QUINIELAS);
        ListView list = home.findViewById(R.id.listView);
        // Two rows from the first tab; row 0 is the sheet that gets played.
        await(() -> list.getCount() == 2);
        shadowOf(list).performItemClick(0);
        DetalleQuinielaActivity detail = next(home, DetalleQuinielaActivity.class);
        ViewGroup matches = detail.findViewById(R.id.detalleQuinielaPartidosLayout);
        // The sheet has five matches, one child view each, so the picks can only be made once all
        // five are in.
        await(() -> matches.getChildCount() == 5);
        // One 1-X-2 choice per match, by position; all five are needed, as
        // playNeedsEveryMarketAndCoins shows with four.
        int[] picks = {R.id.quinielaPartidoOptionsLocal, R.id.quinielaPartidoOptionsEmpate, R.id.quinielaPartidoOptionsVisitante,
                R.id.quinielaPartidoOptionsLocal, R.id.quinielaPartidoOptionsLocal};
        for (int i = 0; i < 5; i++) matches.getChildAt(i).findViewById(picks[i]).performClick();
        detail.findViewById(R.id.quinielaPlayButton).performClick();
        // Success swaps the betting panel for the pending-events panel.
        await(() -> detail.findViewById(R.id.quinielaEventosPendientesLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, detail.findViewById(R.id.quinielaApuestaLayout).getVisibility());
        // Now entered, the friends' results show.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.quinielaResultadosAmigosLayout).getVisibility());
        // The detail sets RESULT_OK for the list that started it.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // Server state confirms the entry: tournament 401 is marked as played.
        assertTrue(serverGet("v2/tournaments/401").getAsJsonObject().get("has_played?").getAsBoolean());
        // The user's points on the server read 18300 after the entry.
        assertEquals(18300, serverGet("v2/users/1").getAsJsonObject().get("points").getAsInt());
    }

    @Test
    public void playNeedsEveryMarketAndCoins() throws Exception {
        signIn();
        // Opened directly with id 401, without going through the list.
        DetalleQuinielaActivity detail = quiniela("401");
        ViewGroup matches = detail.findViewById(R.id.detalleQuinielaPartidosLayout);
        await(() -> matches.getChildCount() == 5);
        // Only four of the five matches get a pick.
        for (int i = 0; i < 4; i++) matches.getChildAt(i).findViewById(R.id.quinielaPartidoOptionsLocal).performClick();
        detail.findViewById(R.id.quinielaPlayButton).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // No progress dialog showing means no request was sent; a null latest dialog passes as
        // well.
        assertFalse(progress != null && progress.isShowing());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.quinielaApuestaLayout).getVisibility());

        // 199 coins is too few for this sheet; a new detail screen is built so it reads the
        // lowered balance.
        PlayFulBetApplication.getCurrentUser().getSession().setPoints(199);
        DetalleQuinielaActivity poor = quiniela("401");
        ViewGroup poorMatches = poor.findViewById(R.id.detalleQuinielaPartidosLayout);
        await(() -> poorMatches.getChildCount() == 5);
        // The screen shows no_coins, ignores a tap on a pick and leaves the play button not
        // clickable.
        assertEquals(poor.getString(R.string.no_coins), text(poor, R.id.apuestaRealizada));
        poorMatches.getChildAt(0).findViewById(R.id.quinielaPartidoOptionsLocal).performClick();
        assertFalse(poorMatches.getChildAt(0).isSelected());
        assertFalse(poor.findViewById(R.id.quinielaPlayButton).isClickable());
    }

    @Test
    public void enteredSheetsShowHitsMissesAndPrize() throws Exception {
        signIn();
        // Sheet 403 has started with the user entered: one hit, one miss and no prize line yet.
        DetalleQuinielaActivity started = quiniela("403");
        await(() -> started.findViewById(R.id.quinielaAciertosFallosLayout).getVisibility() == View.VISIBLE);
        assertEquals("1 1", text(started, R.id.quinielaAciertosText) + " " + text(started, R.id.quinielaFallosText));
        assertEquals(View.GONE, started.findViewById(R.id.quinielaGananciasText).getVisibility());

        // Sheet 404 is finished: two hits, one miss, a 1500-coin prize line and its three played
        // matches listed.
        DetalleQuinielaActivity finished = quiniela("404");
        await(() -> finished.findViewById(R.id.quinielaAciertosFallosLayout).getVisibility() == View.VISIBLE);
        assertEquals("2 1", text(finished, R.id.quinielaAciertosText) + " " + text(finished, R.id.quinielaFallosText));
        assertEquals("You won 1500 coins", text(finished, R.id.quinielaGananciasText));
        assertEquals(3, ((ViewGroup) finished.findViewById(R.id.quinielaEventosJugadosPartidosLayout)).getChildCount());
    }

    @Test
    public void refusedSheetReportsOneError() throws Exception {
        signIn();
        Recorder<Quiniela> loaded = new Recorder<>();
        // Loads sheet 403 through WebService directly, with no screen involved.
        WebService.getInstance().getDetalleQuiniela(context(), "403", loaded);
        await(() -> loaded.done);
        Quiniela sheet = loaded.data.get(0);
        // Every market gets its first option, so the request is complete and any refusal comes
        // from the server's side.
        for (Market m : sheet.getMarkets()) m.setOptionSelected(m.getMarketOptions().get(0));
        Recorder<BetQuiniela> play = new Recorder<>();
        WebService.getInstance().playQuiniela(context(), sheet, play);
        await(() -> play.done);
        // Idling the main looper runs callbacks still posted, so an error delivered twice would
        // show as a second entry.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one error, carrying the server's message.
        assertEquals(asList("The pick-sheet has already started"), play.errors);
    }

    @Test
    public void pickSheetListsAnswerWhenTheServerRefusesTheSession() throws Exception {
        signIn();
        // An unknown auth token replaces the session, so the server refuses each of the three list
        // calls.
        PlayFulBetApplication.getCurrentUser().setSession(ParseHelper.parseSessions("{\"id\":1,\"auth_token\":\"expired\"}"));
        Recorder<Quiniela> available = new Recorder<>(), started = new Recorder<>(), finished = new Recorder<>();
        WebService.getInstance().getQuinielasDisponibles(context(), 1, available);
        WebService.getInstance().getQuinielasEmpezadas(context(), 1, started);
        WebService.getInstance().getQuinielasFinalizadas(context(), 1, finished);
        // The only check is completion: all three done flags must turn true rather than the calls
        // hanging.
        await(() -> available.done && started.done && finished.done);
    }

    /**
     * Builds and sets up a detail screen for the given sheet id.
     */
    private static DetalleQuinielaActivity quiniela(String id) {
        return Robolectric.buildActivity(DetalleQuinielaActivity.class,
                new Intent(context(), DetalleQuinielaActivity.class).putExtra(DetalleQuinielaActivity.EXTRA_QUINIELA, id)).setup().get();
    }
}
