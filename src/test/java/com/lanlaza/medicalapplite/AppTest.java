package com.lanlaza.medicalapplite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import com.lanlaza.medicalapplite.Activities.Login;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.URI;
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
        java.lang.reflect.Field db = com.lanlaza.medicalapplite.Sqlite.SQLiteWrapper.class.getDeclaredField("sInstance");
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
}
