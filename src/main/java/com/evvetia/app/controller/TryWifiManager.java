package com.evvetia.app.controller;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.os.SystemClock;

import com.brarofen.base.utils.ThreadPool;
import com.brarofen.rpc.http.client.PhoenixHttpClient;
import com.evvetia.app.AutoWifiApplication;
import com.evvetia.app.common.WifiState;
import com.evvetia.app.common.prefs.Preferences;
import com.evvetia.app.common.util.UMengHelper;
import com.evvetia.app.common.util.WifiUtil;
import com.evvetia.app.models.ApConnection;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import o.Logger;

/**
 * Joins a network: tries the candidates in their order, broadcasting each state as
 * WIFI_STATE_CHANGED (extras wifi_state, wifi_ssid, show_ticker), checks the internet once
 * connected and ends with TRY_STOP (extras wifi_state, start_from); a cancelled try ends with the
 * device's state. Outside a try it turns the system's Wi-Fi changes into the same broadcast
 * (refresh). The kept speed is dropped when the connection ends or the network changes.
 */
public class TryWifiManager {
    public static final String ACTION_WIFI_STATE_CHANGED = "com.evvetia.app.WIFI_STATE_CHANGED";
    public static final String ACTION_TRY_STOP = "com.evvetia.app.TRY_STOP";
    private static final String TAG = "TryWifiManager";
    private static final String CHECK_URL = "http://api.evvetia.com/api/v1/generate_204";
    private static final long CONNECT_TIMEOUT = 20000;
    private static final long POLL = 500;

    public enum StartFrom {
        MAIN, LIST, MANUAL
    }

    private static TryWifiManager instance;
    private volatile boolean trying;
    /** The number of the current try; a cancel or a newer try changes it. */
    private volatile int run;
    private volatile WifiState state;
    private volatile String ssid;

    public static synchronized TryWifiManager getInstance() {
        if (instance == null) {
            instance = new TryWifiManager();
        }
        return instance;
    }

    /** What a try joins by itself: saved and known networks, and the carrier's while it is free today. */
    public static boolean isConnectable(ApConnection connection) {
        switch (connection.type) {
            case WIFICONFIG:
                return true;
            case AUTO:
                return !connection.needExtraAuth;
            case CARRIER:
                return CarrierWifiController.isActivedToday();
            default:
                return false;
        }
    }

    /** Cancels the try in progress and numbers the next one. */
    public synchronized int newTry() {
        return ++run;
    }

    /**
     * Tries the candidates on the calling thread, until one reaches the internet or the try numbered
     * current (newTry) is cancelled.
     */
    public void tryConnect(List<ApConnection> candidates, StartFrom startFrom, int current) {
        trying = true;
        int tried = 0;
        try {
            candidates = new ArrayList<ApConnection>(candidates);
            Collections.sort(candidates);
            for (ApConnection candidate : candidates) {
                if (current != run) {
                    return;
                }
                if (!isConnectable(candidate)) {
                    continue;
                }
                tried++;
                if (tryOne(candidate, current) == WifiState.WIFI_STATE_CONNECTED_ONLINE) {
                    Preferences.addSuccessTimes();
                    UMengHelper.logTrySuccess(startFrom.name());
                    break;
                }
            }
            if (current != run) {
                return;
            }
            UMengHelper.logTryFinish(tried, state);
            AutoWifiApplication.getAppContext().sendBroadcast(new Intent(ACTION_TRY_STOP)
                    .putExtra("wifi_state", state).putExtra("start_from", startFrom));
        } finally {
            trying = false;
            if (current != run) {
                // a cancelled try: the device's state goes out, as outside a try
                refresh();
            }
        }
    }

