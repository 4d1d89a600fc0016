/*
 * Sends a few app events to the log reporter from LogReporterFactory under the module "autowifi".
 * Each public method fills a fresh map with its own fields and passes it to report. report drops
 * the event unless the online setting reads as true, then adds the device id, channel and network
 * type before sending. Because report writes into the map it is given, every caller passes a new,
 * mutable map.
 */
package com.evvetia.app.common;

import android.location.Location;
import android.net.wifi.ScanResult;

import com.brarofen.log.LogReporterFactory;
import com.evvetia.app.AutoWifiApplication;
import com.evvetia.app.common.prefs.Preferences;
import com.evvetia.app.common.util.UMengHelper;

import java.util.HashMap;
import java.util.Map;

import o.NetworkUtil;

/**
 * The app's events for the maker's log reporter, sent while the online setting muce_log_enabled
 * is "true".
 */
public class MuceLogger {
    private static final String MODULE = "autowifi";

    public static void logShowChinanet(int signalStrength) {
        Map<String, String> properties = new HashMap<String, String>();
        properties.put("signal_strength", String.valueOf(signalStrength));
        report("show", "show_chinanet", properties);
    }

    public static void logClickOneKey(WifiState state) {
        Map<String, String> properties = new HashMap<String, String>();
        // String.valueOf gives the enum constant's name, e.g. "WIFI_STATE_CONNECTED", or "null"
        // for a null state.
        properties.put(UMengHelper.KEY_WIFI_STATE, String.valueOf(state));
        report("click", "click_one_key", properties);
    }

    public static void logUserOperation(String operation) {
        // The operation string is the event name itself; the empty map still has to be mutable
        // because report adds the common fields to it.
        report("user_operation", operation, new HashMap<String, String>());
    }

    /** A newly seen network, with where it was seen when a location is given. */
    public static void logScanResult(ScanResult result, Location location) {
        Map<String, String> properties = new HashMap<String, String>();
        properties.put("ssid", result.SSID);
        properties.put("bssid", result.BSSID);
        properties.put("capabilities", result.capabilities);
        properties.put("level", String.valueOf(result.level));
        properties.put("frequency", String.valueOf(result.frequency));
        // Without a location, latitude and longitude are left out rather than sent empty.
        if (location != null) {
            properties.put("latitude", String.valueOf(location.getLatitude()));
            properties.put("longitude", String.valueOf(location.getLongitude()));
        }
        report("scan", "scan_result", properties);
    }

    private static void report(String action, String event, Map<String, String> properties) {
        // Boolean.parseBoolean is true only for "true" in any letter case, so a missing (null)
        // setting or any other value turns every event off.
        if (!Boolean.parseBoolean(Preferences.getOnlineSetting(UMengHelper.ONLINE_CONFIG.MUCE_LOG_ENALBED))) {
            return;
        }
        // The common fields go in last, so they overwrite any caller key of the same name.
        properties.put("udid", AutoWifiApplication.getUDID());
        properties.put(UMengHelper.KEY_CHANNEL, AutoWifiApplication.getSource());
        properties.put("net_type", String.valueOf(NetworkUtil.getNetworkType()));
        LogReporterFactory.getLogReporter().onEvent(MODULE, action, event, properties);
    }
}
