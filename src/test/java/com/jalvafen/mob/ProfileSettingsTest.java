/*
 * Covers the settings, logout, invite and action-bar flows. EditProfileActivity is opened through
 * openSettings, the way a user goes from the profile's menu with request code 1000, and its
 * changes are checked on the server after back is pressed. Logout is followed by a second sign-in
 * in the same run, where a coupon redeemed on the server only reaches the shown balance once the
 * scheduled sync is run: 18500 before, 19500 after. The last test checks that the reload countdown
 * replaces the coins, and that it stops on a destroyed screen while the home's keeps going.
 */
package com.jalvafen.mob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import model.ResultCoupon;
import model.User;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import webservices.WebService;

/** J10 edit profile, J11 log out, J12 invite friends, J13 sync and the action bar. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsTest extends AccountsTestBase {

    /** The profile's settings item, as a person opens it from the home screen. */
    private static EditProfileActivity openSettings(HomeActivity home) {
        home.selectItem(HomeActivity.PERFIL);
        // The settings item is clicked only once the profile section shows the username.
        await(() -> "demo".equals(text(home, R.id.username)));
        shadowOf(home).clickMenuItem(R.id.settings);
        // Started for result: the request code 1000 is the one later handed to the profile
        // fragment with RESULT_OK.
        ShadowActivity.IntentForResult settings = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(1000, settings.requestCode);
        return Robolectric.buildActivity(EditProfileActivity.class, settings.intent).setup().get();
    }

    private static String info(ViewGroup cells, int cell) {
        // Reads the option_info text of the settings row at the given index.
        return ((TextView) cells.getChildAt(cell).findViewById(R.id.option_info)).getText().toString();
    }

    @Test
    public void profileChangesAreSavedOnTheServer() throws Exception {
        signIn();
        HomeActivity home = home();
        EditProfileActivity settings = openSettings(home);
        ViewGroup cells = settings.findViewById(R.id.settings_container);
        // Rows are read by index (0 country, 2 the place, 4 the birthdate), so changing their
        // order breaks this test.
        await(() -> "Spain".equals(info(cells, 0)) && info(cells, 2).contains("Madrid"));
        assertEquals("1990-05-17", info(cells, 4));

        cells.getChildAt(0).performClick();
        // Item 2 of the country list is Italy, which the server stores as IT.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        assertEquals("Italy", info(cells, 0));
        cells.getChildAt(4).performClick();
        DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument of updateDate is zero-based, so 0 shows as 1; the row shows month and
        // day without padding, while the server stores two digits for each.
        birthday.updateDate(1991, 0, 2);
        birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the dialog's button before the row is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1991-1-2", info(cells, 4));
        // The notifications toggle writes false to the Settings preferences at once, before any
        // save.
        settings.findViewById(R.id.editNotifications).performClick();
        assertFalse(settings.getSharedPreferences("Settings", Context.MODE_PRIVATE).getBoolean("Notifications", true));

        // Back is what saves: the screen finishes with RESULT_OK, and the server user then has the
        // new country and birthdate.
        settings.onBackPressed();
        await(settings::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        User saved = serverUser(1);
        assertEquals("IT", saved.getCountry_code());
        assertEquals("1991-01-02", saved.getUserInfo().getBirthdate());
        // Back on the profile, it is built again from the saved user.
        View before = home.findViewById(R.id.username);
        // With 1000 and RESULT_OK, the profile fragment rebuilds its views, shown by username now
        // being a different view object.
        home.getFragmentManager().findFragmentById(R.id.content_frame).onActivityResult(1000, Activity.RESULT_OK, null);
        await(() -> home.findViewById(R.id.username) != before);
    }

    @Test
    public void storageGrantOpensThePicturePicker() throws Exception {
        signIn();
        EditProfileActivity settings = openSettings(home());
        // The avatar tap first asks for permission.
        settings.findViewById(R.id.editViewAvatar).performClick();
        // The person grants what the screen asks for.
        ShadowActivity.PermissionsRequest asked = shadowOf(settings).getLastRequestedPermission();
        // The grant is recorded on the application, then delivered through
        // onRequestPermissionsResult with the same request code and permissions.
        shadowOf(settings.getApplication()).grantPermissions(asked.requestedPermissions);
        settings.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult picker;
        // Started intents are drained until a chooser turns up; if none does, picker ends null and
        // the test fails.
        do {
            picker = shadowOf(settings).getNextStartedActivityForResult();
        } while (picker != null && !Intent.ACTION_CHOOSER.equals(picker.intent.getAction()));
        // The chooser is started for result with request code 1111.
        assertEquals(1111, picker.requestCode);
    }

    @Test
    public void logOutReturnsToSignInAndSyncRepeatsAfterTheNextSignIn() throws Exception {
        signIn();
        // The tutorial flag is off, so the new MainActivity below is expected to go to the login
        // buttons.
        context().getSharedPreferences("playfulbetPreferences", 0).edit().putBoolean("openTutorial", false).apply();
        HomeActivity home = home();
        EditProfileActivity settings = openSettings(home);
        settings.findViewById(R.id.settings_logout_text).performClick();
        // Logout finishes HomeActivity and starts LoginButtonsActivity from settings.
        await(() -> home.isFinishing() && opens(settings, LoginButtonsActivity.class));
        assertFalse(User.loadUser(context()).isUserLogued());
        // A fresh MainActivity with no extras must also lead to the login buttons, since the
        // stored user is logged out.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> opens(next, LoginButtonsActivity.class));

        // Signed in again in the same run, the 60 s sync brings the coins the server has now.
        signIn();
        HomeActivity again = home();
        // The test waits until a sync is scheduled, then runs it itself rather than waiting the 60
        // s.
        await(() -> scheduledSync() != null);
        ArrayList<Response<ResultCoupon>> coupon = new ArrayList<>();
        // The coupon is redeemed on the server directly, so the app only learns of the extra 1000
        // coins by syncing.
        WebService.getInstance().validateCoupon("BONUS1000", new Callback<ResultCoupon>() {
            @Override public void onResponse(Call<ResultCoupon> call, Response<ResultCoupon> response) { coupon.add(response); }
            @Override public void onFailure(Call<ResultCoupon> call, Throwable t) { }
        });
        await(() -> !coupon.isEmpty());
        assertEquals("18.500 coins", text(again, R.id.actionBarUserCoins));
        // After the run, 18500 plus the coupon's 1000 gives 19500.
        scheduledSync().run();
        await(() -> "19.500 coins".equals(text(again, R.id.actionBarUserCoins)));
    }

    @Test
    public void inviteShowsTheReferralCountsAndSharesTheLink() throws Exception {
        signIn();
        HomeActivity home = home();
        home.selectItem(HomeActivity.AMIGOS);
        await(() -> home.findViewById(R.id.friends_button) != null);
        shadowOf(home).clickMenuItem(R.id.share);
        FriendsInviteActivity invite = Robolectric.buildActivity(FriendsInviteActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Counts come from the server: 2 friends invited, 1000 coins earned.
        await(() -> "2".equals(text(invite, R.id.invitadosNumber)));
        assertEquals("1000", text(invite, R.id.coinsEarnedNumber));
        assertEquals("demo", text(invite, R.id.nameuser));
        assertEquals("18.500 coins", text(invite, R.id.actionBarUserCoins));

        String link = text(invite, R.id.profileLinkReferido);
        // The link ends with the user's id, 1 here, as the invited_by value.
        assertTrue(link.endsWith("invited_by=1"));
        invite.findViewById(R.id.profileLinkReferido).performClick();
        ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        invite.findViewById(R.id.shareButton).performClick();
        // The share button starts a chooser, and the send intent it wraps is its EXTRA_INTENT; the
        // send text must end with the link.
        Intent send = shadowOf(invite).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(link));
    }

    @Test
    public void actionBarCountsDownToTheReloadInsteadOfShowingTheCoins() throws Exception {
        // The rookie account shows the reload countdown instead of the coins.
        signIn("rookie@example.com", "rookie1234");
        HomeActivity home = home();
        TextView reload = home.findViewById(R.id.reload_text);
        await(() -> reload.getVisibility() == View.VISIBLE && home.findViewById(R.id.actionBarUserCoins).getVisibility() == View.GONE);
        String first = reload.getText().toString();
        // The first reading must match 01:0d:dd, hours, minutes and seconds, with the hour and the
        // tens of minutes fixed.
        assertTrue(first, first.matches("01:0\\d:\\d\\d"));
        // The text must change at least once, which shows the countdown ticks.
        await(() -> !first.equals(reload.getText().toString()));

        // The same on the second-level action bar of a detail screen.
        ActivityController<FriendsInviteActivity> screen = Robolectric.buildActivity(FriendsInviteActivity.class).setup();
        // Built with no intent; its second-level action bar must show the countdown too and hide
        // the coins.
        FriendsInviteActivity detail = screen.get();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.reload_text).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.actionBarUserCoins).getVisibility());

        // Closed, the screen's countdown stops (a tick under way may still land); the home's goes on.
        TextView closed = detail.findViewById(R.id.reload_text);
        // The detail screen is taken through to destroy, after which its countdown must stop.
        screen.pause().stop().destroy();
        // 1.5 s lets a tick already under way land before the closed screen's text is read as
        // last.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        String last = closed.getText().toString();
        String ticking = reload.getText().toString();
        // Over two seconds more, enough for a countdown shown to the second to change.
        Thread.sleep(2100);
        shadowOf(Looper.getMainLooper()).idle();
        // The destroyed screen's text stays as it was.
        assertEquals(last, closed.getText().toString());
        // The home's countdown, still running, has changed.
        assertFalse(ticking.equals(reload.getText().toString()));
    }
}
