package com.jalvafen.mob;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J1 Start: MainActivity as a launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void firstRunOpensTheTutorial() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void storedLoginSignsInAgainAndOpensHome() throws Exception {
        signIn();
        context().getSharedPreferences("playfulbetPreferences", 0).edit().putBoolean("openTutorial", false).apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> {
            Intent next = shadowOf(main).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(HomeActivity.class.getName());
        });
    }
}
