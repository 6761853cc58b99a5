/*
 * Drives the event detail screen through the seeded server. Each test signs in and opens an event
 * by id through open, which waits for the scroll view to show. It then touches cells, types
 * amounts and taps the bet button through the helpers below. Balances are checked both on the
 * current user's session and through api, a raw HTTP call made with demo's token, so a result is
 * asserted where it is stored as well as where it is shown. Dialog messages are read and dismissed
 * by message; several tests also prove that a rejected bet leaves the server balance unchanged.
 */
package com.jalvafen.mob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import application.PlayFulBetApplication;
import model.Event;
import model.Porra;
import model.Quiniela;
import model.Market_options;
import model.Session;
import push.NotificationController;
import push.NotificationEvent;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import utils.ParseHelper;
import webservices.WebService;

/** J16 event detail, J17 winner bet, J18 exact-result bet, J21 another user's profile, and their rules. */
@RunWith(RobolectricTestRunner.class)
public class BetTest extends AppTestBase {

    @Test
    public void detailShowsTheEvent() throws Exception {
        signIn();
        // option_text shows a bet already placed on event 101, and the nine rows are its top
        // bettors as seeded.
        DetalleEventoActivity detail = open(101);
        assertEquals("Real Norte", text(detail, R.id.rival1));
        assertEquals("Atletico Sur", text(detail, R.id.rival2));
        assertEquals("Liga Norte", text(detail, R.id.competition_text));
        assertEquals("500 coins @ Real Norte", text(detail, R.id.option_text));
        assertEquals("5 players", text(detail, R.id.num_players));
        assertEquals(9, ((ViewGroup) detail.findViewById(R.id.maxBetersContainer)).getChildCount());
    }

    @Test
    public void winnerBetTakesItsStake() throws Exception {
        signIn();
        DetalleEventoActivity detail = open(102);
        touch(cell(detail, R.id.ganMarketcontainer, "X"));
        bet(detail, "300");
        // A placed bet finishes the screen and starts it again, so waiting on isFinishing means
        // the server accepted the stake.
        await(detail::isFinishing);
        // The seeded 18500 coins minus the 300 stake give 18200, both on the session held in
        // memory and on the server.
        assertEquals(18200, PlayFulBetApplication.getCurrentUser().getSession().getPoints());
        assertEquals(18200, api("GET", "v2/users/1", null).getAsJsonObject().get("points").getAsInt());
        // The screen starts again with the bet listed and the new balance.
        Intent again = shadowOf(detail).getNextStartedActivity();
        DetalleEventoActivity shown = show(again);
        assertEquals("300 coins @ X", text(shown, R.id.option_text));
        // The action bar groups thousands with a dot.
        assertEquals("18.200 coins", text(shown, R.id.actionBarUserCoins));
    }

    @Test
    public void exactResultBet() throws Exception {
        // Level 15 is over the 14 the exact-result panel needs; setLevel changes the signed-in
        // user held in memory.
        signIn().setLevel(15);
        DetalleEventoActivity detail = open(102);
        // The arrow expands the exact-result panel; its two seek bars pick each side's goals, here
        // 2 and 1, priced at 10.5.
        detail.findViewById(R.id.arrowContainer).performClick();
        ((SeekBar) detail.findViewById(R.id.exact_seek_1)).setProgress(2);
        ((SeekBar) detail.findViewById(R.id.exact_seek_2)).setProgress(1);
        TextView odds = detail.findViewById(R.id.container).findViewById(R.id.buttonCuota);
        assertEquals("10.5", odds.getText().toString());
        // Touching the odds makes that result the chosen option and opens the bet panel with it.
        touch(odds);
        assertEquals("2-1", text(detail, R.id.option_bet));
        bet(detail, "200");
        await(detail::isFinishing);
        DetalleEventoActivity shown = show(shadowOf(detail).getNextStartedActivity());
        View exact = shown.findViewById(R.id.bet_state);
        await(() -> exact.getVisibility() == View.VISIBLE);
        assertEquals("200 coins @ 2-1", ((TextView) exact.findViewById(R.id.option_text)).getText().toString());
        // 18500 minus the 200 stake leaves 18300 on the server.
        assertEquals(18300, api("GET", "v2/users/1", null).getAsJsonObject().get("points").getAsInt());
    }

