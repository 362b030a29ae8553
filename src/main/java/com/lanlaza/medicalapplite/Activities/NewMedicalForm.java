/*
 * Shows a patient medical form whose questions are fetched from the server, or read from a stored
 * copy when offline, and built into views at run time. It checks the patient details as they are
 * typed and saves a filled form, with its signatures and a PDF, into local storage. onCreate wires
 * the field validators and starts TheTask, which renders one view group per question and then
 * starts Title_Task to fill the courtesy-title spinner. Widget listeners copy answers into the
 * shared questions array, finding their question through a view id. submit_click checks the form,
 * the submit task builds model, a worker thread writes the PDF, and SubmissionTask stores the
 * record and reports the outcome.
 */
package com.lanlaza.medicalapplite.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanlaza.medicalapplite.ApiService;
import com.lanlaza.medicalapplite.ConnectionDetector;
import com.lanlaza.medicalapplite.InputFilterMinMax;
import com.lanlaza.medicalapplite.JUtil;
import com.lanlaza.medicalapplite.Models.Question;
import com.lanlaza.medicalapplite.OfflineDataSyncService;
import com.lanlaza.medicalapplite.PDF.PDFGeneration;
import com.lanlaza.medicalapplite.Permissions;
import com.lanlaza.medicalapplite.R;
import com.lanlaza.medicalapplite.Sqlite.SQLiteWrapper;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own selection listener for the courtesy-title spinner. Title_Task registers this
 * listener only after it has given the spinner an adapter, so onItemSelected reads lists that
 * already hold entries.
 */
public class NewMedicalForm extends Activity implements AdapterView.OnItemSelectedListener {

    /**
     * Courtesy-title spinner; Title_Task builds its adapter from titles.
     */
    Spinner spinnerOsVersions;

    Button btSubmit;
    SharedPreferences prefs;

    String html_string = "";
    /**
     * Base64 PNG text of each signature, set in onActivityResult. An empty value on an enabled pad
     * makes submit_click refuse the form.
     */
    String cus_sig = "";
    String rep_sig = "";
    /**
     * Form-level values taken from the first element of the downloaded question array and copied
     * into both payloads.
     */
    String SURVEY_RESPONSE_COLLECTION_EMAIL_ID = "";
    String SURVEY_TITLE = "";
    /**
     * PDF base name, built on the worker thread in submit.onPostExecute. SubmissionTask stores it
     * in the record and, when fileSaved is true, registers it with a ".pdf" suffix.
     */
    String file_name = "";
    boolean fileSaved = false;

    /**
     * Id and text of the chosen courtesy title. They keep "1" and a single space until the spinner
     * reports a selection.
     */
    String titleOfCourtesyId = "1";
    EditText etFirstName,etLastName,etEmail,etAddress,etCode,etPhone,etDobDay,etDobMonth,etDobYear;
    String selected_title = " ";
    TextView tvSurveyTitle, tvCus, tvRep, tvMsg, dateCusSign, dateRepSign, tvUndertaking;
    ProgressDialog pd;
    ConnectionDetector detect;
    ImageView sig_cus, sig_rep;

    int no_of_ques;

    /**
     * Answer model for every rendered question, indexed by the question's position in the
     * downloaded array. Widget listeners write into it, and both the PDF step and SubmissionTask
     * read it.
     */
    Question[] questions;

    String UserId;
    String UserName;
    ArrayList<NameValuePair> nameValuePairs;
    HttpPost request;
    /**
     * model is the payload handed to the PDF generator, built by SubmitMethod; modelUserInfo is
     * the record that SubmissionTask writes to SQLite.
     */
    JSONObject model, modelUserInfo, modelSignatures, modelQuestions;
    AlertDialog alert;
    SQLiteWrapper wrapper;
    RequestQueue requestQueue;
    /**
     * patientId and surveyFeedbackMasterId are set to "0" in onCreate and used in the template
     * URL; surveyId comes from preferences.
     */
    String patientId;
    String surveyFeedbackMasterId;
    String surveyId;
    /**
     * The signed flags record that a pad came back with a drawn signature. The enable flags mirror
     * the template's IS_ENABLE_* fields and decide whether submit_click demands that signature.
     */
    boolean customer_signed = false;
    boolean rep_signed = false;
    boolean isEnableCusSign = false ;
    boolean isEnableRepSign = false ;

    String  peerPassword = "", peerName="", peerIP="", foldername="";
    String  selState, pinCode;
    /**
     * SURVEY_ID and PAGE_ID are overwritten from the template. sr_no is a per-device running
     * number kept in preferences under "sr_no".
     */
    int SURVEY_ID = 0, FEEDBACK_PROVIDED_BY_USER_ID = 0, PAGE_ID = 1, sr_no = 0;
    Calendar myCalendar;
    SimpleDateFormat sdf;
    /**
     * 300x185 scaled copies of the signatures, used for the PDF and the saved PNG files. They stay
     * null while no pad has been drawn on.
     */
    Bitmap BITMAP_Cus_Model = null;
    Bitmap BITMAP_Rep_Model = null;
    /**
     * Parallel lists: position k of titles is the label shown in the spinner and position k of
     * titles_ids is its id. Code only appends to them, never clears them.
     */
    List<String> titles = null;
    List<String> titles_ids = null;
    /**
     * Validity flags kept current by the text watchers and read once by submit_click. They start
     * true, so a field that was never edited is judged only by the emptiness check in
     * submit_click.
     */
    Boolean isValidFName = true;
    Boolean isValidLName =true;
    Boolean isValidDOBDay =true;
    Boolean isValidDOBMonth =true;
    Boolean isValidDOBYear =true;
    Boolean isValidPCode =true;
    Boolean isValidEmail =true;
    /**
     * Set by the email lookup's response handler. isValidEmail carries the outcome that
     * submit_click actually reads.
     */
    Boolean isEmailAddressExists = false;
    InputMethodManager mgr;

    /**
     * Reads the same position from both parallel lists, so they must have equal length and
     * matching order. Example: picking the third entry of the offline fallback list sets the id to
     * "3" and the title to "Mrs.".
     */
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        spinnerOsVersions.setSelection(position);
        titleOfCourtesyId = titles_ids.get(position).toString();
        selected_title = titles.get(position).toString();


