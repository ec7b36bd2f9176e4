/*
 * Keeps the GCM registration id in the app's shared preferences. registerInBackground obtains an
 * id from GoogleCloudMessaging on an AsyncTask worker thread and stores it, and getRegistrationId
 * reads it back, giving an empty string until a registration has succeeded.
 */
package com.fennetia.benefit.gcm;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fennetia.benefit.utilities.SPHelper;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class GcmHelper {

    private static final String TAG = "GcmHelper";
    private static final String REG_ID_PREF = "registration_id";
    // The backend's GCM project number.
    private static final String SENDER_ID = "";

    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(SPHelper.APP_PREFERENCES, Context.MODE_PRIVATE).getString(REG_ID_PREF, "");
    }

    public static void registerInBackground(Context context) {
        // The application context outlives any activity, so the background task holds no reference
        // to the caller's screen.
        final Context app = context.getApplicationContext();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    String regId = GoogleCloudMessaging.getInstance(app).register(SENDER_ID);
                    app.getSharedPreferences(SPHelper.APP_PREFERENCES, Context.MODE_PRIVATE).edit().putString(REG_ID_PREF, regId).apply();
                } catch (IOException e) {
                    // A failed registration is only logged. Nothing is stored and no retry is
                    // scheduled here, so getRegistrationId keeps returning the earlier value, or
                    // an empty string.
                    Log.w(TAG, "GCM registration failed", e);
                }
                return null;
            }
        }.execute();
    }
}
