/*
 * Checks the home-screen widget from both sides: what it shows with a user signed in, and what it
 * shows without one. The signed-in test waits for the widget's first figures to arrive
 * asynchronously. It then changes the coins on the server through WebService, clicks refresh and
 * waits for the new figure. Last, it clicks the figures panel and checks the activity that panel
 * starts. The expected numbers (18500, then 18600 coins, level 15, rating 11, three pending bets
 * with one in live) are fixed figures of the account signIn uses.
 */
package widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalvafen.mob.AppTestBase;
import com.jalvafen.mob.MainActivity;
import com.jalvafen.mob.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;

import model.PlayFullBetError;
import webservices.WebService;

/** J32 Widget: placed on the home screen, it shows the user's figures from v3/users/{id}/widget, or the signed-out text. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest extends AppTestBase {

    /**
     * Reads the text of a TextView in the widget's inflated view; an id that is not in the layout
     * gives a NullPointerException.
     */
    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    /**
     * Builds the coins label as the number, one space, then the localized coins word; for 18500
     * that is "18500 " followed by R.string.coins.
     */
    private static String coins(int points) {
        return points + " " + context().getString(R.string.coins);
    }

    @Test
    public void signedInShowsTheFiguresRefreshesAndOpensTheApp() throws Exception {
        signIn();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context()));
        int id = widgets.createWidget(MyAppWidgetProvider.class, R.layout.appwidget_layout);
        // The widget is re-read on each poll, so an update applied after creation is seen.
        await(() -> text(widgets.getViewFor(id), R.id.coins).equals(coins(18500)));
        View widget = widgets.getViewFor(id);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.fullInfo).getVisibility());
        assertEquals(String.format(context().getString(R.string.widget_level), 15), text(widget, R.id.level));
        assertEquals("11", text(widget, R.id.rating));
        assertEquals(String.format(context().getString(R.string.bets_pending_in_live), 3, 1), text(widget, R.id.pendings));

        // the coins change on the server; refresh shows them
        boolean[] bonus = new boolean[1];
        // The assertions expect this bonus to add 100 coins on the server, taking 18500 to 18600.
        WebService.getInstance().loadDailyBonus(context(), "1", new WebService.PlayFullBetCallBack<Object>() {
            @Override public void onSuccess(ArrayList<Object> result) { bonus[0] = true; }
            @Override public void onError(PlayFullBetError error) { }
            @Override public void onFailure(Exception e) { }
        });
        // Refresh must wait for the bonus call to succeed, or it could fetch the old 18500.
        await(() -> bonus[0]);
        widget.findViewById(R.id.refresh_button).performClick();
        await(() -> text(widgets.getViewFor(id), R.id.coins).equals(coins(18600)));

        // The view is fetched again because refresh may have rebuilt it.
        widgets.getViewFor(id).findViewById(R.id.fullInfo).performClick();
        Intent open = shadowOf((Application) context()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("goPerfil", false));
    }

    @Test
    public void signedOutShowsTheSignedOutText() {
        // Without signIn, the provider builds the signed-out layout state.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context()));
        View widget = widgets.getViewFor(widgets.createWidget(MyAppWidgetProvider.class, R.layout.appwidget_layout));
        assertEquals(View.GONE, widget.findViewById(R.id.fullInfo).getVisibility());
        assertEquals(context().getString(R.string.widget_unlogued), text(widget, R.id.text_unlogued));
    }
}
