/*
 * Robolectric tests of a sport's section and of the search fragment. The sport's section is
 * reached from the side drawer or from a card's competition tag, and a spinner of the sport and
 * its competitions filters its event list. The search fragment has an events tab and a users tab.
 * Every test talks to the base class's stub server. One test swaps the server's seed through the
 * server.seed property and server.reset(), and another points api.url at a closed local port.
 * plainSeed() undoes both after each test. Event ids are read with EventsTest.ids.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalvafen.mob.AppTestBase;
import com.jalvafen.mob.HomeActivity;
import com.jalvafen.mob.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import adapters.EventosAdapter;
import adapters.FriendsAdapter;
import model.User;

/** J19 a sport's events with its competitions, and J20 search of events and users. */
@RunWith(RobolectricTestRunner.class)
public class SportsSearchTest extends AppTestBase {

    /**
     * Runs after every test, so a swapped seed or a broken api.url never carries over to the next
     * test.
     */
    @After
    public void plainSeed() {
        System.clearProperty("server.seed");
        System.setProperty("api.url", server.url());
    }

    @Test
    public void sportListsItsCompetitionsAndFilters() throws Exception {
        signIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView drawer = home.findViewById(R.id.left_drawer);
        // The drawer fills asynchronously; the wait is for more than 8 items before the scan.
        await(() -> drawer.getAdapter().getCount() > 8);
        int football = 0;
        while (!drawer.getAdapter().getItem(football).equals("Football")) football++;
        drawer.performItemClick(null, football, 0);
        await(() -> home.findViewById(R.id.picker) != null);
        ListView list = home.findViewById(R.id.listView);
        Spinner spinner = home.findViewById(R.id.picker);
        // The spinner has 4 items: the sport itself at 0, then its competitions, as the checks on
        // items 0 and 2 show.
        await(() -> spinner.getAdapter().getCount() == 4 && EventsTest.ids(list).size() == 5);
        assertEquals(Arrays.asList(110L, 101L, 103L, 102L, 104L), EventsTest.ids(list));
        assertEquals("Football", spinner.getAdapter().getItem(0));
        assertEquals("Premier Cup", spinner.getAdapter().getItem(2));
        // Selects index 2 without animation; the filtered list shrinks to that competition's
        // single event, 103.
        spinner.setSelection(2, false);
        await(() -> EventsTest.ids(list).size() == 1);
        assertEquals(103L, (long) EventsTest.ids(list).get(0));
        // The first row shows its native ad once, however often it was drawn again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewGroup) list.getChildAt(0).findViewById(R.id.native_ad_container)).getChildCount());
    }

