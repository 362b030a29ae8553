/*
 * Lists the current user's consent forms and lets each one be opened for editing or deleted.
 * onCreate reads the survey id from the intent and the user id from the "MedicalApplication"
 * preferences. It then connects a RecyclerView to ConsentListAdapter over the shared
 * consentListRows list and starts a Volley GET for all forms. The response callback rebuilds
 * consentListRows from the JSON array and notifies the adapter. The row click handler reads that
 * same list by adapter position: it either copies the row into an intent for CreateConsentForm, or
 * confirms and sends a delete request, removing the row on a "true" reply. One ProgressDialog
 * covers both requests.
 */
package com.lanlaza.medicalapplite.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lanlaza.medicalapplite.Adapters.ConsentListAdapter;
import com.lanlaza.medicalapplite.ApiService;
import com.lanlaza.medicalapplite.ConnectionDetector;
import com.lanlaza.medicalapplite.Models.ConsentListRow;
import com.lanlaza.medicalapplite.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsentFormList extends Activity implements View.OnClickListener {

    ProgressDialog pd;
    ConnectionDetector detect;
    AlertDialog alert;
    public String surveyId;
    /**
     * Backing list shared with mAdapter. getAllConsentFormsFromServer refills it in place and the
     * delete callback shrinks it, so the adapter must be notified after each change.
     */
    private List<ConsentListRow> consentListRows = new ArrayList<>();
    private RecyclerView recyclerView;
    private ConsentListAdapter mAdapter;
    /**
     * Intent extra key whose value onCreate reads into surveyId.
     */
    public static final String KEY_ID = "SURVEY_ID";
    SharedPreferences prefs;
    Button btnCreateNewConsentForm, btSubmit;
    private static String REGISTER_URL;
    TextView headerTitle, tvNoFormFound;
    String quesType;
    Integer quesTypeId;
    String questionTypeChoice;
    String quesDetails;
    String UserId;
    String quesTypeFormat;
    String questionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consent_form_list);
        surveyId = getIntent().getStringExtra(KEY_ID);
        prefs = getSharedPreferences("MedicalApplication", MODE_PRIVATE);
        UserId = prefs.getString("USER_ID", "");
        headerTitle = (TextView) this.findViewById(R.id.textView1);
        headerTitle.setText("Consent Forms List");
        btSubmit = (Button) this.findViewById(R.id.tvSubmit);
        btSubmit.setVisibility(View.INVISIBLE);
        btnCreateNewConsentForm = (Button) this.findViewById(R.id.btnCreateNewConsentForm);
        btnCreateNewConsentForm.setText("Create New Consent Form");
        btnCreateNewConsentForm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The connection is checked at tap time. When online, CreateConsentForm starts
                // with no extras, so it gets no CONSENT_FORM_ID, unlike the edit path below; this
                // list is then finished.
                if (!detect.isConnectingToInternet()) {
                    alert = detect.netwokErrorDialog(ConsentFormList.this);
                    alert.show();
                } else {
                    Intent intent = new Intent(ConsentFormList.this, CreateConsentForm.class);

                    startActivity(intent);
                    finish();

                }
            }
        });

        // Built once and reused by the list request and the delete request. It is not cancelable,
        // so the user waits for each reply.
        pd = new ProgressDialog(this);
        pd.setTitle("Loading");
        pd.setMessage("Please wait...");
        pd.setCancelable(false);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mAdapter = new ConsentListAdapter(getApplicationContext(), consentListRows, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Walk up to the row view that is a direct child of the RecyclerView
                View itemView = v;
                // The listener may sit on a view nested inside the row. Climbing parents until the
                // next one is the RecyclerView leaves itemView on the row itself, which
                // getChildAdapterPosition needs. A v that is already a direct child stays as it
                // is.
                for (View parent = (View) v.getParent(); !(parent instanceof RecyclerView); parent = (View) parent.getParent()) {
                    itemView = parent;
                }

                // The adapter position is also an index into consentListRows, because the adapter
                // is built over that same list.
                final int position = recyclerView.getChildAdapterPosition(itemView);
                // Every value is read before the branch. The edit path forwards all of them as
                // extras under the same names, while the delete path uses only CONSENT_FORM_ID.
                ConsentListRow row = consentListRows.get(position);

                //Send details to opened consent form
                final Integer CONSENT_FORM_ID = row.getCONSENT_FORM_ID();
                String FORM_NAME = row.getFORM_NAME();
                String CONSENT_TEXT = row.getCONSENT_TEXT();
                String AGREEMENT_TEXT = row.getAGREEMENT_TEXT();
                String REQUESTER_TERM = row.getREQUESTER_TERM();
                String PROVIDER_TERM = row.getPROVIDER_TERM();
                String REQUESTER_FNAME = row.getREQUESTER_FNAME();
                String REQUESTER_LNAME = row.getREQUESTER_LNAME();
                String REQUESTER_EMAIL = row.getREQUESTER_EMAIL();
                String WITNESS_1_NAME = row.getWITNESS_1_NAME();
                String WITNESS_2_NAME = row.getWITNESS_2_NAME();
                String GUARDIAN_NAME = row.getGUARDIAN_NAME();
                // The signature flags are read from the row's public fields, not through getters.
                boolean ENABLE_REQUESTER_SIGNATURE = row.ENABLE_REQUESTER_SIGNATURE;
                boolean ENABLE_PROVIDER_SIGNATURE = row.ENABLE_PROVIDER_SIGNATURE;
                boolean ENABLE_WITNESS_1_SIGNATURE = row.ENABLE_WITNESS_1_SIGNATURE;
                boolean ENABLE_WITNESS_2_SIGNATURE = row.ENABLE_WITNESS_2_SIGNATURE;
                boolean ENABLE_GUARDIAN_SIGNATURE = row.ENABLE_GUARDIAN_SIGNATURE;

                // A clicked view id of 2 takes the delete path; every other id opens the form for
                // editing.
                if (v.getId() == 2) {

                    new AlertDialog.Builder(ConsentFormList.this)
                            .setTitle("Delete Consent")
                            .setMessage("This step would delete all associated data and is not reversible, proceed to permanently delete consent and its data? ")
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    // Shown before the request is queued, and dismissed by
                                    // whichever callback answers.
                                    pd.show();

                                    // The URL is ApiService.deleteConsentDesign followed by the
                                    // form id, "/" and the user id. For example, form 7 and user 5
                                    // end it with 7/5.
                                    StringRequest stringRequest = new StringRequest(Request.Method.GET, ApiService.deleteConsentDesign + String.valueOf(CONSENT_FORM_ID) + "/" + UserId,
                                            new Response.Listener<String>() {
                                                @Override
                                                public void onResponse(String response) {

                                                    Log.d("Response", response);
                                                    pd.dismiss();
                                                    // Only a body of "true", in any letter case, counts
                                                    // as a deletion. The row at the captured position is
                                                    // then removed and the list redrawn. Any other body
                                                    // leaves the list unchanged and shows a toast.
                                                    if (response.equalsIgnoreCase("true")) {
                                                        consentListRows.remove(position);
                                                        mAdapter.notifyDataSetChanged();
                                                        Toast.makeText(getApplicationContext(), "Consent form Deleted", Toast.LENGTH_LONG).show();
                                                    }
                                                    else{
                                                        Toast.makeText(getApplicationContext(), "Consent form not deleted ", Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            },
                                            new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError error) {
                                                    // The dialog is dismissed only while showing, so an
                                                    // error that arrives after it closed does nothing
                                                    // more.
                                                    if (pd.isShowing()) {
                                                        pd.dismiss();
                                                    }

                                                    // A timeout is recognized by the error's toString
                                                    // text and gets a dialog whose Retry button reloads
                                                    // the whole list from the server. Every other
                                                    // failure only shows a toast.
                                                    if (error.toString().equalsIgnoreCase("com.android.volley.TimeoutError")) {
                                                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ConsentFormList.this);
                                                        alertDialogBuilder.setTitle("ERROR !!");
                                                        alertDialogBuilder.setMessage("Sorry there was an error getting data from the Internet.\nNetwork Unavailable!");
                                                        alertDialogBuilder.setPositiveButton("Retry",new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog,int which) {
                                                                dialog.dismiss();
                                                                getAllConsentFormsFromServer();
                                                            }
                                                        });
                                                        AlertDialog alertDialog = alertDialogBuilder.create();
                                                        alertDialog.show();
                                                    } else {
                                                        Toast.makeText(getApplicationContext(), "Network Unavailable!", Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            }
                                    );

                                    //setting retry policy of request
                                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                                    // below line is to create a variable
                                    // for request queue for my volley request.
                                    RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());

                                    // In this method we are calling a method to add
                                    // our string request to our request queue.
                                    requestQueue.add(stringRequest);

                                }})
                            .setNegativeButton(android.R.string.no, null).show();
                } else {

                    Intent intent = new Intent(ConsentFormList.this, CreateConsentForm.class);

                    // The extra names match the row field names, so the receiving activity reads
                    // each value under the same key.
                    intent.putExtra("CONSENT_FORM_ID", CONSENT_FORM_ID);
                    intent.putExtra("FORM_NAME", FORM_NAME);
                    intent.putExtra("CONSENT_TEXT", CONSENT_TEXT);
                    intent.putExtra("AGREEMENT_TEXT", AGREEMENT_TEXT);
                    intent.putExtra("REQUESTER_TERM", REQUESTER_TERM);
                    intent.putExtra("PROVIDER_TERM", PROVIDER_TERM);
                    intent.putExtra("REQUESTER_FNAME", REQUESTER_FNAME);
                    intent.putExtra("REQUESTER_LNAME", REQUESTER_LNAME);
                    intent.putExtra("REQUESTER_EMAIL", REQUESTER_EMAIL);
                    intent.putExtra("WITNESS_1_NAME", WITNESS_1_NAME);
                    intent.putExtra("WITNESS_2_NAME", WITNESS_2_NAME);
                    intent.putExtra("GUARDIAN_NAME", GUARDIAN_NAME);
                    intent.putExtra("ENABLE_REQUESTER_SIGNATURE", ENABLE_REQUESTER_SIGNATURE);
                    intent.putExtra("ENABLE_PROVIDER_SIGNATURE", ENABLE_PROVIDER_SIGNATURE);
                    intent.putExtra("ENABLE_WITNESS_1_SIGNATURE", ENABLE_WITNESS_1_SIGNATURE);
                    intent.putExtra("ENABLE_WITNESS_2_SIGNATURE", ENABLE_WITNESS_2_SIGNATURE);
                    intent.putExtra("ENABLE_GUARDIAN_SIGNATURE", ENABLE_GUARDIAN_SIGNATURE);

                    // Finishing removes this list from the back stack. Coming back therefore means
                    // a new launch, which reloads the rows from the server.
                    startActivity(intent);
                    finish();
                }
            }
        });


        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        detect = new ConnectionDetector(this);
        // The request is only queued here. Its callback runs on the main thread after onCreate
        // returns, so the adapter set on the next line is already in place.
        getAllConsentFormsFromServer();
        recyclerView.setAdapter(mAdapter);
    }

    private void getAllConsentFormsFromServer() {

        pd.show();
        // The URL is ApiService.getAllConsentForms followed by the user id and "/0/0". For
        // example, user 5 ends it with 5/0/0.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, ApiService.getAllConsentForms + UserId + "/0/0",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismisses the dialog before parsing, so a parse failure does not leave
                        // it on screen.
                        pd.cancel();
                        Log.d("Response", response);

                        try {
                            JSONArray jArray = new JSONArray(response);
                            // The list is cleared before parsing, so a reload replaces the rows
                            // instead of adding to them.
                            consentListRows.clear();
                            //Check for no consent forms found
                            JSONObject consentObject = jArray.getJSONObject(0);
                            // A first element whose CONSENT_FORM_ID is JSON null, which toString
                            // renders as "null", is treated as "no forms". getInt then throws on
                            // that element in the loop, so the catch leaves the list empty. An
                            // empty array makes getJSONObject(0) throw with the same empty result.
                            String CONSENT_FORM_ID = consentObject.get("CONSENT_FORM_ID").toString();

                            if (CONSENT_FORM_ID.equals("null")) {
                                tvNoFormFound = (TextView) findViewById(R.id.tvNoFormFound);
                                tvNoFormFound.setVisibility(View.VISIBLE);
                                Toast.makeText(getApplicationContext(), "No Consent form", Toast.LENGTH_LONG).show();
                            }
                            // Rows keep the array order, so adapter positions map straight to
                            // array indexes. Each key must be present with the right type.
                            // Otherwise parsing stops at that element, and the rows added before
                            // it are kept.
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject questionObject = jArray.getJSONObject(i);
                                //Add the data to the consent list.
                                ConsentListRow consentListRow = new ConsentListRow(
                                        questionObject.getInt("CONSENT_FORM_ID"),
                                        questionObject.getString("FORM_NAME"),
                                        questionObject.getString("CONSENT_TEXT"),
                                        questionObject.getString("AGREEMENT_TEXT"),
                                        questionObject.getString("REQUESTER_TERM"),
                                        questionObject.getString("PROVIDER_TERM"),
                                        questionObject.getString("REQUESTER_FNAME"),
                                        questionObject.getString("REQUESTER_LNAME"),
                                        questionObject.getString("REQUESTER_EMAIL"),
                                        questionObject.getString("WITNESS_1_NAME"),
                                        questionObject.getString("WITNESS_2_NAME"),
                                        questionObject.getString("GUARDIAN_NAME"),
                                        questionObject.getBoolean("ENABLE_REQUESTER_SIGNATURE"),
                                        questionObject.getBoolean("ENABLE_PROVIDER_SIGNATURE"),
                                        questionObject.getBoolean("ENABLE_WITNESS_1_SIGNATURE"),
                                        questionObject.getBoolean("ENABLE_WITNESS_2_SIGNATURE"),
                                        questionObject.getBoolean("ENABLE_GUARDIAN_SIGNATURE")
                                );
                                // The rows held were cleared above, so a reload does not repeat them.
                                consentListRows.add(consentListRow);

                            }
                            Log.d("JSON Response:", response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after both a successful parse and a parse failure, so the view
                        // always matches consentListRows, even when it was cleared and left empty.
                        mAdapter.notifyDataSetChanged();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request shows the raw error text and leaves the rows already
                        // listed untouched.
                        Toast.makeText(ConsentFormList.this, error.toString(), Toast.LENGTH_LONG).show();
                        pd.cancel();
                    }
                }
        );

        // below line is to create a variable
        // for request queue for my volley request.
        RequestQueue requestQueue = Volley.newRequestQueue(ConsentFormList.this);

        // In this method we are calling a method to add
        // our string request to our request queue.
        requestQueue.add(stringRequest);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.tvBack:

                // This goes to ManageSurvey, while back_click and onBackPressed go to
                // MainActivity.
                Intent i = new Intent(ConsentFormList.this, ManageSurvey.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();

                break;
            default:
                break;
        }
    }

    public void back_click(View v) {

        // Same navigation as onBackPressed: MainActivity with CLEAR_TOP, then finish.
        Intent i1 = new Intent(ConsentFormList.this, MainActivity.class);

        i1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i1);
        finish();

    }

    @Override
    public void onBackPressed() {

        Intent i1 = new Intent(ConsentFormList.this, MainActivity.class);

        // CLEAR_TOP removes the activities above an existing MainActivity in the task instead of
        // stacking a new copy on top, and finish drops this list as well.
        i1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i1);
        finish();

    }
}
