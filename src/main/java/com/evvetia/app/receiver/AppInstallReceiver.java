/*
 * On a package-added broadcast it fetches the package's status entry from AppUtils with the flag
 * true and marks it installed; on package-removed it asks with false, updates the entry only if
 * one comes back, and in both cases then calls AppUtils.notifyStatusChanged so listeners see the
 * change.
 */
package com.evvetia.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evvetia.app.common.util.AppUtils;

/**
 * Keeps AppUtils' install status in step with package add and remove broadcasts.
 */
public class AppInstallReceiver extends BroadcastReceiver {
    public static final String TAG = "AppInstallReceiver";

    /**
     * Package broadcasts carry data strings of the form "package:<name>", and "package:" is 8
     * characters long.
     */
    public static final int PACKAGE_DATA_STRING_PREFIX_LENGTH = 8;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String dataString = intent.getDataString();
        String packageName = getPackageName(dataString);
        Log.d(TAG, "package{" + packageName + "}, action{" + action + "}");
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {

            AppUtils.AppStatus appStatus = AppUtils.getAppStatus(packageName, true);
            appStatus.installed = true;
            AppUtils.notifyStatusChanged();

        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            // Passing false may yield null, so nothing is changed or announced for a package with
            // no entry.
            AppUtils.AppStatus appStatus = AppUtils.getAppStatus(packageName, false);
            if (appStatus != null) {
                appStatus.installed = false;
                AppUtils.notifyStatusChanged();
            }
        }
    }

    private String getPackageName(String dataString) {
        // Drops the scheme prefix, so "package:a.b" gives "a.b"; a data string shorter than 8
        // characters would throw.
        return dataString.substring(PACKAGE_DATA_STRING_PREFIX_LENGTH);
    }

}
