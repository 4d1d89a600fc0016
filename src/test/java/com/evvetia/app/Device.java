package com.evvetia.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The device's part in tests: the networks it scans, the connection it reports, its system
 * broadcasts, and the system's starting of the services that the app asked for.
 */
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

  /** The device's system broadcasts: Wi-Fi's state, the network's state, new scan results. */
  public static void broadcastState(Context context) {
    WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    context.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
        .putExtra(WifiManager.EXTRA_WIFI_STATE, wifi.getWifiState()));
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    context.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        .putExtra(WifiManager.EXTRA_NETWORK_INFO, cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)));
    context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
  }

  /** The system's part: each service that the app asked for is created and started with its intent. */
  public static void startServices(Application app) throws ClassNotFoundException {
    for (Intent intent = shadowOf(app).getNextStartedService(); intent != null;
        intent = shadowOf(app).getNextStartedService()) {
      Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
      Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }
  }
}
