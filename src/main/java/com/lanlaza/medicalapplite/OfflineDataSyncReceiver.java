/*
 * On any broadcast it receives, starts OfflineDataSyncService, but only when ConnectionDetector
 * reports an internet connection; otherwise it does nothing.
 */
package com.lanlaza.medicalapplite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OfflineDataSyncReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (new ConnectionDetector(context).isConnectingToInternet()) {
            context.startService(new Intent(context, OfflineDataSyncService.class));
        }
    }
}
