/*
 * Runs a consent-form screen: patient details are prefilled from the MedicalApplication
 * preferences, the form design and the title, representative and witness lists are downloaded,
 * signatures are collected from separate signature activities, and the finished form is stored
 * locally. onCreate binds the views and validators, then starts TheTask, Title_Task,
 * RepresentativeName_Task and WitnessName_Task. TheTask's design decides which signature sections
 * appear and sets the isEnable*Sign flags that submit_click checks. Signatures return through
 * onActivityResult as bitmaps and Base64 text kept in fields. Both buttons check the isValid*
 * flags kept current by the text watchers, build a JSON model and run SubmissionTask, which writes
 * signature images and calls SQLiteWrapper.insertConsent; Submit also builds a PDF first, and
 * clear() blanks the prefill keys after either button.
 */
package com.lanlaza.medicalapplite.Activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.onegravity.rteditor.RTEditText;
import com.onegravity.rteditor.RTManager;
import com.onegravity.rteditor.api.RTApi;
import com.onegravity.rteditor.api.RTMediaFactoryImpl;
import com.onegravity.rteditor.api.RTProxyImpl;
import com.lanlaza.medicalapplite.ApiService;
import com.lanlaza.medicalapplite.ConnectionDetector;
import com.lanlaza.medicalapplite.InputFilterMinMax;
import com.lanlaza.medicalapplite.JUtil;
import com.lanlaza.medicalapplite.Models.Question;
import com.lanlaza.medicalapplite.OfflineDataSyncService;
import com.lanlaza.medicalapplite.PDF.PDFConsentFormGeneration;
import com.lanlaza.medicalapplite.R;
import com.lanlaza.medicalapplite.Sqlite.SQLiteWrapper;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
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
 * Serves as the OnItemSelectedListener for the title, representative and both witness spinners,
 * and as the OnClickListener for the Submit and Save as Draft buttons. Both callbacks branch on
 * the view id, so a new spinner or button needs its own case there.
 */
