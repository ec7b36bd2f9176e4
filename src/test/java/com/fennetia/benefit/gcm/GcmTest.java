/*
 * Robolectric tests of push messages from end to end. A GCM RECEIVE broadcast reaches
 * GcmBroadcastReceiver, which starts GcmIntentService under a wake lock. The service turns the
 * message extra into a notification that opens the login screen with the message and a timestamp.
 * The login screen passes the message on to MainActivity_, which shows it once in a dialog with
 * clickable links, including when that activity is already open and gets the message as a new
 * intent. Opening the login screen also registers for GCM when no id is stored.
 */
package com.fennetia.benefit.gcm;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.PowerManager;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.fennetia.benefit.BackendTestSupport;
import com.fennetia.benefit.R;
import com.fennetia.benefit.activities.LoginActivity_;
import com.fennetia.benefit.activities.MainActivity_;
import com.fennetia.benefit.utilities.SPHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GcmTest extends BackendTestSupport {

    private static final String MESSAGE = "Nowa oferta: http://oferta.example/";

    @Test
    public void loginScreenRegistersWhenNoIdIsStored() throws Exception {
        Robolectric.buildActivity(LoginActivity_.class).setup();
        // Only opening the login screen starts a registration. Until the background task stores an
        // id, getRegistrationId gives an empty string.
        waitFor(() -> !GcmHelper.getRegistrationId(context).isEmpty());
    }

    @Test
    public void pushMessageBecomesANotificationThatOpensTheLoginScreen() {
        // The broadcast names no class. Its reaching the receiver therefore shows that the
        // receiver is registered for this action.
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", MESSAGE));
        shadowOf(getMainLooper()).idle();
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        PowerManager.WakeLock receiverLock = ShadowPowerManager.getLatestWakeLock();
        // startWakefulService takes a wake lock before the service runs, and it must still be held
        // between the broadcast and the service's work.
        assertTrue(receiverLock.isHeld());

        // onHandleIntent is called directly on the created service, so the message is handled on
        // the test thread. The receiver's lock must be released once it returns.
        Robolectric.buildService(GcmIntentService.class, started).create().get().onHandleIntent(started);

        assertFalse(receiverLock.isHeld());
        Notification notification = notifications().getNotification(GcmIntentService.NOTIFICATION_ID);
        // The message serves alike as the short text, the expanded big text and the ticker.
        assertEquals(MESSAGE, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MESSAGE, notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(MESSAGE, notification.tickerText.toString());
        assertEquals(R.drawable.hestia_push_icon, notification.getSmallIcon().getResId());
        // The PendingIntent's saved intent shows what opening the notification starts.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LoginActivity_.class.getName(), opens.getComponent().getClassName());
        assertEquals(MESSAGE, opens.getStringExtra("message"));
        // Only that a timestamp is present is checked, not its value.
        assertNotNull(opens.getStringExtra("timestamp"));
    }

    @Test
    public void emptyOrMissingMessagePostsNothing() {
        GcmIntentService service = Robolectric.buildService(GcmIntentService.class).create().get();
        service.onHandleIntent(new Intent().putExtra("message", ""));
        service.onHandleIntent(new Intent());
        // An empty message and a missing one both post no notification.
        assertEquals(0, notifications().size());
    }

    @Test
    public void openedNotificationLogsInAndTheSimulatorShowsTheMessageOnce() throws Exception {
        SPHelper.saveSignInCredential(USER, PASSWORD, context);
        storeData(BACKEND_VERSION, "2099-12-31");
        // Plays the part of the intent a notification delivers. With saved credentials and a table
        // at the backend's version, the automatic login can reach the simulator.
        Intent fromNotification = new Intent(context, LoginActivity_.class).putExtra("message", MESSAGE).putExtra("timestamp", "1");
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class, fromNotification).setup().get();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent toMain = shadowOf(login).getNextStartedActivity();
        // The automatic login forwards the message extra to the MainActivity_ intent.
        assertEquals(MESSAGE, toMain.getStringExtra("message"));

        ActivityController<MainActivity_> main = Robolectric.buildActivity(MainActivity_.class, toMain).setup();
        assertMessageShownOnceWithLinks();
        // Pausing and resuming must not show the message again; there is still exactly one
        // non-progress dialog.
        main.pause().resume();
        assertMessageShownOnceWithLinks();
    }

    @Test
    public void openSimulatorIsReusedAndShowsANewMessageAtOnce() throws Exception {
        ActivityInfo info = context.getPackageManager().getActivityInfo(new ComponentName(context, MainActivity_.class), 0);
        // Under singleTask, an open MainActivity_ receives later intents through onNewIntent
        // instead of as a new instance.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);

        storeData(BACKEND_VERSION, "2099-12-31");
        ActivityController<MainActivity_> main = Robolectric.buildActivity(MainActivity_.class).setup();
        // A new intent to an activity already set up must show the dialog with no pause or resume
        // in between.
        main.newIntent(new Intent().putExtra("message", MESSAGE).putExtra("timestamp", "2"));
        assertMessageShownOnceWithLinks();
    }

    /**
     * With progress dialogs left out, exactly one dialog may have been shown, and it must hold the
     * message text.
     */
    private static void assertMessageShownOnceWithLinks() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!(dialog instanceof ProgressDialog)) {
                shown.add(dialog);
            }
        }
        assertEquals(1, shown.size());
        TextView text = shown.get(0).findViewById(android.R.id.message);
        assertEquals(MESSAGE, text.getText().toString());
        assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
        // LinkMovementMethod makes links clickable, and the message must carry exactly one
        // URLSpan, for the one web address in it.
        assertEquals(1, ((Spanned) text.getText()).getSpans(0, MESSAGE.length(), URLSpan.class).length);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
