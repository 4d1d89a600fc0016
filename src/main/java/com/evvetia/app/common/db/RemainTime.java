package com.evvetia.app.common.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** A day's carrier Wi-Fi time left, in seconds, as counted here and by the carrier. */
@DatabaseTable(tableName = "remain_time")
public class RemainTime {
    /** The day, e.g. 20240501. */
    @DatabaseField(id = true)
    public int date;
    @DatabaseField
    public long local;
    @DatabaseField
    public long remote;
}
