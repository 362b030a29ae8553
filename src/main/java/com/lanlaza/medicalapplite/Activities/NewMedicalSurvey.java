/*
 * Screen for creating a new medical survey form or editing an existing one. onCreate decides the
 * mode from the intent extras, fills the fields in edit mode, and tracks the two signature
 * checkboxes in enableCusSign and enableRepSign. submit_click checks that the fields are filled
 * in, shows the progress dialog and starts SubmissionTask. The task reads the form fields and
 * flags, posts them as twelve form-encoded pairs and hands the reply text to onPostExecute, which
 * either moves on or offers a retry. submit_click must create model before the task runs, because
 * doInBackground reads it.
 */
package com.lanlaza.medicalapplite.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanlaza.medicalapplite.ApiService;
import com.lanlaza.medicalapplite.ConnectionDetector;
import com.lanlaza.medicalapplite.Models.Question;
import com.lanlaza.medicalapplite.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class NewMedicalSurvey extends Activity implements AdapterView.OnItemSelectedListener {
    EditText etFormName, etDesc, etEmail, etUndertakingText;
    TextView title;
    ConnectionDetector detect;
        /**
         * Values from the edit-mode intent extras; these are only used to prefill the fields in
         * onCreate.
         */
        String description, collectedResponseEmail, agreementText;
    /**
     * Signature flags as they came in the intent; onCreate copies them into enableCusSign and
     * enableRepSign, which are what gets sent.
     */
    boolean enableCustomerSignature, enableRepresentativeSignature;
    Spinner spinnerOsVersions;
    String surveyTitle, UserName, UserId;
    ProgressDialog pd;
    private CheckBox cbCusSign, cbRepSign;
    Question questions[];
    JSONObject model;
    ArrayList<NameValuePair> nameValuePairs;
    HttpPost request;
    AlertDialog alert;
    Button btSubmit;

    // Activity Variables
    SimpleDateFormat sdf; // for changing date format
    /**
     * A surveyId of 0 marks a new survey; it is sent as SURVEY_ID and picks the success message
     * and the screen that follows.
     */
    int surveyId = 0,catId;
    /**
     * Spinner selection state, updated only by onItemSelected; the defaults apply until an item is
     * chosen.
     */
    String selected_title_id = "1", selected_title = " ";
    List<String> titles = null;
    List<String> titles_ids = null;

    /**
     * enableCusSign and enableRepSign hold the current checkbox state that doInBackground sends;
     * isValidEmail is reset on every email edit.
     */
    Boolean isValidFName = true,isValidLName=true,isValidEmail=true,
            enableCusSign=false,enableRepSign=false;

    // Shared Preferenes
    SharedPreferences prefs;
    SharedPreferences.Editor edit;
    String params,formStatus,selState; // selState store the currently selected survey title

    InputMethodManager mgr; // Input Method Manager for Control on Keyboard

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_survey);

        // Initialize
        etFormName = (EditText) findViewById(R.id.etFormName);
        etDesc = (EditText) findViewById(R.id.etDescription);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etUndertakingText = (EditText) findViewById(R.id.etUndertaking);

        // InputMethodManager to control Keyboard
        mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Email Checking
        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every change to the email text, so the error marker appears or clears as
                // the user types.
                Is_Valid_Email(etEmail);
            }
        });

        // Close Keyboard
        mgr.hideSoftInputFromWindow(etEmail.getWindowToken(), 0);

        cbCusSign = (CheckBox) findViewById(R.id.cbCusSign);
        // The click listener fires only on user taps; edit mode sets enableCusSign itself.
        cbCusSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((CheckBox) v).isChecked()) {
                    enableCusSign = true;
                } else {
                    enableCusSign = false;
                }
            }
        });

        cbRepSign = (CheckBox) findViewById(R.id.cbRepSign);
        cbRepSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((CheckBox) v).isChecked()) {
                    enableRepSign = true;
                } else {
                    enableRepSign = false;
                }

            }
        });

        Intent intent = getIntent();
        // The default of 12 means a missing SURVEY_ID extra takes the edit branch. There, the
        // second read uses default 0, so surveyId becomes 0 and the screen still opens as new, but
        // the text fields come from getStringExtra and may be null.
        if (intent.getIntExtra("SURVEY_ID", 12) == 0) {

            surveyId = 0;
            surveyTitle = "";
            description = "";
            collectedResponseEmail = "";
            catId=0;


        } else {

            // Edit mode: every value that is later sent comes from these extras. CAT_ID must be
            // passed too, or 0 is posted.
            surveyId = intent.getIntExtra("SURVEY_ID", 0);
            catId = intent.getIntExtra("CAT_ID", 0);
            surveyTitle = intent.getStringExtra("NAME");
            description = intent.getStringExtra("DESCRIPTION");
            collectedResponseEmail = intent.getStringExtra("COLLECTED_RESPONSES_EMAIL");
            agreementText = intent.getStringExtra("AGREEMENT_TEXT");
            enableCustomerSignature = intent.getBooleanExtra("ENABLE_CUSTOMER_SIGNATURE", false);
            enableRepresentativeSignature = intent.getBooleanExtra("ENABLE_REPRESENTATIVE_SIGNATURE", false);




        }

        //Shared Preference
        prefs = getSharedPreferences("MedicalApplication", MODE_PRIVATE);
        // The editor is kept but nothing shown writes through it; formStatus and the user values
        // are only read.
        edit = prefs.edit();

        formStatus = prefs.getString("SURVEYFORMSTATUS", "");

        UserId = prefs.getString("USER_ID", "");
        // USER_ID is posted as CREATED_BY; if it was never stored, an empty string is sent.
        UserName = prefs.getString("USERNAME", "");

        title = (TextView) findViewById(R.id.textView1);
        // The mode is tested on surveyId, not on the extra, so the missing-extra case described
        // above also gets the new-survey title.
        if (surveyId <= 0) {
            // New Medical History Form
            title.setText("New Medical Survey");
        } else {
            title.setText("Edit Medical Survey");
            etFormName.setText(surveyTitle);
            etDesc.setText(description);
            etEmail.setText(collectedResponseEmail);
            etUndertakingText.setText(agreementText);
            // The flags are copied before setChecked because setChecked does not fire the click
            // listeners that normally keep them in step.
            enableCusSign = enableCustomerSignature;
            cbCusSign.setChecked(enableCusSign);
            enableRepSign = enableRepresentativeSignature;
            cbRepSign.setChecked(enableRepSign);

        }
        btSubmit = (Button) findViewById(R.id.tvSubmit);
        pd = new ProgressDialog(this);
        detect = new ConnectionDetector(this);




    }

    // SPINNER CODE

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes titles_ids and titles together, so both lists must be filled in the
        // same order as the spinner's items before a selection happens.
        spinnerOsVersions.setSelection(position);
        selected_title_id = titles_ids.get(position).toString();
        selected_title = titles.get(position).toString();
        selState = (String) spinnerOsVersions.getSelectedItem();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    // SPINNER CODE ENDS


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }




    //******************************
    // on Clicking Button Submit
    public void submit_click(View v) {
        // A fresh, empty JSONObject on each tap; doInBackground reads it into params, so it must
        // exist before the task starts.
        model = new JSONObject();

        // All four text fields must be non-empty. The signature checkboxes are optional, and the
        // spinner selection is not checked.
        if (!TextUtils.isEmpty(etFormName.getText().toString()) &&
                !TextUtils.isEmpty(etDesc.getText().toString()) && !TextUtils.isEmpty(etEmail.getText().toString())
                && !TextUtils.isEmpty(etUndertakingText.getText().toString())) {

                // Check for Email
                if (!isEmailValid(etEmail.getText().toString())) {
                    // A bad address blocks submission here even though the text watcher has
                    // already flagged it, because the watcher only marks the field.
                    etEmail.setError("Invalid Email Address");
                    isValidEmail = false;
                }else
                    {

                try {
                    // submit_click is already on the UI thread, so this Runnable runs straight
                    // away and the dialog shows before the task starts.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            pd.setMessage("Processing- Please wait...");
                            // The dialog cannot be cancelled; only onPostExecute dismisses it.
                            pd.setCancelable(false);
                            pd.show();
                        }
                    });

                    // Call Http task in.background
                    new SubmissionTask().execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
             }
            } else {
            // Please Fill all the Fields First

            Toast.makeText(NewMedicalSurvey.this, "Please fill the required fields first!!!", Toast.LENGTH_SHORT).show();
        }

    }


    public void back_click(View v) {

    // CLEAR_TOP brings back an existing ManageSurvey and removes the screens above it, instead of
    // stacking a new copy.
    Intent intent = new Intent(this, ManageSurvey.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
    finish();
}

    @Override
    public void onBackPressed() {

        // Same route as back_click, so the system back key and the on-screen back button lead to
        // the same place.
        Intent intent = new Intent(this, ManageSurvey.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    // Http task Service call
    class SubmissionTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(final String s) {
            super.onPostExecute(s);

            // The dialog is dismissed before any branch, so it never stays up whatever the result.
            if (pd.isShowing()) {
                pd.dismiss();
            }
            Log.e("jordan", "in submission task s is:" + s);
            // Medical Survey Row Inserted | Updated
            if (s != null && s.trim().matches("\\d{1,9}") && Integer.valueOf(s.trim()) > 0)
            {
                AlertDialog sub_alertDialog = new AlertDialog.Builder(NewMedicalSurvey.this).create();
                // Setting Dialog Title
                sub_alertDialog.setTitle("Submission Confirmation");
                // Setting Dialog Message

                if (surveyId > 0)
                    sub_alertDialog.setMessage("Medical Survey edited Successfully.");
                else
                    sub_alertDialog.setMessage("New Medical Survey Submitted Successfully.");

                // Setting OK Button

                sub_alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // After New Survey Inserted -- Fetch formQuestions
                        if(surveyId>0)
                        {
                            Intent intent = new Intent(NewMedicalSurvey.this,  ManageSurvey.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();

                        }else {
                            Intent intent = new Intent(NewMedicalSurvey.this, MedicalFormQuestionsList.class);
                            // The untrimmed reply string, with the newline added by the reader, is
                            // passed as a String extra.
                            intent.putExtra("SURVEY_ID", s);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }

                    }
                });
                // Showing Alert Message
                sub_alertDialog.show();
            }
            else // Medical Survey Not Inserted
                {
                    // Reached when the reply is null (no connection or a request error) or is not
                    // a positive number, so an edit that fails also shows the "New Medical Survey"
                    // wording.
                    AlertDialog sub_alertDialog = new AlertDialog.Builder(NewMedicalSurvey.this).create();
                    // Setting Dialog Title
                    sub_alertDialog.setTitle("Error!!!!");
                    // Setting Dialog Message

                    sub_alertDialog.setMessage("New Medical Survey not submitted.Please try again");

                    // Setting Retry Button

                    sub_alertDialog.setButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            // The restart carries this screen's extras, so an edit stays an edit of
                            // the same survey.
                            Intent intent = new Intent(NewMedicalSurvey.this,  NewMedicalSurvey.class).putExtras(getIntent());
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();

                        }
                    });
                    // Showing Alert Message
                    sub_alertDialog.show();
                }


        }

        @Override
        protected String doInBackground(Void... voids) {
            String result = null;

            // A new request is built on each run and stored in the field that the rest of this
            // method uses.
            request = new HttpPost(ApiService.insertUpdateSurveyDesign);
            Log.e("jordan", "request iz" + request.toString());
            Log.e("jordan", "request iz" + ApiService.insertUpdateSurveyDesign + "");
            // model is always the empty object made in submit_click, so params is "{}"; it is not
            // added to the request.
            params = model.toString();


            // The capacity matches the twelve pairs added below. SURVEY_ID is 0 for a new survey
            // and the loaded id for an edit.
            nameValuePairs = new ArrayList<NameValuePair>(12);

            nameValuePairs.add(new BasicNameValuePair("SURVEY_ID", Integer.toString(surveyId)));
            nameValuePairs.add(new BasicNameValuePair("CAT_ID", Integer.toString(catId)));
            nameValuePairs.add(new BasicNameValuePair("THEME_ID", Integer.toString(0)));
            // The field text is read when the task runs, so it reflects what is on screen at that
            // moment.
            nameValuePairs.add(new BasicNameValuePair("NAME", etFormName.getText().toString()));
            nameValuePairs.add(new BasicNameValuePair("DESCRIPTION", etDesc.getText().toString()));
            nameValuePairs.add(new BasicNameValuePair("CREATED_BY", UserId));
            // Booleans are sent as the strings "true" or "false" from String.valueOf. THEME_ID is
            // always "0".
            nameValuePairs.add(new BasicNameValuePair("IS_ARCHIVED", String.valueOf(false)));
            nameValuePairs.add(new BasicNameValuePair("COLLECTED_RESPONSES_EMAIL", etEmail.getText().toString()));  // *** Email
            nameValuePairs.add(new BasicNameValuePair("IS_MEDICAL_HISTORY_FORM", "true"));  // ****  Set it to True
            // These flags start from the loaded values and follow user taps on the checkboxes.
            nameValuePairs.add(new BasicNameValuePair("ENABLE_CUSTOMER_SIGNATURE", String.valueOf(enableCusSign))); // Check box
            nameValuePairs.add(new BasicNameValuePair("ENABLE_REPRESENTATIVE_SIGNATURE", String.valueOf(enableRepSign))); // Check box
            nameValuePairs.add(new BasicNameValuePair("AGREEMENT_TEXT", etUndertakingText.getText().toString())); //Text box -Edittext etUndertakingText

            Gson gsonn = new GsonBuilder().setPrettyPrinting().create();

            // Pretty-printed JSON of the pairs, used only for the log line below.
            String json11 = gsonn.toJson(nameValuePairs);
            Log.e("Robin NewMedSurvey","NewMedSurvey:" +json11);

            try {
                // If encoding fails, the request is still sent without a body, and the server's
                // reply decides the outcome.
                request.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            } catch (UnsupportedEncodingException e) {

                e.printStackTrace();
            }


            try {
                // With no connection, nothing is sent and result stays null, which onPostExecute
                // treats as a failure.
                if (detect.isConnectingToInternet()) {
                    HttpClient client = new DefaultHttpClient();
                    try {
                        HttpResponse response = client.execute(request);
                        HttpEntity entity = response.getEntity();
                        InputStream inputStream = entity.getContent();
                        // The reply is decoded as ISO-8859-1 with a buffer of 8 characters. Every
                        // line, including the last, gets a trailing newline, so callers must trim
                        // before checking the number.
                        BufferedReader bReader = new BufferedReader(
                                new InputStreamReader(inputStream, "iso-8859-1"),
                                8);
                        StringBuilder sBuilder = new StringBuilder();
                        String line = null;
                        while ((line = bReader.readLine()) != null) {
                            sBuilder.append(line + "\n");
                        }


                        // The stream is closed only on the success path; an IOException while
                        // reading skips this close.
                        inputStream.close();
                        result = sBuilder.toString();

                    } catch (ClientProtocolException e) {

                        // Protocol and IO errors are logged and leave result null, so the user
                        // sees the retry dialog rather than a crash.
                        e.printStackTrace();
                    } catch (IOException e) {

                        e.printStackTrace();
                    }


                } else {
                    // This second check has no effect on the outcome; result stays null.
                    detect.isConnectingToInternet();
                }

            } catch (Exception e) {

            }

            // Returns the full reply text, or null when nothing was received.
            return result;
        }
    }

    public void Is_Valid_Email(EditText edt) {
        // toString never returns null, so the pattern test alone decides the result. An empty
        // field is flagged as invalid here, while submit_click catches it earlier with its own
        // check.
        if (edt.getText().toString() == null || !isEmailValid(edt.getText().toString())) {
            edt.setError("Invalid Email Address");
            isValidEmail = false;
        } else {
            isValidEmail = true;
        }
    }

    boolean isEmailValid(CharSequence email) {
        // Uses Android's built-in address pattern, which must match the whole text; trailing
        // spaces make an otherwise valid address fail.
        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

}
