/*
 * Checks the pool screens: the three list tabs of the porras section, entering a score pick in
 * DetallePorraActivity, the cases where play is closed, and how finished pools show friends'
 * guesses and the final result. Detail screens are opened from the list or directly with an
 * EXTRA_PORRA id through the porra helper. pick() drives the score chooser a team tap opens, and
 * assertNoPicker proves a tap opens none. State is then read back from the test server, where an
 * entry with a 400-coin fee takes 18500 down to 18100.
 */
package com.jalvafen.mob;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import application.PlayFulBetApplication;
import model.Porra;
import utils.ParseHelper;
import webservices.WebService;

/** J23 pools list, J24 pool detail and score pick. */
@RunWith(RobolectricTestRunner.class)
public class PoolsTest extends SocialTestBase {

    @Test
    public void eachTabListsItsPools() throws Exception {
        // Opens HomeActivity on the porras section; the first tab lists pools still open, named as
        // the two teams.
        HomeActivity home = home(HomeActivity.PORRAS);
        View list = home.findViewById(R.id.listView);
        await(() -> texts(list, R.id.rivales).equals(asList("Real Norte - Atletico Sur", "London Lions - Manchester Rovers")));
        home.findViewById(R.id.empezadasText).performClick();
        // The second tab lists started pools, the third finished ones; each tap reloads the same
        // list view.
        await(() -> texts(list, R.id.rivales).equals(asList("Sevilla Blancos - Valencia Naranja")));
        // demo is in this one: its row shows the pool's fee.
        assertTrue(texts(list, R.id.numPlayers).get(0).startsWith("400 "));
        home.findViewById(R.id.finalizadasText).performClick();
        // Exact lists in order, so an extra or missing pool in any tab fails.
        await(() -> texts(list, R.id.rivales).equals(asList("Norte B - Bilbao Leones", "Liverpool Reds - Chelsea Blues")));
    }

    @Test
    public void scorePickTakesTheFeeAndShowsTheEntry() throws Exception {
        HomeActivity home = home(HomeActivity.PORRAS);
        ListView list = home.findViewById(R.id.listView);
        await(() -> list.getCount() == 2);
        // Row 0 is pool 301, the one whose entry is checked on the server below.
        shadowOf(list).performItemClick(0);
        DetallePorraActivity detail = next(home, DetallePorraActivity.class);
        await(() -> text(detail, R.id.porraJugadaTeam1Name).equals("Real Norte"));
        // The chooser's list position equals the goal count: position 2 for team 1 and position 1
        // for team 2 give a score of 2 to 1.
        pick(detail, R.id.porraJugadaTeam1Layout, 2);
        pick(detail, R.id.porraJugadaTeam2Layout, 1);
        detail.findViewById(R.id.porraJugadaPlayButton).performClick();
        // The play button disappears once the server has saved the entry.
        await(() -> detail.findViewById(R.id.porraJugadaPlayButton).getVisibility() == View.GONE);
        // 18500 minus the 400 fee gives 18100, shown on the detail screen's own action bar.
        assertEquals("18.100 coins", text(detail, R.id.actionBarUserCoins));
        assertEquals("2 1", text(detail, R.id.porraJugadaTeam1Result) + " " + text(detail, R.id.porraJugadaTeam2Result));
        // The saved entry sits in pool 301's draw_inscription, with both team scores.
        JsonObject entry = serverGet("v2/draws/301").getAsJsonObject().getAsJsonObject("draw_inscription");
        assertEquals(2, entry.get("score_team_1").getAsInt());
        assertEquals(1, entry.get("score_team_2").getAsInt());
        assertEquals(18100, serverGet("v2/users/1").getAsJsonObject().get("points").getAsInt());
    }

    @Test
    public void playIsClosedWithoutCoinsOnceEnteredAndOnceStarted() throws Exception {
        signIn();
        // 399 coins is one short of the 400 fee.
        PlayFulBetApplication.getCurrentUser().getSession().setPoints(399);
        DetallePorraActivity poor = porra("301");
        await(() -> text(poor, R.id.porraJugadaTeam1Name).equals("Real Norte"));
        assertEquals(View.VISIBLE, poor.findViewById(R.id.infoCoins).getVisibility());
        assertEquals(poor.getString(R.string.no_coins), text(poor, R.id.apuestaRealizada));
        // Tapping team 1 must open no score chooser.
        assertNoPicker(poor);
        assertFalse(poor.findViewById(R.id.porraJugadaPlayButton).isClickable());

        // The balance is restored, so pool 303 is closed only because the user has already entered
        // it.
        PlayFulBetApplication.getCurrentUser().getSession().setPoints(18500);
        DetallePorraActivity entered = porra("303");
        await(() -> text(entered, R.id.porraJugadaTeam1Result).equals("2"));
        assertEquals("1", text(entered, R.id.porraJugadaTeam2Result));
        assertEquals(View.GONE, entered.findViewById(R.id.porraJugadaPlayButton).getVisibility());

        // Signed in as a second user, pool 303 shows its names with a visible but unclickable play
        // button and no chooser, as for a started pool.
        signIn("marco@example.com", "marco1234");
        DetallePorraActivity started = porra("303");
        await(() -> text(started, R.id.porraJugadaTeam1Name).equals("Sevilla Blancos"));
        assertNoPicker(started);
        assertEquals(View.VISIBLE, started.findViewById(R.id.porraJugadaPlayButton).getVisibility());
        assertFalse(started.findViewById(R.id.porraJugadaPlayButton).isClickable());
    }

