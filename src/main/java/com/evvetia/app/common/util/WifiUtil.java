/*
 * Static helpers over the platform WifiManager and ConnectivityManager, which most methods reach
 * through the application context. They classify network security, toggle and query Wi-Fi, add,
 * enable, disable and remove saved networks, build WifiConfiguration objects, and turn connection
 * states into text. The security codes from the getSecurity overloads are the same ones
 * generateConfig accepts. A scan result can therefore be classified, turned into a config for
 * addNetwork, and joined with connect using the returned id. SSIDs are compared with surrounding
 * quotes stripped, because saved configs hold them quoted while callers may not.
 */
package com.evvetia.app.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.evvetia.app.AutoWifiApplication;
import com.evvetia.app.R;
import com.evvetia.app.common.WifiState;

import java.util.List;

import o.LogHelper;

public class WifiUtil {
  private static final String TAG = LogHelper.makeTag(WifiUtil.class);

  // security types returned by getSecurity and accepted by generateConfig
  private static final int SECURITY_NONE = 0;
  private static final int SECURITY_WEP = 1;
  private static final int SECURITY_PSK = 2;
  private static final int SECURITY_EAP = 3;

  private WifiUtil() {
  }

  /**
   * PSK is checked first, so a config allowing both PSK and EAP counts as PSK. With neither, a
   * non-null first WEP key means WEP, otherwise the network is open.
   */
  public static int getSecurity(WifiConfiguration config) {
    if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
      return SECURITY_PSK;
    }
    if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) ||
        config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
      return SECURITY_EAP;
    }
    return (config.wepKeys[0] != null) ? SECURITY_WEP : SECURITY_NONE;
  }

  public static int getSecurity(ScanResult result) {
    return getSecurity(result.capabilities);
  }

  /**
   * Matches substrings of the capabilities text, testing WEP first. A string such as
   * [WPA2-PSK-CCMP][ESS] gives PSK, while [ESS] has none of the three markers and gives
   * SECURITY_NONE. capabilities must be non-null.
   */
  public static int getSecurity(String capabilities) {
    if (capabilities.contains("WEP")) {
      return SECURITY_WEP;
    } else if (capabilities.contains("PSK")) {
      return SECURITY_PSK;
    } else if (capabilities.contains("EAP")) {
      return SECURITY_EAP;
    }
    return SECURITY_NONE;
  }

  /**
   * Returns whatever the platform reports even when Wi-Fi is not connected; getConnectedWifiInfo
   * filters out that case.
   */
  public static WifiInfo getWifiInfo() {
    WifiManager wifiManager = ((WifiManager) AutoWifiApplication.getAppContext().getSystemService(Context.WIFI_SERVICE));
    if (wifiManager != null) {
      return wifiManager.getConnectionInfo();
    }
    return null;
  }

  public static boolean isWifiEnable() {
    WifiManager wifiManager = ((WifiManager) AutoWifiApplication.getAppContext().getSystemService(Context.WIFI_SERVICE));
    if (wifiManager != null) {
      return wifiManager.isWifiEnabled();
    }
    return false;
  }

  /**
   * False when the service is missing or the platform refuses the toggle.
   */
  public static boolean enableWifi() {
    WifiManager wifiManager = ((WifiManager) AutoWifiApplication.getAppContext().getSystemService(Context.WIFI_SERVICE));
    return wifiManager != null && wifiManager.setWifiEnabled(true);
  }

  public static boolean disableWifi() {
    WifiManager wifiManager = ((WifiManager) AutoWifiApplication.getAppContext().getSystemService(Context.WIFI_SERVICE));
    return wifiManager != null && wifiManager.setWifiEnabled(false);
  }

  public static boolean disconnect() {
    WifiManager wifiManager = ((WifiManager) AutoWifiApplication.getAppContext().getSystemService(Context.WIFI_SERVICE));
    if (wifiManager != null) {
      return wifiManager.disconnect();
    }
    return false;
  }

  /**
   * A NullPointerException from getActiveNetworkInfo, including one caused by a null manager, is
   * reported as mobile use (true). No active network gives false.
   */
  @SuppressWarnings("deprecation")
  public static boolean isUsingMobile() {
    ConnectivityManager cm = (ConnectivityManager) AutoWifiApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info;
    try {
      info = cm.getActiveNetworkInfo();
    } catch (NullPointerException e) {
      return true;
    }
    return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
  }

  public static NetworkInfo getActiveNetworkInfo() {
    ConnectivityManager cm = (ConnectivityManager) AutoWifiApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    return cm != null ? cm.getActiveNetworkInfo() : null;
  }

  /**
   * Returns the new network id, or -1 when the platform rejects the config.
   */
  public static int addNetwork(WifiConfiguration wfc) {
    return ((WifiManager) AutoWifiApplication.getAppContext().getSystemService(Context.WIFI_SERVICE)).addNetwork(wfc);
  }

  /**
   * wfc must carry the networkId of a saved network. The result is that id, or -1 on failure.
   */
  public static int updateNetwork(WifiConfiguration wfc) {
    return ((WifiManager) AutoWifiApplication.getAppContext().getSystemService(Context.WIFI_SERVICE)).updateNetwork(wfc);
  }


  /**
   * Enables id while disabling all other networks, saves the list, then reconnects. The && chain
   * stops at the first step that returns false, so the later steps are skipped.
   */
  public static boolean connect(int id) {
    WifiManager wm = (WifiManager) AutoWifiApplication.getAppContext().getSystemService(Context.WIFI_SERVICE);
    return wm.enableNetwork(id, true) && wm.saveConfiguration() && wm.reconnect();
  }


  public static boolean isWifiConnected() {
    NetworkInfo wifiNetworkInfo = getWifiNetworkInfo();
    return wifiNetworkInfo != null && wifiNetworkInfo.isConnected();
  }

  /**
   * Quotes are stripped from both sides first, so Home and quoted Home match. A null on either
   * side is never a match.
   */
  public static boolean isSameSSID(String ssid1, String ssid2) {
    return ssid1 != null && ssid2 != null && TextUtils.equals(Utils.removeDoubleQuotes(ssid1), Utils.removeDoubleQuotes(ssid2));
  }

  /**
   * Uses the passed context rather than the application context. True only when a mobile network
   * exists and is available, which does not mean it is connected.
   */
  public static boolean isMobileAvailable(Context context) {
    if (context != null) {
      ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
      return networkInfo != null && networkInfo.isAvailable();
    }
    return false;
  }

  /**
   * Returns the WifiInfo only while the Wi-Fi NetworkInfo reports connected, otherwise null.
   */
  public static WifiInfo getConnectedWifiInfo() {
    NetworkInfo wifiNetworkInfo = getWifiNetworkInfo();
    WifiInfo wifiInfo = getWifiInfo();
    if (wifiNetworkInfo != null && wifiInfo != null && wifiNetworkInfo.isConnected()) {
      return wifiInfo;
    }
    return null;
  }

  /**
   * Gives the SSID without quotes, or null when Wi-Fi is not connected.
   */
  public static String getConnectedSSID() {
    WifiInfo wifiInfo = getConnectedWifiInfo();
    if (wifiInfo != null && wifiInfo.getSSID() != null) {
      return Utils.removeDoubleQuotes(wifiInfo.getSSID());
    }
    return null;
  }

  public static NetworkInfo getWifiNetworkInfo() {
    ConnectivityManager cm = (ConnectivityManager) AutoWifiApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    if (cm != null) {
      return cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    }
    return null;
  }

  /**
   * Removes the network by id and saves the list, but only when the current connection info is
   * non-null.
   */
  public static void deleteWifiConfigurationByNetworkID(int netId) {
    WifiManager wifiManager = (WifiManager) AutoWifiApplication.getAppContext().getSystemService(Context.WIFI_SERVICE);
    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
    if (wifiManager != null && wifiInfo != null) {
      boolean deleted = wifiManager.removeNetwork(netId);
      LogHelper.log(TAG, "delete " + deleted);
      wifiManager.saveConfiguration();
    }
  }

  /**
   * delete <ssid, passwd> in android OS
   */
  public static void deleteWifiConfigurationBySSID(String ssid) {
    // Removes only the first saved network whose unquoted SSID equals ssid, saves the list, then
    // stops. A null ssid throws once any saved network is compared.
    WifiManager wifiManager = (WifiManager) AutoWifiApplication.getAppContext().getSystemService(Context.WIFI_SERVICE);

    if (wifiManager != null) {
      List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();

      if (configurations != null) {
        for (WifiConfiguration config : configurations) {
          if (Utils.removeDoubleQuotes(ssid).equals(Utils.removeDoubleQuotes(config.SSID))) {
            LogHelper.log(TAG, "remove wificonfiguration " + config.SSID + " network id=" + config.networkId);
            boolean deleted = wifiManager.removeNetwork(config.networkId);
            LogHelper.log(TAG, "delete " + deleted);
            wifiManager.saveConfiguration();
            break;
          }
        }
      }
    }
  }

  /**
   * Unlike the delete methods, this disables every matching entry and does not save the list
   * afterwards.
   */
  public static void disableWifiConfiguration(String ssid) {
    WifiManager wifiManager = (WifiManager) AutoWifiApplication.getAppContext().getSystemService(Context.WIFI_SERVICE);

    if (wifiManager != null) {
      List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();

      if (configurations != null) {
        for (WifiConfiguration config : configurations) {
          if (Utils.removeDoubleQuotes(ssid).equals(Utils.removeDoubleQuotes(config.SSID))) {
            LogHelper.log(TAG, "disable wificonfiguration " + config.SSID + " network id=" + config.networkId);
            wifiManager.disableNetwork(config.networkId);
          }
        }
      }
    }
  }

  /**
   * Builds a config for addNetwork with the SSID quoted. Security codes other than NONE, WEP and
   * PSK leave only the SSID set.
   */
  public static WifiConfiguration generateConfig(String ssid, int security, String password) {
    WifiConfiguration targetWifiConfig = new WifiConfiguration();
    targetWifiConfig.SSID = Utils.convertToQuotedString(ssid);
    switch (security) {
      case SECURITY_NONE:
        targetWifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        break;
      case SECURITY_WEP:

        targetWifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        targetWifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        targetWifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);

        // A null WEP password becomes empty, which then takes the quoted branch below.
        if (password == null) {
          password = "";
        }
        // Example: a 10-character hex key such as 0123456789 is stored bare, while a passphrase
        // such as abcde is wrapped in quotes as ASCII.
        int length = password.length();
        // WEP-40, WEP-104, and 256-bit WEP (WEP-232?)
        if ((length == 10 || length == 26 || length == 58) &&
            password.matches("[0-9A-Fa-f]*")) {
          targetWifiConfig.wepKeys[0] = password;
        } else {
          targetWifiConfig.wepKeys[0] = '"' + password + '"';
        }
        break;
      case SECURITY_PSK:
        targetWifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        // password must be non-null here, unlike in the WEP branch. Exactly 64 hex digits count as
        // a raw key; 63 hex digits still go quoted.
        if (password.matches("[0-9A-Fa-f]{64}")) {
          // Goes unquoted as hex
          targetWifiConfig.preSharedKey = password;
        } else {
          // Goes quoted as ASCII
          targetWifiConfig.preSharedKey = '"' + password + '"';
        }
        break;
    }
    return targetWifiConfig;
  }

  /**
   * Disabled Wi-Fi wins over everything else. A link that is still connecting gives CONNECTING, a
   * connected link with a readable SSID gives CONNECTED_ONLINE, a connected one without an SSID
   * gives UNKNOWN, and anything else gives DISCONNECTED.
   */
  public static WifiState getAutoWiFiState() {
    if (!isWifiEnable()) {
      return WifiState.WIFI_STATE_DISABLED;
    }
    NetworkInfo info = getWifiNetworkInfo();
    if (info != null && info.isConnectedOrConnecting()) {
      if (!info.isConnected()) {
        return WifiState.WIFI_STATE_CONNECTING;
      } else if (getConnectedSSID() != null) {
        return WifiState.WIFI_STATE_CONNECTED_ONLINE;
      }
      return WifiState.WIFI_STATE_UNKNOWN;
    }
    return WifiState.WIFI_STATE_DISCONNECTED;
  }

  /**
   * Maps the state to a localized resource string. UNKNOWN and any state without a case end at the
   * unknown string.
   */
  public static String getNetworkInfoStateString(NetworkInfo.State state) {
    int resId = R.string.wifi_state_unknown;
    switch (state) {
      case CONNECTING:
        resId = R.string.wifi_state_connecting;
        break;
      case CONNECTED:
        resId = R.string.wifi_state_connected;
        break;
      case SUSPENDED:
        resId = R.string.wifi_state_suspended;
        break;
      case DISCONNECTING:
        resId = R.string.wifi_state_disconnecting;
        break;
      case DISCONNECTED:
        resId = R.string.wifi_state_disconnected;
        break;
      case UNKNOWN:
        resId = R.string.wifi_state_unknown;
      default:
        resId = R.string.wifi_state_unknown;
        break;
    }
    return AutoWifiApplication.getAppContext().getString(resId);
  }

  /**
   * Each listed detailed state has its own resource string, and any other state falls back to the
   * unknown string.
   */
  public static String getDetailStateString(NetworkInfo.DetailedState state) {
    int resId = R.string.wifi_state_unknown;
    switch (state) {
      case IDLE:
        resId = R.string.wifi_state_idle;
        break;
      case SCANNING:
        resId = R.string.wifi_state_scanning;
        break;
      case CONNECTING:
        resId = R.string.wifi_state_connecting;
        break;
      case AUTHENTICATING:
        resId = R.string.wifi_state_authenticating;
        break;
      case OBTAINING_IPADDR:
        resId = R.string.wifi_state_obtaining_ipaddr;
        break;
      case CONNECTED:
        resId = R.string.wifi_state_connected;
        break;
      case SUSPENDED:
        resId = R.string.wifi_state_suspended;
        break;
      case DISCONNECTING:
        resId = R.string.wifi_state_disconnecting;
        break;
      case DISCONNECTED:
        resId = R.string.wifi_state_disconnected;
        break;
      case FAILED:
        resId = R.string.wifi_state_failed;
        break;
      case BLOCKED:
        resId = R.string.wifi_state_blocked;
        break;
      case VERIFYING_POOR_LINK:
        resId = R.string.wifi_state_verifying_poor_link;
        break;
      case CAPTIVE_PORTAL_CHECK:
        resId = R.string.wifi_state_captive_portal_check;
        break;
      default:
        resId = R.string.wifi_state_unknown;
        break;
    }
    return AutoWifiApplication.getAppContext().getString(resId);
  }

  /**
   * Returns the constant's name for logging. Any value outside the five platform states gives
   * invalid_wifi_state.
   */
  public static String wifiStateToString(int wifiState) {
    switch (wifiState) {
      case WifiManager.WIFI_STATE_DISABLED:
        return "WIFI_STATE_DISABLED";
      case WifiManager.WIFI_STATE_DISABLING:
        return "WIFI_STATE_DISABLING";
      case WifiManager.WIFI_STATE_ENABLED:
        return "WIFI_STATE_ENABLED";
      case WifiManager.WIFI_STATE_ENABLING:
        return "WIFI_STATE_ENABLING";
      case WifiManager.WIFI_STATE_UNKNOWN:
        return "WIFI_STATE_UNKNOWN";
    }
    return "invalid_wifi_state";
  }
}
