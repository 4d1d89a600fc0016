/*
 * Carries a Wi-Fi state and the SSID it concerns in two final fields set only by the constructor.
 */
package com.evvetia.app.common.event;

import com.evvetia.app.common.WifiState;

public class WifiStateChangedEvent {
    public final WifiState wifiState;
    public final String ssid;

    public WifiStateChangedEvent(final WifiState wifiState, final String ssid) {
        this.wifiState = wifiState;
        this.ssid = ssid;
    }
}
