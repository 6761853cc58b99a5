/*
 * Exercises the activity tab of the home screen against the seeded server. The one test waits for
 * the pending-coins and history containers to fill, then reorders the pending cards from the menu.
 * It then pushes a scroll event through the view tree by reflection, so the history asks for its
 * next page. Last, it checks that a pending card and a history card each start their detail screen
 * with the right id extra. The card helper finds a card by the texts of its pending_text views,
 * which both containers use.
 */
package com.jalvafen.mob;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

/** J29 activity: pending coins, history with paging, cards opening their detail. */
@RunWith(RobolectricTestRunner.class)
public class ActivityFeedTest extends SocialTestBase {

    @Test
    public void pendingCoinsHistoryAndCards() throws Exception {
        HomeActivity home = home(HomeActivity.ACTIVIDAD);
        ViewGroup pending = home.findViewById(R.id.pending_container);
        ViewGroup history = home.findViewById(R.id.activity_container);
        // With this seed the first history page holds ten cards; waiting on both counts keeps the
        // asserts below from reading half-built containers.
        await(() -> pending.getChildCount() == 6 && history.getChildCount() == 10);
        assertEquals("6 pending, 2800 coins in play", text(home, R.id.info_pendings));
        assertEquals("300 coins in Sevilla Blancos - Valencia Naranja", texts(pending, R.id.pending_text).get(0));

        // Reordering rebuilds the pending list: the count stays six, so old cards are not kept
        // alongside the new ones, while the first card changes.
        shadowOf(home).clickMenuItem(R.id.coins);
        await(() -> pending.getChildCount() == 6);
        assertEquals("1000 coins in London Lions - Manchester Rovers", texts(pending, R.id.pending_text).get(0));

        ScrollView scroll = home.findViewById(R.id.scrollView);
        scroll.scrollTo(0, 100000);
        // No frame is drawn here, so the scroll reaches the tree observer as the next frame would hand it on.
        java.lang.reflect.Method frame = ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
        frame.setAccessible(true);
        Field listeners = ViewTreeObserver.class.getDeclaredField("mOnScrollChangedListeners");
        listeners.setAccessible(true);
        java.lang.reflect.Method size = listeners.getType().getDeclaredMethod("size");
        size.setAccessible(true);
        // Listeners registered before paging, compared with the count once the next page has
        // loaded.
        int count = (int) size.invoke(listeners.get(scroll.getViewTreeObserver()));
        // This dispatch runs every scroll listener, among them the one that asks the history for
        // its next page.
        frame.invoke(scroll.getViewTreeObserver());
        await(() -> history.getChildCount() > 10);
        // The next page adds no second scroll listener.
        assertEquals(count, (int) size.invoke(listeners.get(scroll.getViewTreeObserver())));

        card(pending, "400 coins in Sevilla Blancos - Valencia Naranja").performClick();
        // getNextStartedActivity takes the intent off the queue, so the later call reads the
        // pick-sheet's intent, not this one.
        Intent draw = shadowOf(home).getNextStartedActivity();
        assertEquals(DetallePorraActivity.class.getName(), draw.getComponent().getClassName());
        assertEquals("303", draw.getStringExtra(DetallePorraActivity.EXTRA_PORRA));
        card(history, "You entered the pick-sheet Liga Norte matchday 11").performClick();
        Intent sheet = shadowOf(home).getNextStartedActivity();
        assertEquals(DetalleQuinielaActivity.class.getName(), sheet.getComponent().getClassName());
        assertEquals("403", sheet.getStringExtra(DetalleQuinielaActivity.EXTRA_QUINIELA));
    }

    /**
     * Returns the first child whose pending_text views include the text, whichever container it
     * is; no match fails the test.
     */
    private static View card(ViewGroup cards, String text) {
        for (int i = 0; i < cards.getChildCount(); i++) {
            List<String> t = texts(cards.getChildAt(i), R.id.pending_text);
            if (t.contains(text)) return cards.getChildAt(i);
        }
        throw new AssertionError("no card " + text);
    }
}
