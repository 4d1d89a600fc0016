/*
 * Wraps the private SharedPreferences file "preferences" with typed getters and setters, and reads
 * settings sent by the server through ConfigUtil. Every call looks the file up again through the
 * application context. Writes use apply: later reads see the new value at once, while the disk
 * write happens in the background. The online-setting overloads build on each other: the string
 * form turns null or empty into a default, and the int form parses that result.
 */
package com.evvetia.app.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evvetia.app.AutoWifiApplication;
import com.evvetia.app.common.util.UMengHelper;
import com.evvetia.app.common.util.Utils;

import o.ConfigUtil;

/** The user's settings and the app's small counters, and the online settings read by key. */
public class Preferences {

    private static final String NAME = "preferences";
    private static final String KEY_ACTIVE = "active";
    private static final String KEY_CHECK_UPDATE_ON_STARTING = "check_update_on_starting";
    private static final String KEY_SHOW_NOTIFICATION = "show_notification";
    private static final String KEY_INFORM_CHINANET_DIALOG_SHOWN = "inform_chinanet_dialog_shown";
    private static final String KEY_INFORM_CHINANET_NOTIFICATION_SHOWN = "inform_chinanet_notification_shown";
    private static final String KEY_SUCCESS_TIMES = "success_times";
    private static final String KEY_SPEED = "speed";

    private Preferences() {
    }

    private static SharedPreferences prefs() {
        // Android keeps one SharedPreferences instance per file name in the process, so looking it
        // up on every call reads the same cached data.
        return AutoWifiApplication.getAppContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private static void putBoolean(String key, boolean value) {
        // apply does not block the caller on the disk write, unlike commit.
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void setActive(boolean active) {
        putBoolean(KEY_ACTIVE, active);
    }

    public static boolean getCheckUpdateOnStarting() {
        // Defaults to true, so the update check stays on until the user turns it off.
        return prefs().getBoolean(KEY_CHECK_UPDATE_ON_STARTING, true);
    }

    public static void setCheckUpdateOnStarting(boolean check) {
        putBoolean(KEY_CHECK_UPDATE_ON_STARTING, check);
    }

    public static boolean getShowNotification() {
        return prefs().getBoolean(KEY_SHOW_NOTIFICATION, true);
    }

    public static void setShowNotification(boolean show) {
        putBoolean(KEY_SHOW_NOTIFICATION, show);
    }

    public static boolean shouldShowNotification() {
        return getShowNotification();
    }

    public static boolean getInformChinanetDialogShown() {
        // Stays false until a setter stores true.
        return prefs().getBoolean(KEY_INFORM_CHINANET_DIALOG_SHOWN, false);
    }

    public static void setInformChinanetDialogShown(boolean shown) {
        putBoolean(KEY_INFORM_CHINANET_DIALOG_SHOWN, shown);
    }

    public static boolean getInformChinanetNotificationShown() {
        return prefs().getBoolean(KEY_INFORM_CHINANET_NOTIFICATION_SHOWN, false);
    }

    public static void addInformChinanetNotificationShown() {
        putBoolean(KEY_INFORM_CHINANET_NOTIFICATION_SHOWN, true);
    }

    public static int getSuccessTimes() {
        return prefs().getInt(KEY_SUCCESS_TIMES, 0);
    }

    public static void addSuccessTimes() {
        // The counter starts from 0 when never written, so the first call stores 1.
        prefs().edit().putInt(KEY_SUCCESS_TIMES, getSuccessTimes() + 1).apply();
    }

    /** The last measured speed in bytes per second, -1 when none is kept. */
    public static long getSpeed() {
        return prefs().getLong(KEY_SPEED, -1L);
    }

    public static void setSpeed(long speed) {
        prefs().edit().putLong(KEY_SPEED, speed).apply();
    }

    public static boolean cachedSpeed() {
        // Any stored value of zero or more counts as kept, including 0; only the -1 default or
        // another negative value means none.
        return getSpeed() >= 0;
    }

    /** Ads show in the channels that the online setting ads_recommend_channels lists. */
    public static boolean allowToShowAds() {
        return Utils.isListContainItem(AutoWifiApplication.getSource(),
                getOnlineSetting(UMengHelper.ONLINE_CONFIG.ADS_RECOMMEND_CHANNELS, ""));
    }

    public static boolean shouldLogServerDataError() {
        // false whenever the server has sent no value under the key.
        return Boolean.parseBoolean(getOnlineSetting(UMengHelper.ONLINE_CONFIG.LOG_SERVER_DATA_ERROR));
    }

    /** An online setting, or null when the server has sent none under that key. */
    public static String getOnlineSetting(String key) {
        return ConfigUtil.getConfig(AutoWifiApplication.getAppContext(), key);
    }

    public static String getOnlineSetting(String key, String defaultValue) {
        String value = getOnlineSetting(key);
        // TextUtils.isEmpty treats both null and "" as empty, so either gives the default.
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    /** A number that is missing or does not parse gives the default. */
    public static int getOnlineSetting(String key, int defaultValue) {
        try {
            // The string default is parsed back when the setting is missing; " 5 " gives 5 after
            // trim, and "abc" falls through to the catch.
            return Integer.parseInt(getOnlineSetting(key, String.valueOf(defaultValue)).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
