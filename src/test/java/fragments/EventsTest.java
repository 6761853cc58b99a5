package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalvafen.mob.AppTestBase;
import com.jalvafen.mob.HomeActivity;
import com.jalvafen.mob.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.EventShort;

/** J15 the event list: EventosFragment, the first section of the main screen, and its four tabs. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest extends AppTestBase {

    @Test
    public void eachTabListsItsEvents() throws Exception {
        signIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = home.findViewById(R.id.listView);
        // Popular: every event not finished nor cancelled, the most followed first.
        await(() -> list.getAdapter().getCount() == 12);
        assertEquals(101L, ((EventShort) list.getAdapter().getItem(0)).getId());
        // The fragment selects its first tab again 150 ms after it opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        home.findViewById(R.id.proximosText).performClick();
        await(() -> ids(list).size() == 9);
        assertEquals(Arrays.asList(108L, 101L, 107L, 105L, 103L, 102L, 104L, 106L, 109L), ids(list));
        home.findViewById(R.id.enjuegoText).performClick();
        await(() -> ids(list).size() == 3);
        assertEquals(Arrays.asList(110L, 111L, 112L), ids(list));
        // Friends: the events that the people demo follows bet on.
        home.findViewById(R.id.amigosText).performClick();
        await(() -> ids(list).size() == 7);
        assertEquals(Arrays.asList(110L, 112L, 108L, 101L, 107L, 105L, 103L), ids(list));
    }

    /** A tab's page that can't be had offers to ask for it again. */
    @Test
    public void tabWithoutNetworkOffersARetry() throws Exception {
        HomeActivity home = home();
        ListView list = home.findViewById(R.id.listView);
        offline(() -> {
            home.findViewById(R.id.proximosText).performClick();
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        });
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.error_conexion), shadowOf(retry).getMessage().toString());
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> ids(list).size() == 9);
    }

    /** The reply of a tab left before it came is not shown under the next tab. */
    @Test
    public void lateReplyOfAnotherTab() throws Exception {
        HomeActivity home = home();
        ListView list = home.findViewById(R.id.listView);
        List<List<Long>> shown = new ArrayList<>();
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                shown.add(ids(list));
            }
        });
        home.findViewById(R.id.proximosText).performClick();
        home.findViewById(R.id.enjuegoText).performClick();
        await(() -> ids(list).equals(Arrays.asList(110L, 111L, 112L)));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(110L, 111L, 112L), ids(list));
        assertFalse(shown.contains(Arrays.asList(108L, 101L, 107L, 105L, 103L, 102L, 104L, 106L, 109L)));
    }

    /** Home on the popular tab, once it has listed its events and selected its tab again. */
    private static HomeActivity home() throws Exception {
        signIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = home.findViewById(R.id.listView);
        await(() -> list.getAdapter().getCount() == 12);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return home;
    }

    static List<Long> ids(ListView list) {
        List<Long> ids = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) ids.add(((EventShort) adapter.getItem(i)).getId());
        return ids;
    }
}
