/*
 * Robolectric tests of the simulator screen, MainActivity_, over the backend's data table stored
 * in the database. They read the three wheels (age, payment, period) by walking their item
 * layouts, find each chosen item by its red text colour, and check the figures shown after opening
 * and after a recount. Other tests cover how stepping one wheel refills the wheels after it, the
 * statistics row posted to the backend, logout, and the double back press that exits.
 */
package com.fennetia.benefit.activities;

import android.content.Intent;
import android.widget.LinearLayout;

import com.fennetia.benefit.BackendTestSupport;
import com.fennetia.benefit.R;
import com.fennetia.benefit.gcm.GcmHelper;
import com.fennetia.benefit.utilities.SPHelper;
import com.fennetia.benefit.widgets.SingleIntegerWidget;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import antistatic.spinnerwheel.WheelHorizontalView;
import backend.Backend;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends BackendTestSupport {

    /**
     * The table must be stored before setup, because the wheels are filled from it. The wheels and
     * figures appear only once the main looper runs (simulatedValue is still empty right after
     * setup in the first test), hence the second of idle time.
     */
    private MainActivity_ open() throws Exception {
        storeBackendData();
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        idle(Duration.ofSeconds(1));
        return main;
    }

    private static void idle(Duration duration) {
        shadowOf(getMainLooper()).idleFor(duration);
    }

    /**
     * Each child of the items layout is a SingleIntegerWidget whose value is the number it shows.
     * The list keeps layout order, so an index from getCurrentItem maps into it.
     */
    private static List<Integer> items(WheelHorizontalView wheel) {
        List<Integer> items = new ArrayList<>();
        LinearLayout row = wheel.getItemsLayout();
        for (int i = 0; i < row.getChildCount(); i++) {
            items.add(((SingleIntegerWidget) row.getChildAt(i)).value);
        }
        return items;
    }

    /** The value of the wheel's one red item, which must also be its current item. */
    private static Integer chosen(WheelHorizontalView wheel, MainActivity main) {
        int red = main.getResources().getColor(R.color.red);
        List<Integer> reds = new ArrayList<>();
        LinearLayout row = wheel.getItemsLayout();
        for (int i = 0; i < row.getChildCount(); i++) {
            SingleIntegerWidget item = (SingleIntegerWidget) row.getChildAt(i);
            if (((android.widget.TextView) item.findViewById(R.id.text)).getCurrentTextColor() == red) {
                reds.add(item.value);
            }
        }
        assertEquals(1, reds.size());
        // Exactly one item may be red, and it must sit at the wheel's current index, so the
        // highlight and the selection can't disagree.
        assertEquals(items(wheel).get(wheel.getCurrentItem()), reds.get(0));
        return reds.get(0);
    }

    private static void assertChoice(MainActivity main, int age, int payment, int period) {
        assertEquals(Integer.valueOf(age), chosen(main.ageWheel, main));
        assertEquals(Integer.valueOf(payment), chosen(main.payWheel, main));
        assertEquals(Integer.valueOf(period), chosen(main.periodWheel, main));
    }

    private static void click(android.view.View view) {
        view.performClick();
        // A tenth of a second on the looper lets a click's effects, including wheel refills, be
        // delivered before the next step.
        idle(Duration.ofMillis(100));
    }

    @Test
    public void openingShowsTheUserTheWheelsTheDefaultChoiceAndItsFigures() throws Exception {
        SPHelper.saveLastSignInCredential("anna", "haslo456", context);
        storeBackendData();
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // With no saved sign-in, the name shown is the last successful login. At the end of this
        // test a saved sign-in takes precedence.
        assertEquals("anna", main.loggedUserValueTV.getText().toString());
        assertEquals("", main.simulatedValue.getText().toString());
        idle(Duration.ofSeconds(1));

        assertEquals(Arrays.asList(30, 35, 40), items(main.ageWheel));
        assertEquals(Arrays.asList(150, 250, 500), items(main.payWheel));
        assertEquals(Arrays.asList(20, 25, 32), items(main.periodWheel));
        assertChoice(main, 35, 250, 32);
        // Figures are grouped by thousands with a space, so 96000 shows as "96 000".
        assertEquals("96 000", main.simulatedValue.getText().toString());
        assertEquals("100 800", main.guarantedValue.getText().toString());
        assertEquals("101 800", main.NWValue.getText().toString());
        assertEquals("2 880", main.guaranteedIncomes.getText().toString());
        assertEquals("6 755", main.investmentIncomes.getText().toString());
        assertEquals("9 600", main.otherReasonsValue.getText().toString());

        SPHelper.saveSignInCredential(USER, PASSWORD, context);
        assertEquals(USER, Robolectric.buildActivity(MainActivity_.class).setup().get().loggedUserValueTV.getText().toString());
    }

    @Test
    public void buttonsStepTheWheelsAndDependentWheelsRefill() throws Exception {
        MainActivity_ main = open();

        click(main.addAge);
        assertEquals(Arrays.asList(250, 500), items(main.payWheel));
        assertEquals(Arrays.asList(20, 25), items(main.periodWheel));
        // At age 40 the payments shrink to 250 and 500 and the periods to 20 and 25. Payment 250
        // is kept, and since 32 is gone the chosen period becomes 25.
        assertChoice(main, 40, 250, 25);

        // A step past the last age, 40, leaves it at 40, as the next check shows.
        click(main.addAge);
        click(main.addPay);
        assertChoice(main, 40, 500, 25);

        click(main.minusAge);
        assertEquals(Arrays.asList(150, 250, 500), items(main.payWheel));
        assertEquals(Arrays.asList(20, 32), items(main.periodWheel));
        // Back at 35, payment 500 is kept, but the periods are now only 20 and 32. The periods
        // therefore depend on both the age and the payment.
        assertChoice(main, 35, 500, 32);

        click(main.minusPay);
        click(main.minusPeriod);
        click(main.minusPeriod);
        // After payment 250, the periods are again 20, 25 and 32, so two steps down from 32 land
        // on 20.
        assertChoice(main, 35, 250, 20);
    }

    @Test
    public void recountShowsTheFiguresAndSendsTheRowToTheStatsEndpoint() throws Exception {
        File log = new File(Backend.STATS_LOG);
        log.delete();
        SPHelper.saveSignInCredential(USER, PASSWORD, context);
        GcmHelper.registerInBackground(context);
        // A registration id is obtained first so that the stats row can be checked to carry it as
        // uid.
        waitFor(() -> !GcmHelper.getRegistrationId(context).isEmpty());
        MainActivity_ main = open();

        // One step down from period 32 gives age 35, payment 250, period 25. The displayed NW 79
        // 750 is 1000 above the row's second figure, 78750, just as 101 800 is above 100 800 in
        // the first test.
        click(main.minusPeriod);
        click(main.recountBtn);
        assertEquals("75 000", main.simulatedValue.getText().toString());
        assertEquals("79 750", main.NWValue.getText().toString());

        waitFor(() -> log.length() > 0);
        Map<?, ?> row = new Gson().fromJson(Files.readAllLines(log.toPath()).get(0), Map.class);
        assertEquals(USER, row.get("login"));
        assertEquals(PASSWORD, row.get("pass"));
        assertEquals(GcmHelper.getRegistrationId(context), row.get("uid"));
        assertEquals(BACKEND_VERSION, row.get("ver"));
        assertEquals("android", row.get("os"));
        // The stats row puts the period before the age (250>25>35), unlike the stored table's
        // payment>age>period order.
        assertEquals("250>25>35>75000|78750|7500|2250|5285", row.get("data"));
    }

    @Test
    public void logoutClearsTheSavedLoginAndOpensTheLoginScreen() throws Exception {
        SPHelper.saveSignInCredential(USER, PASSWORD, context);
        MainActivity_ main = open();

        click(main.logoutBtn);
        assertNull(SPHelper.getSignInCredential(context)[0]);
        // Logout clears the saved sign-in but keeps the last successful one, which the offline
        // login and the user label use.
        assertArrayEquals(new String[]{USER, PASSWORD}, SPHelper.getLastSignInCredential(context));
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity_.class.getName(), login.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        MainActivity_ main = open();

        main.onBackPressed();
        assertEquals("Naciśnij ponownie, aby wyjść.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The first press only shows the toast. Once 2001 ms have passed, the next press counts as
        // a first press again. A third press 1900 ms after that falls within two seconds and
        // finishes the activity.
        idle(Duration.ofMillis(2001));
        main.onBackPressed();
        assertFalse(main.isFinishing());

        idle(Duration.ofMillis(1900));
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // Exiting sets the fade animations as the pending transition.
        assertEquals(R.anim.abc_fade_in, shadowOf(main).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.abc_fade_out, shadowOf(main).getPendingTransitionExitAnimationResourceId());
    }
}
