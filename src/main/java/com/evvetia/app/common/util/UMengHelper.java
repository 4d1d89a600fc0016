/*
 * Turns app events into UMeng analytics calls through MobclickAgent, and keeps no state beyond
 * string constants. Most log methods start from makeEventParams, which returns a fresh attribute
 * map stamped with the launch channel. They then add their own keys, such as wifi_state or
 * position, and send a fixed event id. Other methods send one string label instead, often a bucket
 * computed from a count, or a numeric value through onEventValue. logEvent and its logShow,
 * logClick, logInstalled and logDownloaded wrappers build the event id from a prefix plus a
 * UIElementType tag, so the enum's toString values become part of the reported names.
 */
package com.evvetia.app.common.util;

import android.app.Activity;
import android.text.TextUtils;

import com.evvetia.app.AutoWifiApplication;
import com.evvetia.app.common.WifiState;
import com.evvetia.app.common.prefs.Preferences;
import com.evvetia.app.models.AccessPointProfile;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import o.AppContextProvider;

/**
 * Every method is static and the only fields are constants, so nothing in this class has to be set
 * up before a log call; the private constructor blocks instances.
 */
public class UMengHelper {

    /**
     * KEY实现
     */
    public static final String KEY_SOURCE = "source";
    /**
     * Attribute key under which makeEventParams stores AutoWifiApplication.getSource(), so it
     * rides along on every event built from that map.
     */
    public static final String KEY_CHANNEL = "launch_channel";
    /**
     * Serves both as the intent extra name that logResumeActivity and logLaunchActivity read and
     * as the attribute key they report that value under.
     */
    public static final String KEY_LAUNCH_FROM = "launch_from";
    /**
     * Prefix joined with a UIElementType tag by logShow(type, boolean); BANNER, for example, gives
     * the key first_show_ads_banner.
     */
    public static final String KEY_FIRST_SHOW = "first_show_";
    /**
     * Prefix for the first-click flag key built in logClick(type, boolean).
     */
    public static final String KEY_FIRST_CLICK = "first_click_";
    public static final String KEY_PACKAGE = "package";
    public static final String KEY_POSITION = "position";
    public static final String KEY_TITLE = "title";
    public final static String KEY_ADS_ENTRY_PROMPT = "ads_entry_prompt";
    public static final String KEY_WIFI_STATE = "wifi_state";
    /**
     * Private key used only by logClickCancel, for the caller-supplied time string.
     */
    private static final String KEY_TIME = "time";
    // 弹出框日志
    private static final String KEY_DIALOG_TYPE = "dialog_type";
    /**
     * Paired with KEY_DIALOG_TYPE in logClickDialogButton, so a press carries both the dialog and
     * the button text.
     */
    private static final String KEY_DIALOG_BUTTON_NAME = "dialog_button_name";

    /**
     * 日志来源
     */
    public enum LaunchFrom {
        /**
         * Each constant carries its reported value; DEFAULT's "default" is what logResumeActivity
         * and logLaunchActivity send when the intent has no launch_from extra.
         */
        DEFAULT("default"), NOTIFICATION("notification"), INFORM_CHINANET_NOTIFICATION(
                "inform_chinanet_notification");

        private final String from;

        private LaunchFrom(String from) {
            this.from = from;
        }

        /**
         * Returns the stored value rather than the constant name, so string conversion yields
         * "notification", not "NOTIFICATION"; name() still gives the constant name.
         */
        @Override
        public String toString() {
            return from;
        }
    }

    /**
     * 界面元素类型
     */
    public enum UIElementType {
        /**
         * Each tag becomes the suffix of an event id in logEvent and of the first_show_ and
         * first_click_ keys; CONNECT reports as "connect", ENTRY as "ads_entry".
         */
        SHARE("share"), DISCONNECT("disconnect"), CHANGE("change"), REFRESH(
                "refresh"), CONNECT("connect"), CANCEL("cancel"), DIALOG_YES(
                "dialog_yes"), DIALOG_NO("dialog_no"), SHARE_DIALOG_AUTO(
                "share_dialog_auto"), SHARE_DIALOG_MANUALLY(
                "share_dialog_manually"), ENTRY("ads_entry"), SPLASH(
                "ads_splash"), APP_WALL("ads_app_wall"), BANNER("ads_banner"), POPUP(
                "ads_popup"), TAB_WIFI("tab_wifi"), TAB_DISCOVER("tab_discover"), TAB_RECOMMEND(
                "tab_recommend"), TAB_SETTING("tab_setting"), TAB_DISCOVER_REMIND(
                "tab_discover_remind"), ADS_APP_DOWNLOAD_RECOMMEND(
                "ads_app_download_recommend"), ADS_APP_DOWNLOAD_DISCOVER(
                "ads_app_download_discover");

