package o;

import android.content.Context;

import com.brarofen.base.utils.SystemUtil;
import com.brarofen.base.utils.ThreadPool;
import com.brarofen.p4.configs.Config;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The online settings: fetched from the app's server for this channel and version, kept as
 * Config's config strings and read by key.
 */
public class ConfigUtil {

  private static final String URL = "http://api.evvetia.com/api/v1/online_config";

  public static String getConfig(Context context, String key) {
    return Config.getConfigStringOrDefault(key, null);
  }

  /** Fetches the settings in the background; a failed fetch keeps the ones already stored. */
  public static void update(final Context context) {
    ThreadPool.execute(new Runnable() {
      @Override
      public void run() {
        try {
          JSONObject settings = new JSONObject(ApiRequest.fetch(new HttpGet(URL + "?channel="
              + ChannelUtils.getChannel(context) + "&vc=" + SystemUtil.getVersionCode(context))));
          Map<String, String> map = new HashMap<String, String>();
          for (Iterator<String> keys = settings.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, settings.getString(key));
          }
          Config.replaceAllConfigStrings(map);
        } catch (Exception e) {
          Logger.w("ConfigUtil", "online config not updated", e);
        }
      }
    });
  }
}
