package com.evvetia.app.models;

import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.evvetia.app.common.WifiState;
import com.evvetia.app.common.util.Utils;
import com.evvetia.app.common.util.WifiUtil;

/** A network seen in a scan: its SSID, security and best signal, and its configuration if saved. */
public class AccessPoint {
    private static final int SIGNAL_LEVELS = 4;

    public String ssid;
    public int security;
    public int rssi;
    public WifiConfiguration config;
    public NetworkInfo.DetailedState state;
    public WifiState selfWifiState;

    public AccessPoint() {
    }

    public AccessPoint(ScanResult result) {
        ssid = result.SSID;
        security = WifiUtil.getSecurity(result);
        rssi = result.level;
    }

    /** Takes a scan of the same network (same SSID and security), keeping the stronger signal. */
    public boolean update(ScanResult result) {
        if (ssid == null || !ssid.equals(result.SSID) || security != WifiUtil.getSecurity(result)) {
            return false;
        }
        if (WifiManager.compareSignalLevel(result.level, rssi) > 0) {
            rssi = result.level;
        }
        return true;
    }

    /** The signal in bars, 0 to 3. */
    public int getSignalStrength() {
        return WifiManager.calculateSignalLevel(rssi, SIGNAL_LEVELS);
    }

    public static String removeDoubleQuotes(String string) {
        return Utils.removeDoubleQuotes(string);
    }
}