    /** The panel's checks, in their order; none of them reaches the server. */
    @Test
    public void betChecks() throws Exception {
        // The session is kept so the balance can be changed under the open panel without any sync.
        Session session = signIn().getSession();
        DetalleEventoActivity detail = open(102);
        touch(cell(detail, R.id.ganMarketcontainer, "X"));
        // An erased amount comes back as the minimum, one past what an int holds as the balance.
        EditText amount = detail.findViewById(R.id.quantity_coins);
        amount.setText("");
        assertEquals("200", amount.getText().toString());
        amount.setText("99999999999");
        assertEquals("18500", amount.getText().toString());
        // 150 is under the 200 minimum, the first check the button makes.
        bet(detail, "150");
        assertEquals(detail.getString(R.string.bet_error_apuestaminima200), message());
        ((EditText) detail.findViewById(R.id.quantity_coins)).setText("300");
        // The balance fell (a sync) while the panel was open.
        session.setPoints(250);
        // Tapping the button directly keeps the 300 typed above; 300 over a balance of 250 puts
        // that balance in the message.
        touch(detail.findViewById(R.id.bck_button));
        assertEquals(detail.getString(R.string.bet_error_apuestamayor) + " 250", message());
        // With no coins the no-points message wins, even though 300 is also over the balance, so
        // that check comes first.
        session.setPoints(0);
        touch(detail.findViewById(R.id.bck_button));
        assertEquals(detail.getString(R.string.bet_error_nopoints), message());
        // The event started while the panel was open.
        session.setPoints(18500);
        // The panel is closed and its button awaited gone, so the panel painted next is the only
        // one bet can find.
        detail.getCurrentBet().hideBetLayout();
        await(() -> detail.findViewById(R.id.bck_button) == null);
        Event started = event(102);
        // A start one minute in the past makes the event already started, as if it had begun while
        // the panel was open.
        started.setDate(new Date(System.currentTimeMillis() - 60000));
        Market_options x = started.getMarkets().get(0).getMarketOptions().get(1);
        // Painting the renderer over the screen's layout opens a bet panel for the started copy,
        // on option index 1 of its first market.
        new BetRenderer(x, started).paint((ViewGroup) detail.findViewById(R.id.coordinatorLayout));
        bet(detail, "300");
        assertEquals(detail.getString(R.string.bet_error_eventoempezado), message());
        // The server still has 18500, so none of the checks above sent a bet.
        assertEquals(18500, api("GET", "v2/users/1", null).getAsJsonObject().get("points").getAsInt());
    }

