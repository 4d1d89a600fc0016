/*
 * Checks that the download network status is read from the active network at each call: a
 * connected Wi-Fi or mobile network gives its own status, and any other type, or no active
 * network, gives no connection.
 */
package com.evvetia.app.common.manager.download;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brarofen.download.listener.NetworkStatusStub.NetworkStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkStatusSubImplTest {

  /**
   * Builds a network info through Robolectric's shadow that is connected and available, of the
   * given type with subtype 0.
   */
  private static NetworkInfo network(int type) {
    return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
        NetworkInfo.State.CONNECTED);
  }

  @Test
  public void theActiveNetworkGivesTheStatus() {
    Context app = RuntimeEnvironment.getApplication();
    ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    // Created before any active network is set, so each assertion shows the status is read anew on
    // every call, not captured here.
    NetworkStatusSubImpl status = new NetworkStatusSubImpl(app);
    shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
    assertEquals(NetworkStatus.NETWORK_WIFI_CONNECTED, status.getCurrentNetWorkStatus());
    shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
    assertEquals(NetworkStatus.NETWORK_MOBILE_CONNECTED, status.getCurrentNetWorkStatus());
    // Ethernet is connected yet gives no connection, so only the Wi-Fi and mobile types count.
    shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_ETHERNET));
    assertEquals(NetworkStatus.NETWORK_NO_CONNECTION, status.getCurrentNetWorkStatus());
    // Null models a device with no active network at all.
    shadowOf(cm).setActiveNetworkInfo(null);
    assertEquals(NetworkStatus.NETWORK_NO_CONNECTION, status.getCurrentNetWorkStatus());
  }
}
