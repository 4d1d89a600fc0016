/*
 * Keeps the app's saved settings behind static accessors, along with helpers for storage folders
 * and the build channel. Most accessors read one key from the main preferences file with a fixed
 * default. Others write one key through an editor that ends in EditorUtils.apply, either directly
 * or through commitEditor. A second preferences file holds a string map that
 * replaceAllConfigStrings replaces as a whole and the getConfig* methods read with parsing
 * fallbacks. Both files open lazily from the Context given to setContext, so that call must come
 * before any preference, internal-folder or channel access, and the channel is read once from a
 * bundled asset and kept in static fields.
 */
package com.brarofen.p4.configs;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.brarofen.shared_storage.SharedSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import common.IoUtils;
import common.EditorUtils;
import common.StorageUtils;
import common.TimeConstants;

/**
 * Holds only static members. Every preference editor opened here is finished by EditorUtils.apply
 * or commitEditor rather than committed inline, and the CommitPrefEdits lint suppression accepts
 * that pattern.
 */
@SuppressLint("CommitPrefEdits")
public class Config {

  /**
   * Name of the main preferences file, which holds nearly every per-user flag, counter and
   * timestamp below.
   */
  private static final String prefsName = "com.brarofen.phoenix2";

  /**
   * Name of the separate preferences file that replaceAllConfigStrings rewrites as a whole and the
   * getConfig* readers read.
   */
  private static final String configPrefsName = "com.brarofen.phoenix2.config";

  /**
   * Asset whose first line names the build channel; see readChannelFromAssets.
   */
  private static final String channelFileName = "channel.mf";

  /**
   * Channel value that isInternalChannel compares against; a match turns isInstPlayEnabled on
   * regardless of the beta flag.
   */
  private static final String internalChannelName = "wandoujia_internal";

  /**
   * Fallback channel returned whenever the channel asset is missing, unreadable or has an empty
   * first line.
   */
  private static final String debugChannelName = "wandoujia_debug";

  /**
   * Folder name that getExternalStorageAppDir places directly under the external storage root.
   */
  public static final String appNamespace = "wandoujia";

  private static final String dateFormat = "yyyy-MM-dd";

  private static final String firstStartKey = "IS_FIRST_START";
  private static final String isFncedKey = "KEY_IS_FNCED";
  private static final String clientIdKey = "CLIENT_ID";
  private static final String firstLaunchAppTimeKey = "first_launch_app_time";
  private static final String firstStartActivityKey = "IS_FIRST_START_ACTIVITY";
  private static final String needShowMustHaveKey = "NEED_SHOW_MUST_HAVE";
  private static final String activatedKey = "IS_ACTIVATED";
  private static final String firstShowConnectionTipsKey = "IS_FIRST_SHOW_CONNECTION_TIPS";
  private static final String lastNotifyPhotosyncDateKey = "LAST_NOTIFY_PHOTOSYNC_DATE";
  /**
   * Used only as a prefix: the guide number is appended, so guide 2 is stored under USER_GUIDE2.
   */
  private static final String userGuideKey = "USER_GUIDE";
  /**
   * Used only as a prefix: the card name is appended as is, so card "x" is stored under
   * USER_GUIDE_CARDx.
   */
  private static final String userGuideCardKey = "USER_GUIDE_CARD";
  private static final String crashCountKey = "CRASH_COUNT";
  private static final String appFirstSyncedKey = "IS_APP_FIRST_SYNCED";
  private static final String showPushAlertKey = "SHOW_PUSH_ALERT";
  private static final String lastDownloadUpdateVersionCodeKey = "LAST_DOWNLOAD_UPDATE_VERSION_CODE";
  private static final String firstChannelKey = "first_channel";
  private static final String pluginCachePathKey = "KEY_PLUGIN_CACHE_PATH";
  private static final String lastCoverUrlKey = "KEY_LAST_COVER_URL";
  private static final String lastLogUninstallTimeKey = "KEY_LAST_LOG_UNINSTALL_TIME";
  private static final String lastCheckRootTimeKey = "KEY_LAST_CHECK_ROOT_TIME";
  private static final String keyguardTurnedOnKey = "KEY_KEYGUARD_TURNED_ON";
  private static final String lastGarbageBackgroundScanTimeKey = "KEY_LAST_GARBAGE_BACKGROUND_SCAN_TIME";
  private static final String lastGarbageForegroundScanTimeKey = "KEY_LAST_GARBAGE_FOREGROUND_SCAN_TIME";
  private static final String hasEnteredCommunityKey = "KEY_HAS_ENTERED_COMMUNITY";
  private static final String hasFirstFinishedCleaningKey = "KEY_HAS_FIRST_FINISHED_CLEANING";
  private static final String hasShownCleanSuggestKey = "KEY_HAS_SHOWN_CLEAN_SUGGEST";
  private static final String cleanIgnoreDialogShownKey = "KEY_CLEAN_IGNORE_DIALOG_SHOWN";
  private static final String appInitDurationRecordTimeKey = "APP_INIT_DURATION_RECORD_TIME";
  private static final String latestSmsDateKey = "LATEST_SMS_DATE";
  private static final String needBindDownloadKey = "KEY_NEED_BIND_DOWNLOAD";
  private static final String lastFetchCommunityShowIndexTimeKey = "KEY_LAST_FETCH_COMMUNITY_SHOW_INDEX_TIME";
  private static final String lastFetchCommunitySubjectIdsTimeKey = "KEY_LAST_FETCH_COMMUNITY_SUBJECT_IDS_TIME";
  private static final String lastCheckUpgradeTimeKey = "LAST_CHECK_UPGRADE_TIME";
  private static final String communityGameSubjectIdsKey = "KEY_COMMUNITY_GAME_SUBJECT_IDS";
  private static final String communityVideoSubjectIdsKey = "KEY_COMMUNITY_VIDEO_SUBJECT_IDS";
  private static final String communityVideoRedspotShownIdsKey = "KEY_COMMUNITY_VIDEO_REDSPOT_SHOWN_IDS";
  private static final String communitySImageSizeKey = "KEY_COMMUNITY_S_IMAGE_SIZE";
  private static final String communityMImageSizeKey = "KEY_COMMUNITY_M_IMAGE_SIZE";
  private static final String isMultimediaLegalAcceptedKey = "KEY_IS_MULTIMEDIA_LEGAL_ACCEPTED";
  private static final String cleanShortcutGarbageSizeKey = "KEY_CLEAN_SHORTCUT_GARBAGE_SIZE";
  private static final String musicSubscribeDivisionShownTimesKey = "KEY_MUSIC_SUBSCRIBE_DIVISION_SHOWN_TIMES";
  private static final String musicSelectedProviderKey = "KEY_MUSIC_SELECTED_PROVIDER";
  private static final String draftAppCommentContentKey = "DRAFT_APP_COMMENT_CONTENT";
  private static final String draftAppCommentEnjoyKey = "DRAFT_APP_COMMENT_ENJOY";
  private static final String firstMusicPlayKey = "KEY_IS_FIRST_MUSIC_PLAY";
  /**
   * Prefix for per-tab string values; tab "home" is stored under KEY_TAB_CONFIG_home.
   */
  private static final String tabConfigPrefix = "KEY_TAB_CONFIG_";
  /**
   * Used alone as the global cache stamp and, with a tab name appended, as that tab's own stamp,
   * for example KEY_TAB_CONFIG_LAST_CACHE_TIMEhome.
   */
  private static final String tabConfigLastCacheTimeKey = "KEY_TAB_CONFIG_LAST_CACHE_TIME";
  private static final String firstSubscribeKey = "KEY_FIRST_SUBSCRIBE";
  private static final String firstSubscribeVerticalKey = "KEY_FIRST_SUBSCRIBE_VERTICAL";
  private static final String lastAlbumModelJsonKey = "KEY_LAST_ALBUM_MODEL_JSON";
  private static final String subscribeCategoryKey = "KEY_SUBSCRIBE_CATEGORY";
  private static final String firstVisitInstPlayKey = "KEY_FIRST_VISIT_INST_PLAY";
  private static final String instPlaySumKey = "KEY_INST_PLAY_SUM";
  private static final String instPlayBetaKey = "KEY_INST_PLAY_BETA";
  private static final String lastCacheSceneKey = "KEY_LAST_CACHE_SCENE";
  private static final String lastFetchSceneTimeKey = "KEY_LAST_FETCH_SCENE_TIME";
  private static final String lastCheckPreDownloadTimeKey = "KEY_LAST_CHECK_PRE_DOWNLOAD_TIME";
  private static final String instPlayTimesKey = "KEY_INST_PLAY_TIMES";
  private static final String firstLikeSongKey = "KEY_IS_FIRST_LIKE_SONG";
  private static final String launcherInWhitelistKey = "IS_LAUNCHER_IN_WIHTELIST";

  public static final String wdjAuthKey = "WDJ_AUTH";

  /**
   * Set by setContext. Both preference files, the internal files folder and the channel asset are
   * all reached through it, and getContext throws while it is unset.
   */
  private static Context context;

  private static final String accountGuideFlagKey = "ACCOUNT_GUIDE_FLAG";

