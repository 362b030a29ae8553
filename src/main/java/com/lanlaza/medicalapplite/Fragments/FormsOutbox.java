/*
 * Hosts one of four outbox fragments in outbox_container, chosen by tab_click from the clicked
 * button's id. onCreate picks the medical forms list only on a first launch, because after
 * recreation the fragment manager restores the fragment last shown. Back returns to MainActivity.
 */
package com.lanlaza.medicalapplite.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lanlaza.medicalapplite.Activities.MainActivity;
import com.lanlaza.medicalapplite.R;

/**
 * Shows one outbox list at a time; the four buttons switch between them.
 */
public class FormsOutbox extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forms_outbox);
        if (savedInstanceState == null) {
            tab_click(findViewById(R.id.btnMedicalForms));
        }
    }

    public void tab_click(View v) {
        int id = v.getId();
        // Any id other than the three checked, the fourth button included, gives
        // CaptureConsentFormFragment.
        Fragment fragment = id == R.id.btnMedicalForms ? new MedicalFormFragment()
                : id == R.id.btnConsentForms ? new ConsentFormFragment()
                : id == R.id.btnCaptureMedicalForms ? new CaptureMedicalFormFragment()
                : new CaptureConsentFormFragment();
        // replace drops the previous fragment, and with no back stack entry, Back does not step
        // through the tabs.
        getSupportFragmentManager().beginTransaction().replace(R.id.outbox_container, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