public class NewConsentForm extends Activity implements
        AdapterView.OnItemSelectedListener, View.OnClickListener {
    Button btn_header_submit, btn_submit, btn_saveAsDraft;
    /**
     * UserId is the prefs value under USER_ID. The literal "demo" skips all storage in both button
     * handlers. Any other value is parsed with Integer.valueOf when a PDF or consent row is
     * stored, so it must hold decimal digits. consentFormId selects the design TheTask loads and
     * is stored with the consent.
     */
    String UserId, UserName, consentFormId, consentFormSignedId;
    /**
     * Holds "yes" or "no" from prefs. "yes" turns on the server lookup for an existing email in
     * Is_Valid_Email and makes SubmissionTask send consentFormSignedId "0". SubmissionTask
     * overwrites it with the value copied into model at click time.
     */
    String IsNewConsentClick;
    /**
     * Owns the rich-text editor registered in onCreate; it is constructed with savedInstanceState.
     */
    private RTManager mRTManager;
    private boolean mSplitToolbar;
    private boolean mUseDarkTheme;
    private RTEditText rteConsentText;
    TextView tvSurveyTitle, tvCustomerName, tvGuardianName, msg, tvWitness1,
            tvWitness2, textCustomer, textRep, textGuardian, labelRep,
            labelWitness1, labelWitness2, tvConsent, tv_under_taking;
    /**
     * Each date label stays blank until onActivityResult receives that signer's drawing, then
     * reads "Signed: " plus the time in dd MMM yyyy HH:mm. The button handlers copy the customer,
     * representative and witness label texts, prefix included, into the model; the guardian date
     * is not copied. Reselecting a representative or witness blanks that signer's label again.
     */
    TextView dateCusSign, dateRepSign, dateWitness1, dateWitness2, dateGuardian;
    /**
     * spinnerOsversions lists titles of courtesy filled by Title_Task, and txt_rep lists
     * representatives. textWitness1 and textWitness2 share one adapter over the witnesses list, so
     * both offer the same names.
     */
    Spinner spinnerOsversions, txt_rep, textWitness1, textWitness2;
    EditText etFirstName, etLastName, etPhone, etAddress, etCode, etEmail;
    EditText et_representativeName, et_witness1Name, et_witness2Name;
    EditText etDobDay, etDobMonth, etDobYear;
    ConnectionDetector detect;
    ProgressDialog pd;
    ImageView sig_cus, sig_rep, sig_witness1, sig_witness2, sig_guardian;
    WebView wv;

    /**
     * Base64 PNG text of each signature, empty until onActivityResult fills it. submit_click
     * treats a still-empty string as a missing signature for any signer whose section TheTask
     * enabled. file_name is set by the submit worker thread to the PDF's base name.
     */
    String file_name = "", cus_sig = "", rep_sig = "", witness1_sig = "",
            witness2_sig = "", guardian_sig = "";
    /**
     * model is rebuilt on every button press from the form fields. SubmissionTask reads only its
     * IsNewConsent value, and the submit path also hands it to the PDF generator. modelUserInfo is
     * created inside SubmissionTask and is the object passed to insertConsent.
     */
    JSONObject model, modelUserInfo;
    /**
     * TheTask replaces SURVEY_TITLE with the form's FORM_NAME and CONSENT_TEXT with its
     * CONSENT_TEXT before either button can build a model. IsPending becomes "true" for a draft
     * and "false" for a submit. SubmissionTask picks both the stored isPending value and its
     * confirmation text from it.
     */
    String SURVEY_RESPONSE_COLLECTION_EMAIL_ID = "", SURVEY_TITLE = "Default Text",
            CONSENT_TEXT = "Default text", AGREEMENT_TEXT = "Default text",
            CONSENT_HTML = null, IsPending = "";
    HttpPost request;
    String titleId, selState;
    /**
     * Patient values read from prefs in onCreate only to prefill the fields. Every later step
     * reads the EditTexts instead, so changing these fields after onCreate changes nothing shown
     * or stored.
     */
    String firstName, lastName, email, phone, address, zipCode, dob;
    SimpleDateFormat sdf;
    SharedPreferences.Editor edit;
    /**
     * Parts of the saved DOB, split in onCreate; all three stay null when no DOB was saved.
     */
    String day, month, year;
    /**
     * selected_title_id starts at "1" and is replaced by the id at the chosen title position;
     * SubmissionTask stores it as titleOfCourtesyId, and selected_title goes to the PDF. repName,
     * witness1Name and witness2Name start as the saved names. A spinner selection or a text
     * watcher empties each one once it has used it, so a saved name applies only until then.
     */
    String selected_title_id = "1", selected_title = " ", cusName, repTerm,
            repName, witness1Name, witness2Name;
    String selected_witness1_id = "1", selected_witness1 = " ",
            selected_witness2_id = "1", selected_witness2 = " ";
    String selected_rep_id = "1", selected_rep = " ";
    AlertDialog alert;

    String peerPassword = "", peerName = "", peerIP = "";
    String foldername = "", fileSaved = "false", folderName = "";
    /**
     * Set true only when a signature pad reports a drawing; reselecting a representative or
     * witness sets that signer's flag back to false. They decide whether Base64 text goes into the
     * model, and whether SubmissionTask writes a signature image file and marks it as existing.
     */
    boolean customer_signed = false, rep_signed = false,
            witness1_signed = false, witness2_signed = false,
            guardian_signed = false;
    boolean isWitness1 = false, isWitness2 = false;
    /**
     * sr_no mirrors the prefs counter "sr_no" that numbers each built model as u_id. position is
     * the witness index passed from onItemSelected to showFormDialog through prefs.
     */
    int SURVEY_ID = 0, FEEDBACK_PROVIDED_BY_USER_ID = 0, PAGE_ID = 1,
            sr_no = 0, val = 0, position = 0;
    /**
     * Copies of each signature scaled to 300 by 185, null until signed. They go to the PDF
     * generator and to JUtil.storeSignatureImageOffline; the ImageViews show separate scaled
     * copies.
     */
    Bitmap BITMAP_Cus_Model = null, BITMAP_Rep_Model = null,
            BITMAP_Witness1_Model = null, BITMAP_Witness2_Model = null,
            BITMAP_Guardian_Model = null;
    /**
     * Parallel lists: onItemSelected reads the name and the id at the same position, and the
     * adapters are built over the name lists, so a name's index must match its id's index.
     */
    List<String> titles = null, titles_ids = null;
    List<String> witnesses = null, witnesses_ids = null;
    List<String> representatives = null, representatives_ids = null;
    /**
     * Set true by TheTask when the form design enables that signer. They make the matching
     * signature mandatory in submit_click. For the representative and witnesses, they also decide
     * whether SubmissionTask sends the name shown in the label or an empty string.
     */
    boolean isEnableCusSign = false, isEnableRepSign = false,
            isEnableWit1Sign = false, isEnableWit2Sign = false,
            isEnableGuardianSign = false;
    /**
     * All start true, so fields that are never edited pass the button checks; the text watchers
     * lower and raise them. isValidEmail can also be changed later by the asynchronous email
     * lookup, and isEmailAddressExists records that lookup's outcome.
     */
    Boolean isValidFName = true, isValidLName = true, isValidDOBDay = true,
            isValidDOBMonth = true, isValidDOBYear = true, isValidPCode = true,
            isValidEmail = true, isEmailAddressExists = false;

    /**
     * Passed to the PDF generator and written by CustomTextWatcher at the index equal to an answer
     * field's parent id.
     */
    Question[] questions;
    int no_of_ques;
    /**
     * Shared SQLite helper; it records the generated PDF name and inserts the consent in
     * SubmissionTask.
     */
    SQLiteWrapper wrapper;
    /**
     * Created on the first email lookup and reused for later ones.
     */
    RequestQueue requestQueue;
    SharedPreferences prefs;
    /**
     * Built by WitnessName_Task from the user id and the shared folder name.
     */
    public String UrlWitnesses;
    /**
     * Most recent witness list sorted by WITNESS_NAME; WitnessName_Task reads names and ids from
     * it in sorted order.
     */
    JSONArray sortedJsonArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RTApi rtApi = new RTApi(this, new RTProxyImpl(this),
                new RTMediaFactoryImpl(this, true));
        mRTManager = new RTManager(rtApi, savedInstanceState);

        // The lists must exist before any watcher or task below touches them; the watchers on the
        // name fields run as soon as those fields are filled further down.
        titles = new ArrayList<String>();
        titles_ids = new ArrayList<String>();
        witnesses = new ArrayList<String>();
        witnesses_ids = new ArrayList<String>();
        representatives = new ArrayList<String>();
        representatives_ids = new ArrayList<String>();

        setContentView(R.layout.activity_new_consent_form);

        rteConsentText = (RTEditText) findViewById(R.id.etConsentText);
        mRTManager.registerEditor(rteConsentText, true);

        // The consent text cannot be focused or long-pressed by the user; its content is still
        // loaded through setRichTextEditing in TheTask.
        rteConsentText.setFocusable(false);
        rteConsentText.setFocusableInTouchMode(false);
        rteConsentText.setLongClickable(false);

        wrapper = SQLiteWrapper.getInstance(this);
        pd = new ProgressDialog(this);
        // Every preference this screen reads and writes is in the MedicalApplication file, opened
        // in private mode.
        prefs = getSharedPreferences("MedicalApplication", MODE_PRIVATE);
        UserId = prefs.getString("USER_ID", "");
        UserName = prefs.getString("USERNAME", "");
        consentFormId = prefs.getString("CONSENT_FORM_ID", "");
        Log.e("ConsentDebug", "consentformid..." + consentFormId);

        pinCode = prefs.getString("PIN", "");
        IsNewConsentClick = prefs.getString("IsNewConsentClick", "");
        firstName = prefs.getString("CONSENT_PROVIDER_FNAME", "");
        lastName = prefs.getString("CONSENT_PROVIDER_LNAME", "");
        email = prefs.getString("CONSENT_PROVIDER_EMAIL", "");
        address = prefs.getString("CONSENT_PROVIDER_ADDRESS", "");
        zipCode = prefs.getString("CONSENT_PROVIDER_ZIP_POSTAL", "");
        // Defaults to "0". It is sent as consentFormSignedId only when IsNewConsentClick is "no"
        // and the form is submitted rather than saved as a draft.
        consentFormSignedId = prefs.getString("CONSENT_FORM_SIGNED_ID", "0");
        cusName = prefs.getString("CONSENT_Customer", "");
        repTerm = prefs.getString("CONSENT_Representative", "");
        repName = prefs.getString("CONSENT_RepresentativeName", "");
        witness1Name = prefs.getString("CONSENT_Witness1", "");
        witness2Name = prefs.getString("CONSENT_Witness2", "");

        phone = prefs.getString("CONSENT_PROVIDER_PRIMARY_PHONE", "");
        dob = prefs.getString("CONSENT_PROVIDER_DOB", "");
        // The saved DOB must have the form dd/mm/yyyy: splitting on "/" gives day, month and year
        // in that order, and fewer than three parts makes the array reads throw. The model later
        // joins the three fields with "-" instead.
        if (!dob.equals("")) {
            String[] dateContent = dob.split("/");
            day = dateContent[0];
            month = dateContent[1];
            year = dateContent[2];
        }

        Intent intent = getIntent();

        // Title_Task later selects position titleId minus one, treating the id as a one-based
        // place in the server list; for example "3" selects index 2.
        titleId = prefs.getString("CONSENT_PROVIDER_TITLE_OF_COURTESY_ID", "0");
        Log.e("TITLE_OF_COURTESY_ID", prefs.getString("CONSENT_PROVIDER_TITLE_OF_COURTESY_ID", ""));

        detect = new ConnectionDetector(this);

        spinnerOsversions = (Spinner) findViewById(R.id.osversions);
        dateCusSign = (TextView) findViewById(R.id.date1);
        dateRepSign = (TextView) findViewById(R.id.date2);
        dateWitness1 = (TextView) findViewById(R.id.date3);
        dateWitness2 = (TextView) findViewById(R.id.date4);
        dateGuardian = (TextView) findViewById(R.id.date5);

        msg = (TextView) findViewById(R.id.txt_message);

        sig_cus = (ImageView) findViewById(R.id.cus_sig);
        sig_rep = (ImageView) findViewById(R.id.rep_sig);
        sig_witness1 = (ImageView) findViewById(R.id.witness1_sig);
        sig_witness2 = (ImageView) findViewById(R.id.witness2_sig);
        sig_guardian = (ImageView) findViewById(R.id.guardian_sig);

        etFirstName = (EditText) findViewById(R.id.etFirstName);
        etFirstName.setText(firstName);
        // The same input-method manager is reused to ask for the keyboard to be hidden for each
        // prefilled field below.
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(etFirstName.getWindowToken(), 0);
        etFirstName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Shows only the first name typed so far; the last-name watcher rebuilds the full
                // "first last" text from both fields.
                if (!s.equals(null)) {
                    tvCustomerName.setText(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Validation runs after every edit and sets isValidFName, which both buttons
                // require.
                Is_Valid_Person_Name(etFirstName, "first");
            }

        });

        etLastName = (EditText) findViewById(R.id.etLastName);
        etLastName.setText(lastName);
        mgr.hideSoftInputFromWindow(etLastName.getWindowToken(), 0);
        etLastName.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (!s.equals(null)) {
                    // Rebuilds the customer label from the current first-name text and the new
                    // last name.
                    tvCustomerName.setText(etFirstName.getText().toString()
                            + " " + s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                Is_Valid_Person_Name(etLastName, "last");
            }

        });

        etPhone = (EditText) findViewById(R.id.etPhone);
        etPhone.setText(phone);
        mgr.hideSoftInputFromWindow(etPhone.getWindowToken(), 0);

        etAddress = (EditText) findViewById(R.id.etAddr);
        etAddress.setText(address);
        mgr.hideSoftInputFromWindow(etAddress.getWindowToken(), 0);

        etCode = (EditText) findViewById(R.id.etCode);
        etCode.setText(zipCode);
        etCode.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void afterTextChanged(Editable s) {
                // Sets isValidPCode after each edit; the buttons also require at least three
                // characters.
                Is_Valid_PostCode(etCode);
            }
        });
        mgr.hideSoftInputFromWindow(etCode.getWindowToken(), 0);

        etEmail = (EditText) findViewById(R.id.etEmail);
        etEmail.setText(email);
        etEmail.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void afterTextChanged(Editable s) {
                // Runs after every edit. Once the text matches the email pattern and
                // IsNewConsentClick is "yes", each further edit while online starts a new server
                // lookup.
                Is_Valid_Email(etEmail);
            }
        });
        mgr.hideSoftInputFromWindow(etEmail.getWindowToken(), 0);

        etDobDay = (EditText) findViewById(R.id.etDobDay);
        // day is null when no DOB was saved. The digit-range filter is installed only from the
        // first edit on, so this prefill is not filtered.
        etDobDay.setText(day);
        etDobDay.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Moves on to the month once two digits no greater than 31 are present, e.g. "07"
                // jumps to the month field while "3" stays.
                if (etDobDay.getText().toString().length() == 2
                        && Integer.valueOf(etDobDay.getText().toString()) <= 31) {
                    etDobMonth.requestFocus();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // setFilters replaces the field's whole filter list with InputFilterMinMax over
                // "0" and "31" before each change.
                etDobDay.setFilters(new InputFilter[]{new InputFilterMinMax(
                        "0", "31")});
            }

            @Override
            public void afterTextChanged(Editable s) {
                // With up to two characters, validates the day and rechecks month and year,
                // because the February rule in Is_Valid_DOB2 reads the day. A third character is
                // cut off: setText with the first two characters runs this watcher again with a
                // two-character text, then focus moves to the month, e.g. "124" becomes "12".
                if (s.length() < 3) {
                    Is_Valid_DOB(etDobDay);
                    Is_Valid_DOB2(etDobMonth);
                    Is_Valid_DOB3(etDobYear);

                } else if (s.length() >= 3) {
                    etDobDay.setText(s.subSequence(0, s.length() - 1));
                    etDobDay.clearFocus();
                    etDobMonth.requestFocus();
                }
            }
        });
        mgr.hideSoftInputFromWindow(etDobDay.getWindowToken(), 0);

        etDobMonth = (EditText) findViewById(R.id.etDobMonth);
        etDobMonth.setText(month);
        etDobMonth.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Moves to the year once two digits no greater than 12 are present.
                if (etDobMonth.getText().toString().length() == 2
                        && Integer.valueOf(etDobMonth.getText().toString()) <= 12) {
                    etDobYear.requestFocus();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Same replacement filter, bounded by "0" and "12".
                etDobMonth.setFilters(new InputFilter[]{new InputFilterMinMax(
                        "0", "12")});
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Revalidates the month, including the February rule, and the year. A third
                // character is trimmed and focus moves to the year, as for the day.
                if (s.length() < 3) {
                    Is_Valid_DOB2(etDobMonth);
                    Is_Valid_DOB3(etDobYear);

                } else if (s.length() >= 3) {
                    etDobMonth.setText(s.subSequence(0, s.length() - 1));
                    etDobMonth.clearFocus();
                    etDobYear.requestFocus();
                }
            }
        });
        mgr.hideSoftInputFromWindow(etDobMonth.getWindowToken(), 0);

        etDobYear = (EditText) findViewById(R.id.etDobYear);
        etDobYear.setText(year);
        etDobYear.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // A complete four-digit year sends focus to the phone field.
                if (etDobYear.getText().toString().length() == 4) {
                    etPhone.requestFocus();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Same replacement filter, bounded by "1" and "2100".
                etDobYear.setFilters(new InputFilter[]{new InputFilterMinMax(
                        "1", "2100")});
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() < 5) {
                    // The month is rechecked too, because the February rule depends on the year.
                    Is_Valid_DOB2(etDobMonth);
                    Is_Valid_DOB3(etDobYear);

                } else if (s.length() >= 5) {
                    // A fifth character is cut off; the setText call reruns this watcher with four
                    // characters before focus moves on.
                    etDobYear.setText(s.subSequence(0, s.length() - 1));
                    etDobYear.clearFocus();
                    etPhone.requestFocus();
                }
            }
        });
        mgr.hideSoftInputFromWindow(etDobYear.getWindowToken(), 0);

        tvSurveyTitle = (TextView) findViewById(R.id.tvSurveyTitle);

        tvConsent = (TextView) findViewById(R.id.tvConsent);

        tvCustomerName = (TextView) findViewById(R.id.tvCustomerName);
        // Initial customer label from the saved names; the name watchers keep it current
        // afterwards.
        tvCustomerName.setText(firstName + " " + lastName);
        tvGuardianName = (TextView) findViewById(R.id.tvGuardian);
        txt_rep = (Spinner) findViewById(R.id.tvRepName);
        // Selection changes reach onItemSelected under the tvRepName case.
        txt_rep.setOnItemSelectedListener(this);
        et_representativeName = (EditText) findViewById(R.id.etRepName);
        mgr.hideSoftInputFromWindow(et_representativeName.getWindowToken(), 0);
        et_representativeName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The label follows the typed name only while it is non-empty, so deleting all the
                // text keeps the last name in the label.
                if (s.length() > 0) {
                    labelRep.setText(s);
                }

                // Typing the first character rebuilds the representative list. The names are
                // cleared and a blank first entry with id "0" is added, which
                // RepresentativeName_Task treats as empty and refills from the server.
                if (s.length() > 0 && s.length() <= 1) {
                    representatives.clear();
                    representatives.add("");
                    representatives_ids.add("0");
                    new RepresentativeName_Task().execute();
                }
                // Fires when the text reaches the length of a still-unused saved representative
                // name, as happens when onCreate copies repName into this field. repName is then
                // consumed and the list reloaded, so a prefilled name causes one more load besides
                // the one at the end of onCreate.
                if (s.length() == repName.length() && repName != "") {
                    repName = "";

                    representatives.clear();
                    representatives.add("");
                    representatives_ids.add("0");
                    new RepresentativeName_Task().execute();
                }

            }
        });

        et_witness1Name = (EditText) findViewById(R.id.etWitness1Name);
        mgr.hideSoftInputFromWindow(et_witness1Name.getWindowToken(), 0);
        et_witness1Name.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The witness label follows the typed name only while it is non-empty, as for the
                // representative.
                if (s.length() > 0) {
                    labelWitness1.setText(s);
                }

                // Same reload pattern as the representative field, and this branch also consumes
                // the saved witness1Name. Both witness fields share one list, so typing in either
                // rebuilds the choices of both witness spinners.
                if (s.length() > 0 && s.length() <= 1) {
                    witness1Name = "";
                    witnesses.clear();
                    witnesses.add("");
                    witnesses_ids.add("0");
                    new WitnessName_Task().execute();
                }
                if (s.length() == witness1Name.length() && witness1Name != "") {
                    witness1Name = "";

                    witnesses.clear();
                    witnesses.add("");
                    witnesses_ids.add("0");
                    new WitnessName_Task().execute();
                }
            }
        });

        et_witness2Name = (EditText) findViewById(R.id.etWitness2Name);
        mgr.hideSoftInputFromWindow(et_witness2Name.getWindowToken(), 0);
        et_witness2Name.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    labelWitness2.setText(s);
                }

                // Like the first witness field, this reloads the shared witness list used by both
                // spinners.
                if (s.length() > 0 && s.length() <= 1) {
                    witness2Name = "";
                    witnesses.clear();
                    witnesses.add("");
                    witnesses_ids.add("0");
                    new WitnessName_Task().execute();
                }
                if (s.length() == witness2Name.length() && witness2Name != "") {
                    witness2Name = "";

                    witnesses.clear();
                    witnesses.add("");
                    witnesses_ids.add("0");
                    new WitnessName_Task().execute();
                }
            }
        });
        tvWitness1 = (TextView) findViewById(R.id.tvWitness1);
        tvWitness2 = (TextView) findViewById(R.id.tvWitness2);
        textCustomer = (TextView) findViewById(R.id.tvCustomer);
        textRep = (TextView) findViewById(R.id.tvRepresentative);
        // Looks up R.id.tvGuardian, the same id as tvGuardianName, so both fields reference one
        // view.
        textGuardian = (TextView) findViewById(R.id.tvGuardian);
        textWitness1 = (Spinner) findViewById(R.id.textWitness1);
        textWitness2 = (Spinner) findViewById(R.id.textWitness2);
        // Both witness spinners report to onItemSelected, which tells them apart by view id.
        textWitness1.setOnItemSelectedListener(this);
        textWitness2.setOnItemSelectedListener(this);
        labelRep = (TextView) findViewById(R.id.labelRep);
        labelWitness1 = (TextView) findViewById(R.id.labelWitness1);
        labelWitness2 = (TextView) findViewById(R.id.labelWitness2);

        // Prefilled role texts and names; an empty saved value leaves the label empty.
        textCustomer.setText(cusName);
        textRep.setText(repTerm);
        labelRep.setText(repName);
        labelWitness1.setText(witness1Name);
        labelWitness2.setText(witness2Name);
        // These setText calls run the watchers attached above, which update labels and may start
        // list reloads before the tasks at the end of onCreate.
        et_representativeName.setText(repName);
        et_witness1Name.setText(witness1Name);
        et_witness2Name.setText(witness2Name);

        // Looked up again with the same id as earlier in onCreate; selections reach the osversions
        // case of onItemSelected.
        spinnerOsversions = (Spinner) findViewById(R.id.osversions);
        spinnerOsversions.setOnItemSelectedListener(this);

        btn_header_submit = (Button) findViewById(R.id.tvSubmit);
        // The header submit button is hidden; submission goes through btn_Submit.
        btn_header_submit.setVisibility(View.GONE);

        btn_submit = (Button) findViewById(R.id.btn_Submit);
        btn_submit.setOnClickListener(this);

        btn_saveAsDraft = (Button) findViewById(R.id.btn_SaveAsDraft);
        btn_saveAsDraft.setOnClickListener(this);

        // A pending form hides Save as Draft; INVISIBLE keeps its space in the layout.
        if (intent.getBooleanExtra("isPending", false)) {
            btn_saveAsDraft.setVisibility(View.INVISIBLE);
        }
        // With execute() these four tasks run one after another on AsyncTask's serial executor on
        // API 11 and above, so the form design loads first and the lists follow. TheTask's
        // progress dialog stays up until its result is handled.
        new TheTask().execute();
        new Title_Task().execute();
        new RepresentativeName_Task().execute();
        new WitnessName_Task().execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_Submit:
                IsPending = "false";
                submit_click();
                clear();
                break;

            case R.id.btn_SaveAsDraft:
                IsPending = "true";
                saveAsDraft_click();
                clear();
                break;

        }
    }

    /**
     * Blanks the patient, DOB, signed-id, representative and witness keys that onCreate reads, so
     * the next form opens empty. CONSENT_Customer, CONSENT_Representative, the title id and the
     * form id stay as they are. CONSENT_FORM_SIGNED_ID becomes "" rather than its "0" default.
     */
    public void clear() {
        prefs = getSharedPreferences("MedicalApplication", MODE_PRIVATE);
        edit = prefs.edit();

        edit.putString("CONSENT_PROVIDER_FNAME", "");
        edit.putString("CONSENT_PROVIDER_LNAME", "");
        edit.putString("CONSENT_PROVIDER_EMAIL", "");
        edit.putString("CONSENT_PROVIDER_ADDRESS", "");
        edit.putString("CONSENT_PROVIDER_ZIP_POSTAL", "");
        edit.putString("CONSENT_FORM_SIGNED_ID", "");
        edit.putString("CONSENT_PROVIDER_PRIMARY_PHONE", "");
        edit.putString("CONSENT_PROVIDER_DOB", "");
        edit.putString("CONSENT_RepresentativeName", "");
        edit.putString("CONSENT_Witness1", "");
        edit.putString("CONSENT_Witness2", "");
        edit.commit();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        prefs = getSharedPreferences("MedicalApplication", MODE_PRIVATE);
        edit = prefs.edit();

        // On selecting a spinner item
        switch (parent.getId()) {
            case R.id.osversions:

                spinnerOsversions.setSelection(position);
                Log.e("spinnerId", String.valueOf(position));
                // The position indexes the parallel title lists; selected_title_id becomes
                // titleOfCourtesyId in SubmissionTask, and selected_title goes to the PDF.
                selected_title_id = titles_ids.get(position).toString();
                selected_title = titles.get(position).toString();

                selState = (String) spinnerOsversions.getSelectedItem();
                break;

            case R.id.textWitness1:
                // The flag tells showFormDialog which witness spinner the stored position belongs
                // to; both witnesses share the one SpinnerItemPosition key.
                isWitness1 = true;
                selected_witness1_id = witnesses_ids.get(position).toString();
                selected_witness1 = witnesses.get(position).toString();

                edit.putInt("SpinnerItemPosition", position);
                edit.commit();
                showFormDialog();
                break;

            case R.id.textWitness2:
                isWitness2 = true;
                selected_witness2_id = witnesses_ids.get(position).toString();
                selected_witness2 = witnesses.get(position).toString();

                edit.putInt("SpinnerItemPosition", position);
                edit.commit();
                showFormDialog();
                break;

            case R.id.tvRepName:

                selected_rep_id = representatives_ids.get(position).toString();
                selected_rep = representatives.get(position).toString();
                txt_rep.setSelection(position);

                // A non-blank entry shows the selected name in the label and clears the free-text
                // field, unless a saved repName is still pending; then that name is shown and
                // consumed. A blank entry clears things only while a saved name is pending.
                // setText on et_representativeName runs its watcher, which can itself consume
                // repName and start a list reload.
                if (!representatives.get(position).toString().equals("")) {

                    if (repName == "") {
                        labelRep.setText(selected_rep);
                        et_representativeName.setText("");
                    } else if (repName != "") {
                        labelRep.setText(repName);
                        et_representativeName.setText(repName);
                        repName = "";
                    }

                } else if (representatives.get(position).toString().equals("")
                        && repName != "") {
                    labelRep.setText("");
                    et_representativeName.setText("");
                    repName = "";
                }
                // Any selection resets the representative image, date and signature, including
                // the first callback after the adapter is set.
                sig_rep.setImageResource(R.drawable.sign_rep);
                dateRepSign.setText("");
                rep_sig = "";
                rep_signed = false;
                break;
        }

    }

    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Shows no dialog. It applies a witness selection made in onItemSelected: it reads the
     * position back from prefs, handles whichever of isWitness1 or isWitness2 is set, then lowers
     * that flag. A pending saved name wins once; otherwise the label shows the chosen witness and
     * the free-text field is emptied.
     */
    private void showFormDialog() {

        prefs = getSharedPreferences("MedicalApplication", MODE_PRIVATE);

        if (isWitness1) {

            position = prefs.getInt("SpinnerItemPosition", 0);
            textWitness1.setSelection(position);
            if (!witnesses.get(position).toString().equals("")) {
                if (witness1Name == "") {
                    labelWitness1.setText(selected_witness1);
                    et_witness1Name.setText("");
                } else if (witness1Name != "") {
                    labelWitness1.setText(witness1Name);
                    et_witness1Name.setText(witness1Name);
                    witness1Name = "";
                }
            } else if (witnesses.get(position).toString().equals("")
                    && witness1Name != "") {
                labelWitness1.setText("");
                et_witness1Name.setText("");
                witness1Name = "";
            }
            // Any selection resets the signature image, date and signature, including the first
            // callback a Spinner makes after its adapter is set.
            sig_witness1.setImageResource(R.drawable.sign_w1);
            dateWitness1.setText("");
            witness1_sig = "";
            witness1_signed = false;
            isWitness1 = false;

        } else if (isWitness2) {

            position = prefs.getInt("SpinnerItemPosition", 0);
            textWitness2.setSelection(position);
            if (!witnesses.get(position).toString().equals("")) {
                if (witness2Name == "") {
                    labelWitness2.setText(selected_witness2);
                    et_witness2Name.setText("");
                } else if (witness2Name != "") {
                    labelWitness2.setText(witness2Name);
                    et_witness2Name.setText(witness2Name);
                    witness2Name = "";
                }
            } else if (witnesses.get(position).toString().equals("")
                    && witness2Name != "") {
                labelWitness2.setText("");
                et_witness2Name.setText("");
                witness2Name = "";
            }
            sig_witness2.setImageResource(R.drawable.sign_w2);
            dateWitness2.setText("");
            witness2_sig = "";
            witness2_signed = false;
            isWitness2 = false;

        }

    }

    protected void onResume() {
        super.onResume();
    }

    private void checkConnection() {
        if (!detect.isConnectingToInternet()) {
            alert = detect.netwokErrorDialog(this);
            alert.show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Bitmap bmp = null;
                String result = data.getStringExtra("result");
                String cusPanTouch = data.getStringExtra("touchCanvas");

                if (result.equals("cust")) {
                    // Without a drawing only the placeholder image is restored; any earlier Base64
                    // text, signed flag, bitmap and date for this signer are kept.
                    if (cusPanTouch.equals("yes")) {
                        try {
                            FileInputStream fis = this
                                    .openFileInput("BITMAP_Cus");
                            bmp = BitmapFactory.decodeStream(fis);
                            BITMAP_Cus_Model = Bitmap.createScaledBitmap(bmp, 300, 185,
                                    false);
                            fis.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // set Image to ImageView
                        sig_cus.setImageBitmap(Bitmap.createScaledBitmap(bmp, 300, 185,
                                false));
                        // Save in byte form
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality value 100 has no effect; the encoded
                        // text holds the full-size drawing, not the 300 by 185 copy.
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        // Base64.DEFAULT inserts a line break after every 76 output characters.
                        cus_sig = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                        customer_signed = true;

                        Calendar c = Calendar.getInstance();
                        sdf = new SimpleDateFormat("dd MMM yyyy HH:mm");
                        dateCusSign.setText("Signed: " + sdf.format(c.getTime()));
                    } else
                        sig_cus.setImageResource(R.drawable.sign_cus);
                }

                // Each later signer repeats the customer steps with its own file name, fields and
                // placeholder image.
                if (result.equals("rep")) {
                    if (cusPanTouch.equals("yes")) {
                        bmp = null;
                        try {
                            FileInputStream fis = this
                                    .openFileInput("BITMAP_Rep");
                            bmp = BitmapFactory.decodeStream(fis);
                            BITMAP_Rep_Model = Bitmap.createScaledBitmap(bmp, 300, 185,
                                    false);
                            fis.close();
                        } catch (Exception e) {
                            System.out.println("Error Spen Library");
                            e.printStackTrace();
                        }

                        // set Image to ImageView
                        sig_rep.setImageBitmap(Bitmap.createScaledBitmap(bmp, 300, 185,
                                false));

                        // Save in byte form
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        rep_sig = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                        rep_signed = true;

                        Calendar c = Calendar.getInstance();
                        sdf = new SimpleDateFormat("dd MMM yyyy HH:mm");
                        dateRepSign.setText("Signed: " + sdf.format(c.getTime()));
                    } else
                        sig_rep.setImageResource(R.drawable.sign_rep);

                }
                if (result.equals("witness1")) {
                    if (cusPanTouch.equals("yes")) {
                        bmp = null;
                        try {
                            FileInputStream fis = this
                                    .openFileInput("BITMAP_Witness1");
                            bmp = BitmapFactory.decodeStream(fis);
                            BITMAP_Witness1_Model = Bitmap.createScaledBitmap(bmp, 300,
                                    185, false);
                            fis.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // set Image to ImageView
                        sig_witness1.setImageBitmap(Bitmap.createScaledBitmap(bmp, 300,
                                185, false));
                        // Save in byte form
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        witness1_sig = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                        witness1_signed = true;

                        Calendar c = Calendar.getInstance();
                        sdf = new SimpleDateFormat("dd MMM yyyy HH:mm");
                        dateWitness1.setText("Signed: " + sdf.format(c.getTime()));
                    } else
                        sig_witness1.setImageResource(R.drawable.sign_w1);

                }
                if (result.equals("witness2")) {
                    if (cusPanTouch.equals("yes")) {
                        bmp = null;
                        try {
                            FileInputStream fis = this
                                    .openFileInput("BITMAP_Witness2");
                            bmp = BitmapFactory.decodeStream(fis);
                            BITMAP_Witness2_Model = Bitmap.createScaledBitmap(bmp, 300,
                                    185, false);
                            fis.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // set Image to ImageView
                        sig_witness2.setImageBitmap(Bitmap.createScaledBitmap(bmp, 300,
                                185, false));
                        // Save in byte form
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        witness2_sig = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                        witness2_signed = true;

                        Calendar c = Calendar.getInstance();
                        sdf = new SimpleDateFormat("dd MMM yyyy HH:mm");
                        dateWitness2.setText("Signed: " + sdf.format(c.getTime()));
                    } else
                        sig_witness2.setImageResource(R.drawable.sign_w2);
                }

                if (result.equals("guard")) {
                    if (cusPanTouch.equals("yes")) {
                        bmp = null;
                        try {
                            FileInputStream fis = this
                                    .openFileInput("BITMAP_Guardian");
                            bmp = BitmapFactory.decodeStream(fis);
                            BITMAP_Guardian_Model = Bitmap.createScaledBitmap(bmp, 300,
                                    185, false);
                            fis.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // set Image to ImageView
                        sig_guardian.setImageBitmap(Bitmap.createScaledBitmap(bmp, 300,
                                185, false));
                        // Save in byte form
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        guardian_sig = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                        guardian_signed = true;

                        Calendar c = Calendar.getInstance();
                        sdf = new SimpleDateFormat("dd MMM yyyy HH:mm");
                        dateGuardian.setText("Signed: " + sdf.format(c.getTime()));
                    } else
                        sig_guardian.setImageResource(R.drawable.sign_guard);
                }
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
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
     * Saves the form as a draft without a PDF. It requires all nine fields filled, a postcode of
     * at least three characters and every isValid flag, but no signatures. The demo user only sees
     * a confirmation and is sent to MainActivity; anyone else gets a model and a SubmissionTask
     * run.
     */
    public void saveAsDraft_click() {
        IsPending = "true";

        model = new JSONObject();
        // Phone and address are only checked for being non-empty; the other fields also have
        // validators whose flags are checked next.
        if (!TextUtils.isEmpty(etFirstName.getText().toString())
                && !TextUtils.isEmpty(etLastName.getText().toString())
                && !TextUtils.isEmpty(etEmail.getText().toString())
                && !TextUtils.isEmpty(etAddress.getText().toString())
                && !TextUtils.isEmpty(etCode.getText().toString())
                && !TextUtils.isEmpty(etPhone.getText().toString())
                && !TextUtils.isEmpty(etDobDay.getText().toString())
                && !TextUtils.isEmpty(etDobMonth.getText().toString())
                && !TextUtils.isEmpty(etDobYear.getText().toString())
                && etCode.getText().length() > 2) {

            if (isValidFName && isValidLName && isValidDOBDay
                    && isValidDOBMonth && isValidDOBYear && isValidPCode
                    && isValidEmail) {

                if (UserId.equals("demo")) {
                    AlertDialog sub_alertDialog = new AlertDialog.Builder(
                            this).create();
                    // Setting Dialog Title
                    sub_alertDialog.setTitle("Submission Confirmation");
                    // Setting Dialog Message
                    sub_alertDialog
                            .setMessage("Consent Form Saved Successfully.");
                    sub_alertDialog.setButton("OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();

                                    Intent intent = new Intent(
                                            NewConsentForm.this,
                                            MainActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                    sub_alertDialog.show();
                } else {
                    // This thread only posts the progress dialog to the UI thread. The model below
                    // is built on the UI thread meanwhile, so the dialog is shown only after this
                    // handler returns, by which time SubmissionTask has been started.
                    Thread t = new Thread() {
                        public void run() {
                            try {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        pd.setMessage("Please wait...");
                                        pd.show();
                                        pd.setCancelable(false);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    };

                    t.start();

                    try {
                        model.put("IsNewConsent", IsNewConsentClick);
                        model.put("User.FNAME", etFirstName.getText().toString());
                        model.put("User.LNAME", etLastName.getText().toString());
                        model.put("User.EMAIL", etEmail.getText().toString());
                        model.put("User.ADDRESS1", etAddress.getText().toString());
                        model.put("User.ZIP_POSTAL", etCode.getText().toString());
                        model.put("User.PRIMARY_PHONE", etPhone.getText().toString());
                        // DOB is stored as day, month and year joined with "-", whatever separator
                        // the saved value used.
                        model.put("User.DOB", etDobDay.getText().toString() + "-" + etDobMonth.getText().toString() + "-" + etDobYear.getText().toString());

                        model.put("SURVEY_TITLE", SURVEY_TITLE);
                        model.put("CONSENT_TEXT", CONSENT_TEXT);
                        model.put("AGREEMENT_TEXT", AGREEMENT_TEXT);
                        model.put("SURVEYFEEDBACK.SIGNATURE_BINARY",
                                "");
                        model.put("CUSTOMER_SIGNATURE_DATE",
                                dateCusSign.getText().toString());
                        model.put("REP_SIGNATURE_DATE",
                                dateRepSign.getText().toString());
                        model.put("WITNESS1_SIGNATURE_DATE",
                                dateWitness1.getText().toString());
                        model.put("WITNESS2_SIGNATURE_DATE",
                                dateWitness2.getText().toString());

                        Calendar c = Calendar.getInstance();
                        sdf = new SimpleDateFormat("dd MMM yyyy");
                        model.put("created_on", sdf.format(c.getTime()));

                        prefs = getSharedPreferences("MedicalApplication", MODE_PRIVATE);

                        // u_id counts every built model, drafts included: a stored counter of 4
                        // gives u_id 5, and 5 is written back. The counter lives only in prefs.
                        sr_no = prefs.getInt("sr_no", 0);
                        sr_no++;
                        model.put("u_id", sr_no); // Unique ID

                        SharedPreferences.Editor edit = prefs.edit(); // <-- to save counter in xml file
                        edit.putInt("sr_no", sr_no);
                        edit.commit();

                        String ipAddress = prefs.getString("SHARED_IP_ADDRESS", "");
                        model.put("IP_Address", ipAddress);

                        // Signature Base64 is added only for signers who drew; the others get an
                        // empty string, so all five signature keys are present in the model.
                        if (customer_signed)
                            model.put(
                                    "SURVEYFEEDBACK.CUSTOMER_SIGN_BINARY",
                                    cus_sig);
                        else
                            model.put("SURVEYFEEDBACK.CUSTOMER_SIGN_BINARY", "");

                        if (rep_signed)
                            model.put(
                                    "SURVEYFEEDBACK.REPRESENTATIVE_SIGN_BINARY",
                                    rep_sig);
                        else
                            model.put(
                                    "SURVEYFEEDBACK.REPRESENTATIVE_SIGN_BINARY",
                                    "");

                        if (witness1_signed)
                            model.put("SURVEYFEEDBACK.WITNESS1_SIGN_BINARY",
                                    witness1_sig);
                        else
                            model.put("SURVEYFEEDBACK.WITNESS1_SIGN_BINARY", "");
                        if (witness2_signed)
                            model.put("SURVEYFEEDBACK.WITNESS2_SIGN_BINARY",
                                    witness2_sig);
                        else
                            model.put("SURVEYFEEDBACK.WITNESS2_SIGN_BINARY", "");

                        if (guardian_signed)
                            model.put("SURVEYFEEDBACK.GUARDIAN_SIGN_BINARY",
                                    guardian_sig);
                        else
                            model.put("SURVEYFEEDBACK.GUARDIAN_SIGN_BINARY", "");

                        // SubmissionTask stores modelUserInfo, built from the fields and signature
                        // bitmaps; from this model it reads only IsNewConsent.
                        new SubmissionTask().execute();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Toast.makeText(this, "Please fill correct info above ...",
                        Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(this, "Please fill the required fields first!!!",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Final submission: the same field checks as a draft, plus a signature from every signer whose
     * section the form design enabled. Non-demo users get a progress dialog, and a worker thread
     * builds the model and the PDF before starting SubmissionTask.
     */
    public void submit_click() {
        IsPending = "false";
        model = new JSONObject();

        if (!TextUtils.isEmpty(etFirstName.getText().toString())
                && !TextUtils.isEmpty(etLastName.getText().toString())
                && !TextUtils.isEmpty(etEmail.getText().toString())
                && !TextUtils.isEmpty(etAddress.getText().toString())
                && !TextUtils.isEmpty(etCode.getText().toString())
                && !TextUtils.isEmpty(etPhone.getText().toString())
                && !TextUtils.isEmpty(etDobDay.getText().toString())
                && !TextUtils.isEmpty(etDobMonth.getText().toString())
                && !TextUtils.isEmpty(etDobYear.getText().toString())
                && etCode.getText().length() > 2) {

            // A signer counts as missing while its Base64 text is still the empty initial value;
            // signers whose section is hidden are never required.
            if ((cus_sig == "" && isEnableCusSign)
                    || (rep_sig == "" && isEnableRepSign)
                    || (witness1_sig == "" && isEnableWit1Sign)
                    || (witness2_sig == "" && isEnableWit2Sign)
                    || (guardian_sig == "" && isEnableGuardianSign)) {

                Toast.makeText(this, "Please provide signature above.",
                        Toast.LENGTH_SHORT).show();
            } else {

                if (isValidFName && isValidLName && isValidDOBDay
                        && isValidDOBMonth && isValidDOBYear && isValidPCode
                        && isValidEmail) {

                    // The demo user only sees the confirmation and returns to MainActivity; no
                    // model, PDF or stored record is produced.
                    if (UserId.equals("demo")) {
                        AlertDialog sub_alertDialog = new AlertDialog.Builder(
                                this).create();
                        // Setting Dialog Title
                        sub_alertDialog.setTitle("Submission Confirmation");
                        // Setting Dialog Message
                        sub_alertDialog
                                .setMessage("Consent Form Saved Successfully.");
                        sub_alertDialog.setButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();

                                        Intent intent = new Intent(
                                                NewConsentForm.this,
                                                MainActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                        sub_alertDialog.show();
                    } else {

                        // Called on the UI thread, runOnUiThread runs the action immediately, so
                        // the dialog is showing before the worker starts.
                        try {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    pd.setTitle("Please Wait.");
                                    pd.setMessage("Submission in Progress ....");
                                    pd.setCancelable(false);
                                    pd.show();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        etCode.clearFocus();
                        // The worker builds the model and runs the PDF step off the UI thread,
                        // then starts SubmissionTask.
                        Thread t2 = new Thread(new Runnable() {
                            public void run() {

                                try {
                                    model.put("IsNewConsent", IsNewConsentClick);
                                    model.put("User.FNAME", etFirstName.getText().toString());
                                    model.put("User.LNAME", etLastName.getText().toString());
                                    model.put("User.EMAIL", etEmail.getText().toString());
                                    model.put("User.ADDRESS1", etAddress.getText().toString());
                                    model.put("User.ZIP_POSTAL", etCode.getText().toString());
                                    model.put("User.PRIMARY_PHONE", etPhone.getText().toString());
                                    model.put("User.DOB", etDobDay.getText().toString() + "-" + etDobMonth.getText().toString() + "-" + etDobYear.getText().toString());

                                    model.put("SURVEY_TITLE", SURVEY_TITLE);
                                    model.put("CONSENT_TEXT", CONSENT_TEXT);
                                    model.put("AGREEMENT_TEXT", AGREEMENT_TEXT);
                                    model.put("SURVEYFEEDBACK.SIGNATURE_BINARY",
                                            "");
                                    model.put("CUSTOMER_SIGNATURE_DATE",
                                            dateCusSign.getText().toString());
                                    model.put("REP_SIGNATURE_DATE",
                                            dateRepSign.getText().toString());
                                    model.put("WITNESS1_SIGNATURE_DATE",
                                            dateWitness1.getText().toString());
                                    model.put("WITNESS2_SIGNATURE_DATE",
                                            dateWitness2.getText().toString());

                                    Calendar c = Calendar.getInstance();
                                    sdf = new SimpleDateFormat("dd MMM yyyy");
                                    model.put("created_on", sdf.format(c.getTime()));

                                    SharedPreferences prefs = getSharedPreferences(
                                            "MedicalApplication", MODE_PRIVATE);

                                    sr_no = prefs.getInt("sr_no", 0);
                                    sr_no++;
                                    model.put("u_id", sr_no);
                                    SharedPreferences.Editor edit = prefs.edit(); // <-- to save counter in xml file
                                    edit.putInt("sr_no", sr_no);
                                    edit.commit();

                                    String ipAddress = prefs.getString("SHARED_IP_ADDRESS", "");
                                    model.put("IP_Address", ipAddress);

                                    if (customer_signed)
                                        model.put(
                                                "SURVEYFEEDBACK.CUSTOMER_SIGN_BINARY",
                                                cus_sig);
                                    else
                                        model.put("SURVEYFEEDBACK.CUSTOMER_SIGN_BINARY", "");

                                    if (rep_signed)
                                        model.put(
                                                "SURVEYFEEDBACK.REPRESENTATIVE_SIGN_BINARY",
                                                rep_sig);
                                    else
                                        model.put(
                                                "SURVEYFEEDBACK.REPRESENTATIVE_SIGN_BINARY",
                                                "");

                                    if (witness1_signed)
                                        model.put(
                                                "SURVEYFEEDBACK.WITNESS1_SIGN_BINARY",
                                                witness1_sig);
                                    else
                                        model.put("SURVEYFEEDBACK.WITNESS1_SIGN_BINARY", "");

                                    if (witness2_signed)
                                        model.put(
                                                "SURVEYFEEDBACK.WITNESS2_SIGN_BINARY",
                                                witness2_sig);
                                    else
                                        model.put("SURVEYFEEDBACK.WITNESS2_SIGN_BINARY", "");

                                    if (guardian_signed)
                                        model.put(
                                                "SURVEYFEEDBACK.GUARDIAN_SIGN_BINARY",
                                                guardian_sig);
                                    else
                                        model.put("SURVEYFEEDBACK.GUARDIAN_SIGN_BINARY", "");

                                    PDFConsentFormGeneration document = new PDFConsentFormGeneration();

                                    // PDF base name from first and last name, DOB, creation day
                                    // and u_id; e.g. first name A, last name B and u_id 7 give "A
                                    // B,<dd-mm-yyyy>,Filled on <dd MMM yyyy>,[7]". The u_id keeps
                                    // names apart for the same patient on the same day.
                                    file_name = model.getString("User.FNAME")
                                            + " "
                                            + model.getString("User.LNAME")
                                            + ","
                                            + model.getString("User.DOB")
                                            .replace('/', '_')
                                            + ",Filled on "
                                            + model.getString("created_on")
                                            + ",[" + model.getInt("u_id") + "]";

                                    try {
                                        // createPDF's boolean decides whether the file name plus
                                        // ".pdf" is recorded under type "consF" for the numeric
                                        // user id. An exception only shows a toast; SubmissionTask
                                        // still stores the consent, so a form can be queued
                                        // without its PDF.
                                        if (document.createPDF(UserName, file_name,
                                                model, questions,
                                                BITMAP_Cus_Model,
                                                BITMAP_Rep_Model,
                                                BITMAP_Witness1_Model,
                                                BITMAP_Witness2_Model,
                                                BITMAP_Guardian_Model,
                                                selected_title)) {
                                            wrapper.insertPdfFile(file_name + ".pdf", "consF", Integer.valueOf(UserId));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                Toast.makeText(NewConsentForm.this,
                                                        "PDF file cannot be created !!!",
                                                        Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }

                                    new SubmissionTask().execute();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        t2.start();
                    }
                } else {
                    Toast.makeText(this, "Please fill correct info above ...", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        } else {
            Toast.makeText(this, "Please fill the required fields first!!!", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Click handler for the back control: returns to MainActivity with CLEAR_TOP, then blanks the
     * prefill keys. finish only schedules the close, so clear still runs.
     */
    public void back_click(View v) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();

        clear();
    }

    /**
     * Returns a new array of the same objects ordered by their WITNESS_NAME strings, or null for
     * null input. String.compareTo is case-sensitive and ordinal, so "Zed" sorts before "adam".
     * Collections.sort is stable, so equal names keep their input order. An object without the key
     * compares as an empty string and moves to the front.
     */
    public static JSONArray sortJSONArrayAlphabetically(JSONArray jArray)
            throws JSONException {

        JSONArray sortedJsonArray = new JSONArray();

        if (jArray != null) {

            List<JSONObject> jsonValues = new ArrayList<JSONObject>();
            for (int i = 0; i < jArray.length(); i++) {
                jsonValues.add(jArray.getJSONObject(i));
            }

            Collections.sort(jsonValues, new Comparator<JSONObject>() {

                private static final String KEY_NAME = "WITNESS_NAME";

                @Override
                public int compare(JSONObject a, JSONObject b) {
                    String valA = new String();
                    String valB = new String();

                    try {
                        valA = (String) a.get(KEY_NAME);
                        valB = (String) b.get(KEY_NAME);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return valA.compareTo(valB);
                }
            });

            for (int i = 0; i < jArray.length(); i++) {
                sortedJsonArray.put(jsonValues.get(i));
            }

        } else
            sortedJsonArray = null;

        return sortedJsonArray;

    }

    /**
     * Day check: accepts two-digit values 01 to 31, e.g. "07" passes while "7", "0", "00" and "32"
     * fail. Empty text only clears the error and leaves isValidDOBDay as it was; the buttons catch
     * the empty field separately. Non-digit text would make parseInt throw.
     */
    public void Is_Valid_DOB(EditText edt) { // Date Of Birth Day
        if (edt.getText().length() == 0) {
            edt.setError(null, null);
        } else if (Integer.parseInt(edt.getText().toString()) == 0
                || edt.getText().toString().equals("1")
                || edt.getText().toString().equals("2")
                || edt.getText().toString().equals("3")
                || edt.getText().toString().equals("4")
                || edt.getText().toString().equals("5")
                || edt.getText().toString().equals("6")
                || edt.getText().toString().equals("7")
                || edt.getText().toString().equals("8")
                || edt.getText().toString().equals("9")
                || Integer.parseInt(edt.getText().toString()) > 31
                && edt.getText().length() > 0) {
            edt.setError("Invalid day.");
            isValidDOBDay = false;
        } else {

            isValidDOBDay = true;
        }
    }

    /**
     * The month must be two digits from 01 to 12, with the same single-digit rule as the day.
     * Month 2 with a day above 29, or 29 once a four-digit year that is not a leap year is typed,
     * is reported on the month field. That check parses the day field
     * when it is not empty, which must then hold digits.
     */
    public void Is_Valid_DOB2(EditText edt) { // Date Of Birth Month
        if (edt.getText().length() == 0) {
            edt.setError(null, null);
        } else if (Integer.parseInt(edt.getText().toString()) == 2
                && etDobDay.getText().length() > 0 && (Integer.parseInt(etDobDay.getText().toString())) > (etDobYear.getText().length() == 4 && !new GregorianCalendar().isLeapYear(Integer.parseInt(etDobYear.getText().toString())) ? 28 : 29)) {
            edt.setError("Invalid month");
            isValidDOBMonth = false;
        } else if (Integer.parseInt(edt.getText().toString()) == 0
                || edt.getText().toString().equals("1")
                || edt.getText().toString().equals("2")
                || edt.getText().toString().equals("3")
                || edt.getText().toString().equals("4")
                || edt.getText().toString().equals("5")
                || edt.getText().toString().equals("6")
                || edt.getText().toString().equals("7")
                || edt.getText().toString().equals("8")
                || edt.getText().toString().equals("9")
                || Integer.parseInt(edt.getText().toString()) > 12) {
            edt.setError("Invalid month");
            isValidDOBMonth = false;
        } else {

            isValidDOBMonth = true;
        }
    }

    /**
     * Year check: exactly four digits, from 1900 up to the current calendar year; fewer digits
     * show "Invalid year". A fifth digit does not stay, because the watcher trims it. Empty text
     * leaves isValidDOBYear unchanged.
     */
    public void Is_Valid_DOB3(EditText edt) { // Date Of Birth Year

        if (edt.getText().length() == 0) {
            edt.setError(null, null);
        } else if (edt.getText().length() > 0 && edt.getText().length() < 4) {
            edt.setError("Invalid year");
            isValidDOBYear = false;
        } else if (Integer.parseInt(edt.getText().toString()) > Calendar
                .getInstance().get(Calendar.YEAR)) {
            edt.setError("Year cannot be greater than "
                    + String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
            isValidDOBYear = false;
        } else if (Integer.parseInt(edt.getText().toString()) < 1900) {
            edt.setError("Year cannot be less than 1900");
            isValidDOBYear = false;
        } else {

            isValidDOBYear = true;
        }
    }

    /**
     * Pattern check first, then, for a new consent while online, a server lookup that may mark the
     * address as taken. isValidEmail is set true before that lookup answers, so a button press in
     * between sees the address as valid.
     */
    public void Is_Valid_Email(EditText edt) {
        if (edt.getText().toString() == null) {
            edt.setError("Invalid Email Address");
            isValidEmail = false;
        } else if (isEmailValid(edt.getText().toString()) == false) {
            edt.setError("Invalid Email Address");
            isValidEmail = false;
        } else {
            isValidEmail = true;
            if (IsNewConsentClick.matches("yes")) {
                if (detect.isConnectingToInternet()) {
                    searchEmailAddress(edt.getText().toString());
                }
            }
        }
    }

    /**
     * Uses Android's Patterns.EMAIL_ADDRESS; matches() requires the whole text to fit, not just a
     * part of it.
     */
    boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Accepts only ASCII letters and spaces, at least one character; e.g. "Anne Marie" passes
     * while "Anne-Marie" and "Zoë" fail. The name argument, "first" or "last", picks which flag is
     * updated; any other value changes only the error text.
     */
    public void Is_Valid_Person_Name(EditText edt, String name)
            throws NumberFormatException {
        if (edt.getText().toString().length() <= 0) {
            edt.setError("Accept Alphabets Only.");
            if (name.equals("first")) {
                isValidFName = false;
            } else if (name.equals("last")) {
                isValidLName = false;
            }
        } else if (!edt.getText().toString().matches("[a-zA-Z ]+")) {
            edt.setError("Accept Alphabets Only.");
            if (name.equals("first")) {
                isValidFName = false;
            } else if (name.equals("last")) {
                isValidLName = false;
            }
        } else {
            if (name.equals("first")) {
                isValidFName = true;
            } else if (name.equals("last")) {
                isValidLName = true;
            }
        }
    }

    /**
     * One or two characters are invalid; empty, or three and more, are valid. Both buttons still
     * require at least three characters, so an empty code passes here but not at the buttons.
     */
    public void Is_Valid_PostCode(EditText edt) {
        if (edt.getText().length() <= 2 && edt.getText().length() > 0) {
            edt.setError("Postal Code can not be less then three characters");
            isValidPCode = false;
        } else if (edt.getText().length() > 2) {
            edt.setError(null, null);
            isValidPCode = true;
        } else if (edt.getText().length() == 0) {
            edt.setError(null, null);
            isValidPCode = true;
        } else {
            edt.setError("Postal Code can not be less then three characters");
            isValidPCode = false;
        }
    }

    /**
     * Loads the representatives for UserId into txt_rep. doInBackground returns the parsed JSON
     * array, or null on any network or parse error. onPostExecute fills the lists only when they
     * are empty or hold just the blank entry, so overlapping loads do not duplicate names.
     */
    public class RepresentativeName_Task extends
            AsyncTask<Void, Void, JSONArray> {
        protected void onPreExecute() {
        }

        @SuppressLint("LongLogTag")
        protected JSONArray doInBackground(Void... params) {

            // The URL is ApiService.userRepresentative followed directly by the user id.
            String UrlRepresentatives = ApiService.userRepresentative + UserId;

            JSONArray array = null;

            try {

                HttpGet getData = new HttpGet(UrlRepresentatives);

                HttpParams httpParameters = new BasicHttpParams();

                // Waits up to 10 s for a connection from the manager, 50 s to connect and 50 s of
                // silence between received bytes.
                ConnManagerParams.setTimeout(httpParameters, 10000);
                HttpConnectionParams.setConnectionTimeout(httpParameters, 50000);
                HttpConnectionParams.setSoTimeout(httpParameters, 50000);

                HttpClient httpClient = new DefaultHttpClient(httpParameters);
                HttpResponse response = httpClient.execute(getData);
                HttpEntity entity = response.getEntity();

                InputStream inputStream = entity.getContent();

                try {
                    // Reads the body as ISO-8859-1 text line by line, rejoining the lines with
                    // "\n" before parsing; a body that is not a JSON array leaves array null.
                    BufferedReader bReader = new BufferedReader(
                            new InputStreamReader(inputStream, "iso-8859-1"), 8);
                    StringBuilder sBuilder = new StringBuilder();

                    String line = null;
                    while ((line = bReader.readLine()) != null) {
                        sBuilder.append(line + "\n");
                    }
                    inputStream.close();
                    String result = sBuilder.toString();
                    array = new JSONArray(result);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                Log.e("NewConsentForm - RepresentativeName_Task: ", e
                        .getMessage().toString());
            }

            return array;
        }

        protected void onPostExecute(JSONArray obj) {
            super.onPostExecute(obj);
            // With no result and no connection nothing happens; with a connection but an empty or
            // failed result the spinner is also left as it is.
            if (obj == null && !detect.isConnectingToInternet()) {

            } else {
                if (obj != null && obj.length() != 0) {
                    try {
                        // Setting the new adapter below makes the spinner report a selection,
                        // which runs the tvRepName case of onItemSelected and resets the
                        // representative signature.
                        txt_rep.setAdapter(null);

                        if (representatives.size() <= 1) {
                            for (int f = 0; f < obj.length(); f++) {
                                JSONObject jsonobj = obj.getJSONObject(f);

                                representatives.add(jsonobj
                                        .getString("REPRESENTATIVE_NAME"));
                                representatives_ids.add(jsonobj
                                        .getString("REPRESENTATIVE_ID"));
                            }
                        }

                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                                NewConsentForm.this,
                                android.R.layout.simple_spinner_item,
                                representatives);

                        // Drop down layout style - list view with radio button
                        dataAdapter
                                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        // attaching data adapter to spinner
                        txt_rep.setAdapter(dataAdapter);

                        // A saved representative name is preselected by its list position without
                        // animation, and the text "null" counts as no name. getPosition gives -1
                        // for a name not in the list.
                        if (!repName.equals("")) {
                            if (repName.equals("null"))
                                repName = "";
                            txt_rep.setSelection(
                                    ((ArrayAdapter) txt_rep.getAdapter())
                                            .getPosition(repName), false);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Same flow as RepresentativeName_Task for witnesses, except that the URL also carries the
     * shared folder name and the results are sorted by name. Both witness spinners get the one
     * adapter.
     */
    public class WitnessName_Task extends AsyncTask<Void, Void, JSONArray> {
        protected void onPreExecute() {
        }

        @SuppressLint("LongLogTag")
        protected JSONArray doInBackground(Void... params) {
            prefs = getSharedPreferences("MedicalApplication", MODE_PRIVATE);
            folderName = prefs.getString("SHARED_FOLDER_NAME", "");
            // No SHARED_FOLDER_NAME gives "Bank". Otherwise the last path segment is used with
            // spaces written as %20, e.g. "/a/My Docs" becomes "My%20Docs".
            if (folderName.isEmpty())
                folderName = "Bank";
            else {
                folderName = folderName.substring(
                        folderName.lastIndexOf("/") + 1, folderName.length());
                folderName = folderName.replaceAll(" ", "%20");
            }

            UrlWitnesses = ApiService.userWitnesses + UserId + "/"
                    + folderName;
            JSONArray array = null;

            try {

                HttpGet getData = new HttpGet(UrlWitnesses);

                HttpParams httpParameters = new BasicHttpParams();

                ConnManagerParams.setTimeout(httpParameters, 10000);
                HttpConnectionParams.setConnectionTimeout(httpParameters, 50000);
                HttpConnectionParams.setSoTimeout(httpParameters, 50000);

                HttpClient httpClient = new DefaultHttpClient(httpParameters);
                HttpResponse response = httpClient.execute(getData);
                HttpEntity entity = response.getEntity();

                InputStream inputStream = entity.getContent();

                try {
                    BufferedReader bReader = new BufferedReader(
                            new InputStreamReader(inputStream, "iso-8859-1"), 8);
                    StringBuilder sBuilder = new StringBuilder();

                    String line = null;
                    while ((line = bReader.readLine()) != null) {
                        sBuilder.append(line + "\n");
                    }
                    inputStream.close();
                    String result = sBuilder.toString();
                    array = new JSONArray(result);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception ex) {
                Log.e("NewConsentForm - WitnessName_Task ", "Error converting result "
                        + ex.getMessage().toString());
            }

            return array;
        }

        protected void onPostExecute(JSONArray obj) {
            super.onPostExecute(obj);
            if (obj == null && !detect.isConnectingToInternet()) {

            } else {
                if (obj != null && obj.length() != 0) {
                    try {

                        sortedJsonArray = sortJSONArrayAlphabetically(obj);

                        textWitness1.setAdapter(null);
                        textWitness2.setAdapter(null);

                        // Filling happens only while the list is empty or holds just the blank
                        // entry added by a name watcher.
                        if (witnesses.size() <= 1) {
                            for (int f = 0; f < sortedJsonArray.length(); f++) {
                                JSONObject jsonobj = sortedJsonArray
                                        .getJSONObject(f);

                                witnesses.add(jsonobj.getString("WITNESS_NAME"));
                                witnesses_ids.add(jsonobj
                                        .getString("WITNESS_ID"));

                            }
                        }

                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                                NewConsentForm.this,
                                android.R.layout.simple_spinner_item, witnesses);

                        // Drop down layout style - list view with radio button
                        dataAdapter
                                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        // attaching data adapter to spinner
                        textWitness1.setAdapter(dataAdapter);
                        textWitness2.setAdapter(dataAdapter);

                        // Saved witness names are preselected like the representative name; the
                        // text "null" counts as no name.
                        if (!witness1Name.equals("")) {
                            if (witness1Name.equals("null"))
                                witness1Name = "";
                            textWitness1.setSelection(
                                    ((ArrayAdapter) textWitness1.getAdapter())
                                            .getPosition(witness1Name), false);
                        }

                        if (!witness2Name.equals("")) {
                            if (witness2Name.equals("null"))
                                witness2Name = "";
                            textWitness2.setSelection(
                                    ((ArrayAdapter) textWitness2.getAdapter())
                                            .getPosition(witness2Name), false);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * Loads the titles of courtesy for the title spinner.
     */

    public class Title_Task extends AsyncTask<Void, Void, JSONArray> {
        protected void onPreExecute() {
        }

        @SuppressLint("LongLogTag")
        protected JSONArray doInBackground(Void... params) {

            JSONArray array = null;

            // Titles come from the fixed ApiService.titleOfCourtesy URL, with the same timeouts
            // and reading as the other list tasks.
            String UrlTitleOfcourtesy = ApiService.titleOfCourtesy;
            try {

                HttpGet getData = new HttpGet(UrlTitleOfcourtesy);

                HttpParams httpParameters = new BasicHttpParams();

                ConnManagerParams.setTimeout(httpParameters, 10000);
                HttpConnectionParams.setConnectionTimeout(httpParameters, 50000);
                HttpConnectionParams.setSoTimeout(httpParameters, 50000);

                HttpClient httpClient = new DefaultHttpClient(httpParameters);
                HttpResponse response = httpClient.execute(getData);
                HttpEntity entity = response.getEntity();

                InputStream inputStream = entity.getContent();

                try {
                    BufferedReader bReader = new BufferedReader(
                            new InputStreamReader(inputStream, "iso-8859-1"), 8);
                    StringBuilder sBuilder = new StringBuilder();

                    String line = null;
                    while ((line = bReader.readLine()) != null) {
                        sBuilder.append(line + "\n");
                    }
                    inputStream.close();
                    String result = sBuilder.toString();
                    array = new JSONArray(result);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e("NewConsentForm - Title_Task: "
                        , ex.getMessage().toString());
            }

            return array;
        }

        protected void onPostExecute(JSONArray obj) {
            super.onPostExecute(obj);

            if (obj == null && !detect.isConnectingToInternet()) {
                // Offline: fall back to the default titles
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

                // The built-in list gets ids 1 to 6 in display order, and the saved titleId is not
                // preselected in this case.
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                        NewConsentForm.this,
                        android.R.layout.simple_spinner_item, titles);

                // Drop down layout style - list view with radio button
                dataAdapter
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                // attaching data adapter to spinner
                spinnerOsversions.setAdapter(dataAdapter);
                spinnerOsversions.setOnItemSelectedListener(NewConsentForm.this);
            } else {
                // When online but the request failed, neither branch runs, so the title spinner
                // gets no adapter and selected_title_id stays "1".
                if (obj != null && obj.length() != 0) {

                    try {

                        for (int f = 0; f < obj.length(); f++) {
                            JSONObject jsonobj = obj.getJSONObject(f);

                            titles.add(jsonobj.getString("NAME"));
                            titles_ids.add(jsonobj
                                    .getString("TITLE_OF_COURTESY_ID"));

                        }

                        // Creating adapter for spinner
                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                                NewConsentForm.this,
                                android.R.layout.simple_spinner_item, titles);

                        // Drop down layout style - list view with radio button
                        dataAdapter
                                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        // attaching data adapter to spinner
                        spinnerOsversions.setAdapter(dataAdapter);

                        // Selects titleId minus one without animation, e.g. saved id "2" selects
                        // the second server entry. This matches the saved id only when the server
                        // lists titles in id order starting at 1.
                        spinnerOsversions.setSelection(
                                Integer.valueOf(titleId) - 1, false);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * Loads the form design that decides which signature sections appear and what consent text is
     * shown. It blocks the screen with a non-cancelable progress dialog and fetches the design
     * online, or falls back to a stored template offline. When no design is found, Submit is
     * disabled.
     */
    class TheTask extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Replaces the pd created in onCreate; every later use of pd, including the submit
            // dialog and the email lookup, refers to this instance.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                pd = new ProgressDialog(NewConsentForm.this,
                        ProgressDialog.THEME_DEVICE_DEFAULT_DARK);
            } else {
                pd = new ProgressDialog(NewConsentForm.this);
            }

            pd.setMessage(Html.fromHtml("<b>Loading...</b>"));
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject obj = null;

            // Offline the request is skipped and null is returned, which sends onPostExecute to
            // the stored template.
            if (detect.isConnectingToInternet()) {
                try {
                    // The URL is ApiService.getConsentDesign followed by the form id from prefs.
                    HttpGet getData = new HttpGet(
                            ApiService.getConsentDesign + consentFormId);

                    HttpParams httpParameters = new BasicHttpParams();

                    ConnManagerParams.setTimeout(httpParameters, 10000);
                    HttpConnectionParams
                            .setConnectionTimeout(httpParameters, 50000);
                    HttpConnectionParams.setSoTimeout(httpParameters, 50000);

                    HttpClient httpClient = new DefaultHttpClient(
                            httpParameters);
                    HttpResponse response = httpClient.execute(getData);
                    HttpEntity entity = response.getEntity();

                    InputStream inputStream = entity.getContent();

                    try {
                        BufferedReader bReader = new BufferedReader(
                                new InputStreamReader(inputStream, "iso-8859-1"), 8);
                        StringBuilder sBuilder = new StringBuilder();

                        String line = null;
                        while ((line = bReader.readLine()) != null) {
                            sBuilder.append(line + "\n");
                        }
                        inputStream.close();
                        String result = sBuilder.toString();
                        obj = new JSONObject(result);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.e("NewConsentForm - TheTask ", ex.getMessage().toString());
                }
            }

            return obj;
        }

        @SuppressLint("LongLogTag")
        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);

            Log.e("ConsentDebug", "result in consent" + result);
            // Offline with no download, JUtil.GetOfflineFormTemplate is asked for the stored
            // "consentDesign" template of this form id. If that is missing too, Submit is disabled
            // and the dialog's OK returns to MainActivity.
            if (result == null && !detect.isConnectingToInternet()) {

                try {
                    String offlineFormResult = JUtil.GetOfflineFormTemplate("consentDesign", consentFormId);
                    if (offlineFormResult != null)
                        result = new JSONObject(offlineFormResult);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e("ConsentDebug", "result inside consent" + result);
                if (result == null) {
                    pd.dismiss();
                    btn_submit.setClickable(false);

                    AlertDialog sub_alertDialog = new AlertDialog.Builder(
                            NewConsentForm.this).create();
                    // Setting Dialog Title
                    sub_alertDialog.setTitle("Download Consent Forms");
                    // Setting Dialog Message
                    sub_alertDialog
                            .setMessage("Please Download Consent Forms from above Menu & Try Again..");
                    sub_alertDialog.setButton("OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();

                                    Intent intent = new Intent(
                                            NewConsentForm.this,
                                            MainActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                    sub_alertDialog.show();
                }
            } else if (result == null && detect.isConnectingToInternet()) {
                Log.e("ConsentDebug", "my caseee..");
                msg.setText("No Data exists for this form ...");
                pd.dismiss();
                btn_submit.setClickable(false);
            }

            // Expected keys: FORM_NAME, GUARDIAN_NAME, five ENABLE_* booleans, AGREEMENT_TEXT,
            // CONSENT_TEXT and CONSENT_HTML. A missing key throws inside the try, which disables
            // Submit. Sections handled before the failure keep their settings; later ones keep
            // their layout visibility and their flags stay false.
            if (result != null) {
                try {
                    tvSurveyTitle.setText(result.getString("FORM_NAME"));

                    SURVEY_TITLE = result.getString("FORM_NAME");

                    tvGuardianName
                            .setText(result.getString("GUARDIAN_NAME"));

                    // A disabled signer's views are hidden and its flag stays false, so
                    // submit_click never asks for that signature. An enabled signer's pad opens
                    // its signature activity with request code 1, answered in onActivityResult.
                    if (!result.getBoolean("ENABLE_PROVIDER_SIGNATURE")) {
                        sig_cus.setVisibility(View.GONE);
                        tvCustomerName.setVisibility(View.GONE);
                        textCustomer.setVisibility(View.GONE);

                    } else if (result.getBoolean("ENABLE_PROVIDER_SIGNATURE")) {

                        isEnableCusSign = true;

                        sig_cus.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                try {
                                    Intent i = new Intent(NewConsentForm.this,
                                            CusSignaturePan.class);
                                    startActivityForResult(i, 1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(NewConsentForm.this,
                                            "" + e.getMessage(),
                                            Toast.LENGTH_LONG).show();
                                }

                            }
                        });
                    }

                    if (!result.getBoolean("ENABLE_REQUESTER_SIGNATURE")) {
                        sig_rep.setVisibility(View.GONE);
                        txt_rep.setVisibility(View.GONE);
                        textRep.setVisibility(View.GONE);
                        labelRep.setVisibility(View.GONE);

                        et_representativeName.setVisibility(View.GONE);
                    } else if (result.getBoolean("ENABLE_REQUESTER_SIGNATURE")) {

                        isEnableRepSign = true;

                        sig_rep.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                try {
                                    Intent i = new Intent(NewConsentForm.this,
                                            RepSignaturePan.class);
                                    startActivityForResult(i, 1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(NewConsentForm.this,
                                            "" + e.getMessage(),
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }

                    // ENABLE_WITNESSES_SIGNATURE controls only the first witness; the second
                    // witness uses ENABLE_WITNESS_2_SIGNATURE.
                    if (!result.getBoolean("ENABLE_WITNESSES_SIGNATURE")) {
                        sig_witness1.setVisibility(View.GONE);

                        tvWitness1.setVisibility(View.GONE);
                        textWitness1.setVisibility(View.GONE);
                        labelWitness1.setVisibility(View.GONE);

                        et_witness1Name.setVisibility(View.GONE);

                    } else if (result.getBoolean("ENABLE_WITNESSES_SIGNATURE")) {

                        isEnableWit1Sign = true;

                        sig_witness1.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                try {
                                    Intent i = new Intent(NewConsentForm.this,
                                            Witness1SignaturePan.class);
                                    startActivityForResult(i, 1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(NewConsentForm.this,
                                            "" + e.getMessage(),
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }

                    if (!result.getBoolean("ENABLE_WITNESS_2_SIGNATURE")) {
                        sig_witness2.setVisibility(View.GONE);

                        tvWitness2.setVisibility(View.GONE);
                        textWitness2.setVisibility(View.GONE);
                        labelWitness2.setVisibility(View.GONE);

                        et_witness2Name.setVisibility(View.GONE);

                    } else if (result.getBoolean("ENABLE_WITNESS_2_SIGNATURE")) {

                        isEnableWit2Sign = true;

                        sig_witness2.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                try {
                                    Intent i = new Intent(NewConsentForm.this,
                                            Witness2SignaturePan.class);
                                    startActivityForResult(i, 1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(NewConsentForm.this,
                                            "" + e.getMessage(),
                                            Toast.LENGTH_LONG).show();
                                }

                            }
                        });
                    }

                    // tvGuardianName and textGuardian are the same view, so the guardian name
                    // disappears along with the pad.
                    if (!result.getBoolean("ENABLE_GUARDIAN_SIGNATURE")) {
                        sig_guardian.setVisibility(View.GONE);

                        tvGuardianName.setVisibility(View.GONE);
                        textGuardian.setVisibility(View.GONE);

                    } else if (result.getBoolean("ENABLE_GUARDIAN_SIGNATURE")) {

                        isEnableGuardianSign = true;

                        sig_guardian.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                try {
                                    Intent i = new Intent(NewConsentForm.this,
                                            GuardianSignaturePan.class);
                                    startActivityForResult(i, 1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(NewConsentForm.this,
                                            "" + e.getMessage(),
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }

                    // AGREEMENT_TEXT is only displayed; CONSENT_TEXT is kept for the model and as
                    // the fallback editor content.
                    tvConsent.setText(result.getString("AGREEMENT_TEXT"));
                    CONSENT_TEXT = result.getString("CONSENT_TEXT");

                    // Android's org.json returns the text "null" from getString for a JSON null,
                    // and that case falls back to the plain CONSENT_TEXT; otherwise the HTML is
                    // loaded into the editor.
                    if (result.getString("CONSENT_HTML").equals(null)
                            || result.getString("CONSENT_HTML").equals("null")) {
                        rteConsentText.setRichTextEditing(true, CONSENT_TEXT);
                    } else {
                        rteConsentText.setRichTextEditing(true, result.getString("CONSENT_HTML"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    btn_submit.setClickable(false);
                    msg.setText("No data exists for this form ..");
                    pd.dismiss();
                }

                // Dismissed on success as well; after a caught failure it was already dismissed
                // above.
                pd.dismiss();
            }
        }

    }

    /**
     * Turns the on-screen form into a consent record. doInBackground writes each drawn signature
     * through JUtil.storeSignatureImageOffline and passes the record to
     * SQLiteWrapper.insertConsent. onPostExecute reports the outcome and, on success, starts
     * OfflineDataSyncService when online.
     */
    class SubmissionTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @SuppressLint("LongLogTag")
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            //Dismiss ProgressBar
            if (pd.isShowing()) {
                pd.dismiss();
            }

            // "true" starts the sync service when online, then returns to MainActivity after the
            // dialog. "false" only dismisses the progress dialog. null (nothing stored) shows the
            // error dialog only when there is no connection.
            if (result != null) {
                if (result.contains("true")) {

                    // The sync service is started only when a connection exists; without one the
                    // confirmation still appears.
                    Intent service = new Intent(getApplicationContext(), OfflineDataSyncService.class);
                    if (detect.isConnectingToInternet()) {
                        getApplicationContext().startService(service);
                    }

                    AlertDialog sub_alertDialog = new AlertDialog.Builder(
                            NewConsentForm.this).create();
                    // Setting Dialog Title
                    sub_alertDialog.setTitle("Submission Confirmation");
                    // Setting Dialog Message
                    if (IsPending.equals("true")) {
                        sub_alertDialog
                                .setMessage("Consent Form Saved Successfully.");
                    } else if (IsPending.equals("false")) {
                        if (fileSaved.contains("true"))
                            sub_alertDialog
                                    .setMessage("The Consent form is successfully saved in outbox\nand will be uploaded to server shortly.");
                        else
                            sub_alertDialog
                                    .setMessage("The Consent form is successfully saved in outbox\nand will be uploaded to server shortly.");
                    }

                    // OK returns to MainActivity with CLEAR_TOP and closes this screen.
                    sub_alertDialog.setButton("OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();

                                    Intent intent = new Intent(
                                            NewConsentForm.this,
                                            MainActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                    sub_alertDialog.show();
                }
            } else {
                if (!detect.isConnectingToInternet()) {
                    AlertDialog sub_alertDialog = new AlertDialog.Builder(
                            NewConsentForm.this).create();
                    // Setting Dialog Title
                    sub_alertDialog.setTitle("Error");
                    // Setting Dialog Message

                    sub_alertDialog
                            .setMessage("The Consent form could not be saved in outbox.");

                    sub_alertDialog.setButton("OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();

                                    Intent intent = new Intent(
                                            NewConsentForm.this,
                                            MainActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                    sub_alertDialog.show();

                }

            }
        }

        @Override
        protected String doInBackground(Void... params) {
            String resp = null;

            try {
                // Uses the IsNewConsent value captured in model at click time; if reading it
                // fails, the field keeps its current value.
                IsNewConsentClick = model.getString("IsNewConsent");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                Log.e("ConsentDebug", "start.....");
                modelUserInfo = new JSONObject();
                // modelUserInfo carries the ids, the selected title id, the patient fields read
                // straight from the views, and isPending. Representative and witness names come
                // from their labels only when those sections are enabled.
                modelUserInfo.put("consentFormId", consentFormId);
                modelUserInfo.put("consentRequesterId", UserId);
                modelUserInfo.put("replyComputerIp", peerIP);

                modelUserInfo.put("patientEmail", etEmail.getText()
                        .toString());
                modelUserInfo.put("titleOfCourtesyId", selected_title_id);
                modelUserInfo.put("witness1Name", isEnableWit1Sign ? labelWitness1.getText()
                        .toString() : "");
                modelUserInfo.put("witness2Name", isEnableWit2Sign ? labelWitness2.getText()
                        .toString() : "");
                modelUserInfo.put("representativeName",
                        isEnableRepSign ? labelRep.getText().toString() : "");
                modelUserInfo.put("patientFirstName", etFirstName.getText()
                        .toString());
                modelUserInfo.put("patientLastName", etLastName.getText()
                        .toString());
                modelUserInfo.put("patientDOB", etDobDay.getText().toString()
                        + "-" + etDobMonth.getText().toString() + "-"
                        + etDobYear.getText().toString());
                modelUserInfo.put("patientAddress", etAddress.getText()
                        .toString());
                modelUserInfo.put("patientZipPostal", etCode.getText()
                        .toString());
                modelUserInfo.put("patientPhone", etPhone.getText()
                        .toString());
                modelUserInfo.put("isPending", IsPending);

                Log.e("is pending:", IsPending);

                // matches needs the whole string to equal "no" or "yes". A draft, or any new
                // consent, stores signed id "0", and only a final submit of an existing consent
                // carries the saved id. Any other value adds no consentFormSignedId key.
                if (IsNewConsentClick.matches("no")) {
                    if (IsPending.equals("true"))
                        modelUserInfo.put("consentFormSignedId", "0");
                    else if (IsPending.equals("false")) {
                        modelUserInfo.put("consentFormSignedId", consentFormSignedId);
                    }
                } else if (IsNewConsentClick.matches("yes")) {
                    modelUserInfo.put("consentFormSignedId", "0");
                }

                Calendar c = Calendar.getInstance();
                sdf = new SimpleDateFormat("dd MMM yyyy HH:mm");

                // Signature file names are the first and last name run together, a role suffix and
                // the current minute. E.g. names A and B give "AB_Consent_cusSign" followed by dd
                // MMM yyyy HH:mm. The customer suffix starts with "_" and the others with "+".
                String cusSignFile = etFirstName.getText().toString()
                        + etLastName.getText().toString() + "_Consent_cusSign"
                        + sdf.format(c.getTime());
                String repSignFile = etFirstName.getText().toString()
                        + etLastName.getText().toString() + "+Consent_repSign"
                        + sdf.format(c.getTime());
                String wit1SignFile = etFirstName.getText().toString()
                        + etLastName.getText().toString() + "+Consent_wit1Sign"
                        + sdf.format(c.getTime());
                String wit2SignFile = etFirstName.getText().toString()
                        + etLastName.getText().toString() + "+Consent_wit2Sign"
                        + sdf.format(c.getTime());
                String guardianSignFile = etFirstName.getText().toString()
                        + etLastName.getText().toString()
                        + "+Consent_guardianSign"
                        + sdf.format(c.getTime());

                // For each drawn signature the scaled bitmap is written under that name, and the
                // record gets the name plus an EXIST flag of "true". An unsigned signer only gets
                // "false", with no name key.
                if (customer_signed) {
                    JUtil.storeSignatureImageOffline(cusSignFile,
                            BITMAP_Cus_Model);
                    modelUserInfo.put("CUSSIGNFILE", cusSignFile);
                    modelUserInfo.put("CUSSIGNFILEEXIST", "true");
                } else {
                    modelUserInfo.put("CUSSIGNFILEEXIST", "false");
                }
                if (rep_signed) {
                    JUtil.storeSignatureImageOffline(repSignFile,
                            BITMAP_Rep_Model);
                    modelUserInfo.put("REPSIGNFILE", repSignFile);
                    modelUserInfo.put("REPSIGNFILEEXIST", "true");
                } else {
                    modelUserInfo.put("REPSIGNFILEEXIST", "false");
                }
                if (witness1_signed) {
                    JUtil.storeSignatureImageOffline(wit1SignFile,
                            BITMAP_Witness1_Model);
                    modelUserInfo.put("WIT1SIGNFILE", wit1SignFile);
                    modelUserInfo.put("WIT1SIGNFILEEXIST", "true");
                } else {
                    modelUserInfo.put("WIT1SIGNFILEEXIST", "false");
                }
                if (witness2_signed) {
                    JUtil.storeSignatureImageOffline(wit2SignFile,
                            BITMAP_Witness2_Model);
                    modelUserInfo.put("WIT2SIGNFILE", wit2SignFile);
                    modelUserInfo.put("WIT2SIGNFILEEXIST", "true");
                } else {
                    modelUserInfo.put("WIT2SIGNFILEEXIST", "false");
                }
                if (guardian_signed) {
                    JUtil.storeSignatureImageOffline(guardianSignFile,
                            BITMAP_Guardian_Model);
                    modelUserInfo.put("GUARDSIGNFILE", guardianSignFile);
                    modelUserInfo.put("GUARDSIGNFILEEXIST", "true");
                } else {
                    modelUserInfo.put("GUARDSIGNFILEEXIST", "false");
                }
                Log.e("ConsentDebug", "pair is:" + modelUserInfo.toString());
                String dataStored = null;
                // resp becomes "true" or "false" from insertConsent. Any exception above leaves it
                // null, and onPostExecute reports null as not saved when there is no
                // connection.
                boolean isStored = wrapper.insertConsent(modelUserInfo, Integer.valueOf(UserId));
                if (isStored) {
                    dataStored = "true";
                } else {
                    dataStored = "false";
                }
                resp = dataStored;
                Log.e("ConsentDebug", "after storage");
                Log.e("ConsentDebug", "" + modelUserInfo.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resp;
        }
    }

    /**
     * Copies the trimmed text of one answer field into questions, using the id of the field's
     * parent LinearLayout as the array index. The field must therefore sit directly in a
     * LinearLayout whose id is its question index.
     */
    public class CustomTextWatcher implements TextWatcher {
        private EditText mEditText;

        public CustomTextWatcher(EditText e) {
            mEditText = e;
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        public void afterTextChanged(Editable s) {
            LinearLayout l = (LinearLayout) mEditText.getParent();
            int num = l.getId();

            questions[num].setReply_Text_Answer(s.toString().trim());
        }
    }

    String pinCode;

    /**
     * Asks the server whether this email is already registered. The progress dialog blocks input
     * while Volley runs a GET on ApiService.searchEmailAddress plus the address and a trailing
     * slash. Both listeners run on the main thread and change isValidEmail and
     * isEmailAddressExists, which the buttons read.
     */
    private void searchEmailAddress(final String emailAddress) {

        pd.setMessage(Html.fromHtml("<b>Verifying Email...</b>"));
        pd.setIndeterminate(true);
        pd.setCancelable(false);
        pd.show();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, ApiService.searchEmailAddress + emailAddress + "/",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        pd.cancel();
                        Log.e("Response", "" + response);
                        JSONObject emailObject = null;
                        try {
                            // A body of "null", in any letter case, means no match. Otherwise the
                            // JSON's EMAIL is compared ignoring case: a match marks the address as
                            // taken and makes the button checks fail, and a different EMAIL counts
                            // as free.
                            if (!response.equalsIgnoreCase("null")) {
                                emailObject = new JSONObject(response);
                                if (emailObject.getString("EMAIL").equalsIgnoreCase(emailAddress)) {
                                    isEmailAddressExists = true;
                                    if (isEmailAddressExists) {
                                        etEmail.setError("Email Address Already exists.");
                                        isValidEmail = false;
                                    } else {
                                        Toast.makeText(getApplicationContext(), "Valid email", Toast.LENGTH_LONG).show();
                                        isValidEmail = true;
                                    }

                                } else {
                                    // done with checking email if exists or not
                                    isEmailAddressExists = false;
                                    isValidEmail = true;
                                }
                            } else {
                                // done with checking email if exists or not
                                isEmailAddressExists = false;
                                isValidEmail = true;
                            }
                            Log.d("JSON Response:", response);
                        } catch (JSONException e) {
                            // Unparsable JSON only resets the exists flag; isValidEmail keeps the
                            // true set before the lookup.
                            isEmailAddressExists = false;
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A timeout is only logged, and other errors show a toast. Neither changes
                // isValidEmail, so the address counts as valid.
                if (pd.isShowing()) {
                    pd.dismiss();
                }
                if (error.toString().equalsIgnoreCase(("com.android.volley.TimeoutError"))) {
                    Log.e("Error", error.toString());
                } else {
                    Toast.makeText(getApplicationContext(), "Network Unavailable!", Toast.LENGTH_LONG).show();
                }
                isEmailAddressExists = false;
            }
        }
        );
        // 30000 ms for the first try and one retry. Volley grows the timeout by the multiplier, so
        // the retry waits up to 60000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }
}
