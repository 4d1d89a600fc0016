package o;

import android.content.Context;
import android.content.SharedPreferences;

import com.brarofen.base.utils.SystemUtil;
import com.brarofen.base.utils.ThreadPool;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The online settings: fetched from the app's server for this channel and version, kept in their
 * own preferences file and read by key.
 */
public class ConfigUtil {

  private static final String URL = "http://api.evvetia.com/api/v1/online_config";
  private static final String PREFS = "online_config";

  public static String getConfig(Context context, String key) {
    return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, null);
  }

  /** Fetches the settings in the background; a failed fetch keeps the ones already stored. */
  public static void update(final Context context) {
    ThreadPool.execute(new Runnable() {
      @Override
      public void run() {
        try {
          JSONObject settings = new JSONObject(ApiRequest.fetch(new HttpGet(URL + "?channel="
              + ChannelUtils.getChannel(context) + "&vc=" + SystemUtil.getVersionCode(context))));
          SharedPreferences.Editor editor =
              context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear();
          for (Iterator<String> keys = settings.keys(); keys.hasNext(); ) {
            String key = keys.next();
            editor.putString(key, settings.getString(key));
          }
          editor.commit();
        } catch (Exception e) {
          Logger.w("ConfigUtil", "online config not updated", e);
        }
      }
    });
  }
}
