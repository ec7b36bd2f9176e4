/*
 * Robolectric tests of the login screen against the local backend that BackendTestSupport starts.
 * Each test types or pre-saves credentials and logs in. It then waits on the main looper either
 * for MainActivity_ to be started or for a given alert to appear with nothing started. Together
 * the tests cover saving credentials, downloading the data table and keeping it while its version
 * matches, the offline fallback to the last successful credentials, expired data, and answers that
 * can't be read.
 */
package com.fennetia.benefit.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;

import com.fennetia.benefit.BackendTestSupport;
import com.fennetia.benefit.database.DBHelper;
import com.fennetia.benefit.utilities.SPHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends BackendTestSupport {

    private static final String OUTDATED =
            "Posiadasz nieaktualne dane do symulacji.\nProsimy połączyć się z internetem w celu aktualizacji.";

    private LoginActivity_ open() {
        // setup() carries the activity through create, start and resume. Anything the screen does
        // on opening, such as an automatic login with saved credentials, has therefore begun by
        // the time it is returned.
        return Robolectric.buildActivity(LoginActivity_.class).setup().get();
    }

    private ShadowActivity typeAndLogIn(String user, String password) {
        LoginActivity_ activity = open();
        activity.login.setText(user);
        activity.password.setText(password);
        activity.loginBtn.performClick();
        return shadowOf(activity);
    }

    private static void assertSimulatorOpened(ShadowActivity login) throws InterruptedException {
        // Uses peek rather than get, so the started intent stays queued for the next line to take
        // and check.
        waitFor(() -> login.peekNextStartedActivity() != null);
        Intent started = login.getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), started.getComponent().getClassName());
    }

    private void assertAlertAndNothingOpened(ShadowActivity login, String message) throws InterruptedException {
        waitFor(() -> alerts().contains(message));
        // Once the alert is up, no activity may have been started; getNextStartedActivity returns
        // null when the queue is empty.
        assertNull(login.getNextStartedActivity());
    }

    /**
     * Tells when a login attempt has ended, since the progress dialog is closed at its end even
     * when the answer was unreadable.
     */
    private static boolean progressShowing() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void typedLoginSavesCredentialsDownloadsTheDataAndOpensTheSimulator() throws Exception {
        assertSimulatorOpened(typeAndLogIn(USER, PASSWORD));

        assertArrayEquals(new String[]{USER, PASSWORD}, SPHelper.getSignInCredential(context));
        assertEquals(BACKEND_VERSION, DBHelper.getHelper(context).getVersion());
        assertEquals("2099-12-31", DBHelper.getHelper(context).getValidTo());
        // The backend's table holds ages 30, 35 and 40. These three ages therefore show that the
        // downloaded rows were saved, not some one-row table.
        assertEquals(Arrays.asList(30, 35, 40), DBHelper.getHelper(context).getAllPossibleAges());
    }

    @Test
    public void wrongPasswordShowsAnAlert() throws Exception {
        assertAlertAndNothingOpened(typeAndLogIn(USER, "wrong"), "Niepoprawne dane logowania");
        // A rejected login must leave no saved sign-in; index 0 is the user name, which is null
        // when nothing is saved.
        assertNull(SPHelper.getSignInCredential(context)[0]);
    }

    @Test
    public void savedCredentialsFillTheFieldsAndLogInByThemselves() throws Exception {
        SPHelper.saveSignInCredential(USER, PASSWORD, context);
        LoginActivity_ activity = open();

        assertEquals(USER, activity.login.getText().toString());
        assertEquals(PASSWORD, activity.password.getText().toString());
        assertSimulatorOpened(shadowOf(activity));
    }

    @Test
    public void storedDataIsKeptAtTheBackendsVersionAndDownloadedAgainAtAnother() throws Exception {
        storeData(BACKEND_VERSION, "2099-12-31");
        assertSimulatorOpened(typeAndLogIn(USER, PASSWORD));
        // The stored one-row table (age 35 only) survives because its version equals the
        // backend's. At version 2020.01 it is replaced by the backend's three ages.
        assertEquals(Arrays.asList(35), DBHelper.getHelper(context).getAllPossibleAges());

        storeData("2020.01", "2099-12-31");
        assertSimulatorOpened(typeAndLogIn(USER, PASSWORD));
        assertEquals(BACKEND_VERSION, DBHelper.getHelper(context).getVersion());
        assertEquals(Arrays.asList(30, 35, 40), DBHelper.getHelper(context).getAllPossibleAges());
    }

    @Test
    public void offlineTheLastSuccessfulCredentialsUseTheStoredData() throws Exception {
        backend.stop();
        SPHelper.saveLastSignInCredential(USER, PASSWORD, context);
        // With the backend stopped and no table stored, even the last successful credentials get
        // only the outdated-data alert.
        assertAlertAndNothingOpened(typeAndLogIn(USER, PASSWORD), OUTDATED);

        storeData("2020.01", "2099-12-31");

        // Offline, a password other than the last successful one gets the no-connection alert. The
        // matching pair opens the simulator on the stored 2020.01 table, which is not updated.
        assertAlertAndNothingOpened(typeAndLogIn(USER, "other"), "Brak połaczenia z internetem.");
        assertSimulatorOpened(typeAndLogIn(USER, PASSWORD));
        assertEquals("2020.01", DBHelper.getHelper(context).getVersion());
    }

    @Test
    public void expiredDataShowsTheOutdatedAlert() throws Exception {
        // A validto date in the past gives an outdated alert that differs from the offline one,
        // even at the backend's current version.
        storeData(BACKEND_VERSION, "2000-01-01");
        assertAlertAndNothingOpened(typeAndLogIn(USER, PASSWORD),
                "Posiadasz nieaktualne dane do symulacji. Prosimy skontaktować się z ACME ASSURANCE.");
    }

    @Test
    public void theLoginGoesOverHttpsAndAnUnreadableVersionAnswerFallsBackToTheStoredData() throws Exception {
        // The plain http side answers every request with an empty body. The login still succeeds
        // and never reaches this server. The only path seen is the version check, whose unreadable
        // answer leaves the stored table in use.
        List<String> plainRequests = answerHttpWith("");
        storeData(BACKEND_VERSION, "2099-12-31");

        assertSimulatorOpened(typeAndLogIn(USER, PASSWORD));
        assertEquals(Arrays.asList("/internalapi/checkver"), plainRequests);
    }

    @Test
    public void dataThatCantBeReadOrSavedShowsTheOutdatedAlertAndClosesTheProgress() throws Exception {
        // Both answers are sent for checkver and getData alike: one is not JSON, the other is JSON
        // that reports an error.
        String[] answers = {"<html>", "{\"response\":\"error\"}"};
        SPHelper.saveSignInCredential(USER, PASSWORD, context);
        for (int i = 0; i < answers.length; i++) {
            answerHttpWith(answers[i]);
            ShadowActivity login = shadowOf(open());

            // Waiting for the progress dialog to close makes the test time out if a failed answer
            // leaves it open.
            waitFor(() -> !progressShowing());
            // The first round's alert is still showing and counted in the second round, so the
            // expected count is 1 and then 2.
            assertEquals(i + 1, Collections.frequency(alerts(), OUTDATED));
            assertNull(login.getNextStartedActivity());
        }
    }
}
