package com.lanlaza.medicalapplite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlaza.medicalapplite.Activities.Login;
import com.lanlaza.medicalapplite.Activities.MainActivity;
import com.lanlaza.medicalapplite.Sqlite.SQLiteWrapper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import webapi.WebApiStandIn;

/** What the tests share: the network switch, waiting for background work, and walking from screen to screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidSpinner.class)
public abstract class AppTest {

    /** The test share that .ci/samba.sh starts. */
    protected static final String SHARE_IP = "127.0.0.1:4450", SHARE_FOLDER = "clinic", SHARE_USER = "medshare", SHARE_PASSWORD = "sharepw";
    protected static final File SHARE_DIR = new File(System.getenv().getOrDefault("SMB_DIR", "/tmp/medicalapp-smb"), SHARE_FOLDER);

    protected HttpServer api;

    /** Each test starts with an empty web API stand-in (users and reference data from its data file). */
    @Before
    public void startApi() throws Exception {
        // The storage permission MainActivity asks for, as the user granted it at an earlier start.
        shadowOf((Application) app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        api = WebApiStandIn.start(URI.create(ApiService.getAllForms).getPort());
        // The app's database helper is a static singleton: drop the one of the previous test's app.
        java.lang.reflect.Field db = SQLiteWrapper.class.getDeclaredField("sInstance");
        db.setAccessible(true);
        db.set(null, null);
    }

    @After
    public void stopApi() {
        api.stop(0);
    }

    protected Context app() {
        return RuntimeEnvironment.getApplication();
    }

    protected void offline() {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Runs the main looper until the condition holds (AsyncTasks and Volley work on real threads). */
    protected void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Waits until the activity starts another one, then opens that one as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return (T) Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    /** Runs the sync service that the app started, as the system would. */
    protected void sync() {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf((Application) app()).getNextStartedService()) != null);
        Robolectric.buildService(OfflineDataSyncService.class, started[0]).create().startCommand(0, 1);
    }

    protected void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected Login signIn(String user, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.etUserName, user);
        type(login, R.id.etPassword, password);
        login.findViewById(R.id.bt_logIn).performClick();
        return login;
    }

    protected MainActivity signedIn() {
        return next(signIn("doctor", "secret1"), MainActivity.class);
    }

    protected SharedPreferences prefs() {
        return app().getSharedPreferences("MedicalApplication", 0);
    }

    protected SQLiteWrapper db() {
        return SQLiteWrapper.getInstance(app());
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Body of the stand-in's answer (a GET when body is null), or "HTTP code" when it refuses. */
    protected static String http(String url, String type, String body) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        if (body != null) {
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", type);
            try (OutputStream out = con.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        if (con.getResponseCode() != 200) return "HTTP " + con.getResponseCode();
        try (InputStream in = con.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Types into the PIN/password dialog that is showing and presses Enter. */
    protected void enter(String pin) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.etPin)).setText(pin);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an entry of the settings popup. */
    protected void menu(MainActivity main, int item) {
        main.findViewById(R.id.bt_settings).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
    }

    /** The message of the latest alert, or null when there is none. */
    protected String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Waits for a showing alert with this message. */
    protected AlertDialog dialog(String message) {
        waitFor(() -> message.equals(latestMessage()) && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Waits for an alert with this title (the progress dialog is an AlertDialog too). */
    protected AlertDialog alert(String title) {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps a signature block, draws on the pad that opens, saves it and hands its result back. */
    protected void sign(Activity form, int block, Class<? extends Activity> padClass) {
        form.findViewById(block).performClick();
        Activity pad = next(form, padClass);
        View canvas = pad.findViewById(R.id.pad);
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200, 120, 0));
        ArrayList<View> save = new ArrayList<>();
        pad.getWindow().getDecorView().findViewsWithText(save, "Save", View.FIND_VIEWS_WITH_TEXT);
        save.get(0).performClick();
        shadowOf(form).receiveResult(pad.getIntent(), shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
    }
}