  private static final String shortcutCreatedKey = "SHORTCUT_CREATED";
  private static final String shortcutExistedKey = "SHORTCUT_EXISTED";
  private static final String shortcutRecreatedKey = "SHORTCUT_RECREATED";

  private static final String upgradeNeedUninstallNotifyKey = "UPGRADE_NEED_UNINSTALL_NOTIFY";
  private static final String replaceCopyCatNotifyKey = "REPLACE_COPY_CAT_NOTIFY";

  private static final String userExternalStorageForCacheKey = "USER_EXTERNAL_STORAGE_FOR_CACHE";
  private static final String lastLaunchKey = "LAST_LAUNCH";
  private static final String mustHaveSuggestionShownTimesKey = "MUST_HAVE_SUGGESTION_SHOWN_TIMES";
  private static final String gameMustHaveSuggestionTimesKey = "SHOW_GAME_MAST_HAVE_SUGGESTION_TIMES";
  private static final String firstUseVideoSubscribeKey = "first_use_video_subscribe";
  private static final String timeShardVideosKey = "TIME_SHARD_VIDEOS";
  private static final String timeShardVideosDialogShownKey = "TIME_SHARD_VIDEOS_DIALOG_SHOWN";

  private static final String exitFreeTrafficAreaAlertKey = "ALERT_EXIT_FREE_TRAFFIC_AREA";
  private static final String cancelFreeTrafficTaskAlertKey = "ALERT_CANCEL_FREE_TRAFFIC_TASK";

  private static final String gamesHomepageClickCountKey = "GAMES_HOMEPAGE_CLICK_COUNT";
  private static final String onlineGamesAreaClickCountKey = "ONLINE_GAMES_AREA_CLICK_COUNT";
  private static final String gameVerticalLastDayVisitTimeKey = "GAME_VERTICAL_LAST_DAY_VISIT_TIME";
  private static final String gameVerticalVisitDayCountKey = "GAME_VERTICAL_VISIT_DAY_COUNT";

  private static final String videoShortcutDialogShownKey = "CREATE_VIDEO_SHORTCUT_DIALOG_SHOWN";

  private static final String ebookShortcutDialogShownKey = "CREATE_EBOOK_SHORTCUT_DIALOG_SHOWN";
  private static final String wallpaperShortcutDialogShownKey = "CREATE_WALLPAPER_SHORTCUT_DIALOG_SHOWN";
  /**
   * Holds the same text as wallpaperShortcutDialogShownKey, so the two wallpaper setters and the
   * two wallpaper getters all use one stored entry.
   */
  private static final String wallpaperShortcutDialogShownAltKey = "CREATE_WALLPAPER_SHORTCUT_DIALOG_SHOWN";

  private static final String userTicketsKey = "USER_TICKETS";
  private static final String showPushConfirmKey = "SHOW_PUSH_CONFIRM";
  private static final String videoCardViewShownKey = "KEY_SHOWN_VIDEO_CARD_VIEW";
  private static final String ebookUpdateAlertKey = "KEY_ALERT_EBOOK_UPDATE";
  private static final String ebookDownloadAlertKey = "KEY_ALERT_EBOOK_DOWNLOAD";
  private static final String ebookSubscribeGuideShownKey = "KEY_SHOWN_EBOOK_SUBSCRIBE_GUIDE_VIEW";
  private static final String ebookAlertNotShowAgainKey = "KEY_ALERT_EBOOK_NOT_SHOW_AGAIN";
  private static final String firstEbookSubscribeKey = "KEY_FIRST_EBOOK_SUBSCRIBE";
  private static final String firstMusicSubscribeKey = "KEY_FIRST_MUSIC_SUBSCRIBE";
  private static final String showEbookNewKey = "KEY_SHOW_EBOOK_NEW";
  private static final String showWallpaperNewKey = "KEY_SHOW_WALLPAPER_NEW";

  private static final String cloudGuideLaunchTimeKey = "KEY_CLOUD_GUIDE_LANUCH_TIME";
  private static final String videoGuideLaunchTimeKey = "KEY_VIDEO_GUIDE_LANUCH_TIME";

  /**
   * Starting value of the cloud guide countdown when nothing is stored;
   * decrementCloudGuideLaunchTime lowers it to zero and no further.
   */
  private static final int defaultCloudGuideLaunchTime = 4;
  /**
   * Starting value of the video guide countdown when nothing is stored, lowered the same way by
   * decrementVideoGuideLaunchTime.
   */
  private static final int defaultVideoGuideLaunchTime = 7;

  private static final String firstShowZeroflowSettingsKey = "FIRST_SHOW_ZEROFLOW_SETTINGS";

  private static final String hasSendShortcutDeletedLogKey = "HAS_SEND_SHORTCUT_DELETED_LOG";

  private static final String feedbackCategoryKey = "FEEDBACK_CATEGORY";
  private static final String feedbackChildrenCategoryKey = "FEEDBACK_CHILDREN_CATEGORY";

  private static final String paymentFeedbackCategoryKey = "PAYMENT_FEEDBACK_CATEGORY";
  private static final String paymentFeedbackChildrenCategoryKey = "PAYMENT_FEEDBACK_CHILDREN_CATEGORY";

  /**
   * Opened on first use inside getPrefs under the class lock and reused afterwards; it is never
   * reset, even if setContext is called again.
   */
  private static SharedPreferences prefs;
  /**
   * Opened on first use by getConfigPrefs and reached only through the config readers and
   * replaceAllConfigStrings.
   */
  private static SharedPreferences configPrefs;
  /**
   * getZeroFlowLowerLimit returns this when no limit is stored: 15 * 1024 * 1024 = 15,728,640
   * bytes.
   */
  private static final long defaultZeroFlowLowerLimit = 15 * 1024 * 1024;// 默认下载时的免流量大小是15M
  public static final String instPlayOfflineKey = "KEY_INST_PLAY_OFFLINE";

  /**
   * Channel recorded for this install. It is filled from shared settings or the asset on the first
   * getFirstChannel call and then returned as is.
   */
  private static String cachedFirstChannel = null;
  /**
   * Current channel from the asset. getChannel fills it, or getFirstChannel seeds it when that
   * method has to read the asset itself.
   */
  private static String cachedChannel = null;
  private static boolean cacheDirty = false;

  /** 预加载各配置表 */
  public static void preload() {
    // Forces both lazy files open now, so later accessors find them ready; this goes through
    // getContext and so needs setContext first.
    getPrefs();
    getConfigPrefs();
  }

  /**
   * Throws a RuntimeException instead of returning null, so a missing setContext call fails at the
   * first preference access rather than later.
   */
  public static Context getContext() {
    if (context == null) {
      throw new RuntimeException("need to call Config.setContext() at initialize stage");
    }
    return context;
  }

  /**
   * Stores the context as given. Files that were already opened keep using the context they were
   * opened with, because the cached preference fields are never cleared.
   */
  public static void setContext(Context appContext) {
    context = appContext;
  }

  /**
   * The check and the open both run under the Config class lock, so two threads racing on first
   * access get the same instance.
   */
  public static synchronized SharedPreferences getPrefs() {
    if (prefs == null) {
      prefs = openPrefs(prefsName);
    }
    return prefs;
  }

  /**
   * Same lazy pattern as getPrefs for the config file. It is private, so outside code reaches this
   * file only through the getConfig* readers and replaceAllConfigStrings.
   */
  private static synchronized SharedPreferences getConfigPrefs() {
    if (configPrefs == null) {
      configPrefs = openPrefs(configPrefsName);
    }
    return configPrefs;
  }

  /**
   * MODE_PRIVATE limits the file to this app's own user id.
   */
  private static SharedPreferences openPrefs(String name) {
    return getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
  }

  public static void setCacheDirty(boolean dirty) {
    cacheDirty = dirty;
  }

  public static boolean isLauncherInWhitelist() {
    return getPrefs().getBoolean(launcherInWhitelistKey, false);
  }

  public static void setLauncherInWhitelist(boolean inWhitelist) {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putBoolean(launcherInWhitelistKey, inWhitelist);
    EditorUtils.apply(editor);
  }

  /**
   * Defaults to true, so a fresh install reports a first start until setFirstStart(false) is
   * written.
   */
  public static boolean isFirstStart() {
    return Config.getPrefs().getBoolean(firstStartKey, true);
  }

  public static void setFirstStart(boolean isFirst) {
    SharedPreferences.Editor editor = Config.getPrefs().edit();
    editor.putBoolean(firstStartKey, isFirst);
    EditorUtils.apply(editor);
  }

  /**
   * Held in process memory only and never written to preferences, so it is 0 again after every
   * process start.
   */
  private static long cachedTime = 0;

  public static long getCachedTime() {
    return cachedTime;
  }

  public static void setCachedTime(long time) {
    cachedTime = time;
  }

  /**
   * Only delegates to EditorUtils.apply. Setters that call this and setters that call
   * EditorUtils.apply directly therefore share one write path.
   */
  @TargetApi(Build.VERSION_CODES.GINGERBREAD)
  public static void commitEditor(Editor editor) {
    EditorUtils.apply(editor);
  }

  /**
   * Handles String only: it returns the stored text, or "" when the key is absent, and returns
   * null for any other class. A key holding a non-string value makes getString throw
   * ClassCastException.
   */
  @SuppressWarnings("unchecked")
  public static <T> T getValueByClass(String key, Class<T> c) {
    if (String.class.equals(c)) {
      return (T) Config.getPrefs().getString(key, "");
    }
    return null;
  }

