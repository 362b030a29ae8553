/*
 * Signs a user in, either through the remote login service or, when the device has no connection,
 * against a demo pair and the user rows cached in the local SQLite store, then opens MainActivity.
 * A click on the login button registers a connectivity receiver, hides the keyboard and branches
 * on ConnectionDetector: offline checks run on the UI thread, while the online path runs signIn,
 * whose background step LoginMethod calls WebApiCaller and refreshes the cached user row. After a
 * status of "1", signIn writes the identity to the MedicalApplication preferences and starts
 * Network_Info_Task and Token_Info_Task, which add share settings from the local store and a token
 * from the validate endpoint. These steps pass data through instance fields rather than
 * parameters: username, password, USER_ID, status, object and prefs are set by earlier steps and
 * read by later ones, so LoginMethod must finish and prefs must be assigned before the follow-up
 * tasks run.
 */
package com.lanlaza.medicalapplite.Activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanlaza.medicalapplite.ApiService;
import com.lanlaza.medicalapplite.ConnectionDetector;
import com.lanlaza.medicalapplite.OfflineDataSyncReceiver;
import com.lanlaza.medicalapplite.R;
import com.lanlaza.medicalapplite.Sqlite.SQLiteWrapper;
import com.lanlaza.medicalapplite.WebApiCaller;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity implements View.OnClickListener {

    EditText etUsername, etPassword;
    Button btnLogin, btnSubmit,btnBack;
    /**
     * Assigned on a successful login before the follow-up tasks start; Token_Info_Task and
     * Network_Info_Task call prefs.edit() and depend on that assignment having happened.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor edit;
    /**
     * Scratch state for the HTTP helpers: inputStream, sBuilder, line and result are overwritten
     * on each fetch rather than kept per call.
     */
    StringBuilder sBuilder;
    InputStream inputStream;
    String result;
    ConnectionDetector detect;
    /**
     * Holds the latest parsed JSON from LoginMethod or from getUserTokenInfo; both write it, so
     * its value depends on which ran last.
     */
    JSONObject object;
    /**
     * Login outcome read by signIn.onPostExecute: "1" leads to sign-in, "0" to the
     * invalid-credentials dialog, and null or any other value to the connection-error dialog.
     */
    String status;
    String message;
    SQLiteWrapper wrapper;
    /**
     * Filled from the server reply when status is "1"; Network_Info_Task parses it as an integer
     * key for the local share-credentials lookup.
     */
    String USER_ID = "";
    String line = null;
    String username, password;
    WebApiCaller caller;
    AlertDialog alert;
    OfflineDataSyncReceiver receiver;
    /**
     * Used by getUserNetworkInfoFromLocalDB; the offline branch of onClick declares its own local
     * cursor and count that shadow these.
     */
    int count;
    Cursor cursor;

    /**
     * Tracks whether receiver is currently registered so onStop and onDestroy call
     * unregisterReceiver only while it is; unregistering a receiver that isn't registered throws
     * IllegalArgumentException.
     */
    Boolean ReceiverStatus = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        object = null;

        detect = new ConnectionDetector(this);
        btnLogin = (Button) findViewById(R.id.bt_logIn);
        btnLogin.setOnClickListener(this);
        etUsername = (EditText) findViewById(R.id.etUserName);
        etPassword = (EditText) findViewById(R.id.etPassword);
        wrapper = SQLiteWrapper.getInstance(this);
        // Created here but registered only when the login button is pressed.
        receiver = new OfflineDataSyncReceiver();
}

    @Override
    public void onClick(View v) {

        switch(v.getId())
        {
            case R.id.bt_logIn:

                // Registering on a login attempt lets OfflineDataSyncReceiver hear connectivity
                // changes while this screen is up; the flag set next is what the lifecycle
                // callbacks check before unregistering.
                IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
                registerReceiver(receiver,filter);
                ReceiverStatus = true;

                try {

                    // getCurrentFocus() returns null when no view holds focus, and the resulting
                    // exception is swallowed so a failed keyboard hide never stops the login from
                    // going ahead.
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

                } catch(Exception ex) {

                }

                // Offline branch: credentials are checked on the UI thread against a fixed demo
                // pair first, then against rows in the local user table.
                if(detect.isConnectingToInternet() == false)
                {
                    // Both fields empty flags both; exactly one empty falls to the final else
                    // below, which flags only the empty one.
                    if(etUsername.getText().toString().isEmpty() && etPassword.getText().toString().isEmpty())
                    {
                        etUsername.setError("The username is required and can't be empty!");
                        etPassword.setError("The password is required and can't be empty!");
                    }
                    else if(!etUsername.getText().toString().isEmpty() && !etPassword.getText().toString().isEmpty()){

                        // Input is trimmed before comparison, so "demo" typed with surrounding
                        // spaces also matches; this path writes USER_ID and USERNAME but no
                        // PASSWORD entry.
                        if(etUsername.getText().toString().trim().equals("demo") && etPassword.getText().toString().trim().equals("demo")) {

                            prefs = this.getSharedPreferences("MedicalApplication", MODE_PRIVATE);
                            edit = prefs.edit();

                            // putting user_id into shared preference
                            edit.putString("USER_ID", "demo");

                            // putting username into shared preference
                            edit.putString("USERNAME", "demo");
                            edit.commit();
                            // finish() closes this screen so it is not left behind MainActivity.
                            startActivity(new Intent(this, MainActivity.class));
                            finish();
                        }
                        else {
                            // Local cursor and count shadow the fields of the same name.
                            Cursor cursor = wrapper.getAllUsers();
                            int count = cursor.getCount();

                            Log.e("LoginDebug", "records count:" + count);
                            if (count > 0) {

                                // Each row is tested in turn and the loop continues after a match,
                                // so every row is compared; a matching row stores its values and
                                // starts MainActivity, and each non-matching row shows its own
                                // dialog.
                                while (cursor.moveToNext()) {
                                    int usernameIndex = cursor.getColumnIndex("Username");
                                    Log.e("LoginDebug", "usernameIndex:" + usernameIndex);

                                    // Password column index
                                    int paramValIndex = cursor.getColumnIndex("Password");
                                    Log.e("LoginDebug", "param val:" + paramValIndex);

                                    int UserIdIndex = cursor.getColumnIndex("UserId");
                                    Log.e("LoginDebug", "param val:" + UserIdIndex);

                                    // Username is trimmed but the password is compared exactly as
                                    // typed.
                                    if (etUsername.getText().toString().trim().equals(cursor.getString(usernameIndex))
                                            && etPassword.getText().toString().equals(cursor.getString(paramValIndex))) {

                                        // A matching row's UserId, Username and Password go to the
                                        // same preference keys that the online path writes.
                                        prefs = this.getSharedPreferences("MedicalApplication", MODE_PRIVATE);
                                        edit = prefs.edit();

                                        // putting user_id into shared preference
                                        edit.putString("USER_ID", cursor.getString(UserIdIndex));

                                        // putting username into shared preference
                                        edit.putString("USERNAME", cursor.getString(usernameIndex));


                                        edit.putString("PASSWORD", cursor.getString(paramValIndex));
                                        edit.commit();

                                        startActivity(new Intent(this, MainActivity.class));
                                        finish();
                                    } else {


                                        AlertDialog sub_alertDialog = new AlertDialog.Builder(this).create();
                                        sub_alertDialog.setTitle("Unauthenticated User.");
                                        sub_alertDialog.setMessage("Invalid Username or Password !");
                                        sub_alertDialog.setButton("Close", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                dialog.dismiss();
                                            }
                                        });
                                        sub_alertDialog.show();
                                    }

                                }
                                cursor.close();
                            } else {


                                // An empty user table means no online login has cached a row yet,
                                // so there is nothing to check offline.
                                AlertDialog sub_alertDialog = new AlertDialog.Builder(this).create();
                                sub_alertDialog.setTitle("Authentication Error!!!");
                                sub_alertDialog.setMessage("Please try again in online mode.");
                                sub_alertDialog.setButton("Close", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        dialog.dismiss();
                                    }
                                });
                                sub_alertDialog.show();
                            }
                    }
                }
                else
                {
                    // One field is empty: the toast appears and the error goes on the username
                    // field if that one is empty, otherwise on the password field.
                    Toast.makeText(this,"Please fill the required fields first !",Toast.LENGTH_LONG).show();
                    if(etUsername.getText().toString().isEmpty())
                    {
                        etUsername.setError("The username is required and can't be empty!");
                    }
                    else
                    {
                        etPassword.setError("The password is required and can't be empty!");
                    }
                }
                }

                // Connectivity is queried again rather than reusing the first answer; online, both
                // fields must be non-empty, and any other combination shows only the toast.
                if(detect.isConnectingToInternet())
                {
                    if(!etUsername.getText().toString().isEmpty() && !etPassword.getText().toString().isEmpty()) {

                        // signIn runs LoginMethod off the UI thread and acts on the shared status
                        // field when it finishes.
                        new signIn().execute();
                    }
                    else
                    {
                        Toast.makeText(this,"Please fill the required fields first !",Toast.LENGTH_LONG).show();
                    }

                }
                             break;
                                }

    }

    /**
     * Runs on signIn's background thread. Trace for a successful reply: STATUS "1", MESSAGE and
     * USER_ID are read from the JSON, then removeAllUsers is called and the trimmed username and
     * password are inserted with that id, which is what the offline branch of onClick later
     * compares against. Any exception, such as a missing key, is logged and leaves the fields as
     * they were when it was thrown.
     */
    private void LoginMethod()
    {
        try
        {

            caller = new WebApiCaller();

            // getting inputed username
            username = etUsername.getText().toString().trim();

            // getting inputed password
            password = etPassword.getText().toString().trim();

            // if there is no response from website
            if (caller.Login(username, etPassword.getText().toString()) == null)
                status = null;

            // else retrieves the status for login
            else
                {
                    // The reply parsed here is the one whose STATUS, MESSAGE and USER_ID are used;
                    // getString throws JSONException when a key is absent, which lands in the
                    // catch below.
                    object = caller.Login(username, etPassword.getText().toString());

                    if(object != null) {
                        status = object.getString("STATUS");
                        message = object.getString("MESSAGE");
                }

                // retrieves user id from the json response
                if(status != null) {
                    if (status.equals("1")) {

                        USER_ID = object.getString("USER_ID");

                        Log.e("LoginDebug", USER_ID);

                        wrapper.removeAllUsers();
                        wrapper.insertLoginUser(username, password, USER_ID);

                    }
                }
            }
        }
        catch (Exception error)
        {

            Log.e("Error in login", error.getMessage());

        }

    }

    /**
     * Unregistering here as well as in onDestroy, each guarded and clearing ReceiverStatus,
     * releases the receiver as soon as the screen stops and makes the later call a no-op.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(ReceiverStatus)
        {
            unregisterReceiver(receiver);
            ReceiverStatus = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(ReceiverStatus)
        {
            unregisterReceiver(receiver);
            ReceiverStatus = false;
        }
    }

    /**
     * Fetches the authentication token in the background and stores it under TOKEN; it reads the
     * username and password fields left by LoginMethod and the prefs assigned in
     * signIn.onPostExecute, so it must only be started after a successful sign-in.
     */
    private class Token_Info_Task extends AsyncTask<Void,Void,JSONObject>
        {
                @Override
                protected void onPreExecute() {

                }

                @Override
                protected JSONObject doInBackground(Void... voids) {

                    JSONObject obj = null;

                    try {

                        obj = getUserTokenInfo();
                    } catch(Exception ex) {

                        ex.printStackTrace();
                    }

                    return obj;
                }

                @Override
                protected void onPostExecute(JSONObject obj) {
                    super.onPostExecute(obj);
                    try {

                        // A null result, from a network failure or an unparseable body, writes
                        // nothing; a body without AUTHENTICATION_TOKEN throws JSONException before
                        // commit, so nothing is written then either.
                        if(obj != null) {

                            edit = prefs.edit();
                            edit.putString("TOKEN",obj.getString("AUTHENTICATION_TOKEN"));
                            edit.commit();
                        }

                    } catch ( JSONException e) {
                        e.printStackTrace();
                    }

                }
                @SuppressLint("LongLogTag")
                private JSONObject getUserTokenInfo() {
                    JSONObject object = null;
                    try {

                        // Both path segments are URI-encoded, so a password such as a/b is sent as
                        // a%2Fb and stays a single segment.
                        HttpGet getData = new HttpGet(ApiService.userValidate + Uri.encode(username) +"/"+Uri.encode(password));
                        HttpParams httpParameters = new BasicHttpParams();
                        // Timeouts in milliseconds: up to 10 s waiting for a pooled connection, 50
                        // s to connect and 50 s of silence while reading.
                        ConnManagerParams.setTimeout(httpParameters, 10000);
                        HttpConnectionParams.setConnectionTimeout(httpParameters, 50000);
                        HttpConnectionParams.setSoTimeout(httpParameters, 50000);
                        HttpClient httpClient = new DefaultHttpClient(httpParameters);
                        HttpResponse resp = httpClient.execute(getData);

                        HttpEntity httpEntity = resp.getEntity();

                        inputStream = httpEntity.getContent();

                    } catch (Exception e) {
                        Log.e("Login - getUserTokenInfo() ", "Error converting result "
                                + e.getMessage().toString());
                        return object;
                    }

                    //convert response to string
                    try {
                        // The body is decoded as ISO-8859-1 with an 8-character buffer; readLine
                        // strips line breaks, so each one is put back as a newline before parsing.
                        BufferedReader bReader = new BufferedReader(
                                new InputStreamReader(inputStream,"iso-8859-1"), 8);
                        sBuilder = new StringBuilder();
                        while ((line = bReader.readLine()) != null) {
                            sBuilder.append(line + "\n");
                        }

                        inputStream.close();
                        result = sBuilder.toString();

                        // Parsing into the outer field as well makes the token reply the latest
                        // value of Login.this.object.
                        Login.this.object = new JSONObject(result);
                        object = Login.this.object;


                    } catch (Exception e) {


                    }
                    return object;
                }
            }

        /**
         * Loads the network share settings stored locally for USER_ID and copies them into the
         * SHARED_* preference keys; USER_ID must already hold the id from a successful online
         * login.
         */
        private class Network_Info_Task extends AsyncTask<Void,Void,JSONObject>
        {
            @Override
            protected void onPreExecute() {

            }

            @Override
            protected JSONObject doInBackground(Void... voids) {

                JSONObject obj = null;

                try {

                    obj = getUserNetworkInfoFromLocalDB(USER_ID);
                } catch(Exception ex) {

                    ex.printStackTrace();
                }

                return obj;
            }

            @Override
            protected void onPostExecute(JSONObject obj) {
                super.onPostExecute(obj);
                try {

                    // The has check filters out the empty object returned when no row exists or
                    // the lookup failed, so nothing is written in those cases.
                    if(obj != null && obj.has("SHARED_IP_ADDRESS")) {

                        edit = prefs.edit();
                        edit.putString("SHARED_IP_ADDRESS", obj.getString("SHARED_IP_ADDRESS"));
                        edit.putString("SHARED_USER_NAME", obj.getString("SHARED_USER_NAME"));
                        edit.putString("SHARED_PASSWORD", obj.getString("SHARED_PASSWORD"));
                        edit.putString("SHARED_FOLDER_NAME", obj.getString("SHARED_FOLDER_NAME"));
                        edit.commit();
                    }

                } catch ( JSONException e) {
                            e.printStackTrace();
                        }

            }
            @SuppressLint("LongLogTag")
            private JSONObject getUserNetworkInfo() {
                JSONObject object = null;
                try {

                    HttpGet getData = new HttpGet(ApiService.userNetworkCredentials + USER_ID + "/" +Uri.encode(username));
                    HttpParams httpParameters = new BasicHttpParams();
                    ConnManagerParams.setTimeout(httpParameters, 10000);
                    HttpConnectionParams.setConnectionTimeout(httpParameters, 50000);
                    HttpConnectionParams.setSoTimeout(httpParameters, 50000);
                    HttpClient httpClient = new DefaultHttpClient(httpParameters);
                    HttpResponse resp = httpClient.execute(getData);

                    HttpEntity httpEntity = resp.getEntity();

                    inputStream = httpEntity.getContent();

                } catch (Exception e) {
                    Log.e("Login - getUserNetworkInfo() ", "Error converting result "
                            + e.getMessage().toString());
                    return object;
                }

                //convert response to string
                try {
                    BufferedReader bReader = new BufferedReader(
                            new InputStreamReader(inputStream,"iso-8859-1"), 8);
                    sBuilder = new StringBuilder();
                    while ((line = bReader.readLine()) != null) {
                        sBuilder.append(line + "\n");
                    }

                    inputStream.close();
                    result = sBuilder.toString();

                    Login.this.object = new JSONObject(result);
                    object = Login.this.object;


                } catch (Exception e) {


                }
                return object;
            }

            /**
             * Returns an object with the four SHARED_* keys when the local table has a row for the
             * id, and an empty object otherwise. Integer.valueOf throws NumberFormatException for
             * a non-numeric id such as "abc", and the empty catch turns that into the empty
             * result.
             */
            private JSONObject getUserNetworkInfoFromLocalDB(String UserID) {
                JSONObject jsonObject = new JSONObject();
                try {
                    cursor = wrapper.getUserNetworkCredentials(Integer.valueOf(UserID));
                    count = cursor.getCount();

                    String IP_ADDR = "",FOLDER = "", USER = "", PASSWORD = "";

                    if(count>0)
                    {
                        Log.e("NetworkDebug","records count:"+count);
                        String nodeItemVal;

                        while (cursor.moveToNext()) {

                            cursor.moveToFirst();
                            int ipRecCol = cursor.getColumnIndex("IpOrComputerName");
                            nodeItemVal = cursor.getString(ipRecCol);
                            IP_ADDR = nodeItemVal;

                            int folderRecCol = cursor.getColumnIndex("FolderName");
                            nodeItemVal = cursor.getString(folderRecCol);
                            FOLDER = nodeItemVal;

                            int userNameRecCol = cursor.getColumnIndex("UserName");
                            nodeItemVal = cursor.getString(userNameRecCol);
                            USER = nodeItemVal;

                            int passRecCol = cursor.getColumnIndex("Password");
                            nodeItemVal = cursor.getString(passRecCol);
                            PASSWORD = nodeItemVal;
                        }
                        cursor.close();

                        jsonObject.put("SHARED_IP_ADDRESS", IP_ADDR);
                        jsonObject.put("SHARED_FOLDER_NAME", FOLDER);
                        jsonObject.put("SHARED_USER_NAME", USER);
                        jsonObject.put("SHARED_PASSWORD", PASSWORD);
                    }

                }
                catch (Exception ex) {}
                return jsonObject;
            }
        }

    /**
     * Shows a non-cancelable progress dialog, runs LoginMethod in the background, then routes on
     * status: "1" signs in, "0" reports bad credentials, and any other value, including null,
     * reports a connection problem.
     */
    private class signIn extends AsyncTask<Void, Void, Void> {

        // progress dialog
        private ProgressDialog Dialog = new ProgressDialog(Login.this);

        @Override
        protected void onPreExecute() {

            // progress dialog box will appear
            Dialog.setMessage("Please wait...");
            Dialog.setCancelable(false);

            //displays dialog box
            Dialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            try {

                // method to get login status
                LoginMethod();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // if dialog box shows
            if (Dialog.isShowing()) {

                // dismisses the dialog box
                Dialog.dismiss();

                if (status != null && status.equals("1")) {

                        // The trimmed username and password kept by LoginMethod are stored, and
                        // SHARED_COMP_FOLDER_NAME is overwritten with an empty value for the new
                        // session.
                        prefs = getSharedPreferences("MedicalApplication", MODE_PRIVATE);
                        edit = prefs.edit();

                        // putting user_id into shared preference
                        edit.putString("USER_ID", USER_ID);

                        // putting username into shared preference
                        edit.putString("USERNAME", username);

                        // putting password into shared preference
                        edit.putString("PASSWORD", password);

                        edit.putString("SHARED_COMP_FOLDER_NAME", "");

                        edit.commit();

                        // Both tasks start before startActivity and finish; with execute's default
                        // serial executor on API 11 and later they run one after the other, and
                        // their preference writes land after MainActivity has been launched.
                        new Network_Info_Task().execute();
                        new Token_Info_Task().execute();


                        // dismisses the dialog box
                        Dialog.dismiss();


                        // sending to the Main Activity
                        startActivity(new Intent(Login.this, MainActivity.class));
                        finish();


                    }
                else if (status != null && status.equals("0")) {

                            // invalid username or passowrd
                            AlertDialog sub_alertDialog = new AlertDialog.Builder(Login.this).create();
                            sub_alertDialog.setTitle("Unauthenticated User.");
                            sub_alertDialog.setMessage("Invalid Username or Password !");
                            sub_alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();
                                }
                            });
                            sub_alertDialog.show();
                    }
                    else

                    {

                        // Covers null, meaning WebApiCaller gave no reply, and any status other
                        // than "1" or "0".
                        AlertDialog sub_alertDialog = new AlertDialog.Builder(Login.this).create();
                        sub_alertDialog.setTitle("Connection Error.");
                        sub_alertDialog.setMessage("Please connect to the working internet");
                        sub_alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                            }
                        });
                        sub_alertDialog.show();

                }
            }
            super.onPostExecute(result);
            }
        }
    }