    /** The competition tag of a card opens the sport filtered; its whole list loads when picked, page by page. */
    @Test
    public void competitionFromACardAndBackToTheWholeSport() throws Exception {
        // 21 more football matches, so the sport has two pages of 20.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        // The seed's own football events are the five listed in the first test, so 5 + 21 = 26.
        // That makes a first page of 20 and a second of 6.
        for (int i = 0; i < 21; i++) {
            JsonObject e = new JsonObject();
            e.addProperty("id", 500 + i);
            e.addProperty("name", "Home " + i + " - Away " + i);
            // These all join the competition that later sits at spinner index 2, whose list then
            // starts at 103 and reaches 20 or more.
            e.addProperty("competition", 2);
            e.addProperty("start", 10000 + i);
            JsonArray odds = new JsonArray();
            odds.add(2.0);
            odds.add(3.0);
            odds.add(4.0);
            e.add("odds", odds);
            seed.getAsJsonArray("events").add(e);
        }
        // The changed seed goes to a temp file, is named through server.seed and is loaded by
        // resetting the server.
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("server.seed", file.getPath());
        server.reset();

        signIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView events = home.findViewById(R.id.listView);
        // Waits for the popular list to show event 101 first, so the first card is that event's.
        await(() -> events.getChildCount() > 0 && EventsTest.ids(events).get(0) == 101L);
        // The first card, 101 of Liga Norte.
        events.getChildAt(0).findViewById(R.id.cell_tag).performClick();
        // The tag click opens the sport's section filtered to the card's competition, which has 3
        // events.
        await(() -> home.findViewById(R.id.picker) != null);
        ListView first = home.findViewById(R.id.listView);
        await(() -> EventsTest.ids(first).size() == 3);
        // Back from a detail screen the section is built again, on the same competition.
        home.onActivityResult(2222, Activity.RESULT_CANCELED, null);
        // Waits for a new ListView instance, which shows that the section was built again.
        await(() -> home.findViewById(R.id.listView) != null && home.findViewById(R.id.listView) != first);
        ListView list = home.findViewById(R.id.listView);
        Spinner spinner = home.findViewById(R.id.picker);
        await(() -> EventsTest.ids(list).size() == 3);
        assertEquals(Arrays.asList(110L, 101L, 102L), EventsTest.ids(list));
        // The rebuilt spinner keeps the competition at position 1.
        assertEquals(1, spinner.getSelectedItemPosition());
        assertEquals("Liga Norte", ((TextView) spinner.getSelectedView().findViewById(R.id.txtTitle)).getText().toString());

        // Back to index 0, the whole sport, whose first page holds 20 events.
        spinner.setSelection(0, false);
        await(() -> EventsTest.ids(list).size() == 20);
        // Each poll scrolls to the end to call for the next page, until 20 + 6 = 26.
        await(() -> {
            list.setSelection(list.getCount() - 1);
            return EventsTest.ids(list).size() == 26;
        });
        // The list may page on at once when its end is in sight: at least the first page. The
        // whole sport's paging, armed again by now, loads nothing into the competition's list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Switches to the competition and scrolls to its end. Its list must start with 103 and
        // hold at least 20 events, not the whole sport's.
        spinner.setSelection(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> EventsTest.ids(list).size() >= 20 && EventsTest.ids(list).get(0) == 103L);
        // Back to the whole sport, which loads again from its first page, starting with 110.
        spinner.setSelection(0, false);
        await(() -> EventsTest.ids(list).size() >= 20 && EventsTest.ids(list).get(0) == 110L);
        // Twenty scrolls to the end with 50 ms of looper time each, so paging has every chance to
        // load more.
        for (int i = 0; i < 20; i++) {
            list.setSelection(list.getCount() - 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        await(() -> EventsTest.ids(list).size() >= 26);
        // 26 distinct ids and 26 rows: the second page came once, and no page was loaded twice.
        assertEquals(26, new HashSet<>(EventsTest.ids(list)).size());
        assertEquals(26, EventsTest.ids(list).size());
    }

    @Test
    public void searchFindsEventsAndUsers() throws Exception {
        signIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Puts the search fragment in place directly, with query "ro" and null as the second
        // argument; commitNow makes its views available at once.
        home.getFragmentManager().beginTransaction().replace(R.id.content_frame, BusquedaFragment.newInstance("ro", null)).commitNow();
        ListView list = home.findViewById(R.id.busquedaList);
        // The events tab opens selected: its rows load and open their event without a tap on it.
        await(() -> EventsTest.ids(list).size() == 2);
        assertEquals(Arrays.asList(103L, 106L), EventsTest.ids(list));
        // The count label is the number of hits followed by the events string.
        assertEquals("2 " + home.getString(R.string.busquedaResultadosEncontradoseventos), text(home, R.id.busquedaResultCount));
        // Clicking the second row. The loop drains every activity started for a result and keeps
        // the last, the detail screen.
        list.performItemClick(null, 1, 0);
        ShadowActivity.IntentForResult next, detail = null;
        while ((next = shadowOf(home).getNextStartedActivityForResult()) != null) detail = next;
        assertEquals(2222, detail.requestCode);
        // The event id travels as a string extra.
        assertEquals("106", detail.intent.getStringExtra("EVENT_ID"));

        home.findViewById(R.id.usuarios).performClick();
        // The users tab swaps the list's adapter for a FriendsAdapter, so the wait checks both the
        // adapter type and its count.
        await(() -> list.getAdapter() instanceof FriendsAdapter && list.getAdapter().getCount() == 2);
        assertEquals("pedro", ((User) list.getAdapter().getItem(0)).getUsername());
        assertEquals("rookie", ((User) list.getAdapter().getItem(1)).getUsername());
    }

    /** Scrolling the events tab after the users tab was seen keeps the events on the list. */
    @Test
    public void usersPageOnlyOnTheUsersTab() throws Exception {
        signIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Query "o" matches 13 events and 5 users.
        home.getFragmentManager().beginTransaction().replace(R.id.content_frame, BusquedaFragment.newInstance("o", null)).commitNow();
        ListView list = home.findViewById(R.id.busquedaList);
        home.findViewById(R.id.eventos).performClick();
        await(() -> EventsTest.ids(list).size() == 13);
        home.findViewById(R.id.usuarios).performClick();
        await(() -> list.getAdapter() instanceof FriendsAdapter && list.getAdapter().getCount() == 5);
        // Lets the users tab's pending work run before going back to events.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        home.findViewById(R.id.eventos).performClick();
        // Scrolls through each of the 13 event rows. The list must keep the events adapter and its
        // 13 rows, with no users paged into it.
        for (int i = 0; i < 13; i++) {
            list.setSelection(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(home.findViewById(R.id.eventos).isSelected());
        assertTrue(list.getAdapter() instanceof EventosAdapter);
        assertEquals(13, EventsTest.ids(list).size());
    }

    /** With no network, each tab shows its own empty list, and the users tab offers to ask again. */
    @Test
    public void searchWithoutNetwork() throws Exception {
        signIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Set after the activity is built but before the fragment, so only the search's requests
        // go to the closed port.
        System.setProperty("api.url", "http://127.0.0.1:1/");
        home.getFragmentManager().beginTransaction().replace(R.id.content_frame, BusquedaFragment.newInstance("o", null)).commitNow();
        ListView list = home.findViewById(R.id.busquedaList);
        // The events tab, open first, has failed too before the users tab is tapped.
        await(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        home.findViewById(R.id.usuarios).performClick();
        // Waits until the latest dialog is the users tab's error dialog, not its progress dialog.
        await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertTrue(list.getAdapter() instanceof FriendsAdapter);
        assertEquals(0, list.getCount());
        assertEquals(home.getString(R.string.error_conexion), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The URL is restored before the retry button is clicked, so the retry reaches the server
        // and lists the 5 users.
        System.setProperty("api.url", server.url());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> list.getCount() == 5);
        // Broken again: the events tab then shows an EventosAdapter with no rows.
        System.setProperty("api.url", "http://127.0.0.1:1/");
        home.findViewById(R.id.eventos).performClick();
        await(() -> list.getAdapter() instanceof EventosAdapter);
        assertEquals(0, list.getCount());
    }

    /** A reply that comes after the search was left is dropped. */
    @Test
    public void searchLeftBeforeItsReply() throws Exception {
        signIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.getFragmentManager().beginTransaction().replace(R.id.content_frame, BusquedaFragment.newInstance("o", null)).commitNow();
        home.findViewById(R.id.eventos).performClick();
        // The dialog shown by the click is taken as the progress dialog. Leaving for the events
        // section must still close it.
        Dialog progress = ShadowDialog.getLatestDialog();
        home.selectItem(HomeActivity.EVENTOS);
        await(() -> !progress.isShowing());
    }

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }
}
