/*
 * Lets the user switch file sharing on or off, pick one of five sharing methods and, for the LAN
 * method, test and save the network share credentials. The toggle stores "on" or "off" under
 * "EnableFileSharingSetting" and enables or disables the method radio buttons. At start-up, that
 * flag and the "SHARING_METHOD" preference decide which settings panel initializeFileSharingView
 * shows. For LAN, the test button runs TestNetworkCredentials in the background, which stores the
 * tested values in activity fields and sets lanConnected. The save button then writes those stored
 * values to the SQLite credentials table and to preferences, and records "LAN" as the sharing
 * method.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.lanlaza.medicalapplite.ConnectionDetector;
import com.lanlaza.medicalapplite.FileUploading;
import com.lanlaza.medicalapplite.JUtil;
import com.lanlaza.medicalapplite.R;
import com.lanlaza.medicalapplite.Sqlite.SQLiteWrapper;

/**
 * Handles the LAN test and save buttons through its own onClick, switching on the view id.
 * onToggleClicked is not registered as a listener in this class; its public (View) signature is
 * the form used by a layout's android:onClick attribute. All reads and writes go through the
 * private "MedicalApplication" preferences and the credentials row keyed by the stored USER_ID.
 */
public class NetworkSettings extends Activity implements View.OnClickListener {

