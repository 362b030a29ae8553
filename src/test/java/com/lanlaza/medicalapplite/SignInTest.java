/*
 * Drives Login and MainActivity under Robolectric through online and offline sign-in, logout, the
 * pin that guards existing forms, the password asked before offline capture and the outbox, and a
 * password full of URL-special characters. Each test checks what the user is shown, a toast or an
 * alert, and what the app kept in prefs or in its users table.
 */
package com.lanlaza.medicalapplite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;

import com.lanlaza.medicalapplite.Fragments.FormsOutbox;
import com.lanlaza.medicalapplite.Activities.Login;
import com.lanlaza.medicalapplite.Activities.MainActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Path;

import webapi.WebApiStandIn;

public class SignInTest extends AppTest {

    @Test
    public void onlineSignInRefusesEmptyAndWrongThenKeepsTheUser() {
        // An empty password is answered with a toast and a wrong one with an alert titled
        // Unauthenticated User, and the same Login screen is reused for each try.
        Login login = signIn("doctor", "");
        assertEquals("Please fill the required fields first !", ShadowToast.getTextOfLatestToast());
        type(login, R.id.etPassword, "wrong");
        login.findViewById(R.id.bt_logIn).performClick();
        assertEquals("Invalid Username or Password !", shadowOf(alert("Unauthenticated User.")).getMessage());

        // The token is read only after waitFor sees the TOKEN key, since it can be saved after
        // MainActivity has opened.
        type(login, R.id.etPassword, "secret1");
        login.findViewById(R.id.bt_logIn).performClick();
        next(login, MainActivity.class);
        waitFor(() -> prefs().contains("TOKEN"));
        assertEquals("token-doctor-7f3a", prefs().getString("TOKEN", ""));
        assertEquals("1", prefs().getString("USER_ID", ""));
        assertEquals("doctor", prefs().getString("USERNAME", ""));
        assertEquals("secret1", prefs().getString("PASSWORD", ""));
        Cursor users = db().getAllUsers();
        assertTrue(users.moveToFirst());
        assertEquals("doctor", users.getString(users.getColumnIndex("Username")));
        assertEquals("secret1", users.getString(users.getColumnIndex("Password")));
        assertEquals("1", users.getString(users.getColumnIndex("UserId")));
        assertEquals(1, users.getCount());
        users.close();
    }

    @Test
    public void offlineSignInTakesTheUserKeptOnlineAndRefusesOthers() {
        // nurse never signed in online here and is refused offline, while doctor, kept by the
        // earlier online sign-in, gets in with id 1.
        signedIn();
        offline();
        signIn("nurse", "secret2");
        assertEquals("Invalid Username or Password !", shadowOf(alert("Unauthenticated User.")).getMessage());

        next(signIn("doctor", "secret1"), MainActivity.class);
        assertEquals("1", prefs().getString("USER_ID", ""));
        assertEquals("secret1", prefs().getString("PASSWORD", ""));
    }

    @Test
    public void logoutClearsTheUserAndReturnsToLogin() {
        // Logout leaves USER_ID as an empty string rather than removing it, since the null default
        // would otherwise come back, and it finishes MainActivity.
        MainActivity main = signedIn();
        main.findViewById(R.id.bt_logout).performClick();
        next(main, Login.class);
        assertEquals("", prefs().getString("USER_ID", null));
        assertTrue(main.isFinishing());
    }

    @Test
    public void pinDialogGuardsExistingForms() {
        // Each btnExist click opens a new pin dialog, so an empty, a wrong and a right pin are
        // tried in turn.
        MainActivity main = signedIn();
        main.findViewById(R.id.btnExist).performClick();
        enter("");
        assertEquals("Please enter pin code", ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.btnExist).performClick();
        enter("9999");
        assertEquals("Invalid pin number. Please enter a valid pin number.",
                shadowOf(alert("Invalid pin number")).getMessage());

        main.findViewById(R.id.btnExist).performClick();
        enter("1234");
        waitFor(() -> "No Medical Forms available..".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void offlineCaptureAndOutboxTakeTheSignInPassword() {
        // Offline, the photo setting and the outbox both ask for the sign-in password: the pin
        // 1234 is refused, and secret1 opens FormsOutbox.
        MainActivity main = signedIn();
        offline();
        menu(main, R.id.item_photo_enable);
        enter("1234");
        assertEquals("Please enter a correct passsword.", shadowOf(alert("Invalid password")).getMessage());

        menu(main, R.id.item_outbox);
        enter("secret1");
        next(main, FormsOutbox.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void aPasswordWithSpacesSlashesAndHashesGetsItsToken() throws Exception {
        // A third user, copied from the second in data.json, gets a password with a space, a slash
        // and a hash, which all change meaning inside a URL.
        JsonObject data = JsonParser.parseString(Files.readString(Path.of("stubs/webapi/data.json"))).getAsJsonObject();
        JsonObject carer = data.getAsJsonArray("users").get(1).getAsJsonObject().deepCopy();
        carer.addProperty("USER_ID", "3");
        carer.addProperty("USERNAME", "carer");
        carer.addProperty("PASSWORD", "my pass/word#1");
        carer.addProperty("TOKEN", "token-carer");
        data.getAsJsonArray("users").add(carer);
        // The constructor is not public, so reflection builds a handler from the edited data to
        // replace the one on /api/ of the running server.
        java.lang.reflect.Constructor<WebApiStandIn> standIn = WebApiStandIn.class.getDeclaredConstructor(JsonObject.class);
        standIn.setAccessible(true);
        api.removeContext("/api/");
        api.createContext("/api/", standIn.newInstance(data));

        next(signIn("carer", "my pass/word#1"), MainActivity.class);
        waitFor(() -> prefs().contains("TOKEN"));
        assertEquals("token-carer", prefs().getString("TOKEN", ""));
    }

    @Test
    public void leavingWhileTheFormListLoadsKeepsTheApp() {
        // The activity is paused and stopped through its controller while the form list loads, and
        // the app must still show its no-forms toast.
        MainActivity main = signedIn();
        main.findViewById(R.id.btnNewForm).performClick();
        ((ActivityController<?>) ReflectionHelpers.getField(shadowOf(main), "controller")).pause().stop();
        waitFor(() -> "No medical forms are available.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
