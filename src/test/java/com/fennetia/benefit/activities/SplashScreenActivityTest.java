/*
 * Robolectric tests of the splash screen's timed hand-over. Once the looper has run past a delay
 * of more than 700 and at most 750 ms, the login screen is started with the splash's own extras
 * and the splash finishes. A back press before then cancels the start.
 */
package com.fennetia.benefit.activities;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Test
    public void opensLoginWithItsExtrasAfterTheDelay() {
        Intent start = new Intent().putExtra("message", "hello");
        SplashScreenActivity_ splash = Robolectric.buildActivity(SplashScreenActivity_.class, start).setup().get();

        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(700));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        // Nothing was started at 700 ms, and another 50 ms passes the delay. These two checks pin
        // the delay between those bounds.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        Intent login = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity_.class.getName(), login.getComponent().getClassName());
        assertEquals("hello", login.getStringExtra("message"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backPressDuringTheDelayStartsNothing() {
        ActivityController<SplashScreenActivity_> controller = Robolectric.buildActivity(SplashScreenActivity_.class).setup();
        // Back during the delay must cancel the pending start: a full second later, well past the
        // delay, nothing has been started.
        controller.get().onBackPressed();

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
