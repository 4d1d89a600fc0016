package com.evvetia.app.common.util;

import java.util.Locale;

/** Speeds for display. */
public class SpeedTestUtils {
    /** Bytes per second: 512 gives "512B/s", 2048 gives "2.0KB/s", 3145728 gives "3.0MB/s". */
    public static String formatSpeed(long bytesPerSecond) {
        if (bytesPerSecond < 1024) {
            return bytesPerSecond + "B/s";
        } else if (bytesPerSecond < 1024 * 1024) {
            return String.format(Locale.US, "%.1fKB/s", bytesPerSecond / 1024f);
        }
        return String.format(Locale.US, "%.1fMB/s", bytesPerSecond / (1024f * 1024f));
    }
}
