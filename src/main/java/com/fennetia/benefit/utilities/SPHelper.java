package com.fennetia.benefit.utilities;

import android.content.Context;
import android.content.SharedPreferences;

public class SPHelper {
    public static final String APP_PREFERENCES = "com.hestia";
    private static final String LOGIN_PREF = "email";
    private static final String PASS_PREF = "password";
    private static final String LOGIN_PREF2 = "email2";
    private static final String PASS_PREF2 = "password2";

    public static void saveSignInCredential(String login, String password, Context context) {
        if (login != null && password != null)
            saveSignInCredential2(login, password, context);

        SharedPreferences pref = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        pref.edit().putString(LOGIN_PREF, login).putString(PASS_PREF, password).apply();
    }

    public static String[] getSingInCredential(Context context) {
        SharedPreferences pref = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        String[] cred = new String[]{pref.getString(LOGIN_PREF, null), pref.getString(PASS_PREF, null)};
        return cred;
    }

    public static void saveSignInCredential2(String login, String password, Context context) {
        SharedPreferences pref = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        pref.edit().putString(LOGIN_PREF2, login).putString(PASS_PREF2, password).apply();
    }

    public static String[] getSavedSignInCred(Context context) {
        SharedPreferences pref = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        String[] cred = new String[]{pref.getString(LOGIN_PREF2, null), pref.getString(PASS_PREF2, null)};
        return cred;
    }
}
