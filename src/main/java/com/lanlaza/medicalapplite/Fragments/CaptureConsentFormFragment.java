/*
 * Shows the signed-in user's captured consent-form PDFs (database type "CCF") in a list, or a
 * message when there are none. onCreateView reads the rows once through
 * SQLiteWrapper.getAllPdfFiles, turns each into a CaptureFormsOutboxRow numbered by position, and
 * starts a Handler loop. Every 1200 ms that loop calls refreshFormsList and then clears the
 * "updateconsentformfragment" preference. refreshFormsList rebuilds the list only when that
 * preference is "yes", a value CaptureMedicalFormFragment writes in its onDestroy, so one such
 * signal causes one rebuild. onDestroy stops the loop.
 */
package com.lanlaza.medicalapplite.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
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
import com.lanlaza.medicalapplite.JUtil;
import com.lanlaza.medicalapplite.Models.CaptureFormsOutboxRow;
import com.lanlaza.medicalapplite.R;
import com.lanlaza.medicalapplite.Sqlite.SQLiteWrapper;

import java.util.ArrayList;
import java.util.List;

public class CaptureConsentFormFragment extends Fragment {
    View view;
    CaptureFormsOutboxArrayAdapter consentFormArrayAdapter;
    ListView lv_outboxConsentForms;
    TextView txtMsg;
    LinearLayout layout_heading;
    CaptureFormsOutboxRow row;
    SQLiteWrapper wrapper;
    Cursor cursor;
    /**
     * Parallel lists: index i in captureFormId and index i in captureFormFileName describe the
     * same cursor row, and the pair is joined into one adapter row.
     */
    List<String> captureFormId;
    List<String> captureFormFileName;
    Integer recordsCount = null;
    String paramFileName = null;
    int filterRecordsCount = 0;
    ProgressDialog pDialog;
    int UserId;
    Handler handler;
    int count;
    /**
     * fileName holds the cursor column index of PdfFileName, not a name, and id holds the running
     * row number rather than a database key.
     */
    int id, peerName, peerIP, peerPwd, paramUserInfo, folderName, fileName;
    SharedPreferences prefs;
    SharedPreferences.Editor edit;

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(
                R.layout.capture_consent_form_fragment, container, false);
        lv_outboxConsentForms = (ListView) view
                .findViewById(R.id.lv_outboxConsentForms);
        // This is the same preference file that the medical-form fragment writes its refresh flags
        // into; edit is kept for the poll loop below.
        prefs = getActivity().getSharedPreferences(
                "MedicalApplication", Context.MODE_PRIVATE);
        UserId = JUtil.getUserId(getActivity());
        edit = prefs.edit();
        consentFormArrayAdapter = new CaptureFormsOutboxArrayAdapter(getActivity()
                .getApplicationContext(), R.layout.captureformsoutboxrow_item);
        txtMsg = (TextView) view.findViewById(R.id.txtMsg);
        layout_heading = (LinearLayout) view.findViewById(R.id.layout_heading);
        wrapper = SQLiteWrapper.getInstance(getActivity()
                .getApplicationContext());
        // The cursor is closed on both branches below once it has been read.
        cursor = wrapper.getAllPdfFiles(UserId, "CCF");
        count = cursor.getCount();
        captureFormId = new ArrayList<String>();
        captureFormFileName = new ArrayList<String>();
        if (count > 0) {
            Log.e("maria", "records count:" + count);
            // id is the 1-based position in the cursor, so three rows get the labels "1", "2" and
            // "3" whatever the database stores for them.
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

            // Every collected file name becomes a row, so filterRecordsCount ends up equal to
            // recordsCount.
            for (int i = 0; i < recordsCount; i++) {
                row = new CaptureFormsOutboxRow(captureFormFileName.get(i).toString(), captureFormId.get(i).toString());
                consentFormArrayAdapter.add(row);
                filterRecordsCount++;
            }

            lv_outboxConsentForms.setAdapter(consentFormArrayAdapter);
            if (filterRecordsCount == 0) {
                txtMsg.setVisibility(View.VISIBLE);
                layout_heading.setVisibility(View.GONE);
                lv_outboxConsentForms.setVisibility(View.GONE);
            }
        } else {
            cursor.close();
            txtMsg.setVisibility(View.VISIBLE);
            layout_heading.setVisibility(View.GONE);
            lv_outboxConsentForms.setVisibility(View.GONE);
        }
        // The runnable reposts itself, so it ticks every 1200 ms until onDestroy removes it. The
        // flag is cleared after each check even when getActivity() was null and nothing was
        // refreshed, so a "yes" that arrives while the fragment is detached is discarded.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                Log.e("maria", "timer2 tick.");
                refreshFormsList();
                edit.putString("updateconsentformfragment", "");
                edit.commit();
                handler.postDelayed(this, 1200);
            }
        }, 1200);

        return view;
    }

    /**
     * Rebuilds the list from scratch instead of updating the old adapter: it makes a new adapter,
     * runs a new query, clears the parallel lists and resets the filter count. It then shows the
     * heading and list, and hides them again if no rows were added. Nothing changes unless the
     * activity is attached and the flag equals "yes"; a missing preference reads as "no".
     */
    public void refreshFormsList() {
        String updateconsentformfragment = prefs.getString("updateconsentformfragment", "no");
        if (getActivity() != null && updateconsentformfragment.equals("yes")) {
            Log.e("maria", "in refersh()");
            consentFormArrayAdapter = null;
            consentFormArrayAdapter = new CaptureFormsOutboxArrayAdapter(getActivity()
                    .getApplicationContext(), R.layout.captureformsoutboxrow_item);
            cursor = wrapper.getAllPdfFiles(UserId, "CCF");
            count = cursor.getCount();
            Log.e("maria", " cursor count:" + count);
            captureFormId.clear();
            captureFormFileName.clear();
            if (count > 0) {
                Log.e("maria", "records count:" + count);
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
                filterRecordsCount = 0;
                Log.e("maria", " records.. count:" + count);
                for (int i = 0; i < recordsCount; i++) {
                    CaptureFormsOutboxRow row = new CaptureFormsOutboxRow(captureFormFileName.get(i).toString(), captureFormId.get(i).toString());
                    consentFormArrayAdapter.add(row);
                    filterRecordsCount++;
                }
                // Setting the new adapter is what replaces the visible rows; the old adapter is
                // dropped.
                consentFormArrayAdapter.notifyDataSetChanged();
                lv_outboxConsentForms.setAdapter(consentFormArrayAdapter);
                // The views are made visible first because an earlier empty result may have hidden
                // them.
                txtMsg.setVisibility(View.GONE);
                layout_heading.setVisibility(View.VISIBLE);
                lv_outboxConsentForms.setVisibility(View.VISIBLE);
                Log.e("maria", " listview refershed..");
                if (filterRecordsCount == 0) {
                    txtMsg.setVisibility(View.VISIBLE);
                    layout_heading.setVisibility(View.GONE);
                    lv_outboxConsentForms.setVisibility(View.GONE);
                }
            } else {
                cursor.close();
                txtMsg.setVisibility(View.VISIBLE);
                layout_heading.setVisibility(View.GONE);
                lv_outboxConsentForms.setVisibility(View.GONE);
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
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback on this handler, which ends the
        // self-reposting poll so it cannot run after destruction.
        handler.removeCallbacksAndMessages(null);
        Log.e("maria", "offfffff.");
    }
}
