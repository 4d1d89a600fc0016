package com.evvetia.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** The device's part in tests: the networks it scans and the connection it reports. */
public final class Device {

  private Device() {
  }

  public static ScanResult scan(String ssid, String bssid, String capabilities, int level) {
    ScanResult result = new ScanResult();
    result.SSID = ssid;
    result.BSSID = bssid;
    result.capabilities = capabilities;
    result.level = level;
    return result;
  }

  /** The device reports a connection to ssid, or none. */
  public static void connected(Context context, String ssid) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    WifiInfo info = ShadowWifiInfo.newInstance();
    shadowOf(info).setSSID(ssid == null ? "<unknown ssid>" : ssid);
    shadowOf(wifi).setConnectionInfo(info);
    NetworkInfo network = ShadowNetworkInfo.newInstance(ssid == null ? NetworkInfo.DetailedState.DISCONNECTED
        : NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, ssid != null);
    shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
    shadowOf(cm).setActiveNetworkInfo(ssid == null ? null : network);
  }
}
