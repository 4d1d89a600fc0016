package com.evvetia.app;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import android.support.v4.content.LocalBroadcastManager;

import com.brarofen.p4.configs.Config;
import com.evvetia.app.common.prefs.Preferences;
import com.evvetia.app.controller.TryWifiManager;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The device's part in tests: the networks it scans, the connection it reports, its system
 * broadcasts, and the system's starting of the services that the app asked for; and what the tests
 * share to watch the app: its broadcasts, waits, the database helpers it leaves open.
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

  /**
   * Each test is a new process of the app: the Wi-Fi state broadcast last is forgotten, and Config
   * opens this test's settings files.
   */
  public static void newProcess() {
    ReflectionHelpers.setStaticField(TryWifiManager.class, "instance", null);
    ReflectionHelpers.setStaticField(Config.class, "prefs", null);
    ReflectionHelpers.setStaticField(Config.class, "configPrefs", null);
  }

  /** The online settings as Config keeps them, for a test to set one as the server would. */
  public static SharedPreferences onlineSettings(Context context) {
    return context.getSharedPreferences("com.brarofen.phoenix2.config", Context.MODE_PRIVATE);
  }

  /** Runs the main thread's work until the condition holds, for about 10 seconds at most. */
  public static boolean await(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
      Thread.sleep(25);
      ShadowLooper.idleMainLooper();
    }
    return condition.getAsBoolean();
  }

  /** The app's broadcasts of the actions, global and local, as they arrive. */
  public static List<Intent> listen(Context context, String... actions) {
    final List<Intent> received = new ArrayList<Intent>();
    IntentFilter filter = new IntentFilter();
    for (String action : actions) {
      filter.addAction(action);
    }
    BroadcastReceiver receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        received.add(intent);
      }
    };
    context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    return received;
  }

  /** The last of the received broadcasts of the action, or null. */
  public static Intent last(List<Intent> received, String action) {
    Intent found = null;
    for (Intent intent : received) {
      if (intent.getAction().equals(action)) {
        found = intent;
      }
    }
    return found;
  }

  /** Waits for a broadcast of the action and gives the last one received. */
  public static Intent await(List<Intent> received, String action) throws InterruptedException {
    await(() -> last(received, action) != null);
    assertNotNull("no " + action, last(received, action));
    return last(received, action);
  }

  /** Waits for the online settings that ConfigUtil.update fetches. */
  public static void awaitOnlineSettings() throws InterruptedException {
    await(() -> Preferences.getOnlineSetting("free_chinanet_duration") != null);
  }

  /** Releases the database helpers that the screens and services leave open, for the next test. */
  public static void releaseDatabase() {
    while (ReflectionHelpers.<Integer>getStaticField(OpenHelperManager.class, "instanceCount") > 0) {
      OpenHelperManager.releaseHelper();
    }
  }
}
