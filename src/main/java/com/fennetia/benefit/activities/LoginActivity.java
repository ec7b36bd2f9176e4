/*
 * Logs the user in, keeps the locally stored insurance data current, and then opens the main
 * screen. A login POST, either automatic from saved credentials in init or from the button,
 * answers into signInResponse. On "ok" the credentials are saved and checkDataVersion either
 * downloads everything or asks the server whether the stored version is current. Downloaded data
 * is written to the database by FetchingProgress, and checkValidTo then admits the user only while
 * the stored valid-to date lies in the future. Network failures fall back to that same date check,
 * so stored data can still be used offline. All steps share the progress dialog and one lazily
 * built request queue.
 */
package com.fennetia.benefit.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fennetia.benefit.R;
import com.fennetia.benefit.database.DBHelper;
import com.fennetia.benefit.gcm.GcmHelper;
import com.fennetia.benefit.models.AuthResponse;
import com.fennetia.benefit.models.ResponseInsuranceData;
import com.fennetia.benefit.network.GetStatsListener;
import com.fennetia.benefit.network.LoginListener;
import com.fennetia.benefit.network.WebService;
import com.fennetia.benefit.utilities.SPHelper;
import com.fennetia.benefit.utilities.Utilities;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_login)
public class LoginActivity extends Activity implements View.OnClickListener, LoginListener, Response.ErrorListener,
        WebService, GetStatsListener {

    /**
     * Request code passed to the Play Services error dialog so its result can be told apart.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    @ViewById
    protected EditText login;

    @ViewById
    protected EditText password;

    @ViewById
    protected Button loginBtn;

    /**
     * Shown by init or onClick before a login starts; each branch that ends the flow dismisses or
     * cancels it, so it must exist before any response arrives.
     */
    private ProgressDialog progress;

    private ResponseInsuranceData dataResponse;

    private RequestQueue queue;

    /**
     * Error listener for both the version check and the data download, and also the fallback for
     * unrecognised or unparsable version replies; it lets the user continue offline only while
     * stored data is still valid.
     */
    private Response.ErrorListener checkVersionError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            progress.cancel();
            // The check passes only when valid-to is strictly after now. A valid-to equal to the
            // current instant or earlier shows the alert and keeps the user here.
            if(!Utilities.getFormatted(DBHelper.getHelper(LoginActivity.this).getValidTo()).after(new Date())) {
                showAlert("Posiadasz nieaktualne dane do symulacji.\nProsimy połączyć się z internetem w celu aktualizacji.");
            } else {
                goToMainActivity();
            }
        }
    };

    @AfterViews
    protected void init() {
        // The version check sends this registration id as "uid", so registration is started when
        // none is stored yet.
        if(GcmHelper.getRegistrationId(this).isEmpty()) {
            GcmHelper.registerInBackground(this);
        }

        String cred[] = SPHelper.getSignInCredential(this);
        // A null login means nothing was saved, so the user must press the button; otherwise the
        // fields are filled and login starts at once.
        if(cred[0] != null) {
            progress = ProgressDialog.show(this , "Pobieranie danych", "Proszę czekać...", true, false);
            login.setText(cred[0]);
            password.setText(cred[1]);
            login(this, login.getText().toString(), password.getText().toString(), "https://service.example/internalapi/login");
        }
        loginBtn.setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Copies the extras of the new intent into the current intent, which gogoToMainActivity
        // later forwards to the main screen.
        if (intent != null) {
            try {
                if (getIntent() != null) {
                    if (getIntent().getExtras() != null) {
                        getIntent().replaceExtras((Bundle) null);
                    }
                    getIntent().putExtras(intent.getExtras());
                }
            } catch (NullPointerException e) {
            }
        }
    }

    private Response.Listener<String> signInResponse = new Response.Listener<String>() {
        @Override
        public void onResponse(final String response) {
            Log.d("login response", response);

            try {
                // Gson maps the JSON body onto AuthResponse; a malformed body or a missing
                // "response" field throws and lands in the catch below.
                AuthResponse authResponse = new Gson().fromJson(response, AuthResponse.class);
                if (response != null) {
                    // Matched case-sensitively, unlike the version check, which ignores case.
                    if (authResponse.response.equals("ok")) {

                        // Saving here drives the automatic login in init and the offline
                        // comparison in loginRequestEndedWithError.
                        SPHelper.saveSignInCredential(login.getText().toString(), password.getText().toString(), LoginActivity.this);
                        checkDataVersion();

                    } else if (authResponse.response.equals("error")) {
                        showAlert("Niepoprawne dane logowania");
                        if(progress != null) {
                            progress.dismiss();
                        }
                    } else {
                        if(progress != null) {
                            progress.dismiss();
                        }
                    }

                }

            } catch (Exception e) {
                if(progress != null) {
                    progress.dismiss();
                }
                showAlert("Brak połaczenia z internetem.");
            }

        }
    };

    private Response.Listener<String> checkVersionResponse = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                AuthResponse versionResponse = new Gson().fromJson(response, AuthResponse.class);
                // A differing version triggers a full download; "OK" means the stored data is
                // current and only its date is checked.
                if(versionResponse.response.equalsIgnoreCase("error_dif_ver")) {
                    getData();
                } else if(versionResponse.response.equalsIgnoreCase("OK")) {
                    checkValidTo();
                } else {
                    // A reply that is neither value goes through the same offline date check as a
                    // network error.
                    checkVersionError.onErrorResponse(new VolleyError(response));
                }
            } catch (Exception e) {
                checkVersionError.onErrorResponse(new VolleyError(response));
            }
        }
    };

    private Response.Listener<String> dataApiResponse = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                dataResponse = new Gson().fromJson(response, ResponseInsuranceData.class);
                // Hands the parsed data to the background save; the dialog stays open until
                // FetchingProgress finishes.
                startDataFetching(dataResponse);
            } catch (Exception e) {
                progress.dismiss();
                showAlert("Posiadasz nieaktualne dane do symulacji.\nProsimy połączyć się z internetem w celu aktualizacji.");
            }
        }
    };

    /**
     * Sends the credentials as form fields "login" and "pass". Success goes to signInResponse and
     * failure to this activity's onErrorResponse.
     */
    public void login(Context context, final String login, final String password, final String url) {
        loginRequestStarted(url);
        Log.d("TEST", url);
        StringRequest sr = new StringRequest(Request.Method.POST, url, signInResponse, this) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("login", login);
                params.put("pass", password);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("Accept", "text/html");

                return params;
            }
        };

        getQueue(context).add(sr);
    }

    @Override
    public void loginRequestStarted(String request) {

    }

    @Override
    public void loginRequestCompleted() {

    }

    @Override
    public void loginRequestEndedWithError(VolleyError error) {
        progress.dismiss();

        // Offline fallback: continue if the entered credentials match the saved ones
        String saved[] = SPHelper.getLastSignInCredential(this);
        // Example: saved ("anna", "x1") and fields "anna" and "x1" continue to checkDataVersion,
        // whose failure then reaches the date check in checkVersionError. A null saved entry or
        // any mismatch shows the no-connection alert.
        if(saved[0] != null && saved[1] != null && saved[0].equals(login.getText().toString()) && saved[1].equals(password.getText().toString())) {
            checkDataVersion();
        } else {
            showAlert("Brak połaczenia z internetem.");
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        loginRequestEndedWithError(error);
    }

    @Override
    public void onClick(View v) {
        // Only the login button is handled; every other view id is ignored.
        switch (v.getId()) {
            case R.id.loginBtn: {
                progress = ProgressDialog.show(this , "Pobieranie danych", "Proszę czekać...", true, false);
                login(this, login.getText().toString(), password.getText().toString(), "https://service.example/internalapi/login");
            } break;
            default: {

            } break;
        }
    }

    /**
     * Returns true only when Play Services is available; for errors the user can resolve, it first
     * shows the platform dialog.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }

    private void checkDataVersion() {
        // No stored version means nothing was ever downloaded, so the version check is skipped and
        // all data is fetched.
        if(DBHelper.getHelper(this).getVersion() == null) {
            getData();
        } else {
            StringRequest request = new StringRequest(Request.Method.POST, "http://service.example/internalapi/checkver", checkVersionResponse, checkVersionError) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("uid", GcmHelper.getRegistrationId(LoginActivity.this));
                    params.put("ver", DBHelper.getHelper(LoginActivity.this).getVersion());

                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    params.put("Accept", "text/html");

                    return params;
                }

            };
            getQueue(this).add(request);
        }
    }

    private void getData() {
        getDataFromServer(this, "http://service.example/internalapi/getData");
    }

    public void getDataFromServer(Context context, final String url) {
        // Sends no form fields. Errors go to checkVersionError, so a failed download still lets
        // the user in while the old data is valid.
        StringRequest sr = new StringRequest(Request.Method.POST, url, dataApiResponse, checkVersionError) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("Accept", "text/html");

                return params;
            }
        };

        getQueue(context).add(sr);
    }

    private void startDataFetching(ResponseInsuranceData data) {
        // saveData runs on a background thread; the result is handled back on the main thread in
        // onPostExecute.
        new FetchingProgress().execute(data);
    }

    private void dataFetchedSuccessfully() {
        checkValidTo();
    }

    private void checkValidTo() {
        // Closes the dialog whichever branch follows, since this is the end of the success path.
        progress.cancel();
        // Example: a valid-to one day ahead opens the main screen, while one an hour ago shows the
        // alert that points the user to the insurer.
        if(!Utilities.getFormatted(DBHelper.getHelper(LoginActivity.this).getValidTo()).after(new Date())) {
            showAlert("Posiadasz nieaktualne dane do symulacji. Prosimy skontaktować się z ACME ASSURANCE.");
        } else {
            goToMainActivity();
        }
    }

    private void showAlert(String message) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    private void goToMainActivity() {
        // The current extras, including any merged in by onNewIntent, go to the main screen and
        // are then removed from this intent so they are not passed on a second time.
        MainActivity_.intent(this).extras(getIntent()).start();
        finish();
        if(getIntent().getExtras() != null) {
            getIntent().replaceExtras((Bundle) null);
        }
    }

    // One queue serves all of this screen's requests; onDestroy stops it.
    private RequestQueue getQueue(Context context) {
        // Built on first use and reused for every later request until onDestroy stops it.
        if(queue == null) {
            queue = Volley.newRequestQueue(context);
        }
        return queue;
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers when the screen closes, so no further requests are
        // dispatched from it.
        if(queue != null) {
            queue.stop();
        }
        super.onDestroy();
    }

    @Override
    public void getStatsRequestStarted(String request) {

    }

    @Override
    public void getStatsRequestCompleted(String response) {

    }

    @Override
    public void getStatsRequestEndedWithError(VolleyError error) {
        // GetStatsListener error callback; it only closes the progress dialog.
        progress.dismiss();
    }

    // Saves the downloaded insurance data to the database off the main thread
    public class FetchingProgress extends AsyncTask {

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            progress.dismiss();
            // A null result means saveData completed; doInBackground returns the exception itself
            // when saving fails.
            if(o == null) {
                LoginActivity.this.dataFetchedSuccessfully();
            } else {
                showAlert("Posiadasz nieaktualne dane do symulacji.\nProsimy połączyć się z internetem w celu aktualizacji.");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                // params[0] is the ResponseInsuranceData passed by startDataFetching; any
                // exception from the cast or the save is returned instead of thrown.
                DBHelper.getHelper(LoginActivity.this).saveData((ResponseInsuranceData)params[0]);
            } catch (Exception e) {
                return e;
            }
            return null;
        }
    }

}
