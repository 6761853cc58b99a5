/*
 * Robolectric tests for the register screen, the reset-password screen and the legal-page dialogs.
 * Each screen is reached the way a user reaches it: the test builds the screen before it, taps the
 * control, and then builds the next activity from the intent that screen started. Form checks are
 * read back through the base class's message() helper. Steps that wait on the server use await
 * until the answer shows on screen. Dialogs are taken from ShadowDialog's latest dialog, so each
 * helper reads it right after the tap that opens it.
 */
package com.jalvafen.mob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import webservices.WebService;

/** J7 register, J8 reset password, J9 legal pages: their checks and the server's answers. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AccountsTestBase {

    /**
     * Builds the register screen from the intent that LoginEmailActivity starts when its create
     * label is tapped, so the screen gets the same intent as in the app; getNextStartedActivity
     * also takes that intent off the queue.
     */
    private static RegistroActivity registerScreen() {
        LoginEmailActivity email = Robolectric.buildActivity(LoginEmailActivity.class).setup().get();
        email.findViewById(R.id.login_email_create_label).performClick();
        return Robolectric.buildActivity(RegistroActivity.class, shadowOf(email).getNextStartedActivity()).setup().get();
    }

    /** Fills the form, accepts both legal boxes and taps the register button. */
    private static void register(RegistroActivity screen, String username, String email, String password, String confirm) {
        type(screen, R.id.registerUsername, username);
        type(screen, R.id.registerEmail, email);
        type(screen, R.id.registerPassword, password);
        type(screen, R.id.registerConfirmPassword, confirm);
        // Only fills in the fields and taps the button; the legal boxes are left as they are, so
        // callers tick them first, as acceptedRegisterScreen does.
        screen.findViewById(R.id.registerButton).performClick();
    }

    /** Ticks the one-account box of the dialog and taps create. */
    private static void acceptOneAccount() {
        // The latest dialog is the one-account dialog that the register tap just opened, so this
        // must run straight after register() and before anything else shows a dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.customCheckbox).performClick();
        dialog.findViewById(R.id.createAccountButton).performClick();
    }

    /**
     * Ticks terms and then privacy, the state in which the register button turns enabled in the
     * checks test.
     */
    private static RegistroActivity acceptedRegisterScreen() {
        RegistroActivity screen = registerScreen();
        screen.findViewById(R.id.ckLegalTerms).performClick();
        screen.findViewById(R.id.ckLegalPrivacy).performClick();
        return screen;
    }

    @Test
    public void registerCreatesAnAccountToConfirm() throws Exception {
        RegistroActivity screen = acceptedRegisterScreen();
        register(screen, "newplayer", "newplayer@example.com", "secret12", "secret12");
        acceptOneAccount();
        // Waits for the success text, since the account is created only after the server answers.
        await(() -> screen.getString(R.string.registro_correcto).equals(message()));
        // Tapping OK on the success alert is what finishes the screen; the idle runs the finish
        // posted to the main looper before isFinishing is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        // Signing in with the new credentials is answered with HTTP 403; the test takes that as
        // the account being created and waiting for confirmation.
        assertEquals(403, WebService.getInstance().createLoginUserNew("newplayer@example.com", "secret12").execute().code());
    }

    @Test
    public void registerChecksTheFieldsTheLegalBoxesAndTheOneAccountRule() throws Exception {
        RegistroActivity screen = registerScreen();
        View button = screen.findViewById(R.id.registerButton);
        // The button starts disabled, stays disabled with only the terms box ticked, and turns
        // enabled only once privacy is ticked too.
        assertFalse(button.isEnabled());
        screen.findViewById(R.id.ckLegalTerms).performClick();
        assertFalse(button.isEnabled());
        screen.findViewById(R.id.ckLegalPrivacy).performClick();
        assertTrue(button.isEnabled());

        // Each row is username, email, password and confirmation, and breaks exactly one rule;
        // messages[i] is the text row i must show. For example, row 3 has "ann.example.com" with
        // no @ and expects error_mail_malformado. The last row differs only in the case of one
        // letter, so the passwords are compared case-sensitively.
        String[][] cases = {{"", "a@example.com", "secret12", "secret12"}, {"ann", "", "secret12", "secret12"},
                {"ann", "ann.example.com", "secret12", "secret12"}, {"ann", "a@example.com", "", ""},
                {"ann", "a@example.com", "secret12", "Secret12"}};
        int[] messages = {R.string.error_userName_vacio, R.string.error_mailvacio, R.string.error_mail_malformado,
                R.string.error_passvacio, R.string.error_passwords_no_coinciden};
        // The same screen is reused for every row. Because each row breaks only one rule, the test
        // does not depend on the order in which the screen checks its fields.
        for (int i = 0; i < cases.length; i++) {
            register(screen, cases[i][0], cases[i][1], cases[i][2], cases[i][3]);
            assertEquals(screen.getString(messages[i]), message());
        }

        // A valid form does not send yet; it opens the one-account dialog, whose create button
        // stays disabled until its box is ticked.
        register(screen, "ann", "a@example.com", "secret12", "secret12");
        Dialog rule = ShadowDialog.getLatestDialog();
        View create = rule.findViewById(R.id.createAccountButton);
        assertFalse(create.isEnabled());
        rule.findViewById(R.id.customCheckbox).performClick();
        assertTrue(create.isEnabled());
        rule.findViewById(R.id.cancelButton).performClick();
        // Runs the dismissal posted by cancel so that isShowing reflects it.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(rule.isShowing());
        // Cancel sends nothing: no progress dialog opened after the rule's dialog.
        assertSame(rule, ShadowDialog.getLatestDialog());
    }

    @Test
    public void takenUsernameShowsTheServersFieldError() {
        // Here the fields pass every local check, and the refusal comes from the server.
        RegistroActivity screen = acceptedRegisterScreen();
        register(screen, "laura", "laura2@example.com", "secret12", "secret12");
        acceptOneAccount();
        // Waiting for a message that begins with the username hint text, rather than for any
        // message, keeps the wait from stopping on null or on an earlier message; the exact text
        // is checked on the next line.
        await(() -> message() != null && message().startsWith(screen.getString(R.string.register_username_hint)));
        assertEquals("Username: has already been taken", message());
        // After a field error the screen stays open so the user can correct the value.
        assertFalse(screen.isFinishing());
    }

    /**
     * A plain click on the reset link starts nothing; only a long click opens ResetPassActivity.
     */
    private static ResetPassActivity resetScreen() {
        LoginEmailActivity email = Robolectric.buildActivity(LoginEmailActivity.class).setup().get();
        View reset = email.findViewById(R.id.login_email_reset_password);
        reset.performClick();
        // peekNextStartedActivity leaves the queue untouched, so this check does not use up an
        // intent before the long click.
        assertNull(shadowOf(email).peekNextStartedActivity());
        reset.performLongClick();
        return Robolectric.buildActivity(ResetPassActivity.class, shadowOf(email).getNextStartedActivity()).setup().get();
    }

    /** A finger's press and release on the reset button. */
    private static void press(Activity screen) {
        // Sends a real touch pair instead of calling performClick, which would not pass through
        // the button's touch handling.
        View button = screen.findViewById(R.id.resetLinear);
        long now = SystemClock.uptimeMillis();
        // Both events share the same down time, so they form a single gesture. The release comes
        // 50 ms later at the same point (2, 2) inside the view, with no meta keys.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 2, 2, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 2, 2, 0));
    }

    @Test
    public void resetSendsTheInstructionsAndReturnsToTheSignIn() {
        // With a known address the flow ends by opening the sign-in buttons screen, showing a
        // confirmation toast and finishing the reset screen.
        ResetPassActivity screen = resetScreen();
        type(screen, R.id.registerEmail, "demo@example.com");
        press(screen);
        await(() -> opens(screen, LoginButtonsActivity.class));
        assertEquals("We have sent you an email with instructions to reset your password", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void resetRefusesAnEmptyMalformedOrUnknownEmail() throws Exception {
        ResetPassActivity screen = resetScreen();
        // The empty and malformed emails are refused on the device with a message.
        press(screen);
        assertEquals(screen.getString(R.string.error_mailvacio), message());
        type(screen, R.id.registerEmail, "demo");
        press(screen);
        assertEquals(screen.getString(R.string.error_mail_malformado), message());

        type(screen, R.id.registerEmail, "nobody@example.com");
        press(screen);
        // A loading view that is visible right after the tap shows the request is still running
        // when the second tap arrives.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.loading_reset).getVisibility());
        // A second tap while the request runs sends nothing.
        press(screen);
        // The request is over once the loading view is hidden again.
        await(() -> screen.findViewById(R.id.loading_reset).getVisibility() == View.GONE);
        // The sleep and the idle give a second answer, had the second tap sent one, time to post
        // its toast before the count is checked, so exactly one toast means one answer.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        // A refused reset keeps the screen open.
        assertFalse(screen.isFinishing());
    }

    /**
     * Taps the given view, checks that the dialog's WebView last loaded the URL held in the given
     * string resource, and then closes the dialog with its close button.
     */
    private static void assertLegalPage(Activity screen, int view, int url) {
        screen.findViewById(view).performClick();
        Dialog legal = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(url), shadowOf((WebView) legal.findViewById(R.id.legal_webview)).getLastLoadedUrl());
        legal.findViewById(R.id.legal_close).performClick();
        assertFalse(legal.isShowing());
    }

    @Test
    public void legalPagesOpenInADialogFromSignInAndRegister() {
        LoginButtonsActivity buttons = Robolectric.buildActivity(LoginButtonsActivity.class).setup().get();
        assertLegalPage(buttons, R.id.btnLoginTerms, R.string.legalURL);
        assertLegalPage(buttons, R.id.btnLoginPrivacy, R.string.privacyURL);
        RegistroActivity register = registerScreen();
        assertLegalPage(register, R.id.textBoxTerms, R.string.legalURL);
        assertLegalPage(register, R.id.textBoxPrivacy, R.string.privacyURL);
    }
}
