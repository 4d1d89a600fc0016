package com.evvetia.app.controller;

import android.net.wifi.ScanResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The signal of each access point (by BSSID) in the last two scans, and so its trend. */
public class SignalWatcher {
    private static SignalWatcher instance;
    private Map<String, Integer> previous = new HashMap<String, Integer>();
    private Map<String, Integer> last = new HashMap<String, Integer>();

    public static synchronized SignalWatcher getInstance() {
        if (instance == null) {
            instance = new SignalWatcher();
        }
        return instance;
    }

    public synchronized void update(List<ScanResult> scanResults) {
        previous = last;
        last = new HashMap<String, Integer>();
        for (ScanResult result : scanResults) {
            last.put(result.BSSID, result.level);
        }
    }
}
