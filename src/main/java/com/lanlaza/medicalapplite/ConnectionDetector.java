/*
 * Checks for a connected active network through the system ConnectivityManager, and builds an
 * OK-only alert for when there is none.
 */
package com.lanlaza.medicalapplite;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionDetector {

    /**
     * Used only to look up the connectivity service.
     */
    private Context context;

    public ConnectionDetector(Context context) {
        this.context = context;
    }

    public boolean isConnectingToInternet() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager and no active network both end as false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Built but not shown; the caller shows it.
     */
    public AlertDialog netwokErrorDialog(Context context) {
        // Uses the context passed to this method, not the field. The OK button has no listener, so
        // it only closes the alert.
        return new AlertDialog.Builder(context)
                .setTitle("No Internet Connection")
                .setMessage("Please check your network connection and try again.")
                .setPositiveButton("OK", null)
                .create();
    }
}
