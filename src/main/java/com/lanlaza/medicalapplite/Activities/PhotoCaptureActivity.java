/*
 * Collects a patient's name, date of birth, phone, email, address and postcode, checks most of
 * them as they are typed, then lets the user photograph a paper form and store it under a name
 * built from those entries. Each checked EditText has a TextWatcher that calls an Is_Valid_*
 * method, which sets an error on the field and a matching isValid* flag; take_photo_click and
 * submit_click both require every field to be non-empty and every flag to be true.
 * take_photo_click builds file_name from the entries and a counter kept in SharedPreferences,
 * creates the camera's target file with that name, and onActivityResult shows a downsampled
 * preview of it. submit_click runs PdfCreationAndSavingTask, which passes photoFile to
 * JUtil.saveCompressedImage, records the returned name in SQLite under a form-type code, and on
 * success starts OfflineDataSyncService when a connection is present.
 */
package com.lanlaza.medicalapplite.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlaza.medicalapplite.ConnectionDetector;
import com.lanlaza.medicalapplite.InputFilterMinMax;
import com.lanlaza.medicalapplite.JUtil;
import com.lanlaza.medicalapplite.Models.Question;
import com.lanlaza.medicalapplite.OfflineDataSyncService;
import com.lanlaza.medicalapplite.PDF.PDFGeneration;
import com.lanlaza.medicalapplite.Permissions;
import com.lanlaza.medicalapplite.R;
import com.lanlaza.medicalapplite.Sqlite.SQLiteWrapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Enumeration;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

/**
 * Screen state lives in plain fields that the text watchers, the button handlers, onActivityResult
 * and the background task all read and write, so the order in which the user triggers them decides
 * what each one sees.
 */
public class PhotoCaptureActivity extends Activity {

    private static final int CAMERA_PIC_REQUEST = 1337;
    String selected_title_id = "1";
    TextView tv_under_taking, tvRepresentative, tvCustomer, msg;
    String html_string = "", image_str = "";
    String SURVEY_RESPONSE_COLLECTION_EMAIL_ID = "", SURVEY_TITLE = "QA Test";
    JSONObject jsonObj, model, modelUserInfo;
    ArrayList<NameValuePair> nameValuePairs;
    WebView wv;
    ProgressDialog pd;
    boolean customer_signed = false, rep_signed = false;
    int SURVEY_ID = 0, FEEDBACK_PROVIDED_BY_USER_ID = 0, PAGE_ID = 1, no_of_ques;
    Question[] questions;
    Bitmap BITMAP_Cus_Model = null, BITMAP_Rep_Model = null;
    List<String> titles = null, titles_ids = null;
    HttpPost request;
    String created_on, startDate, endDate, surveyFeedbackMasterId, surveyId, patientId, params, UserId, UserName,
            pinCode;

    ProgressDialog dialog;
    PDFGeneration document;

    AlertDialog sub_alertDialog, alert;

    String fileSaved = "false";

    String selected_title = " ";
    EditText etFirstName, etLastName, etPhone, etEmail, etDobDay,
            etDobMonth, etDobYear, etAddress, etCode;
    Bitmap form_image;
    ImageView form_img_view;
    Button btSubmit;

    /**
     * The flags start true, so an untouched field is blocked only by the emptiness checks in
     * take_photo_click and submit_click; each watcher then flips its own flag as the text changes.
     */
    Boolean isValidFName = true;
    Boolean isValidLName = true;
    Boolean isValidDOBDay = true;
    Boolean isValidDOBMonth = true;
    Boolean isValidDOBYear = true;
    Boolean isValidPCode = true;
    Boolean isValidEmail = true;

    String User_FNAME, User_LNAME, User_DOB;

    private File actualImage;
    private File compressedImage;

    Calendar c;
    SimpleDateFormat sdf;
    SimpleDateFormat sdfCreateOn;

    /**
     * Mirrors the "sr_no" preference; take_photo_click copies each new value into u_id, which ends
     * the file name in brackets.
     */
    int sr_no = 0;

