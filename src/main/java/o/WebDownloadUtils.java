package o;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/** Selection helpers for the cache provider, and the stored online script config. */
public class WebDownloadUtils {

  private static final String PREFS = "webdownload";
  private static final String KEY_CONFIG = "online_config";
  private static final String KEY_VERSION = "online_config_version";

  /** ANDs a clause onto a caller's selection, which may be empty. */
  public static String appendSelection(String selection, String clause) {
    if (TextUtils.isEmpty(selection)) {
      return clause;
    }
    return "(" + selection + ") AND " + clause;
  }

  public static boolean hasOnlineConfig(Context context) {
    return prefs(context).contains(KEY_CONFIG);
  }

  public static String readOnlineConfig(Context context) {
    return prefs(context).getString(KEY_CONFIG, null);
  }

  /** The version of the stored config, 0 when there is none. */
  public static int readOnlineConfigVersion(Context context) {
    return prefs(context).getInt(KEY_VERSION, 0);
  }

  public static void saveOnlineConfig(Context context, int version, String config) {
    prefs(context).edit().putInt(KEY_VERSION, version).putString(KEY_CONFIG, config).apply();
  }

  private static SharedPreferences prefs(Context context) {
    return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
  }
}
