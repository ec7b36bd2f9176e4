/*
 * Walks the app's start-up chain under Robolectric. Starting from the package's launch intent, it
 * builds and sets up each activity and advances the main looper two seconds so that timed starts
 * fire. It then follows whatever activity that one started, until none is started. Last, it prints
 * the activity left in front and, recursively, every shown TextView in its window with its text
 * and hint.
 */
package com.fennetia.benefit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): Robolectric, the app's host here, starts the LAUNCHER activity of
 * AndroidManifest.xml, lets each started activity run a while, and prints the one in front and the
 * texts it shows. The plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent next = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity front = null;
        while (next != null) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            front = Robolectric.buildActivity(type, next).setup().get();
            System.out.println("Started: " + type.getSimpleName());
            // Two seconds of looper time let timed starts, such as the splash delay, run. A start
            // scheduled later than that would end the chain early.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
            next = shadowOf(front).getNextStartedActivity();
        }
        System.out.println("In front: " + front.getClass().getSimpleName());
        printTexts(front.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // Hidden TextViews are skipped. Groups are walked regardless, but a child of a hidden
        // group reports isShown false, so it is skipped too.
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            System.out.println("  " + view.getClass().getSimpleName() + ": \"" + text.getText() + "\""
                    + (text.getHint() != null ? " (hint \"" + text.getHint() + "\")" : ""));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
