/*
 * Drives the app's Wi-Fi notifications through NotifyManager, services and system broadcasts, then
 * reads what was posted back through Robolectric's notification manager shadow as one comparable
 * line. Each test starts a fresh process and a stub server, and waits for the online settings
 * fetched from it before posting anything. The first test walks the Wi-Fi states through one slot;
 * the second stores scan results in the database and checks that a strong enough ChinaNet network
 * raises a separate notice only once.
 */
package com.evvetia.app.notification;

import static com.evvetia.app.Device.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.evvetia.app.Device;
import com.evvetia.app.common.WifiState;
import com.evvetia.app.common.db.DbHelper;
import com.evvetia.app.common.db.ScanResultData;
import com.evvetia.app.common.prefs.Preferences;
import com.evvetia.app.service.AutoWifiNotificationService;
import com.evvetia.app.service.BackgroundConnectService;
import com.evvetia.app.service.SaveScanResultService;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import o.ConfigUtil;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
  private StubServer server;
  private Application app;
  private NotificationManager manager;

  @Before
  public void setUp() throws Exception {
    // The fresh process comes first, so settings and singletons from an earlier test are gone
    // before the server starts and the config is fetched.
    Device.newProcess();
    server = StubServer.start();
    app = RuntimeEnvironment.getApplication();
    manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    ConfigUtil.update(app);
    // Blocks until the settings that ConfigUtil.update requested have arrived, so notifications
    // are built with them.
    Device.awaitOnlineSettings();
  }

  @After
  public void tearDown() throws Exception {
    server.stop();
    // Releases the database so the next test's new process opens it again.
    Device.releaseDatabase();
  }

  /** The notification in the slot: its title, text, then each action and where it goes. */
  private String shown(int id) {
    // Null when nothing is posted in that slot, which the callers assert as "no notice".
    Notification notification = shadowOf(manager).getNotification(id);
    if (notification == null) {
      return null;
    }
    // A missing title or text is written as "null", so expected strings such as "… / null" mean
    // the notification has no content text.
    StringBuilder text = new StringBuilder(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)))
        .append(" / ").append(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    for (Notification.Action action : notification.actions == null ? new Notification.Action[0] : notification.actions) {
      // The shadow keeps the intent each button's PendingIntent was built with; its short class
      // name and action show which service and command the button runs.
      Intent intent = shadowOf(action.actionIntent).getSavedIntent();
      text.append(" [").append(action.title).append(": ").append(intent.getComponent().getShortClassName())
          .append(intent.getAction() == null ? "" : " " + intent.getAction()).append(']');
    }
    return text.toString();
  }

  private void stateChanged(WifiState state, String ssid) {
    // The online flag is true only for WIFI_STATE_CONNECTED_ONLINE, matching what the real state
    // changes pass.
    NotifyManager.notify(app, state, ssid, state == WifiState.WIFI_STATE_CONNECTED_ONLINE);
  }

  @Test
  public void eachWifiStateGivesItsNotificationWithItsActions() throws Exception {
    // the device turns Wi-Fi off: the app's notification service passes the state on
    Robolectric.buildService(AutoWifiNotificationService.class).create();
    ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
    // Sends the device's current Wi-Fi state to the notification service created just above.
    Device.broadcastState(app);
    // Broadcasts reach receivers only when the main looper runs, so the notification exists only
    // after this idle.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("Wi-Fi is off / Tap to manage Wi-Fi [Turn on Wi-Fi: .service.WifiOpService com.evvetia.app.ENABLE_WIFI]", shown(0));
    // one-click connect is offered only with mobile data on
    stateChanged(WifiState.WIFI_STATE_DISCONNECTED, null);
    assertEquals("Wi-Fi is on but not connected / Tap to manage Wi-Fi", shown(0));
    // With mobile data on, the same disconnected state now adds the Connect button.
    shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDataEnabled(true);
    stateChanged(WifiState.WIFI_STATE_DISCONNECTED, null);
    assertEquals("Wi-Fi is on but not connected / Tap to manage Wi-Fi [Connect: .service.BackgroundConnectService]", shown(0));
    stateChanged(WifiState.WIFI_STATE_CONNECTING, "FreeCafe");
    assertEquals("Connecting to FreeCafe / null", shown(0));
    stateChanged(WifiState.WIFI_STATE_CONNECTED, "FreeCafe");
    assertEquals("Connected to FreeCafe / Checking the internet…", shown(0));
    stateChanged(WifiState.WIFI_STATE_CONNECTED_ONLINE, "FreeCafe");
    assertEquals("Connected to FreeCafe / The internet can be reached"
        + " [Disconnect: .service.WifiOpService com.evvetia.app.DISCONNECT_WIFI]"
        + " [Choose another network: .service.BackgroundConnectService]", shown(0));
    // The ticker names the network, apart from the title and text that shown() reads.
    assertEquals("Connected to FreeCafe", String.valueOf(shadowOf(manager).getNotification(0).tickerText));
    stateChanged(WifiState.WIFI_STATE_CONNECTED_OFFLINE, "FreeCafe");
    assertEquals("Connected to FreeCafe / The internet may not be reachable"
        + " [Disconnect: .service.WifiOpService com.evvetia.app.DISCONNECT_WIFI]", shown(0));
    // Every state above was posted to slot 0, each replacing the one before, so only one
    // notification is active.
    assertEquals(1, manager.getActiveNotifications().length);
    // The status notification is ongoing, so the user cannot swipe it away.
    assertTrue((shadowOf(manager).getNotification(0).flags & Notification.FLAG_ONGOING_EVENT) != 0);

    // the one-click connect shows the analysis in the same slot
    Robolectric.buildService(BackgroundConnectService.class).create().startCommand(0, 1).destroy();
    // Running the one-click service replaces the status in slot 0 with its analysis message.
    assertEquals("Analysing the networks around you… / null", shown(0));

    // turned off in the settings: nothing is posted
    NotifyManager.cancelAll(app);
    assertEquals(0, manager.getActiveNotifications().length);
    // With notifications turned off in preferences, a later state change must post nothing, which
    // the count after cancelAll shows.
    Preferences.setShowNotification(false);
    stateChanged(WifiState.WIFI_STATE_CONNECTED, "FreeCafe");
    assertEquals(0, manager.getActiveNotifications().length);
  }

  @Test
  public void scanResultsAreStoredAndAStrongChinaNetGivesOneNotice() throws Exception {
    WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    // ChinaNet is seen at -75 here; the stored rows and the absence of a notice at this level are
    // checked below.
    shadowOf(wifi).setScanResults(Arrays.asList(scan("FreeCafe", "00:aa:00:00:00:01", "[ESS]", -60),
        scan("ChinaNet", "00:aa:00:00:00:03", "[ESS]", -75)));
    Robolectric.buildService(AutoWifiNotificationService.class).create();
    app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    shadowOf(Looper.getMainLooper()).idle();
    // The scan broadcast makes the notification service start the store service; that intent is
    // reused below.
    Intent started = shadowOf(app).getNextStartedService();
    assertEquals(SaveScanResultService.class.getName(), started.getComponent().getClassName());
    // one service that stores two scans holds one database helper, and gives it back when it stops
    int open = ReflectionHelpers.<Integer>getStaticField(OpenHelperManager.class, "instanceCount");
    Robolectric.buildIntentService(SaveScanResultService.class, started).create().handleIntent()
        .handleIntent().destroy();
    assertEquals(open, (int) ReflectionHelpers.<Integer>getStaticField(OpenHelperManager.class, "instanceCount"));
    // a weak ChinaNet gives no notice
    assertNull(shown(1));
    DbHelper helper = OpenHelperManager.getHelper(app, DbHelper.class);
    try {
      Dao<ScanResultData, Integer> dao = helper.getScanResultDataDao();
      List<ScanResultData> rows = dao.queryForAll();
      // One row per BSSID seen.
      assertEquals(2, rows.size());
      // Compared below with FreeCafe's row, so the first row is expected to be FreeCafe's.
      long firstSeen = rows.get(0).logTime;

      // A few milliseconds pass, so a rewritten log time would differ from the first one.
      Thread.sleep(5);
      shadowOf(wifi).setScanResults(Arrays.asList(scan("FreeCafe", "00:aa:00:00:00:01", "[ESS]", -50),
          scan("ChinaNet", "00:aa:00:00:00:03", "[ESS]", -65), scan("ChinaNet", "00:aa:00:00:00:05", "[ESS]", -60)));
      // A new BSSID adds one row, while the two seen before are updated in place, giving three
      // rows.
      Robolectric.buildIntentService(SaveScanResultService.class).create().handleIntent();
      assertEquals(3, dao.queryForAll().size());
      // The lookup uses a scan built with level 0 and still finds the row, so its id does not
      // depend on the level.
      ScanResultData cafe = dao.queryForSameId(new ScanResultData(scan("FreeCafe", "00:aa:00:00:00:01", "[ESS]", 0)));
      assertEquals(-50, cafe.level);
      // The level follows the newest scan while the log time keeps the first sighting.
      assertEquals(firstSeen, cafe.logTime);
      // With two ChinaNet networks at -65 and -60, the notice appears in slot 1, apart from the
      // Wi-Fi status in slot 0.
      assertEquals("ChinaNet found / Tap to open the app", shown(1));

      // once: a later strong scan posts no second notice
      NotifyManager.cancelAll(app);
      // The same strong scan again, after the notice was cleared, must not post it a second time.
      Robolectric.buildIntentService(SaveScanResultService.class).create().handleIntent();
      assertNull(shown(1));
    } finally {
      // Matches getHelper above, so the helper count stays balanced even when an assertion fails.
      OpenHelperManager.releaseHelper();
    }
  }
}
