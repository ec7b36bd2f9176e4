/*
 * Turns an incoming push message into a status-bar notification, then releases the wake lock held
 * by the receiver that started this service. onHandleIntent reads the "message" extra, and only a
 * non-empty one is passed to sendNotification. That method builds a notification whose tap opens
 * the login screen with the push extras plus a timestamp, posts it, and wakes the screen for up to
 * 15 seconds. Because the id is fixed, each new message replaces the previous notification instead
 * of stacking.
 */
package com.fennetia.benefit.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.fennetia.benefit.R;
import com.fennetia.benefit.activities.LoginActivity_;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Date;

public class GcmIntentService extends IntentService {

    /**
     * Every notify call uses this same id, so a later message replaces the one already shown.
     */
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;

    /**
     * The name passed to IntentService labels its worker thread.
     */
    public GcmIntentService() {
        super("GcmIntentService");
    }

    /**
     * Runs on the IntentService worker thread, one queued intent at a time.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        gcm.getMessageType(intent);

        String message = "";
        if (intent.getExtras() == null) {
            message = "";
        } else {
            message = intent.getExtras().getString("message");
        }
        // A null or empty message shows nothing, but the wake lock is still released below.
        if (message != null && message.length() > 0) {
            sendNotification(message, extras);
        }

        if (intent.getExtras() != null) {
            intent.getExtras().clear();
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }


    private void sendNotification(String msg, Bundle extras) {
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent loginIntent = new Intent(this, LoginActivity_.class)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (extras != null) {

            // The current time is stored as milliseconds since the epoch, written as a decimal
            // string.
            extras.putString("timestamp", "" + (new Date()).getTime());
            loginIntent.putExtras(extras);

            // The action is set only when push extras are present, which marks this intent as
            // launched from a notification.
            loginIntent.setAction("com.fennetia.benefit.NOTIFICATION");
        }

        // With FLAG_UPDATE_CURRENT, a matching PendingIntent that already exists keeps its
        // identity but gets these extras, so a tap delivers the latest message's data.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, loginIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Tapping removes the notification. The vibrate pattern waits 1 s, vibrates 1 s, pauses 1
        // s, vibrates 1 s and pauses 1 s.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.hestia_push_icon)
                        .setContentTitle("ERGO HESTIA")
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(msg))
                        .setContentText(msg)
                        .setTicker(msg)
                        .setAutoCancel(true)
                        .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

        // Wake the screen briefly so the notification is seen
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(
                PowerManager.FULL_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP, "");
        // The 15000 ms timeout lets the lock release itself without an explicit release call.
        wl.acquire(15000);

    }

}