        private String tag;

        UIElementType(String tag) {
            this.tag = tag;
        }

        /**
         * logEvent depends on this override, because format + type concatenates the tag, so
         * changing a tag renames the reported event.
         */
        @Override
        public String toString() {
            return tag;
        }
    }

    /**
     * EVENT实现
     */
    private static final String EVENT_CLICK = "click_";
    /**
     * Prefix for logShow; logEvent appends the tag, so SPLASH gives "show_ads_splash".
     */
    private static final String EVENT_SHOW = "show_";
    /**
     * The installed_ and downloaded_ prefixes feed logInstalled and logDownloaded the same way;
     * ADS_APP_DOWNLOAD_RECOMMEND gives "installed_ads_app_download_recommend".
     */
    private static final String EVENT_INSTALLED = "installed_";
    private static final String EVENT_DOWNLOADED = "downloaded_";
    public static final String EVENT_SHOW_DIALOG = "show_dialog";
    public static final String EVENT_CLICK_DIALOG_BUTTON = "click_dialog_button";
    public static final String EVENT_SHOW_NOTIFICATION = "show_notification";
    public static final String EVENT_SHOW_WIFI_STATE = "show_wifi_state";
    public static final String EVENT_CLICK_ONE_KEY_CONNECT_BUTTON = "click_one_key_connect_button";
    public static final String EVENT_CLICK_DISABLE_WIFI_BUTTON = "click_disable_wifi_button";
    public static final String EVENT_CLICK_SHOW_NOTIFICATION_SETTING = "click_show_notification_setting";
    public static final String EVENT_CLICK_CHECK_UPDATE_SETTING = "click_check_update_setting";
    public static final String EVENT_CLICK_SHARE_ACTIVE_WIFI_SETTING = "click_share_active_wifi_setting";
    public static final String EVENT_CLICK_ENABLE_WIFI_NOTIFICATION_ACTION = "click_enable_wifi_notification_action";
    public static final String EVENT_CLICK_DISCONNECT_WIFI_NOTIFICATION_ACTION = "click_disconnect_wifi_notification_action";
    public static final String EVENT_CLICK_CONNECT_WIFI_NOTIFICATION_ACTION = "click_connect_wifi_notification_action";
    public static final String EVENT_FIND_PASSWORD_NUM = "find_password_num";
    public static final String EVENT_TRY_FINISH = "try_finish";
    private static final String EVENT_CLICK_DIALOG_YES = "click_dialog_yes";
    private static final String EVENT_CLICK_DIALOG_NO = "click_dialog_no";
    private static final String EVENT_SHOW_CHINANET = "show_chinanet";
    private static final String EVENT_CLICK_DISCONNECT = "click_disconnect";
    /**
     * logClick(UIElementType.CONNECT) produces the same id, since "click_" plus the tag "connect"
     * gives "click_connect".
     */
    private static final String EVENT_CLICK_CONNECT = "click_connect";
    private static final String EVENT_CLICK_CHANGE = "click_change";
    private static final String EVENT_CLICK_REFRESH = "click_refresh";
    private static final String EVENT_CLICK_CANCEL = "click_cancel";

    /**
     * Filled with the activity's simple class name: MainActivity gives "launch_real_MainActivity"
     * in logLaunchActivity, while the next pattern gives "launch_MainActivity" in
     * logResumeActivity.
     */
    public static final String EVENT_LAUNCH_ACTIVITY = "launch_real_%s";
    public static final String EVENT_ACTIVE_ACTIVITY = "launch_%s";

    private UMengHelper() {

    }

    /**
     * Equivalent to passing null, so the map holds only the launch_channel entry.
     */
    public static Map<String, String> makeEventParams() {

        return makeEventParams(null);
    }

    /**
     * Builds a new map on every call, so callers can add keys without altering the map they passed
     * in or any other event's map.
     */
    public static Map<String, String> makeEventParams(Map<String, String> map) {
        Map<String, String> hashMap = new HashMap<String, String>();
        // Null means no extra attributes; a non-null map is copied entry by entry.
        if (map != null) {
            hashMap.putAll(map);
        }

        // This put comes after the copy, so a launch_channel entry in the caller's map is replaced
        // by the application source value.
        hashMap.put(KEY_CHANNEL, AutoWifiApplication.getSource());

        return hashMap;
    }