        selState = (String) spinnerOsVersions.getSelectedItem();
    }

    public void onNothingSelected(AdapterView<?> arg0) {
    }

    /**
     * Builds the form in two stages: the fixed patient fields and their validators are wired here,
     * then TheTask fetches and renders the questions. The "MedicalApplication" preferences supply
     * the user id and name, the survey id and the title; a missing key becomes an empty string.
     */
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        titles = new ArrayList<String>();
        titles_ids = new ArrayList<String>();

        setContentView(R.layout.activity_new_medical_form);
        wrapper = SQLiteWrapper.getInstance(this);
        // Both ids enter the template URL path as "0", and no code in this activity changes them
        // afterwards.
        surveyFeedbackMasterId = "0";
        patientId = "0";
        pd = new ProgressDialog(this);
        prefs = getSharedPreferences("MedicalApplication", MODE_PRIVATE);
        UserId = prefs.getString("USER_ID", "");
        UserName = prefs.getString("USERNAME", "");
        surveyId = prefs.getString("SURVEY_ID","");
        SURVEY_TITLE = prefs.getString("surveyTitle","");

        detect = new ConnectionDetector(this);

        spinnerOsVersions = (Spinner) findViewById(R.id.osversions);

        dateCusSign = (TextView) findViewById(R.id.dateCusSign);
        dateRepSign = (TextView) findViewById(R.id.dateRepSign);
        tvMsg = (TextView) findViewById(R.id.txt_message);

        sig_cus = (ImageView) findViewById(R.id.cus_sig);
        sig_rep = (ImageView) findViewById(R.id.rep_sig);

        etFirstName = (EditText)findViewById(R.id.etFirstName);
        // Asks for the soft keyboard to be hidden. The views of one activity share a window token,
        // so the later calls repeat the same request.
        mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(etFirstName.getWindowToken(), 0);
        etFirstName.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Revalidates after every edit, so isValidFName follows the current text.
            public void afterTextChanged(Editable s) {
                Is_Valid_Person_Name(etFirstName, "first");
            }
        });




        etLastName = (EditText)findViewById(R.id.etLastName);
        mgr.hideSoftInputFromWindow(etLastName.getWindowToken(), 0);
        etLastName.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                Is_Valid_Person_Name(etLastName, "last");
            }
        });

        etPhone = (EditText)findViewById(R.id.etPhone);
        mgr.hideSoftInputFromWindow(etPhone.getWindowToken(), 0);




        etAddress = (EditText)findViewById(R.id.etAddress);
        mgr.hideSoftInputFromWindow(etAddress.getWindowToken(), 0);


        etCode = (EditText)findViewById(R.id.etCode);
        etCode.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            // Postcode length is checked on each change; submit_click separately requires more
            // than two characters.
            public void afterTextChanged(Editable s) {
                Is_Valid_PostCode(etCode);
            }
        });
        mgr.hideSoftInputFromWindow(etCode.getWindowToken(), 0);





        etEmail = (EditText)findViewById(R.id.etEmail);
        etEmail.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void afterTextChanged(Editable s) {
                Is_Valid_Email(etEmail);
            }
        });
        mgr.hideSoftInputFromWindow(etEmail.getWindowToken(), 0);


        etDobDay = (EditText)findViewById(R.id.etDobDay);
        etDobDay.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Moves focus to the month once two digits no greater than 31 are present. A
                // single digit never advances, because a day must be typed as two digits, such as
                // "07".
                if (etDobDay.getText().toString().length() == 2&&(Integer.valueOf(etDobDay.getText().toString())<=31))
                    etDobMonth.requestFocus();

            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Reinstalls the 0 to 31 range filter before every change; setFilters replaces the
                // whole filter array each time.
                etDobDay.setFilters(new InputFilter[]{ new InputFilterMinMax("0", "31")});
            }
            public void afterTextChanged(Editable s) {
                // While at most two characters are present, all three date parts are revalidated,
                // because a day change alters the February check made on the month.
                if(s.length() < 3)
                {
                    Is_Valid_DOB(etDobDay);
                    Is_Valid_DOB2(etDobMonth);
                    Is_Valid_DOB3(etDobYear);


                }
                else if(s.length() >= 3){
                    // A third character is cut off and focus moves on. Example: with "12" present,
                    // typing "5" gives "125", which is set back to "12". That setText runs this
                    // watcher again with length 2, and the shorter text is validated.
                    etDobDay.setText(s.subSequence(0, s.length()-1));
                    etDobDay.clearFocus();
                    etDobMonth.requestFocus();


                }


            }
        });
        mgr.hideSoftInputFromWindow(etDobDay.getWindowToken(), 0);


        etDobMonth= (EditText)findViewById(R.id.etDobMonth);
        etDobMonth.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Two digits no greater than 12 move focus to the year field.
                if (etDobMonth.getText().toString().length() == 2&&(Integer.valueOf(etDobMonth.getText().toString())<=12))
                    etDobYear.requestFocus();


            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                etDobMonth.setFilters(new InputFilter[]{ new InputFilterMinMax("0", "12")});



            }
            public void afterTextChanged(Editable s) {
                // The year is revalidated too, though its own rules do not depend on the month.
                if(s.length() < 3)
                {
                    Is_Valid_DOB2(etDobMonth);
                    Is_Valid_DOB3(etDobYear);


                }
                else if(s.length() >= 3){
                    // A third digit is dropped and focus moves to the year, as for the day.
                    etDobMonth.setText(s.subSequence(0, s.length()-1));
                    etDobMonth.clearFocus();
                    etDobYear.requestFocus();
                }


            }
        });
        mgr.hideSoftInputFromWindow(etDobMonth.getWindowToken(), 0);


        etDobYear= (EditText)findViewById(R.id.etDobYear);
        etDobYear.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A fourth digit moves focus to the phone field.
                if (etDobYear.getText().toString().length() == 4)
                    etPhone.requestFocus();
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Input is limited to 1 through 2100 here; Is_Valid_DOB3 narrows that to 1900
                // through the current year.
                etDobYear.setFilters(new InputFilter[]{ new InputFilterMinMax("1", "2100")});
            }
            public void afterTextChanged(Editable s) {
                if(s.length() < 5)
                {
                    // The month is rechecked too, because the February rule depends on the year.
                    Is_Valid_DOB2(etDobMonth);
                    Is_Valid_DOB3(etDobYear);
                }
                else if(s.length() >= 5){
                    // A fifth digit is dropped and focus moves to the phone field, as for the day
                    // and month.
                    etDobYear.setText(s.subSequence(0, s.length()-1));
                    etDobYear.clearFocus();
                    etPhone.requestFocus();
                }


            }
        });
        mgr.hideSoftInputFromWindow(etDobYear.getWindowToken(), 0);




        tvSurveyTitle = (TextView) findViewById(R.id.tvSurveyTitle);

        tvCus = (TextView) findViewById(R.id.tvCus);
        tvRep = (TextView) findViewById(R.id.tvRep);

        btSubmit = (Button) findViewById(R.id.tvSubmit);


        // Starts the template fetch last, after every view the task touches has been looked up.
        new TheTask().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Shows the connection detector's network dialog when the device is offline.
     */
    private void checkConnection() {
        if (!detect.isConnectingToInternet()) {
            alert = detect.netwokErrorDialog(this);
            alert.show();
        }
    }


    /**
     * Both signature pads are started with request code 1, so the "result" extra ("cust" or "rep")
     * tells them apart, and "touchCanvas" says whether anything was drawn. The drawn bitmap is
     * read from the app-private file BITMAP_Cus or BITMAP_Rep.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                Bitmap bmp = null;

                String result = data.getStringExtra("result");
                String cusPanTouch = data.getStringExtra("touchCanvas");
                if (result.equals("cust")) {
                    if(cusPanTouch.equals("yes")){
                        try {
                            FileInputStream fis = openFileInput("BITMAP_Cus");
                            bmp = BitmapFactory.decodeStream(fis);
                            // The scaled 300x185 copy is kept for the PDF and the saved PNG, while
                            // the Base64 text below encodes the full-size bitmap.
                            BITMAP_Cus_Model = Bitmap.createScaledBitmap(bmp, 300, 185, false);
                            fis.close();
                        } catch (Exception e) {
                        }
                        sig_cus.setImageBitmap(Bitmap.createScaledBitmap(bmp, 300, 185, false));
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        // cus_sig goes into model under SurveyFeedback.CUSTOMER_SIGN_BINARY once
                        // customer_signed is true.
                        cus_sig = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

                        customer_signed = true;
                        // The signing time is shown as "dd MMM yyyy HH:mm". Both payloads take
                        // this label's text as the sign date-time.
                        Calendar c = Calendar.getInstance();
                        sdf = new SimpleDateFormat("dd MMM yyyy HH:mm");
                        dateCusSign.setText(sdf.format(c.getTime()));
                    }
                    else{
                        // An untouched pad only restores the placeholder image. An earlier
                        // signature, its flag and its Base64 text stay as they were.
                        sig_cus.setImageResource(R.drawable.sign_cus);
                    }

                }

                if (result.equals("rep")) {

                    if(cusPanTouch.equals("yes")){
                        try {
                            FileInputStream fis = openFileInput("BITMAP_Rep");
                            bmp = BitmapFactory.decodeStream(fis);
                            BITMAP_Rep_Model = Bitmap.createScaledBitmap(bmp, 300, 185, false);
                            fis.close();
                        } catch (Exception e) {
                        }

                        sig_rep.setImageBitmap(Bitmap.createScaledBitmap(bmp, 300, 185, false));

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        rep_sig = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);



                        rep_signed = true;
                        Calendar c = Calendar.getInstance();
                        sdf = new SimpleDateFormat("dd MMM yyyy HH:mm");
                        // Same time format as the customer pad; this label feeds
                        // representativeSignDateTime.
                        dateRepSign.setText(sdf.format(c.getTime()));

                    }
                    else{
                        // As for the customer pad, an earlier representative signature is kept
                        // when the pad comes back untouched.
                        sig_rep.setImageResource(R.drawable.sign_rep);
                    }

                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed without any action; other items go to the default
        // handling.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes myCalendar into the given field as dd/MM/yyyy, using UK conventions. The text change
     * fires that field's CustomTextWatcher, which stores the date as the question's answer.
     */
    private void updateLabel(EditText editText) {
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.UK);
        editText.setText(sdf.format(myCalendar.getTime()));
    }



    /**
     * Checks run in order: every patient field is non-empty and the postcode has more than two
     * characters, each enabled signature has been given, and all validity flags hold. Only then
     * does the demo user get a confirmation, without anything being built or stored, while any
     * other user gets the processing dialog and the submit task.
     */
    public void submit_click(final View v)
    {
        model = new JSONObject();

        if(!TextUtils.isEmpty(etFirstName.getText().toString()) && !TextUtils.isEmpty(etLastName.getText().toString()) && !TextUtils.isEmpty(etEmail.getText().toString()) && !TextUtils.isEmpty(etAddress.getText().toString()) && !TextUtils.isEmpty(etCode.getText().toString()) && !TextUtils.isEmpty(etPhone.getText().toString()) && !TextUtils.isEmpty(etDobDay.getText().toString())&& !TextUtils.isEmpty(etDobMonth.getText().toString())&& !TextUtils.isEmpty(etDobYear.getText().toString()) && (etCode.getText().length() > 2))
        {


            if((cus_sig == "" && isEnableCusSign) || (rep_sig == "" && isEnableRepSign)){
                Toast.makeText(NewMedicalForm.this, "Please provide signature above.", Toast.LENGTH_SHORT).show();
            }
            else{
                // Counts replies by kind, treating the text "null" (what getString yields for a
                // JSON null) as no answer. A choice, with or without text, counts as a choice
                // reply; text alone counts as a text reply.
                int getChoicesReplyCount=0, getTextReplyCount=0;
                for(int i=0;i<questions.length;i++){
                    if(!questions[i].getReply_Choices_Selection().equals("null") && !questions[i].getReply_Text_Answer().equals("null"))
                    {
                        getChoicesReplyCount++;
                    }
                    else if(questions[i].getReply_Choices_Selection().equals("null") && !questions[i].getReply_Text_Answer().equals("null"))
                    {
                        getTextReplyCount++;
                    }
                    else if(!questions[i].getReply_Choices_Selection().equals("null"))
                    {
                        getChoicesReplyCount++;
                    }
                }

                // Each flag reflects the last validation of its field. For email that includes the
                // asynchronous duplicate lookup, whose answer can arrive after this check.
                if (isValidFName && isValidLName && isValidDOBDay && isValidDOBMonth && isValidDOBYear && isValidPCode && isValidEmail)
                {
                    // The demo account ends here: the OK button returns to MainActivity without
                    // saving anything.
                    if(UserId.equals("demo")){
                        AlertDialog sub_alertDialog = new AlertDialog.Builder(NewMedicalForm.this).create();
                        sub_alertDialog.setTitle("Submission Confirmation");
                        sub_alertDialog.setMessage("Medical Form Saved Successfully.");
                        sub_alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(NewMedicalForm.this, MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();

                            }
                        });
                        sub_alertDialog.show();

                    }
                    else{
                        try {
                            // getCurrentFocus can return null when no view has focus; the
                            // surrounding catch absorbs the resulting exception.
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        } catch (Exception ignore) {}

                        try {

                            // The dialog has to be showing by the time the task completes, because
                            // submit.onPostExecute continues only while pd.isShowing() is true.
                            runOnUiThread(new Runnable() {
                                public void run() {

                                    pd.setMessage("Processing- Please wait...");
                                    pd.setCancelable(false);
                                    pd.show();
                                }
                            });
                            new submit().execute();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }

                }
                else{
                    Toast.makeText(NewMedicalForm.this, "Please fill correct info above ...", Toast.LENGTH_SHORT).show();
                }

            }

        }
        else{
            Toast.makeText(NewMedicalForm.this, "Please fill the required fields first!!!", Toast.LENGTH_SHORT).show();
        }


    }
    /**
     * Builds model, the payload handed to the PDF generator, from the patient fields, template
     * values and signatures. It also advances the device running number: with 4 stored under
     * "sr_no", u_id becomes 5 and 5 is written back. It runs inside the submit task's background
     * step.
     */
    private void SubmitMethod()
    {
        model = new JSONObject();

        try {
            model.put("patientFirstName", etFirstName.getText().toString());
            model.put("patientLastName", etLastName.getText().toString());
            model.put("patientEmail", etEmail.getText().toString());
            model.put("patientAddress", etAddress.getText().toString());
            model.put("patientZipPostal", etCode.getText().toString());
            model.put("patientPhone", etPhone.getText().toString());
            // The date of birth is joined day-month-year with dashes, giving "DD-MM-YYYY" when the
            // three fields are filled with two, two and four digits.
            model.put("patientDOB", etDobDay.getText().toString()+"-"+etDobMonth.getText().toString()+"-"+etDobYear.getText().toString());
            model.put("surveyId", SURVEY_ID);
            model.put("responseCollectionEmail", SURVEY_RESPONSE_COLLECTION_EMAIL_ID);
            model.put("SURVEY_TITLE", SURVEY_TITLE);
            model.put("customerSignDateTime", dateCusSign.getText().toString());
            model.put("representativeSignDateTime", dateRepSign.getText().toString());

            Calendar c = Calendar.getInstance();
            sdf = new SimpleDateFormat("dd MMM yyyy");
            // Creation date without a time; it appears in the PDF file name built later.
            model.put("created_on", sdf.format(c.getTime()));

            prefs = getSharedPreferences("MedicalApplication", MODE_PRIVATE);
            sr_no = prefs.getInt("sr_no", 0);
            sr_no++;
            model.put("u_id", sr_no);

            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt("sr_no", sr_no);
            // commit writes synchronously, so the new number is saved before SubmissionTask reads
            // it.
            edit.commit();

            String ipAddress = prefs.getString("SHARED_IP_ADDRESS", "");
            model.put("IP_Address", ipAddress);

            // Without a drawn signature the key is still present, with an empty string as its
            // value.
            if(customer_signed){
                model.put("SurveyFeedback.CUSTOMER_SIGN_BINARY", cus_sig);
            }
            else{
                model.put("SurveyFeedback.CUSTOMER_SIGN_BINARY", "");
            }

            if(rep_signed){
                model.put("SurveyFeedback.REPRESENTATIVE_SIGN_BINARY", rep_sig);
            }
            else{
                model.put("SurveyFeedback.REPRESENTATIVE_SIGN_BINARY", "");
            }



        }catch (Exception e)
        {
            Toast.makeText(NewMedicalForm.this,"Submission Error !!!",Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Returns to an existing MainActivity, clearing the activities above it, and closes this form
     * without saving.
     */
    public void back_click(final View v)
    {
        Intent intent = new Intent(NewMedicalForm.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }




    /**
     * Sets isValidEmail from the platform email pattern. While online, a valid address is then
     * checked for duplicates on the server, and that check can later turn the flag false.
     */
    public void Is_Valid_Email(EditText edt) {
        if (edt.getText().toString() == null) {
            edt.setError("Invalid Email Address");
            isValidEmail = false;
        } else if (!isEmailValid(edt.getText().toString())) {
            edt.setError("Invalid Email Address");
            isValidEmail = false;
        } else {
            isValidEmail = true;
            if(detect.isConnectingToInternet())
            {
                searchEmailAddress(edt.getText().toString());
            }
        }
    }


    boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Accepts only ASCII letters and spaces: "Ann Marie" passes, while "Anne-Marie" and "José"
     * fail, and so does an empty field. The name argument selects the flag; any value other than
     * "first" or "last" leaves both flags unchanged.
     */
    public void Is_Valid_Person_Name(EditText edt,String name) throws NumberFormatException
    {
        if(edt.getText().toString().length()<=0)
        {
            edt.setError("Accept Alphabets Only.");
            if(name.equals("first"))
                isValidFName = false;
            else if (name.equals("last"))
                isValidLName = false;
        }
        else if(!edt.getText().toString().matches("[a-zA-Z ]+"))
        {
            edt.setError("Accept Alphabets Only.");
            if(name.equals("first"))
                isValidFName = false;
            else if (name.equals("last"))
                isValidLName = false;
        }else
        {
            if(name.equals("first"))
                isValidFName = true;
            else if (name.equals("last"))
                isValidLName = true;
        }

    }

    /**
     * Day rules: an empty field clears the error and leaves the flag unchanged; "0", "00", any
     * single digit and values above 31 fail. So "7" is rejected and "07" is accepted.
     */
    public void Is_Valid_DOB(EditText edt) {
        if (edt.getText().length() == 0) {
            edt.setError(null, null);
        }
        else if ((Integer.parseInt(edt.getText().toString()) == 0) || edt.getText().toString().equals("1") || edt.getText().toString().equals("2") || edt.getText().toString().equals("3") || edt.getText().toString().equals("4") || edt.getText().toString().equals("5") || edt.getText().toString().equals("6") || edt.getText().toString().equals("7") || edt.getText().toString().equals("8") || edt.getText().toString().equals("9") || ((Integer.parseInt(edt.getText().toString()) > 31) && edt.getText().length() > 0)) {
            edt.setError("Invalid day.");
            isValidDOBDay = false;

        } else {
            isValidDOBDay = true;

        }

    }
    /**
     * Months need two digits, "01" to "12", by the same rule as days. February is checked first:
     * "02" with a day above 29, or "29" once a four-digit year that is not a leap year is typed,
     * is flagged on the month.
     */
    public void Is_Valid_DOB2(EditText edt) {
        if (edt.getText().length() == 0) {
            edt.setError(null, null);
        }
        else if (((Integer.parseInt(edt.getText().toString()) == 2 )) && etDobDay.getText().length() > 0 && Integer.parseInt(etDobDay.getText().toString()) > (etDobYear.getText().length() == 4 && !new GregorianCalendar().isLeapYear(Integer.parseInt(etDobYear.getText().toString())) ? 28 : 29))
        {
            // Example: day "29" with month "02" and year "1999" gives a limit of 28, so the month
            // is flagged. With year "2000" the limit is 29 and checking moves on. A year shorter
            // than four digits uses 29.
            edt.setError("Invalid month");
            isValidDOBMonth = false;
        }
        else if ((Integer.parseInt(edt.getText().toString()) == 0) || edt.getText().toString().equals("1") || edt.getText().toString().equals("2") || edt.getText().toString().equals("3") || edt.getText().toString().equals("4") || edt.getText().toString().equals("5") || edt.getText().toString().equals("6") || edt.getText().toString().equals("7") || edt.getText().toString().equals("8") || edt.getText().toString().equals("9") ||  ((Integer.parseInt(edt.getText().toString()) > 12))) {
            // A month of "2" is also rejected here by the single-digit rule, even when the
            // February day test above passed.
            edt.setError("Invalid month");
            isValidDOBMonth = false;

        } else {
            isValidDOBMonth = true;
        }

    }
    /**
     * Year rules: an empty field clears the error; one to three digits fail; four digits must lie
     * between 1900 and the current calendar year, inclusive. Example: "1899" fails the lower bound
     * and "1900" passes.
     */
    public void Is_Valid_DOB3(EditText edt) {
        if (edt.getText().length() == 0) {
            edt.setError(null, null);
        }
        else if ((edt.getText().length() > 0 && edt.getText().length() < 4)) {
            edt.setError("Invalid year");
            isValidDOBYear = false;

        }
        else if (Integer.parseInt(edt.getText().toString()) > Calendar.getInstance().get(Calendar.YEAR) ){
            edt.setError("Year cannot be greater than "+String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
            isValidDOBYear = false;

        }
        else if (Integer.parseInt(edt.getText().toString()) < 1900 ){
            edt.setError("Year cannot be less than 1900");
            isValidDOBYear = false;

        } else {
            isValidDOBYear = true;

        }

    }
    /**
     * One or two characters are rejected. Empty text and text of three or more characters clear
     * the error and set the flag true; an empty field passes here because submit_click rejects it
     * separately.
     */
    public void Is_Valid_PostCode(EditText edt)
    {
        if(edt.getText().length() <= 2&& edt.getText().length() > 0){
            edt.setError("Postal Code can not be less then three characters");
            isValidPCode = false;
        }else if(edt.getText().length() > 2){
            edt.setError(null,null);
            isValidPCode = true;
        }
        else if (edt.getText().length() == 0 ){
            edt.setError(null,null);
            isValidPCode = true;
        }
        else{
            edt.setError("Postal Code can not be less then three characters");
            isValidPCode = false;
        }
    }
    /**
     * Downloads the question template and builds the question views. The background step returns
     * null on any network or parsing failure, and onPostExecute treats null as missing data.
     */
    class TheTask extends AsyncTask<Void, Void, JSONArray>
    {
        protected void onPreExecute() {
            super.onPreExecute();

            // Progress Dialog
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Replaces pd with a new dialog; later code uses whichever dialog the field holds
                // when it runs.
                pd = new ProgressDialog(NewMedicalForm.this, ProgressDialog.THEME_DEVICE_DEFAULT_DARK);
            } else {
                pd = new ProgressDialog(NewMedicalForm.this);
            }
            pd.setMessage(Html.fromHtml("<b>Loading...</b>"));
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.show();
        }

        protected JSONArray doInBackground(Void... s) {
            JSONArray array = null;
            InputStream inputStream = null;
            String result = null;

            try {
                // The URL is the base path followed by patientId/surveyId/surveyFeedbackMasterId,
                // for example "0/<surveyId>/0" with the ids set in onCreate.
                HttpGet getData = new HttpGet(ApiService.getSurveyFeedback+patientId+"/"+surveyId+"/"+surveyFeedbackMasterId);

                HttpParams httpParams = new BasicHttpParams();
                // Waits up to 10 s for a pooled connection and up to 50 s each for connecting and
                // for socket reads.
                ConnManagerParams.setTimeout(httpParams, 10000L);
                HttpConnectionParams.setConnectionTimeout(httpParams, 50000);
                HttpConnectionParams.setSoTimeout(httpParams, 50000);
                HttpClient httpClient = new DefaultHttpClient(httpParams);

                HttpResponse response = httpClient.execute(getData);

                HttpEntity entity = response.getEntity();
                inputStream = entity.getContent();

            } catch (Exception e) {
                return array;
            }

            // convert response to string
            try {
                // Decodes the body as ISO-8859-1 through an 8-character buffer. Each line gets a
                // trailing newline, which the JSON parser treats as whitespace between tokens.
                BufferedReader bReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"), 8);

                StringBuilder sBuilder = new StringBuilder();

                String line = null;
                while ((line = bReader.readLine()) != null) {
                    sBuilder.append(line + "\n");
                }

                inputStream.close();
                result = sBuilder.toString();
                // The body must be a JSON array; any other shape ends in the catch with a null
                // result.
                array = new JSONArray(result);

            } catch (Exception e) {
                array = null;
            }
            return array;
        }

        /**
         * Chooses a source: the network array, or, when offline, the stored copy from JUtil. The
         * first element carries form-level fields as well as the first question, and each element
         * is rendered as one question, in order.
         */
        protected void onPostExecute(JSONArray result)
        {
            super.onPostExecute(result);

            // The stored template is tried only when offline. A failure while online goes straight
            // to the no-data message below.
            if(result == null && !detect.isConnectingToInternet())
            {
                try {

                    // The offline copy is looked up under "medDesign" and the current surveyId.
                    String offlineFormResult = JUtil.GetOfflineFormTemplate("medDesign", surveyId);
                    if(offlineFormResult != null){
                        result = new JSONArray(offlineFormResult);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }


                // With neither source available, the user is sent back to MainActivity to download
                // forms first.
                if(result == null){
                    tvMsg.setText("No Data exists for this form ...");
                    pd.dismiss();
                    btSubmit.setClickable(false);

                    AlertDialog sub_alertDialog = new AlertDialog.Builder(NewMedicalForm.this).create();
                    sub_alertDialog.setTitle("Download Medical Forms");
                    sub_alertDialog.setMessage("Please Download Medical Forms from above Menu & Try Again..");
                    sub_alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(NewMedicalForm.this, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();

                        }
                    });
                    sub_alertDialog.show();
                }
            }

            if(result == null && detect.isConnectingToInternet())
            {
                tvMsg.setText("No Data exists for this form ...");
                pd.dismiss();
                btSubmit.setClickable(false);
            }
            else
            {

                try {
                    // Form-level fields are read from the first element: SURVEY_NAME, PAGE_ID,
                    // SURVEY_ID, SURVEY_RESPONSE_COLLECTION_EMAIL_ID and the two IS_ENABLE_*
                    // flags. A missing key throws and lands in the catch below, which disables
                    // submit.
                    JSONObject obj = result.getJSONObject(0);
                    no_of_ques = result.length();
                    questions = new Question[no_of_ques];

                    tvSurveyTitle.setText(obj.getString("SURVEY_NAME"));
                    PAGE_ID = obj.getInt("PAGE_ID");

                    SURVEY_ID = obj.getInt("SURVEY_ID");
                    SURVEY_RESPONSE_COLLECTION_EMAIL_ID = obj.getString("SURVEY_RESPONSE_COLLECTION_EMAIL_ID");

                    // A disabled pad is hidden and gets no click listener, so isEnableCusSign
                    // stays false and submit_click never asks for that signature.
                    if(obj.getBoolean("IS_ENABLE_CUSTOMER_SIGNATURE") == false)
                    {
                        sig_cus.setVisibility(View.GONE);
                        tvCus.setVisibility(View.GONE);
                    }else if (obj.getBoolean("IS_ENABLE_CUSTOMER_SIGNATURE") == true)
                    {
                        isEnableCusSign = true;
                        sig_cus.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // From API 23 the external storage permission must already be
                                // granted before the pad opens. Otherwise it is requested and the
                                // tap does nothing more, so the user taps again after granting it.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if(Permissions.checkExternalStoragePermission(NewMedicalForm.this)){
                                        try {
                                            Intent i = new Intent(NewMedicalForm.this, CusSignaturePan.class);
                                            startActivityForResult(i, 1);
                                        } catch (Exception e) {
                                            Toast.makeText(NewMedicalForm.this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
                                        }
                                    }else {
                                        Permissions.requestExternalStoragePermission(NewMedicalForm.this);
                                    }
                                }
                                else{
                                    try {
                                        Intent i = new Intent(NewMedicalForm.this, CusSignaturePan.class);
                                        startActivityForResult(i, 1);
                                    } catch (Exception e) {
                                        Toast.makeText(NewMedicalForm.this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                }

                            }
                        });
                    }

                    if(obj.getBoolean("IS_ENABLE_REPRESENTATIVE_SIGNATURE") == false)
                    {
                        sig_rep.setVisibility(View.GONE);
                        tvRep.setVisibility(View.GONE);
                    }else if (obj.getBoolean("IS_ENABLE_REPRESENTATIVE_SIGNATURE") == true)
                    {
                        // Same handling as the customer pad, starting RepSignaturePan with the
                        // same request code 1.
                        isEnableRepSign = true;
                        sig_rep.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if(Permissions.checkExternalStoragePermission(NewMedicalForm.this)){
                                        try {
                                            Intent i = new Intent(NewMedicalForm.this, RepSignaturePan.class);
                                            startActivityForResult(i, 1);
                                        } catch (Exception e) {
                                            Toast.makeText(NewMedicalForm.this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
                                        }
                                    }else {
                                        Permissions.requestExternalStoragePermission(NewMedicalForm.this);
                                    }
                                }
                                else{
                                    try {
                                        Intent i = new Intent(NewMedicalForm.this, RepSignaturePan.class);
                                        startActivityForResult(i, 1);
                                    } catch (Exception e) {
                                        Toast.makeText(NewMedicalForm.this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                }

                            }
                        });

                    }

                    // Each question's views are added to this container in array order and
                    // labelled "Q 1", "Q 2" and so on, from i + 1.
                    LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layout_questions);


                    for (int i = 0; i < no_of_ques; i++) {

                        JSONObject ques_obj = result.getJSONObject(i);
                        questions[i] = new Question();
                        questions[i].setQuestion_ID(ques_obj.getInt("QUESTION_ID"));
                        questions[i].setQuestion_Label(ques_obj.getString("QUESTION_LABEL"));
                        questions[i].setQuestion_Type_Id(ques_obj.getInt("QUESTION_TYPE_ID"));
                        questions[i].setQuestion_Type_Format(ques_obj.getString("QUESTION_TYPE_FORMAT"));
                        questions[i].setQuestion_Type_Name(ques_obj.getString("QUESTION_TYPE_NAME"));
                        questions[i].setReply_Text_Answer(ques_obj.getString("REPLY_TEXT_ANSWER"));
                        questions[i].setReply_Choices_Selection(ques_obj.getString("REPLY_CHOICES_SELECTION"));
                        questions[i].setQuestions_Type_Choices(ques_obj.getString("QUESTION_TYPE_CHOICES"));

                        // Choices arrive as one string with one choice per line, so "Yes\nNo"
                        // becomes ["Yes", "No"]. Text without a line break yields a single entry.
                        List<String> quesList = Arrays.asList(questions[i].getQuestions_Type_Choices().split("\n"));


                        if (questions[i].getQuestion_Type_Name().equalsIgnoreCase("MULTIPLE_CHOICE_ONLY_ONE_ANSWER")) {

                            LinearLayout layout_question_group = new LinearLayout(NewMedicalForm.this);
                            // The group's id is the question index i. The radio listener reads it
                            // back through group.getParent(), and CustomTextWatcher does the same
                            // for detail boxes.
                            layout_question_group.setId(i);
                            layout_question_group.setOrientation(LinearLayout.VERTICAL);

                            TextView valueTV = new TextView(NewMedicalForm.this);
                            valueTV.setTypeface(null, Typeface.BOLD);
                            valueTV.setText("Q " + (i + 1) + ": " + questions[i].getQuestion_Label());
                            valueTV.setTextSize(14);

                            final RadioGroup radioGroup = new RadioGroup(NewMedicalForm.this);
                            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
                            {
                                @Override
                                public void onCheckedChanged(RadioGroup group, int checkedId) {
                                    // Finds the checked button's position from its id, then stores
                                    // that button's text as the question's only choice selection.
                                    LinearLayout lk = (LinearLayout) group.getParent();
                                    int num = lk.getId();
                                    int id = group.getCheckedRadioButtonId();
                                    View radioButton = group.findViewById(id);
                                    int radioId = group.indexOfChild(radioButton);
                                    RadioButton btn = (RadioButton) group.getChildAt(radioId);
                                    questions[num].setReply_Choices_Selection(btn.getText().toString());
                                }
                            });

                            for (int j = 0; j < quesList.size(); j++) {
                                RadioButton radioButtonView = new RadioButton(NewMedicalForm.this);
                                radioButtonView.setText(quesList.get(j).toString());
                                radioButtonView.setTextSize(14);
                                radioGroup.addView(radioButtonView);
                            }

                            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                                    600,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            p.setMargins(100, 25, 0, 5);

                            layout_question_group.addView(valueTV);
                            layout_question_group.addView(radioGroup);
                            linearLayout.addView(layout_question_group, p);


                            // Restores a saved answer by checking the button whose text equals the
                            // stored selection. setChecked fires the listener above, which writes
                            // the same value back.
                            for(int j=0;j<quesList.size();j++)
                            {
                                if(questions[i].getReply_Choices_Selection().equals(quesList.get(j).toString()))
                                {
                                    RadioButton radioButtonSelected = ((RadioButton) radioGroup.getChildAt(j));
                                    radioButtonSelected.setChecked(true);
                                }
                            }
                        }
                        else if (questions[i].getQuestion_Type_Name().equalsIgnoreCase("MULTIPLE_CHOICE_MULTIPLE_ANSWERS")) {
                            List<String> selectedQuesList = Arrays.asList(questions[i].getReply_Choices_Selection().split("\n"));

                            TextView valueTV = new TextView(NewMedicalForm.this);
                            valueTV.setText("Q " + (i + 1) + ": " + questions[i].getQuestion_Label());
                            valueTV.setTextSize(14);
                            valueTV.setTypeface(null, Typeface.BOLD);


                            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                                    600,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            p.setMargins(100, 25, 0, 5);
                            // Unlike the other types, these checkboxes go straight into the outer
                            // container without a group layout, so their listener has no parent id
                            // and decodes the question from the checkbox id instead.
                            linearLayout.addView(valueTV, p);

                            for (int j = 0; j < quesList.size(); j++) {
                                if (quesList.get(j).toString() == "") {
                                    continue;
                                } else {

                                    final CheckBox cb = new CheckBox(NewMedicalForm.this);
                                    cb.setText(quesList.get(j).toString());
                                    cb.setTextSize(14);
                                    // id encodes the question (hundreds) and the choice index
                                    cb.setId((i+1)*100 + j);

                                    cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                            int chk_num = ((CheckBox) buttonView).getId();
                                            // Example: question i = 2 and choice j = 3 give id
                                            // 303; 303 / 100 = 3, and index - 1 = 2 selects
                                            // questions[2]. The choice index must stay below 100
                                            // for the division to lead back to the right question.
                                            int index =  chk_num / 100 ;
                                            if (isChecked) {
                                                String str = ((CheckBox) buttonView).getText().toString();
                                                // An empty selection or the "null" placeholder is
                                                // replaced by the first ticked choice rather than
                                                // joined to it.
                                                if (questions[index-1].getReply_Choices_Selection().equals("null") || questions[index-1].getReply_Choices_Selection().isEmpty()) {
                                                    questions[index-1].setReply_Choices_Selection(str);
                                                } else if (!("," + questions[index-1].getReply_Choices_Selection() + ",").contains("," + str + ",")) {
                                                    // Choices build up as one comma-joined string. With
                                                    // "A" stored, ticking "B" gives "A,B", and unticking
                                                    // "A" leaves "B". Matching takes whole choices
                                                    // between commas, so "No" is not found in "None".
                                                    questions[index-1].setReply_Choices_Selection(questions[index-1].getReply_Choices_Selection() + "," + str);
                                                }
                                            }
                                            else {
                                                String str2 = ((CheckBox) buttonView).getText().toString();
                                                // Removes the whole choice with one of its commas,
                                                // wherever it stands, and no other choice's text.
                                                questions[index-1].setReply_Choices_Selection(("," + questions[index-1].getReply_Choices_Selection() + ",").replace("," + str2 + ",", ",").replaceAll("^,|,$", ""));
                                            }
                                        }
                                    });
                                    p.setMargins(100, 0, 0, 0);
                                    linearLayout.addView(cb, p);
                                }
                            }

                            // Restores ticks from the stored comma-joined selection, finding each
                            // checkbox by the same id formula. Wrapping both sides in commas makes
                            // the test match whole choices: ",A,B," contains ",B,".
                            for(int l=0;l<quesList.size();l++) {
                                CheckBox chk = (CheckBox) NewMedicalForm.this.findViewById((i + 1) * 100 + l);
                                if (("," + questions[i].getReply_Choices_Selection() + ",").contains("," + chk.getText() + ",")) {
                                    chk.setChecked(true);
                                } else {
                                    chk.setChecked(false);
                                }
                            }
                        }
                        else if (questions[i].getQuestion_Type_Name().equalsIgnoreCase("MULTIPLE_CHOICE_ONLY_ONE_ANSWER_WITH_DETAIL_BOX"))
                        {

                            LinearLayout layout_question_group = new LinearLayout(NewMedicalForm.this);
                            layout_question_group.setId(i);
                            layout_question_group.setOrientation(LinearLayout.VERTICAL);

                            TextView valueTV = new TextView(NewMedicalForm.this);
                            valueTV.setTypeface(null, Typeface.BOLD);
                            valueTV.setText("Q " + (i + 1) + ": " + questions[i].getQuestion_Label());
                            valueTV.setTextSize(14);

                            // The detail box sits in the same group, so CustomTextWatcher finds
                            // question i through its parent and stores the typed text as the text
                            // answer beside the radio choice.
                            EditText ed = new EditText(NewMedicalForm.this);
                            ed.setWidth(500);
                            ed.setTextSize(14);
                            ed.setHint("Add Detail");
                            ed.setGravity(Gravity.TOP);
                            ed.addTextChangedListener(new NewMedicalForm.CustomTextWatcher(ed));

                            final RadioGroup radioGroup = new RadioGroup(NewMedicalForm.this);
                            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
                            {
                                @Override
                                public void onCheckedChanged(RadioGroup group, int checkedId) {
                                    LinearLayout lk = (LinearLayout) group.getParent();
                                    int num = lk.getId();
                                    int id = group.getCheckedRadioButtonId();
                                    View radioButton = group.findViewById(id);
                                    int radioId = group.indexOfChild(radioButton);
                                    RadioButton btn = (RadioButton) group.getChildAt(radioId);
                                    // Same single-choice storage as the plain radio question; the
                                    // detail text is kept separately as the text answer.
                                    questions[num].setReply_Choices_Selection(btn.getText().toString());

                                }
                            });

                            for (int j = 0; j < quesList.size(); j++) {
                                RadioButton radioButtonView = new RadioButton(NewMedicalForm.this);
                                radioButtonView.setText(quesList.get(j).toString());
                                radioButtonView.setTextSize(14);
                                radioGroup.addView(radioButtonView);
                            }

                            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                                    600,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            p.setMargins(100, 25, 0, 5);

                            layout_question_group.addView(valueTV);
                            layout_question_group.addView(radioGroup);
                            layout_question_group.addView(ed);
                            linearLayout.addView(layout_question_group, p);

                            for(int j=0;j<quesList.size();j++)
                            {
                                if(questions[i].getReply_Choices_Selection().equals(quesList.get(j).toString()))
                                {
                                    RadioButton radioButtonSelected = ((RadioButton) radioGroup.getChildAt(j));
                                    radioButtonSelected.setChecked(true);
                                }
                            }

                        }
                        else if (questions[i].getQuestion_Type_Name().equalsIgnoreCase("MULTIPLE_CHOICE_MULTIPLE_ANSWERS_WITH_DETAIL_BOX"))
                        {
                            LinearLayout layout_question_group = new LinearLayout(NewMedicalForm.this);
                            layout_question_group.setId(i);
                            layout_question_group.setOrientation(LinearLayout.VERTICAL);

                            TextView valueTV = new TextView(NewMedicalForm.this);
                            valueTV.setTypeface(null, Typeface.BOLD);
                            valueTV.setText("Q " + (i + 1) + ": " + questions[i].getQuestion_Label());
                            valueTV.setTextSize(14);

                            EditText ed = new EditText(NewMedicalForm.this);
                            ed.setWidth(500);
                            ed.setTextSize(14);
                            ed.setHint("Add Detail");
                            ed.setGravity(Gravity.TOP);
                            ed.addTextChangedListener(new CustomTextWatcher(ed));

                            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                                    600,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            p.setMargins(100, 25, 0, 5);

                            layout_question_group.addView(valueTV);

                            for (int j = 0; j < quesList.size(); j++) {
                                if (quesList.get(j).toString() == "") {
                                    continue;
                                } else {

                                    CheckBox cb = new CheckBox(NewMedicalForm.this);
                                    cb.setText(quesList.get(j).toString());
                                    cb.setTextSize(14);
                                    cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                            // These checkboxes sit inside the group layout, so the
                                            // question index is the parent's id itself, with no
                                            // offset, unlike the flat multiple-answer case.
                                            View vb = (View) buttonView.getParent();
                                            int index = vb.getId();

                                            if (isChecked) {

                                                String str = ((CheckBox) buttonView).getText().toString();
                                                // Choices are joined and removed exactly as in the
                                                // flat multiple-answer case: "A" plus "B" gives
                                                // "A,B", and unticking "A" leaves "B".
                                                if (questions[index].getReply_Choices_Selection().equals("null") || questions[index].getReply_Choices_Selection().isEmpty()) {
                                                    questions[index].setReply_Choices_Selection(str);
                                                }
                                                else if (!("," + questions[index].getReply_Choices_Selection() + ",").contains("," + str + ",")) {
                                                    questions[index].setReply_Choices_Selection(questions[index].getReply_Choices_Selection() + "," + str);
                                                }
                                            }
                                            else {
                                                String str2 = ((CheckBox) buttonView).getText().toString();
                                                questions[index].setReply_Choices_Selection(("," + questions[index].getReply_Choices_Selection() + ",").replace("," + str2 + ",", ",").replaceAll("^,|,$", ""));

                                            }

                                        }
                                    });

                                    layout_question_group.addView(cb);
                                }

                            }

                            // Starts at child 1 to skip the label. The detail box is added only
                            // after this loop; adding it earlier would put an EditText among the
                            // children cast to CheckBox here.
                            for(int l=1;l<layout_question_group.getChildCount();l++)
                            {
                                View nextChild = layout_question_group.getChildAt(l);
                                CheckBox chk = (CheckBox)nextChild;
                                if(("," + questions[i].getReply_Choices_Selection() + ",").contains("," + chk.getText() + ","))
                                {
                                    chk.setChecked(true);
                                }
                                else
                                {
                                    chk.setChecked(false);
                                }
                            }

                            layout_question_group.addView(ed);
                            linearLayout.addView(layout_question_group, p);
                        }
                        else if (questions[i].getQuestion_Type_Name().equalsIgnoreCase("SINGLE_TEXTBOX") || questions[i].getQuestion_Type_Name().equalsIgnoreCase("MULTIPLE_TEXTBOXES") || questions[i].getQuestion_Type_Name().equalsIgnoreCase("COMMENT_ESSAY_BOX") || questions[i].getQuestion_Type_Name().equalsIgnoreCase("NUMERICAL_TEXTBOXES") || questions[i].getQuestion_Type_Name().equalsIgnoreCase("DESCRIPTIVE_TEXT"))
                        {
                            LinearLayout layout_question_group = new LinearLayout(NewMedicalForm.this);
                            layout_question_group.setId(i);
                            layout_question_group.setOrientation(LinearLayout.VERTICAL);

                            TextView valueTV = new TextView(NewMedicalForm.this);
                            valueTV.setTypeface(null, Typeface.BOLD);
                            valueTV.setText("Q " + (i + 1) + ": " + questions[i].getQuestion_Label());
                            valueTV.setTextSize(14);

                            EditText ed = new EditText(NewMedicalForm.this);
                            ed.setWidth(500);
                            // Comment and descriptive boxes are multi-line and top-aligned;
                            // numeric boxes take digits on one line; single and multiple textboxes
                            // are one plain line. Each stores its trimmed text as the question's
                            // text answer.
                            if(questions[i].getQuestion_Type_Name().equalsIgnoreCase("COMMENT_ESSAY_BOX") || questions[i].getQuestion_Type_Name().equalsIgnoreCase("DESCRIPTIVE_TEXT"))
                            {
                                ed.setTextSize(14);
                                ed.setHint("Add Detail");
                                ed.setGravity(Gravity.TOP);
                            }
                            else if (questions[i].getQuestion_Type_Name().equalsIgnoreCase("NUMERICAL_TEXTBOXES"))
                            {
                                ed.setTextSize(14);
                                ed.setHint("Add Detail");
                                ed.setInputType(InputType.TYPE_CLASS_NUMBER);
                                ed.setMaxLines(1);

                            }
                            else
                            {
                                ed.setTextSize(14);
                                ed.setHint("Add Detail");
                                ed.setMaxLines(1);
                            }
                            ed.addTextChangedListener(new CustomTextWatcher(ed));

                            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                                    600,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            p.setMargins(100, 25, 0, 5);

                            layout_question_group.addView(valueTV);
                            layout_question_group.addView(ed);
                            linearLayout.addView(layout_question_group, p);

                        }
                        else if (questions[i].getQuestion_Type_Name().equalsIgnoreCase("DATE_AND_OR_TIME"))
                        {
                            LinearLayout layout_question_group = new LinearLayout(NewMedicalForm.this);
                            layout_question_group.setId(i);
                            layout_question_group.setOrientation(LinearLayout.VERTICAL);


                            TextView valueTV = new TextView(NewMedicalForm.this);
                            valueTV.setTypeface(null, Typeface.BOLD);
                            valueTV.setText("Q " + (i + 1) + ": " + questions[i].getQuestion_Label());
                            valueTV.setTextSize(14);

                            // myCalendar is a single field shared by all date questions. Each date
                            // question replaces it, and every picker reads and writes whichever
                            // calendar the field holds when it runs.
                            myCalendar = Calendar.getInstance();
                            final EditText ed = new EditText(NewMedicalForm.this);
                            ed.setWidth(500);
                            ed.setTextSize(14);
                            ed.setHint("Set Date");
                            ed.setInputType(InputType.TYPE_CLASS_NUMBER);
                            ed.setMaxLines(1);
                            // Not focusable, so a tap reaches the click listener and opens the
                            // date picker instead of the keyboard.
                            ed.setFocusable(false);


                            final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

                                @Override
                                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                                      int dayOfMonth) {
                                    // Copies the picked date into myCalendar; updateLabel then
                                    // writes it into this question's field.
                                    myCalendar.set(Calendar.YEAR, year);
                                    myCalendar.set(Calendar.MONTH, monthOfYear);
                                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                    updateLabel(ed);
                                }

                            };
                            ed.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Toast.makeText(getApplicationContext(), "Date and time", Toast.LENGTH_LONG).show();
                                    new DatePickerDialog(NewMedicalForm.this, date, myCalendar
                                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                                            myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                                }
                            });
                            ed.addTextChangedListener(new CustomTextWatcher(ed));
                            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                                    600,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            p.setMargins(100, 25, 0, 5);
                            layout_question_group.addView(valueTV);
                            layout_question_group.addView(ed);
                            linearLayout.addView(layout_question_group, p);
                        }
                        else if (questions[i].getQuestion_Type_Name().equalsIgnoreCase("RANKING") || questions[i].getQuestion_Type_Name().equalsIgnoreCase("RATING_SCALE"))
                        {
                            LinearLayout layout_question_group = new LinearLayout(NewMedicalForm.this);
                            layout_question_group.setId(i);
                            layout_question_group.setOrientation(LinearLayout.VERTICAL);

                            TextView valueTV = new TextView(NewMedicalForm.this);
                            valueTV.setTypeface(null, Typeface.BOLD);
                            valueTV.setText("Q " + (i + 1) + ": " + questions[i].getQuestion_Label());
                            valueTV.setTextSize(14);

                            // A fixed 1 to 5 scale with a "Select" prompt at position 0, used for
                            // both ranking and rating questions.
                            ArrayList<String> spinnerArray = new ArrayList<String>();
                            spinnerArray.add("Select");
                            spinnerArray.add("1");
                            spinnerArray.add("2");
                            spinnerArray.add("3");
                            spinnerArray.add("4");
                            spinnerArray.add("5");
                            // hidden field that carries the chosen value to the answer
                            final EditText ed = new EditText(NewMedicalForm.this);
                            ed.setVisibility(View.GONE);
                            final Spinner spinner =  new Spinner(NewMedicalForm.this);

                            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                                    NewMedicalForm.this, android.R.layout.simple_spinner_dropdown_item, spinnerArray);
                            spinner.setAdapter(spinnerArrayAdapter);
                            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                                           long id) {
                                    // The prompt is skipped, so choosing "Select" after a number
                                    // keeps the earlier number as the answer, and the spinner's
                                    // initial selection of position 0 stores nothing.
                                    if(!spinner.getSelectedItem().toString().equalsIgnoreCase("Select"))
                                    {
                                        ed.setText(spinner.getSelectedItem().toString());
                                    }
                                }
                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                            // Setting the hidden field fires CustomTextWatcher, which stores the
                            // chosen number as the text answer.
                            ed.addTextChangedListener(new CustomTextWatcher(ed));
                            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                                    600,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            p.setMargins(100, 25, 0, 5);
                            layout_question_group.addView(valueTV);
                            layout_question_group.addView(spinner);
                            layout_question_group.addView(ed);
                            linearLayout.addView(layout_question_group, p);

                        }
                    }

                    // The title spinner is loaded only after every question was built without an
                    // exception.
                    new Title_Task().execute();


                } catch (Exception e)
                {
                    btSubmit.setClickable(false);
                    tvMsg.setText("No data exists for this form ..");
                    pd.dismiss();
                }

                pd.dismiss();
            }
        }
    }

    /**
     * Asks the server, through a Volley GET to the base URL plus the address and "/", whether the
     * address is taken. A body of "null", or an EMAIL that differs ignoring case, counts as free;
     * a matching EMAIL sets an error on the field and makes isValidEmail false. It shows and
     * cancels pd, the same dialog used while submitting.
     */
    private void searchEmailAddress(final String emailAddress)
    {

        pd.setMessage(Html.fromHtml("<b>Verifying Email...</b>"));
        pd.setIndeterminate(true);
        pd.setCancelable(false);
        pd.show();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, ApiService.searchEmailAddress+emailAddress+"/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is cancelled before the body is parsed, so it closes even
                        // when parsing fails.
                        pd.cancel();
                        Log.e("Response",""+response);
                        try {
                            if(!response.equalsIgnoreCase("null")) {
                                JSONObject object = new JSONObject(response);
                                String emailAdress = object.getString("EMAIL");
                                if (emailAdress.equalsIgnoreCase(emailAddress)) {
                                    isEmailAddressExists = true;
                                    if (isEmailAddressExists) {
                                        etEmail.setError("Email Address Already exists.");
                                        isValidEmail = false;
                                    }
                                    else{
                                        Toast.makeText(getApplicationContext(), "Valid email", Toast.LENGTH_LONG).show();
                                        isValidEmail = true;
                                    }
                                }
                                else{
                                    isEmailAddressExists = false;
                                    isValidEmail = true;
                                }

                            }
                            else{
                                isEmailAddressExists = false;
                                isValidEmail = true;
                            }
                            Log.d("JSON Response:", response);
                        } catch (JSONException e) {
                            // JSON error
                            isEmailAddressExists = false;
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure leaves isValidEmail as the pattern check set it, so an unreachable
                // server does not block submission. Timeouts are only logged; other errors show a
                // toast.
                if (pd.isShowing())
                    pd.dismiss();
                if(error.toString().equalsIgnoreCase("com.android.volley.TimeoutError")){
                    Log.e("Error",error.toString());
                }
                else{
                    Toast.makeText(getApplicationContext(), "Network Unavailable!", Toast.LENGTH_LONG).show();
                }

                isEmailAddressExists = false;
            }
        });

        // 30 s timeout with one retry; the backoff multiplier is Volley's default.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The queue is created on first use and reused by later lookups.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }



    /**
     * Loads the courtesy titles into the spinner. Offline with no response, six built-in titles
     * are used; online, each element's NAME and TITLE_OF_COURTESY_ID are used. A failure while
     * online, or an empty array, leaves the spinner without an adapter, and titleOfCourtesyId
     * stays "1".
     */
    private class Title_Task extends AsyncTask<Void, Void, JSONArray> {

        protected void onPreExecute() {
        }

        protected JSONArray doInBackground(Void... s) {
            JSONArray array = null;
            InputStream inputStream = null;
            String result = null;

            try {
                // Uses the same timeouts, ISO-8859-1 decoding and null-on-failure handling as the
                // template fetch in TheTask.
                HttpGet getData = new HttpGet(ApiService.titleOfCourtesy);

                HttpParams httpParams = new BasicHttpParams();
                ConnManagerParams.setTimeout(httpParams, 10000L);
                HttpConnectionParams.setConnectionTimeout(httpParams, 50000);
                HttpConnectionParams.setSoTimeout(httpParams, 50000);
                HttpClient httpClient = new DefaultHttpClient(httpParams);

                HttpResponse response = httpClient.execute(getData);

                HttpEntity entity = response.getEntity();
                inputStream = entity.getContent();

            } catch (Exception e) {
                return array;
            }

            // convert response to string
            try {
                BufferedReader bReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"), 8);

                StringBuilder sBuilder = new StringBuilder();

                String line = null;
                while ((line = bReader.readLine()) != null) {
                    sBuilder.append(line + "\n");
                }

                inputStream.close();
                result = sBuilder.toString();
                array = new JSONArray(result);

            } catch (Exception e) {
                array = null;
            }
            return array;

        }

        protected void onPostExecute(JSONArray array) {
            super.onPostExecute(array);

            // Fallback ids follow list order: Mr. 1, Ms. 2, Mrs. 3, Dr. 4, Prof. 5, Master. 6.
            if(array == null && !detect.isConnectingToInternet()){
                titles.add("Mr.");
                titles_ids.add("1");
                titles.add("Ms.");
                titles_ids.add("2");
                titles.add("Mrs.");
                titles_ids.add("3");
                titles.add("Dr.");
                titles_ids.add("4");
                titles.add("Prof.");
                titles_ids.add("5");
                titles.add("Master.");
                titles_ids.add("6");

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(NewMedicalForm.this, android.R.layout.simple_spinner_item, titles);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerOsVersions.setAdapter(dataAdapter);
                spinnerOsVersions.setOnItemSelectedListener(NewMedicalForm.this);

            }

            else if(array != null && array.length() != 0) {
                try {
                    // Each name and its id are appended together, so the two lists keep matching
                    // positions.
                    for (int i =0;i< array.length();i++) {
                        JSONObject jsonobj = array.getJSONObject(i);

                        String title = jsonobj.getString("NAME");

                        titles.add(title);
                        titles_ids.add(jsonobj.getString("TITLE_OF_COURTESY_ID"));
                    }

                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(NewMedicalForm.this, android.R.layout.simple_spinner_item, titles);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerOsVersions.setAdapter(dataAdapter);
                    spinnerOsVersions.setOnItemSelectedListener(NewMedicalForm.this);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stores the trimmed text of one answer field in questions, at the index held by the field's
     * parent layout id. Each EditText it watches must sit directly in a question group whose id
     * was set to that question's index.
     */
    private class CustomTextWatcher implements TextWatcher{

        private EditText mEditText;

        public CustomTextWatcher(EditText e){
            mEditText = e;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
        @Override
        public void afterTextChanged(Editable s) {
            // the parent layout's id is the question index
            LinearLayout l = (LinearLayout) mEditText.getParent();
            int num = l.getId();

            // Replaces the text answer on every change, so the last edit is what is saved.
            questions[num].setReply_Text_Answer(s.toString().trim());

        }

    }


    /**
     * First stage of saving: builds model off the UI thread, then on completion starts a worker
     * thread for the PDF, which in turn starts SubmissionTask. The PDF step has to finish first,
     * because SubmissionTask reads file_name and fileSaved.
     */
    private class submit extends AsyncTask<Void, Void,Void>
    {
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // An exception here is logged, and onPostExecute still runs.
                SubmitMethod();
            }catch (Exception ex)
            {
                ex.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            // Both later stages run only while pd is showing; pd is the same dialog the email
            // lookup shows and cancels.
            if (pd.isShowing())
            {
                Thread t2 = new Thread(new Runnable() {
                    public void run() {
                        PDFGeneration document = new PDFGeneration();

                        try {

                            // Example: "Ann", "Lee", a DOB of "DD-MM-YYYY" and u_id 5 give "Ann
                            // Lee,DD-MM-YYYY,Filled on <created_on>,[5]". The DOB is joined with
                            // dashes, so replacing slashes leaves it unchanged. On a JSON error
                            // file_name keeps its previous value.
                            file_name = model.getString("patientFirstName") + " " + model.getString("patientLastName") + "," +
                                    model.getString("patientDOB").replace('/', '_') + ",Filled on " + model.getString("created_on") +",[" + model.getInt("u_id") + "]";

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        try {
                            // fileSaved becomes true only when createPDF reports success. The
                            // signature bitmaps passed in stay null for pads that were not drawn
                            // on.
                            if (document.createPDF(UserName, file_name, model, questions, BITMAP_Cus_Model, BITMAP_Rep_Model, selected_title)) {
                                fileSaved = true;
                            }

                        } catch (Exception e) {
                            // This thread has no Looper, so the toast is shown from the UI thread.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(NewMedicalForm.this, "PDF file cannot be created !!!", Toast.LENGTH_LONG).show();
                                }
                            });
                        }

                        // SubmissionTask starts after the PDF attempt whatever its outcome, so a
                        // record is stored even without a PDF.
                        new SubmissionTask().execute();
                    }
                });
                t2.start();

            }

            super.onPostExecute(aVoid);
        }
    }
    /**
     * Second stage: writes the full record, with the serialised questions and the signature file
     * names, to the local database through SQLiteWrapper, then reports the outcome. A non-null
     * result means the record was inserted.
     */
    class SubmissionTask extends AsyncTask<Void, Void, String>
    {
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);
            if (pd.isShowing())
            {
                pd.dismiss();
            }

            if(s != null)
            {
                // Success is recognised by the exact text that doInBackground returns. The sync
                // service is started only when online, and the dialog wording depends on
                // fileSaved.
                if(s.contains("Medical form submitted successfully")){

                    Intent service = new Intent(getApplicationContext(),OfflineDataSyncService.class);

                    if(detect.isConnectingToInternet())
                    {
                        getApplicationContext().startService(service);
                    }
                    AlertDialog sub_alertDialog = new AlertDialog.Builder(NewMedicalForm.this).create();
                    sub_alertDialog.setTitle("Submission Confirmation");
                    // Setting Dialog Message
                    if(fileSaved)
                    {
                        sub_alertDialog.setMessage("The Medical History Form is successfully saved in outbox\nand will be uploaded to server shortly.");

                    }
                    else
                    {
                        sub_alertDialog.setMessage("Medical History Form is successfully saved in outbox\nand will be uploaded to server shortly.");

                    }


                    sub_alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            Intent intent = new Intent(NewMedicalForm.this, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();

                        }
                    });
                    sub_alertDialog.show();
                }
            }
            else
            {
                // A null result shows an error worded for offline or online use. Each dialog's OK
                // button returns to MainActivity and closes this activity.
                if(!detect.isConnectingToInternet())
                {
                    AlertDialog sub_alertDialog = new AlertDialog.Builder(NewMedicalForm.this).create();
                    sub_alertDialog.setTitle("Error");
                    sub_alertDialog.setMessage("Medical Form not saved in outbox (Offline Mode).");

                    sub_alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(NewMedicalForm.this, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();

                        }
                    });
                    sub_alertDialog.show();
                }
                else
                {
                    AlertDialog sub_alertDialog = new AlertDialog.Builder(NewMedicalForm.this).create();
                    sub_alertDialog.setTitle("Error");
                    sub_alertDialog.setMessage("Medical Form not submitted.");
                    sub_alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            Intent intent = new Intent(NewMedicalForm.this, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();

                        }
                    });
                    sub_alertDialog.show();
                }

            }

        }

        protected String doInBackground(Void... s) {

            String result = null;
            request = new HttpPost(ApiService.insertSurvey);

            try {
                // modelUserInfo repeats the patient and template fields of model and adds the
                // title id, page id, patient id, question list, PDF name and signature file
                // references.
                modelUserInfo = new JSONObject();
                modelUserInfo.put("patientFirstName", etFirstName.getText().toString());
                modelUserInfo.put("patientLastName", etLastName.getText().toString());
                modelUserInfo.put("patientEmail", etEmail.getText().toString());
                modelUserInfo.put("patientAddress", etAddress.getText().toString());
                modelUserInfo.put("patientZipPostal", etCode.getText().toString());
                modelUserInfo.put("patientPhone", etPhone.getText().toString());
                modelUserInfo.put("patientDOB", etDobDay.getText().toString()+"-"+etDobMonth.getText().toString()+"-"+etDobYear.getText().toString());
                modelUserInfo.put("titleOfCourtesyId", titleOfCourtesyId);

                modelUserInfo.put("surveyId", SURVEY_ID);
                modelUserInfo.put("responseCollectionEmail", SURVEY_RESPONSE_COLLECTION_EMAIL_ID);
                modelUserInfo.put("pageId", Integer.toString(PAGE_ID));
                modelUserInfo.put("patientId", patientId);
                modelUserInfo.put("surveyTitle", SURVEY_TITLE);
                modelUserInfo.put("customerSignDateTime", dateCusSign.getText().toString());
                modelUserInfo.put("representativeSignDateTime", dateRepSign.getText().toString());

                Calendar c = Calendar.getInstance();
                sdf = new SimpleDateFormat("dd MMM yyyy");
                modelUserInfo.put("created_on", sdf.format(c.getTime()));

                prefs = getSharedPreferences("MedicalApplication", MODE_PRIVATE);
                // SubmitMethod has already advanced sr_no, so this reads and writes back that same
                // number, and both payloads carry one u_id.
                sr_no = prefs.getInt("sr_no", 0);
                modelUserInfo.put("u_id", sr_no);

                SharedPreferences.Editor edit = prefs.edit();
                edit.putInt("sr_no", sr_no);
                edit.commit();

                String ipAddress = prefs.getString("SHARED_IP_ADDRESS", "");
                modelUserInfo.put("IP_Address", ipAddress);

                modelUserInfo.put("pdfFileName", file_name);


                String cusSignFile = "";
                String repSignFile = "";

                c = Calendar.getInstance();
                sdf = new SimpleDateFormat("dd MMM yyyy HH:mm");
                // Both file names share one timestamp from the same Calendar: for Ann Lee the
                // customer file is "AnnLee_cusSign" followed by the "dd MMM yyyy HH:mm" text.
                cusSignFile = etFirstName.getText().toString() + etLastName.getText().toString() + "_" + "cusSign" + sdf.format(c.getTime());
                repSignFile = etFirstName.getText().toString() + etLastName.getText().toString() + "_" + "repSign" + sdf.format(c.getTime());

                // Gson turns the Question array into JSON text, which is parsed back into a
                // JSONArray so that questionList is stored as a nested array rather than as a
                // string.
                Gson gsonn = new GsonBuilder().setPrettyPrinting().create();
                String json = gsonn.toJson(questions);
                JSONArray array = new JSONArray(json);
                modelUserInfo.put("questionList", array);

                // CUSSIGNFILE and its EXIST flag depend only on customer_signed; whether saving
                // the PNG succeeded changes only the log line.
                if (customer_signed) {
                    if (JUtil.storeSignatureImageOffline(cusSignFile, BITMAP_Cus_Model)) {
                        Log.e("Kestrel NewMedicalForm.jav", cusSignFile + ".PNG is saved in device");
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        BITMAP_Cus_Model.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        byte[] byteArrayImage = baos.toByteArray();
                        String encodedImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
                        System.out.println("Customer Signature ByteArrayImage:" + encodedImage);

                    } else {
                        Log.e("Kestrel NewMedicalForm.jav", cusSignFile + ".PNG is not saved in device");
                    }

                    modelUserInfo.put("CUSSIGNFILE", cusSignFile);
                    modelUserInfo.put("CUSSIGNFILEEXIST", "true");
                } else {
                    modelUserInfo.put("CUSSIGNFILEEXIST", "false");
                }

                // Same handling for the representative signature, under REPSIGNFILE and
                // REPSIGNFILEEXIST.
                if (rep_signed) {
                    if (JUtil.storeSignatureImageOffline(repSignFile, BITMAP_Rep_Model)) {
                        Log.e("Kestrel NewMedicalForm.jav", repSignFile + ".PNG is saved in device");
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        BITMAP_Rep_Model.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        byte[] byteArrayImage = baos.toByteArray();
                        String encodedImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);

                        System.out.println("Representative Signature ByteArrayImage:" + encodedImage);

                    } else {
                        Log.e("Kestrel NewMedicalForm.jav", repSignFile + ".PNG is not saved in device");
                    }
                    modelUserInfo.put("REPSIGNFILE", repSignFile);
                    modelUserInfo.put("REPSIGNFILEEXIST", "true");
                } else {
                    modelUserInfo.put("REPSIGNFILEEXIST", "false");
                }

                // store json in database
                if (wrapper.insertMedicalSurvey(modelUserInfo, Integer.valueOf(UserId))) {
                    Log.e("Kestrel NewMedicalForm.jav", "Survey Feedback inserted in the database");
                    System.out.println(modelUserInfo.toString());
                    result = "Medical form submitted successfully";
                }
                else
                {
                    Log.e("Kestrel NewMedicalForm.jav", "Survey Feedback is not inserted in the database");
                }

                // The PDF is registered only after a successful createPDF, under the "medF" tag
                // with the user id; the outcome does not change result.
                if(fileSaved)
                {
                    Log.e("Kestrel", "PDF File is saved in device");
                    if (wrapper.insertPdfFile(file_name + ".pdf","medF", Integer.valueOf(UserId))) {

                        Log.e("Kestrel NewMedicalForm.jav", "PDF file detail inserted in the database");
                    }
                    else
                    {
                        Log.e("Kestrel NewMedicalForm.jav", "PDF file detail isn't inserted in the database");
                    }
                }

            }catch (Exception ignore){}

            // Any failure in building or storing ends in the catch above. result is then null
            // unless the database insert had already succeeded.
            return result;
        }
    }
}