  /**
   * Writes any key into the main file. A key equal to one of the constants above overwrites that
   * setting.
   */
  public static void setString(String key, String value) {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putString(key, value);
    EditorUtils.apply(editor);
  }

  /**
   * Replaces the config file with the map. An editor applies clear() before its puts regardless of
   * call order, so the file ends up with exactly the map's entries. An empty map leaves the file
   * empty, and a null map throws before anything is written.
   */
  public static void replaceAllConfigStrings(Map<String, String> map) {
    SharedPreferences.Editor editor = getConfigPrefs().edit();
    editor.clear();

    for (Entry<String, String> entry : map.entrySet()) {
      editor.putString(entry.getKey(), entry.getValue());
    }

    EditorUtils.apply(editor);
  }

  /**
   * An absent key reads as "", never null.
   */
  public static String getConfigString(String key) {
    return getConfigPrefs().getString(key, "");
  }

  /**
   * A stored value is returned even when it is empty; defaultValue is used only when the key is
   * absent.
   */
  public static String getConfigStringOrDefault(String key, String defaultValue) {
    return getConfigPrefs().getString(key, defaultValue);
  }

  /**
   * Boolean.parseBoolean is true only for "true" in any letter case, so "TRUE" gives true while
   * "yes" or "1" gives false. The default is converted to text first, which throws
   * NullPointerException when defaultValue is null.
   */
  public static boolean getConfigBooleanOr(String key, Boolean defaultValue) {
    String value = Config.getConfigPrefs().getString(key, defaultValue.toString());
    return Boolean.parseBoolean(value);
  }

