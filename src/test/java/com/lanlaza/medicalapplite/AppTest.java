package com.lanlaza.medicalapplite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import com.lanlaza.medicalapplite.Activities.Login;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

/** What the tests share: the network switch, waiting for background work, and walking from screen to screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidSpinner.class)
public abstract class AppTest {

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
