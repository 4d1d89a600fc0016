package com.evvetia.app.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Dates as yyyyMMdd numbers and remaining times as minutes and seconds. */
public class TimestampUtils {
    /** The server counts days in its own time zone. */
    private static final TimeZone SERVER_TIME_ZONE = TimeZone.getTimeZone("GMT+08:00");

    /** Today on this device, e.g. 20240501. */
    public static int formatToDate() {
        return Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
    }

    /** Today on the server, e.g. 20240501. */
    public static long getServerDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setTimeZone(SERVER_TIME_ZONE);
        return Long.parseLong(format.format(new Date()));
    }

    /** 3600000 gives "60:00", 61500 gives "01:01". */
    public static String timestampToMinutesStr(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