    private WifiState tryOne(ApConnection candidate, int current) {
        String target = candidate.getSSID();
        broadcast(WifiState.WIFI_STATE_CONNECTING, target, false);
        boolean added = candidate.ap.config == null;
        int networkId;
        if (added) {
            WifiConfiguration config = WifiUtil.generateConfig(target, candidate.ap.security, candidate.password);
            networkId = WifiUtil.addNetwork(config);
        } else {
            networkId = candidate.ap.config.networkId;
        }
        if (networkId != -1 && WifiUtil.connect(networkId) && awaitConnected(target, current)) {
            broadcast(WifiState.WIFI_STATE_CONNECTED, target, false);
            if (candidate.type != ApConnection.Type.CARRIER
                    || CarrierWifiController.getInstance(AutoWifiApplication.getAppContext()).login()) {
                WifiState checked = checkInternet();
                if (current == run) {
                    broadcast(checked, target, true);
                }
                return checked;
            }
        }
        Logger.i(TAG, "%s not joined", target);
        if (added && networkId != -1) {
            WifiUtil.deleteWifiConfigurationByNetworkID(networkId);
        }
        if (current == run) {
            broadcast(WifiState.WIFI_STATE_DISCONNECTED, null, false);
        }
        return WifiState.WIFI_STATE_DISCONNECTED;
    }

    private boolean awaitConnected(String target, int current) {
        long deadline = SystemClock.elapsedRealtime() + CONNECT_TIMEOUT;
        while (current == run && SystemClock.elapsedRealtime() < deadline) {
            if (target.equals(WifiUtil.getConnectedSSID())) {
                return true;
            }
            SystemClock.sleep(POLL);
        }
        return false;
    }

    /** ONLINE when the check page answers 204, as it does only past any login portal; else OFFLINE. */
    static WifiState checkInternet() {
        try {
            HttpResponse response = new PhoenixHttpClient().execute(new HttpGet(CHECK_URL));
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_NO_CONTENT) {
                return WifiState.WIFI_STATE_CONNECTED_ONLINE;
            }
        } catch (Exception e) {
            Logger.i(TAG, "internet check failed: %s", e.toString());
        }
        return WifiState.WIFI_STATE_CONNECTED_OFFLINE;
    }

    /** Stops the try in progress; it broadcasts the device's state when it ends. */
    public synchronized void cancel() {
        run++;
    }

    /** Broadcasts the last state again, or the device's when none was broadcast. */
    public void reBroadcast(boolean showTicker) {
        if (state == null) {
            refresh();
        } else {
            broadcast(state, ssid, showTicker);
        }
    }

    /**
     * Broadcasts the device's state when it differs from the last one, outside a try: a network
     * joined elsewhere is broadcast CONNECTED, then checked for the internet.
     */
    public void refresh() {
        if (trying) {
            return;
        }
        WifiState now = WifiUtil.getAutoWiFiState();
        final String connected = WifiUtil.getConnectedSSID();
        if (now == WifiState.WIFI_STATE_CONNECTED_ONLINE && connected != null) {
            if (connected.equals(ssid) && (state == WifiState.WIFI_STATE_CONNECTED
                    || state == WifiState.WIFI_STATE_CONNECTED_ONLINE || state == WifiState.WIFI_STATE_CONNECTED_OFFLINE)) {
                return;
            }
            broadcast(WifiState.WIFI_STATE_CONNECTED, connected, false);
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    WifiState checked = checkInternet();
                    if (!trying && connected.equals(WifiUtil.getConnectedSSID())) {
                        broadcast(checked, connected, true);
                    }
                }
            });
        } else if (now != WifiState.WIFI_STATE_UNKNOWN && now != state) {
            broadcast(now, null, false);
        }
    }

    private void broadcast(WifiState wifiState, String wifiSsid, boolean showTicker) {
        if (wifiSsid == null || !wifiSsid.equals(ssid)) {
            // the connection ended or another began: the kept speed was another connection's
            Preferences.setSpeed(-1L);
        }
        state = wifiState;
        ssid = wifiSsid;
        Logger.i(TAG, "%s %s", wifiState, wifiSsid);
        Context context = AutoWifiApplication.getAppContext();
        context.sendBroadcast(new Intent(ACTION_WIFI_STATE_CHANGED).putExtra("wifi_state", wifiState)
                .putExtra("wifi_ssid", wifiSsid).putExtra("show_ticker", showTicker));
    }
}