    @Test
    public void refusedOrUnsentBetLeavesThePanelUsable() throws Exception {
        signIn();
        DetalleEventoActivity detail = open(102);
        // Coins spent elsewhere: the server has fewer than the screen knows.
        api("POST", "v2/bets", "points=18000&option_id=101100");
        touch(cell(detail, R.id.ganMarketcontainer, "X"));
        bet(detail, "1000");
        // The progress dialog is the latest one while the request runs; once another dialog
        // replaces it, the reply has arrived.
        await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals("You don't have enough coins", message());
        // The refusal leaves the bet button enabled, so the panel can be used again.
        assertTrue(detail.findViewById(R.id.bck_button).isEnabled());

        // No connection: the retry dialog is dismissed.
        System.setProperty("api.url", "http://127.0.0.1:1/");
        // The request goes to port 1 of the loopback address and fails to connect; the wait ends
        // on the connection-error dialog.
        try {
            bet(detail, "300");
            await(() -> detail.getString(R.string.error_conexion).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        } finally {
            // Restored in finally so later requests and tests reach the server even when the wait
            // times out.
            System.setProperty("api.url", server.url());
        }
        // Cancelling closes the retry dialog without retrying; the panel must stay usable after
        // that.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        assertTrue(detail.findViewById(R.id.bck_button).isEnabled());
    }

    @Test
    public void threeBetsOnAnEventAreTheLimit() throws Exception {
        signIn();
        // Three 200-coin bets on option 102101, placed on the server before the screen opens,
        // reach the limit and take the balance from 18500 to 17900.
        for (int i = 0; i < 3; i++) api("POST", "v2/bets", "points=200&option_id=102101");
        DetalleEventoActivity detail = open(102);
        touch(cell(detail, R.id.ganMarketcontainer, "X"));
        View button = detail.findViewById(R.id.bck_button);
        // The button is disabled from the start; touching it neither finishes the screen nor
        // spends coins.
        assertFalse(button.isEnabled());
        touch(button);
        // Idling runs anything the touch posted before finishing is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(detail.isFinishing());
        assertEquals(17900, api("GET", "v2/users/1", null).getAsJsonObject().get("points").getAsInt());
    }

    /** Below level 14 the exact result is locked; from 14 on it opens, with or without bets on the event. */
    @Test
    public void exactResultLevelLock() throws Exception {
        signIn("marco@example.com", "marco1234").setLevel(9);
        DetalleEventoActivity locked = open(102);
        // At level 9 marco sees the level the panel needs, and the arrow adds no rows to it.
        assertEquals(locked.getString(R.string.games_requirements_level) + " 14", text(locked, R.id.req_text));
        locked.findViewById(R.id.arrowContainer).performClick();
        assertEquals(0, ((ViewGroup) locked.findViewById(R.id.container)).getChildCount());

        // demo's newest 25 bets (the first page) are elsewhere, the bet on 103 is older.
        signIn().setLevel(15);
        for (int i = 0; i < 25; i++) api("POST", "v2/bets", "points=200&option_id=101100");
        DetalleEventoActivity detail = open(103);
        // Waiting for the arrow's listener lets the screen finish loading demo's bets before the
        // click.
        await(() -> detail.findViewById(R.id.arrowContainer).hasOnClickListeners());
        detail.findViewById(R.id.arrowContainer).performClick();
        assertNotNull(detail.findViewById(R.id.exact_seek_1));
        // demo has no bet on 102 in this test, and the panel still opens.
        DetalleEventoActivity noBets = open(102);
        noBets.findViewById(R.id.arrowContainer).performClick();
        assertNotNull(noBets.findViewById(R.id.exact_seek_1));
    }

    @Test
    public void openingTheEventClearsItsStoredNotifications() throws Exception {
        signIn();
        NotificationController notifications = NotificationController.getInstance();
        // Emptying the store first keeps earlier notifications out of the count below.
        notifications.removeAllPendingEvents(context());
        // A summary of the activity, which has no event id, stays.
        NotificationEvent activity = new NotificationEvent();
        activity.setAction("show_activity");
        notifications.addPendingNew(context(), activity);
        // Two notifications, ids 5 and 6, both point at event 102; opening it must remove both,
        // not only one.
        for (int notifId = 5; notifId <= 6; notifId++) {
            NotificationEvent n = new NotificationEvent();
            n.setId("102");
            n.setAction("show_event");
            n.setNotifId(notifId);
            notifications.addPendingNew(context(), n);
        }
        // Opened from the main screen, as a notification does.
        Robolectric.buildActivity(HomeActivity.class).setup();
        open(102);
        // Of the three stored, only the activity summary is left.
        assertEquals(1, notifications.getEvents(context()).length);
        assertEquals("show_activity", notifications.getEvents(context())[0].getAction());
    }

    @Test
    public void todayAndTomorrowAreCalendarDays() {
        Calendar day = Calendar.getInstance();
        // The date shares today's day of the year but not its year, so none of the three may be
        // labelled today.
        day.add(Calendar.YEAR, 1);
        Event nextYear = new Event();
        nextYear.setDate(day.getTime());
        assertFalse(nextYear.calcParsedDate(context()).startsWith(context().getString(R.string.eventodatehoy)));
        // Pools and pick-sheets label their start the same way.
        Porra pool = new Porra();
        pool.setStartDate(day.getTime());
        assertFalse(pool.calcParsedDate(context()).startsWith(context().getString(R.string.eventodatehoy)));
        Quiniela sheet = new Quiniela();
        sheet.setStartDate(day.getTime());
        assertFalse(sheet.calcParsedDate(context()).startsWith(context().getString(R.string.eventodatehoy)));
        day.add(Calendar.YEAR, -1);
        // Back to this year and one day on; Calendar.add carries over the end of a month or year,
        // so this is tomorrow on any date.
        day.add(Calendar.DAY_OF_YEAR, 1);
        Event tomorrow = new Event();
        tomorrow.setDate(day.getTime());
        assertTrue(tomorrow.calcParsedDate(context()).startsWith(context().getString(R.string.eventodatemanana)));
    }

    @Test
    public void followAndUnfollowFromTopBettors() throws Exception {
        signIn();
        DetalleEventoActivity detail = open(101);
        ViewGroup bettors = detail.findViewById(R.id.maxBetersContainer);
        View pedro = null;
        for (int i = 0; i < bettors.getChildCount(); i++) {
            TextView name = bettors.getChildAt(i).findViewById(R.id.maxBeterName);
            if (name != null && name.getText().toString().equals("pedro")) pedro = bettors.getChildAt(i);
        }
        // pedro stays null when no row has that name, and this click then throws a
        // NullPointerException.
        pedro.performClick();
        // Clicking a top bettor opens his profile over the screen; the follow button exists once
        // it has loaded.
        await(() -> detail.findViewById(R.id.followButton) != null);
        assertEquals("pedro", text(detail, R.id.username));
        TextView follow = detail.findViewById(R.id.followButton);
        // touch presses at (1,1), so the button must be laid out first.
        await(() -> follow.getWidth() > 0);
        assertTrue(follow.getText().toString().endsWith(detail.getString(R.string.follow)));
        touch(follow);
        // The label turns to following at once, before the server answers; the await then checks
        // that the server stored it for user 6.
        assertTrue(follow.getText().toString().endsWith(detail.getString(R.string.siguiendo)));
        await(() -> following(6));
        touch(follow);
        assertTrue(follow.getText().toString().endsWith(detail.getString(R.string.follow)));
        await(() -> !following(6));
        ViewGroup frame = detail.findViewById(R.id.content_frame);
        // The profile is the last child of content_frame; its close button removes it, and the
        // follow button with it.
        frame.getChildAt(frame.getChildCount() - 1).findViewById(R.id.close_button).performClick();
        assertEquals(null, detail.findViewById(R.id.followButton));
    }

    // ---- helpers ----

    /** Opens the detail as a card does, and waits until it is filled. */
    private static DetalleEventoActivity open(long id) {
        // The id goes as a string extra named EVENT_ID.
        return show(new Intent(context(), DetalleEventoActivity.class).putExtra("EVENT_ID", String.valueOf(id)));
    }

    private static DetalleEventoActivity show(Intent intent) {
        DetalleEventoActivity detail = Robolectric.buildActivity(DetalleEventoActivity.class, intent).setup().get();
        // The scroll view turns visible once the event is filled, so callers can read its views
        // right away.
        await(() -> detail.findViewById(R.id.detalleScrollDetalleEvent).getVisibility() == View.VISIBLE);
        return detail;
    }

    /** The event as the detail screen loads it. */
    private static Event event(long id) throws Exception {
        AtomicReference<Event> loaded = new AtomicReference<>();
        WebService.getInstance().getEvent(String.valueOf(id), new Callback<Event>() {
            @Override
            public void onResponse(Call<Event> call, Response<Event> response) {
                // Parsed the same way as for the screen, so the copy holds the same markets and
                // options it shows.
                loaded.set(ParseHelper.parseSingleEvent(response.body()));
            }

            @Override
            public void onFailure(Call<Event> call, Throwable t) {
                throw new AssertionError(t);
            }
        });
        await(() -> loaded.get() != null);
        return loaded.get();
    }

    /** Types the amount in the open bet panel and taps its button. */
    private static void bet(DetalleEventoActivity detail, String amount) {
        ((EditText) detail.findViewById(R.id.quantity_coins)).setText(amount);
        View button = detail.findViewById(R.id.bck_button);
        // The button must be laid out for the touch at (1,1) to land inside it.
        await(() -> button.getWidth() > 0);
        touch(button);
        // Idling runs the work the tap posted, such as a check's dialog, before the caller reads
        // it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** A finger down and up inside the view, so its touch listener runs. */
    private static void touch(View view) {
        // Down and up at (1,1) in the view's own coordinates, with zero times and no meta state; a
        // touch listener sees the pair as a tap, which performClick would not send to it.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * Returns the first child whose option label equals the text; children without such a label
     * are skipped, and no match fails the test.
     */
    private static View cell(DetalleEventoActivity detail, int container, String option) {
        ViewGroup cells = detail.findViewById(container);
        for (int i = 0; i < cells.getChildCount(); i++) {
            TextView name = cells.getChildAt(i).findViewById(R.id.option);
            if (name != null && name.getText().toString().equals(option)) return cells.getChildAt(i);
        }
        throw new AssertionError("no option " + option);
    }

    private static String text(DetalleEventoActivity detail, int id) {
        // A missing view throws here, which fails the test at once.
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    private static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog must exist; its message is read and the dialog dismissed so the screen is clear
        // for the next step.
        String text = shadowOf(dialog).getMessage().toString();
        dialog.dismiss();
        return text;
    }

    private static boolean following(int id) {
        try {
            // BooleanSupplier cannot throw IOException, so it is wrapped in an AssertionError.
            return api("GET", "v2/users/" + id, null).getAsJsonObject().get("following").getAsBoolean();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The stand-in server's answer to demo's request. */
    private static JsonElement api(String method, String path, String form) throws IOException {
        // server.url() ends with a slash, so paths are given without one.
        HttpURLConnection http = (HttpURLConnection) new URL(server.url() + path).openConnection();
        http.setRequestMethod(method);
        http.setRequestProperty("Authorization", "Token token=demo-token");
        // A form string is written as the UTF-8 request body; null sends no body.
        if (form != null) {
            http.setDoOutput(true);
            try (OutputStream out = http.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws IOException for an error status, so a refused call fails the test.
        try (InputStream in = http.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
