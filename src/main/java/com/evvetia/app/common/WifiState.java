package com.evvetia.app.common;

/** The app's view of the Wi-Fi connection, as broadcast and shown. */
public enum WifiState {
    WIFI_STATE_DISABLED, WIFI_STATE_DISCONNECTED, WIFI_STATE_CONNECTING, WIFI_STATE_CONNECTED,
    WIFI_STATE_CONNECTED_ONLINE, WIFI_STATE_CONNECTED_OFFLINE, WIFI_STATE_UNKNOWN
}
