/*
 * Stores and reads sign-in credentials in a private shared-preferences file under two key pairs.
 * The current pair is always overwritten, even with nulls. The last pair is updated by
 * saveSignInCredential only when both values are non-null. Each getter returns a two-element array
 * of login then password, with null for any key that is missing.
 */
package com.fennetia.benefit.utilities;

import android.content.Context;
import android.content.SharedPreferences;

public class SPHelper {
    public static final String APP_PREFERENCES = "com.hestia";
    private static final String LOGIN_PREF = "email";
    private static final String PASS_PREF = "password";
    private static final String LAST_LOGIN_PREF = "email2";
    private static final String LAST_PASS_PREF = "password2";

    public static void saveSignInCredential(String login, String password, Context context) {
        // The non-null pair is copied to the last pair first, so a later call with nulls clears
        // the current pair but keeps the last known one.
        if (login != null && password != null)
            saveLastSignInCredential(login, password, context);

        SharedPreferences pref = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        // apply writes asynchronously. Putting a null string removes that key, so
        // getSignInCredential then returns null in that slot.
        pref.edit().putString(LOGIN_PREF, login).putString(PASS_PREF, password).apply();
    }

    public static String[] getSignInCredential(Context context) {
        SharedPreferences pref = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        String[] cred = new String[]{pref.getString(LOGIN_PREF, null), pref.getString(PASS_PREF, null)};
        return cred;
    }

    public static void saveLastSignInCredential(String login, String password, Context context) {
        SharedPreferences pref = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        pref.edit().putString(LAST_LOGIN_PREF, login).putString(LAST_PASS_PREF, password).apply();
    }

    public static String[] getLastSignInCredential(Context context) {
        SharedPreferences pref = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        String[] cred = new String[]{pref.getString(LAST_LOGIN_PREF, null), pref.getString(LAST_PASS_PREF, null)};
        return cred;
    }
}