    @Test
    public void finishedPoolHighlightsFriendsWhoGuessedTheFinalScore() throws Exception {
        signIn();
        DetallePorraActivity detail = porra("304");
        ViewGroup friends = detail.findViewById(R.id.detallePorraJugadasAmigosLayout);
        await(() -> friends.getChildCount() == 2);
        // Maps each friend's username to the drawable resource the result cell's background was
        // created from.
        Map<String, Integer> shapes = new HashMap<>();
        for (int i = 0; i < friends.getChildCount(); i++) {
            View cell = friends.getChildAt(i);
            shapes.put(((TextView) cell.findViewById(R.id.porraJugadaAmigoName)).getText().toString(),
                    shadowOf(cell.findViewById(R.id.porraJugadaAmigoResultLayout).getBackground()).getCreatedFromResId());
        }
        // ganacoins_shape marks the friend whose guess matched the final score; the other friend's
        // cell uses apuesta_background_shape_selected.
        assertEquals(R.drawable.ganacoins_shape, (int) shapes.get("marco"));
        assertEquals(R.drawable.apuesta_background_shape_selected, (int) shapes.get("laura"));
    }

    @Test
    public void finishedPoolNamedWithoutTwoTeamsShowsItsResult() throws Exception {
        // Reads the server's seed file so one draw can be renamed in a copy.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        // The draw at index 3 gets a name with no team pair in it.
        seed.getAsJsonArray("draws").get(3).getAsJsonObject().addProperty("name", "Derby of the North");
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        // server.reset below loads the copy named by this property; the finally block clears the
        // property, so later tests are not left with the copy.
        System.setProperty("server.seed", file.getPath());
        try {
            server.reset();
            signIn();
            DetallePorraActivity detail = porra("304");
            await(() -> detail.findViewById(R.id.detallePorraResultadoFinalLayout).getVisibility() == View.VISIBLE);
            // Even with no team names in the pool's name, the final result shows 2 to 1.
            assertEquals("2 1", text(detail, R.id.porraResultadoFinalTeam1Result) + " " + text(detail, R.id.porraResultadoFinalTeam2Result));
        } finally {
            System.clearProperty("server.seed");
        }
    }

    @Test
    public void poolFriendsAreReadWithoutFriendsInscriptions() throws Exception {
        // Friends given only as a friends array, with no friends inscriptions, still parse into
        // one entry.
        Porra porra = ParseHelper.parsePorra("{\"id\":9,\"name\":\"A - B\",\"friends\":[{\"avatar\":\"a.png\",\"username\":\"laura\",\"score_team_1\":2,\"score_team_2\":1}]}");
        assertEquals(1, porra.getFriends().size());
        // The friends map is keyed by user, so the username is read from the key.
        assertEquals("laura", porra.getFriends().keySet().iterator().next().getUsername());
    }

    @Test
    public void poolListsAnswerWhenTheServerRefusesTheSession() throws Exception {
        signIn();
        // An unknown auth token replaces the session, so each of the three list calls is refused.
        PlayFulBetApplication.getCurrentUser().setSession(ParseHelper.parseSessions("{\"id\":1,\"auth_token\":\"expired\"}"));
        Recorder<Porra> available = new Recorder<>(), started = new Recorder<>(), finished = new Recorder<>();
        WebService.getInstance().getPorrasDisponibles(context(), 1, available);
        WebService.getInstance().getPorrasEmpezadas(context(), 1, started);
        WebService.getInstance().getPorrasFinalizadas(context(), 1, finished);
        // The only check is completion: all three done flags must turn true.
        await(() -> available.done && started.done && finished.done);
    }

    /**
     * Builds and sets up a detail screen for the given pool id.
     */
    private static DetallePorraActivity porra(String id) {
        return Robolectric.buildActivity(DetallePorraActivity.class,
                new Intent(context(), DetallePorraActivity.class).putExtra(DetallePorraActivity.EXTRA_PORRA, id)).setup().get();
    }

    private static void assertNoPicker(DetallePorraActivity detail) {
        // The latest dialog is compared by identity before and after the tap, so any new chooser
        // counts, even one like the last.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        detail.findViewById(R.id.porraJugadaTeam1Layout).performClick();
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Opens the score list of a team and picks a score, as a tap on it does. */
    private static void pick(DetallePorraActivity detail, int team, int score) {
        detail.findViewById(team).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Clicks the list row at the position equal to the score.
        shadowOf(dialog.getListView()).performItemClick(score);
    }
}
