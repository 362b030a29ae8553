/*
 * Runs a screen for creating a new consent form or editing an existing one: a rich-text editor
 * holds the consent body, and plain fields hold the undertaking, party terms and witness and
 * guardian names, beside five signature checkboxes. onCreate reads theme options from the intent
 * or saved state, sets up the RTManager editor and toolbars, and reads the user id from shared
 * preferences. If CONSENT_FORM_ID is above 0 it loads that form through a Volley GET; otherwise it
 * starts blank with formId "0". The five signature flags mirror the checkboxes and are set by
 * clicks, by the load handler and by state restore. submit_click checks that every text field is
 * filled, shows the shared progress dialog and runs SubmissionTask, which POSTs the form as JSON
 * and then shows a result dialog whose button returns to ConsentFormList.
 */
package com.lanlaza.medicalapplite.Activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipDescription;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.onegravity.rteditor.RTEditText;
import com.onegravity.rteditor.RTManager;
import com.onegravity.rteditor.RTToolbar;
import com.onegravity.rteditor.api.RTApi;
import com.onegravity.rteditor.api.RTMediaFactoryImpl;
import com.onegravity.rteditor.api.RTProxyImpl;
import com.onegravity.rteditor.api.format.RTFormat;
import com.lanlaza.medicalapplite.ApiService;
import com.lanlaza.medicalapplite.ConnectionDetector;
import com.lanlaza.medicalapplite.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All screen state lives in fields shared by onCreate, the listeners, SubmissionTask and the load
 * callbacks. On submit, the five enable flags are sent, not the checkboxes' current state.
 */
