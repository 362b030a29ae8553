/*
 * Lists the current user's locally stored medical forms and PDF files in two ListViews, each with
 * its own empty-state message. onCreateView sets the first empty states from an initial query,
 * then starts LoadOfflineMedicalForms, which fills both adapters on a worker thread and attaches
 * them when it finishes. A Handler tick runs every second and calls refreshFormsList. That method
 * rebuilds both adapters from fresh queries only when the preference
 * updatesimplemedicalformfragment reads "yes", and the tick then clears the flag. The row lists,
 * adapters, cursors and counts are fields shared by the initial load and the refresh, and
 * onDestroy stops the tick.
 */
package com.lanlaza.medicalapplite.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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

import org.json.JSONException;
import org.json.JSONObject;

public class MedicalFormFragment extends Fragment {

    View view;
    LinearLayout layout_heading;
    LinearLayout layout_heading_PDF;

    /**
     * paramUserInfo holds the column index of UserInfo, looked up again for every row read.
     */
    int paramUserInfo;
    int peerName;
    int peerPwd ;
    int peerIP;
    int fileName;
    int folderName;
    int UserId;
    TextView tvMsgAboutForms;
    TextView tvMsgAboutPdfFiles;

    ListView lv_outboxSimpleMedicalForms;
    ListView lv_outboxPDFForms;

    SQLiteWrapper wrapper;
    /**
     * postParamUserInfo and postID are parallel lists: entry i holds the JSON text and the Id of
     * the same survey row, and rows are built by matching them on index.
     */
    List<String> postParamUserInfo;
    /**
     * pdfFileName and postIDPDF are parallel in the same way, pairing each PDF file name with its
     * positional id.
     */
    List<String> pdfFileName;
    List<String> postID;
    List<String> postIDPDF;

    Handler handler;
    CaptureFormsOutboxRow row;
    CaptureFormsOutboxArrayAdapter medicalFormArrayAdapter;
    CaptureFormsOutboxArrayAdapter pdfFileArrayAdapter;
    CaptureFormsOutboxRow pdfFileRow;

    Cursor cursor;
    Cursor pdfFileCursor;

    SharedPreferences prefs;
    SharedPreferences.Editor edit;
    ConnectionDetector detect;

    int count=0;
    int id;

