/*
 * Robolectric tests for what MainActivity opens at start and for the first-run tutorial. A fresh
 * run goes to the tutorial. Skipping or finishing the tutorial stores openTutorial as false in
 * "playfulbetPreferences" and starts MainActivity again, and a stored login with that flag off
 * leads to HomeActivity.
 */
package com.jalvafen.mob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** J1 Start: MainActivity as a launcher starts it; J2 the first-run tutorial. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void firstRunOpensTheTutorial() {
        // Nothing is stored yet, so this is a first run.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        // The tutorial opens a new start screen when done: this one leaves no blank screen behind.
        assertTrue(main.isFinishing());
    }

    @Test
    public void tutorialSkipOrStartStoresTheFlagAndOpensTheStartAgain() {
        TutorialActivity skipped = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        skipped.findViewById(R.id.tutorialSaltarIntro).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(skipped).getNextStartedActivity().getComponent().getClassName());
        assertTrue(skipped.isFinishing());
        // getBoolean defaults to true here, so false can only come from a value the skip stored.
        assertFalse(context().getSharedPreferences("playfulbetPreferences", 0).getBoolean("openTutorial", true));

        // Clears the flag the skip stored so the start-button path runs as a first run too.
        context().getSharedPreferences("playfulbetPreferences", 0).edit().clear().apply();
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.tutorialViewPager);
        assertEquals(4, pager.getAdapter().getCount());
        // Page 3 is the last of the four pages; the idle lets the pager lay out that page.
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        View start = null;
        // The pager keeps neighbouring pages as children, so each child's start button is checked
        // and the visible one is used.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.tutorialStartButton);
            if (button.getVisibility() == View.VISIBLE) start = button;
        }
        start.performClick();
        // Moves the main looper's clock 400 ms so that work the start button posts with a delay of
        // up to that long runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(MainActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tutorial.isFinishing());
        assertFalse(context().getSharedPreferences("playfulbetPreferences", 0).getBoolean("openTutorial", true));
    }

    @Test
    public void storedLoginSignsInAgainAndOpensHome() throws Exception {
        // A stored login plus the tutorial flag turned off makes MainActivity sign in again and
        // open HomeActivity.
        signIn();
        context().getSharedPreferences("playfulbetPreferences", 0).edit().putBoolean("openTutorial", false).apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> {
            // peekNextStartedActivity does not consume the intent, and await keeps polling until
            // HomeActivity is the next start.
            Intent next = shadowOf(main).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(HomeActivity.class.getName());
        });
    }
}