    /**
     * Reports the launch_%s event for the given activity, tagged with how it was opened; it
     * differs from logLaunchActivity only in the event id pattern.
     */
    public static void logResumeActivity(Activity activity) {
        // getStringExtra returns null when the extra is absent, and the branch below turns that
        // case into "default".
        String launchFrom = activity.getIntent().getStringExtra(UMengHelper.KEY_LAUNCH_FROM);
        Map<String, String> map = makeEventParams();
        if (launchFrom == null) {
            map.put(UMengHelper.KEY_LAUNCH_FROM, UMengHelper.LaunchFrom.DEFAULT.toString());
        } else {
            map.put(UMengHelper.KEY_LAUNCH_FROM, launchFrom);
        }
        // Uses the runtime class, so a subclass reports under its own simple name rather than its
        // parent's.
        MobclickAgent.onEvent(activity, String.format(UMengHelper.EVENT_ACTIVE_ACTIVITY, activity.getClass()
                .getSimpleName()), map);
    }

    /**
     * Same steps as logResumeActivity, but with the launch_real_%s pattern, so the two ids for one
     * activity differ only by "real_".
     */
    public static void logLaunchActivity(Activity activity) {
        String launchFrom = activity.getIntent().getStringExtra(UMengHelper.KEY_LAUNCH_FROM);
        Map<String, String> map = makeEventParams();
        if (launchFrom == null) {
            map.put(UMengHelper.KEY_LAUNCH_FROM, UMengHelper.LaunchFrom.DEFAULT.toString());
        } else {
            map.put(UMengHelper.KEY_LAUNCH_FROM, launchFrom);
        }

        MobclickAgent.onEvent(activity, String.format(UMengHelper.EVENT_LAUNCH_ACTIVITY, activity.getClass()
                .getSimpleName()), map);
    }

    /**
     * String.valueOf turns a null state into the text "null" instead of throwing; a non-null state
     * gives its toString.
     */
    public static void logShowNotification(WifiState state) {
        Map<String, String> map = makeEventParams();
        map.put(KEY_WIFI_STATE, String.valueOf(state));
        MobclickAgent.onEvent(AutoWifiApplication.getAppContext(), EVENT_SHOW_NOTIFICATION, map);
    }

    public static void logShowWifiState(WifiState state) {
        Map<String, String> map = makeEventParams();
        map.put(KEY_WIFI_STATE, String.valueOf(state));
        MobclickAgent.onEvent(AutoWifiApplication.getAppContext(), EVENT_SHOW_WIFI_STATE, map);
    }

    /**
     * position is stored as given, and a null is kept as a null value, which HashMap allows.
     */
    public static void logClickOneKey(String position, WifiState state) {
        Map<String, String> map = makeEventParams();
        map.put(KEY_POSITION, position);
        map.put(KEY_WIFI_STATE, String.valueOf(state));
        MobclickAgent.onEvent(AutoWifiApplication.getAppContext(), EVENT_CLICK_ONE_KEY_CONNECT_BUTTON, map);
    }

    public static void logClickDisableWifiButton(WifiState state) {
        Map<String, String> map = makeEventParams();
        map.put(KEY_WIFI_STATE, String.valueOf(state));
        MobclickAgent.onEvent(AutoWifiApplication.getAppContext(), EVENT_CLICK_DISABLE_WIFI_BUTTON, map);
    }

    /**
     * The attribute key reuses the event-id constant EVENT_SHOW_NOTIFICATION, so the map carries
     * show_notification=true or false.
     */
    public static void logClickShowNotificationSetting(boolean checked) {
        Map<String, String> map = makeEventParams();
        map.put(EVENT_SHOW_NOTIFICATION, String.valueOf(checked));
        MobclickAgent.onEvent(AutoWifiApplication.getAppContext(), EVENT_CLICK_SHOW_NOTIFICATION_SETTING, map);
    }

    public static void logClickCheckUpdateSetting(boolean checked) {
        Map<String, String> map = makeEventParams();
        // Example: checked true sends click_check_update_setting with
        // check_update_on_starting=true plus launch_channel.
        map.put("check_update_on_starting", String.valueOf(checked));
        MobclickAgent.onEvent(AutoWifiApplication.getAppContext(), EVENT_CLICK_CHECK_UPDATE_SETTING, map);
    }

    /**
     * Same pattern as logClickCheckUpdateSetting, under the key check_share_active_wifi.
     */
    public static void logClickShareActiveWifiSetting(boolean checked) {
        Map<String, String> map = makeEventParams();
        map.put("check_share_active_wifi", String.valueOf(checked));
        MobclickAgent.onEvent(AutoWifiApplication.getAppContext(), EVENT_CLICK_SHARE_ACTIVE_WIFI_SETTING, map);
    }

    /**
     * This and the next two notification-action methods send the same single wifi_state attribute;
     * only the event id differs.
     */
    public static void logClickEnableWifiNotificationAction(WifiState state) {
        Map<String, String> map = makeEventParams();
        map.put(KEY_WIFI_STATE, String.valueOf(state));
        MobclickAgent.onEvent(AutoWifiApplication.getAppContext(), EVENT_CLICK_ENABLE_WIFI_NOTIFICATION_ACTION, map);
    }

