package com.evvetia.app.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.evvetia.app.common.MuceLogger;
import com.evvetia.app.common.db.DbHelper;
import com.evvetia.app.common.db.ScanResultData;
import com.evvetia.app.common.prefs.Preferences;
import com.evvetia.app.common.util.Utils;
import com.evvetia.app.controller.SignalWatcher;
import com.evvetia.app.notification.NotifyManager;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import o.Logger;

/**
 * Service which saves and updates ScanResults to the DB
 */
public class SaveScanResultService extends IntentService {

    private static final String NAME = "SaveScanResultService";

    public SaveScanResultService() {
        super(NAME);
    }

    // ====================================================================================================
    // Managing DB
    // ====================================================================================================

    private DbHelper databaseHelper = null;

    // ====================================================================================================
    // Start and Stop Service
    // ====================================================================================================

    /**
     * Starts this service. If the service is already performing a task this request will be
     * queued.
     */
    public static void startService(final Context context) {
        context.startService(new Intent(context, SaveScanResultService.class));
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // The helper is taken by the first handled intent and released once, when the service stops.
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(this, DbHelper.class);
        }

        Dao<ScanResultData, Integer> scanResultDataDao;

        Logger.debug(NAME + " start.");

        try {
            scanResultDataDao = databaseHelper.getScanResultDataDao();

            final WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            // The scan list can be null, for example while Wi-Fi is off; then nothing is stored or
            // watched.
            final List<ScanResult> scanResults = wifiManager.getScanResults();

             if (scanResults != null) {
                final SignalWatcher signalWatcher = SignalWatcher.getInstance();
                signalWatcher.update(scanResults);

                boolean shouldInformChinanetNotification = false;

                for (final ScanResult scanResult: scanResults) {
                    final ScanResultData scanResultData = new ScanResultData(scanResult);
                    // A row that already exists keeps its first logTime, so logTime records when a
                    // network was first seen. Only new networks are stamped with the current time
                    // and logged. A row that fails to store leaves the others to be stored.
                    try {
                        ScanResultData existing = scanResultDataDao.queryForSameId(scanResultData);

                        if (existing != null) {
                            scanResultData.logTime = existing.logTime;
                            scanResultDataDao.update(scanResultData);
                        } else {
                            scanResultData.logTime = System.currentTimeMillis();
                            scanResultDataDao.create(scanResultData);
                            MuceLogger.logScanResult(scanResult, null);
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                    // Signal level is in dBm, so -65 qualifies and -70 or -75 does not. The SSID
                    // is compared with its quotes removed.
                    if (!Preferences.getInformChinanetNotificationShown()
                            && "ChinaNet".equals(Utils.removeDoubleQuotes(scanResult.SSID))
                            && scanResult.level > -70) {
                        shouldInformChinanetNotification = true;
                    }
                }

                // Several strong ChinaNet entries in one scan still give a single notification.
                if (shouldInformChinanetNotification) {
                    NotifyManager.notifyChinanet(this);
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // onDestroy can run when no intent set the helper, so it is released only if it was taken.
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }
}
