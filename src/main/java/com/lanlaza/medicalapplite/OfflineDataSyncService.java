/*
 * Runs as a background service that pushes records saved on the device while it was offline to the
 * server, then clears them locally. Each start launches three AsyncTasks. Two of them read medical
 * surveys and consent forms from the SQLite store, rebuild each record as a JSON object with its
 * signature data, and POST them one at a time. The third decrypts the PDF files listed in the
 * database, copies them to a network shared folder with the user's stored credentials, and removes
 * them from the device and the database. A local row and its files are deleted only after the
 * server or the share reports success, so failed items wait for a later run. The tasks share
 * instance fields, among them the database wrapper, the user id and a result string.
 */
package com.lanlaza.medicalapplite;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanlaza.medicalapplite.Sqlite.SQLiteWrapper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.NoSuchPaddingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inner task classes are non-static, so they read and write this object's fields and use it as
 * their Context for database access and toasts.
 */
public class OfflineDataSyncService extends IntentService {

    public static final String MOVEMENT_UPDATE = "com.lanlaza.medicalapp.OfflineDataSyncService.action.MOVEMENT_UPDATE";

    Cursor cursor;
    JSONObject obj = null;
    int fileName;
    int folderName;
    int peerIP;
    int peerName;
    int peerPwd;
    List<String> captureFormFileName;
    List<String> captureFormFolderName;
    List<String> captureFormId;
    List<String> captureFormPeerIP;
    List<String> captureFormPeerName;
    List<String> captureFormPeerPwd;

    List<String> pdfFileNameList;
    Bitmap bitmap = null;
    String cus = null;
    String bmpCus;
    String bmpRep;
    JSONObject jsonObject;
    JSONArray object = null;
    JSONArray jsonArray = null;
    File file;

    JSONArray offlineForms = null;
    String value = null;
    StringBuilder text;
    String question;
    HttpResponse response;
    HttpEntity entity;
    /**
     * Outcome string shared by the medical and PDF tasks; each of their doInBackground methods
     * resets it, fills it and returns it, and onPostExecute chooses whether to show a toast from
     * its text.
     */
    String result = null;
    InputStream inputStream;
    HttpClient client;
    HttpPost request;
    ArrayList<NameValuePair> nameValuePairs;
    BufferedReader bReader;
    JSONObject readobj;
    JSONObject jObject;
    JSONObject jObject2;
    StringBuilder sBuilder;
    String reader;
    String record;
    String line = null;
    int count;
    int id;
    /**
     * Shared by all three tasks and reassigned in each onPreExecute: the medical and consent tasks
     * set it to 1, while the PDF task loads the id from JUtil.getUserId.
     */
    int userId = 1;
    String parametersUserInfo = null;
    String surveyIdd;
    String paramFileName = null;
    String pdfFileName = null;
    int paramUserInfo;
    String paramPeerIP = null;
    String paramPeerPwd = null;
    String paramPeerName = null;
    Gson gson;

    /**
     * Share credentials that the PDF task loads from JUtil.getNetworkCredentials; with these empty
     * defaults no upload happens unless all four are loaded with non-empty values.
     */
    String computerIpOrName = "";
    String sharedFolderName = "";
    String userName = "";
    String password = "";

    JSONObject objUserInfo;
    String paramFolderName;
    /**
     * Raw UserInfo JSON text of each pending medical survey, in cursor order.
     */
    List<String> postParamUserInfo;
    /**
     * Row ids kept parallel to postParamUserInfo, so index i names the database row to delete once
     * record i is accepted by the server.
     */
    List<Integer> medicalSurveyIdList;

    FileUploading upload_file;

    /**
     * Database access object, assigned in the doInBackground of the medical and PDF tasks; the
     * consent task reads it but never assigns it.
     */
    SQLiteWrapper wrapper;

    public OfflineDataSyncService() {
        // IntentService takes this string as the name of its worker thread.
        super("Service");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Delegates unchanged; IntentService queues the intent and later hands it to
        // onHandleIntent on its worker thread.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.e("jdoe", "OfflineDataSyncService has started.");
        // Started in this order, and onHandleIntent returns without waiting for any of them. The
        // consent task reads wrapper without setting it, so it depends on the medical task,
        // started first, having assigned it.
        new OfflineMedicalFormsSyncWithDBTask().execute();
        new OfflineConsentFormsSyncWithDBTask().execute();
        new PdfFileUploadingTask().execute();
    }

