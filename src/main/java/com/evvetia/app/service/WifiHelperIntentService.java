/*
 * Runs requests on the IntentService worker thread, one at a time: startUpdateOfflineDataService
 * sends an intent carrying the update action, and onHandleIntent calls WifiDb.updateOfflineData
 * only when that action matches, ignoring case. Intents with other actions are only logged.
 */
package com.evvetia.app.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.evvetia.app.common.db.WifiDb;

import o.LogHelper;
import o.Logger;

public class WifiHelperIntentService extends IntentService {

    private static final String NAME = "UpdateOfflineDataService";
    private static final String TAG = LogHelper.makeTag(WifiHelperIntentService.class);
    public static final String UPDATE_OFFLINE_DATA_ACTION = "UPDATE_OFFLINE_DATA_ACTION";

    public WifiHelperIntentService() {
        super(NAME);
    }

    /**
     * Shortcut for the one action this service handles.
     */
    public static void startUpdateOfflineDataService(final Context context) {
        startService(context, UPDATE_OFFLINE_DATA_ACTION);
    }

    /**
     * Starts this service to perform actions defined in the Intent. If the service is already
     * performing a task this action will be queued.
     */
    public static void startService(final Context context, final String action) {
        final Intent intent = new Intent(context, WifiHelperIntentService.class);
        intent.setAction(action);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        Logger.i(TAG, "WifiHelperIntentService start.");

        // equalsIgnoreCase returns false for a null action, so an intent without an action does
        // nothing beyond the log line.
        if (UPDATE_OFFLINE_DATA_ACTION.equalsIgnoreCase(intent.getAction())) {
            WifiDb.updateOfflineData();
        }
    }
}
