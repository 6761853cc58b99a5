/*
 * Drives HomeActivity under Robolectric the way a signed-in user would: signing in from the email
 * login screen, switching sections from the drawer, the tabs and the toolbar, searching, handing
 * it the results of detail screens, and opening it from notification intents. Each test builds
 * activities with Robolectric.buildActivity(...).setup(). The shown section is read back as the
 * fragment in content_frame, so a section only counts once its fragment has replaced that
 * container. Every test but the first calls signIn before building HomeActivity. The private
 * helpers at the end build push intents, read the toolbar menu and gather the text of every
 * TextView under content_frame for content checks.
 */
package com.jalvafen.mob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import application.PlayFulBetApplication;
import fragments.ActivityFragment;
import fragments.BusquedaFragment;
import fragments.CouponsFragment;
import fragments.EventosFragment;
import fragments.FriendsFragment;
import fragments.PorrasFragment;
import fragments.ProfileFragment;
import fragments.QuinielasFragment;
import fragments.SportsFragment;
import model.Sport;
import push.MyFirebaseMessagingService;

/** J14 Home: HomeActivity hosts the sections, the search, the results of the detail screens and the push routing. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestBase {

    @Test
    public void signInOpensHomeWithTheEventList() {
        // Logs in through the form itself rather than signIn(), so the hand-off from the login
        // screen to HomeActivity is covered too.
        LoginEmailActivity login = Robolectric.buildActivity(LoginEmailActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.login_email_username)).setText("demo@example.com");
        ((TextView) login.findViewById(R.id.login_email_password)).setText("demo1234");
        // The click starts the sign-in without finishing it, so nothing has been started when
        // performClick returns.
        login.findViewById(R.id.login_email_button_container).performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below can
        // still consume it.
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        // HomeActivity is built from the very intent the login screen started, so it gets whatever
        // extras the login put on it.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // The balance of 18500 appears with a dot grouping the thousands, as 18.500 followed by
        // the word coins.
        assertEquals("18.500 coins", ((TextView) home.findViewById(R.id.actionBarUserCoins)).getText().toString());
        // Events is the default section; both the fragment and at least one loaded row are needed
        // before the content text can be checked.
        await(() -> section(home) instanceof EventosFragment && list(home).getCount() > 0);
        assertTrue(text(home).contains("Real Norte - Atletico Sur"));
    }

    @Test
    public void drawerAndTabsSwitchSections() throws Exception {
        signIn();
        // An empty intent carries no push or widget extras, so HomeActivity opens on its default
        // section.
        HomeActivity home = home(new Intent());
        ListView drawer = home.findViewById(R.id.left_drawer);
        // The seven fixed drawer entries in drawer order: clicking position i must show a fragment
        // of class fixed[i].
        Class<?>[] fixed = {EventosFragment.class, PorrasFragment.class, QuinielasFragment.class, CouponsFragment.class,
                ProfileFragment.class, ActivityFragment.class, FriendsFragment.class};
        for (int i = 0; i < fixed.length; i++) {
            // With a null view, performItemClick still reaches the drawer's item-click listener
            // with both position and id set to i.
            drawer.performItemClick(null, i, i);
            // Copied into an effectively final local because the lambda below cannot capture the
            // changing loop counter.
            int position = i;
            await(() -> fixed[position].isInstance(section(home)));
        }
        // Daily rewards opens its own screen over the section.
        drawer.performItemClick(null, 7, 7);
        // Entry 7 starts RewardsDailyBonusActivity instead of swapping fragments, so the friends
        // section from the last loop step stays in content_frame.
        assertEquals(RewardsDailyBonusActivity.class.getName(), started(home).getComponent().getClassName());
        assertTrue(section(home) instanceof FriendsFragment);

        // The sports from GET v2/sports follow the fixed entries; each opens its SportsFragment.
        await(() -> drawer.getCount() > 9);
        // Entries 0 to 7 are checked above; the first sport loaded from the server sits at
        // position 9, so more than nine rows are awaited before reading it.
        assertEquals("Basket", drawer.getItemAtPosition(9));
        drawer.performItemClick(null, 9, 9);
        await(() -> section(home) instanceof SportsFragment);
        // The drawer's sport reaches SportsFragment as the serializable "sport" argument, and no
        // "comp" argument is set, so the whole sport is shown.
        assertEquals("Basket", ((Sport) section(home).getArguments().getSerializable("sport")).getName());
        assertNull(section(home).getArguments().getSerializable("comp"));

        // 9, 10, 11 as the tab fragments call them, and the profile image of the toolbar.
        home.selectItem(HomeActivity.ACTIVIDAD);
        await(() -> section(home) instanceof ActivityFragment);
        // getCurrentTab must report the constant passed to selectItem, which each switch below
        // checks again.
        assertEquals(HomeActivity.ACTIVIDAD, home.getCurrentTab());
        home.selectItem(HomeActivity.AMIGOS);
        await(() -> section(home) instanceof FriendsFragment);
        assertEquals(HomeActivity.AMIGOS, home.getCurrentTab());
        // Going from one tab to the next keeps the action bar's coins hidden.
        assertEquals(View.GONE, home.findViewById(R.id.actionBarUserCoins).getVisibility());
        // The toolbar's profile image leads to the profile section inside this same activity;
        // isFinishing staying false shows the tap does not close HomeActivity.
        home.findViewById(R.id.toperfil).performClick();
        await(() -> section(home) instanceof ProfileFragment);
        assertFalse(home.isFinishing());
        assertEquals(HomeActivity.PERFIL, home.getCurrentTab());

        // The competition tag of an event card filters the sport by that competition.
        home.selectItem(HomeActivity.EVENTOS);
        await(() -> section(home) instanceof EventosFragment && list(home).getCount() > 0);
        // Unlike the drawer path, the tag of the first row's card sets a "comp" argument, so
        // SportsFragment is narrowed to that one competition.
        list(home).getChildAt(0).findViewById(R.id.cell_tag).performClick();
        await(() -> section(home) instanceof SportsFragment);
        assertNotNull(section(home).getArguments().getSerializable("comp"));
    }

    @Test
    public void searchMenuAsksForTextAndFragmentItemsReachTheFragment() throws Exception {
        signIn();
        HomeActivity home = home(new Intent());
        // The search item may not be in the toolbar menu right after setup, so it is awaited
        // before its visibility is read.
        await(() -> menu(home).findItem(R.id.search) != null);
        assertTrue(menu(home).findItem(R.id.search).isVisible());
        shadowOf(home).clickMenuItem(R.id.search);
        // The search click shows an AlertDialog with a search_query field; the latest dialog shown
        // is taken to be that one.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.search_query)).setText("Real Norte");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The count label must start with a digit from 1 to 9, so a search that finds zero events
        // fails the wait.
        await(() -> section(home) instanceof BusquedaFragment
                && ((TextView) home.findViewById(R.id.busquedaResultCount)).getText().toString().matches("[1-9].* events found"));
        assertTrue(text(home).contains("Results for \"Real Norte\""));

        // HomeActivity does not swallow the items of the fragments' own menus.
        home.selectItem(HomeActivity.AMIGOS);
        await(() -> section(home) instanceof FriendsFragment);
        // FriendsFragment adds a share item of its own, while the activity's search item is hidden
        // on this section.
        await(() -> menu(home).findItem(R.id.share) != null);
        assertFalse(menu(home).findItem(R.id.search).isVisible());
        // The share click must start FriendsInviteActivity with HomeActivity still open, so the
        // activity passes the fragment's item on rather than handling it itself.
        shadowOf(home).clickMenuItem(R.id.share);
        assertEquals(FriendsInviteActivity.class.getName(), started(home).getComponent().getClassName());
        assertFalse(home.isFinishing());
    }

    @Test
    public void detailResultsOpenProfileInviteOrReload() throws Exception {
        signIn();
        HomeActivity home = home(new Intent());
        await(() -> section(home) instanceof EventosFragment);
        home.selectItem(HomeActivity.PORRAS);
        await(() -> section(home) instanceof PorrasFragment && list(home).getCount() > 0);

        // A pool detail answers 3333 (its profile image): PorrasFragment hands it to HomeActivity.
        section(home).onActivityResult(PorrasFragment.REQUEST_PORRA, 3333, null);
        // The result goes to the fragment, not the activity, with null data, so the switch to the
        // profile section depends on the result code 3333 alone.
        await(() -> section(home) instanceof ProfileFragment);
        assertFalse(home.isFinishing());

        // 5555: the invite screen, started for a result of its own.
        home.onActivityResult(2222, 5555, null);
        // Request code 2222 with result 5555 makes HomeActivity start FriendsInviteActivity; the
        // intent is kept so a result can be sent back for it below.
        Intent invite = started(home);
        assertEquals(FriendsInviteActivity.class.getName(), invite.getComponent().getClassName());

        // Any other result builds the section shown again: a new event list for the events.
        home.selectItem(HomeActivity.EVENTOS);
        await(() -> section(home) instanceof EventosFragment);
        // Kept to compare identity: the reload must put a new EventosFragment in place, not keep
        // this one.
        Fragment before = section(home);
        // receiveResult delivers RESULT_CANCELED for the invite intent through the activity's own
        // result path, as a real return from that screen would.
        shadowOf(home).receiveResult(invite, Activity.RESULT_CANCELED, null);
        await(() -> section(home) instanceof EventosFragment && section(home) != before);
        assertTrue(section(home).isAdded());
    }

    @Test
    public void pushPayloadOpensItsScreen() throws Exception {
        signIn();
        // SHOW_EVENT with id 101 starts DetalleEventoActivity on top while the events section
        // still loads underneath.
        HomeActivity home = home(push(MyFirebaseMessagingService.SHOW_EVENT, "101"));
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent event = started(home);
        assertEquals(DetalleEventoActivity.class.getName(), event.getComponent().getClassName());
        assertEquals("101", event.getStringExtra(DetalleEventoActivity.BUNDLE_EXTRA_EVENT_ID));
        assertTrue(section(home) instanceof EventosFragment);

        // Each push builds a fresh HomeActivity; the id travels to the detail screen under that
        // screen's own extra key.
        Intent pool = started(home(push(MyFirebaseMessagingService.SHOW_DRAW, "301")));
        assertEquals(DetallePorraActivity.class.getName(), pool.getComponent().getClassName());
        assertEquals("301", pool.getStringExtra(DetallePorraActivity.EXTRA_PORRA));

        Intent sheet = started(home(push(MyFirebaseMessagingService.SHOW_TOUR, "401")));
        assertEquals(DetalleQuinielaActivity.class.getName(), sheet.getComponent().getClassName());
        assertEquals("401", sheet.getStringExtra(DetalleQuinielaActivity.EXTRA_QUINIELA));

        // SHOW_USER shows a user's profile in place rather than starting a screen, checked through
        // the follow button and the username of user 2.
        HomeActivity user = home(push(MyFirebaseMessagingService.SHOW_USER, "2"));
        await(() -> user.findViewById(R.id.followButton) != null);
        assertTrue(text(user).contains("laura"));

        HomeActivity friends = home(push(MyFirebaseMessagingService.SHOW_FRIENDS, "3"));
        await(() -> section(friends) instanceof FriendsFragment);
        // SHOW_ACTIVITY needs no id, so an empty string is passed.
        HomeActivity act = home(push(MyFirebaseMessagingService.SHOW_ACTIVITY, ""));
        await(() -> section(act) instanceof ActivityFragment);

        // A notification opened while HomeActivity is on top reaches it as a new intent.
        ActivityController<HomeActivity> running = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup();
        await(() -> section(running.get()) instanceof EventosFragment);
        // pause, newIntent, resume mirrors a notification reaching an activity already on top;
        // SHOW_SECTION with no id then leads to the activity section.
        running.pause().newIntent(push(MyFirebaseMessagingService.SHOW_SECTION, "")).resume();
        await(() -> section(running.get()) instanceof ActivityFragment);
    }

    @Test
    public void widgetProfileRequestIsHandedOnByMainActivity() throws Exception {
        signIn();
        // The tutorial flag is switched off before MainActivity is built, and with it off the test
        // expects HomeActivity as the next started screen.
        context().getSharedPreferences("playfulbetPreferences", 0).edit().putBoolean("openTutorial", false).apply();
        // goPerfil is the widget's extra; MainActivity must carry the request on so that
        // HomeActivity opens on the profile section.
        Intent fromWidget = new Intent(context(), MainActivity.class).putExtra("goPerfil", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, fromWidget).setup().get();
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        HomeActivity home = home(next);
        await(() -> section(home) instanceof ProfileFragment);
    }

    @Test
    public void logoutBroadcastClosesHomeAndSyncRefreshesCoins() throws Exception {
        signIn();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup();
        HomeActivity home = controller.get();
        TextView coins = home.findViewById(R.id.actionBarUserCoins);
        // Clearing the label first shows that onSyncCompleted writes it again from the current
        // balance, 18500 shown as 18.500 coins.
        coins.setText("");
        home.onSyncCompleted();
        assertEquals("18.500 coins", coins.getText().toString());

        // The local broadcast with action broadcast_logout must make HomeActivity finish by
        // itself.
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("broadcast_logout"));
        await(home::isFinishing);
        controller.pause().stop().destroy();
    }

    @Test
    public void returningShowsTheBalanceADetailScreenLeft() throws Exception {
        signIn();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup();
        // Stopped first, so the balance changes while HomeActivity is not visible.
        controller.pause().stop();
        // 18500 drops to 18200, as a detail screen spending 300 coins would leave it.
        PlayFulBetApplication.getCurrentUser().getSession().setPoints(18200);
        // Only restart and resume happen here, with no sync or broadcast, yet the label must read
        // the new balance.
        controller.restart().resume();
        assertEquals("18.200 coins", ((TextView) controller.get().findViewById(R.id.actionBarUserCoins)).getText().toString());
    }

    /**
     * Builds, starts and resumes HomeActivity through setup for the given intent.
     */
    private static HomeActivity home(Intent intent) {
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    /** The intent a notification opens, as MyFirebaseMessagingService builds it. */
    private static Intent push(String action, String id) {
        // Keys of MyFirebaseMessagingService; the bundle is put on the intent as batchPushPayload,
        // with fromPush set to true beside it.
        Bundle payload = new Bundle();
        payload.putString(MyFirebaseMessagingService.ICON, MyFirebaseMessagingService.ICON_DEFAULT);
        payload.putString(MyFirebaseMessagingService.ACTION, action);
        payload.putString(MyFirebaseMessagingService.EVENT_ID, id);
        return new Intent(context(), HomeActivity.class).putExtra("fromPush", true).putExtra("batchPushPayload", payload);
    }

    /**
     * Looked up on the platform FragmentManager because the sections are android.app.Fragment, not
     * support fragments.
     */
    private static Fragment section(HomeActivity home) {
        return home.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static ListView list(HomeActivity home) {
        return home.findViewById(R.id.listView);
    }

    /**
     * Consumes the next started intent, so a second call returns the one after; an empty queue
     * fails with "nothing started".
     */
    private static Intent started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return intent;
    }

    /** The menu of the toolbar, as the user sees it. */
    private static Menu menu(HomeActivity home) {
        return ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
    }

    /** Every text shown in content_frame. */
    private static String text(HomeActivity home) {
        StringBuilder out = new StringBuilder();
        // Collects depth-first from content_frame, one text per line in child order.
        collect(home.findViewById(R.id.content_frame), out);
        return out.toString();
    }

    private static void collect(android.view.View view, StringBuilder out) {
        // The two checks are independent, so a view that is both a TextView and a ViewGroup would
        // get its text added and its children walked.
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