    EditText et_ip_vpn, et_folder_vpn, et_username_vpn, et_password_vpn, et_ip_lan, et_folder_lan, et_username_lan, et_password_lan, et_ip_GoogleDrive, et_folder_GoogleDrive, et_username_GoogleDrive, et_password_GoogleDrive, et_ip_DropBox, et_folder_DropBox, et_username_DropBox, et_password_DropBox, et_ip_blobStorage, et_folder_blobStorage, et_username_blobStorage, et_password_blobStorage;
    /**
     * prefs is the "MedicalApplication" preferences file; edit is one editor shared by every write
     * in this class. Each write path calls commit(), which saves synchronously before the next
     * step runs.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor edit;
    Button btn_test_vpn, btn_test_lan, btn_test_GoogleDrive, btn_test_DropBox, btn_test_blobStorage, btn_save_vpn, btn_save_lan, btn_save_GoogleDrive, btn_save_DropBox, btn_save_blobStorage;
    RadioButton rbVPN, rbLAn, rbGoogleDrive, rbBlobStorage, rbDropBox;
    /**
     * The first five layouts are the per-method settings panels. Every selection path shows
     * exactly one of them and sets the other four to GONE.
     */
    LinearLayout linearLayout_vpn, linearLayout_lan, linearLayout_googleDrive, linearLayout_blobStorage, linearLayout_dropbox, rbVPNLayout, rbLAnlayout, rbGoogleDriveLayout, rbdropboxLayout, rbBlobStorageLayout;
    /**
     * build is reused for every dialog this class shows. alert holds the no-network dialog
     * returned by ConnectionDetector.
     */
    AlertDialog.Builder build;
    AlertDialog alert;
    ConnectionDetector detect;
    /**
     * Created once in onCreate and shown by TestNetworkCredentials while the connection test runs.
     * It is non-cancelable, so the user waits for the result.
     */
    ProgressDialog prog_dialog;
    FileUploading fileUploading;
    /**
     * Set only by TestNetworkCredentials.doInBackground. The save button refuses to write until it
     * is true. A later failed test sets it back to false.
     */
    boolean lanConnected = false;
    boolean isEnableNetworkSharingSetting = false;
    boolean setupNetworkSharingSetting = false;
    /**
     * Filled by TestNetworkCredentials.doInBackground with the values that were tested. Saving
     * uses these values rather than the current field text, so edits made after a successful test
     * are not saved until the test is run again.
     */
    String ip, folderName, userName, password;
    SQLiteWrapper wrapper;
    Cursor cursor;
    /**
     * Read once in onCreate and parsed with Integer.valueOf at each database call. If USER_ID is
     * absent, the default "" makes those calls throw NumberFormatException.
     */
    String userId;
    ToggleButton toggleButton;
    /**
     * Row count of the last credentials query. It is used only to skip filling the LAN fields when
     * the user has no stored row.
     */
    int count;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_network_settings);

        // MODE_PRIVATE keeps the file readable only by this app. The same file holds the toggle
        // flag, the sharing method and the SHARED_* copies of the LAN credentials.
        prefs = getSharedPreferences("MedicalApplication", MODE_PRIVATE);
        edit = prefs.edit();
        userId = prefs.getString("USER_ID", "");
        wrapper = SQLiteWrapper.getInstance(this);
        detect = new ConnectionDetector(this);
        prog_dialog = new ProgressDialog(this);
        fileUploading = new FileUploading();
        linearLayout_vpn = (LinearLayout) findViewById(R.id.linearLayout_vpn);
        linearLayout_lan = (LinearLayout) findViewById(R.id.linearLayout_lan);
        linearLayout_googleDrive = (LinearLayout) findViewById(R.id.linearLayout_googleDrive);
        linearLayout_blobStorage = (LinearLayout) findViewById(R.id.linearLayout_blobStorage);
        linearLayout_dropbox = (LinearLayout) findViewById(R.id.linearLayout_dropbox);

        rbVPN = (RadioButton) findViewById(R.id.rbVPN);
        rbLAn = (RadioButton) findViewById(R.id.rbLAN);
        rbGoogleDrive = (RadioButton) findViewById(R.id.rbGoogleDrive);
        rbDropBox = (RadioButton) findViewById(R.id.rbDropBox);
        rbBlobStorage = (RadioButton) findViewById(R.id.rbBlobStorage);

        btn_test_lan = (Button) findViewById(R.id.btn_test_lan);
        btn_save_lan = (Button) findViewById(R.id.btn_save_lan);

        btn_test_lan.setOnClickListener(this);
        btn_save_lan.setOnClickListener(this);

        et_ip_lan = (EditText) findViewById(R.id.et_ip_lan);
        et_folder_lan = (EditText) findViewById(R.id.et_folder_lan);
        et_username_lan = (EditText) findViewById(R.id.et_username_lan);
        et_password_lan = (EditText) findViewById(R.id.et_password_lan);
        toggleButton = (ToggleButton) findViewById(R.id.tb_network_settings);

        // The "off" default means file sharing starts disabled when the flag has never been saved.
        // The comparison ignores case, so "ON" also counts as on.
        String isNetworkSharingOn = prefs.getString("EnableFileSharingSetting", "off").toString();

        if (isNetworkSharingOn.equalsIgnoreCase("on")) {
            toggleButton.setChecked(true);
        } else {
            toggleButton.setChecked(false);
        }

        // While sharing is off, none of the five methods can be picked until onToggleClicked
        // enables them. The panels keep the visibility set in the layout.
        if (!toggleButton.isChecked()) {

            rbVPN.setEnabled(false);
            rbLAn.setEnabled(false);
            rbGoogleDrive.setEnabled(false);
            rbDropBox.setEnabled(false);
            rbBlobStorage.setEnabled(false);
        }


        // Each method's click handler checks its own button, unchecks the other four and shows
        // only its panel. This keeps exactly one method selected and one panel visible.
        rbVPN.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rbDropBox.setChecked(false);
                rbBlobStorage.setChecked(false);
                rbGoogleDrive.setChecked(false);
                rbLAn.setChecked(false);
                rbVPN.setChecked(true);

                linearLayout_vpn.setVisibility(View.VISIBLE);
                linearLayout_lan.setVisibility(View.GONE);
                linearLayout_googleDrive.setVisibility(View.GONE);
                linearLayout_blobStorage.setVisibility(View.GONE);
                linearLayout_dropbox.setVisibility(View.GONE);

            }
        });

        // Selecting LAN also loads this user's stored credentials from SQLite into the four LAN
        // fields before showing the panel. When the query returns no rows, the fields keep
        // whatever text they already hold.
        rbLAn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                cursor = wrapper.getUserNetworkCredentials(Integer.valueOf(userId));
                count = cursor.getCount();
                String ipOrComputerName = "";
                String folderName = "";
                String userName = "";
                String password = "";

                if (count > 0) {
                    Log.e("Jordan", "records count:" + count);
                    while (cursor.moveToNext()) {

                        // The values are always taken from the first row of the result, whatever
                        // row the loop has reached.
                        cursor.moveToFirst();

                        ipOrComputerName = cursor.getString(cursor.getColumnIndex("IpOrComputerName"));
                        folderName = cursor.getString(cursor.getColumnIndex("FolderName"));
                        userName = cursor.getString(cursor.getColumnIndex("UserName"));
                        password = cursor.getString(cursor.getColumnIndex("Password"));

                    }

                    cursor.close();

                    et_ip_lan.setText(ipOrComputerName);
                    et_folder_lan.setText(folderName);
                    et_username_lan.setText(userName);
                    et_password_lan.setText(password);
                }
                rbDropBox.setChecked(false);
                rbBlobStorage.setChecked(false);
                rbGoogleDrive.setChecked(false);
                rbLAn.setChecked(true);
                rbVPN.setChecked(false);

                linearLayout_vpn.setVisibility(View.GONE);
                linearLayout_lan.setVisibility(View.VISIBLE);
                linearLayout_googleDrive.setVisibility(View.GONE);
                linearLayout_blobStorage.setVisibility(View.GONE);
                linearLayout_dropbox.setVisibility(View.GONE);

            }
        });

        rbGoogleDrive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rbDropBox.setChecked(false);
                rbBlobStorage.setChecked(false);
                rbGoogleDrive.setChecked(true);
                rbLAn.setChecked(false);
                rbVPN.setChecked(false);

                linearLayout_vpn.setVisibility(View.GONE);
                linearLayout_lan.setVisibility(View.GONE);
                linearLayout_googleDrive.setVisibility(View.VISIBLE);
                linearLayout_blobStorage.setVisibility(View.GONE);
                linearLayout_dropbox.setVisibility(View.GONE);
            }
        });

        rbBlobStorage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rbDropBox.setChecked(false);
                rbBlobStorage.setChecked(true);
                rbGoogleDrive.setChecked(false);
                rbLAn.setChecked(false);
                rbVPN.setChecked(false);

                linearLayout_vpn.setVisibility(View.GONE);
                linearLayout_lan.setVisibility(View.GONE);
                linearLayout_googleDrive.setVisibility(View.GONE);
                linearLayout_blobStorage.setVisibility(View.VISIBLE);
                linearLayout_dropbox.setVisibility(View.GONE);
            }
        });

        rbDropBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rbDropBox.setChecked(true);
                rbBlobStorage.setChecked(false);
                rbGoogleDrive.setChecked(false);
                rbLAn.setChecked(false);
                rbVPN.setChecked(false);

                linearLayout_vpn.setVisibility(View.GONE);
                linearLayout_lan.setVisibility(View.GONE);
                linearLayout_googleDrive.setVisibility(View.GONE);
                linearLayout_blobStorage.setVisibility(View.GONE);
                linearLayout_dropbox.setVisibility(View.VISIBLE);
            }
        });

        // When sharing was left on, restores the previously saved method and its panel. With
        // sharing off, the method radios stay disabled and no panel is chosen here.
        if (toggleButton.isChecked()) {

            String sharingmethodvalue = getSharingMethod();

            initializeFileSharingView(sharingmethodvalue);
        }

    }

    /**
     * Applies the new toggle state right away. It saves the flag so that onCreate restores it next
     * time, and enables or disables the method choices to match.
     */
    public void onToggleClicked(View view) {
        // Is the toggle on?
        boolean on = ((ToggleButton) view).isChecked();

        if (on) {
            Toast.makeText(getApplicationContext(), "On",
                    Toast.LENGTH_LONG).show();
            // Committed before the radios change, so the stored flag already matches the toggle if
            // the activity is recreated.
            edit.putString("EnableFileSharingSetting", "on");
            edit.commit();
            rbVPN.setEnabled(true);
            rbLAn.setEnabled(true);
            rbGoogleDrive.setEnabled(true);
            rbDropBox.setEnabled(true);
            rbBlobStorage.setEnabled(true);

            // Turning sharing back on re-reads the saved method. If none was saved, the empty
            // default matches no known name, so initializeFileSharingView shows the LAN panel with
            // a setup prompt.
            String sharingmethodvalue = getSharingMethod();

            initializeFileSharingView(sharingmethodvalue);

        } else {
            Toast.makeText(getApplicationContext(), "Off",
                    Toast.LENGTH_LONG).show();
            edit.putString("EnableFileSharingSetting", "off");
            edit.commit();


            // Turning sharing off disables every method and hides every panel. The saved
            // SHARING_METHOD and any stored credentials are left untouched.
            rbVPN.setEnabled(false);
            rbLAn.setEnabled(false);
            rbGoogleDrive.setEnabled(false);
            rbDropBox.setEnabled(false);
            rbBlobStorage.setEnabled(false);
            linearLayout_vpn.setVisibility(View.GONE);
            linearLayout_lan.setVisibility(View.GONE);
            linearLayout_googleDrive.setVisibility(View.GONE);
            linearLayout_blobStorage.setVisibility(View.GONE);
            linearLayout_dropbox.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Saving requires a successful connection test first. It then updates or inserts the
            // user's credentials row and copies the same values into preferences.
            case R.id.btn_save_lan:

                boolean isSavedNetworkCredentials = false;
                if (lanConnected) {
                    // A non-null result from JUtil.getNetworkCredentials means a row already
                    // exists and is updated; otherwise a new row is inserted.
                    if (JUtil.getNetworkCredentials(this, Integer.valueOf(userId)) != null) {
                        if (wrapper.updateUserNetworkCredentials(Integer.valueOf(userId), ip, folderName, userName, password)) {
                            isSavedNetworkCredentials = true;
                            System.out.println("UserNetwork Credentials are updated");

                            // The SHARED_* preference copies are written only when the database
                            // update returns true, so they always match a saved row.
                            edit.putString("SHARED_IP_ADDRESS", ip);
                            edit.putString("SHARED_USER_NAME", userName);
                            edit.putString("SHARED_PASSWORD", password);
                            edit.putString("SHARED_FOLDER_NAME", folderName);
                            edit.commit();
                        }
                    } else {
                        if (wrapper.insertUserNetworkCredentials(Integer.valueOf(userId), ip, folderName, userName, password)) {
                            isSavedNetworkCredentials = true;
                            System.out.println("UserNetwork Credentials are inserted into Database");

                            edit.putString("SHARED_IP_ADDRESS", ip);
                            edit.putString("SHARED_USER_NAME", userName);
                            edit.putString("SHARED_PASSWORD", password);
                            edit.putString("SHARED_FOLDER_NAME", folderName);
                            edit.commit();
                        }
                    }


                    // The outcome is reported with a dialog whether the database write succeeded
                    // or failed.
                    if (isSavedNetworkCredentials) {
                        build = new AlertDialog.Builder(this);
                        build.setTitle("Confirmation");
                        build.setMessage("Network credentials are saved.");
                        build.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        build.show();


                        // The sharing method is recorded as "LAN" only when LAN is selected and
                        // sharing is on. Otherwise the credentials are stored, but the saved
                        // method stays as it was.
                        if(rbLAn.isChecked() && toggleButton.isChecked()){
                            setSharingMethod("LAN");
                        }
                    } else if (!isSavedNetworkCredentials) {
                        build = new AlertDialog.Builder(this);
                        build.setTitle("Error!");
                        build.setMessage("Network credentials cannot be saved.");
                        build.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        build.show();
                    }
                } else {
                    // Reached when no test has succeeded yet, or the last test failed.
                    build = new AlertDialog.Builder(this);
                    build.setTitle("Error!");
                    build.setMessage("Please test the connection first.");
                    build.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    build.show();
                }

                break;
            // All four LAN fields must be filled, or only a toast is shown. The chain below then
            // flags the first field that breaks a rule and stops there. The IP, folder and user
            // name may not contain spaces, while the password may. For example, folder "My Docs"
            // sets an error on the folder field, and no test starts.
            case R.id.btn_test_lan:
                if (!et_ip_lan.getText().toString().isEmpty() && !et_folder_lan.getText().toString().isEmpty() && !et_username_lan.getText().toString().isEmpty() && !et_password_lan.getText().toString().isEmpty()) {
                    if (et_ip_lan.getText().toString().isEmpty()) {
                        et_ip_lan.setError("Empty!!!!");
                    } else if (et_ip_lan.getText().toString().length() > 0 && et_ip_lan.getText().toString().contains(" ")) {
                        et_ip_lan.setError("Space is not allowed.\nPlease remove space.");
                    } else if (et_folder_lan.getText().toString().isEmpty()) {
                        et_folder_lan.setError("Empty!!!!");
                    } else if (et_folder_lan.getText().toString().length() > 0 && et_folder_lan.getText().toString().contains(" ")) {
                        et_folder_lan.setError("Space is not allowed.\nPlease remove space.");
                    } else if (et_username_lan.getText().toString().isEmpty()) {
                        et_username_lan.setError("Empty!!!!");
                    } else if (et_username_lan.getText().toString().length() > 0 && et_username_lan.getText().toString().contains(" ")) {
                        et_username_lan.setError("Space is not allowed.\nPlease remove space.");
                    } else if (et_password_lan.getText().toString().isEmpty()) {
                        et_password_lan.setError("Empty!!!!");
                    } else if (!detect.isConnectingToInternet()) {
                        alert = detect.netwokErrorDialog(this);
                        alert.show();
                    } else if (detect.isConnectingToInternet()) {
                        // Hiding the keyboard is best-effort. If there is no focused view,
                        // getCurrentFocus() returns null; the resulting exception is swallowed and
                        // the test still starts.
                        try {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        } catch (Exception e) {

                        }
                        // The arguments are passed in the order IP, folder, user name, password,
                        // which doInBackground reads as params[0] to params[3].
                        new TestNetworkCredentials().execute(et_ip_lan.getText().toString(), et_folder_lan.getText().toString(), et_username_lan.getText().toString(), et_password_lan.getText().toString());
                    }
                } else {
                    Toast.makeText(this, "Please fill all the fields", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Returns to MainActivity instead of the previous screen. FLAG_ACTIVITY_CLEAR_TOP reuses an
     * existing MainActivity in the task and clears the activities above it; this activity then
     * finishes.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        super.onBackPressed();
    }

    /**
     * Maps a stored method name, compared without case, to its radio button and panel. Only "LAN"
     * is written by this class; the other names it accepts are "VPN", "DROPBOX", "GOOGLE" and
     * "BLOB". Any other value, including the empty default, falls to the last branch, which shows
     * the LAN panel and asks the user to set up credentials.
     */
    public void initializeFileSharingView(String sharingmethod) {

        Log.e("SharingMethod", sharingmethod);


        if (sharingmethod.equalsIgnoreCase("LAN")) {
            rbDropBox.setChecked(false);
            rbBlobStorage.setChecked(false);
            rbGoogleDrive.setChecked(false);
            rbLAn.setChecked(true);
            rbVPN.setChecked(false);

            linearLayout_vpn.setVisibility(View.GONE);
            linearLayout_lan.setVisibility(View.VISIBLE);
            linearLayout_googleDrive.setVisibility(View.GONE);
            linearLayout_blobStorage.setVisibility(View.GONE);
            linearLayout_dropbox.setVisibility(View.GONE);
            if (rbLAn.isChecked()) {
                // When JUtil reports stored credentials, they are loaded into the LAN fields.
                // Otherwise the LAN panel stays visible and a dialog asks the user to set them up.
                if (JUtil.getNetworkCredentials(this, Integer.valueOf(userId)) != null) {
                    cursor = wrapper.getUserNetworkCredentials(Integer.valueOf(userId));
                    count = cursor.getCount();
                    String ipOrComputerName = "";
                    String folderName = "";
                    String userName = "";
                    String password = "";

                    if (count > 0) {
                        Log.e("Jordan", "records count:" + count);
                        while (cursor.moveToNext()) {

                            cursor.moveToFirst();

                            // As in the LAN radio handler, the first row's columns fill the four
                            // local values before they are copied into the fields.
                            ipOrComputerName = cursor.getString(cursor.getColumnIndex("IpOrComputerName"));
                            folderName = cursor.getString(cursor.getColumnIndex("FolderName"));
                            userName = cursor.getString(cursor.getColumnIndex("UserName"));
                            password = cursor.getString(cursor.getColumnIndex("Password"));

                        }

                        cursor.close();

                        et_ip_lan.setText(ipOrComputerName);
                        et_folder_lan.setText(folderName);
                        et_username_lan.setText(userName);
                        et_password_lan.setText(password);
                    }
                    rbDropBox.setChecked(false);
                    rbBlobStorage.setChecked(false);
                    rbGoogleDrive.setChecked(false);
                    rbLAn.setChecked(true);
                    rbVPN.setChecked(false);

                    linearLayout_vpn.setVisibility(View.GONE);
                    linearLayout_lan.setVisibility(View.VISIBLE);
                    linearLayout_googleDrive.setVisibility(View.GONE);
                    linearLayout_blobStorage.setVisibility(View.GONE);
                    linearLayout_dropbox.setVisibility(View.GONE);
                } else {
                    build = new AlertDialog.Builder(this);
                    build.setTitle("Error!!!");
                    build.setMessage("Please setup the network credentials");
                    build.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    build.show();
                }
            }
        } else if (sharingmethod.equalsIgnoreCase("VPN")) {
            rbDropBox.setChecked(false);
            rbBlobStorage.setChecked(false);
            rbGoogleDrive.setChecked(false);
            rbLAn.setChecked(false);
            rbVPN.setChecked(true);

            linearLayout_vpn.setVisibility(View.VISIBLE);
            linearLayout_lan.setVisibility(View.GONE);
            linearLayout_googleDrive.setVisibility(View.GONE);
            linearLayout_blobStorage.setVisibility(View.GONE);
            linearLayout_dropbox.setVisibility(View.GONE);
        } else if (sharingmethod.equalsIgnoreCase("DROPBOX")) {
            rbDropBox.setChecked(true);
            rbBlobStorage.setChecked(false);
            rbGoogleDrive.setChecked(false);
            rbLAn.setChecked(false);
            rbVPN.setChecked(false);

            linearLayout_vpn.setVisibility(View.GONE);
            linearLayout_lan.setVisibility(View.GONE);
            linearLayout_googleDrive.setVisibility(View.GONE);
            linearLayout_blobStorage.setVisibility(View.GONE);
            linearLayout_dropbox.setVisibility(View.VISIBLE);
        } else if (sharingmethod.equalsIgnoreCase("GOOGLE")) {
            rbDropBox.setChecked(false);
            rbBlobStorage.setChecked(false);
            rbGoogleDrive.setChecked(true);
            rbLAn.setChecked(false);
            rbVPN.setChecked(false);

            linearLayout_vpn.setVisibility(View.GONE);
            linearLayout_lan.setVisibility(View.GONE);
            linearLayout_googleDrive.setVisibility(View.VISIBLE);
            linearLayout_blobStorage.setVisibility(View.GONE);
            linearLayout_dropbox.setVisibility(View.GONE);
        } else if (sharingmethod.equalsIgnoreCase("BLOB")) {
            rbDropBox.setChecked(false);
            rbBlobStorage.setChecked(true);
            rbGoogleDrive.setChecked(false);
            rbLAn.setChecked(false);
            rbVPN.setChecked(false);

            linearLayout_vpn.setVisibility(View.GONE);
            linearLayout_lan.setVisibility(View.GONE);
            linearLayout_googleDrive.setVisibility(View.GONE);
            linearLayout_blobStorage.setVisibility(View.VISIBLE);
            linearLayout_dropbox.setVisibility(View.GONE);
        } else {
            rbDropBox.setChecked(false);
            rbBlobStorage.setChecked(false);
            rbGoogleDrive.setChecked(false);
            rbLAn.setChecked(true);
            rbVPN.setChecked(false);

            linearLayout_vpn.setVisibility(View.GONE);
            linearLayout_lan.setVisibility(View.VISIBLE);
            linearLayout_googleDrive.setVisibility(View.GONE);
            linearLayout_blobStorage.setVisibility(View.GONE);
            linearLayout_dropbox.setVisibility(View.GONE);

            build = new AlertDialog.Builder(this);
            build.setTitle("Error!!!");
            build.setMessage("Please setup the network credentials");
            build.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            build.show();

        }
    }

    // Checks on a background thread whether the shared LAN folder can be reached with the given credentials.
    private class TestNetworkCredentials extends AsyncTask<String, Void, Boolean> {

        /**
         * Runs on the UI thread before doInBackground, so the blocking progress dialog is up
         * before the network check starts.
         */
        @Override
        protected void onPreExecute() {
            prog_dialog.setCancelable(false);
            prog_dialog.setTitle("Connecting...");
            prog_dialog.setMessage("Please wait...");
            prog_dialog.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The background thread writes these activity fields. The save button and the
            // confirmation message read them later on the UI thread, after onPostExecute.
            ip = params[0];
            folderName = params[1];
            userName = params[2];
            password = params[3];
            try {
                // Only a true result from FileUploading.isFolderExists marks the connection as
                // good. A false result or any exception sets lanConnected to false, which blocks
                // saving until another test passes.
                if (fileUploading.isFolderExists(ip, folderName, userName, password)) {
                    lanConnected = true;
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                lanConnected = false;
                return false;
            }
            lanConnected = false;
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The result dialog is shown only if the progress dialog is still up. If it was
            // already dismissed, the result is dropped silently.
            if (prog_dialog.isShowing()) {
                prog_dialog.dismiss();
                if (result == false) {
                    build = new AlertDialog.Builder(NetworkSettings.this);
                    build.setTitle("Error!");
                    build.setMessage("Network Credentials are wrong.\nPlease enter correct credentials");
                    build.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    build.show();
                } else {
                    prog_dialog.dismiss();
                    build = new AlertDialog.Builder(NetworkSettings.this);
                    build.setTitle("Confirmation");
                    // The message names the address taken from the ip field, which holds the value
                    // that was just tested.
                    build.setMessage("Connected to the " + ip);
                    build.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    build.show();

                }
            }
        }
    }

    /**
     * Stores the chosen method name under SHARING_METHOD for getSharingMethod and
     * initializeFileSharingView to read. Returns true unless putString or commit throws.
     */
    private boolean setSharingMethod(String sharingMethod) {
        boolean setSharingMethod = false;
        try {
            edit.putString("SHARING_METHOD", sharingMethod);
            edit.commit();
            setSharingMethod = true;
        } catch (Exception e) {
            e.printStackTrace();
            setSharingMethod = false;
        }
        return setSharingMethod;
    }

    /**
     * Returns the saved method name, or "" when none has been saved. initializeFileSharingView
     * treats "" as unknown.
     */
    private String getSharingMethod() {
        String sharingmethod = prefs.getString("SHARING_METHOD", "").toString();

        return sharingmethod;
    }


}
