/*
 * Loads a saved medical history form for one patient, lets the user edit and re-sign it, and
 * submits it again. onCreate starts TheTask, which fetches the stored rows for patientId, surveyId
 * and surveyFeedbackMasterId. It fills the patient fields from the first row, builds one view
 * group per question row, and then starts Title_Task to fill the courtesy-title spinner. Signature
 * pads report back through onActivityResult, which keeps a Base64 PNG and a scaled bitmap of each
 * signature. Submitting runs submit, which builds the model JSON, writes a PDF and records it in
 * SQLite, and then SubmissionTask, which posts everything as JSON and returns to MainActivity. The
 * questions array is state shared with the dynamic views, whose listeners update it in place by
 * question index.
 */
package com.lanlaza.medicalapplite.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanlaza.medicalapplite.ApiService;
import com.lanlaza.medicalapplite.FileUploading;
import com.lanlaza.medicalapplite.Models.Question;
import com.lanlaza.medicalapplite.PDF.PDFGeneration;
import com.lanlaza.medicalapplite.R;
import com.lanlaza.medicalapplite.Sqlite.SQLiteWrapper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also listens for selections on the courtesy-title spinner, which Title_Task registers once the
 * titles have loaded.
 */
public class ExistingMedicalForm extends Activity implements AdapterView.OnItemSelectedListener {


    /**
     * Spinner holding the courtesy titles; its adapter is set only in Title_Task.onPostExecute.
     */
    Spinner spinnerOsversions;
    /**
     * Shared progress dialog: TheTask replaces this instance in its onPreExecute, submit shows it,
     * and SubmissionTask dismisses it when the post finishes.
     */
    ProgressDialog pd;
    Button bt_submit;
    TextView msg;
    /**
     * Scratch buffer for the PNG bytes of whichever signature was returned last.
     */
    byte[] byteArrayImage;
    /**
     * Last decoded full-size signature bitmap; onActivityResult Base64-encodes it unscaled.
     */
    Bitmap bmp = null;
    /**
     * cus_sig and rep_sig hold Base64 PNG text and stay empty until a pad returns; submit_click
     * tests them against the enable flags.
     */
    String html_string = "", cus_sig = "", rep_sig = "", result, foldername = "";
    /**
     * Patient and survey data built by SubmitMethod, then read by submit.onPostExecute for the PDF
     * and by SubmissionTask for the request body.
     */
    JSONObject model;
    Calendar c;
    SimpleDateFormat sdf;
    TextView dateCusSign, dateRepSign;
    /**
     * Set only when the loaded form row enables that signature pad; submit_click then requires the
     * matching signature.
     */
    boolean isEnableCusSign = false, isEnableRepSign = false;
    String surveyFeedbackMasterId, patientId;
    FileInputStream fis;
    /**
     * Decide whether SubmitMethod stores the Base64 signature or an empty string.
     */
    boolean customer_signed = false, rep_signed = false;
    /**
     * PAGE_ID, SURVEY_ID and FEEDBACK_PROVIDED_BY_USER_ID come from the first loaded row; sr_no is
     * a per-device submission counter kept in preferences.
     */
    int PAGE_ID = 1, sr_no = 0, no_of_ques, SURVEY_ID, FEEDBACK_PROVIDED_BY_USER_ID;
    String pinCode, value, surveyId;
    SharedPreferences prefs;
    /**
     * One entry per row returned by TheTask; the array index is the question index that the
     * dynamic views encode in their ids.
     */
    Question[] questions;
    /**
     * Parallel lists filled together by Title_Task, so the same position holds a title's display
     * name and its id.
     */
    List<String> titles = null, titles_ids = null;
    /**
     * Starts as "1" and is overwritten by the loaded row's TITLE_OF_COURTESY_ID before Title_Task
     * uses it to preselect the spinner.
     */
    String selected_title_id = "1", selected_title = " ";
    /**
     * Signatures scaled to 275x268 for the PDF; null until the matching pad returns.
     */
    Bitmap BITMAP_Cus_Model = null, BITMAP_Rep_Model = null;
    EditText etFirstName, etLastName, etEmail, etAddress, etCode, etPhone, etDobDay, etDobMonth, etDobYear;
    TextView tvSurveyTitle, tvCus, tvRep;
    String SURVEY_RESPONSE_COLLECTION_EMAIL_ID, selState, SURVEY_TITLE;
    String UserId, UserName, file_name = "";
    WebView wv;
    ImageView sig_cus, sig_rep;
    /**
     * Holds the text "true" or "false"; SubmissionTask picks its success message by whether it
     * contains "true".
     */
    String fileSaved = "false";
    String params = "";
    String peerPassword = "", peerName = "", peerIP = "";
    /**
     * SQLite helper used to record each generated PDF file.
     */
    SQLiteWrapper wrapper;
    FileUploading upload_file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Creates a plain dialog here; TheTask swaps in a themed one before anything shows it.
        super.onCreate(savedInstanceState);
        this.pd = new ProgressDialog(this);
        wrapper = SQLiteWrapper.getInstance(this);
        setContentView(R.layout.activity_new_medical_form);

        titles = new ArrayList<String>();
        titles_ids = new ArrayList<>();

        spinnerOsversions = (Spinner) findViewById(R.id.osversions);
        // The launching intent must carry both id extras; together with the stored SURVEY_ID they
        // form the fetch URL in TheTask.
        Bundle bundle = getIntent().getExtras();
        surveyFeedbackMasterId = bundle.getString("surveyFeedbackMasterId");
        patientId = bundle.getString("patientId");
        // USER_ID is later parsed as an integer for the PDF database row, and USERNAME is passed
        // to the PDF generator.
        prefs = getSharedPreferences("MedicalApplication", MODE_PRIVATE);
        UserId = prefs.getString("USER_ID", "");
        surveyId = prefs.getString("SURVEY_ID", "");
        UserName = prefs.getString("USERNAME", "");

