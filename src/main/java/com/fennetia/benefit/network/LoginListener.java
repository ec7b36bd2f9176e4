/*
 * Callback contract for a login request: started with its URL, completed with no data, or failed
 * with a Volley error.
 */
package com.fennetia.benefit.network;

import com.android.volley.VolleyError;

public interface LoginListener {

    public static final String urlSpecificPath = "login";

    public void loginRequestStarted(String url);

    public void loginRequestCompleted();

    public void loginRequestEndedWithError(VolleyError error);
}