    public static void logClickDisconnectWifiNotificationAction(WifiState state) {
        Map<String, String> map = makeEventParams();
        map.put(KEY_WIFI_STATE, String.valueOf(state));
        MobclickAgent.onEvent(AutoWifiApplication.getAppContext(), EVENT_CLICK_DISCONNECT_WIFI_NOTIFICATION_ACTION, map);
    }

    public static void logClickConnectWifiNotificationAction(WifiState state) {
        Map<String, String> map = makeEventParams();
        map.put(KEY_WIFI_STATE, String.valueOf(state));
        MobclickAgent.onEvent(AutoWifiApplication.getAppContext(), EVENT_CLICK_CONNECT_WIFI_NOTIFICATION_ACTION, map);
    }

    /**
     * num goes out as the event's numeric value rather than as an attribute, so the map carries
     * only the channel.
     */
    public static void logFindPasswordNum(int num) {
        Map<String, String> map = makeEventParams();
        MobclickAgent.onEventValue(AutoWifiApplication.getAppContext(), EVENT_FIND_PASSWORD_NUM, map, num);
    }

    /**
     * Like logFindPasswordNum, with a wifi_state attribute added.
     */
    public static void logTryFinish(int num, WifiState state) {
        Map<String, String> map = makeEventParams();
        map.put(KEY_WIFI_STATE, String.valueOf(state));
        MobclickAgent.onEventValue(AutoWifiApplication.getAppContext(), EVENT_TRY_FINISH, map, num);
    }

    /**
     * Declared next to its only user, logTrySuccess.
     */
    public final static String EVENT_TRY_SUCCESS = "try_success";

    public static void logTrySuccess(String position) {
        Map<String, String> map = makeEventParams();
        map.put(KEY_POSITION, position);
        // Takes its context from AppContextProvider.getContext(), while most of the neighbouring
        // methods use AutoWifiApplication.getAppContext().
        MobclickAgent.onEvent(AppContextProvider.getContext(), EVENT_TRY_SUCCESS, map);
    }

    public static void logShowDialog(String dialogType) {
        Map<String, String> map = makeEventParams();
        map.put(KEY_DIALOG_TYPE, dialogType);
        MobclickAgent.onEvent(AutoWifiApplication.getAppContext(), EVENT_SHOW_DIALOG, map);
    }

    /**
     * Example: ("share", "yes") sends click_dialog_button with dialog_type=share,
     * dialog_button_name=yes and launch_channel.
     */
    public static void logClickDialogButton(String dialogType, String buttonName) {
        Map<String, String> map = makeEventParams();
        map.put(KEY_DIALOG_TYPE, dialogType);
        map.put(KEY_DIALOG_BUTTON_NAME, buttonName);
        MobclickAgent.onEvent(AutoWifiApplication.getAppContext(), EVENT_CLICK_DIALOG_BUTTON, map);
    }

    /**
     * logClickDisconnect and logClickChange build the same two attributes and differ only in event
     * id.
     */
    public static void logClickDisconnect(String position, WifiState state) {
        Map<String, String> map = makeEventParams();
        map.put(KEY_POSITION, position);
        map.put(KEY_WIFI_STATE, String.valueOf(state));
        MobclickAgent.onEvent(AutoWifiApplication.getAppContext(), EVENT_CLICK_DISCONNECT, map);
    }

    public static void logClickChange(String position, WifiState state) {
        Map<String, String> map = makeEventParams();
        map.put(KEY_POSITION, position);
        map.put(KEY_WIFI_STATE, String.valueOf(state));
        MobclickAgent.onEvent(AutoWifiApplication.getAppContext(), EVENT_CLICK_CHANGE, map);
    }

    public static void logClickRefresh(String position) {
        Map<String, String> map = makeEventParams();
        map.put(KEY_POSITION, position);
        MobclickAgent.onEvent(AutoWifiApplication.getAppContext(), EVENT_CLICK_REFRESH, map);
    }

    /**
     * time is whatever text the caller passes; no parsing or formatting happens here.
     */
    public static void logClickCancel(String time) {
        Map<String, String> map = makeEventParams();
        map.put(KEY_TIME, time);
        MobclickAgent.onEvent(AutoWifiApplication.getAppContext(), EVENT_CLICK_CANCEL, map);
    }

    private static final String EVENT_CLICK_SHARE = "click_share";

    /**
     * Same id that logClick(UIElementType.SHARE) produces through logEvent, "click_share", though
     * that path can also carry caller attributes.
     */
    public static void logClickShare() {
        MobclickAgent.onEvent(AutoWifiApplication.getAppContext(), EVENT_CLICK_SHARE, makeEventParams());
    }

    private static final String EVENT_CLICK_EXIT = "click_exit";

