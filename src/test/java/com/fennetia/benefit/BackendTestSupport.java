package com.fennetia.benefit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Application;

import com.fennetia.benefit.database.DBHelper;
import com.fennetia.benefit.models.ResponseInsuranceData;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;
import com.sun.net.httpserver.HttpServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the backend stand-in (stubs/backend) around each test, on a fresh database. */
public abstract class BackendTestSupport {

    protected static final String USER = "jan";
    protected static final String PASSWORD = "tajne123";
    protected static final String BACKEND_VERSION = "2026.12";

    protected Backend backend;
    private HttpServer plainHttp;
    protected Application context;

    @Before
    public void startBackend() throws Exception {
        // DBHelper keeps its instance across tests; each test gets its own application and files.
        Field instance = DBHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A static field is set with a null target object.
        instance.set(null, null);
        context = RuntimeEnvironment.getApplication();
        backend = Backend.start();
    }

    @After
    public void stopBackend() {
        backend.stop();
        // plainHttp is set only in tests that called answerHttpWith.
        if (plainHttp != null) {
            plainHttp.stop(0);
        }
    }

    /**
     * Takes the backend's http side (port 80: checkver and getData) over with a server that answers
     * every request with body, and returns the paths it is asked for.
     */
    protected List<String> answerHttpWith(String body) throws Exception {
        Field http = Backend.class.getDeclaredField("http");
        http.setAccessible(true);
        ((HttpServer) http.get(backend)).stop(0);
        // A second call in the same test replaces the earlier server, as LoginActivityTest does in
        // its loop.
        if (plainHttp != null) {
            plainHttp.stop(0);
        }
        List<String> paths = new ArrayList<>();
        plainHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        plainHttp.createContext("/", exchange -> {
            // paths is filled on the server's thread; read it only after the request has been
            // answered.
            paths.add(exchange.getRequestURI().getPath());
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            // With an empty body out.length is 0, which HttpServer takes as a chunked reply, not a
            // bodiless one (that is -1).
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream stream = exchange.getResponseBody()) {
                stream.write(out);
            }
        });
        plainHttp.start();
        return paths;
    }

    /** Stores a one-row table (age 35, payment 250, period 32) as the backend would send it. */
    protected void storeData(String version, String validTo) {
        storeData(version, validTo, "250>35>32>1000|2000|300|40|50");
    }

    /** Stores the backend stand-in's table (stubs/backend/data.txt) at its version. */
    protected void storeBackendData() throws IOException {
        List<String> rows = new ArrayList<>();
        // The path is relative to the working directory, so tests must be run from the project
        // root.
        for (String line : Files.readAllLines(Paths.get("stubs/backend/data.txt"))) {
            if (!line.startsWith("#") && !line.contains("=")) {
                rows.add(line);
            }
        }
        // A validto far ahead keeps the stored data from counting as expired.
        storeData(BACKEND_VERSION, "2099-12-31", rows.toArray(new String[0]));
    }

    private void storeData(String version, String validTo, String... rows) {
        ResponseInsuranceData data = new ResponseInsuranceData();
        data.data = rows;
        data.ver = version;
        data.validto = validTo;
        DBHelper.getHelper(context).saveData(data);
    }

    /** Runs the main looper, where Volley and AsyncTask deliver, until done holds. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The limit is 15 s; between checks the looper is idled and 20 ms given to server and
        // AsyncTask threads.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // fail throws, so the loop ends here.
                fail("timed out");
            }
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The messages of the alerts on screen, progress dialogs left out. */
    protected static List<String> alerts() {
        List<String> messages = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // ProgressDialog extends AlertDialog, so it needs its own exclusion; dismissed dialogs
            // stay in the shown list, hence isShowing.
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
                // A null message comes out as "null".
                messages.add(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
            }
        }
        return messages;
    }
}
