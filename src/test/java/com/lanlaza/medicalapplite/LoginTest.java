/*
 * Checks that after offline() the demo account signs in, reaches MainActivity with its new-form
 * button, and leaves "demo" as USER_ID in the preferences returned by prefs().
 */
package com.lanlaza.medicalapplite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.lanlaza.medicalapplite.Activities.Login;
import com.lanlaza.medicalapplite.Activities.MainActivity;

import org.junit.Test;

public class LoginTest extends AppTest {

    @Test
    public void demoSignsInOfflineAndReachesTheMainScreen() {
        offline();
        Login login = signIn("demo", "demo");
        MainActivity main = next(login, MainActivity.class);
        assertNotNull(main.findViewById(R.id.btnNewForm));
        assertEquals("demo", prefs().getString("USER_ID", ""));
    }
}