    public static void logClickExit() {
        MobclickAgent.onEvent(AutoWifiApplication.getAppContext(), EVENT_CLICK_EXIT, makeEventParams());
    }

    private static final String EVENT_SHOW_MARKET_PAGE = "show_market_page";

    public static void logShowMarketPage() {
        MobclickAgent.onEvent(AutoWifiApplication.getAppContext(), EVENT_SHOW_MARKET_PAGE, makeEventParams());
    }

    private static final String EVENT_CONNECTED_IN_SESSION = "connected_in_session";

    /**
     * KEY_TYPE is declared further down, which compiles because a method body can use a static
     * field declared anywhere in the class. Example: false sends connected_in_session with
     * type=failed_session.
     */
    public static void logSessionConnect(boolean connected) {
        Map<String, String> map = makeEventParams();
        if (connected) {
            map.put(KEY_TYPE, "connected_session");
        } else {
            map.put(KEY_TYPE, "failed_session");
        }

        MobclickAgent.onEvent(AutoWifiApplication.getAppContext(), EVENT_CONNECTED_IN_SESSION, map);
    }

    private static final String EVENT_TEST_SPEED_RESULT = "test_speed_result";

    public static void logTestSpeedResult(int speed) {
        // No attribute map is passed, so unlike most events this one carries no launch_channel;
        // speed is the numeric value.
        MobclickAgent.onEventValue(AutoWifiApplication.getAppContext(), EVENT_TEST_SPEED_RESULT, null, speed);
    }

    private static final String EVENT_TEST_SPEED_RESULT_RANGE = "test_speed_result_range";

    /**
     * Sends the bucket as a plain label, not a map, so no launch_channel is attached. Each branch
     * tests a range (low, high]: 300 falls in "100-500", 1024 in "500-1024" and 1025 in
     * "1024-5120".
     */
    public static void logTestSpeedRange(int speed) {
        // Only a negative speed is left at "unknown", because every non-negative int reaches one
        // of the branches below; for example, 1 lands in "0.5-1".
        String result = "unknown";
        if (speed == 0) {
            result = "0";
        } else if (speed > 0 && speed <= 0.5) {
            result = "0-0.5";
        } else if (speed > 0.5 && speed <= 1) {
            result = "0.5-1";
        } else if (speed > 1 && speed <= 10) {
            result = "1-10";
        } else if (speed > 10 && speed <= 50) {
            result = "10-50";
        } else if (speed > 50 && speed <= 100) {
            result = "50-100";
        } else if (speed > 100 && speed <= 500) {
            result = "100-500";
        } else if (speed > 500 && speed <= 1024) {
            result = "500-1024";
        } else if (speed > 1024 && speed <= 5120) {
            result = "1024-5120";
        } else if (speed > 5120) {
            result = ">5120";
        }

        MobclickAgent.onEvent(AppContextProvider.getContext(), EVENT_TEST_SPEED_RESULT_RANGE, result);
    }

    private static final String EVENT_REFRESH_AP_LIST = "refresh_ap_list";

    /**
     * itemId goes out unchanged as the event label.
     */
    public static void logRefreshApList(String itemId) {
        MobclickAgent.onEvent(AppContextProvider.getContext(), EVENT_REFRESH_AP_LIST, itemId);
    }

    private static final String EVENT_CLICK_AP_ITEM_CONTEXT = "click_ap_item_context";

    /**
     * Buckets the group index: 2 gives "1-3" and 4 gives ">3", while a negative index stays
     * "unknown"; the result is a label, with no attribute map.
     */
    public static void logApItemClickContext(int groupPosition) {
        String result = "unknown";
        if (groupPosition == 0) {
            result = "0";
        } else if (groupPosition > 0 && groupPosition < 4) {
            result = "1-3";
        } else if (groupPosition > 3) {
            result = ">3";
        }

        MobclickAgent.onEvent(AppContextProvider.getContext(), EVENT_CLICK_AP_ITEM_CONTEXT, result);
    }

    private static final String EVENT_CLICK_AP_CONNECTED_ITEM = "click_ap_connected_item";
    private static final String EVENT_CLICK_AP_CONNECTABLE_ITEM = "click_ap_connectable_item";
    private static final String EVENT_CLICK_AP_PASSWORD_ITEM = "click_ap_password_item";

    /**
     * When connected, the index itself is the label, for example "5". Otherwise only indexes 1 and
     * 2 report, each as an event with no label, and 0 or any other index reports nothing.
     */
    public static void logApItemClick(int groupPosition, boolean connected) {
        if (connected) {
            MobclickAgent.onEvent(AppContextProvider.getContext(), EVENT_CLICK_AP_CONNECTED_ITEM, String.valueOf(groupPosition));
        } else {
            if (groupPosition == 0) {
                return;
            }

            if (groupPosition == 1) {
                MobclickAgent.onEvent(AppContextProvider.getContext(), EVENT_CLICK_AP_CONNECTABLE_ITEM);
            } else if (groupPosition == 2) {
                MobclickAgent.onEvent(AppContextProvider.getContext(), EVENT_CLICK_AP_PASSWORD_ITEM);
            }
        }
    }

