package com.evvetia.app.common.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** A password from the offline data, for analysing networks without a connection. */
@DatabaseTable(tableName = "offline_ap")
public class OfflineAp {
    @DatabaseField(id = true)
    public int id;
    @DatabaseField
    public int version;
    @DatabaseField(index = true)
    public String ssid;
    @DatabaseField
    public String bssid;
    @DatabaseField
    public int security;
    @DatabaseField
    public String password;
}