        this.msg = (TextView) findViewById(R.id.txt_message);
        sig_cus = (ImageView) findViewById(R.id.cus_sig);
        sig_rep = (ImageView) findViewById(R.id.rep_sig);
        etFirstName = (EditText) findViewById(R.id.etFirstName);
        etLastName = (EditText) findViewById(R.id.etLastName);
        etPhone = (EditText) findViewById(R.id.etPhone);
        etAddress = (EditText) findViewById(R.id.etAddress);
        etCode = (EditText) findViewById(R.id.etCode);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etDobDay = (EditText) findViewById(R.id.etDobDay);
        etDobMonth = (EditText) findViewById(R.id.etDobMonth);
        etDobYear = (EditText) findViewById(R.id.etDobYear);
        tvSurveyTitle = (TextView) findViewById(R.id.tvSurveyTitle);
        bt_submit = (Button) findViewById(R.id.tvSubmit);
        dateCusSign = (TextView) findViewById(R.id.dateCusSign);
        dateRepSign = (TextView) findViewById(R.id.dateRepSign);
        tvCus = (TextView) findViewById(R.id.tvCus);
        tvRep = (TextView) findViewById(R.id.tvRep);

        // These watchers are registered before TheTask fills the fields, so the values loaded from
        // the server are validated as soon as they are set.
        etCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                Is_Valid_PostCode(etCode);
            }
        });

        etEmail.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Is_Valid_Email(etEmail);
            }
        });


        etFirstName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,

                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                Is_Valid_Person_Name(etFirstName);
            }

        });
        etLastName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,

                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                Is_Valid_Person_Name(etLastName);
            }
        });
        // Starts the load chain: TheTask fetches the form and questions, and on success starts
        // Title_Task.
        new TheTask().execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both signature pads are started with request code 1, so the "result" extra, not the
        // code, tells which pad returned.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {

                // The pad reports "cust" or "rep"; any other value, or a cancelled result, leaves
                // every signature unchanged.
                result = data.getStringExtra("result");
                if (result.equals("cust")) {
                    try {
                        // Reads the bitmap the customer pad leaves in the app's private file
                        // storage under this name.
                        fis = openFileInput("BITMAP_Cus");
                        bmp = BitmapFactory.decodeStream(fis);
                        // The scaled copy goes to the PDF; the unscaled bmp is what gets encoded
                        // for the server.
                        BITMAP_Cus_Model = Bitmap.createScaledBitmap(bmp, 275, 268, false);
                        fis.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    sig_cus.setImageBitmap(Bitmap.createScaledBitmap(bmp, 275, 268, false));

                    /**
                     *
                     * get the byte array of image drawn
                     *
                     */
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument of 100 has no effect on the output.
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byteArrayImage = baos.toByteArray();
                    // Base64.DEFAULT inserts line breaks in the encoded text; this string is sent
                    // as customerSign.
                    cus_sig = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
                    customer_signed = true;
                    c = Calendar.getInstance();
                    // The shown stamp uses the "dd MMM yyyy HH:mm" pattern, and SubmitMethod later
                    // copies this text as customerSignDateTime.
                    sdf = new SimpleDateFormat("dd MMM yyyy HH:mm");
                    dateCusSign.setText(sdf.format(c.getTime()));
                }

                // Mirrors the customer branch for the representative pad, filling rep_sig,
                // BITMAP_Rep_Model and dateRepSign.
                if (result.equals("rep")) {
                    try {
                        fis = openFileInput("BITMAP_Rep");
                        bmp = BitmapFactory.decodeStream(fis);
                        BITMAP_Rep_Model = Bitmap.createScaledBitmap(bmp, 275, 268, false);
                        fis.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    sig_rep.setImageBitmap(Bitmap.createScaledBitmap(bmp, 275, 268, false));

                    /**
                     *
                     * get the byte array of image drawn
                     *
                     */
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byteArrayImage = baos.toByteArray();
                    rep_sig = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
                    rep_signed = true;
                    c = Calendar.getInstance();
                    sdf = new SimpleDateFormat("dd MMM yyyy HH:mm");
                    dateRepSign.setText(sdf.format(c.getTime()));
                }
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view,
                               int position, long id) {
        // Keeps selected_title_id and selected_title aligned with the chosen position; this works
        // because Title_Task filled titles and titles_ids in the same order.
        spinnerOsversions.setSelection(position);
        selected_title_id = titles_ids.get(position);
        selected_title = titles.get(position);
        selState = (String) spinnerOsversions.getSelectedItem();

        //callback on selection... this method is required by the implemented AdapterView.OnItemSelectedListener
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
        //Nothing to do here, also required
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu resource is inflated, so the menu has no items.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // action_settings is consumed with no action; any other item goes to the default handling.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Handler for the submit button; it only validates, and all the work runs in the submit task.
     */
    public void submit_click(View v) {
        model = new JSONObject();
        // matches("") is true only for an empty string, so a field holding just spaces passes this
        // check.
        if (etFirstName.getText().toString().matches("") || etLastName.getText().toString().matches("")
                || etEmail.getText().toString().matches("")
                || etAddress.getText().toString().matches("")
                || etCode.getText().toString().matches("")
                || etPhone.getText().toString().matches("")
                || etDobDay.getText().toString().matches("")
                || etDobMonth.getText().toString().matches("")
                || etDobYear.getText().toString().matches("")

                ) {
            Toast.makeText(this, "Please fill the required fields first!!!", Toast.LENGTH_SHORT).show();
        } else {
            // Each pad that the loaded form enables must have produced a Base64 signature before
            // the form can be sent; disabled pads are not checked.
            if (((cus_sig == "") && isEnableCusSign) || ((rep_sig == "") && isEnableRepSign)) {
                Toast.makeText(this, "Please provide atleast one signature above.", Toast.LENGTH_SHORT).show();
            } else {
                // Starts submit, which shows the progress dialog, builds the model and then chains
                // to SubmissionTask.
                new submit().execute();
            }
        }
    }


    /**
     * Runs on submit's background thread and rebuilds model from the form fields and loaded survey
     * data. Any JSONException stops filling at that key, and SubmissionTask's getString calls then
     * fail on the keys that were never set.
     */
    private void SubmitMethod() {
        model = new JSONObject();
        try {
            model.put("patientFirstName", etFirstName.getText().toString());
            model.put("patientLastName", etLastName.getText().toString());
            model.put("patientEmail", etEmail.getText().toString());
            model.put("patientAddress", etAddress.getText().toString());
            model.put("patientZipPostal", etCode.getText().toString());
            model.put("patientPhone", etPhone.getText().toString());
            // Day, month and year are joined with dashes exactly as typed, with no padding or
            // range check.
            model.put("patientDOB", etDobDay.getText().toString() + "-" + etDobMonth.getText().toString() + "-" + etDobYear.getText().toString());
            // SURVEY_ID is stored as an int; SubmissionTask reads it back as text through
            // getString.
            model.put("surveyId", SURVEY_ID);
            model.put("responseCollectionEmail", SURVEY_RESPONSE_COLLECTION_EMAIL_ID);
            model.put("SURVEY_TITLE", SURVEY_TITLE);
            // These stamps hold whatever the date labels show, which is empty text if that pad was
            // never used in this session.
            model.put("customerSignDateTime", dateCusSign.getText().toString());
            model.put("representativeSignDateTime", dateRepSign.getText().toString());
            c = Calendar.getInstance();
            sdf = new SimpleDateFormat("dd MMM yyyy");
            // created_on has no time part; it appears in the PDF file name.
            model.put("created_on", sdf.format(c.getTime()));
            prefs = getSharedPreferences("MedicalApplication", MODE_PRIVATE);
            // Counter in shared preferences: a stored 4 becomes u_id 5, and 5 is written back with
            // commit so the next submission gets 6.
            sr_no = prefs.getInt("sr_no", 0);
            sr_no++;
            model.put("u_id", sr_no);
            SharedPreferences.Editor edit1 = prefs.edit();
            edit1.putInt("sr_no", sr_no);
            edit1.commit();
            // An unsigned pad yields an empty string, so the key is always present.
            if (customer_signed) {
                model.put("SURVEYFEEDBACK.CUSTOMER_SIGN_BINARY", cus_sig);
            } else {
                model.put("SURVEYFEEDBACK.CUSTOMER_SIGN_BINARY", "");
            }
            if (rep_signed) {
                model.put("SURVEYFEEDBACK.REPRESENTATIVE_SIGN_BINARY", rep_sig);
            } else {
                model.put("SURVEYFEEDBACK.REPRESENTATIVE_SIGN_BINARY", "");
            }
            // Uses the address saved in preferences under SHARED_IP_ADDRESS, or an empty string
            // when none was saved.
            String ipAddress = prefs.getString("SHARED_IP_ADDRESS", "");
            model.put("IP_Address", ipAddress);

        } catch (JSONException j) {
            j.printStackTrace();
        }
    }

    /**
     * Walks every network interface and returns the first non-loopback address found, whether IPv4
     * or IPv6. It returns null when there is none or when the lookup throws.
     */
    public String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }


    /**
     * Returns to SearchActivity; CLEAR_TOP removes the activities above an existing
     * SearchActivity, and finish closes this form.
     */
    public void back_click(View v) {
        Intent intent = new Intent(ExistingMedicalForm.this, SearchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /*
* Methods for Validation of Form fields
*/

    public void Is_Valid_Email(EditText edt) {

        // Flags the field when its text does not match Android's EMAIL_ADDRESS pattern; this
        // method never clears an error it has set.
        if (edt.getText().toString() == null) {
            edt.setError("Invalid Email Address");
        } else if (!isEmailValid(edt.getText().toString())) {
            edt.setError("Invalid Email Address");
        }
    }

    /**
     * Patterns.EMAIL_ADDRESS must match the whole text; a partial match is not enough.
     */
    boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }


    public void Is_Valid_Person_Name(EditText edt) throws NumberFormatException {
        // An empty field and any text with characters other than ASCII letters and spaces are both
        // flagged, so "Mary Ann" passes and "O'Neil" is flagged.
        if (edt.getText().toString().length() <= 0) {
            edt.setError("Accept Alphabets Only.");
        } else if (!edt.getText().toString().matches("[a-zA-Z ]+")) {
            edt.setError("Accept Alphabets Only.");
        }
    }


    public void Is_Valid_PostCode(EditText edt) {

        // One or two characters show an error and make submit unclickable. Three or more, or an
        // empty field, clear the error and make it clickable again. For example "AB" blocks submit
        // and "ABC" releases it.
        if (edt.getText().length() <= 2 && edt.getText().length() > 0) {
            edt.setError("Postal Code can not be less then three characters");
            bt_submit.setClickable(false);
        } else if (edt.getText().length() > 2) {
            edt.setError(null, null);
            bt_submit.setClickable(true);
        } else if (edt.getText().length() == 0) {
            edt.setError(null, null);
            bt_submit.setClickable(true);
        }
    }


    /**
     * Fetches the courtesy titles as a JSON array of objects with NAME and TITLE_OF_COURTESY_ID.
     * It returns null on any network or parse failure.
     */
    private class Title_Task extends AsyncTask<Void, Void, JSONArray> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected JSONArray doInBackground(Void... voids) {

            InputStream inputStream = null;
            JSONArray jArray = null;
            String Url = ApiService.titleOfCourtesy;

            try {
                HttpGet getData = new HttpGet(Url);

                HttpParams params = new BasicHttpParams();
                // Waits up to 10 seconds for a pooled connection, 50 seconds to connect and 50
                // seconds between reads.
                ConnManagerParams.setTimeout(params, 10000);
                HttpConnectionParams.setConnectionTimeout(params, 50000);
                HttpConnectionParams.setSoTimeout(params, 50000);

                HttpClient httpClient = new DefaultHttpClient(params);
                HttpResponse response = httpClient.execute(getData);

                HttpEntity entity = response.getEntity();

                inputStream = entity.getContent();

                try {
                    // The body is read as ISO-8859-1 with a newline added after each line;
                    // JSONArray ignores that whitespace.
                    BufferedReader bReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"), 8);
                    StringBuilder sBuilder = new StringBuilder();

                    String line = null;
                    while ((line = bReader.readLine()) != null) {
                        sBuilder.append(line + "\n");
                    }

                    inputStream.close();
                    String result = sBuilder.toString();

                    // A body that is not a JSON array throws here, is caught, and leaves jArray
                    // null.
                    jArray = new JSONArray(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e("ExistingMedical Form - Title_Task: ", ex.getMessage().toString());
            }
            return jArray;
        }

        @Override
        protected void onPostExecute(JSONArray obj) {
            super.onPostExecute(obj);

            // Null and empty results get the same message, and the spinner is left without an
            // adapter.
            if (obj == null) {
                msg.setText("Sorry Title-Of-Courtesy cannot be loaded ...Try to reload the form");
            } else {
                if (obj.length() == 0) {
                    msg.setText("Sorry Title-Of-Courtesy cannot be loaded ...Try to reload the form");
                } else {
                    try {

                        // Adds each row's name and id at the same index so that onItemSelected can
                        // look both up by position.
                        for (int f = 0; f < obj.length(); f++) {
                            JSONObject jsonobj = obj.getJSONObject(f);
                            titles.add(jsonobj.getString("NAME"));
                            titles_ids.add(jsonobj.getString("TITLE_OF_COURTESY_ID"));
                        }

                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ExistingMedicalForm.this, android.R.layout.simple_spinner_item, titles);
                        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerOsversions.setAdapter(dataAdapter);
                        // Registered only after the adapter is set, so onItemSelected always finds
                        // populated lists.
                        spinnerOsversions.setOnItemSelectedListener(ExistingMedicalForm.this);


                        // selected_title_id was set from the loaded form in TheTask, so the
                        // spinner opens on the patient's saved title.
                        if (selected_title_id != null) {
                            int position = titles_ids.indexOf(selected_title_id);
                            spinnerOsversions.setSelection(position);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Watcher for the detail text boxes. The EditText's parent layout carries the question index
     * as its id, and every edit writes the trimmed text into that question's text answer.
     */
    private class CustomTextWatcher implements TextWatcher {
        private EditText mEditText;

        public CustomTextWatcher(EditText e) {
            mEditText = e;

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            // Works only when the box sits directly inside a LinearLayout whose id was set to the
            // question index, as TheTask does for the detail and textbox question groups.
            LinearLayout l = (LinearLayout) mEditText.getParent();
            int num = l.getId();
            questions[num].setReply_Text_Answer(s.toString().trim());

        }
    }

    /**
     * Posts the full form, including every question's current answers, to the insertSurvey
     * endpoint and reports the outcome. Every dialog's OK leads back to MainActivity.
     */
    class SubmissionTask extends AsyncTask<Void, Void, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Ends the progress dialog that submit showed before the PDF step.
            if (pd.isShowing()) {
                pd.dismiss();
            }

            Log.e("Response from server", " is:" + s);
            if (s != null) {

                // Success is recognised only by this phrase appearing anywhere in the response
                // body; any other body is treated as a network error.
                if (s.contains("Medical form submitted successfully")) {

                    // The success message depends on fileSaved, which submit set before starting
                    // this task.
                    AlertDialog alertDialog = new AlertDialog.Builder(ExistingMedicalForm.this).create();
                    // Setting Dialog Title
                    alertDialog.setTitle("Submission Confirmation");

                    // Setting Dialog Message

                    if (fileSaved.contains("true")) {
                        alertDialog.setMessage("The Medical History Form is successfully updated\nand PDF file will be uploaded to server shortly.");

                    } else {
                        alertDialog.setMessage("The Medical History Form is successfully updated but PDF file cannot created. ");
                    }


                    // Setting OK Button
                    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                        // CLEAR_TOP removes the activities above an existing MainActivity, and
                        // finish closes this form.
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(ExistingMedicalForm.this, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    });

                    // Showing Alert Message
                    alertDialog.show();
                } else {

                    AlertDialog alertDialog = new AlertDialog.Builder(ExistingMedicalForm.this).create();
                    // Setting Dialog Title
                    alertDialog.setTitle("Submission Alert");

                    // Setting Dialog Message
                    alertDialog.setMessage("There is a Network Error ... Please try again later");

                    // Setting OK Button
                    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(ExistingMedicalForm.this, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    });

                    // Showing Alert Message
                    alertDialog.show();


                }


            } else {

                // A null result means the request threw, for example on a connect or read failure
                // or an error status surfacing as an IOException.
                AlertDialog alertDialog = new AlertDialog.Builder(ExistingMedicalForm.this).create();
                // Setting Dialog Title
                alertDialog.setTitle("Submission Alert");

                // Setting Dialog Message
                alertDialog.setMessage("There is a Network Error. Please try again later");

                // Setting OK Button
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(ExistingMedicalForm.this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                });

                // Showing Alert Message
                alertDialog.show();
            }


        }

        @Override
        protected String doInBackground(Void... voids) {
            // Stays null unless the whole request and response read succeed.
            String result = null;

            JSONObject mainObject = new JSONObject();
            try {
                // getString throws when model lacks a key, and the catch below then sends
                // mainObject with only the keys put so far.
                mainObject.put("surveyId", model.getString("surveyId"));
                mainObject.put("pageId", Integer.toString(PAGE_ID));
                mainObject.put("patientId", patientId);
                mainObject.put("replyComputerIp", model.getString("IP_Address"));
                mainObject.put("surveyTitle", model.getString("SURVEY_TITLE"));
                mainObject.put("responseCollectionEmail", model.getString("responseCollectionEmail"));
                mainObject.put("patientEmail", model.getString("patientEmail"));
                mainObject.put("titleOfCourtesyId", selected_title_id);
                mainObject.put("patientFirstName", model.getString("patientFirstName"));
                mainObject.put("patientLastName", model.getString("patientLastName"));
                mainObject.put("patientDOB", model.getString("patientDOB"));
                mainObject.put("patientAddress", model.getString("patientAddress"));
                mainObject.put("patientZipPostal", model.getString("patientZipPostal"));
                mainObject.put("patientPhone", model.getString("patientPhone"));
                // optString returns an empty string for a missing key, so the signature fields
                // never abort the build.
                mainObject.put("customerSign", model.optString("SURVEYFEEDBACK.CUSTOMER_SIGN_BINARY"));
                mainObject.put("representativeSign", model.optString("SURVEYFEEDBACK.REPRESENTATIVE_SIGN_BINARY"));
                Gson gsonn = new GsonBuilder().setPrettyPrinting().create();
                // Gson writes the Question objects with their current answers, and parsing the
                // text back into a JSONArray nests it as an array rather than as a quoted string.
                String json = gsonn.toJson(questions);
                JSONArray array = new JSONArray(json);
                mainObject.put("questionList", array);
                Log.e("Lena", "questionsFilled:" + gsonn.toJson(questions));
                mainObject.put("customerSignDateTime", model.getString("customerSignDateTime"));
                mainObject.put("representativeSignDateTime", model.getString("representativeSignDateTime"));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                Log.e("Main Object Format", "request is:" + mainObject.toString());
                String uri = ApiService.insertSurvey;

                String json = mainObject.toString();
                try {

                    // Sends the body as UTF-8 JSON with a POST request.
                    URL url = new URL(uri);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    // is output buffer writter
                    urlConnection.setDoOutput(true);
                    //set headers and method
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.setRequestMethod("POST");
                    urlConnection.connect();
                    //output stream
                    OutputStream outputStream = urlConnection.getOutputStream();
                    BufferedWriter writer1 = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                    writer1.write(json);
                    // Closing the writer flushes the body before the response is requested.
                    writer1.close();
                    outputStream.close();

                    // getInputStream throws IOException for error statuses, which leaves result
                    // null.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    String line = "";
                    StringBuilder sb = new StringBuilder();

                    while ((line = bufferedReader.readLine()) != null) {

                        sb.append(line);
                    }

                    bufferedReader.close();
                    // Lines are joined without separators; only the presence of the success phrase
                    // matters downstream.
                    result = sb.toString();


                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }


    /**
     * Runs the submit pipeline: it shows the dialog, builds model in the background, then writes
     * and records the PDF on the UI thread and starts SubmissionTask.
     */
    private class submit extends AsyncTask<Void, Void, Void> {


        protected void onPreExecute() {
            // Not cancelable, so the dialog stays until SubmissionTask dismisses it.
            pd.setMessage("Processing- Please wait...");
            pd.setCancelable(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Exceptions from building the model are only logged; the PDF and upload steps
                // still run with whatever model holds.
                SubmitMethod();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Everything after here, including the upload, runs only while the dialog is showing.
            if (pd.isShowing()) {
                PDFGeneration document = new PDFGeneration();
                try {
                    // Builds "First Last,DOB,Filled on created_on,[u_id]". Slashes in the DOB
                    // become underscores, so the name holds no path separators; with u_id 5 it
                    // ends in ",[5]".
                    file_name = model.getString("patientFirstName") + " " + model.getString("patientLastName") + "," + model.getString("patientDOB").replace('/', '_') + ",Filled on " + model.getString("created_on") + ",[" + model.getInt("u_id") + "]";
                } catch (JSONException je) {
                    je.printStackTrace();
                }

                try {
                    // Only a true return from createPDF marks the file saved and records it; a
                    // false return leaves fileSaved at its previous value.
                    if (document.createPDF(UserName, file_name, model, questions, BITMAP_Cus_Model, BITMAP_Rep_Model, selected_title)) {
                        fileSaved = "true";

                        if (fileSaved.contains("true")) {
                            Log.e("Kiran", "PDF File is saved in device");

                            // Records the PDF name with the type tag "medF" for the current user.
                            // Integer.valueOf throws on a stored USER_ID that is not a number, and
                            // the catch below then resets fileSaved.
                            if (wrapper.insertPdfFile(file_name + ".pdf", "medF", Integer.valueOf(UserId))) {
                                Log.e("Kiran ExMedicalForm.jav", "PDF file detail inserted in the database");
                            } else {
                                Log.e("Kiran ExwMedicalForm.jav", "PDF file detail isn't inserted in the database");
                            }

                        }
                    }

                } catch (Exception e) {
                    // Reports that the PDF failed, but the form data is still uploaded next.
                    fileSaved = "false";
                    e.printStackTrace();
                    Toast.makeText(ExistingMedicalForm.this, "PDF file cannot be created !!!", Toast.LENGTH_LONG).show();
                }

                // The upload starts whether or not the PDF step succeeded.
                new SubmissionTask().execute();

            }
            super.onPostExecute(result);
        }

    }

    /**
     * Loads the saved form for this patient as a JSON array. Each row is one question, and the
     * first row also carries the patient details and survey settings. It builds the question views
     * from these rows and then starts Title_Task.
     */
    class TheTask extends AsyncTask<Void, Void, JSONArray> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // From Honeycomb on, the dialog uses the dark device theme; this instance replaces the
            // one made in onCreate for all later use.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                pd = new ProgressDialog(ExistingMedicalForm.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
            } else {
                pd = new ProgressDialog(ExistingMedicalForm.this);
            }
            pd.setMessage(Html.fromHtml("<b>Loading...</b>"));
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            super.onPostExecute(result);
            // With no data the form cannot be submitted: the message is shown and the submit
            // button made unclickable.
            if (result == null) {

                msg.setText("No Data found for this form !!!");
                bt_submit.setClickable(false);
                pd.dismiss();
            } else {
                if (result.length() == 0) {
                    msg.setText("No Data found for this form !!!");
                    bt_submit.setClickable(false);
                    pd.dismiss();
                } else {

                    try {
                        // Patient fields and survey settings are read only from the first row.
                        JSONObject obj = result.getJSONObject(0);


                        // Every row counts as a question, including the first one.
                        no_of_ques = result.length();
                        questions = new Question[no_of_ques];


                        etFirstName.setText(obj.getString("PATIENT_FIRST_NAME"));
                        // Reads the key "PATEINT_LAST_NAME" exactly as spelled; a response without
                        // it throws here and lands in the no-data catch.
                        etLastName.setText(obj.getString("PATEINT_LAST_NAME"));
                        etPhone.setText(obj.getString("PATIENT_PHONE"));
                        etCode.setText(obj.getString("PATIENT_ZIP_POSTAL"));
                        // Slashes in the stored DOB become dashes before splitting, and the three
                        // parts fill the day, month and year fields. Fewer than three parts makes
                        // get(2) throw, which the catch reports as no data.
                        String dob = obj.getString("PATIENT_DOB").replace('/', '-');
                        // Set before Title_Task starts so that it can preselect this title.
                        selected_title_id = obj.getString("TITLE_OF_COURTESY_ID");
                        List<String> dateList = Arrays.asList(dob.split("-"));
                        etDobDay.setText(dateList.get(0).toString());
                        etDobMonth.setText(dateList.get(1).toString());
                        etDobYear.setText(dateList.get(2).toString());
                        tvSurveyTitle.setText(obj.getString("SURVEY_NAME"));
                        etAddress.setText(obj.getString("PATIENT_ADDRESS"));
                        etEmail.setText(obj.getString("PATIENT_EMAIL"));

                        // Kept for the upload request, which sends PAGE_ID as pageId.
                        PAGE_ID = obj.getInt("PAGE_ID");
                        SURVEY_ID = obj.getInt("SURVEY_ID");
                        FEEDBACK_PROVIDED_BY_USER_ID = obj.getInt("FEEDBACK_PROVIDED_BY_USER_ID");

                        SURVEY_RESPONSE_COLLECTION_EMAIL_ID = obj.getString("SURVEY_RESPONSE_COLLECTION_EMAIL_ID");

                        SURVEY_TITLE = obj.getString("SURVEY_NAME");

                        // A disabled pad hides its image and label. An enabled one sets the flag
                        // that makes its signature required and opens the pad activity on tap.
                        if (obj.getBoolean("IS_ENABLE_CUSTOMER_SIGNATURE") == false) {
                            sig_cus.setVisibility(View.GONE);
                            tvCus.setVisibility(View.GONE);
                        } else if (obj.getBoolean("IS_ENABLE_CUSTOMER_SIGNATURE") == true) {
                            isEnableCusSign = true;
                            sig_cus.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    try {

                                        Intent i = new Intent(ExistingMedicalForm.this, CusSignaturePan.class);
                                        // Request code 1 is shared with the representative pad;
                                        // onActivityResult tells them apart by the "result" extra.
                                        startActivityForResult(i, 1);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(ExistingMedicalForm.this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                }

                            });

                        }

                        // Same handling for the representative pad, launching RepSignaturePan.
                        if (obj.getBoolean("IS_ENABLE_REPRESENTATIVE_SIGNATURE") == false) {
                            sig_rep.setVisibility(View.GONE);
                            tvRep.setVisibility(View.GONE);
                        } else if (obj.getBoolean("IS_ENABLE_REPRESENTATIVE_SIGNATURE") == true) {

                            isEnableRepSign = true;
                            sig_rep.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    try {
                                        Intent i = new Intent(ExistingMedicalForm.this, RepSignaturePan.class);
                                        startActivityForResult(i, 1);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(ExistingMedicalForm.this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                }

                            });
                        }


                        // Container that receives one view group per question, in row order.
                        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layout_questions);
                        for (int i = 0; i < no_of_ques; i++) {
                            final JSONObject ques_obj = result.getJSONObject(i);
                            questions[i] = new Question();
                            questions[i].setQuestion_ID(ques_obj.getInt("QUESTION_ID"));
                            questions[i].setQuestion_Label(ques_obj.getString("QUESTION_LABEL"));
                            questions[i].setQuestion_Type_Id(ques_obj.getInt("QUESTION_TYPE_ID"));
                            questions[i].setQuestion_Type_Format(ques_obj.getString("QUESTION_TYPE_FORMAT"));
                            questions[i].setQuestion_Type_Name(ques_obj.getString("QUESTION_TYPE_NAME"));
                            // JSON nulls in the reply fields become empty strings, so later
                            // equals, split and setText calls get non-null text.
                            questions[i].setReply_Text_Answer(ques_obj.isNull("REPLY_TEXT_ANSWER") ? "" : ques_obj.getString("REPLY_TEXT_ANSWER"));
                            questions[i].setReply_Choices_Selection(ques_obj.isNull("REPLY_CHOICES_SELECTION") ? "" : ques_obj.getString("REPLY_CHOICES_SELECTION"));
                            questions[i].setQuestions_Type_Choices(ques_obj.getString("QUESTION_TYPE_CHOICES"));

                            // Choices are stored one per line, so "Yes\nNo" gives the two options
                            // Yes and No.
                            List<String> quesList = Arrays.asList(questions[i].getQuestions_Type_Choices().split("\n"));

                            // The question type name selects one of five layouts; a row with any
                            // other type name creates a Question but adds no view.
                            if (questions[i].getQuestion_Type_Name().equals("MULTIPLE_CHOICE_ONLY_ONE_ANSWER")) {
                                LinearLayout layout_question_group = new LinearLayout(ExistingMedicalForm.this);
                                layout_question_group.setOrientation(LinearLayout.VERTICAL);
                                TextView valueTV = new TextView(ExistingMedicalForm.this);
                                valueTV.setTypeface(null, Typeface.BOLD);
                                valueTV.setText("Q " + String.valueOf(i + 1) + ": " + questions[i].getQuestion_Label());
                                valueTV.setTextSize(14);

                                RadioGroup radioGroup = new RadioGroup(ExistingMedicalForm.this);
                                // The group's id is the question index, which the change listener
                                // reads to find which question to update.
                                radioGroup.setId(i);
                                for (int j = 0; j < quesList.size(); j++) {
                                    RadioButton radioButtonView = new RadioButton(ExistingMedicalForm.this);
                                    radioButtonView.setText(quesList.get(j).toString());
                                    radioButtonView.setTextSize(14);
                                    radioGroup.addView(radioButtonView);
                                }
                                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(750, LinearLayout.LayoutParams.WRAP_CONTENT);
                                layout_question_group.addView(valueTV);
                                layout_question_group.addView(radioGroup);
                                // Restores the saved answer by exact text match before the
                                // listener is attached, so restoring does not write back to the
                                // question.
                                for (int j = 0; j < quesList.size(); j++) {
                                    if (questions[i].getReply_Choices_Selection().equals(quesList.get(j).toString())) {
                                        ((RadioButton) radioGroup.getChildAt(j)).setChecked(true);
                                        Log.e(i + "", questions[i].getReply_Choices_Selection());
                                    }
                                }
                                // Stores the text of the checked button as the question's single
                                // selection.
                                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                                    @Override
                                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                                        // Converts the checked view id to the button's position in
                                        // the group so its text can be read.
                                        int num = group.getId();
                                        int id = group.getCheckedRadioButtonId();
                                        View radioButton = group.findViewById(id);
                                        int radioId = group.indexOfChild(radioButton);
                                        RadioButton btn = (RadioButton) group.getChildAt(radioId);
                                        questions[num].setReply_Choices_Selection(btn.getText().toString());

                                    }
                                });

                                // The outer view group is laid out 750 pixels wide with a 100
                                // pixel left margin.
                                p.setMargins(100, 25, 0, 5);
                                linearLayout.addView(layout_question_group, p);
                            } else if (questions[i].getQuestion_Type_Name().equals("MULTIPLE_CHOICE_MULTIPLE_ANSWERS")) {

                                // replyList is used only for the size log; the selection string is
                                // matched directly further down.
                                List<String> replyList = Arrays.asList(questions[i].getReply_Choices_Selection().split("\n"));
                                Log.e("Tag", "size:" + replyList.size());


                                TextView valueTV = new TextView(ExistingMedicalForm.this);
                                valueTV.setTypeface(null, Typeface.BOLD);
                                valueTV.setText("Q " + String.valueOf(i + 1) + ": " + questions[i].getQuestion_Label());
                                valueTV.setTextSize(14);

                                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(750, LinearLayout.LayoutParams.WRAP_CONTENT);
                                p.setMargins(100, 25, 0, 5);
                                // For this type, the title and checkboxes are added straight into
                                // the shared container rather than into a per-question group.
                                linearLayout.addView(valueTV, p);

                                for (int j = 0; j < quesList.size(); j++) {
                                    if (quesList.get(j).toString() != "") {
                                        final CheckBox cb = new CheckBox(ExistingMedicalForm.this);
                                        cb.setText(quesList.get(j).toString());
                                        cb.setTextSize(14);
                                        // the id encodes the question position as (index + 1) * 100 + choice
                                        cb.setId(((i + 1) * 100) + j);
                                        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                                            @Override
                                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                int chk_num = ((CheckBox) buttonView).getId();

                                                // Integer division drops the choice part: question
                                                // index 4, choice 2 gives id 502, 502 / 100 is 5,
                                                // and index - 1 is 4. This holds only while a
                                                // question has fewer than 100 choices.
                                                int index = chk_num / 100;

                                                if (isChecked) {
                                                    String str = ((CheckBox) buttonView).getText().toString();
                                                    // Both an empty selection and the literal text
                                                    // "null" count as nothing selected, so the first
                                                    // checked choice replaces them instead of being
                                                    // appended.
                                                    if (questions[index - 1].getReply_Choices_Selection().equals("null") || questions[index - 1].getReply_Choices_Selection().isEmpty()) {
                                                        questions[index - 1].setReply_Choices_Selection(str);
                                                    } else if (!("," + questions[index - 1].getReply_Choices_Selection() + ",").contains("," + str + ",")) {
                                                        // Selections build up as comma-joined choice texts.
                                                        // Checking "A" and then "B" gives "A,B". A choice
                                                        // already standing between commas is not appended
                                                        // again.
                                                        questions[index - 1].setReply_Choices_Selection(questions[index - 1].getReply_Choices_Selection() + ("," + str));
                                                    }

                                                } else {
                                                    String str2 = ((CheckBox) buttonView).getText().toString();
                                                    // Unchecking removes the whole choice and one comma,
                                                    // so unchecking "A" in "A,B" leaves "B", and "No"
                                                    // leaves "None" whole.
                                                    questions[index - 1].setReply_Choices_Selection(("," + questions[index - 1].getReply_Choices_Selection() + ",").replace("," + str2 + ",", ",").replaceAll("^,|,$", ""));


                                                }


                                            }
                                        });
                                        // The shared params object gets a zero top margin before
                                        // each checkbox is added.
                                        p.setMargins(100, 0, 0, 0);
                                        linearLayout.addView(cb, p);
                                    }
                                }
                                for (int l = 0; l < quesList.size(); l++) {
                                    // Finds each checkbox by its encoded id, so question index 0,
                                    // choice 2 is id 102. The listeners are already attached, so
                                    // these setChecked calls also run them, and the duplicate
                                    // check keeps the stored string from growing.
                                    CheckBox chk = (CheckBox) findViewById(((i + 1) * 100) + l);

                                    // Restores the saved state by the choice text standing whole
                                    // between commas in the stored selection string.
                                    if (("," + questions[i].getReply_Choices_Selection() + ",").contains("," + chk.getText() + ",")) {
                                        chk.setChecked(true);
                                    } else {
                                        chk.setChecked(false);
                                    }
                                }


                            } else if (questions[i].getQuestion_Type_Name().equals("MULTIPLE_CHOICE_ONLY_ONE_ANSWER_WITH_DETAIL_BOX")) {
                                LinearLayout layout_question_group = new LinearLayout(ExistingMedicalForm.this);
                                // The group's id is the question index, which CustomTextWatcher
                                // and the radio listener read through getParent.
                                layout_question_group.setId(i);
                                layout_question_group.setOrientation(LinearLayout.VERTICAL);
                                TextView valueTV = new TextView(ExistingMedicalForm.this);
                                valueTV.setTypeface(null, Typeface.BOLD);
                                valueTV.setText("Q " + String.valueOf(i + 1) + ": " + questions[i].getQuestion_Label());
                                valueTV.setTextSize(14);
                                final EditText ed = new EditText(ExistingMedicalForm.this);
                                ed.setWidth(500);
                                ed.setTextSize(14);
                                ed.setHint("Add Detail");
                                ed.setText(questions[i].getReply_Text_Answer().toString());
                                // Edits to the detail box go into the question's text answer
                                // through the parent group's id.
                                ed.addTextChangedListener(new CustomTextWatcher(ed));


                                final RadioGroup radioGroup = new RadioGroup(ExistingMedicalForm.this);

                                // Attached before the buttons and before the restore below, so
                                // restoring a saved choice runs this listener and rewrites the
                                // same text.
                                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                                    @Override
                                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                                        // This group has no id of its own; the question index
                                        // comes from the enclosing layout.
                                        LinearLayout l = (LinearLayout) group.getParent();
                                        int num = l.getId();

                                        int id = group.getCheckedRadioButtonId();
                                        View radioButton = group.findViewById(id);
                                        int radioId = group.indexOfChild(radioButton);
                                        RadioButton btn = (RadioButton) group.getChildAt(radioId);
                                        questions[num].setReply_Choices_Selection(btn.getText().toString());

                                    }
                                });
                                for (int j = 0; j < quesList.size(); j++) {
                                    RadioButton radioButtonView = new RadioButton(ExistingMedicalForm.this);
                                    radioButtonView.setText(quesList.get(j).toString());
                                    radioButtonView.setTextSize(14);
                                    radioGroup.addView(radioButtonView);
                                }
                                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(750, LinearLayout.LayoutParams.WRAP_CONTENT);
                                p.setMargins(100, 25, 0, 5);
                                layout_question_group.addView(valueTV);
                                layout_question_group.addView(radioGroup);
                                layout_question_group.addView(ed);
                                linearLayout.addView(layout_question_group, p);
                                // Restores the saved choice by exact text match against each
                                // option.
                                for (int j = 0; j < quesList.size(); j++) {
                                    if (questions[i].getReply_Choices_Selection().equals(quesList.get(j).toString())) {
                                        ((RadioButton) radioGroup.getChildAt(j)).setChecked(true);
                                    }
                                }

                            } else if (questions[i].getQuestion_Type_Name().equals("MULTIPLE_CHOICE_MULTIPLE_ANSWERS_WITH_DETAIL_BOX")) {

                                LinearLayout layout_question_group = new LinearLayout(ExistingMedicalForm.this);
                                // The checkbox listener reads this id through getParent to find
                                // its question.
                                layout_question_group.setId(i);
                                Log.e("questions", "id" + i);
                                layout_question_group.setOrientation(LinearLayout.VERTICAL);
                                TextView valueTV = new TextView(ExistingMedicalForm.this);
                                valueTV.setTypeface(null, Typeface.BOLD);
                                valueTV.setText("Q " + String.valueOf(i + 1) + ": " + questions[i].getQuestion_Label());
                                valueTV.setTextSize(14);
                                final EditText ed = new EditText(ExistingMedicalForm.this);
                                ed.setWidth(500);
                                ed.setTextSize(14);
                                ed.setText(questions[i].getReply_Text_Answer().toString());
                                ed.addTextChangedListener(new CustomTextWatcher(ed));

                                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(750, LinearLayout.LayoutParams.WRAP_CONTENT);
                                p.setMargins(100, 25, 0, 5);
                                layout_question_group.addView(valueTV);
                                for (int j = 0; j < quesList.size(); j++) {
                                    if (quesList.get(j).toString() != "") {
                                        final CheckBox cb = new CheckBox(ExistingMedicalForm.this);
                                        cb.setText(quesList.get(j).toString());
                                        cb.setTextSize(14);
                                        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                                            @Override
                                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                // Each checkbox's parent is the question group whose
                                                // id is the question index, so no id encoding is
                                                // needed here.
                                                View vb = (View) buttonView.getParent();
                                                int index = vb.getId();

                                                if (isChecked) {

                                                    String str = ((CheckBox) buttonView).getText().toString();
                                                    // Same comma-joined selection rules as the plain
                                                    // multiple-answer type, indexed directly by the
                                                    // group id.
                                                    if (questions[index].getReply_Choices_Selection().equals("null") || questions[index].getReply_Choices_Selection().isEmpty()) {
                                                        questions[index].setReply_Choices_Selection(str);
                                                    } else if (!("," + questions[index].getReply_Choices_Selection() + ",").contains("," + str + ",")) {
                                                        questions[index].setReply_Choices_Selection(questions[index].getReply_Choices_Selection() + "," + str);
                                                    }


                                                } else {
                                                    String str2 = ((CheckBox) buttonView).getText().toString();
                                                    // Removes the unchecked choice along with one comma,
                                                    // so unchecking "A" in "A,B" leaves "B".
                                                    questions[index].setReply_Choices_Selection(("," + questions[index].getReply_Choices_Selection() + ",").replace("," + str2 + ",", ",").replaceAll("^,|,$", ""));


                                                }

                                            }
                                        });

                                        layout_question_group.addView(cb);
                                    }
                                }

                                // Starts at 1 to skip the title at child 0. The detail box is
                                // added only after this loop, so every child visited here is a
                                // CheckBox and the cast holds.
                                for (int l = 1; l < layout_question_group.getChildCount(); l++) {
                                    View nextChild = layout_question_group.getChildAt(l);
                                    CheckBox chk = (CheckBox) nextChild;
                                    if (("," + questions[i].getReply_Choices_Selection() + ",").contains("," + chk.getText() + ",")) {
                                        chk.setChecked(true);
                                    } else {
                                        chk.setChecked(false);
                                    }
                                }
                                // Must come after the restore loop so that the loop never casts
                                // the EditText to CheckBox.
                                layout_question_group.addView(ed);
                                linearLayout.addView(layout_question_group, p);

                            } else if (questions[i].getQuestion_Type_Name().equals("SINGLE_TEXTBOX") || questions[i].getQuestion_Type_Name().equals("MULTIPLE_TEXTBOXES")) {

                                LinearLayout layout_question_group = new LinearLayout(ExistingMedicalForm.this);
                                // Single and multiple textbox types both get one detail box, and
                                // its parent id lets CustomTextWatcher update the right question.
                                layout_question_group.setId(i);
                                layout_question_group.setOrientation(LinearLayout.VERTICAL);
                                TextView valueTV = new TextView(ExistingMedicalForm.this);
                                valueTV.setTypeface(null, Typeface.BOLD);
                                valueTV.setText("Q " + String.valueOf(i + 1) + ": " + questions[i].getQuestion_Label());
                                valueTV.setTextSize(14);
                                final EditText ed = new EditText(ExistingMedicalForm.this);
                                ed.setWidth(500);
                                ed.setTextSize(14);
                                ed.setHint("Add Detail");
                                ed.setText(questions[i].getReply_Text_Answer().toString());
                                ed.addTextChangedListener(new CustomTextWatcher(ed));
                                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(750, LinearLayout.LayoutParams.WRAP_CONTENT);
                                p.setMargins(100, 25, 0, 5);
                                layout_question_group.addView(valueTV);
                                layout_question_group.addView(ed);
                                linearLayout.addView(layout_question_group, p);
                            }
                        }
                        // Title loading starts only after every question view was built without an
                        // exception.
                        new Title_Task().execute();
                    } catch (Exception e) {
                        // Any parse or view error discards the form: the no-data message is shown
                        // and submit made unclickable.
                        pd.dismiss();
                        e.printStackTrace();
                        msg.setText("No Data found for this form !!!");
                        bt_submit.setClickable(false);
                    }
                    // Runs after both the success path and the catch path.
                    pd.dismiss();
                }
            }
        }

        /**
         * GETs the saved feedback as one JSON array. It returns null on any network or parse
         * failure, which onPostExecute reports as no data.
         */
        @Override
        protected JSONArray doInBackground(Void... voids) {

            InputStream inputStream = null;
            JSONArray jArray = null;

            try {
                HttpClient httpClient = new DefaultHttpClient();
                // The path is the base URL followed by patientId, surveyId and
                // surveyFeedbackMasterId, separated by slashes.
                HttpGet getData = new HttpGet(ApiService.getSurveyFeedback + patientId + "/" + surveyId + "/" + surveyFeedbackMasterId);

                HttpResponse response = httpClient.execute(getData);

                HttpEntity entity = response.getEntity();

                inputStream = entity.getContent();

                try {
                    // The body is read as ISO-8859-1 with a newline after each line before
                    // parsing.
                    BufferedReader bReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"), 8);
                    StringBuilder sBuilder = new StringBuilder();

                    String line = null;
                    while ((line = bReader.readLine()) != null) {
                        sBuilder.append(line + "\n");
                    }

                    inputStream.close();
                    String result = sBuilder.toString();

                    // A body that is not a JSON array throws here, is caught, and leaves jArray
                    // null.
                    jArray = new JSONArray(result);
                    Log.e("result length", jArray.length() + " length");
                } catch (Exception e) {
                    e.printStackTrace();

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return jArray;
        }
    }
}
