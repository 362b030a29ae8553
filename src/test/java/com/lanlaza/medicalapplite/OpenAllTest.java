/*
 * Builds every activity declared in the manifest with one shared intent and checks that each puts
 * a view into its content frame. Failures are collected rather than thrown, so one run reports
 * every broken screen, and the final comparison with an empty string prints them all.
 */
package com.lanlaza.medicalapplite;


import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OpenAllTest extends AppTest {

    @Test
    @SuppressWarnings("unchecked")
    public void everyActivityOfTheManifestOpensWithItsLayout() throws Exception {
        // Offline, with a user id and a filter question in preferences, so screens that read these
        // while starting find values.
        offline();
        prefs().edit().putString("USER_ID", "demo")
                .putString("QuestionName", "Smoker?").putString("QuestionType", "1").putString("QuestionChoices", "Yes,No").commit();
        ActivityInfo[] all = app().getPackageManager().getPackageInfo(app().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        StringBuilder failed = new StringBuilder();
        for (ActivityInfo info : all) {
            try {
                Intent intent = new Intent(app(), Class.forName(info.name))
                        .putExtra("SURVEY_ID", "1").putExtra("surveyFeedbackMasterId", "0").putExtra("patientId", "0");
                Activity a = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(info.name), intent).setup().get();
                ViewGroup content = a.findViewById(android.R.id.content);
                if (content.getChildCount() == 0) failed.append(info.name).append(": no layout\n");
            } catch (Throwable e) {
                failed.append(info.name).append(": ").append(e).append('\n');
            }
        }
        org.junit.Assert.assertEquals("", failed.toString());
    }
}
