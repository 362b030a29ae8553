/*
 * Shows the user's captured medical-form PDFs (database type "CMF") in a list, or a message when
 * there are none. onCreateView queries SQLiteWrapper.getAllPdfFiles once, numbers the rows by
 * position and fills the adapter. refreshFormsList repeats the query but keeps only file names
 * that contain "MedicalForm". The Handler loops started in onCreateView and onResume only log and
 * repost themselves. onDestroy stops them and writes "yes" into two shared update flags, and the
 * consent-form fragment's poll reads one of them to rebuild its own list.
 */
package com.lanlaza.medicalapplite.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlaza.medicalapplite.Adapters.CaptureFormsOutboxArrayAdapter;
import com.lanlaza.medicalapplite.ConnectionDetector;
import com.lanlaza.medicalapplite.JUtil;
import com.lanlaza.medicalapplite.Models.CaptureFormsOutboxRow;
import com.lanlaza.medicalapplite.R;
import com.lanlaza.medicalapplite.Sqlite.SQLiteWrapper;

import java.util.ArrayList;
import java.util.List;

public class CaptureMedicalFormFragment extends Fragment {
    View view;
    CaptureFormsOutboxArrayAdapter medicalFormArrayAdapter;
    ListView lv_outboxMedicalForms;
    TextView txtMsg;
    LinearLayout layout_heading;
    SQLiteWrapper wrapper;
    Cursor cursor;
    /**
     * Parallel lists: the same index in captureFormId and captureFormFileName refers to the same
     * cursor row.
     */
    List<String> captureFormId;
    List<String> captureFormFileName;
    Integer recordsCount = null;
    String paramFileName = null;
    int filterRecordsCount = 0;
    AlertDialog sub_alertDialog;
    ConnectionDetector detect;
    String parametersUserInfo = null;
    int count;
    /**
     * fileName holds the column index of PdfFileName, and id holds the running row number set in
     * onCreateView.
     */
    int id, paramUserInfo, fileName;
    Handler handler;
    SharedPreferences prefs;
    SharedPreferences.Editor edit;
    int userId;
    int consentformscount, medicalformscount;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(
                R.layout.capture_medical_form_fragment, container, false);
        lv_outboxMedicalForms = (ListView) view
                .findViewById(R.id.lv_outboxMedicalForms);
        Log.e("maria", "RECREATED");
        sub_alertDialog = new AlertDialog.Builder(getActivity()).create();
        detect = new ConnectionDetector(getActivity());
        medicalFormArrayAdapter = new CaptureFormsOutboxArrayAdapter(getActivity().
                getApplicationContext(), R.layout.captureformsoutboxrow_item);
        txtMsg = (TextView) view.findViewById(R.id.txtMsg);
        layout_heading = (LinearLayout) view.findViewById(R.id.layout_heading);
        wrapper = SQLiteWrapper.getInstance(getActivity()
                .getApplicationContext());
        // This preference file is shared with CaptureConsentFormFragment; in this class only
        // onDestroy writes to it.
        prefs = getActivity().getSharedPreferences(
                "MedicalApplication", Context.MODE_PRIVATE);
        userId = JUtil.getUserId(getActivity());
        cursor = wrapper.getAllPdfFiles(userId, "CMF");
        count = cursor.getCount();
        captureFormId = new ArrayList<String>();
        captureFormFileName = new ArrayList<String>();
        if (count > 0) {
            Log.e("maria", "records count:" + count);
            // Rows are numbered by cursor position starting at 1, not by a stored key, so two rows
            // are labelled "1" and "2".
            int counter = 0;
            while (cursor.moveToNext()) {
                counter++;
                id = counter;
                captureFormId.add(String.valueOf(id));
                Log.e("maria", "idIndex:" + String.valueOf(id));
                fileName = cursor.getColumnIndex("PdfFileName");
                paramFileName = cursor.getString(fileName);
                Log.e("maria", "filename:" + paramFileName);
                captureFormFileName.add(paramFileName);
            }
            cursor.close();
            recordsCount = captureFormFileName.size();

            // Every row is added here with no name filter, unlike in refreshFormsList.
            for (int i = 0; i < recordsCount; i++) {
                CaptureFormsOutboxRow row = new CaptureFormsOutboxRow(captureFormFileName.get(i).toString(), captureFormId.get(i).toString());
                medicalFormArrayAdapter.add(row);
                filterRecordsCount++;
            }
            lv_outboxMedicalForms.setAdapter(medicalFormArrayAdapter);
            if (filterRecordsCount == 0) {
                txtMsg.setVisibility(View.VISIBLE);
                layout_heading.setVisibility(View.GONE);
                lv_outboxMedicalForms.setVisibility(View.GONE);
            }
        } else {
            txtMsg.setVisibility(View.VISIBLE);
            layout_heading.setVisibility(View.GONE);
            lv_outboxMedicalForms.setVisibility(View.GONE);
        }
        // This runnable reposts itself every 1200 ms and only logs; it keeps running until
        // onDestroy clears the handler.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                Log.e("maria", "timer1111 tick.");
                handler.postDelayed(this, 1200);
            }
        }, 1200);

        return view;

    }

    /**
     * Rebuilds the list with a fresh adapter and a fresh query. Nothing changes while the fragment
     * is detached, because getActivity() is then null.
     */
    public void refreshFormsList() {

        if (getActivity() != null) {
            Log.e("maria", "in refersh()");
            medicalFormArrayAdapter = null;
            medicalFormArrayAdapter = new CaptureFormsOutboxArrayAdapter(getActivity()
                    .getApplicationContext(), R.layout.captureformsoutboxrow_item);
            cursor = wrapper.getAllPdfFiles(userId, "CMF");
            count = cursor.getCount();
            Log.e("maria", " cursor count:" + count);
            captureFormId.clear();
            captureFormFileName.clear();
            if (count > 0) {
                Log.e("maria", "records count:" + count);
                // captureFormId takes the counter directly, so ids follow cursor position before
                // any filtering.
                int counter = 0;
                while (cursor.moveToNext()) {
                    counter++;
                    captureFormId.add(String.valueOf(counter));
                    Log.e("maria", "idIndex:" + String.valueOf(id));
                    fileName = cursor.getColumnIndex("PdfFileName");
                    paramFileName = cursor.getString(fileName);
                    Log.e("maria", "filename:" + paramFileName);
                    captureFormFileName.add(paramFileName);
                }
                cursor.close();
                recordsCount = captureFormFileName.size();
                filterRecordsCount = 0;
                Log.e("maria", " records.. count:" + count);
                // Only names containing "MedicalForm" are kept, and each kept row keeps its
                // pre-filter id. For rows "a.pdf" and "b_MedicalForm.pdf", one row is shown and it
                // is labelled "2". If no name matches, filterRecordsCount stays 0 and the message
                // replaces the list.
                for (int i = 0; i < recordsCount; i++) {
                    if (captureFormFileName.get(i).toString().contains("MedicalForm")) {
                        CaptureFormsOutboxRow row = new CaptureFormsOutboxRow(captureFormFileName.get(i).toString(), captureFormId.get(i).toString());
                        medicalFormArrayAdapter.add(row);
                        filterRecordsCount++;
                    }
                }
                medicalFormArrayAdapter.notifyDataSetChanged();
                // Assigning the new adapter is what swaps the visible rows.
                lv_outboxMedicalForms.setAdapter(medicalFormArrayAdapter);
                Log.e("maria", " listview refershed..");
                if (filterRecordsCount == 0) {
                    txtMsg.setVisibility(View.VISIBLE);
                    layout_heading.setVisibility(View.GONE);
                    lv_outboxMedicalForms.setVisibility(View.GONE);
                }
            } else {
                txtMsg.setVisibility(View.VISIBLE);
                layout_heading.setVisibility(View.GONE);
                lv_outboxMedicalForms.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {

        super.onResume();
        // Each onResume posts another self-reposting logger at 1000 ms on the same handler. All of
        // these, together with the loop from onCreateView, run until onDestroy removes every
        // callback.
        handler.postDelayed(new Runnable() {
            public void run() {
                Log.e("maria", "timer111100001111 tick.");
                handler.postDelayed(this, 1000);
            }
        }, 1000);

        Log.e("maria", "in resumeeeeeee ");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending runnable on this handler, which ends all the logging
        // loops.
        handler.removeCallbacksAndMessages(null);
        // edit is created here because nothing else in this class assigns it.
        edit = prefs.edit();

        // Both flags become "yes". On its next tick, the consent-form fragment's 1200 ms poll sees
        // its flag, rebuilds its list and resets the flag to an empty string. commit writes
        // synchronously, so the values are stored before this method returns.
        edit.putString("updateconsentformfragment", "yes");
        edit.putString("updatesimplemedicalformfragment", "yes");
        edit.commit();
        Log.e("maria", "offfffff.");
    }
}
