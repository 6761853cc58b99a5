/*
 * Robolectric tests that call parts of the app directly rather than through its screens. These are
 * web service methods, Localizator, a special button and the error dialog renderer. Web calls
 * report through Answer, whose done() the base class's await polls. Localizator is driven by
 * simulated locations on the shadow LocationManager and by moving the main looper's clock.
 */
package webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galvedex.Localizator;
import com.jalvafen.mob.AppTestBase;
import com.jalvafen.mob.ErrorDialogRenderer;
import com.jalvafen.mob.R;
import com.jalvafen.mob.ResetPassActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import model.GamePromotion;
import model.PlayFullBetError;
import model.User;
import widgets.PlayFulBetSpecialButton;

/** J33: the calls nothing in the app calls yet work when called. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest extends AppTestBase {

    /** Collects what a call answers. */
    static class Answer<T> implements WebService.PlayFullBetCallBack<T> {
        /**
         * Holds the success list; error holds either a PlayFullBetError or an Exception, so done()
         * becomes true on whichever callback comes first.
         */
        ArrayList<T> result;
        Object error;
        @Override public void onSuccess(ArrayList<T> result) { this.result = result; }
        @Override public void onError(PlayFullBetError error) { this.error = error; }
        @Override public void onFailure(Exception e) { error = e; }
        boolean done() { return result != null || error != null; }
    }

    @Test
    public void dailyBonusAndGamePromotionsAnswerFromTheServer() throws Exception {
        signIn();
        Answer<Object> bonus = new Answer<>();
        WebService.getInstance().loadDailyBonus(context(), "1", bonus);
        await(bonus::done);
        assertNull(bonus.error);
        Answer<User> me = new Answer<>();
        WebService.getInstance().getInfoUserGeneral(context(), "1", me);
        await(me::done);
        // The points the server reports for user 1 once the daily bonus call has answered.
        assertEquals(18600, me.result.get(0).getPoints());

        Answer<GamePromotion> promotions = new Answer<>();
        WebService.getInstance().getGamesPromotions(context(), promotions);
        await(promotions::done);
        assertEquals(2, promotions.result.size());
    }

    @Test
    public void localizatorReportsTheLocationThenTimesOut() throws Exception {
        LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider must be enabled on the shadow before simulated locations reach the
        // listener.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        List<Object> heard = new ArrayList<>();
        Localizator localizator = new Localizator(context());
        LocationListener listener = new LocationListener() {
            // Locations and provider names share one list, so the order of what was heard can be
            // checked.
            @Override public void onLocationChanged(Location location) { heard.add(location); }
            @Override public void onProviderDisabled(String provider) { heard.add(provider); }
        };
        localizator.localizate(listener);
        Location madrid = location(40.4168, -3.7038);
        shadowOf(manager).simulateLocation(madrid);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heard.size());
        assertEquals(40.4168, ((Location) heard.get(0)).getLatitude(), 0);

        // 31 seconds of looper time passes the timeout, which reaches the listener as
        // onProviderDisabled with "TIMEOUT".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("TIMEOUT", heard.get(1));
        // After the timeout a new location is not reported, and the list stays at 2.
        shadowOf(manager).simulateLocation(location(41.3874, 2.1686));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, heard.size());

        // Asked again, it waits its whole time once more.
        localizator.localizate(listener);
        // Only 2 seconds into the new wait, so the location still counts and is the same object
        // that was simulated.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(manager).simulateLocation(madrid);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(madrid, heard.get(2));

        // About 505 km within 5, and 314 miles within 3; 505 / 1.609 is about 314.
        assertEquals(505, Localizator.calculateDistance(madrid, location(41.3874, 2.1686), Localizator.KILOMETRES), 5);
        assertEquals(314, Localizator.calculateDistance(madrid, location(41.3874, 2.1686), Localizator.MILES), 3);
        assertEquals(0, Localizator.calculateDistance(location(40.3872, -3.7038), location(40.3872, -3.7038), Localizator.KILOMETRES), 0);
        // A null location gives -1 instead of a distance.
        assertEquals(-1, Localizator.calculateDistance(null, madrid, Localizator.KILOMETRES), 0);
    }

    /**
     * Stamped with the current time, so each location is a fresh GPS fix.
     */
    private static Location location(double latitude, double longitude) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    @Test
    public void specialButtonTitleTakesColourAndSizeBeforeItIsSet() {
        Robolectric.buildActivity(ResetPassActivity.class).setup();
        PlayFulBetSpecialButton button = new PlayFulBetSpecialButton(context());
        // Colour and size are set before any title text; the title still takes the colour.
        button.setTitleTextColor(Color.RED);
        button.setTitleTextSize(20);
        assertEquals(Color.RED, button.getTitle().getCurrentTextColor());
    }

    @Test
    public void errorDialogShowsAndCallsBackAcceptAndCancel() {
        Robolectric.buildActivity(ResetPassActivity.class).setup();
        List<String> calls = new ArrayList<>();
        ErrorDialogRenderer.DialogCallBack callBack = new ErrorDialogRenderer.DialogCallBack() {
            @Override public void onAccept() { calls.add("accept"); }
            @Override public void onCancel() { calls.add("cancel"); }
        };
        // paint() shows the dialog with the title and message given.
        new ErrorDialogRenderer("Error", "No connection", callBack).paint();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No connection", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The createAccountButton acts as accept: it records "accept" and closes the dialog.
        dialog.findViewById(R.id.createAccountButton).performClick();
        assertFalse(dialog.isShowing());

        // Built with only a callback; its cancelButton records "cancel" and closes it.
        new ErrorDialogRenderer(callBack).paint();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.cancelButton).performClick();
        assertFalse(dialog.isShowing());
        // Each button calls its callback once, in the order clicked.
        assertEquals(List.of("accept", "cancel"), calls);
    }
}
