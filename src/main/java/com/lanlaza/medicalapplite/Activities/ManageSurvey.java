/*
 * Loads the user's surveys in a background task into two parallel lists, rows for the adapter and
 * category ids, and shows them in a RecyclerView. One click listener serves every row button: it
 * finds the tapped row's position and branches on the button's id. Deleting sends a Volley request
 * and reloads the list on success. The load task and the delete request share one progress dialog.
 * Back returns to MainActivity and clears the screens above it.
 */
package com.lanlaza.medicalapplite.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lanlaza.medicalapplite.Adapters.MedicalSurveysArrayAdapter;
import com.lanlaza.medicalapplite.ApiService;
import com.lanlaza.medicalapplite.Models.MedicalSurveysRow;
import com.lanlaza.medicalapplite.R;
import com.lanlaza.medicalapplite.WebApiCaller;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the medical surveys of the saved USER_ID. The row buttons (ids 1, 2 and 3, set by
 * MedicalSurveysArrayAdapter) open the survey's questions, open its info for editing, or delete it
 * on the server.
 */
public class ManageSurvey extends Activity {

    /**
     * Shown by GetSurveysTask.onPreExecute and deleteSurvey, and dismissed when each finishes,
     * whether it succeeds or fails.
     */
    ProgressDialog pd;
    /**
     * Empty when no USER_ID is saved. It is appended to both the survey list request and the
     * delete URL.
     */
    String UserId;
    /**
     * Kept in the same order as catIds, so one adapter position indexes both lists. It is passed
     * to the adapter, which is notified after each refill.
     */
    private List<MedicalSurveysRow> medicalSurveysRows = new ArrayList<>();
    // CAT_ID of each row, which MedicalSurveysRow does not hold but NewMedicalSurvey posts back.
    private List<Integer> catIds = new ArrayList<>();
    private RecyclerView recyclerView;
    private MedicalSurveysArrayAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_survey);
        // Read once per onCreate, so a user change elsewhere is not seen until this screen is
        // created again.
        UserId = getSharedPreferences("MedicalApplication", MODE_PRIVATE).getString("USER_ID", "");

        // Not cancelable, so the screen can't be used while a load or delete is running.
        pd = new ProgressDialog(this);
        pd.setTitle("Loading");
        pd.setMessage("Please wait...");
        pd.setCancelable(false);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mAdapter = new MedicalSurveysArrayAdapter(getApplicationContext(), medicalSurveysRows, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Walk up to the row view that is a direct child of the RecyclerView
                View itemView = v;
                // Example: a button inside a LinearLayout inside the row view climbs from the
                // LinearLayout to the row, stops when the next parent is the RecyclerView, and
                // leaves itemView as the row. v must sit inside one of the RecyclerView's rows.
                for (View parent = (View) v.getParent(); !(parent instanceof RecyclerView); parent = (View) parent.getParent()) {
                    itemView = parent;
                }
                // This position indexes medicalSurveysRows and catIds alike, because onPostExecute
                // fills both in the same order.
                int position = recyclerView.getChildAdapterPosition(itemView);
                final MedicalSurveysRow row = medicalSurveysRows.get(position);

                if (v.getId() == 1) {
                    Intent intent = new Intent(ManageSurvey.this, MedicalFormQuestionsList.class);
                    intent.putExtra(MedicalFormQuestionsList.KEY_ID, row.getId());
                    startActivity(intent);
                } else if (v.getId() == 2) {
                    // NewMedicalSurvey reads SURVEY_ID and CAT_ID as ints.
                    Intent intent = new Intent(ManageSurvey.this, NewMedicalSurvey.class);
                    // The id is held as a string, so "17" is sent as the int 17.
                    intent.putExtra("SURVEY_ID", Integer.parseInt(row.getId()));
                    intent.putExtra("CAT_ID", catIds.get(position));
                    intent.putExtra("NAME", row.getTitle());
                    intent.putExtra("DESCRIPTION", row.getDesc());
                    intent.putExtra("COLLECTED_RESPONSES_EMAIL", row.getEmail());
                    intent.putExtra("AGREEMENT_TEXT", row.getUndertaking());
                    intent.putExtra("ENABLE_CUSTOMER_SIGNATURE", (boolean) row.getEnableCusSign());
                    intent.putExtra("ENABLE_REPRESENTATIVE_SIGNATURE", (boolean) row.getEnableRepSign());
                    startActivity(intent);
                } else {
                    // Any id other than 1 and 2 lands here. Only Yes deletes; the No button has no
                    // listener and just closes the dialog.
                    new AlertDialog.Builder(ManageSurvey.this)
                            .setTitle("Delete Survey")
                            .setMessage("This step would delete all associated data and is not reversible, proceed to permanently delete survey and its data? ")
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    deleteSurvey(row.getId());
                                }
                            })
                            .setNegativeButton(android.R.string.no, null).show();
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setAdapter(mAdapter);
        new GetSurveysTask().execute();
    }

    /**
     * Reloads the list only when the server answers "true". Any other answer and any network error
     * leave the list as it is and only show a toast.
     */
    private void deleteSurvey(String surveyId) {
        pd.show();
        // Example: survey id 17 and UserId "5" give deleteSurvey + "17/5".
        StringRequest stringRequest = new StringRequest(Request.Method.GET, ApiService.deleteSurvey + surveyId + "/" + UserId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pd.dismiss();
                        // The comparison ignores case, so "TRUE" also counts as success.
                        if (response.equalsIgnoreCase("true")) {
                            Toast.makeText(getApplicationContext(), "Survey Deleted", Toast.LENGTH_LONG).show();
                            // A new task each time, because an AsyncTask instance can run only
                            // once.
                            new GetSurveysTask().execute();
                        } else {
                            Toast.makeText(getApplicationContext(), "Survey not deleted", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pd.dismiss();
                        Toast.makeText(getApplicationContext(), "Network Unavailable!", Toast.LENGTH_LONG).show();
                    }
                }
        );
        // Allows 30 seconds per attempt, with Volley's default retry count and backoff.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Builds a new request queue for each delete instead of reusing one.
        Volley.newRequestQueue(getApplicationContext()).add(stringRequest);
    }

    private class GetSurveysTask extends AsyncTask<Void, Void, JSONArray> {

        @Override
        protected void onPreExecute() {
            pd.show();
        }

        @Override
        protected JSONArray doInBackground(Void... params) {
            // An empty array when the request fails.
            return new WebApiCaller().getAllForms(UserId);
        }

        @Override
        protected void onPostExecute(JSONArray array) {
            pd.dismiss();
            // Both lists are cleared first, so a reload after a delete does not duplicate rows.
            medicalSurveysRows.clear();
            catIds.clear();
            // A survey missing SURVEY_ID, NAME, DESCRIPTION or COLLECTED_RESPONSES_EMAIL throws
            // before its row is added, which ends the loop and keeps the earlier rows. The opt*
            // reads give "", false or 0 instead of throwing, so catIds stays the same length as
            // the rows.
            try {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject survey = array.getJSONObject(i);
                    medicalSurveysRows.add(new MedicalSurveysRow(
                            survey.getString("SURVEY_ID"),
                            survey.getString("NAME"),
                            survey.getString("DESCRIPTION"),
                            survey.getString("COLLECTED_RESPONSES_EMAIL"),
                            survey.optString("AGREEMENT_TEXT"),
                            survey.optBoolean("ENABLE_CUSTOMER_SIGNATURE"),
                            survey.optBoolean("ENABLE_REPRESENTATIVE_SIGNATURE")));
                    catIds.add(survey.optInt("CAT_ID"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The empty-state text also shows when the request fails, since that returns an empty
            // array.
            findViewById(R.id.tvNoFormFound).setVisibility(medicalSurveysRows.isEmpty() ? View.VISIBLE : View.GONE);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void create_click(View v) {
        // SURVEY_ID 0 opens NewMedicalSurvey blank, as a new survey.
        startActivity(new Intent(this, NewMedicalSurvey.class).putExtra("SURVEY_ID", 0));
    }

    public void back_click(View v) {
        onBackPressed();
    }

    /**
     * CLEAR_TOP brings an existing MainActivity forward and removes the screens above it, and
     * finish() ends this one. back_click goes through the same path.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
