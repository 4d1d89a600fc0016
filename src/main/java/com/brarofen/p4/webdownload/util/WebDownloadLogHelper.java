/*
 * Builds analytics events for audio playback results and sends them to the reporter from
 * LogReporterFactory. Each public report method fills a fresh map with the result, page URL and
 * message. reportEvent then adds device and app properties, built once and cached in a static map,
 * plus the network type read on every call. Both methods send the same module, action and event
 * names, so a consumer tells outcomes apart only by the play_result property.
 */
package com.brarofen.p4.webdownload.util;

import android.content.Context;
import android.os.Build;

import com.brarofen.base.utils.SystemUtil;
import com.brarofen.log.LogReporterFactory;
import com.brarofen.log.MuceNetworkType;
import com.brarofen.udid.UDIDUtil;

import java.util.HashMap;
import java.util.Map;

import o.NetworkUtil;

/**
 * webdownload 模块日志辅助工具
 */
public class WebDownloadLogHelper {
  public static final String WEB_DOWNLOAD_TAG = "webdownload";
  public static final String OFFLINE_LOG_TAG = "webdownload-offline";
  public static final String PROXY_LOG_TAG = "proxy-core";
  public static final String DOWNLOAD_LOG_TAG = "webdownload-download";

  public static final boolean VERBOSE_LOG = false;
  public static final boolean DEBUG_LOG = false;

  /**
   * Filled on the first reportEvent call from that call's Context and reused afterwards; contexts
   * given to later calls do not change it.
   */
  private static Map<String, String> commonProperties;

  public static class TimeOutEvent {
    public static final String TIME_OUT = "time_out";
  }

  public static class PlayAction {
    public static final String PLAY = "play";
  }

  public static class ModuleName {
    public static final String WALKMAN = "walkman";
  }

  /**
   * Holds only constants; the private constructor stops other classes from creating instances.
   */
  public class PlayResultValues {
    public static final String PLAY = "play";
    public static final String PAUSE = "pause";
    public static final String SUCCEED = "succeed";
    public static final String FAILED = "failed";

    private PlayResultValues() {
    }
  }

  /**
   * The CREATED_* keys are private but still readable from the enclosing class, which is where
   * reportEvent uses them.
   */
  public class PropertyKeys {
    public static final String PLAY_RESULT_KEY = "play_result";
    public static final String PAGE_URL_KEY = "page_url";
    public static final String AUDIO_SRC_URL_KEY = "audio_src_url";
    public static final String MESSAGE_KEY = "message";

    private static final String CREATED_MODEL_KEY = "created_model";
    private static final String CREATED_SDK_INT_KEY = "created_sdk_int";
    private static final String CREATED_VC_KEY = "created_vc";
    private static final String CREATED_NET_TYPE_KEY = "created_net_type";

    private PropertyKeys() {
    }
  }

  public static enum ErrorType {
    ERROR_START_PROXY, ERROR_HTTP_ERROR, ERROR_STRATEGY_ERROR, ERROR_CACHE_ERROR, ERROR_DOWNLOAD_STRATEGY
  }

  private WebDownloadLogHelper() {
  }

  /**
   * A failure records no audio source URL, only the page URL and message.
   */
  public static void reportPlayFailure(Context context, String pageUrl, String message) {
    Map<String, String> properties = new HashMap<String, String>();
    properties.put(PropertyKeys.PLAY_RESULT_KEY, PlayResultValues.FAILED);
    properties.put(PropertyKeys.PAGE_URL_KEY, pageUrl);
    properties.put(PropertyKeys.MESSAGE_KEY, message);
    reportEvent(context, ModuleName.WALKMAN, PlayAction.PLAY, TimeOutEvent.TIME_OUT, properties);
  }

  public static void reportPlaySuccess(Context context, String pageUrl, String audioSrcUrl,
      String message) {
    Map<String, String> properties = new HashMap<String, String>();
    properties.put(PropertyKeys.PLAY_RESULT_KEY, PlayResultValues.SUCCEED);
    properties.put(PropertyKeys.PAGE_URL_KEY, pageUrl);
    properties.put(PropertyKeys.MESSAGE_KEY, message);
    properties.put(PropertyKeys.AUDIO_SRC_URL_KEY, audioSrcUrl);
    reportEvent(context, ModuleName.WALKMAN, PlayAction.PLAY, TimeOutEvent.TIME_OUT, properties);
  }

  private static void reportEvent(Context context, String moduleName, String action, String event,
      Map<String, String> properties) {
    // Built lazily so the Context-dependent values, such as version code, version name and udid,
    // are looked up only once per process.
    if (commonProperties == null) {
      commonProperties = new HashMap<String, String>();
      commonProperties.put(PropertyKeys.CREATED_MODEL_KEY, Build.MODEL);
      commonProperties.put(PropertyKeys.CREATED_SDK_INT_KEY, String.valueOf(Build.VERSION.SDK_INT));
      commonProperties.put(PropertyKeys.CREATED_VC_KEY,
          String.valueOf(SystemUtil.getVersionCode(context)));
      commonProperties.put("udid", UDIDUtil.getUdid(context));
      commonProperties.put("vc", String.valueOf(SystemUtil.getVersionCode(context)));
      commonProperties.put("vn", SystemUtil.getVersionName(context));
    }
    // putAll runs after the caller's entries, so a common key overwrites a caller value of the
    // same name; the map passed in is modified in place.
    properties.putAll(commonProperties);
    // Set on every call, unlike the cached properties, so each event carries the network type
    // current when it is sent.
    properties.put(PropertyKeys.CREATED_NET_TYPE_KEY,
        String.valueOf(currentNetworkType().getIntValue()));
    LogReporterFactory.getLogReporter().onEvent(moduleName, action, event, properties);
  }

  /**
   * Maps NetworkUtil's integer codes: 1 to WIFI, 0 to MOBILE, and -1 or any other value to NONE.
   */
  private static MuceNetworkType currentNetworkType() {
    switch (NetworkUtil.getNetworkType()) {
      case -1:
        return MuceNetworkType.NONE;
      case 1:
        return MuceNetworkType.WIFI;
      case 0:
        return MuceNetworkType.MOBILE;
      default:
        return MuceNetworkType.NONE;
    }
  }
}
