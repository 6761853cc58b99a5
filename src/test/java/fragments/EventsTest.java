package fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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

    static List<Long> ids(ListView list) {
        List<Long> ids = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) ids.add(((EventShort) adapter.getItem(i)).getId());
        return ids;
    }
}
