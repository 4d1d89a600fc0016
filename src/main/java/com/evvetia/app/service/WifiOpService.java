/*
 * Handles the two notification actions on IntentService's worker thread: one turns Wi‑Fi on, the
 * other drops the current connection, and each logs the click with the state the notification
 * carried; any other action does nothing.
 */
package com.evvetia.app.service;

import android.app.IntentService;
import android.content.Intent;

import com.evvetia.app.common.WifiState;
import com.evvetia.app.common.util.UMengHelper;
import com.evvetia.app.common.util.WifiUtil;
import com.evvetia.app.controller.CarrierWifiController;

/** The notification's actions: ENABLE_WIFI and DISCONNECT_WIFI (extra wifi_state, the state shown). */
public class WifiOpService extends IntentService {
    public static final String ACTION_ENABLE_WIFI = "com.evvetia.app.ENABLE_WIFI";
    public static final String ACTION_DISCONNECT_WIFI = "com.evvetia.app.DISCONNECT_WIFI";

    public WifiOpService() {
        super("WifiOpService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // May be null when the intent carries no wifi_state; it is only passed on to the logging
        // calls.
        WifiState state = (WifiState) intent.getSerializableExtra("wifi_state");
        if (ACTION_ENABLE_WIFI.equals(intent.getAction())) {
            WifiUtil.enableWifi();
            UMengHelper.logClickEnableWifiNotificationAction(state);
        } else if (ACTION_DISCONNECT_WIFI.equals(intent.getAction())) {
            // When the connected SSID belongs to the carrier, the carrier controller ends its own
            // session first; the plain disconnect below runs in either case.
            if (CarrierWifiController.isCarrierSsid(this, WifiUtil.getConnectedSSID())) {
                CarrierWifiController.getInstance(this).disconnect();
            }
            WifiUtil.disconnect();
            UMengHelper.logClickDisconnectWifiNotificationAction(state);
        }
    }
}
