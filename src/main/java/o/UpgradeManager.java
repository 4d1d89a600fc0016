/*
 * Holds one shared instance. Its check runs a GET carrying the package name, version code and
 * channel on a pool thread, parses the body with Gson and hands the result to the callback on the
 * main thread.
 */
package o;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brarofen.base.utils.SystemUtil;
import com.brarofen.base.utils.ThreadPool;
import com.brarofen.upgradesdk.UpgradeResponse;
import com.google.gson.Gson;

import org.apache.http.client.methods.HttpGet;

/** Asks the app's server whether a newer version of this app is out. */
public class UpgradeManager {

  private static final String URL = "http://api.evvetia.com/api/v1/upgrade";
  private static final UpgradeManager INSTANCE = new UpgradeManager();

  public static UpgradeManager getInstance() {
    return INSTANCE;
  }

  /** Checks in the background and answers the callback on the main thread. */
  public void checkUpgrade(final UpgradeCallback callback) {
    final Context context = AppContextProvider.getContext();
    // A Handler on the main looper delivers the answer on the main thread, whatever thread called
    // checkUpgrade.
    final Handler handler = new Handler(Looper.getMainLooper());
    ThreadPool.execute(new Runnable() {
      @Override
      public void run() {
        // Any failure, from the request or the parse, leaves this null, and the callback is still
        // posted with it.
        UpgradeResponse result = null;
        try {
          result = new Gson().fromJson(ApiRequest.fetch(new HttpGet(URL + "?package="
              + context.getPackageName() + "&vc=" + SystemUtil.getVersionCode(context)
              + "&channel=" + ChannelUtils.getChannel(context))), UpgradeResponse.class);
        } catch (Exception e) {
          Logger.w("UpgradeManager", "upgrade check failed", e);
        }
        final UpgradeResponse answer = result;
        handler.post(new Runnable() {
          @Override
          public void run() {
            callback.onResponse(answer);
          }
        });
      }
    });
  }
}
