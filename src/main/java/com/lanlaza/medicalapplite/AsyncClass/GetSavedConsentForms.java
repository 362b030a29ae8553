/*
 * Runs a background fetch of saved consent forms while a progress dialog that cannot be cancelled
 * covers the screen. onPreExecute shows the dialog, doInBackground passes the first two lists as
 * text to retrieveSavedConsentForms, and onPostExecute dismisses the dialog.
 */
package com.lanlaza.medicalapplite.AsyncClass;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

import org.json.JSONArray;

public class GetSavedConsentForms extends AsyncTask<List<String>, List<String>, JSONArray> {

    JSONArray consentforms;
    ProgressDialog prog_dialog;

    public GetSavedConsentForms(Context context) {
        prog_dialog = new ProgressDialog(context);
    }

    @Override
    protected void onPreExecute() {
        prog_dialog.setCancelable(false);
        prog_dialog.setTitle("Please wait...");
        prog_dialog.show();
        super.onPreExecute();

    }

    @Override
    protected JSONArray doInBackground(List<String>... params) {
        try {
            // Each list is passed as its toString text, so a list holding 5 arrives as "[5]". With
            // fewer than two lists the index error is caught, and consentforms stays null.
            consentforms = retrieveSavedConsentForms(params[0].toString(), params[1].toString());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return consentforms;

    }

    @Override
    protected void onPostExecute(JSONArray result) {
        super.onPostExecute(result);
        if (prog_dialog.isShowing()) {
            prog_dialog.dismiss();
        }

    }

    private JSONArray retrieveSavedConsentForms(String string, String string2) {
        return null;
    }

}