    /**
     * type is read only when not connected, and a switch on a null enum throws
     * NullPointerException, so a null type works only with connected true. SYSTEM and AUTO both
     * map to the connectable event and MANUAL to the password event, each with itemId as the
     * label.
     */
    public static void logApItemClick(boolean connected, AccessPointProfile.Type type, String itemId) {
        if (connected) {
            MobclickAgent.onEvent(AppContextProvider.getContext(), EVENT_CLICK_AP_CONNECTED_ITEM, itemId);
        } else {
            switch (type) {
            case SYSTEM:
                MobclickAgent.onEvent(AppContextProvider.getContext(), EVENT_CLICK_AP_CONNECTABLE_ITEM, itemId);
                break;
            case MANUAL:
                MobclickAgent.onEvent(AppContextProvider.getContext(), EVENT_CLICK_AP_PASSWORD_ITEM, itemId);
                break;
            case AUTO:
                MobclickAgent.onEvent(AppContextProvider.getContext(), EVENT_CLICK_AP_CONNECTABLE_ITEM, itemId);
                break;
            default:
                break;
            }
        }
    }

    private static final String EVENT_CONNECTED_AP_NUM = "connected_ap_num";

    /**
     * Example: 7 gives "6-10", 20 gives "11-20" and 21 gives ">20", while a negative count stays
     * "unknown". Like the other bucketing methods, it sends a label, not an attribute map.
     */
    public static void logConnectedApNum(int num) {
        String result = "unknown";
        if (num == 0) {
            result = "0";
        } else if (num > 0 && num <= 2) {
            result = "1-2";
        } else if (num > 2 && num <= 5) {
            result = "3-5";
        } else if (num > 5 && num <= 10) {
            result = "6-10";
        } else if (num > 10 && num <= 20) {
            result = "11-20";
        } else if (num > 20) {
            result = ">20";
        }

        MobclickAgent.onEvent(AppContextProvider.getContext(), EVENT_CONNECTED_AP_NUM, result);
    }

    /**
     * Holds only public static final string keys, so they are read as
     * UMengHelper.ONLINE_CONFIG.NAME with no instance, even though this is a non-static inner
     * class.
     */
    public class ONLINE_CONFIG {
        public static final String UPGRADABLE_CHANNELS = "upgradable_channels";
        public static final String TEST_SPEED_URL = "test_speed_url";
        public static final String FREE_CHINANET_START_DATE = "free_chinanet_start_date";
        public static final String FREE_CHINANET_START_PAGE_SHOW = "free_chinanet_start_page_show";
        public static final String FREE_CHINANET_STARTPAGE_TITLE = "free_chinanet_startpage_title";
        public static final String FREE_CHINANET_STARTPAGE_SUBTITLE = "free_chinanet_startpage_subtitle";
        public static final String FREE_CHINANET_END_DATE = "free_chinanet_end_date";
        public static final String FREE_CHINANET_ACTIVE = "free_chinanet_active";
        public static final String FREE_CHINANET_DURATION = "free_chinanet_duration";
        public static final String ADS_RECOMMEND_CHANNELS = "ads_recommend_channels";
        public static final String FREE_CHINANET_DURATION_TOTAL = "free_chinanet_duration_total";
        public static final String ADS_APPWALL_CHANNELS = "ads_appwall_channels";
        public static final String FREE_CHINANET_ACTIVE_TODAY = "free_chinanet_active_today";
        public static final String LOG_SERVER_DATA_ERROR = "log_server_data_error";
        public static final String MUCE_LOG_ENALBED = "muce_log_enabled";
        public static final String CRACK_PASSWORD_OPEN = "crack_password_open";
        public static final String ADS_REDIRECT_CONFIG = "ads_redirect_config";
        // 弹窗最大展示次数
        public static final String ADS_MAX_POPUP_DAILY_IMPRESSION = "ads_max_popup_daily_impression";
        public static final String AUTO_ANALYZE_AP_THRESHOLD = "auto_analyze_ap_threshold";
        // 创建自动连接入口快捷方式
        public static final String CREATE_ENTRY_SHORTCUT_CHANNELS = "create_entry_shortcut_channels";

        // 每日提示顶部通知类型
        public static final String ADS_DAILY_PROMPT_CHANNELS = "ads_daily_prompt_channels";
        public static final String ADS_HYBRID_CHANNELS = "ads_hybrid_channels";
        // 广点通类型
        public static final String ADS_GDT_CHANNELS = "ads_guangdiantong_channels";
    }

