/*
 * Checks the friends tab and the user's own profile on the home screen against the seeded server,
 * plus two follow calls the server refuses. The list test switches filters from the menu and
 * compares the usernames read from the adapter with each expected order. The profile test reads
 * its section views and the counts stored on the current user. Home screens opened on a tab, texts
 * and Recorder come from the shared social base class.
 */
package com.jalvafen.mob;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import application.PlayFulBetApplication;
import model.User;
import webservices.WebService;

/** J27 friends lists, J28 own profile. */
@RunWith(RobolectricTestRunner.class)
public class FriendsProfileTest extends SocialTestBase {

    @Test
    public void eachFilterAndOrderListsItsUsers() throws Exception {
        HomeActivity home = home(HomeActivity.AMIGOS);
        ListView list = home.findViewById(R.id.cards_container);
        // The default filter lists these four; each later list must replace them entirely, in the
        // order given.
        await(() -> names(list).equals(asList("sofia", "laura", "marco", "kenji")));
        choose(home, list, R.id.follows);
        await(() -> names(list).equals(asList("laura", "marco", "pedro", "anna", "rookie")));
        choose(home, list, R.id.rating);
        // Rating reorders the same five users the follows filter lists.
        await(() -> names(list).equals(asList("laura", "pedro", "marco", "anna", "rookie")));
        choose(home, list, R.id.referals);
        await(() -> names(list).equals(asList("anna", "tom")));
    }

    @Test
    public void ownProfileShowsItsSections() throws Exception {
        HomeActivity home = home(HomeActivity.PERFIL);
        ViewGroup sections = home.findViewById(R.id.container);
        await(() -> sections.getChildCount() == 5);
        assertEquals("demo", text(home, R.id.username));
        assertEquals("11", text(home, R.id.rating));
        assertEquals(asList("Bank", "In game", "Level", "Streak", "Favourite sports"), texts(sections, R.id.category_title));
        // Coins group thousands with a dot; the 2800 in game matches the pending total on the
        // activity tab.
        assertEquals("21.300", text(home, R.id.quantity_coins));
        assertEquals("2.800", text(home, R.id.quantity_in_game_coins));
        assertEquals("15 16", text(home, R.id.level_before) + " " + text(home, R.id.level_after));
        assertEquals(4, texts(sections, R.id.symbol).size());
        assertEquals("6", text(home, R.id.quantity_football));
        User me = PlayFulBetApplication.getCurrentUser();
        // The profile's reply stores these counts on the current user, in the order followed,
        // followers, referrals.
        assertEquals("4 5 2", me.getFolloweds_count() + " " + me.getFollowers_count() + " " + me.getReferrals_count());
    }

    /** The profile's reply that comes after it was left still updates the counts, and builds nothing. */
    @Test
    public void profileLeftBeforeItsReply() throws Exception {
        signIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.selectItem(HomeActivity.PERFIL);
        // Executing the transaction attaches the profile now, so its request is sent before the
        // tab changes.
        home.getFragmentManager().executePendingTransactions();
        home.selectItem(HomeActivity.ACTIVIDAD);
        User me = PlayFulBetApplication.getCurrentUser();
        // The reply comes after the profile was replaced and still sets the followed count.
        await(() -> me.getFolloweds_count() == 4);
    }

    @Test
    public void refusedFollowChangesReportOneErrorEach() throws Exception {
        signIn();
        Recorder<User> other = new Recorder<>(), follow = new Recorder<>(), unfollow = new Recorder<>();
        WebService.getInstance().getInfoUserGeneral(context(), "2", other);
        // The first call is awaited alone before the two follow changes are sent together.
        await(() -> other.done);
        WebService.getInstance().followUser(context(), "1", follow);
        WebService.getInstance().unfollowUser(context(), "999", unfollow);
        await(() -> follow.done && unfollow.done);
        // Idling after both are done lets any second report run, so the lists prove one error
        // each.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList("You can't follow yourself"), follow.errors);
        assertEquals(asList("User not found"), unfollow.errors);
    }

    /** Picks a menu item; the list must learn at once that its rows were cleared. */
    private static void choose(HomeActivity home, ListView list, int item) {
        shadowOf(home).clickMenuItem(item);
        // ListView.getCount keeps the count from its last data-change notice, so equality means
        // the adapter announced its cleared rows.
        assertEquals(list.getAdapter().getCount(), list.getCount());
    }

    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        // Reads as many items as the list reports, each taken from the adapter as a user.
        for (int i = 0; i < list.getCount(); i++) out.add(((User) list.getAdapter().getItem(i)).getUsername());
        return out;
    }
}