    /**
     * recordsCount is the number of survey JSON strings collected, and filterRecordsCount counts
     * passes through the row-building loops.
     */
    Integer recordsCount =null;
    String paramFileName = null;
    int filterRecordsCount=0;
    /**
     * objUserInfo is the parsed record the background load works on; refreshFormsList declares its
     * own local of the same name instead.
     */
    JSONObject objUserInfo=null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.medical_form_fragment, container, false);
        lv_outboxSimpleMedicalForms = (ListView)view.findViewById(R.id.lv_outboxSimpleMedicalForms);
        lv_outboxPDFForms = (ListView)view.findViewById(R.id.lv_outboxPDFForms);

        detect = new ConnectionDetector(getActivity());
        // Whatever sets the refresh flag must write to this same
        // preferences file, or the poll below never sees it.
        prefs = getActivity().getSharedPreferences("MedicalApplication", Context.MODE_PRIVATE);
        // UserId scopes both the survey query and the PDF query to the current user.
        UserId = JUtil.getUserId(getActivity());

        // Empty adapters are created here so the background load has something to fill and
        // onPostExecute has something to attach.
        medicalFormArrayAdapter = new CaptureFormsOutboxArrayAdapter(getActivity().getApplicationContext(), R.layout.captureformsoutboxrow_item);
        pdfFileArrayAdapter = new CaptureFormsOutboxArrayAdapter(getActivity().getApplicationContext(), R.layout.captureformsoutboxrow_item);

        tvMsgAboutForms = (TextView)view.findViewById(R.id.txtMsg);
        tvMsgAboutPdfFiles = (TextView)view.findViewById(R.id.txtMsgPDF);

        layout_heading = (LinearLayout)view.findViewById(R.id.layout_heading);
        layout_heading_PDF = (LinearLayout)view.findViewById(R.id.layout_heading_PDF);


        wrapper = SQLiteWrapper.getInstance(getActivity().getApplicationContext());
        postParamUserInfo = new ArrayList<String>();
        postID = new ArrayList<String>();

        pdfFileName = new ArrayList<String>();
        postIDPDF = new ArrayList<String>();

        // A Handler built without a Looper binds to the thread running onCreateView, the main
        // thread, so each tick and the view changes inside refreshFormsList run there.
        handler = new Handler();

        //check for update in medical fragment for new medical form added to the list
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                Log.e("maria","timer3 tick.");
                refreshFormsList();
                // The flag is cleared after every tick, whether or not a rebuild ran, so a written
                // "yes" causes one rebuild at the next tick and then reads as "" until it is set
                // again.
                edit = prefs.edit();
                edit.putString("updatesimplemedicalformfragment", "");
                edit.commit();
                // Re-posting itself keeps the poll running once a second until onDestroy removes
                // it.
                handler.postDelayed(this, 1000);
            }
        }, 1000);

        // This first query only decides the empty states below; the background task queries again
        // to read the rows themselves.
        cursor = wrapper.getAllMedicalSurveys(UserId);
        pdfFileCursor = wrapper.getAllPdfFiles(UserId, "medF");

        count = cursor.getCount();


        // Only the empty case is handled here; when rows exist, the views keep whatever visibility
        // the layout gave them.
        if (count==0) {
            tvMsgAboutForms.setVisibility(View.VISIBLE);
            layout_heading.setVisibility(View.GONE);
            lv_outboxSimpleMedicalForms.setVisibility(View.GONE);
        }
        // A null PDF cursor leaves the PDF views untouched.
        if (pdfFileCursor!=null && pdfFileCursor.getCount()==0) {
            tvMsgAboutPdfFiles.setVisibility(View.VISIBLE);
            lv_outboxPDFForms.setVisibility(View.GONE);
        }
        new LoadOfflineMedicalForms().execute();

        return view;
    }



    /**
     * Rebuilds both lists only when the activity is attached and the flag reads "yes"; a flag that
     * was never written reads as "no" and is skipped.
     */
    public void refreshFormsList() {
        //refresh list
        String updateSimpleMedicalFormFragment = prefs.getString("updatesimplemedicalformfragment", "no");
        if(getActivity()!=null && updateSimpleMedicalFormFragment.equals("yes")) {
            Log.e("maria","in refersh()");

            // Fresh adapters are built instead of clearing the old ones, so the lists keep showing
            // the old rows until setAdapter swaps the new ones in.
            medicalFormArrayAdapter = null;
            pdfFileArrayAdapter = null;

            medicalFormArrayAdapter = new CaptureFormsOutboxArrayAdapter(getActivity().getApplicationContext(), R.layout.captureformsoutboxrow_item);
            pdfFileArrayAdapter = new CaptureFormsOutboxArrayAdapter(getActivity().getApplicationContext(), R.layout.captureformsoutboxrow_item);

            wrapper = SQLiteWrapper.getInstance(getActivity().getApplicationContext());
            cursor = wrapper.getAllMedicalSurveys(UserId);
            pdfFileCursor = wrapper.getAllPdfFiles(UserId, "medF");
            count = cursor.getCount();
            Log.e("maria"," cursor count:"+count);

            // Emptying the parallel lists restarts their indexes at zero, so index i matches the
            // i-th row of the new cursors.
            postID.clear();
            postParamUserInfo.clear();

            pdfFileName.clear();
            postIDPDF.clear();

            if (count > 0) {
                Log.e("maria", "records count:" + count);
                while (cursor.moveToNext()) {
                    id = cursor.getInt(cursor.getColumnIndex("Id"));
                    Log.e("maria", "idIndex:" + id);
                    postID.add(String.valueOf(id));

                    paramUserInfo = cursor.getColumnIndex("UserInfo");
                    String parametersUserInfo = cursor.getString(paramUserInfo);
                    Log.e("maria", "param val:" + parametersUserInfo);
                    postParamUserInfo.add(parametersUserInfo);
                }
                cursor.close();

                recordsCount = postParamUserInfo.size();
                filterRecordsCount = 0;
                Log.e("maria", " records.. count:" + count);

                // Each JSON string becomes one row labelled first name, last name, comma, DOB,
                // with the survey Id as its id: patientFirstName Ann and patientLastName Lee give
                // "Ann Lee, " followed by the patientDOB text. A string that fails to parse or
                // lacks one of the three keys adds no row, but filterRecordsCount still counts it.
                for (int i = 0; i < recordsCount; i++) {
                    try {
                        JSONObject objUserInfo = new JSONObject(postParamUserInfo.get(i));
                        CaptureFormsOutboxRow row = new CaptureFormsOutboxRow(objUserInfo.getString("patientFirstName") + " " + objUserInfo.getString("patientLastName") + ", " + objUserInfo.getString("patientDOB") , postID.get(i).toString());
                        medicalFormArrayAdapter.add(row);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    filterRecordsCount++;
                }
                medicalFormArrayAdapter.notifyDataSetChanged();

                // The new adapter is attached online or offline alike: its rows are local.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        lv_outboxSimpleMedicalForms.setAdapter(medicalFormArrayAdapter);
                    }
                });
                // These visibility changes touch the views directly, which works because the
                // handler tick already runs on the main thread.
                tvMsgAboutForms.setVisibility(View.GONE);
                layout_heading.setVisibility(View.VISIBLE);
                lv_outboxSimpleMedicalForms.setVisibility(View.VISIBLE);
                Log.e("maria"," listview refershed..");
            } else {
                // With no surveys the cursor is still closed, and the empty message replaces the
                // heading and the list.
                cursor.close();
                tvMsgAboutForms.setVisibility(View.VISIBLE);
                layout_heading.setVisibility(View.GONE);
                lv_outboxSimpleMedicalForms.setVisibility(View.GONE);
            }


            if (pdfFileCursor!=null && pdfFileCursor.getCount() > 0) {
                Log.e("maria", "records count:" + count);

                // Here PDF rows get positional ids that start at 1, so three files give ids 1, 2
                // and 3; the background load numbers them from 0.
                int counter = 0;
                while (pdfFileCursor.moveToNext()) {
                    counter++;
                    postIDPDF.add(String.valueOf(counter));

                    String fileName = pdfFileCursor.getString(pdfFileCursor.getColumnIndex("PdfFileName"));
                    Log.e("maria", "param val:" + pdfFileName);
                    pdfFileName.add(fileName);
                }

                pdfFileCursor.close();

                filterRecordsCount = 0;
                Log.e("maria", " records.. count:" + count);

                for (int i = 0; i < pdfFileName.size(); i++) {
                    CaptureFormsOutboxRow pdfFileRow = new CaptureFormsOutboxRow(pdfFileName.get(i).toString() , postIDPDF.get(i).toString());
                    pdfFileArrayAdapter.add(pdfFileRow);
                    filterRecordsCount++;
                }

                pdfFileArrayAdapter.notifyDataSetChanged();

                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        lv_outboxPDFForms.setAdapter(pdfFileArrayAdapter);
                    }
                });
                tvMsgAboutPdfFiles.setVisibility(View.GONE);
                lv_outboxPDFForms.setVisibility(View.VISIBLE);
                Log.e("maria"," listview refershed..");
            } else {
                // The cursor is closed only when one was returned; a null cursor still shows the
                // empty PDF message.
                if (pdfFileCursor!=null) pdfFileCursor.close();
                tvMsgAboutPdfFiles.setVisibility(View.VISIBLE);
                lv_outboxPDFForms.setVisibility(View.GONE);
            }


        }
    }



    /**
     * Fills the adapters once at startup. doInBackground queries the database and adds rows on a
     * worker thread, and onPostExecute then attaches the adapters to the ListViews.
     */
    class LoadOfflineMedicalForms extends AsyncTask<Void , Void , String> {
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // onPostExecute already runs on the main thread; posting through a main-looper Handler
            // moves the setAdapter calls to a later message on that thread.
            Handler refresh = new Handler(Looper.getMainLooper());
            refresh.post(new Runnable() {
                public void run()
                {
                    lv_outboxSimpleMedicalForms.setAdapter(medicalFormArrayAdapter);
                    lv_outboxPDFForms.setAdapter(pdfFileArrayAdapter);
                }
            });

        }

        protected String doInBackground(Void... s) {
            // If the fragment is detached, no query runs here, so count keeps the value set in
            // onCreateView and cursor is still the one opened there.
            if(getActivity()!=null) {
                wrapper = SQLiteWrapper.getInstance(getActivity().getApplicationContext());
                cursor = wrapper.getAllMedicalSurveys(UserId);
                pdfFileCursor = wrapper.getAllPdfFiles(UserId, "medF");

                if(cursor!=null) {
                    count = cursor.getCount();
                }
            }

            if (count > 0) {
                Log.e("maria", "records count:" + count);
                while(cursor.moveToNext() ) {
                    id = cursor.getInt(cursor.getColumnIndex("Id"));
                    Log.e("maria", "idIndex:" + id);
                    postID.add(String.valueOf(id));

                    paramUserInfo = cursor.getColumnIndex("UserInfo");
                    String parametersUserInfo = cursor.getString(paramUserInfo);
                    Log.e("maria", "param val:" + parametersUserInfo);
                    postParamUserInfo.add(parametersUserInfo);
                }
                cursor.close();

                recordsCount = postParamUserInfo.size();

                // A record is skipped by continue when it fails to parse or lacks a key, so unlike
                // in refreshFormsList it is not counted. Labels here put " , " between name and
                // DOB, so the same record reads "Ann Lee , " followed by the DOB.
                for (int i=0; i<recordsCount; i++) {
                    String record = postParamUserInfo.get(i).toString();
                    try {
                        objUserInfo = new JSONObject(record);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        continue;
                    }
                    try {
                        row = new CaptureFormsOutboxRow(objUserInfo.getString("patientFirstName") + " " + objUserInfo.getString("patientLastName") + " , " + objUserInfo.getString("patientDOB") , postID.get(i).toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        continue;
                    }
                    medicalFormArrayAdapter.add(row);
                    filterRecordsCount++;
                }
            }

            if (pdfFileCursor!=null && pdfFileCursor.getCount() > 0) {

                // Ids start at 0 here, so three files give 0, 1 and 2.
                int counter = 0;
                while(pdfFileCursor.moveToNext() ) {
                    postIDPDF.add(String.valueOf(counter));
                    counter++;

                    String fileName = pdfFileCursor.getString(pdfFileCursor.getColumnIndex("PdfFileName"));
                    pdfFileName.add(fileName);
                }
                pdfFileCursor.close();
                for (int i=0; i<pdfFileName.size(); i++) {
                    pdfFileRow = new CaptureFormsOutboxRow(pdfFileName.get(i).toString() , postIDPDF.get(i).toString());
                    pdfFileArrayAdapter.add(pdfFileRow);
                    filterRecordsCount++;
                }
            }

            // The returned string goes to onPostExecute, which passes it to super and does nothing
            // else with it.
            return "yes";
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        // Passing null removes every pending callback and message on this handler, which ends the
        // self-reposting tick; without it the runnable would keep posting itself after the
        // fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
