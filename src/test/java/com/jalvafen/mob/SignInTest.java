/*
 * Robolectric tests for signing in by email and with each provider button. Each path must open
 * HomeActivity and store a logged-in User whose provider matches the path taken. Email input is
 * checked on the device with messages, and server refusals are shown in a snackbar. Provider
 * sign-ins are answered by feeding RESULT_OK back into the buttons screen, and the stored login is
 * replayed through MainActivity to cover signing in again at start-up.
 */
package com.jalvafen.mob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import application.PlayFulBetApplication;
import model.FacebookProvider;
import model.GoogleProvider;
import model.MailProvider;
import model.TwitterProvider;
import model.User;

/** J3 to J6: each sign-in reaches HomeActivity; the email checks and the server's refusals. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AccountsTestBase {

    /**
     * Reaches the email screen from the sign-in buttons screen through the intent its email button
     * starts.
     */
    private static LoginEmailActivity emailScreen() {
        LoginButtonsActivity buttons = Robolectric.buildActivity(LoginButtonsActivity.class).setup().get();
        buttons.findViewById(R.id.loginLinear).performClick();
        return Robolectric.buildActivity(LoginEmailActivity.class, shadowOf(buttons).getNextStartedActivity()).setup().get();
    }

    /**
     * Submits with the keyboard's done action on the password field rather than the button, so
     * that path is covered.
     */
    private static LoginEmailActivity signInByEmail(String email, String password) {
        LoginEmailActivity screen = emailScreen();
        type(screen, R.id.login_email_username, email);
        type(screen, R.id.login_email_password, password);
        ((TextView) screen.findViewById(R.id.login_email_password)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        return screen;
    }

    private static String snackbar(Activity screen) {
        return text(screen, com.google.android.material.R.id.snackbar_text);
    }

    /** Taps a provider's button; its sign-in screen answers OK with the stand-in account. */
    private static LoginButtonsActivity signInWith(int button) {
        // The provider's sign-in is started for a result. The test sends back RESULT_OK with the
        // request intent itself as the data, then waits for HomeActivity to open and for the
        // buttons screen to finish.
        LoginButtonsActivity buttons = Robolectric.buildActivity(LoginButtonsActivity.class).setup().get();
        buttons.findViewById(button).performClick();
        Intent signIn = shadowOf(buttons).getNextStartedActivityForResult().intent;
        shadowOf(buttons).receiveResult(signIn, Activity.RESULT_OK, signIn);
        await(() -> opens(buttons, HomeActivity.class));
        assertTrue(buttons.isFinishing());
        return buttons;
    }

    private static User stored() {
        // Reloads the user from storage, not from memory, and requires it to be logged in, so the
        // sign-in must have been saved.
        User user = User.loadUser(context());
        assertTrue(user.isUserLogued());
        return user;
    }

    @Test
    public void emailSignInOpensHomeAndIsStored() {
        LoginEmailActivity screen = signInByEmail("demo@example.com", "demo1234");
        await(() -> opens(screen, HomeActivity.class));
        assertEquals(1, stored().getSession().getId());
        assertTrue(stored().getProvider() instanceof MailProvider);
    }

    @Test
    public void signInLeavesNoRetryThreadRunning() {
        // The count of threads named "HandlerThread" must be the same before and after a full
        // sign-in, so a thread started on the way that is still alive would fail this.
        long before = retryThreads();
        LoginEmailActivity screen = signInByEmail("demo@example.com", "demo1234");
        await(() -> opens(screen, HomeActivity.class));
        assertEquals(before, retryThreads());
    }

    private static long retryThreads() {
        // Counts only live threads whose name is exactly "HandlerThread".
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("HandlerThread")).count();
    }

    @Test
    public void emailChecksRefuseWithAMessage() {
        LoginEmailActivity screen = emailScreen();
        // Each row breaks one rule and messages[i] is its text; the loading view staying GONE
        // shows no request was sent for any of them.
        String[][] cases = {{"", "demo1234"}, {"demo", "demo1234"}, {"demo@example.com", ""}};
        int[] messages = {R.string.error_mailvacio, R.string.error_mail_malformado, R.string.error_passvacio};
        for (int i = 0; i < cases.length; i++) {
            type(screen, R.id.login_email_username, cases[i][0]);
            type(screen, R.id.login_email_password, cases[i][1]);
            screen.findViewById(R.id.login_email_button_container).performClick();
            assertEquals(screen.getString(messages[i]), message());
            assertEquals(View.GONE, screen.findViewById(R.id.login_email_loading).getVisibility());
        }
    }

    @Test
    public void serverRefusalsShowWhy() {
        // A wrong password is refused by the server with the user-or-password message, and the
        // loading view is hidden again.
        LoginEmailActivity wrong = signInByEmail("demo@example.com", "demo4321");
        await(() -> snackbar(wrong) != null);
        assertEquals(wrong.getString(R.string.login_error_user_or_password), snackbar(wrong));
        assertEquals(View.GONE, wrong.findViewById(R.id.login_email_loading).getVisibility());

        // An unconfirmed account gets its own message, and no logged-in user is stored.
        LoginEmailActivity unconfirmed = signInByEmail("newbie@example.com", "newbie1234");
        await(() -> snackbar(unconfirmed) != null);
        assertEquals(wrong.getString(R.string.login_error_account_not_confirmed), snackbar(unconfirmed));
        assertFalse(User.loadUser(context()).isUserLogued());
    }

    @Test
    public void facebookSignInOpensHome() {
        signInWith(R.id.facebookbutton);
        assertTrue(stored().getProvider() instanceof FacebookProvider);
    }

    /** Also J1 for a provider: the stored Google login signs in again at the next start. */
    @Test
    public void googleSignInOpensHomeAndSignsInAgainAtTheNextStart() {
        signInWith(R.id.googleButton);
        assertTrue(stored().getProvider() instanceof GoogleProvider);

        // Turning off the tutorial flag keeps MainActivity from opening the tutorial. Resetting
        // the current user from storage makes the start work from the saved login, as at a fresh
        // launch.
        context().getSharedPreferences("playfulbetPreferences", 0).edit().putBoolean("openTutorial", false).apply();
        PlayFulBetApplication.setCurrentUser(User.loadUser(context()), null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> opens(main, HomeActivity.class));
    }

    @Test
    public void twitterSignInOpensHome() {
        signInWith(R.id.twitterbutton);
        assertTrue(stored().getProvider() instanceof TwitterProvider);
    }
}
