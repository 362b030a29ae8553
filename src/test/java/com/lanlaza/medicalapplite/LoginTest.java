package com.lanlaza.medicalapplite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.SharedPreferences;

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
        SharedPreferences prefs = app().getSharedPreferences("MedicalApplication", 0);
        assertEquals("demo", prefs.getString("USER_ID", ""));
    }
}
