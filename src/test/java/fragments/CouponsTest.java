/*
 * Robolectric tests of the coupons section of the home screen. Each test signs in through the base
 * class and opens the section with coupons(). It then types a code, clicks validate and reads the
 * answer from the latest alert dialog. use() waits past the progress dialog to the answer dialog,
 * and message() reads that dialog and dismisses it. Point totals come from the signed-in user's
 * session, held by the application class.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvafen.mob.AppTestBase;
import com.jalvafen.mob.HomeActivity;
import com.jalvafen.mob.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import application.PlayFulBetApplication;

/** J22 coupons: CouponsFragment, the coupons section of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class CouponsTest extends AppTestBase {

    @Test
    public void couponAddsItsCoins() throws Exception {
        HomeActivity home = coupons();
        // use() returns the shadow of the answer dialog; a code that is accepted titles it with
        // the congratulations string.
        assertEquals(home.getString(R.string.congratulations), use(home, "BONUS1000").getTitle());
        // message() reads the text of the same dialog and dismisses it.
        assertEquals(String.format(home.getString(R.string.coins_win), 1000), message());
        // The session starts at 18500 points, the total the offline test finds unchanged, so
        // BONUS1000 gives 18500 + 1000 = 19500.
        assertEquals(19500, PlayFulBetApplication.getCurrentUser().getSession().getPoints());
        // The action bar shows the new total with a dot as the thousands separator.
        assertEquals("19.500 coins", ((TextView) home.findViewById(R.id.actionBarUserCoins)).getText().toString());
    }

    /** An empty field never reaches the server; each refusal shows its own message. */
    @Test
    public void couponCodes() throws Exception {
        HomeActivity home = coupons();
        EditText code = home.findViewById(R.id.coupons_fragment_coupon_edit);
        // Validating with the field still empty.
        home.findViewById(R.id.coupons_fragment_validate_button).performClick();
        assertEquals(home.getString(R.string.error_field_required), code.getError().toString());
        // No alert dialog has been shown yet in this test, so a null latest dialog means the empty
        // field opened neither a progress nor an answer dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        use(home, "NOPE");
        assertEquals(home.getString(R.string.error_code_invalid), message());
        // The first use of EXTRA250 is accepted. message() is called here only to dismiss its
        // dialog, so that the next use() waits for a new one.
        use(home, "EXTRA250");
        message();
        use(home, "EXTRA250");
        assertEquals(home.getString(R.string.error_code_already_used), message());
        use(home, "WELCOME500");
        assertEquals(home.getString(R.string.error_code_welcome_only), message());
        // Only EXTRA250 was counted: 18500 + 250 = 18750.
        assertEquals(18750, PlayFulBetApplication.getCurrentUser().getSession().getPoints());
    }

    /** A coupon whose answer can't be had after the section was left changes nothing. */
    @Test
    public void couponLeftWithoutNetwork() throws Exception {
        HomeActivity home = coupons();
        ((EditText) home.findViewById(R.id.coupons_fragment_coupon_edit)).setText("BONUS1000");
        // The click and the switch to the events section both run inside offline(), so the coupon
        // request gets no answer before the section is left.
        offline(() -> {
            home.findViewById(R.id.coupons_fragment_validate_button).performClick();
            home.selectItem(HomeActivity.EVENTOS);
            // 300 ms of wall time, so that a late answer would have had its chance to land before
            // the points are checked.
            long until = System.currentTimeMillis() + 300;
            await(() -> System.currentTimeMillis() > until);
        });
        assertEquals(18500, PlayFulBetApplication.getCurrentUser().getSession().getPoints());
    }

    /**
     * Signs in, builds the home activity through setup(), selects the coupons section and waits
     * until its edit field is in the view tree.
     */
    private HomeActivity coupons() throws Exception {
        signIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.selectItem(HomeActivity.COUPONS);
        await(() -> home.findViewById(R.id.coupons_fragment_coupon_edit) != null);
        return home;
    }

    /** Types the code, validates it and waits for the answer's dialog. */
    private static ShadowAlertDialog use(HomeActivity home, String code) {
        // Kept so the wait can tell a new dialog from the one already shown; the comparison is by
        // identity.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) home.findViewById(R.id.coupons_fragment_coupon_edit)).setText(code);
        home.findViewById(R.id.coupons_fragment_validate_button).performClick();
        // The answer's dialog, after the progress dialog shown while waiting.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != before && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Dismissing the dialog after reading it keeps a later use() from taking it for the new
     * answer.
     */
    private static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String text = shadowOf(dialog).getMessage().toString();
        dialog.dismiss();
        return text;
    }
}
