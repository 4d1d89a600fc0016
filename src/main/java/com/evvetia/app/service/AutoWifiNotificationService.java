package com.evvetia.app.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import com.evvetia.app.controller.TryWifiManager;

/**
 * Holds the status notification while the app runs, and follows the system's Wi-Fi and network
 * changes, which go out as the app's WIFI_STATE_CHANGED broadcast (TryWifiManager.refresh), so the
 * screen and the notification follow a connection made elsewhere; each scan's results are stored
 * (SaveScanResultService).
 */
public class AutoWifiNotificationService extends Service {
    private static AutoWifiNotificationService instance;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                SaveScanResultService.startService(context);
                return;
            }
            TryWifiManager.getInstance().refresh();
        }
    };

    public static AutoWifiNotificationService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
