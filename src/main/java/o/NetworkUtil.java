/*
 * Reports the active network's kind through the application context held by AppContextProvider,
 * which must be set before the first call.
 */
package o;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The active network: -1 none, 0 mobile, 1 Wi-Fi. */
public class NetworkUtil {

  public static int getNetworkType() {
    ConnectivityManager manager = (ConnectivityManager) AppContextProvider.getContext()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
    if (info == null || !info.isConnected()) {
      return -1;
    }
    // Any connected type other than Wi-Fi, not only mobile, returns 0.
    return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 0;
  }
}
