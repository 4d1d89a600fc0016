package com.evvetia.app.common.db;

import android.net.wifi.ScanResult;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** A network seen in a scan, one row per SSID and BSSID; logTime is when it was first seen. */
@DatabaseTable(tableName = "scan_result")
public class ScanResultData {
    @DatabaseField(id = true)
    public int id;
    @DatabaseField
    public String ssid;
    @DatabaseField
    public String bssid;
    @DatabaseField
    public String capabilities;
    @DatabaseField
    public int level;
    @DatabaseField
    public int frequency;
    @DatabaseField
    public long logTime;

    ScanResultData() {
    }

    public ScanResultData(ScanResult result) {
        ssid = result.SSID;
        bssid = result.BSSID;
        capabilities = result.capabilities;
        level = result.level;
        frequency = result.frequency;
        id = (ssid + '/' + bssid).hashCode();
    }
}