    /**
     * Uploads decrypted PDF copies to the user's shared network folder and removes the local
     * copies and database entries of each file that was uploaded.
     */
    class PdfFileUploadingTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // AsyncTask calls onPreExecute inside execute(), before the background work, so the
            // user id is set before doInBackground looks up credentials and files.
            userId = JUtil.getUserId(OfflineDataSyncService.this);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A toast appears only when the returned text contains "true". A null result (no
            // credentials record, or an exception before any file set a value) or "false" shows
            // nothing.
            if (s != null && s.contains("true")) {
                Toast.makeText(OfflineDataSyncService.this, "PDF files Synchronized with Database.", Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Returns null, "true" or "false". The value comes from the last file that got past
         * decryption, or is "false" when there are no credentials or no files.
         */
        @Override
        protected String doInBackground(Void... s) {
            // Get the instance of the SQLite Helper class
            wrapper = SQLiteWrapper.getInstance(OfflineDataSyncService.this);
            // Cleared so that a value left by an earlier run is not returned; if no credentials
            // object comes back, null is returned.
            result = null;
            //get network credentials of this user
            JSONObject networkCredentialsObj = JUtil.getNetworkCredentials(OfflineDataSyncService.this, userId);
            if (networkCredentialsObj != null) {
                try {
                    computerIpOrName = networkCredentialsObj.getString("IpOrComputerName");
                    sharedFolderName = networkCredentialsObj.getString("FolderName");
                    userName = networkCredentialsObj.getString("UserName");
                    password = networkCredentialsObj.getString("Password");
                    // All four values must be non-empty. One blank value, for example an empty
                    // password, sets result to "false" and uploads nothing.
                    if (!computerIpOrName.isEmpty() && !sharedFolderName.isEmpty() && !userName.isEmpty() && !password.isEmpty()) {
                        upload_file = new FileUploading();
                        //get all pdf files names stored in database
                        cursor = wrapper.getAllPdfFiles(userId, "all");
                        pdfFileNameList = new ArrayList<>();
                        if (cursor.getCount() > 0) {
                            while (cursor.moveToNext()) {
                                pdfFileName = cursor.getString(cursor.getColumnIndex("PdfFileName"));
                                pdfFileNameList.add(pdfFileName);
                            }
                            cursor.close();

                            // Each file overwrites result. A file that fails decryption leaves
                            // result unchanged. Example: file A uploads ("true"), file B is not
                            // found ("false"), and file C fails to decrypt, so the task returns
                            // "false".
                            for (int i = 0; i < pdfFileNameList.size(); i++) {
                                Log.e("pdfFileNameListSize", "" + pdfFileNameList.size());
                                Log.e("pdfFileName", "" + pdfFileNameList.get(i));
                                String filesName = pdfFileNameList.get(i);
                                //decrypt the file
                                if (AdvanceEncryptionStandard.decrypt(filesName, "", ".pdf")) {
                                    Log.e("asmith", filesName + " decrypted and ready to upload");
                                    //check the decrypted file exists
                                    if (JUtil.checkFile(filesName)) {
                                        //decrypted file is upload to shared folder
                                        if (upload_file.uploadFileToSharedFolder(filesName, password, userName, computerIpOrName, sharedFolderName)) {
                                            Log.e("asmith", filesName + " uploaded to this folder: " + sharedFolderName);
                                            //after uploading the file to shared folder delete the decrypted pdf file from device
                                            if (JUtil.deleteFileFromDevice(FilePaths.decryptedPdfFilePath + "/" + filesName)) {
                                                //delete the encrypted pdf file if decrypted pdf file is deleted
                                                JUtil.deleteFileFromDevice(FilePaths.encryptedPdfFilePath + "/" + filesName);
                                                Log.e("asmith", filesName + " is deleted");

                                                //now remove the file name from the database
                                                if (wrapper.removePdfFile(filesName)) {
                                                    Log.e("asmith", filesName + " removed from database");
                                                } else {
                                                    Log.e("asmith", filesName + " is not removed from database");
                                                }
                                            } else {
                                                Log.e("asmith", filesName + " is not deleted");
                                            }
                                            // Set after a successful upload even when the local
                                            // cleanup above failed.
                                            result = "true";
                                        } else {
                                            Log.e("asmith", filesName + " cannot be uploaded.");
                                            result = "false";
                                        }

                                    } else {
                                        //if the pdf file name stored in database is not found in storage
                                        Log.e("asmith", filesName + " is not found.");
                                        //remove that name of that pdf file name from database cause its pdf file is not in storage
                                        wrapper.removePdfFile(filesName);
                                        Log.e("asmith", filesName + " deletd from databse because it was not founding.");
                                        result = "false";
                                    }
                                } else {
                                    Log.e("asmith", filesName + " not decrypted.");
                                }
                            }
                        } else {
                            result = "false";
                            Log.e("asmith", "There is no file in database against this user id: " + userId);
                        }
                    } else {
                        result = "false";
                        Log.e("asmith", "There are no network credentials in database against this user id: " + userId);
                    }
                } catch (JSONException je) {
                    je.printStackTrace();

                } catch (NoSuchPaddingException npe) {
                    npe.printStackTrace();

                } catch (NoSuchAlgorithmException nae) {
                    nae.printStackTrace();

                } catch (IOException io) {
                    io.printStackTrace();

                } catch (InvalidKeyException ike) {
                    ike.printStackTrace();

                }
            }
            return result;
        }
    }

    /**
     * Posts each stored consent form to the consent endpoint and, on an exact "true" reply,
     * deletes its row and signature files.
     */
    class OfflineConsentFormsSyncWithDBTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Sets the shared user id to 1 before the consent rows are queried in doInBackground.
            userId = 1;

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Only the reply to the last record posted decides the toast, because result is
            // overwritten for every record.
            if (s != null && s.contains("true")) { // null means no internet connection was found this time,
                // true means data is successfully posted
                Log.e("jdoe", "offline consent data submitted successfully!!!!!!" + s);
                Toast.makeText(OfflineDataSyncService.this, "Consent Forms Syncronized with Database.", Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Reads every consent row first, then posts them one by one. It returns the server reply
         * to the last record attempted, or null when there were no rows or the last POST failed.
         */
        @Override
        protected String doInBackground(Void... s) {
            // Uses the shared wrapper, which this task never assigns.
            Cursor cursor2 = wrapper.getAllConsents(userId);
            int cursorLength = cursor2.getCount();
            Log.e("jdoe","Consent Cursor len: "+cursorLength);
            // This local variable hides the shared field, so this task's outcome never changes the
            // value the medical or PDF task returns.
            String result = null;
            try {
                List<String> postParamUserInfo2 = new ArrayList<>();
                // Filled in step with postParamUserInfo2, so index i in both lists refers to the
                // same database row.
                List<Integer> consentIdList = new ArrayList<>();
                Log.e("jdoe", "Consent records count:" + cursorLength);
                while (cursor2.moveToNext()) {
                    // get userInfo data from consent forms
                    consentIdList.add(cursor2.getInt(cursor2.getColumnIndex("Id")));

                    int paramUserInfo2 = cursor2.getColumnIndex("UserInfo");

                    String parametersUserInfo2 = cursor2.getString(paramUserInfo2);

                    Log.e("jdoe", "param val from db:" + parametersUserInfo2);
                    postParamUserInfo2.add(parametersUserInfo2);
                }
                cursor2.close();
                Log.e("jdoe", "parse rows for conversion");
                // The bound is the count taken before reading. It equals both list sizes, because
                // every row adds one entry to each list.
                for (int i = 0; i < cursorLength; i++) {
                    String record = postParamUserInfo2.get(i).toString();
                    // A row whose UserInfo is not valid JSON throws here. The outer catch then
                    // stops processing for that row and for every later row.
                    JSONObject objUserInfo = new JSONObject(record);
                    JSONObject mainObject = new JSONObject();
                    // If a required key is absent, getString throws, the remaining puts are
                    // skipped and the partly filled object is still posted below. Example: without
                    // "patientPhone", the fields up to patientZipPostal are sent, with no
                    // signature or consentFormSignedId fields.
                    try {
                        mainObject.put("consentFormId", objUserInfo.getString("consentFormId"));
                        mainObject.put("consentRequesterId", objUserInfo.getString("consentRequesterId"));
                        mainObject.put("replyComputerIp", objUserInfo.getString("replyComputerIp"));
                        mainObject.put("patientEmail", objUserInfo.getString("patientEmail"));
                        mainObject.put("titleOfCourtesyId", objUserInfo.getString("titleOfCourtesyId"));

                        mainObject.put("witness1Name", objUserInfo.getString("witness1Name"));
                        mainObject.put("witness2Name", objUserInfo.getString("witness2Name"));
                        mainObject.put("representativeName", objUserInfo.getString("representativeName"));
                        mainObject.put("patientFirstName", objUserInfo.getString("patientFirstName"));
                        mainObject.put("patientLastName", objUserInfo.getString("patientLastName"));

                        mainObject.put("patientDOB", objUserInfo.getString("patientDOB"));
                        mainObject.put("patientAddress", objUserInfo.getString("patientAddress"));
                        mainObject.put("patientZipPostal", objUserInfo.getString("patientZipPostal"));
                        mainObject.put("patientPhone", objUserInfo.getString("patientPhone"));

                        // The same pattern covers five signature slots. When the flag equals
                        // "true" exactly (case-sensitive), the string JUtil returns for the stored
                        // file name is sent; any other flag value sends an empty string.
                        if (objUserInfo.getString("CUSSIGNFILEEXIST").equals("true")) {
                            String bmpCus = JUtil.getSignatureImageOffline(objUserInfo.getString("CUSSIGNFILE"));
                            Log.e("asmith offlineDSS", "CUS SIGN FILE EXIST: " + bmpCus);
                            mainObject.put("customerSign", bmpCus.toString());
                        } else {
                            mainObject.put("customerSign", "");
                            Log.e("asmith offlineDSS", "CUS SIGN FILE not EXIST");
                        }
                        if (objUserInfo.getString("REPSIGNFILEEXIST").equals("true")) {
                            String bmpRep = JUtil.getSignatureImageOffline(objUserInfo.getString("REPSIGNFILE"));
                            Log.e("asmith offlineDSS", "REP SIGN FILE EXIST: " + bmpRep);
                            mainObject.put("representativeSign", bmpRep.toString());
                        } else {
                            Log.e("asmith offlineDSS", "REP SIGN FILE not EXIST");
                            mainObject.put("representativeSign", "");
                        }
                        if (objUserInfo.getString("WIT1SIGNFILEEXIST").equals("true")) {
                            String bmpWit1 = JUtil.getSignatureImageOffline(objUserInfo.getString("WIT1SIGNFILE"));
                            Log.e("asmith offlineDSS", "WIT1 SIGN FILE EXIST: " + bmpWit1);
                            mainObject.put("witness1Sign", bmpWit1.toString());
                        } else {
                            mainObject.put("witness1Sign", "");
                            Log.e("asmith offlineDSS", "WIT1 SIGN FILE not EXIST");
                        }
                        if (objUserInfo.getString("WIT2SIGNFILEEXIST").equals("true")) {
                            String bmpWit2 = JUtil.getSignatureImageOffline(objUserInfo.getString("WIT2SIGNFILE"));
                            Log.e("asmith offlineDSS", "WIT2 SIGN FILE EXIST: " + bmpWit2);
                            mainObject.put("witness2Sign", bmpWit2.toString());
                        } else {
                            mainObject.put("witness2Sign", "");
                            Log.e("asmith offlineDSS", "WIT2 SIGN FILE not EXIST");
                        }
                        if (objUserInfo.getString("GUARDSIGNFILEEXIST").equals("true")) {
                            String bmpGuard = JUtil.getSignatureImageOffline(objUserInfo.getString("GUARDSIGNFILE"));
                            Log.e("asmith offlineDSS", "GUARD SIGN FILE EXIST: " + bmpGuard);
                            mainObject.put("guardianSign", bmpGuard.toString());
                        } else {
                            mainObject.put("guardianSign", "");
                            Log.e("asmith offlineDSS", "GUARD SIGN FILE not EXIST");
                        }
                        mainObject.put("consentFormSignedId", objUserInfo.getString("consentFormSignedId"));
                        mainObject.put("isPending", objUserInfo.getString("isPending"));

                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                    // Reset for each record, so a failed POST cannot carry over the previous
                    // record's reply.
                    result = null;
                    try {
                        String url = ApiService.insertConsentFeedback;
                        String data = mainObject.toString();
                        Log.e("asmith","consent main object is:" + data);
                        try {
                            // Each record gets its own connection, and the JSON body is written as
                            // UTF-8.
                            URL url2 = new URL(url);
                            HttpURLConnection conn = (HttpURLConnection) url2.openConnection();
                            conn.setDoOutput(true);
                            conn.setRequestProperty("Content-Type", "application/json");
                            conn.setRequestProperty("Accept", "application/json");
                            conn.setRequestMethod("POST");
                            conn.connect();

                            OutputStream os = conn.getOutputStream();
                            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                            writer.write(data);
                            writer.close();
                            os.close();

                            // For HTTP error statuses HttpURLConnection throws IOException here,
                            // so result stays null and the record is kept for a later run.
                            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                            StringBuilder sb = new StringBuilder();
                            String line;
                            // readLine drops line breaks, so a reply of "true" followed by a
                            // newline becomes "true".
                            while ((line = reader.readLine()) != null) {
                                sb.append(line);
                            }
                            reader.close();
                            result = sb.toString();
                        } catch (UnsupportedEncodingException uee) {
                            uee.printStackTrace();
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The whole reply must be "true", ignoring case: "True" passes, but a quoted
                    // "\"true\"" or a JSON object does not, and in those cases the record is kept.
                    if (result != null && result.equalsIgnoreCase("true")) {


                        // The row is removed first, then each flagged signature file at
                        // encryptedImageFilePath + "/" + name + ".PNG"; for example, the name abc
                        // gives encryptedImageFilePath/abc.PNG. Delete failures are only logged.
                        if (wrapper.removeConsent(consentIdList.get(i))) {
                            Log.e("asmith offlineDSS", consentIdList.get(i)+" consent removed from database");
                        } else {
                            Log.e("asmith offlineDSS", consentIdList.get(i)+" consent is not removed from database");
                        }
                        if (objUserInfo.getString("CUSSIGNFILEEXIST").equals("true")) {
                            Log.e("asmith offlineDSS", " CUS SIGN FILE EXIST");
                            if(JUtil.deleteFileFromDevice(FilePaths.encryptedImageFilePath + "/" + objUserInfo.getString("CUSSIGNFILE") + ".PNG")){
                                Log.e("asmith offlineDSS", objUserInfo.getString("CUSSIGNFILE")+".PNG is deleted from device");
                            }else{
                                Log.e("asmith offlineDSS", objUserInfo.getString("CUSSIGNFILE")+".PNG is not deleted from device");
                            }
                        } else {
                            Log.e("asmith offlineDSS", " CUS SIGN FILE doesn't EXIST");
                        }
                        if (objUserInfo.getString("REPSIGNFILEEXIST").equals("true")) {
                            Log.e("asmith offlineDSS", " REP SIGN FILE EXIST");
                            if(JUtil.deleteFileFromDevice(FilePaths.encryptedImageFilePath  + "/" + objUserInfo.getString("REPSIGNFILE") + ".PNG")){
                                Log.e("asmith offlineDSS", objUserInfo.getString("REPSIGNFILE")+".PNG is deleted from device.");
                            }else{
                                Log.e("asmith offlineDSS", objUserInfo.getString("REPSIGNFILE")+".PNG isn't deleted from device.");
                            }
                        } else {
                            Log.e("asmith offlineDSS", " REP SIGN FILE doesn't EXIST");
                        }
                        if (objUserInfo.getString("WIT1SIGNFILEEXIST").equals("true")) {
                            Log.e("asmith offlineDSS", " WIT1 SIGN FILE EXIST");
                            if(JUtil.deleteFileFromDevice(FilePaths.encryptedImageFilePath  + "/" + objUserInfo.getString("WIT1SIGNFILE") + ".PNG")){
                                Log.e("asmith offlineDSS", objUserInfo.getString("WIT1SIGNFILE")+".PNG is deleted from device.");
                            }else{
                                Log.e("asmith offlineDSS", objUserInfo.getString("WIT1SIGNFILE")+".PNG isn't deleted from device.");
                            }
                        } else {
                            Log.e("asmith offlineDSS", " WIT1 SIGN FILE doesn't EXIST");
                        }
                        if (objUserInfo.getString("WIT2SIGNFILEEXIST").equals("true")) {
                            Log.e("asmith offlineDSS", " WIT2 SIGN FILE EXIST");
                            if(JUtil.deleteFileFromDevice(FilePaths.encryptedImageFilePath  + "/" + objUserInfo.getString("WIT2SIGNFILE") + ".PNG")){
                                Log.e("asmith offlineDSS", objUserInfo.getString("WIT2SIGNFILE")+".PNG is deleted from device.");
                            }else{
                                Log.e("asmith offlineDSS", objUserInfo.getString("WIT2SIGNFILE")+".jpg isn't deleted from device.");
                            }
                        } else {
                            Log.e("asmith offlineDSS", " WIT2 SIGN FILE doesn't EXIST");
                        }
                        if (objUserInfo.getString("GUARDSIGNFILEEXIST").equals("true")) {
                            Log.e("asmith offlineDSS", " GUARD SIGN FILE EXIST");
                            if(JUtil.deleteFileFromDevice(FilePaths.encryptedImageFilePath  + "/" + objUserInfo.getString("GUARDSIGNFILE") + ".PNG")){
                                Log.e("asmith offlineDSS", objUserInfo.getString("GUARDSIGNFILE")+".PNG is deleted from device.");
                            }else{
                                Log.e("asmith offlineDSS", objUserInfo.getString("GUARDSIGNFILE")+".PNG isn't deleted from device.");
                            }
                        } else {
                            Log.e("asmith offlineDSS", " GUARD SIGN FILE doesn't EXIST");
                        }
                    }
                }
                Log.e("jdoe","result is =====================>" + result);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * Posts each stored medical survey to the survey endpoint and deletes its row and signature
     * files when the reply contains the success message.
     */
    class OfflineMedicalFormsSyncWithDBTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Sets the shared user id to 1 before the survey rows are queried.
            userId = 1;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The success check matches a substring of the text, not the whole reply, and only the
            // last record's reply is tested.
            if (s != null && s.contains("Medical form submitted successfully")) { // null means no internet connection was found this time
                Toast.makeText(OfflineDataSyncService.this, "Medical Forms Syncronized with Database.", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected String doInBackground(Void... s) {
            // Assigns the shared wrapper, which the consent task also depends on.
            wrapper = SQLiteWrapper.getInstance(OfflineDataSyncService.this);
            cursor = wrapper.getAllMedicalSurveys(userId);
            // The count is taken before reading and later bounds the loop over the parallel lists.
            count = cursor.getCount();
            gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            request = new HttpPost(ApiService.insertSurvey);
            nameValuePairs = new ArrayList<NameValuePair>(19);
            try {
                client = new DefaultHttpClient();
                postParamUserInfo = new ArrayList<>();
                medicalSurveyIdList = new ArrayList<>();
                Log.e("jdoe", "records count:" + count);
                // Copies the id and UserInfo of every row before any network work, so the cursor
                // is closed before rows are deleted below.
                while (cursor.moveToNext()) {
                    id = cursor.getColumnIndex("Id");
                    Log.e("jdoe", "idIndex:" + id);
                    medicalSurveyIdList.add(cursor.getInt(id));
                    Log.e("asmith", "id val:" + cursor.getInt(id));
                    paramUserInfo = cursor.getColumnIndex("UserInfo");
                    parametersUserInfo = cursor.getString(paramUserInfo);
                    Log.e("jdoe", "param val:" + parametersUserInfo);
                    postParamUserInfo.add(parametersUserInfo);
                }
                cursor.close();
                for (int i = 0; i < count; i++) {
                    record = postParamUserInfo.get(i).toString();
                    // Invalid UserInfo JSON throws here to the outer catch, which stops processing
                    // for every remaining survey.
                    objUserInfo = new JSONObject(record);
                    JSONObject mainObject = new JSONObject();
                    // If a key is missing, the puts after it are skipped and the partial object is
                    // still posted.
                    try {
                        mainObject.put("surveyId", objUserInfo.getString("surveyId"));
                        mainObject.put("pageId", objUserInfo.getString("pageId"));
                        mainObject.put("patientId", objUserInfo.getString("patientId"));
                        mainObject.put("surveyTitle", objUserInfo.getString("surveyTitle"));
                        mainObject.put("responseCollectionEmail", objUserInfo.getString("responseCollectionEmail"));

                        mainObject.put("patientEmail", objUserInfo.getString("patientEmail"));
                        mainObject.put("titleOfCourtesyId", objUserInfo.getString("titleOfCourtesyId"));
                        mainObject.put("patientFirstName", objUserInfo.getString("patientFirstName"));
                        mainObject.put("patientLastName", objUserInfo.getString("patientLastName"));
                        mainObject.put("patientDOB", objUserInfo.getString("patientDOB"));

                        mainObject.put("patientAddress", objUserInfo.getString("patientAddress"));
                        mainObject.put("patientZipPostal", objUserInfo.getString("patientZipPostal"));
                        mainObject.put("patientPhone", objUserInfo.getString("patientPhone"));

                        // The sign time is sent only together with a signature. When the flag is
                        // not "true", just an empty customerSign is sent, with no
                        // customerSignDateTime key.
                        if (objUserInfo.getString("CUSSIGNFILEEXIST").equals("true")) {
                            Log.e("asmith offlineDSS", "CUS SIGN FILE EXIST");
                            bmpCus = JUtil.getSignatureImageOffline(objUserInfo.getString("CUSSIGNFILE"));
                            Log.e("asmith offlineDSS", bmpCus);
                            mainObject.put("customerSign", bmpCus.toString());
                            mainObject.put("customerSignDateTime", objUserInfo.getString("customerSignDateTime"));
                        } else {
                            mainObject.put("customerSign", "");
                        }

                        if (objUserInfo.getString("REPSIGNFILEEXIST").equals("true")) {
                            Log.e("asmith offlineDSS", "REP SIGN FILE EXIST");
                            bmpRep = JUtil.getSignatureImageOffline(objUserInfo.getString("REPSIGNFILE"));

                            Log.e("asmith offlineDSS", bmpRep);
                            mainObject.put("representativeSign", bmpRep.toString());
                            mainObject.put("representativeSignDateTime", objUserInfo.getString("representativeSignDateTime"));
                        } else {
                            mainObject.put("representativeSign", "");
                        }

                        // questionList is stored as JSON text. Parsing it into a JSONArray sends
                        // it as a nested array rather than a quoted string. Malformed text throws
                        // into the inner catch, and the object is then posted without
                        // questionList.
                        JSONArray questionArray = new JSONArray(objUserInfo.getString("questionList"));
                        mainObject.put("questionList", questionArray);
                        Log.e("Question List: ", objUserInfo.getString("questionList"));


                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                    Log.e("asmith offlineDSS","main object format is: " + mainObject.toString());
                    String url = ApiService.insertSurvey;
                    String data = mainObject.toString();
                    // Reset for each record, so only this record's reply can cause its deletion.
                    result = null;
                    try {
                        URL url2 = new URL(url);
                        HttpURLConnection conn = (HttpURLConnection) url2.openConnection();
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/json");
                        conn.setRequestProperty("Accept", "application/json");
                        conn.setRequestMethod("POST");
                        conn.connect();

                        OutputStream os = conn.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                        writer.write(data);
                        writer.close();
                        os.close();

                        // An HTTP error status throws IOException here, which leaves result null
                        // and keeps the survey.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                        StringBuilder sb = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            sb.append(line);
                        }
                        reader.close();
                        result = sb.toString();
                    } catch (UnsupportedEncodingException uee) {
                        uee.printStackTrace();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }

                    // A substring match, so any reply containing this exact, case-sensitive
                    // message counts as success.
                    if (result != null && result.contains("Medical form submitted successfully")) {
                        // Only the customer and representative signature files are deleted,
                        // matching the two slots this task sends; a failed file delete is not
                        // logged.
                        if (wrapper.removeMedicalSurvey(medicalSurveyIdList.get(i))) {
                            Log.e("asmith offlineDSS", objUserInfo.getString("patientFirstName") + objUserInfo.getString("patientLastName") + ": survey is deleted");
                        } else {
                            Log.e("asmith offlineDSS", objUserInfo.getString("patientFirstName") + objUserInfo.getString("patientLastName") + ": survey isn't deleted");
                        }
                        if (objUserInfo.getString("CUSSIGNFILEEXIST").equals("true")) {
                            if(JUtil.deleteFileFromDevice(FilePaths.encryptedImageFilePath  + "/" + objUserInfo.getString("CUSSIGNFILE") + ".PNG")){
                                Log.e("asmith offlineDSS", objUserInfo.getString("CUSSIGNFILE")+".PNG is deleted");
                            }

                        }
                        if (objUserInfo.getString("REPSIGNFILEEXIST").equals("true")) {
                            if(JUtil.deleteFileFromDevice(FilePaths.encryptedImageFilePath  + "/" + objUserInfo.getString("REPSIGNFILE") + ".PNG")){
                                Log.e("asmith offlineDSS", objUserInfo.getString("REPSIGNFILE")+".PNG is deleted");
                            }
                        }
                    }
                }
                Log.e("jdoe", "result is =====>" + result);


            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns the reply to the last survey attempted, or null if there were none or the
            // last POST failed.
            return result;
        }
    }
}