  /**
   * An absent key falls back to the default's text and parses back to that default. A stored "12"
   * gives 12, while "abc" or "1.5" throws NumberFormatException and returns defaultValue.
   */
  public static int getConfigIntOr(String key, int defaultValue) {
    try {
      return Integer.parseInt(Config.getConfigPrefs().getString(key, Integer.toString(defaultValue)));
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  /**
   * The key is the guide prefix plus k, so k = 3 reads USER_GUIDE3. A guide that was never set
   * reads false.
   */
  public static boolean isUserGuideShown(int k) {
    return Config.getPrefs().getBoolean(userGuideKey + k, false);
  }

  /**
   * Uses a literal key that getZeroFlowLowerLimit and clearZeroFlowLowerLimit repeat; all three
   * must stay spelled alike.
   */
  public static void setZeroFlowLowerLimit(long value) {
    SharedPreferences.Editor editor = Config.getPrefs().edit();
    editor.putLong("zero_flow_download_lower_limit", value);
    EditorUtils.apply(editor);
  }

  /**
   * Falls back to defaultZeroFlowLowerLimit when nothing is stored, including after
   * clearZeroFlowLowerLimit.
   */
  public static long getZeroFlowLowerLimit() {
    return Config.getPrefs().getLong("zero_flow_download_lower_limit", defaultZeroFlowLowerLimit);
  }

  /**
   * Removes the key instead of writing the default, so the getter falls back to whatever
   * defaultZeroFlowLowerLimit holds at read time.
   */
  public static void clearZeroFlowLowerLimit() {
    SharedPreferences.Editor editor = Config.getPrefs().edit();
    EditorUtils.apply(editor.remove("zero_flow_download_lower_limit"));
  }

  public static void setPatchUpgradeSaveTrafficSize(long size) {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putLong("PATCH_UPGRADE_SAVE_TRAFFIC_SIZE", size);
    EditorUtils.apply(editor);
  }

  /**
   * -1 means no size has been stored yet.
   */
  public static long getPatchUpgradeSaveTrafficSize() {
    return getPrefs().getLong("PATCH_UPGRADE_SAVE_TRAFFIC_SIZE", -1);
  }

  public static void setLastWifiIp(String ip) {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putString("LAST_WIFI_IP", ip);
    EditorUtils.apply(editor);
  }

  public static String getLastWifiIp() {
    return getPrefs().getString("LAST_WIFI_IP", "");
  }

  public static void setLastCheckUpgradeTime(long millis) {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putLong(lastCheckUpgradeTimeKey, millis);
    EditorUtils.apply(editor);
  }

  public static long getLastCheckUpgradeTime() {
    return getPrefs().getLong(lastCheckUpgradeTimeKey, 0);
  }

  /**
   * Non-payment shortcut to the boolean overload below; the three shortcuts after it follow the
   * same pattern.
   */
  public static String getFeedbackCategory() {
    return getFeedbackCategory(false);
  }

  public static void setFeedbackCategory(String category) {
    setFeedbackCategory(false, category);
  }

  public static String getFeedbackChildrenCategory() {
    return getFeedbackChildrenCategory(false);
  }

  /**
   * Writes the non-payment children-category entry, which getFeedbackChildrenCategory() returns.
   * The top-level category is written by setFeedbackCategory instead.
   */
  public static void setFeedbackCategoryValue(String category) {
    setFeedbackChildrenCategory(false, category);
  }

  /**
   * isPayment selects one of two independent key pairs, so payment and general feedback choices
   * never overwrite each other. Absent values read as "".
   */
  public static String getFeedbackCategory(boolean isPayment) {
    final String key = isPayment ? paymentFeedbackCategoryKey : feedbackCategoryKey;
    return getPrefs().getString(key, "");
  }

  public static void setFeedbackCategory(boolean isPayment, String category) {
    final String key = isPayment ? paymentFeedbackCategoryKey : feedbackCategoryKey;
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putString(key, category);
    EditorUtils.apply(editor);
  }

  public static String getFeedbackChildrenCategory(boolean isPayment) {
    final String key = isPayment ? paymentFeedbackChildrenCategoryKey : feedbackChildrenCategoryKey;
    return getPrefs().getString(key, "");
  }

  public static void setFeedbackChildrenCategory(boolean isPayment, String childrenCategory) {
    final String key = isPayment ? paymentFeedbackChildrenCategoryKey : feedbackChildrenCategoryKey;
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putString(key, childrenCategory);
    EditorUtils.apply(editor);
  }

  /**
   * 0 means no first launch time was stored.
   */
  public static long getFirstLaunchAppTime() {
    return getPrefs().getLong(firstLaunchAppTimeKey, 0l);
  }

  public static void setFirstLaunchAppTime(long time) {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putLong(firstLaunchAppTimeKey, time);
    EditorUtils.apply(editor);
  }

  public static void setFirstStartActivity(boolean isFirst) {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putBoolean(firstStartActivityKey, isFirst);
    EditorUtils.apply(editor);
  }

  /**
   * Defaults to true. It is independent of isFirstStart and isFirstStartUi, which each use their
   * own key.
   */
  public static boolean isFirstStartActivity() {
    return getPrefs().getBoolean(firstStartActivityKey, true);
  }

  public static void setNeedShowMustHave(boolean needShow) {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putBoolean(needShowMustHaveKey, needShow);
    EditorUtils.apply(editor);
  }

  public static boolean isNeedShowMustHave() {
    return getPrefs().getBoolean(needShowMustHaveKey, true);
  }

  public static void setActivated(boolean isActivate) {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putBoolean(activatedKey, isActivate);
    EditorUtils.apply(editor);
  }

  public static boolean isActivated() {
    return Config.getPrefs().getBoolean(activatedKey, false);
  }

  public static void setFirstShowConnectionTips(boolean isFirstShow) {
    SharedPreferences.Editor editor = Config.getPrefs().edit();
    editor.putBoolean(firstShowConnectionTipsKey, isFirstShow);
    EditorUtils.apply(editor);
  }

  public static boolean isFirstShowConnectionTips() {
    return Config.getPrefs().getBoolean(firstShowConnectionTipsKey, true);
  }

  public static void setLatestSmsDate(long date) {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putLong(latestSmsDateKey, date);
    EditorUtils.apply(editor);
  }

  public static long getLatestSmsDate() {
    return getPrefs().getLong(latestSmsDateKey, 0);
  }

  /**
   * Returns null, not "", when no client id is stored, so callers must check for null.
   */
  public static String getClientId() {
    return getPrefs().getString(clientIdKey, null);
  }

  public static void setShortcutCreated(boolean created) {
    Editor editor = Config.getPrefs().edit();
    editor.putBoolean(shortcutCreatedKey, created);
    EditorUtils.apply(editor);
  }

  public static boolean isShortcutCreated() {
    return Config.getPrefs().getBoolean(shortcutCreatedKey, false);
  }

  public static void setCrashCount(int count) {
    Editor editor = Config.getPrefs().edit();
    editor.putInt(crashCountKey, count);
    EditorUtils.apply(editor);
  }

  /**
   * 0 when unset. setCrashCount stores the value it is given, so counting up requires reading this
   * getter first.
   */
  public static int getCrashCount() {
    return Config.getPrefs().getInt(crashCountKey, 0);
  }

  /**
   * Folder names looked up by ContentDir.ordinal(), so their order must match the enum: there are
   * 17 names for 17 constants. MUSIC (ordinal 1) maps to "music" and CONFIG (ordinal 8) maps to
   * ".config". A new enum constant without a name here makes the lookups throw
   * ArrayIndexOutOfBoundsException.
   */
  private static final String[] contentDirNames = new String[] {"app", "music", "video", "image", "book", "backup",
      "diagnosis", "export", ".config", ".md5", "data", ".client", "capture", "wandoujia photos", "misc", "mario",
      "community"};

  /**
   * Each constant takes its folder name from contentDirNames by position, so reordering the
   * constants changes which folder each one uses on disk.
   */
  public static enum ContentDir {
    APP, MUSIC, VIDEO, IMAGE, BOOK, BACKUP, DIAGNOSIS, EXPORT, CONFIG, MD5, DATA, CLIENT, CAPTURE, PHOTOSYNC, MISC, MARIO, COMMUNITY
  }

  /**
   * Returns the app folder under external storage with a trailing slash, creating it when missing.
   * It returns null when the state check throws, when storage is not mounted, or when mkdirs
   * fails.
   */
  public static String getExternalStorageAppDir() {
    boolean mounted;
    try {
      // A failure in the state check is printed and treated like unmounted storage, so it never
      // reaches the caller.
      mounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
    if (!mounted) {
      return null;
    }

    String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + appNamespace + "/";
    File storageDirFile = new File(storageDir);
    // exists() is checked before mkdirs() because mkdirs returns false for a folder that already
    // exists, which would otherwise be read as a failure.
    if (!storageDirFile.exists()) {
      if (!storageDirFile.mkdirs()) {
        return null;
      }
    }

    return storageDir;
  }

  /**
   * Appends the content folder to the app folder, so MUSIC gives <external
   * root>/<appNamespace>/music/, and creates it when missing. It returns null when the app folder
   * is unavailable or the subfolder cannot be made.
   */
  public static String getExternalContentDir(Config.ContentDir contentDir) {
    String storageDir = Config.getExternalStorageAppDir();
    if (!TextUtils.isEmpty(storageDir)) {
      storageDir += Config.contentDirNames[contentDir.ordinal()] + "/";
      File storageDirFile = new File(storageDir);
      if (!storageDirFile.exists()) {
        if (!storageDirFile.mkdirs()) {
          return null;
        }
      }
      return storageDir;
    }
    return null;
  }

  /**
   * Same layout under the app's private files folder. The path from getFilesDir has no trailing
   * slash, so a "/" is added before the folder name.
   */
  public static String getInternalContentDir(Config.ContentDir contentDir) {
    String storageDir = getContext().getFilesDir().getAbsolutePath();
    if (!TextUtils.isEmpty(storageDir)) {
      storageDir += "/" + Config.contentDirNames[contentDir.ordinal()] + "/";
      File storageDirFile = new File(storageDir);
      if (!storageDirFile.exists()) {
        if (!storageDirFile.mkdirs()) {
          return null;
        }
      }
      return storageDir;
    }
    return null;
  }

  /**
   * Prefers the external folder when it is non-empty and StorageUtils.isWritable accepts it, and
   * otherwise falls back to the internal folder, which can also be null. The external lookup runs
   * first and may create its folder even when the internal one ends up being used.
   */
  public static String getContentDir(Config.ContentDir contentDir) {
    String storageDir = getExternalContentDir(contentDir);
    if (!TextUtils.isEmpty(storageDir) && StorageUtils.isWritable(storageDir)) {
      return storageDir;
    } else {
      return getInternalContentDir(contentDir);
    }
  }

  /**
   * false removes the key instead of storing false, so hasKey reports it as absent afterwards.
   */
  public static void setAppFirstSynced(boolean synced) {
    Editor editor = Config.getPrefs().edit();
    if (synced) {
      editor.putBoolean(appFirstSyncedKey, true);
    } else {
      editor.remove(appFirstSyncedKey);
    }
    EditorUtils.apply(editor);
  }

  /**
   * Both push prompts default to true until a false is stored.
   */
  public static boolean isShowPushAlert() {
    return Config.getPrefs().getBoolean(showPushAlertKey, true);
  }

  public static void setShowPushAlert(boolean show) {
    Editor editor = Config.getPrefs().edit();
    editor.putBoolean(showPushAlertKey, show);
    EditorUtils.apply(editor);
  }

  public static boolean isShowPushConfirm() {
    return Config.getPrefs().getBoolean(showPushConfirmKey, true);
  }

  public static void setShowPushConfirm(boolean show) {
    Editor editor = Config.getPrefs().edit();
    editor.putBoolean(showPushConfirmKey, show);
    EditorUtils.apply(editor);
  }

  public static void setLastDownloadUpdateVersionCode(String versionCode) {
    Editor editor = Config.getPrefs().edit();
    editor.putString(lastDownloadUpdateVersionCodeKey, versionCode);
    EditorUtils.apply(editor);
  }

  public static String getLastDownloadUpdateVersionCode() {
    return Config.getPrefs().getString(lastDownloadUpdateVersionCodeKey, "");
  }

  public static boolean hasAccountGuideFlag() {
    String guide = Config.getPrefs().getString(accountGuideFlagKey, "");
    return !TextUtils.isEmpty(guide);
  }

  /**
   * Shared settings are checked first. Only when they hold nothing is the asset read; that value
   * is written back to shared settings and also seeded into cachedChannel, so getChannel skips its
   * own read. readChannelFromAssets never returns an empty value, so after one call the cache is
   * set and later calls return it directly.
   */
  public static synchronized String getFirstChannel(Context context) {
    if (TextUtils.isEmpty(cachedFirstChannel)) {
      cachedFirstChannel = SharedSettings.getInstance().getString(firstChannelKey, "");
      if (TextUtils.isEmpty(cachedFirstChannel)) {
        cachedFirstChannel = readChannelFromAssets();
        cachedChannel = cachedFirstChannel;
        SharedSettings.getInstance().putString(firstChannelKey, cachedFirstChannel);
      }
    }
    return cachedFirstChannel;
  }

  /**
   * Reads the asset only while the cache is empty, and getFirstChannel may already have filled it.
   * Both methods lock the Config class, so they never read the asset at the same time.
   */
  public static synchronized String getChannel() {
    if (TextUtils.isEmpty(cachedChannel)) {
      cachedChannel = readChannelFromAssets();
    }
    return cachedChannel;
  }

  /**
   * Only the first line of the asset counts. An empty first line, a missing file or any read error
   * all give debugChannelName, so the result is never null or empty.
   */
  private static String readChannelFromAssets() {
    BufferedReader br = null;
    try {
      AssetManager assetMgr = getContext().getAssets();
      br = new BufferedReader(new InputStreamReader(assetMgr.open(channelFileName)));
      String channel = br.readLine();
      if (TextUtils.isEmpty(channel)) {
        return debugChannelName;
      } else {
        return channel;
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // Runs on every path, including the early returns above. br is still null here when
      // assetMgr.open threw.
      IoUtils.closeQuietly(br);
    }
    return debugChannelName;
  }

  public static boolean isBuildDebugFlag() {
    return buildDebugFlag;
  }

  private static boolean buildDebugFlag = false;
  private static final String savedAppNamesKey = "SAVED_APP_NAMES";

  public static String getSavedAppNames() {
    return getPrefs().getString(savedAppNamesKey, "");
  }

  public static String getGpuInfo() {
    return getPrefs().getString("GPU_INFO", "");
  }


  /**
   * Writes under the Config class lock, the same monitor the synchronized static methods here
   * hold; getSavedAppNames reads without that lock.
   */
  public static void setSavedAppNames(String savedAppNames) {
    synchronized (Config.class) {
      Config.setString(savedAppNamesKey, savedAppNames);
    }
  }

  private static final String firstStartUiKey = "FIRST_START_UI";

  /**
   * Defaults to true and uses its own key, separate from isFirstStart and isFirstStartActivity.
   */
  public static boolean isFirstStartUi() {
    return getPrefs().getBoolean(firstStartUiKey, true);
  }

  public static void setFirstStartUi(boolean flag) {
    SharedPreferences.Editor editor = Config.getPrefs().edit();
    editor.putBoolean(firstStartUiKey, flag);
    EditorUtils.apply(editor);
  }

  public static boolean isFirstShowZeroflowSettings() {
    return getPrefs().getBoolean(firstShowZeroflowSettingsKey, true);
  }

  public static void setFirstShowZeroflowSettings(boolean flag) {
    SharedPreferences.Editor editor = Config.getPrefs().edit();
    editor.putBoolean(firstShowZeroflowSettingsKey, flag);
    EditorUtils.apply(editor);
  }

  /**
   * Always writes true. setUserGuide can write either value to the same key, so setUserGuide(3,
   * false) undoes setUserGuideShown(3).
   */
  public static void setUserGuideShown(int k) {
    SharedPreferences.Editor editor = Config.getPrefs().edit();
    editor.putBoolean(userGuideKey + k, true);
    EditorUtils.apply(editor);
  }

  public static void setUserGuide(int k, boolean isGuide) {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putBoolean(userGuideKey + k, isGuide);
    EditorUtils.apply(editor);
  }

  /**
   * The card name is appended to the prefix unchanged; cards never marked read false.
   */
  public static boolean isUserGuideCardShown(String k) {
    return getPrefs().getBoolean(userGuideCardKey + k, false);
  }

  public static void setUserGuideCardShown(String k) {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putBoolean(userGuideCardKey + k, true);
    EditorUtils.apply(editor);
  }

  public static void setUpgradeNeedUninstallNotify(boolean needNotify) {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putBoolean(upgradeNeedUninstallNotifyKey, needNotify);
    EditorUtils.apply(editor);
  }

  public static boolean isUpgradeNeedUninstallNotify() {
    return getPrefs().getBoolean(upgradeNeedUninstallNotifyKey, true);
  }

  public static void setReplaceCopyCatNotify(boolean needNotify) {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putBoolean(replaceCopyCatNotifyKey, needNotify);
    EditorUtils.apply(editor);
  }

  public static boolean isReplaceCopyCatNotify() {
    return getPrefs().getBoolean(replaceCopyCatNotifyKey, true);
  }

  /**
   * Reads false when unset, which looks the same as a stored false;
   * hasUserExternalStorageForCacheSetting tells the two apart.
   */
  public static boolean isUserExternalStorageForCache() {
    return getPrefs().getBoolean(userExternalStorageForCacheKey, false);
  }

  public static void setUserExternalStorageForCache(boolean flag) {
    SharedPreferences.Editor editor = Config.getPrefs().edit();
    editor.putBoolean(userExternalStorageForCacheKey, flag);
    EditorUtils.apply(editor);
  }

  /**
   * True as soon as any value has been stored, including false.
   */
  public static boolean hasUserExternalStorageForCacheSetting() {
    return getPrefs().contains(userExternalStorageForCacheKey);
  }

  private static final String gpuVersionIntKey = "GPU_VERSION_INT";
  private static final String glVersionKey = "GL_VERSION";
  private static final String glVendorKey = "GL_VENDOR";
  private static final String glRendererKey = "GL_RENDERER";

  /**
   * -1 when no version is stored.
   */
  public static int getGpuVersionInt(Context context) {
    return getPrefs().getInt(gpuVersionIntKey, -1);
  }

  public static String getGlVersion() {
    return getPrefs().getString(glVersionKey, "");
  }

  public static void setGlVersion(String version) {
    Editor editor = getPrefs().edit();
    editor.putString(glVersionKey, version);
    EditorUtils.apply(editor);
  }

  public static void setGlVendor(String vendor) {
    Editor editor = getPrefs().edit();
    editor.putString(glVendorKey, vendor);
    EditorUtils.apply(editor);
  }

  public static void setGlRenderer(String renderer) {
    Editor editor = getPrefs().edit();
    editor.putString(glRendererKey, renderer);
    EditorUtils.apply(editor);
  }

  public static String getGlVendor() {
    return getPrefs().getString(glVendorKey, "");
  }

  public static String getGlRenderer() {
    return getPrefs().getString(glRendererKey, "");
  }

  public static void setGpuVersionInt(Context context, int version) {
    Editor editor = getPrefs().edit();
    editor.putInt(gpuVersionIntKey, version);
    EditorUtils.apply(editor);
  }

  private static final String showedWifiIpsKey = "SHOWED_WIFI_IPS";

  public static void setShowedWifiIps(Set<String> showedWifiIps) {
    Editor editor = getPrefs().edit();
    editor.putString(showedWifiIpsKey, showedWifiIps == null ? "" : TextUtils.join(",", showedWifiIps
        .toArray(new String[] {})));
    EditorUtils.apply(editor);
  }

  /**
   * Always returns a new mutable HashSet. It is empty when nothing or "" is stored, and otherwise
   * holds the comma-separated pieces with duplicates merged.
   */
  public static Set<String> getShowedWifiIps() {
    String ipStr = getPrefs().getString(showedWifiIpsKey, "");
    if (TextUtils.isEmpty(ipStr)) {
      return new HashSet<String>();
    } else {
      return new HashSet<String>(Arrays.asList(ipStr.split(",")));
    }
  }

  /**
   * The key is the decimal text of time, so time 1000 is stored under "1000" in the main file
   * beside the named keys.
   */
  public static void setCountByTime(long time, int count) {
    Editor editor = getPrefs().edit();
    editor.putInt(String.valueOf(time), count);
    EditorUtils.apply(editor);
  }

  /**
   * 0 when no count is stored for that exact time value.
   */
  public static int getCountByTime(long time) {
    return getPrefs().getInt(String.valueOf(time), 0);
  }

  /**
   * Writes the ids comma-separated with no trailing comma, so [3, 5] becomes "3,5" and an empty
   * list becomes "". A null list throws NullPointerException.
   */
  public static void setUserTickets(List<Long> userTickets) {
    Iterator<Long> it = userTickets.iterator();
    StringBuilder sb = new StringBuilder();

    while (it.hasNext()) {
      sb.append(it.next());
      if (it.hasNext()) {
        sb.append(",");
      }
    }
    Editor editor = getPrefs().edit();
    editor.putString(userTicketsKey, sb.toString());
    EditorUtils.apply(editor);
  }

  /**
   * An absent or empty value gives an empty list. Each comma-separated piece is parsed with
   * Long.parseLong.
   */
  public static List<Long> getUserTickets() {
    String tickets = getPrefs().getString(userTicketsKey, null);
    List<Long> userTickets = new ArrayList<Long>();
    if (!TextUtils.isEmpty(tickets)) {
      String[] split = tickets.split(",");
      for (int i = 0; i < split.length; i++) {
        // A piece that is not a valid long throws NumberFormatException out of this method; for
        // example "3,,5" yields an empty middle piece.
        userTickets.add(Long.parseLong(split[i]));
      }
    }
    return userTickets;
  }

  public static void setLastLaunch(long time) {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putLong(lastLaunchKey, time);
    Config.commitEditor(editor);
  }

  public static long getLastLaunch() {
    return getPrefs().getLong(lastLaunchKey, 0);
  }

  public static void setMustHaveSuggestionShownTimes(int times) {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putInt(mustHaveSuggestionShownTimesKey, times);
    Config.commitEditor(editor);
  }

  public static int getMustHaveSuggestionShownTimes() {
    return getPrefs().getInt(mustHaveSuggestionShownTimesKey, 0);
  }

  public static void setGameMustHaveSuggestionTimes(int times) {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putInt(gameMustHaveSuggestionTimesKey, times);
    Config.commitEditor(editor);
  }

  public static int getGameMustHaveSuggestionTimes() {
    return getPrefs().getInt(gameMustHaveSuggestionTimesKey, 0);
  }

  public static boolean isFirstUseVideoSubscribe() {
    return getPrefs().getBoolean(firstUseVideoSubscribeKey, true);
  }

  /**
   * Stores false instead of removing the key, because the getter defaults to true and removal
   * would bring true back.
   */
  public static void clearFirstUseVideoSubscribe() {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putBoolean(firstUseVideoSubscribeKey, false);
    Config.commitEditor(editor);
  }

  /**
   * Reads the set, adds the name and rewrites it as JSON. getTimeShardVideos can return null when
   * nothing is stored, so a new set is made here. A name already present leaves the set unchanged,
   * but the entry is still rewritten.
   */
  public static void addTimeShardVideo(String packageName) {
    Set<String> timeShardSet = getTimeShardVideos();
    if (timeShardSet == null) {
      timeShardSet = new HashSet<String>();
    }
    timeShardSet.add(packageName);

    SharedPreferences.Editor editor = getPrefs().edit();
    Gson gson = new Gson();
    String timeShardSetJson = gson.toJson(timeShardSet);
    editor.putString(timeShardVideosKey, timeShardSetJson);
    Config.commitEditor(editor);
  }

  /**
   * Gson parses the stored JSON into the runtime class of the empty set, which is HashSet. An
   * empty stored string makes Gson return null, so callers get null, not an empty set, when
   * nothing is saved. Malformed JSON is printed, and the empty set created before the parse is
   * returned.
   */
  public static Set<String> getTimeShardVideos() {
    String timeShardSetJson = getPrefs().getString(timeShardVideosKey, "");

    Set<String> timeShardSet = new HashSet<String>();
    try {
      Gson gson = new Gson();
      timeShardSet = gson.fromJson(timeShardSetJson, timeShardSet.getClass());
    } catch (JsonSyntaxException e) {
      e.printStackTrace();
    }
    return timeShardSet;
  }

  /**
   * After removal the getter reads "" again and returns null.
   */
  public static void clearTimeShardVideos() {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.remove(timeShardVideosKey);
    Config.commitEditor(editor);
  }

  public static void markTimeShardVideosDialogShown() {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putBoolean(timeShardVideosDialogShownKey, true);
    Config.commitEditor(editor);
  }

  public static boolean isTimeShardVideosDialogShown() {
    return getPrefs().getBoolean(timeShardVideosDialogShownKey, false);
  }

  public static void setExitFreeTrafficArea(boolean exitFreeTrafficArea) {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putBoolean(exitFreeTrafficAreaAlertKey, exitFreeTrafficArea);
    Config.commitEditor(editor);
  }

  /**
   * Both free-traffic alerts default to true until a false is stored.
   */
  public static boolean isExitFreeTrafficArea() {
    return getPrefs().getBoolean(exitFreeTrafficAreaAlertKey, true);
  }

  public static void setCancelFreeTrafficTask(boolean cancelFreeTrafficTask) {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putBoolean(cancelFreeTrafficTaskAlertKey, cancelFreeTrafficTask);
    Config.commitEditor(editor);
  }

  public static boolean isCancelFreeTrafficTask() {
    return getPrefs().getBoolean(cancelFreeTrafficTaskAlertKey, true);
  }

  public static int getGamesHomepageClickCount() {
    return getPrefs().getInt(gamesHomepageClickCountKey, 0);
  }

  /**
   * Reads the current count and stores one more, so 4 becomes 5. Unlike incrementInstPlaySum, it
   * does not hold the class lock.
   */
  public static void incrementGamesHomepageClickCount() {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putInt(gamesHomepageClickCountKey, getGamesHomepageClickCount() + 1);
    Config.commitEditor(editor);
  }

  public static int getOnlineGamesAreaClickCount() {
    return getPrefs().getInt(onlineGamesAreaClickCountKey, 0);
  }

  public static void incrementOnlineGamesAreaClickCount() {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putInt(onlineGamesAreaClickCountKey, getOnlineGamesAreaClickCount() + 1);
    Config.commitEditor(editor);
  }

  /**
   * Returns the stored day count plus one, so an unset counter reports 1.
   */
  public static long getGameVerticalVisitDayCount() {
    return getPrefs().getLong(gameVerticalVisitDayCountKey, 0) + 1;
  }

  /**
   * Counts visit days spaced at least TimeConstants.DAY apart. The first call only records the
   * time, and a call less than a day after the recorded time does nothing. Otherwise it moves the
   * recorded time to now and stores getGameVerticalVisitDayCount(), the stored count plus one.
   * Example: with a stored count of 0, a visit 30 hours later stores 1, and the getter then
   * reports 2.
   */
  public static void recordGameVerticalVisit() {
    long now = System.currentTimeMillis();
    long lastVisit = getPrefs().getLong(gameVerticalLastDayVisitTimeKey, 0);
    if (lastVisit == 0) {
      SharedPreferences.Editor editor = getPrefs().edit();
      editor.putLong(gameVerticalLastDayVisitTimeKey, now);
      Config.commitEditor(editor);
      return;
    }

    long gap = now - lastVisit;
    // The gap is measured from the last recorded visit, not from midnight, so visits at 23:00 and
    // at 01:00 the next day fall within one gap.
    if (gap < TimeConstants.DAY) {
      return;
    }

    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putLong(gameVerticalLastDayVisitTimeKey, now);
    editor.putLong(gameVerticalVisitDayCountKey, getGameVerticalVisitDayCount());
    Config.commitEditor(editor);
  }

  public static void setCreateVideoShortcutDialogShown() {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putBoolean(videoShortcutDialogShownKey, true);
    Config.commitEditor(editor);
  }

  public static boolean isCreateVideoShortcutDialogShown() {
    return getPrefs().getBoolean(videoShortcutDialogShownKey, false);
  }

  public static void setCreateEbookShortcutDialogShown() {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putBoolean(ebookShortcutDialogShownKey, true);
    Config.commitEditor(editor);
  }

  public static boolean isCreateEbookShortcutDialogShown() {
    return getPrefs().getBoolean(ebookShortcutDialogShownKey, false);
  }

  public static void markWallpaperShortcutDialogShown() {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putBoolean(wallpaperShortcutDialogShownKey, true);
    Config.commitEditor(editor);
  }

  /**
   * Writes the same entry as markWallpaperShortcutDialogShown, because both key constants hold the
   * same text.
   */
  public static void setWallpaperShortcutShown() {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putBoolean(wallpaperShortcutDialogShownAltKey, true);
    Config.commitEditor(editor);
  }

  public static boolean isCreateWallpaperShortcutDialogShown() {
    return getPrefs().getBoolean(wallpaperShortcutDialogShownKey, false);
  }

  /**
   * Reads the same entry as isCreateWallpaperShortcutDialogShown.
   */
  public static boolean isWallpaperShortcutDialogShown() {
    return getPrefs().getBoolean(wallpaperShortcutDialogShownAltKey, false);
  }

  public static void setDraftAppCommentContent(String content) {
    Editor editor = getPrefs().edit();
    editor.putString(draftAppCommentContentKey, content);
    commitEditor(editor);
  }

  /**
   * null, not "", when no draft is stored; the same holds for the enjoy draft below.
   */
  public static String getDraftAppCommentContent() {
    return getPrefs().getString(draftAppCommentContentKey, null);
  }

  public static void setDraftAppCommentEnjoy(String enjoy) {
    Editor editor = getPrefs().edit();
    editor.putString(draftAppCommentEnjoyKey, enjoy);
    commitEditor(editor);
  }

  public static String getDraftAppCommentEnjoy() {
    return getPrefs().getString(draftAppCommentEnjoyKey, null);
  }

  public static long getAppInitDurationRecordTime() {
    return getPrefs().getLong(appInitDurationRecordTimeKey, 0l);
  }

  public static void setAppInitDurationRecordTime(long time) {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putLong(appInitDurationRecordTimeKey, time);
    commitEditor(editor);
  }

  public static void markVideoCardViewShown() {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putBoolean(videoCardViewShownKey, true);
    commitEditor(editor);
  }

  public static boolean isVideoCardViewShown() {
    return getPrefs().getBoolean(videoCardViewShownKey, false);
  }

  public static boolean isEbookUpdateAlertEnabled() {
    return getPrefs().getBoolean(ebookUpdateAlertKey, true);
  }

  public static void setEbookUpdateAlert(boolean enabled) {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putBoolean(ebookUpdateAlertKey, enabled);
    commitEditor(editor);
  }

  public static boolean isEbookDownloadAlertEnabled() {
    return getPrefs().getBoolean(ebookDownloadAlertKey, true);
  }

  public static void setEbookDownloadAlert(boolean enabled) {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putBoolean(ebookDownloadAlertKey, enabled);
    commitEditor(editor);
  }

  public static boolean isEbookSubscribeGuideShown() {
    return getPrefs().getBoolean(ebookSubscribeGuideShownKey, false);
  }

  public static void markEbookSubscribeGuideShown() {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putBoolean(ebookSubscribeGuideShownKey, true);
    commitEditor(editor);
  }

  public static boolean isEbookAlertNotShowAgain() {
    return getPrefs().getBoolean(ebookAlertNotShowAgainKey, false);
  }

  public static void setEbookAlertNotShowAgain() {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putBoolean(ebookAlertNotShowAgainKey, true);
    commitEditor(editor);
  }

  public static boolean isFirstEbookSubscribe() {
    return getPrefs().getBoolean(firstEbookSubscribeKey, true);
  }

  /**
   * Stores false instead of removing the key, since removal would bring back the default of true;
   * clearFirstMusicSubscribe does the same.
   */
  public static void clearFirstEbookSubscribe() {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putBoolean(firstEbookSubscribeKey, false);
    commitEditor(editor);
  }

  public static boolean isFirstMusicSubscribe() {
    return getPrefs().getBoolean(firstMusicSubscribeKey, true);
  }
  
  public static void clearFirstMusicSubscribe() {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putBoolean(firstMusicSubscribeKey, false);
    commitEditor(editor);
  }
  
  public static boolean isShowEbookNew() {
    return getPrefs().getBoolean(showEbookNewKey, true);
  }

  public static void setShowEbookNew(boolean show) {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putBoolean(showEbookNewKey, show);
    commitEditor(editor);
  }

  public static boolean isShowWallpaperNew() {
    return getPrefs().getBoolean(showWallpaperNewKey, true);
  }

  public static void setShowWallpaperNew(boolean show) {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putBoolean(showWallpaperNewKey, show);
    commitEditor(editor);
  }

  /**
   * Starts at defaultCloudGuideLaunchTime, 4, when unset.
   */
  public static int getCloudGuideLaunchTime() {
    return getPrefs().getInt(cloudGuideLaunchTimeKey, defaultCloudGuideLaunchTime);
  }

  /**
   * Counts down but never below zero. Unset reads 4 and stores 3, and after four calls the value
   * is 0 and later calls write nothing. The value is read twice, once for the test and once for
   * the write.
   */
  public static void decrementCloudGuideLaunchTime() {
    if (getCloudGuideLaunchTime() > 0) {
      SharedPreferences.Editor editor = getPrefs().edit();
      editor.putInt(cloudGuideLaunchTimeKey, getCloudGuideLaunchTime() - 1);
      commitEditor(editor);
    }
  }

  public static int getVideoGuideLaunchTime() {
    return getPrefs().getInt(videoGuideLaunchTimeKey, defaultVideoGuideLaunchTime);
  }

  /**
   * Same countdown for the video guide, starting from 7 when unset.
   */
  public static void decrementVideoGuideLaunchTime() {
    if (getVideoGuideLaunchTime() > 0) {
      SharedPreferences.Editor editor = getPrefs().edit();
      editor.putInt(videoGuideLaunchTimeKey, getVideoGuideLaunchTime() - 1);
      commitEditor(editor);
    }
  }

  public static void setLastLogUninstallTime(long time) {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putLong(lastLogUninstallTimeKey, time);
    commitEditor(editor);
  }

  public static long getLastLogUninstallTime() {
    return getPrefs().getLong(lastLogUninstallTimeKey, 0l);
  }

  public static void setLastCheckRootTime(long time) {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putLong(lastCheckRootTimeKey, time);
    commitEditor(editor);
  }

  public static long getLastCheckRootTime() {
    return getPrefs().getLong(lastCheckRootTimeKey, 0l);
  }

  public static void setLastCoverUrl(String url) {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putString(lastCoverUrlKey, url);
    commitEditor(editor);
  }

  /**
   * null when no URL was stored.
   */
  public static String getLastCoverUrl() {
    return getPrefs().getString(lastCoverUrlKey, null);
  }

  /**
   * Splits the stored comma list and skips empty pieces, so "/a,,/b" gives [/a, /b]. An absent key
   * gives an empty list, and each call returns a new LinkedList.
   */
  public static List<String> getPluginCachePaths(Class<?> clazz) {
    List<String> paths = new LinkedList<String>();
    String joinedPaths = getPrefs().getString(getPluginCacheKey(clazz), null);
    if (joinedPaths != null) {
      String[] split = joinedPaths.split(",");
      for (String path : split) {
        if (!TextUtils.isEmpty(path)) {
          paths.add(path);
        }
      }
    }
    return paths;
  }

  /**
   * True only for a non-empty stored string; a stored "" counts as having no paths.
   */
  public static boolean hasPluginCachePaths(Class<?> clazz) {
    String joinedPaths = getPrefs().getString(getPluginCacheKey(clazz), null);
    return !TextUtils.isEmpty(joinedPaths);
  }

  /**
   * Writes nothing when the stored list already holds path. Otherwise it appends with a comma. For
   * example, "" plus "/a" gives "/a", and "/a" plus "/b" gives "/a,/b".
   */
  public static void addPluginCachePath(Class<?> clazz, String path) {
    String key = getPluginCacheKey(clazz);
    String joinedPaths = getPrefs().getString(key, "");
    // Commas are added on both sides so that only whole entries match. Stored "/ab" becomes
    // ",/ab,", which does not contain ",/a,", so "/a" is still added.
    if (("," + joinedPaths + ",").contains("," + path + ",")) {
      return;
    }

    StringBuilder sb = new StringBuilder();
    if (TextUtils.isEmpty(joinedPaths)) {
      sb.append(path);
    } else {
      sb.append(joinedPaths).append(",").append(path);
    }

    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putString(key, sb.toString());
    commitEditor(editor);
  }

  /**
   * Removes the entry that equals path and leaves the others whole. For example, removing "/b" from
   * "/a,/b" leaves "/a", and removing "/a" from "/a,/ab" leaves "/ab". The key is deleted when
   * nothing is left.
   */
  public static void removePluginCachePath(Class<?> clazz, String path) {
    String key = getPluginCacheKey(clazz);
    String joinedPaths = getPrefs().getString(key, "");
    // Splitting "" gives one empty piece, which joins back to "" and leads to removing the key.
    // List.remove drops only the first entry equal to path.
    List<String> paths = new ArrayList<String>(Arrays.asList(joinedPaths.split(",")));
    paths.remove(path);
    joinedPaths = TextUtils.join(",", paths);

    SharedPreferences.Editor editor = getPrefs().edit();
    if (TextUtils.isEmpty(joinedPaths)) {
      editor.remove(key);
    } else {
      editor.putString(key, joinedPaths);
    }
    commitEditor(editor);
  }

  /**
   * Builds a key per class, so com.example.Foo uses com.example.Foo_KEY_PLUGIN_CACHE_PATH and each
   * class keeps its own path list.
   */
  private static String getPluginCacheKey(Class<?> clazz) {
    return clazz.getName() + "_" + pluginCachePathKey;
  }

  public static boolean isFnced() {
    return getPrefs().getBoolean(isFncedKey, false);
  }

  public static void markFnced() {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putBoolean(isFncedKey, true);
    commitEditor(editor);
  }

  /**
   * Checks the main file only, not the config file.
   */
  public static boolean hasKey(String key) {
    return getPrefs().contains(key);
  }

  public static boolean isKeyguardTurnedOn() {
    return getPrefs().getBoolean(keyguardTurnedOnKey, false);
  }

  public static void setKeyguardTurnedOn(boolean turned) {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putBoolean(keyguardTurnedOnKey, turned);
    commitEditor(editor);
  }

  public static long getLastGarbageBackgroundScanTime() {
    return getPrefs().getLong(lastGarbageBackgroundScanTimeKey, 0);
  }

  public static void setLastGarbageBackgroundScanTime(long time) {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putLong(lastGarbageBackgroundScanTimeKey, time);
    commitEditor(editor);
  }

  public static long getLastGarbageForegroundScanTime() {
    return getPrefs().getLong(lastGarbageForegroundScanTimeKey, 0);
  }

  public static void setLastGarbageForegroundScanTime(long time) {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putLong(lastGarbageForegroundScanTimeKey, time);
    commitEditor(editor);
  }

  public static void setHasEnteredCommunity(boolean flag) {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putBoolean(hasEnteredCommunityKey, flag);
    commitEditor(editor);
  }

  public static boolean hasEnteredCommunity() {
    return getPrefs().getBoolean(hasEnteredCommunityKey, false);
  }

  public static void setNeedBindDownload(boolean needBind) {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putBoolean(needBindDownloadKey, needBind);
    commitEditor(editor);
  }

  public static boolean isNeedBindDownload() {
    return getPrefs().getBoolean(needBindDownloadKey, true);
  }

  private static final String pluginLastCheckVersionKey = "KEY_PLUGIN_LAST_CHECK_VERSION";

  /**
   * -1 means no version has been recorded.
   */
  public static int getPluginLastCheckVersion() {
    return getPrefs().getInt(pluginLastCheckVersionKey, -1);
  }

  public static void setPluginLastCheckVersion(int lastCheckVersion) {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putInt(pluginLastCheckVersionKey, lastCheckVersion);
    commitEditor(editor);
  }

  private static final String pluginLastInstallPresetVersionKey = "KEY_PLUGIN_LAST_INSTALL_PRESET_VERSION";

  public static int getPluginLastInstallPresetVersion() {
    return getPrefs().getInt(pluginLastInstallPresetVersionKey, -1);
  }

  public static void setPluginLastInstallPresetVersion(int lastInstallPresetVersion) {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putInt(pluginLastInstallPresetVersionKey, lastInstallPresetVersion);
    commitEditor(editor);
  }

  private static final String pluginLastCheckTimeKey = "KEY_PLUGIN_LAST_CHECK_TIME";

  /**
   * -1, not 0, when never set, unlike the timestamps above, which default to 0.
   */
  public static long getPluginLastCheckTime() {
    return getPrefs().getLong(pluginLastCheckTimeKey, -1);
  }

  public static void setPluginLastCheckTime(long lastCheckTime) {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putLong(pluginLastCheckTimeKey, lastCheckTime);
    commitEditor(editor);
  }

  public static int getCommunitySImageSize() {
    return getPrefs().getInt(communitySImageSizeKey, 0);
  }

  public static int getCommunityMImageSize() {
    return getPrefs().getInt(communityMImageSizeKey, 0);
  }

  public static void setCommunitySImageSize(int size) {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putInt(communitySImageSizeKey, size);
    commitEditor(editor);
  }

  public static void setCommunityMImageSize(int size) {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putInt(communityMImageSizeKey, size);
    commitEditor(editor);
  }

  public static boolean hasFirstFinishedCleaning() {
    return getPrefs().getBoolean(hasFirstFinishedCleaningKey, false);
  }

  public static void markFirstFinishedCleaning() {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putBoolean(hasFirstFinishedCleaningKey, true);
    commitEditor(editor);
  }

  public static boolean hasShownCleanSuggest() {
    return getPrefs().getBoolean(hasShownCleanSuggestKey, false);
  }

  public static void markShownCleanSuggest() {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putBoolean(hasShownCleanSuggestKey, true);
    commitEditor(editor);
  }

  public static void setLastFetchCommunityShowIndexTime(long time) {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putLong(lastFetchCommunityShowIndexTimeKey, time);
    commitEditor(editor);
  }

  public static long getLastFetchCommunityShowIndexTime() {
    return getPrefs().getLong(lastFetchCommunityShowIndexTimeKey, 0l);
  }

  public static void setLastFetchCommunitySubjectIdsTime(long time) {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putLong(lastFetchCommunitySubjectIdsTimeKey, time);
    commitEditor(editor);
  }

  public static long getLastFetchCommunitySubjectIdsTime() {
    return getPrefs().getLong(lastFetchCommunitySubjectIdsTimeKey, 0l);
  }

  public static void setCommunityVideoRedspotShownIds(String shownIds) {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putString(communityVideoRedspotShownIdsKey, shownIds);
    commitEditor(editor);
  }

  public static String getCommunityVideoRedspotShownIds() {
    return getPrefs().getString(communityVideoRedspotShownIdsKey, "");
  }

  /**
   * putStringSet needs API 11, which the TargetApi annotation marks. The set is stored as a whole
   * and replaces the previous one.
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public static void setCommunityGameSubjectIds(Set<String> ids) {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putStringSet(communityGameSubjectIdsKey, ids);
    commitEditor(editor);
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public static void setCommunityVideoSubjectIds(Set<String> ids) {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putStringSet(communityVideoSubjectIdsKey, ids);
    commitEditor(editor);
  }

  /**
   * null when no set was stored. The returned set must not be changed in place: copy it, edit the
   * copy and write it back through the setter.
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public static Set<String> getCommunityGameSubjectIds() {
    return getPrefs().getStringSet(communityGameSubjectIdsKey, null);
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public static Set<String> getCommunityVideoSubjectIds() {
    return getPrefs().getStringSet(communityVideoSubjectIdsKey, null);
  }

  /**
   * Unset reads false here but true in isMultimediaLegalAcceptedOrUnset, which shares the key;
   * only a stored value makes the two agree.
   */
  public static boolean isMultimediaLegalAccepted() {
    return getPrefs().getBoolean(isMultimediaLegalAcceptedKey, false);
  }

  public static void setMultimediaLegalAccepted(boolean accepted) {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putBoolean(isMultimediaLegalAcceptedKey, accepted);
    commitEditor(editor);
  }

  public static int getMusicSubscribeDivisionShownTimes() {
    return getPrefs().getInt(musicSubscribeDivisionShownTimesKey, 0);
  }

  /**
   * Reads, adds one and writes, so 2 becomes 3.
   */
  public static void incrementMusicSubscribeDivisionShownTimes() {
    SharedPreferences.Editor editor = getPrefs().edit();
    int time = getMusicSubscribeDivisionShownTimes();
    time++;
    editor.putInt(musicSubscribeDivisionShownTimesKey, time);
    commitEditor(editor);
  }

  public static void setMusicSelectedProvider(String provider) {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putString(musicSelectedProviderKey, provider);
    commitEditor(editor);
  }

  public static String getMusicSelectedProvider() {
    return getPrefs().getString(musicSelectedProviderKey, null);
  }

  public static void setCleanShortcutGarbageSize(int size) {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putInt(cleanShortcutGarbageSizeKey, size);
    commitEditor(editor);
  }

  /**
   * -1 when no size has been stored.
   */
  public static int getCleanShortcutGarbageSize() {
    return getPrefs().getInt(cleanShortcutGarbageSizeKey, -1);
  }

  /**
   * Same key as isMultimediaLegalAccepted but with a default of true, so only a stored false
   * returns false.
   */
  public static boolean isMultimediaLegalAcceptedOrUnset() {
    return getPrefs().getBoolean(isMultimediaLegalAcceptedKey, true);
  }

  /**
   * Stores false, after which both legal getters return false.
   */
  public static void setMultimediaLegalRejected() {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putBoolean(isMultimediaLegalAcceptedKey, false);
    commitEditor(editor);
  }

  public static void setFirstMusicPlay(boolean isFirst) {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putBoolean(firstMusicPlayKey, isFirst);
    EditorUtils.apply(editor);
  }

  public static boolean isFirstMusicPlay() {
    return getPrefs().getBoolean(firstMusicPlayKey, true);
  }

  /**
   * The key is the prefix plus the tab name, so tab "home" uses KEY_TAB_CONFIG_home. getTabConfig
   * returns null for a tab that was never set.
   */
  public static void setTabConfig(String tab, String value) {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putString(tabConfigPrefix + tab, value);
    commitEditor(editor);
  }

  public static String getTabConfig(String tab) {
    return getPrefs().getString(tabConfigPrefix + tab, null);
  }

  /**
   * Stamps the global cache key with the current wall-clock time; the getter returns 0 before the
   * first stamp.
   */
  public static void setTabConfigLastCacheTimeNow() {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putLong(tabConfigLastCacheTimeKey, System.currentTimeMillis());
    commitEditor(editor);
  }

  public static long getTabConfigLastCacheTime() {
    return getPrefs().getLong(tabConfigLastCacheTimeKey, 0);
  }

  /**
   * Per-tab stamp stored under the global key with the tab name appended; the getter returns 0 for
   * an unstamped tab.
   */
  public static void setTabConfigCacheTime(String tab) {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putLong(tabConfigLastCacheTimeKey + tab, System.currentTimeMillis());
    commitEditor(editor);
  }

  public static long getTabConfigCacheTime(String tab) {
    return getPrefs().getLong(tabConfigLastCacheTimeKey + tab, 0);
  }

  public static void setFirstSubscribe(boolean isFirst) {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putBoolean(firstSubscribeKey, isFirst);
    EditorUtils.apply(editor);
  }

  public static boolean isFirstSubscribe() {
    return getPrefs().getBoolean(firstSubscribeKey, true);
  }

  public static void setFirstSubscribeVertical(boolean isFirst) {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putBoolean(firstSubscribeVerticalKey, isFirst);
    EditorUtils.apply(editor);
  }

  public static boolean isFirstSubscribeVertical() {
    return getPrefs().getBoolean(firstSubscribeVerticalKey, true);
  }

  public static void setLastAlbumModelJson(String json) {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putString(lastAlbumModelJsonKey, json);
    commitEditor(editor);
  }

  public static String getLastAlbumModelJson() {
    return getPrefs().getString(lastAlbumModelJsonKey, null);
  }

  public static void setSubscribeCategory(String json) {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putString(subscribeCategoryKey, json);
    commitEditor(editor);
  }

  public static String getSubscribeCategory() {
    return getPrefs().getString(subscribeCategoryKey, null);
  }

  public static void setFirstVisitInstPlay(boolean isFirst) {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putBoolean(firstVisitInstPlayKey, isFirst);
    EditorUtils.apply(editor);
  }

  public static boolean isFirstVisitInstPlay() {
    return getPrefs().getBoolean(firstVisitInstPlayKey, true);
  }

  /**
   * Holds the Config class lock for both the read and the write, so it cannot interleave with the
   * other synchronized methods here.
   */
  public static synchronized void incrementInstPlaySum() {
    int instPlaySum = getPrefs().getInt(instPlaySumKey, 0);
    instPlaySum++;
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putInt(instPlaySumKey, instPlaySum);
    EditorUtils.apply(editor);
  }

  public static int getInstPlaySum() {
    return getPrefs().getInt(instPlaySumKey, 0);
  }

  public static void setInstPlayOffline(boolean on) {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putBoolean(instPlayOfflineKey, on);
    EditorUtils.apply(editor);
  }

  public static boolean isInstPlayOffline() {
    return getPrefs().getBoolean(instPlayOfflineKey, true);
  }

  public static void setInstPlayBeta(boolean on) {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putBoolean(instPlayBetaKey, on);
    EditorUtils.apply(editor);
  }

  /**
   * True on the internal channel whatever the beta flag says. On any other channel, only the
   * stored beta flag counts, and it defaults to false.
   */
  public static boolean isInstPlayEnabled() {
    boolean betaEnabled = getPrefs().getBoolean(instPlayBetaKey, false);
    return Config.isInternalChannel() || betaEnabled;
  }

  /**
   * Compares against the cached channel from getChannel, which reads the asset on first use.
   */
  public static boolean isInternalChannel() {
    return internalChannelName.equals(getChannel());
  }
  
  public static void setLastCacheScene(String scene) {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putString(lastCacheSceneKey, scene);
    commitEditor(editor);
  }

  public static String getLastCacheScene() {
    return getPrefs().getString(lastCacheSceneKey, null);
  }

  public static long getLastFetchSceneTime() {
    return getPrefs().getLong(lastFetchSceneTimeKey, 0);
  }

  public static void setLastFetchSceneTime(long time) {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putLong(lastFetchSceneTimeKey, time);
    commitEditor(editor);
  }

  public static long getLastCheckPreDownloadTime() {
    return getPrefs().getLong(lastCheckPreDownloadTimeKey, 0);
  }

  public static void setLastCheckPreDownloadTime(long time) {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putLong(lastCheckPreDownloadTimeKey, time);
    commitEditor(editor);
  }

  public static int getInstPlayTimes() {
    return Config.getPrefs().getInt(instPlayTimesKey, 0);
  }
  
  /**
   * Same locked read, add and write as incrementInstPlaySum, but finished through commitEditor.
   */
  public static synchronized void incrementInstPlayTimes() {
    int times = Config.getInstPlayTimes();
    times++;
    SharedPreferences.Editor editor = Config.getPrefs().edit();
    editor.putInt(instPlayTimesKey, times);
    commitEditor(editor);
  }

  /**
   * Registers on the main file only, so changes to the config file are not reported. The platform
   * holds listeners weakly, so the caller must keep a strong reference for callbacks to keep
   * arriving.
   */
  public static void registerPrefsListener(OnSharedPreferenceChangeListener listener) {
    Config.getPrefs().registerOnSharedPreferenceChangeListener(listener);
  }
  
  /**
   * Pass the same instance that was registered; a different instance removes nothing.
   */
  public static void unregisterPrefsListener(OnSharedPreferenceChangeListener listener) {
    Config.getPrefs().unregisterOnSharedPreferenceChangeListener(listener);
  }

  public static boolean isFirstLikeSong() {
    return Config.getPrefs().getBoolean(firstLikeSongKey, true);
  }

  public static void setFirstLikeSong(boolean isFirst) {
    SharedPreferences.Editor editor = Config.getPrefs().edit();
    editor.putBoolean(firstLikeSongKey, isFirst);
    commitEditor(editor);
  }
}