public class CreateConsentForm extends RTEditorBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // message is read from the intent only on first creation. On recreation it stays null, so
        // the editor is not reset to the intent's text.
        String message = null;
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            message = getStringExtra(intent, "message");
            mUseDarkTheme = intent.getBooleanExtra("useDarkTheme", false);
            mSplitToolbar = intent.getBooleanExtra("splitToolbar", false);
        } else {
            mUseDarkTheme = savedInstanceState.getBoolean("useDarkTheme", false);
            mSplitToolbar = savedInstanceState.getBoolean("splitToolbar", false);
        }

        // The theme is applied before super.onCreate and setContentView so that the views inflated
        // from the layout use it.
        setTheme(mUseDarkTheme ? R.style.ThemeDark : R.style.ThemeLight);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rte_demo_1);

        RTApi rtApi = new RTApi(this, new RTProxyImpl(this), new RTMediaFactoryImpl(this, true));
        // savedInstanceState is passed to RTManager as well, so it receives the same saved state
        // on recreation as the activity does.
        mRTManager = new RTManager(rtApi, savedInstanceState);

        ViewGroup toolbarContainer = (ViewGroup) findViewById(R.id.rte_toolbar_container);

        RTToolbar rtToolbarMain = (RTToolbar) findViewById(R.id.rte_toolbar);
        // Each of the three toolbars is optional in the layout. Only those that are found get
        // registered, and all of them use the same container.
        if (rtToolbarMain != null) {
            mRTManager.registerToolbar(toolbarContainer, rtToolbarMain);
        }
        RTToolbar rtToolbarCharacter = (RTToolbar) findViewById(R.id.rte_toolbar_character);
        if (rtToolbarCharacter != null) {
            mRTManager.registerToolbar(toolbarContainer, rtToolbarCharacter);
        }
        RTToolbar rtToolbarParagraph = (RTToolbar) findViewById(R.id.rte_toolbar_paragraph);
        if (rtToolbarParagraph != null) {
            mRTManager.registerToolbar(toolbarContainer, rtToolbarParagraph);
        }

        rteConsentText = (RTEditText) findViewById(R.id.etConsentText);
        mRTManager.registerEditor(rteConsentText, true);
        // Intent text is loaded as rich text into the editor, and the editor then takes focus.
        if (message != null) {
            rteConsentText.setRichTextEditing(true, message);
            Log.e("Alex: ", message);
        }
        rteConsentText.requestFocus();

        rteConsentText.addTextChangedListener(new TextWatcher() {

            String previousText;
            String newText;

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        // A missing extra gives 0, which selects the new-form branch below.
        Integer CONSENT_FORM_ID = getIntent().getIntExtra("CONSENT_FORM_ID", 0);

        prefs = this.getSharedPreferences("MedicalApplication", Context.MODE_PRIVATE);
        edit = prefs.edit();
        // An empty string results when no user id is stored; it is still sent as CREATED_BY on
        // submit.
        userId = prefs.getString("USER_ID", "");

        tvSurveyTitle = (TextView) findViewById(R.id.tvSurveyTitle);
        etFormName = (EditText) findViewById(R.id.etFormName);
        etConsentUndertaking = (EditText) findViewById(R.id.etConsentUndertaking);
        etProviderTerm = (EditText) findViewById(R.id.etProviderTerm);
        etRequesterTerm = (EditText) findViewById(R.id.etRequesterTerm);
        etWitness1Term = (EditText) findViewById(R.id.etWitness1Term);
        etWitness2Term = (EditText) findViewById(R.id.etWitness2Term);
        etGuardiansTerms = (EditText) findViewById(R.id.etGuardiansTerms);
        cbEnableProviderSignature = (CheckBox) findViewById(R.id.cbEnableProviderSignature);
        cbEnableRequesterSignature = (CheckBox) findViewById(R.id.cbEnableRequesterSignature);
        cbEnableWitness1Signature = (CheckBox) findViewById(R.id.cbEnableWitness1Signature);
        cbEnableWitness2Signature = (CheckBox) findViewById(R.id.cbEnableWitness2Signature);
        cbEnableGuardiansSignature = (CheckBox) findViewById(R.id.cbEnableGuardiansSignature);
        title = (TextView) findViewById(R.id.textView1);
        btSubmit = (Button) findViewById(R.id.tvSubmit);
        // This title stays hidden; the load handler only changes its text.
        tvSurveyTitle.setVisibility(View.GONE);

        // A single non-cancelable dialog is shared by the load and the submission. Both show it,
        // and their handlers cancel or dismiss it.
        pd = new ProgressDialog(this);
        pd.setTitle("Loading");
        pd.setMessage("Please wait...");
        pd.setCancelable(false);

        detect = new ConnectionDetector(CreateConsentForm.this);

        // In the edit path formId is the form's id until the load response handler confirms it.
        // In the new path it is "0" at once.
        if (CONSENT_FORM_ID > 0) {
            formId = String.valueOf(CONSENT_FORM_ID);
            LoadConsentDesign(CONSENT_FORM_ID);
        } else {
            formId = "0";
            title.setText("New Consent Form");
        }


        // Each of these five listeners copies its box's checked state into the matching flag on
        // click. setChecked in the load handler fires no click listener, so that handler sets the
        // flags itself.
        cbEnableProviderSignature.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (((CheckBox) v).isChecked()) {
                    enableProviderSignature = true;
                } else {
                    enableProviderSignature = false;
                }

            }
        });

        cbEnableRequesterSignature.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (((CheckBox) v).isChecked()) {
                    enableRequesterSignature = true;
                } else {
                    enableRequesterSignature = false;
                }

            }
        });

        cbEnableWitness1Signature.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (((CheckBox) v).isChecked()) {
                    enableWitness1Signature = true;
                } else {
                    enableWitness1Signature = false;
                }

            }
        });

        cbEnableWitness2Signature.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (((CheckBox) v).isChecked()) {
                    enableWitness2Signature = true;
                } else {
                    enableWitness2Signature = false;
                }

            }
        });

        cbEnableGuardiansSignature.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (((CheckBox) v).isChecked()) {
                    enableGuardiansSignature = true;
                } else {
                    enableGuardiansSignature = false;
                }

            }
        });

    }

    /**
     * These start false and change only on a checkbox click, a successful load or a restore.
     */
    boolean enableProviderSignature;
    boolean enableRequesterSignature;
    boolean enableWitness1Signature;
    boolean enableWitness2Signature;
    boolean enableGuardiansSignature;
    CheckBox cbEnableProviderSignature;
    CheckBox cbEnableRequesterSignature;
    CheckBox cbEnableWitness1Signature;
    CheckBox cbEnableWitness2Signature;
    CheckBox cbEnableGuardiansSignature;
    /**
     * formId is "0" for a new form and the server's id for an edit. It is sent as CONSENT_FORM_ID
     * and parsed with Integer.valueOf in onPostExecute, so it must stay numeric text.
     */
    String formId;
    TextView tvSurveyTitle;
    TextView tvConsentUndertaking;
    TextView tvProviderTerm;
    TextView tvRequesterTerm;
    TextView tvWitness1Term;
    TextView tvWitness2Term;
    TextView tvGuardiansTerms;
    TextView tvConsentName;
    TextView title;
    TextView tvConsentText;
    String userId;
    EditText etFormName;
    private RTEditText rteConsentText;
    EditText etConsentUndertaking;
    EditText etProviderTerm;
    EditText etRequesterTerm;
    EditText etWitness1Term;
    EditText etWitness2Term;
    EditText etGuardiansTerms;
    JSONObject mainObject;
    Button btSubmit;
    ProgressDialog pd;
    SimpleDateFormat sdf;
    /**
     * Holds the network error dialog last built by checkConnection.
     */
    AlertDialog alert;
    ConnectionDetector detect;
    private RTManager mRTManager;
    private boolean mUseDarkTheme;
    private boolean mSplitToolbar;

    /**
     * Both point to the "MedicalApplication" preferences file, opened in onCreate.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor edit;

    @Override
    protected void onPause() {
        // Dismissing here keeps the dialog from outliving the activity window. pd is kept for the
        // load or submission still running, whose handler uses it.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // pd is set to null only when it was still showing here. Because onStop usually dismisses
        // it first, the reference is usually kept.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
            pd = null;
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        // Unlike onPause and onDestroy, this dismisses whether or not the dialog is showing. pd is
        // kept, so Submit can show it again after a restart.
        if (pd != null) {
            pd.dismiss();
        }
        super.onStop();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The checkboxes come back as they were, so their flags are copied from them again.
        enableProviderSignature = cbEnableProviderSignature.isChecked();
        enableRequesterSignature = cbEnableRequesterSignature.isChecked();
        enableWitness1Signature = cbEnableWitness1Signature.isChecked();
        enableWitness2Signature = cbEnableWitness2Signature.isChecked();
        enableGuardiansSignature = cbEnableGuardiansSignature.isChecked();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shows the connection detector's error dialog only when no connection is found; when online
     * it does nothing.
     */
    private void checkConnection() {
        if (!detect.isConnectingToInternet()) {
            alert = detect.netwokErrorDialog(CreateConsentForm.this);
            alert.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are added here, and returning true lets the menu be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Every text input, including the editor's plain text, must be non-empty; the checkboxes are
     * not checked. For example, an empty Witness 2 name shows the toast and nothing is sent.
     */
    public void submit_click(View v) {
        if (!TextUtils.isEmpty(etFormName.getText().toString())
                && !TextUtils.isEmpty(rteConsentText.getText(RTFormat.PLAIN_TEXT).toString())
                && !TextUtils.isEmpty(etConsentUndertaking.getText().toString())
                && !TextUtils.isEmpty(etProviderTerm.getText().toString())
                && !TextUtils.isEmpty(etRequesterTerm.getText().toString())
                && !TextUtils.isEmpty(etWitness1Term.getText().toString())
                && !TextUtils.isEmpty(etWitness2Term.getText().toString())
                && !TextUtils.isEmpty(etGuardiansTerms.getText().toString())) {
            try {
                // A click handler already runs on the UI thread, so runOnUiThread runs this
                // Runnable at once, before the task starts.
                runOnUiThread(new Runnable() {
                    public void run() {

                        if (!pd.isShowing()) {
                            pd.show();
                        }
                    }
                });

                // A new task is created on each submit, because an AsyncTask instance can be
                // executed only once.
                new SubmissionTask().execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(CreateConsentForm.this, "Please fill the required fields first!!!", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * CLEAR_TOP returns to a ConsentFormList already on the back stack by closing the activities
     * above it, and finish removes this screen. The system back button does the same.
     */
    public void back_click(View v) {
        Intent intent = new Intent(CreateConsentForm.this, ConsentFormList.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {

        Intent intent = new Intent(CreateConsentForm.this, ConsentFormList.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();

    }

    /**
     * doInBackground builds and sends the request off the main thread and reads the activity's
     * fields as they stand at that moment. onPostExecute runs on the main thread and reports the
     * outcome.
     */
    class SubmissionTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The dialog may already be closed, since onPause and onStop dismiss it.
            if (pd.isShowing()) {
                pd.dismiss();
            }
            Log.e("sam", "in submission task s is:" + s);
            // Success means the trimmed body parses as a positive integer, e.g. " 57 " gives 57. A
            // null result (offline or an I/O error) or any other body takes the error branch.
            if (s != null && s.trim().matches("[0-9]{1,9}") && Integer.valueOf(s.trim()) > 0) {

                AlertDialog sub_alertDialog = new AlertDialog.Builder(CreateConsentForm.this).create();
                sub_alertDialog.setTitle("Submission Confirmation");

                // The message depends on formId at submit time, not on the server's reply. For
                // example, "57" gives the update text and "0" gives the creation text.
                if (Integer.valueOf(formId.trim()) > 0) {
                    sub_alertDialog.setMessage("Consent Form updated Successfully.");
                } else {
                    sub_alertDialog.setMessage("New Consent Form Created Successfully.");
                }

                // OK closes the dialog and returns to the list the same way the back button does.
                sub_alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(CreateConsentForm.this, ConsentFormList.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                });
                sub_alertDialog.show();
            } else {
                AlertDialog sub_alertDialog = new AlertDialog.Builder(CreateConsentForm.this).create();
                sub_alertDialog.setTitle("Error!!!!");

                if (Integer.valueOf(formId.trim()) > 0) {
                    sub_alertDialog.setMessage("Consent Form not updated.Please try again.");
                } else {
                    sub_alertDialog.setMessage("New Medical Survey not submitted.Please try again");
                }

                // Retry returns to the list just as OK does; the entries are not sent again.
                sub_alertDialog.setButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(CreateConsentForm.this, ConsentFormList.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                });
                sub_alertDialog.show();
            }
        }

        @Override
        protected String doInBackground(Void... s) {
            // The result stays null when offline or after an I/O error, and onPostExecute treats
            // null as failure.
            String result = null;
            //Create Main Object for Request
            JSONObject mainObject = new JSONObject();

            try {
                // The key names match those the load handler reads, including
                // ENABLE_WITNESSES_SIGNATURE for the first witness, so a loaded form is sent back
                // under the same keys.
                mainObject.put("CONSENT_FORM_ID", formId);
                mainObject.put("FORM_NAME", etFormName.getText().toString());
                // The editor's content is sent twice, once as plain text and once as HTML, taken
                // separately from RTFormat.PLAIN_TEXT and RTFormat.HTML.
                mainObject.put("CONSENT_TEXT", rteConsentText.getText(RTFormat.PLAIN_TEXT));
                mainObject.put("CONSENT_HTML", rteConsentText.getText(RTFormat.HTML));
                Log.e("alex", "html:" + rteConsentText.getText(RTFormat.HTML));
                mainObject.put("AGREEMENT_TEXT", etConsentUndertaking.getText().toString());
                mainObject.put("REQUESTER_TERM", etRequesterTerm.getText().toString());
                mainObject.put("PROVIDER_TERM", etProviderTerm.getText().toString());
                mainObject.put("CREATED_BY", userId);
                mainObject.put("ENABLE_REQUESTER_SIGNATURE", enableRequesterSignature);
                mainObject.put("ENABLE_PROVIDER_SIGNATURE", enableProviderSignature);
                mainObject.put("ENABLE_WITNESSES_SIGNATURE", enableWitness1Signature);
                mainObject.put("WITNESS_1_NAME", etWitness1Term.getText().toString());
                mainObject.put("WITNESS_2_NAME", etWitness2Term.getText().toString());
                mainObject.put("ENABLE_WITNESS_2_SIGNATURE", enableWitness2Signature);
                mainObject.put("GUARDIAN_NAME", etGuardiansTerms.getText().toString());
                mainObject.put("ENABLE_GUARDIAN_SIGNATURE", enableGuardiansSignature);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                //Check Internet Access
                if (detect.isConnectingToInternet()) {
                    Log.e("Main Object Format", "request is:" + mainObject.toString());
                    String uri = ApiService.insertUpdateConsentDesign;
                    String json = mainObject.toString();
                    try {
                        URL url = new URL(uri);
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        // Output mode, headers and method must all be set before connect, because
                        // HttpURLConnection rejects these changes once connected.
                        urlConnection.setDoOutput(true);
                        urlConnection.setRequestProperty("Content-Type", "application/json");
                        urlConnection.setRequestProperty("Accept", "application/json");
                        urlConnection.setRequestMethod("POST");
                        urlConnection.connect();

                        OutputStream outputStream = urlConnection.getOutputStream();
                        // The JSON body is written as UTF-8. Closing the writer flushes it into
                        // the request before the response is read.
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                        writer.write(json);
                        writer.close();
                        outputStream.close();

                        // For an HTTP error status getInputStream throws IOException, so a failed
                        // request leaves result null.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(
                                urlConnection.getInputStream(), "UTF-8"));
                        StringBuilder sb = new StringBuilder();
                        String line = null;
                        // readLine drops line breaks, so a reply of "57\n" becomes "57" before the
                        // numeric check.
                        while ((line = reader.readLine()) != null) {
                            sb.append(line);
                        }
                        reader.close();
                        result = sb.toString();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
            }
            return result;
        }
    }

    /**
     * Requests the form by appending its id to the endpoint; for example, id 12 adds "12" to
     * getConsentDesign. Volley delivers both callbacks on the main thread, so they can update
     * views directly, and each callback closes the progress dialog first.
     */
    private void LoadConsentDesign(int consentFormId) {
        pd.show();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, ApiService.getConsentDesign + consentFormId,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        pd.cancel();
                        Log.d("Response", response);

                        try {
                            JSONObject consentObject1 = new JSONObject(response);
                            // getInt and the getters below throw JSONException on a missing key.
                            // That skips the rest of the block, leaves the fields unfilled, and
                            // keeps the formId that onCreate set.
                            int CONSENT_FORM_ID = consentObject1.getInt("CONSENT_FORM_ID");
                            // An id of 0 or less in the reply turns the screen into a new form, so
                            // the next submit creates instead of updating.
                            if (CONSENT_FORM_ID > 0) {
                                tvSurveyTitle.setText("Edit Consent Form");
                                title.setText("Update Consent Form");
                                String FORM_NAME = consentObject1.getString("FORM_NAME");
                                String CONSENT_TEXT = consentObject1.getString("CONSENT_TEXT");
                                String CONSENT_HTML = consentObject1.getString("CONSENT_HTML");
                                String AGREEMENT_TEXT = consentObject1.getString("AGREEMENT_TEXT");
                                String REQUESTER_TERM = consentObject1.getString("REQUESTER_TERM");
                                String PROVIDER_TERM = consentObject1.getString("PROVIDER_TERM");
                                String WITNESS_1_NAME = consentObject1.getString("WITNESS_1_NAME");
                                String WITNESS_2_NAME = consentObject1.getString("WITNESS_2_NAME");
                                String GUARDIAN_NAME = consentObject1.getString("GUARDIAN_NAME");
                                boolean ENABLE_REQUESTER_SIGNATURE = consentObject1.getBoolean("ENABLE_REQUESTER_SIGNATURE");
                                boolean ENABLE_PROVIDER_SIGNATURE = consentObject1.getBoolean("ENABLE_PROVIDER_SIGNATURE");
                                boolean ENABLE_WITNESS_1_SIGNATURE = consentObject1.getBoolean("ENABLE_WITNESSES_SIGNATURE");
                                boolean ENABLE_WITNESS_2_SIGNATURE = consentObject1.getBoolean("ENABLE_WITNESS_2_SIGNATURE");
                                boolean ENABLE_GUARDIAN_SIGNATURE = consentObject1.getBoolean("ENABLE_GUARDIAN_SIGNATURE");


                                etFormName.setText(FORM_NAME);
                                // The server sends the literal text "null" when no HTML version exists
                                if (CONSENT_HTML.equals(null) || CONSENT_HTML.equals("null")) {
                                    rteConsentText.setRichTextEditing(true, CONSENT_TEXT);
                                } else {
                                    rteConsentText.setRichTextEditing(true, CONSENT_HTML);
                                }
                                etConsentUndertaking.setText(AGREEMENT_TEXT);
                                etProviderTerm.setText(PROVIDER_TERM);
                                etRequesterTerm.setText(REQUESTER_TERM);
                                etWitness1Term.setText(WITNESS_1_NAME);
                                etWitness2Term.setText(WITNESS_2_NAME);
                                etGuardiansTerms.setText(GUARDIAN_NAME);
                                // setChecked fires no click listener, so the flags are assigned
                                // explicitly below to keep them in step with the boxes.
                                cbEnableRequesterSignature.setChecked(ENABLE_REQUESTER_SIGNATURE);
                                cbEnableProviderSignature.setChecked(ENABLE_PROVIDER_SIGNATURE);
                                cbEnableWitness1Signature.setChecked(ENABLE_WITNESS_1_SIGNATURE);
                                cbEnableWitness2Signature.setChecked(ENABLE_WITNESS_2_SIGNATURE);
                                cbEnableGuardiansSignature.setChecked(ENABLE_GUARDIAN_SIGNATURE);
                                enableProviderSignature = ENABLE_PROVIDER_SIGNATURE;
                                enableRequesterSignature = ENABLE_REQUESTER_SIGNATURE;
                                enableWitness1Signature = ENABLE_WITNESS_1_SIGNATURE;
                                enableWitness2Signature = ENABLE_WITNESS_2_SIGNATURE;
                                enableGuardiansSignature = ENABLE_GUARDIAN_SIGNATURE;

                                // formId takes the id the server returned, which is the one submit
                                // will send.
                                formId = String.valueOf(CONSENT_FORM_ID);

                            } else {
                                formId = "0";
                                title.setText("New Consent Form");
                            }
                            Log.d("JSON Response:", response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // On a network or HTTP error the fields stay empty while formId keeps the
                        // requested id, so a later submit is treated as an update.
                        Toast.makeText(CreateConsentForm.this, error.toString(), Toast.LENGTH_LONG).show();
                        pd.cancel();
                    }
                });

        // A new request queue is created on every call to LoadConsentDesign.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }


    /**
     * Returns the clipboard's first item, as HTML when the clip says it has HTML and as plain text
     * otherwise. It returns "" when the clip is empty or reading it throws. Lint's NewApi warning
     * is suppressed because the newer clipboard API is used only when SDK_INT is HONEYCOMB or
     * higher.
     */
    @SuppressLint("NewApi")
    public String pasteText() {
        String copiedText = "";

        int sdk = Build.VERSION.SDK_INT;
        if (sdk < Build.VERSION_CODES.HONEYCOMB) {

            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            try {
                // String.valueOf on a null clipboard text gives the text "null", not "".
                copiedText = String.valueOf(clipboard.getText());
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            try {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard.getPrimaryClip() != null) {
                    // Only the first item of a multi-item clip is read.
                    android.content.ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);

                    Log.e("getPrimaryClipDesc", clipboard.getPrimaryClipDescription().getMimeType(0));
                    Log.e("CoerceText", String.valueOf(item.coerceToText(this)));

                    // When the clip has no HTML, getText may return null for a non-text clip. The
                    // resulting exception is caught below and copiedText stays "".
                    if (clipboard != null && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML)) {
                        copiedText = item.getHtmlText();
                    } else {
                        copiedText = item.getText().toString();
                        Log.e("HTML", "HTML not exists");

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return copiedText;
    }
}
