/*
 * Stand-in for Google Play services' GCM client (not served by any registry). There is no push
 * service here: register makes an id for this install and keeps it, and received intents are read
 * as GCM sends them.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static final String MESSAGE_TYPE_MESSAGE = "gcm";
    private static final String INSTALL_ID = "installId";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    /**
     * Ignores senderIds and keeps a local UUID; real GCM registers with its servers.
     */
    public String register(String... senderIds) throws IOException {
        SharedPreferences pref = context.getSharedPreferences("gcm.stand-in", Context.MODE_PRIVATE);
        String id = pref.getString(INSTALL_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            pref.edit().putString(INSTALL_ID, id).apply();
        }
        return id;
    }

    /** The type GCM gives a received intent: its message_type extra, or a plain message without one. */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