    /**
     * Read from the "Form_Type" preference; only "MedicalForm" and "ConsentForm" are matched, and
     * they choose the heading, the file-name prefix, the database code and the confirmation text.
     */
    String FormType;
    Spinner spinnerOsversions;
    InputMethodManager mgr;

    TextView tvSurveyTitle, tvHeading;
    int u_id;
    /**
     * Absolute path of the file the camera writes into, set by createImageFile and decoded again
     * by onActivityResult.
     */
    String mCurrentPhotoPath;
    /**
     * Passed to startActivityForResult; onActivityResult ignores results that carry any other
     * request code.
     */
    final static int REQUEST_TAKE_PHOTO = 1;
    /**
     * Null until take_photo_click creates the camera's target file; submit_click checks its length
     * and the task hands it to JUtil.
     */
    File photoFile = null;
    Uri photoURI;
    Uri photoPath;
    Bitmap bitmap = null;// Bitmap to manage photo
    SQLiteWrapper wrapper;
    /**
     * Built from the entered name, date of birth, date and u_id; used as the temp-file prefix and
     * again as the stored name.
     */
    String file_name = "";
    String compressedImageFileName = "";
    SharedPreferences prefs;
    SharedPreferences.Editor edit;
    ConnectionDetector detect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_capture);

        // The same SQLiteWrapper instance is kept for the task's insertPdfFile calls.
        wrapper = SQLiteWrapper.getInstance(this);

        dialog = new ProgressDialog(this);
        form_img_view = (ImageView) findViewById(R.id.img_form);
        form_img_view.setVisibility(View.GONE);
        surveyFeedbackMasterId = "0";
        patientId = "0";
        pd = new ProgressDialog(this);
        // USER_ID, SURVEY_ID, USERNAME and Form_Type all come from this file; a missing key yields
        // an empty string.
        prefs = this.getSharedPreferences("MedicalApplication", Context.MODE_PRIVATE);
        UserId = prefs.getString("USER_ID", "");
        surveyId = prefs.getString("SURVEY_ID", "");
        UserName = prefs.getString("USERNAME", "");
        detect = new ConnectionDetector(PhotoCaptureActivity.this);
        // With the default empty string neither heading branch below matches and the layout's own
        // heading text stays.
        FormType = prefs.getString("Form_Type", "");

        etFirstName = (EditText) findViewById(R.id.etFirstName);
        // This local mgr shadows the field of the same name; every later hideSoftInputFromWindow
        // call in onCreate goes through the local variable.
        InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(etFirstName.getWindowToken(), 0);
        etFirstName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The check runs after every edit, so deleting the last letter marks the first
                // name invalid straight away.
                Is_Valid_Person_Name(etFirstName, "first");
            }
        });
        etLastName = (EditText) findViewById(R.id.etLastName);
        mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(etLastName.getWindowToken(), 0);

        etLastName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Is_Valid_Person_Name(etLastName, "last");
            }
        });
        etPhone = (EditText) findViewById(R.id.etPhone);
        mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(etPhone.getWindowToken(), 0);

        etAddress = (EditText) findViewById(R.id.edt_addr);

        mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(etAddress.getWindowToken(), 0);

        etCode = (EditText) findViewById(R.id.edt_code);
        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Postcode validity is recomputed on each edit; its length rule is in
                // Is_Valid_PostCode.
                Is_Valid_PostCode(etCode);
            }
        });
        mgr.hideSoftInputFromWindow(etCode.getWindowToken(), 0);

        etEmail = (EditText) findViewById(R.id.etEmail);
        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit re-runs the pattern check, so a half-typed address shows an error until
                // it matches.
                Is_Valid_Email(etEmail);
            }
        });
        mgr.hideSoftInputFromWindow(etEmail.getWindowToken(), 0);

        etDobDay = (EditText) findViewById(R.id.etDobDay);

        etDobDay.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Integer.valueOf is reached only when the text is exactly two characters long,
                // and a day up to 31 moves focus straight to the month.
                if ((etDobDay.getText().toString().length() == 2) && (Integer.valueOf(etDobDay.getText().toString()) <= 31)) {
                    etDobMonth.requestFocus();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The filter is replaced before each change; its bounds 0 and 31 are passed to
                // InputFilterMinMax as strings.
                etDobDay.setFilters(new InputFilter[]{new InputFilterMinMax("0", "31")});
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Up to two characters all three date checks run, because the February rule in
                // Is_Valid_DOB2 reads the day. A third character is cut by setText, which fires
                // this watcher again with two characters; typing "123" leaves "12" and moves focus
                // to the month.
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

        etDobMonth.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Two characters up to 12 move focus to the year field.
                if ((etDobMonth.getText().toString().length() == 2) && (Integer.valueOf(etDobMonth.getText().toString()) <= 12)) {
                    etDobYear.requestFocus();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                etDobMonth.setFilters(new InputFilter[]{new InputFilterMinMax("0", "12")});
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The month change re-checks month and year; a third character is trimmed off and
                // focus goes to the year, as with the day.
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
        etDobYear.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A four-digit year moves focus on to the phone field.
                if ((etDobYear.getText().toString().length() == 4)) {
                    etPhone.requestFocus();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                etDobYear.setFilters(new InputFilter[]{new InputFilterMinMax("1", "2100")});
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() < 5) {
                    // The month is rechecked too, because the February rule depends on the year.
                    Is_Valid_DOB2(etDobMonth);
                    Is_Valid_DOB3(etDobYear);

                } else if (s.length() >= 5) {
                    // A fifth character is dropped the same way, and focus moves on to the phone
                    // field.
                    etDobYear.setText(s.subSequence(0, s.length() - 1));
                    etDobYear.clearFocus();
                    etPhone.requestFocus();
                }
            }
        });
        mgr.hideSoftInputFromWindow(etDobYear.getWindowToken(), 0);

        tvSurveyTitle = (TextView) findViewById(R.id.tvSurveyTitle);
        btSubmit = (Button) findViewById(R.id.tvSubmit);

        tvHeading = (TextView) findViewById(R.id.textView1);
        // The heading follows FormType; other values leave the layout text unchanged.
        if (FormType.equals("MedicalForm")) {
            tvHeading.setText("Medical History Form");
        } else if (FormType.equals("ConsentForm")) {
            tvHeading.setText("Consent Form");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        // pd is nulled after dismissal so onPreExecute builds a fresh dialog if the task runs
        // later.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
            pd = null;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
            pd = null;
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        // Unlike onPause, this dismisses pd whether or not it is showing.
        if (pd != null) {
            pd.dismiss();
            pd = null;
        }
        super.onStop();
    }

    /**
     * Shows ConnectionDetector's network error dialog when there is no connection and the dialog
     * held in alert isn't already showing; the new dialog is kept in alert for the next check.
     */
    private void checkConnection() {
        if (!detect.isConnectingToInternet() && !alert.isShowing()) {
            alert = detect.netwokErrorDialog(this);
            alert.show();
        }
    }// End checkConnection()

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for REQUEST_TAKE_PHOTO is handled; a cancelled capture leaves
        // the preview hidden and photoFile empty, which submit_click then rejects.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {

            if (resultCode == RESULT_OK) {
                int targetW = 480;
                int targetH = 640;

                // Get the dimensions of the bitmap
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                // A bounds-only decode fills outWidth and outHeight without allocating pixels.
                bmOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
                int photoW = bmOptions.outWidth;
                int photoH = bmOptions.outHeight;

                // Determine how much to scale down the image
                int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

                // Decode the image file into a Bitmap sized to fill the view
                bmOptions.inJustDecodeBounds = false;
                // Integer division picks the sample size: a 3264 by 2448 photo gives min(3264/480,
                // 2448/640) = min(6, 3) = 3, and BitmapFactory rounds any sample size down to a
                // power of two, so it decodes at half size.
                bmOptions.inSampleSize = scaleFactor;
                bmOptions.inPurgeable = true;

                // This local bitmap shadows the field and only feeds the preview; saving reads
                // photoFile from disk instead.
                Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);

                // Show the captured photo
                form_img_view.setImageBitmap(bitmap);
                form_img_view.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.photo_capture, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Walks the network interfaces in enumeration order and returns the text of the first
     * non-loopback address, IPv4 or IPv6; it returns null when none exists or enumeration throws.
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
            Log.e("IP Address", ex.toString());
        }
        return null;
    }

    /**
     * Opens MainActivity and finishes this screen, so the entered data is discarded; onBackPressed
     * does the same.
     */
    public void back_click(View v) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
        startActivity(intent);
        finish();
    }

    public void take_photo_click(View v) {

        // All nine fields must be non-empty and the postcode longer than two characters; phone and
        // address get no check beyond being non-empty.
        if (!TextUtils.isEmpty(etFirstName.getText().toString()) &&
                !TextUtils.isEmpty(etLastName.getText().toString()) &&
                !TextUtils.isEmpty(etEmail.getText().toString()) &&
                !TextUtils.isEmpty(etAddress.getText().toString()) &&
                !TextUtils.isEmpty(etCode.getText().toString()) && !TextUtils.isEmpty(etPhone.getText().toString())
                && !TextUtils.isEmpty(etDobDay.getText().toString())
                && !TextUtils.isEmpty(etDobMonth.getText().toString())
                && !TextUtils.isEmpty(etDobYear.getText().toString()) && etCode.getText().length() > 2) {
            // The flags hold the result of the last watcher call for each field, so they are only
            // as fresh as the latest edit.
            if (isValidFName && isValidLName && isValidDOBDay && isValidDOBMonth && isValidDOBYear && isValidPCode
                    && isValidEmail) {

                User_FNAME = etFirstName.getText().toString();
                User_LNAME = etLastName.getText().toString();
                User_DOB = etDobDay.getText().toString() + "-" + etDobMonth.getText().toString() + "-"
                        + etDobYear.getText().toString();

                // created_on uses dd-MM-yyyy and goes into the file name; startDate keeps the
                // longer form with the time.
                c = Calendar.getInstance();
                sdf = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
                sdfCreateOn = new SimpleDateFormat("dd-MM-yyyy");
                created_on = sdfCreateOn.format(c.getTime());
                startDate = sdf.format(c.getTime());

                prefs = this.getSharedPreferences("MedicalApplication", Context.MODE_PRIVATE);
                // If the stored counter is 4, this stores 5 and u_id becomes 5, so the name ends
                // in ",[5]".
                sr_no = prefs.getInt("sr_no", 0);
                sr_no++;
                u_id = sr_no;
                edit = prefs.edit();
                edit.putInt("sr_no", sr_no);
                edit.commit();

                // First name X, last name Y and date fields "07", "03", "1990" give "MF X
                // Y,07-03-1990 ,Filled on " plus created_on plus ",[5]"; the replace finds no
                // slash because the parts are joined with dashes. A FormType matching neither
                // branch leaves file_name with its earlier value.
                if (FormType.equals("MedicalForm")) {
                    file_name = "MF " + User_FNAME + " " + User_LNAME + "," + User_DOB.replace('/', '_') + " ,Filled on "
                            + created_on + ",[" + u_id + "]";
                } else if (FormType.equals("ConsentForm")) {
                    file_name = "CF " + User_FNAME + " " + User_LNAME + "," + User_DOB.replace('/', '_') + " ,Filled on "
                            + created_on + ",[" + u_id + "]";
                }

                // From Android M the camera permission is checked at run time; when it is missing
                // it is only requested, and this class has no permission-result handler, so the
                // user must tap again after granting it.
                if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                    if(Permissions.checkCameraPermission(this)) {
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Without an app that handles ACTION_IMAGE_CAPTURE nothing happens and no
                        // message is shown.
                        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                            try {
                                // If createImageFile throws IOException, photoFile keeps whatever
                                // it held before.
                                photoFile = createImageFile();
                            } catch (IOException ex) {
                            }
                            if (photoFile != null) {
                                // The content URI from FileProvider lets the camera app write into
                                // this app's file through EXTRA_OUTPUT, so the full photo lands in
                                // photoFile rather than coming back in the result Intent.
                                photoURI = FileProvider.getUriForFile(this, "com.example.android.fileprovider", photoFile);
                                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
                            }
                        }
                    }
                    else {
                        Permissions.requestCameraPermission(this);
                    }
                }
                else {
                    // Below Android M the permission comes from the manifest at install time, so
                    // the same capture flow runs without a runtime check.
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                        try {
                            photoFile = createImageFile();
                        } catch (IOException ex) {
                        }
                        if (photoFile != null) {
                            photoURI = FileProvider.getUriForFile(this, "com.example.android.fileprovider", photoFile);
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                            startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
                        }
                    }
                }
            } else {
                Toast.makeText(this, "Please fill correct info above ...", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "Please fill the required fields first!!!", Toast.LENGTH_SHORT).show();
        }
    }

    public void submit_click(View v) {

        sub_alertDialog = new AlertDialog.Builder(this).create();
        // The same emptiness and postcode-length test as take_photo_click, repeated because fields
        // may have been edited after the photo was taken.
        if (!TextUtils.isEmpty(etFirstName.getText().toString()) &&
                !TextUtils.isEmpty(etLastName.getText().toString()) &&
                !TextUtils.isEmpty(etEmail.getText().toString()) &&
                !TextUtils.isEmpty(etAddress.getText().toString()) &&
                !TextUtils.isEmpty(etCode.getText().toString()) && !TextUtils.isEmpty(etPhone.getText().toString())
                && !TextUtils.isEmpty(etDobDay.getText().toString())
                && !TextUtils.isEmpty(etDobMonth.getText().toString())
                && !TextUtils.isEmpty(etDobYear.getText().toString()) && etCode.getText().length() > 2) {
            // file_name is built before the camera opens, so the sign that a photo was taken is
            // the camera's file holding something: it stays empty when the camera is cancelled.
            if (photoFile == null || photoFile.length() == 0) {
                Toast.makeText(this, "Please upload a form image ...", Toast.LENGTH_SHORT).show();
            } else {
                if (isValidFName && isValidLName && isValidDOBDay && isValidDOBMonth && isValidDOBYear && isValidPCode
                        && isValidEmail) {

                    try {
                        // The task shows pd, does the saving off the UI thread and reports back in
                        // onPostExecute.
                        new PdfCreationAndSavingTask().execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(this, "Please fill correct info above ...", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(this, "Please fill the required fields first!!!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Empty text clears the error and leaves the flag untouched, so erasing a rejected day keeps
     * isValidDOBDay false until a valid day is typed. Zero, a single digit from "1" to "9" and
     * anything above 31 are rejected, so a day must be entered with two digits, such as "07".
     */
    public void Is_Valid_DOB(EditText edt) {
        if (edt.getText().length() == 0) {
            edt.setError(null, null);
        } else if (Integer.parseInt(edt.getText().toString()) == 0 || edt.getText().toString().equals("1")
                || edt.getText().toString().equals("2") || edt.getText().toString().equals("3")
                || edt.getText().toString().equals("4") || edt.getText().toString().equals("5")
                || edt.getText().toString().equals("6") || edt.getText().toString().equals("7")
                || edt.getText().toString().equals("8") || edt.getText().toString().equals("9")
                || Integer.parseInt(edt.getText().toString()) > 31 && edt.getText().length() > 0) {

            edt.setError("Invalid day.");
            isValidDOBDay = false;

        } else {
            isValidDOBDay = true;
        }
    }

    /**
     * February is tested first, against 28 days when a four-digit year isn't a leap year and 29
     * otherwise. Day 30 with no year fails (30 > 29); day 29 with 2023 fails (29 > 28); day 29
     * with 2000 passes. Month "2" also matches here and, if it isn't rejected, fails the
     * single-digit rule below.
     */
    public void Is_Valid_DOB2(EditText edt) {
        if (edt.getText().length() == 0) {
            edt.setError(null, null);
        } else if (Integer.parseInt(edt.getText().toString()) == 2
                && etDobDay.getText().length() > 0
                && Integer.parseInt(etDobDay.getText().toString()) > (etDobYear.getText().length() == 4
                && !new GregorianCalendar().isLeapYear(Integer.parseInt(etDobYear.getText().toString())) ? 28 : 29)) {
            edt.setError("Invalid month");
            isValidDOBMonth = false;
        } else if (Integer.parseInt(edt.getText().toString()) == 0 || edt.getText().toString().equals("1")
                || edt.getText().toString().equals("2") || edt.getText().toString().equals("3")
                || edt.getText().toString().equals("4") || edt.getText().toString().equals("5")
                || edt.getText().toString().equals("6") || edt.getText().toString().equals("7")
                || edt.getText().toString().equals("8") || edt.getText().toString().equals("9")
                || Integer.parseInt(edt.getText().toString()) > 12) {

            // Like the day, the month needs two digits, so "03" passes and "3" is rejected, as are
            // 0 and anything above 12.
            edt.setError("Invalid month");
            isValidDOBMonth = false;
        } else {
            isValidDOBMonth = true;
        }
    }

    /**
     * One to three digits are rejected outright; a four-digit year must fall from 1900 to the year
     * before the current one, so a birth year equal to the current year fails.
     */
    public void Is_Valid_DOB3(EditText edt) {
        final Calendar c = Calendar.getInstance();
        if (edt.getText().length() == 0) {
            edt.setError(null, null);
        } else if (edt.getText().length() > 0 && edt.getText().length() < 4) {
            edt.setError("Invalid year");
            isValidDOBYear = false;
        } else if (Integer.parseInt(edt.getText().toString()) < 1900
                || Integer.parseInt(edt.getText().toString()) > c.get(Calendar.YEAR) - 1) {

            edt.setError("Invalid year");
            isValidDOBYear = false;
        } else {
            isValidDOBYear = true;
        }
    }

    /**
     * Text that doesn't match Patterns.EMAIL_ADDRESS, including an empty field, is flagged; a
     * match sets the flag true but leaves any earlier error shown.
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
        }
    }

    boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Only ASCII letters and spaces pass, so "Mary Ann" is accepted and "O'Neil" or an empty field
     * is rejected. The name argument must be "first" or "last" to change a flag; any other value
     * only sets the error text.
     */
    public void Is_Valid_Person_Name(EditText edt, String name) throws NumberFormatException {
        if (edt.getText().toString().length() > 0) {
            if (edt.getText().toString().matches("[a-zA-Z ]+")) {

                if (name.equals("first")) {
                    isValidFName = true;

                } else if (name.equals("last")) {
                    isValidLName = true;

                }

            } else {
                edt.setError("Accept Alphabets Only.");
                if (name.equals("first")) {
                    isValidFName = false;

                } else if (name.equals("last")) {
                    isValidLName = false;

                }
            }
        } else {
            edt.setError("Accept Alphabets Only.");

            if (name.equals("first")) {
                isValidFName = false;

            } else if (name.equals("last")) {
                isValidLName = false;

            }
        }
    }

    /**
     * One or two characters are invalid; an empty field or three or more characters are valid
     * here, and emptiness is caught later by the button checks.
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
     * Used when saving fails; if pd is still showing it is dismissed and this dialog is not shown.
     */
    public void showErrorDialog() {

        AlertDialog sub_alertDialog = new AlertDialog.Builder(this).create();
        sub_alertDialog.setTitle("Error");
        sub_alertDialog.setMessage("An error has occurred.\nPlease try again letter.");
        // CLEAR_TOP returns to MainActivity above which this screen sits, and this screen is
        // finished.
        sub_alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(PhotoCaptureActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PhotoCaptureActivity.this.startActivity(intent);
                PhotoCaptureActivity.this.finish();
            }
        });

        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        } else {
            sub_alertDialog.show();
        }
    }

    /**
     * The text depends on FormType; any other value gets the generic message.
     */
    public void showConfirmationDialog() {

        String message;
        if (FormType.equals("MedicalForm")) {
            message = "Medical Form has been saved successfully!";
        } else if (FormType.equals("ConsentForm")) {
            message = "Consent Form has been saved successfully!";
        } else {
            message = "Form has been saved successfully!";
        }

        AlertDialog sub_alertDialog = new AlertDialog.Builder(this).create();
        sub_alertDialog.setTitle("Submission Confirmation");
        sub_alertDialog.setMessage(message);
        sub_alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                Intent intent = new Intent(PhotoCaptureActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PhotoCaptureActivity.this.startActivity(intent);
                PhotoCaptureActivity.this.finish();
            }
        });
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        } else {
            sub_alertDialog.show();
        }
    }

    /**
     * Posts the toast through runOnUiThread because it is called from doInBackground on a worker
     * thread.
     */
    public void showError(final String errorMessage) {
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(PhotoCaptureActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    Boolean isPictureUploading = true;
    File file;

    /**
     * Stores the trimmed text of its EditText as the answer of questions[id], where id is the
     * parent LinearLayout's view id, so the field must sit directly in a LinearLayout whose id
     * equals its question index within questions.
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

        @Override
        public void afterTextChanged(Editable s) {
            LinearLayout l = (LinearLayout) mEditText.getParent();
            int num = l.getId();
            questions[num].setReply_Text_Answer(s.toString().trim());
        }
    }

    /**
     * The unit index is floor(log base 1024 of size): 1536 gives 1.06, so index 1 and "1.5 KB";
     * 1023 gives index 0 and "1,023 B". Sizes of zero or less return "0".
     */
    public String getReadableFileSize(long size) {
        if (size <= 0) {

            return "0";
        } else {
            final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
            int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
            return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];

        }
    }

    /**
     * Alpha 100 out of 255 makes the colour partly transparent.
     */
    private int getRandomColor() {
        Random rand = new Random();
        return Color.argb(100, rand.nextInt(256), rand.nextInt(256), rand.nextInt(256));
    }

    private void clearImage() {
        form_img_view.setBackgroundColor(getRandomColor());
    }

    // Image Compression

    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Reads the DATA column of the first row the content resolver returns for the URI.
     */
    public String getRealPathFromURI(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        return cursor.getString(idx);
    }

    /**
     * Decodes compressedImage from disk into the preview and reports its path in a toast and the
     * log.
     */
    private void setCompressedImage() {
        form_img_view.setImageBitmap(BitmapFactory.decodeFile(compressedImage.getAbsolutePath()));
        form_img_view.setVisibility(View.VISIBLE);
        Toast.makeText(this, "Compressed image save in " + compressedImage.getPath(), Toast.LENGTH_LONG).show();
        Log.d("Compressor", "Compressed image save in " + compressedImage.getPath());
    }

    /**
     * The file is placed in the app's external Pictures directory with file_name as prefix, random
     * digits after it and ".JPEG" as suffix; File.createTempFile requires a prefix of at least
     * three characters.
     */
    private File createImageFile() throws IOException {
        // Create an image file named after the form
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(file_name, ".JPEG", storageDir);

        // Keep the path so onActivityResult can decode the photo
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread;
     * the String result drives which dialog follows.
     */
    class PdfCreationAndSavingTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // pd may have been nulled by onPause or onStop, so it is rebuilt here before showing.
            if (pd == null)
                pd = new ProgressDialog(PhotoCaptureActivity.this);
            pd.setTitle("Progressing");
            pd.setMessage("Please wait");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            Log.e("casey", "in submission task s is:" + s);
            // s is null when doInBackground threw or FormType matched neither form, and then no
            // dialog follows and the user stays on this screen.
            if (s != null) {
                if (s.contains("Inserted")) {
                    // The sync service is started only when ConnectionDetector reports a
                    // connection; otherwise it isn't started here.
                    Intent service = new Intent(getApplicationContext(), OfflineDataSyncService.class);
                    if (detect.isConnectingToInternet()) {
                        getApplicationContext().startService(service);
                    }
                    showConfirmationDialog();
                } else {
                    showErrorDialog();
                }
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            String result = null;
            User_FNAME = etFirstName.getText().toString();
            User_LNAME = etLastName.getText().toString();
            User_DOB = etDobDay.getText().toString() + "-" + etDobMonth.getText().toString() + "-"
                    + etDobYear.getText().toString();

            c = Calendar.getInstance();
            sdf = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
            sdfCreateOn = new SimpleDateFormat("dd-MM-yyyy");
            created_on = sdfCreateOn.format(c.getTime());
            startDate = sdf.format(c.getTime());

            prefs = PhotoCaptureActivity.this.getSharedPreferences("MedicalApplication", Context.MODE_PRIVATE);
            // The counter is advanced again here, but u_id keeps the value from take_photo_click,
            // so the rebuilt name ends with the same bracketed number as the photo's temp file.
            sr_no = prefs.getInt("sr_no", 0);
            sr_no++;

            edit = prefs.edit();
            edit.putInt("sr_no", sr_no);
            edit.commit();
            document = new PDFGeneration();

            // The name is rebuilt from the current field text, so edits made after the photo
            // change the stored name but not the temp file's name.
            if (FormType.equals("MedicalForm")) {
                file_name = "MF " + User_FNAME + " " + User_LNAME + "," + User_DOB.replace('/', '_') + " ,Filled on "
                        + created_on + ",[" + u_id + "]";
            } else if (FormType.equals("ConsentForm")) {
                file_name = "CF " + User_FNAME + " " + User_LNAME + "," + User_DOB.replace('/', '_') + " ,Filled on "
                        + created_on + ",[" + u_id + "]";
            }
            Log.e("filename", "filename:" + file_name);
            try {
                // photoFile is the file the camera wrote during take_photo_click. An empty
                // returned name means nothing was saved, and the error dialog follows.
                compressedImageFileName = JUtil.saveCompressedImage(photoFile, PhotoCaptureActivity.this, file_name);
                if(compressedImageFileName!="")
                {
                    if (FormType.equals("MedicalForm")) {
                        // "CMF" marks a medical form and "CCF" a consent form; an empty USER_ID
                        // preference makes Integer.valueOf throw, which the catch below turns into
                        // a toast and a null result.
                        if (wrapper.insertPdfFile(compressedImageFileName, "CMF", Integer.valueOf(UserId))) {
                            Log.e("robin", compressedImageFileName + " inserted in the database.");
                            result = "Inserted";
                        } else {
                            Log.e("robin", compressedImageFileName + " isn't inserted in the database.");
                            result = "Error";
                        }
                    } else if (FormType.equals("ConsentForm")) {
                        if (wrapper.insertPdfFile(compressedImageFileName, "CCF", Integer.valueOf(UserId))) {
                            Log.e("robin", compressedImageFileName + " inserted in the database.");
                            result = "Inserted";
                        } else {
                            Log.e("robin", compressedImageFileName + " isn't inserted in the database.");
                            result = "Error";
                        }
                    } else {
                        // No result is set on this path, so onPostExecute receives null and shows
                        // no dialog.
                        Log.e("robin", "Form type is not specified, form type is " + FormType);
                    }
                }
                else
                {
                    Log.e("robin", "pdf file is not created");
                    // The dialog is shown by onPostExecute; this worker thread cannot build it.
                    result = "Error";
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                // The toast goes through runOnUiThread; result stays null, so onPostExecute shows
                // neither dialog.
                showError("PDF file cannot be created !!!");
            }
            return result;
        }
    }

}
