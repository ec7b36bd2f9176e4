/*
 * Callback contract for a stats request: started with its URL, completed with a response string,
 * or failed with a Volley error.
 */
package com.fennetia.benefit.network;

import com.android.volley.VolleyError;

public interface GetStatsListener {

    public static final String urlSpecificPath = "stats";

    public void getStatsRequestStarted(String url);

    public void getStatsRequestCompleted(String response);

    public void getStatsRequestEndedWithError(VolleyError error);
}