    private static final String EVENT_SCROLL_UP_LISTVIEW = "scroll_up_listview";

    /**
     * dialogType is the event label; with no attribute map, neither this nor logClickDialogNo
     * carries launch_channel.
     */
    public static void logClickDialogYes(String dialogType) {
        MobclickAgent.onEvent(AutoWifiApplication.getAppContext(), EVENT_CLICK_DIALOG_YES, dialogType);
    }

    public static void logClickDialogNo(String dialogType) {
        MobclickAgent.onEvent(AutoWifiApplication.getAppContext(), EVENT_CLICK_DIALOG_NO, dialogType);
    }

    public static void logShowChinanet(int signalStrength) {
        // The signal strength is sent as its decimal text label, for example "3".
        MobclickAgent.onEvent(AutoWifiApplication.getAppContext(), EVENT_SHOW_CHINANET, String.valueOf(signalStrength));
    }

    private static final String EVENT_CRACK_SUCCESS = "crack_success";

    /**
     * name becomes the label of crack_success, while logCrackFailed sends its event with no label
     * at all.
     */
    public static void logCrackSuccess(String name) {
        MobclickAgent.onEvent(AutoWifiApplication.getAppContext(), EVENT_CRACK_SUCCESS, name);
    }

    private static final String EVENT_CRACK_FAILED = "crack_failed";

    public static void logCrackFailed() {
        MobclickAgent.onEvent(AutoWifiApplication.getAppContext(), EVENT_CRACK_FAILED);
    }

    /** ***********快捷方式创建 ************ */
    /** 快捷方式创建 */
    private static final String EVENT_SHORTCUT_CREATED = "shortcut_created";
    /** 快捷方式从桌面启动 */
    private static final String EVENT_SHORTCUT_LAUNCH_DESKTOP = "shortcut_launch_desktop";
    /** 快捷方式从广播启动 */
    private static final String EVENT_SHORTCUT_LAUNCH_BROADCAST = "shortcut_launch_boardcast";
    /** 使用快捷方式连接 ，弹出 Wifi 列表 */
    private static final String EVENT_PICK_WIFI_NETWORK_SHOW = "pick_wifi_network_show";
    /** 使用快捷方式连接，选择Wifi 后弹出输入密码框。 */
    private static final String EVENT_SHORTCUT_INPUT_PASSWORD = "shortcut_input_passwd";
    /** 使用快捷方式连接，输入密码后保存。 */
    private static final String EVENT_SHORTCUT_SAVE_PASSWORD = "shortcut_save_passwd";

