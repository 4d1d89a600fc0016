package lib;

import android.content.Context;
import android.net.ConnectivityManager;

/** Network rules of the download client. */
public class NetworkHelper {

  /** A metered Wi-Fi (such as a phone's hotspot) is treated as a mobile connection. */
  public static boolean shouldUseMobileNetwork(Context context) {
    ConnectivityManager manager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    return manager != null && manager.isActiveNetworkMetered();
  }
}
