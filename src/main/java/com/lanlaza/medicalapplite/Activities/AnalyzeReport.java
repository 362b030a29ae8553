/*
 * Shows a survey report page inside a WebView. onCreate reads the survey id, user id and token
 * from the "MedicalApplication" preferences and builds the report URL from them. It loads that URL
 * only when ConnectionDetector reports a connection, and otherwise shows its network error dialog.
 * A blocking progress dialog covers the load and is dismissed by the WebViewClient when a page
 * finishes. Load errors and every resume run checkConnection, which keeps at most one error dialog
 * on screen. GetReports_Task fetches the same URL as a JSON object through Apache HttpClient, and
 * StreamToString turns a stream into text.
 */
package com.lanlaza.medicalapplite.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lanlaza.medicalapplite.ApiService;
import com.lanlaza.medicalapplite.ConnectionDetector;
import com.lanlaza.medicalapplite.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class AnalyzeReport extends Activity implements View.OnClickListener, MenuItem.OnMenuItemClickListener, PopupMenu.OnMenuItemClickListener {
    Button btnSettings, btnBack;
    private static final String TAG = "Main";
    ConnectionDetector detect;


    SharedPreferences prefs;
    SharedPreferences.Editor edit;

    ProgressDialog pd;
    AlertDialog alert;
    TextView tvSurveyTitle;
    private WebView wv;
    AlertDialog alertDialog;
    /**
     * These are read once in onCreate and used both for reportUrl and for the URL that
     * GetReports_Task rebuilds.
     */
    String surveyId = null;
    String userId = null;
    String reportUrl;
    String token = null;
    /**
     * Scratch fields written by getSurveyReports while it reads and parses the response body.
     */
    String line = null;
    String result;
    JSONObject object;
    InputStream inputStream;
    StringBuilder sBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_analyze_report);
        detect = new ConnectionDetector(AnalyzeReport.this);

        prefs = getSharedPreferences("MedicalApplication", MODE_PRIVATE);


        // Missing keys fall back to empty strings, which leave the matching query parameters empty
        // in the URL instead of failing.
        surveyId = prefs.getString("SURVEY_ID", "");
        userId = prefs.getString("USER_ID", "");
        token = prefs.getString("TOKEN", "");

        // For example, surveyId 12, userId 5 and token abc append ?id=12&userId=5&token=abc to
        // ApiService.UrlSurveyReports.
        reportUrl = ApiService.UrlSurveyReports + "?id=" + surveyId + "&userId=" + userId + "&token=" + token;

        // The token is left out of the log
        Log.e("jordan", ApiService.UrlSurveyReports + "?id=" + surveyId + "&userId=" + userId);

        wv = (WebView) findViewById(R.id.webview);

        // The constructor that takes the dark device-default theme exists only from Honeycomb on,
        // so older versions use the plain constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            pd = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_DARK);

        } else {
            pd = new ProgressDialog(this);
        }
        // The dialog is shown only when a page will actually load below. Offline, no page
        // finishes, so nothing would dismiss it.
        if (detect.isConnectingToInternet()) {
            pd.setMessage(Html.fromHtml("<b>Loading...</b>"));
            pd.setIndeterminate(true);
            // Not cancelable, so the user waits until onPageFinished dismisses it.
            pd.setCancelable(false);
            pd.show();
        }
        alertDialog = new AlertDialog.Builder(AnalyzeReport.this).create();

        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i(TAG, "Processing webview url click...");
                // Loading the link in this same WebView and returning true keeps followed links
                // inside the activity rather than handing them to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The query string carries the token, so only the part before it is logged
                Log.i(TAG, "Finished loading URL: " + url.split("\\?")[0]);
                // onPageFinished fires for every page, including followed links and the
                // about:blank loaded after an error, so the dialog is dismissed only while it is
                // still up.
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                // Shows the offline dialog if the connection is gone, then swaps the failed page
                // for a blank one. That blank page finishing also dismisses the progress dialog.
                checkConnection();
                view.loadUrl("about:blank");

            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }
        });


        // Clearing the cache, disk files included, and the history before the first load fetches
        // the report fresh and leaves no earlier page to go back to.
        wv.clearCache(true);
        wv.clearHistory();
        // JavaScript is enabled before loadUrl, so the report's scripts run from the first load.
        wv.getSettings().setJavaScriptEnabled(true);


        if (!detect.isConnectingToInternet()) {
            alert = detect.netwokErrorDialog(AnalyzeReport.this);
            alert.show();
        } else {
            wv.loadUrl(reportUrl);
        }

        btnBack = (Button) findViewById(R.id.tvBack);
        btnBack.setOnClickListener(this);


    } // oncreate end

    @Override
    public void onBackPressed() {
        Intent i = new Intent(AnalyzeReport.this, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    @Override
    protected void onResume() {

        // This also runs right after onCreate. If onCreate already showed the offline dialog, the
        // isShowing check in checkConnection stops a second one.
        checkConnection();
        super.onResume();
    }

    private void checkConnection() {
        // A new error dialog is built only when offline and no earlier one is showing, so repeated
        // errors or resumes never stack dialogs.
        if (!detect.isConnectingToInternet() && (alert == null || !alert.isShowing())) {
            alert = detect.netwokErrorDialog(AnalyzeReport.this);
            alert.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_settings:
                settings_click();
                break;
            case R.id.tvBack:
                // Same navigation as onBackPressed: MainActivity with CLEAR_TOP, then finish.
                Intent i = new Intent(AnalyzeReport.this, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
                break;

            default:
                break;
        }
    }

    public void settings_click() {

        PopupMenu popupMenu = new PopupMenu(AnalyzeReport.this,
                btnSettings);

        popupMenu.setOnMenuItemClickListener(this);

        popupMenu.inflate(R.menu.popup_analyze_menu);
        popupMenu.show();

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_addFilter:


                return true;

            default:
                return false;
        }
    }

    /**
     * Fetches the report off the main thread and parses the body as one JSON object. Any exception
     * gives null, and onPostExecute only hands the result to the superclass.
     */
    private class GetReports_Task extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject obj = null;
            try {
                obj = getSurveyReports();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return obj;
        }

        @Override
        protected void onPostExecute(JSONObject obj) {
            super.onPostExecute(obj);
        }

        private JSONObject getSurveyReports() {
            try {
                // The same URL as reportUrl, rebuilt from the current field values.
                HttpGet getData = new HttpGet(ApiService.UrlSurveyReports + "?id=" + surveyId + "&userId=" + userId + "&token=" + token);


                HttpParams httpParameters = new BasicHttpParams();
                // Set the timeout in milliseconds until a connection is established.
                int timeoutConnection = 50000;
                // Connecting and reading may each wait up to 50000 ms (50 s). Getting a connection
                // from the connection manager may wait up to 10000 ms.
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                // Set the default socket timeout (SO_TIMEOUT)
                // in milliseconds which is the timeout for waiting for data.
                int timeoutSocket = 50000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                ConnManagerParams.setTimeout(httpParameters, 10000);

                HttpClient httpClient = new DefaultHttpClient(httpParameters);
                HttpResponse response = httpClient.execute(getData);


                HttpEntity entity = response.getEntity();

                // The stream is kept in a field so the second try block can read it. A failure up
                // to here returns null before any reading.
                inputStream = entity.getContent();
            } catch (Exception ex) {
                Log.e("AnalyzeReport - getSurveyReports() ", "Error converting result " + ex.getMessage().toString());
                return null;
            }
            try {
                // Reads the body as ISO-8859-1 lines and adds a newline after each to rebuild the
                // text. A body that is not a single JSON object makes the constructor below throw,
                // and the method returns null.
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"), 8);
                sBuilder = new StringBuilder();

                while ((line = reader.readLine()) != null) {
                    sBuilder.append(line + "\n");
                }

                inputStream.close();
                result = sBuilder.toString();
                object = new JSONObject(result);


                return object;
            } catch (Exception ex) {
                return null;
            }
        }
    }

    /**
     * Reads the whole stream as UTF-8 in chunks of 1024 chars and returns it as one string. A null
     * stream gives an empty string, and the stream is left open for the caller to close.
     */
    public static String StreamToString(InputStream in) throws IOException {
        String content ="";
        if (in != null){
            Writer writer = new StringWriter();

            char[] buffer = new char[1024];
            Reader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
            content = writer.toString();
        }
        return content;
    }
}