    /**
     * Builds a plain HashMap instead of calling makeEventParams, so this event carries only name
     * and no launch_channel.
     */
    public static void logShortcutCreated(String result) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("name", result);
        MobclickAgent.onEvent(AutoWifiApplication.getAppContext(), EVENT_SHORTCUT_CREATED, map);
    }

    public static void logShortcutLaunchDesktop() {
        MobclickAgent.onEvent(AutoWifiApplication.getAppContext(), EVENT_SHORTCUT_LAUNCH_DESKTOP);
    }

    public static void logShortcutLaunchBroadcast() {
        MobclickAgent.onEvent(AutoWifiApplication.getAppContext(), EVENT_SHORTCUT_LAUNCH_BROADCAST);
    }

    public static void logPickWifiNetworkShow() {
        MobclickAgent.onEvent(AutoWifiApplication.getAppContext(), EVENT_PICK_WIFI_NETWORK_SHOW);
    }

    public static void logShortcutSavePassword() {
        MobclickAgent.onEvent(AutoWifiApplication.getAppContext(), EVENT_SHORTCUT_SAVE_PASSWORD);
    }

    public static void logShortcutInputPassword() {
        MobclickAgent.onEvent(AutoWifiApplication.getAppContext(), EVENT_SHORTCUT_INPUT_PASSWORD);
    }

    /** ************** key 常量集合 ************ */
    private final static String KEY_TYPE = "type";
    private final static String KEY_VALUE = "value";

    /**
     * EVENT实现
     */
    private static final String EVENT_ENCRYPT_ERROR = "encrypt_erro";
    /**
     * The text "exception" serves as the attribute key for e.toString() in logServerDataError and
     * as the text prefix in logException.
     */
    private static final String EVENT_EXCEPTION_ERROR = "exception";
    private static final String EVENT_SERVER_DATA_ERROR = "server_data_error";

    /**
     * Does nothing unless Preferences.shouldLogServerDataError() returns true. e must be non-null,
     * because e.toString() is called directly, while a null msg shows up as the text "null". The
     * event goes out under the id "encrypt_erro", with the attributes exception and error.
     */
    public static void logServerDataError(Exception e, String msg) {
        // 控制due log开关
        if (Preferences.shouldLogServerDataError()) {
            // Example: an IOException with message "bad" and msg "ap list" give
            // "server_data_error: java.io.IOException: bad \nap list".
            String error = String.format("%s: %s", EVENT_SERVER_DATA_ERROR,
                    e);
            error += " \n" + msg;

            Map<String, String> map = new HashMap<String, String>();
            map.put(EVENT_EXCEPTION_ERROR, e.toString());
            map.put("error", error);

            MobclickAgent.onEvent(AutoWifiApplication.getAppContext(), EVENT_ENCRYPT_ERROR, map);

        }
    }

    /**
     * Goes through reportError rather than onEvent, with no attribute map.
     */
    public static void logException(Exception e, String msg) {
        String error = String.format("%s: %s", EVENT_EXCEPTION_ERROR, e);
        // A null or empty msg is left out, so only "exception: " plus e's text is sent; a null e
        // gives "exception: null" through String.format.
        if (!TextUtils.isEmpty(msg)) {
            error += " \n" + msg;
        }

        MobclickAgent.reportError(AutoWifiApplication.getAppContext(), error);
    }

    private static final String EVENT_OFFLINE_DATA = "update_offline_data";

    public static void logUpdateOfflineData() {
        MobclickAgent.onEvent(AppContextProvider.getContext(), EVENT_OFFLINE_DATA);
    }

    private static final String EVENT_CONFIRM_SHARE_DIALOG = "confirm_share_dialog";

    /**
     * The confirm and cancel share-dialog events, like logUpdateOfflineData, carry no attributes
     * and no label.
     */
    public static void logConfirmShareDialog() {
        MobclickAgent.onEvent(AppContextProvider.getContext(), EVENT_CONFIRM_SHARE_DIALOG);
    }

    private static final String EVENT_CANCEL_SHARE_DIALOG = "cancel_share_dialog";

    public static void logCancelShareDialog() {
        MobclickAgent.onEvent(AppContextProvider.getContext(), EVENT_CANCEL_SHARE_DIALOG);
    }

    private static final String EVENT_SHOW_SHARE_DIALOG_ON_CONNECTED = "show_share_dialog_on_connected";

    private static final String EVENT_SHOW_SHARE_DIALOG_ON_MENU = "show_share_dialog_on_menu";

    private static final String EVENT_SHOW_VIEW = "show_view_%s";

    /**
     * The event id is the prefix followed directly by the tag, so each prefix must end with its
     * own "_"; "click_" + REFRESH gives "click_refresh". params goes through makeEventParams, so
     * it may be null and is never modified.
     */
    public static void logEvent(UIElementType type, String format, Map<String, String> params) {
        Map<String, String> map = UMengHelper.makeEventParams(params);
        MobclickAgent.onEvent(AppContextProvider.getContext(), format + type, map);
    }

    /**
     * Example: APP_WALL gives "installed_ads_app_wall"; logDownloaded below differs only in
     * prefix.
     */
    public static void logInstalled(UIElementType type, Map<String, String> params) {
        logEvent(type, EVENT_INSTALLED, params);
    }

    public static void logDownloaded(UIElementType type, Map<String, String> params) {

        logEvent(type, EVENT_DOWNLOADED, params);
    }

    public static void logShow(UIElementType type, Map<String, String> params) {
        logEvent(type, EVENT_SHOW, params);
    }

    /**
     * Passing null params yields an event whose only attribute is launch_channel.
     */
    public static void logShow(UIElementType type) {
        logShow(type, null);
    }
    /**
     * The anonymous HashMap subclass adds its one entry before makeEventParams copies it; POPUP
     * with true sends "show_ads_popup" with first_show_ads_popup=true and launch_channel.
     */
    public static void logShow(final UIElementType type, final boolean firstTime) {
        logShow(type, new HashMap<String, String>() {
            {
                put(KEY_FIRST_SHOW + String.valueOf(type), Boolean.toString(firstTime));
            }
        });
    }

    /**
     * The event id is "click_" plus the tag, with caller attributes merged under launch_channel.
     */
    public static void logClick(UIElementType type, Map<String, String> params) {
        logEvent(type, EVENT_CLICK, params);
    }

    public static void logClick(UIElementType type) {
        logClick(type, null);
    }
    /**
     * The first-time flag is stored under "first_click_" plus the tag. For example, CONNECT with
     * false sends "click_connect" with first_click_connect=false.
     */
    public static void logClick(final UIElementType type, final boolean firstTime) {
        logClick(type, new HashMap<String, String>() {
            {
                put(KEY_FIRST_CLICK + String.valueOf(type), Boolean.toString(firstTime));
            }
        });
    }

}
