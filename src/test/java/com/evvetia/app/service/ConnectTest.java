/*
 * Exercises the Wi-Fi connection flow end to end against a stub server: the analysis that ranks
 * the networks in view, the one-click try that walks those candidates, detection of connections
 * made elsewhere, the carrier's login with its daily time countdown, the speed test and the
 * notification's Wi-Fi actions. Each test starts a fresh process, records every app broadcast of
 * interest into a shared list, and waits for the online settings before acting. Assertions read
 * that list either by waiting for an action or by taking its latest match, and clearing the list
 * marks where a new phase starts.
 */
package com.evvetia.app.service;

import static com.evvetia.app.Device.connected;
import static com.evvetia.app.Device.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.evvetia.app.Device;
import com.evvetia.app.common.WifiState;
import com.evvetia.app.common.db.DbHelper;
import com.evvetia.app.common.db.RemainTime;
import com.evvetia.app.common.db.WifiDb;
import com.evvetia.app.common.prefs.Preferences;
import com.evvetia.app.common.util.TimestampUtils;
import com.evvetia.app.common.util.WifiUtil;
import com.evvetia.app.controller.AnalyzeWifiManager;
import com.evvetia.app.controller.CarrierWifiController;
import com.evvetia.app.controller.TryWifiManager;
import com.evvetia.app.models.ApConnection;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import o.ConfigUtil;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
  private StubServer server;
  private Application app;
  private WifiManager wifi;
  /**
   * Every app broadcast caught by the listener, in arrival order; states(), await() and last() all
   * read it.
   */
  private List<Intent> received;

  @Before
  public void setUp() throws Exception {
    Device.newProcess();
    server = StubServer.start();
    app = RuntimeEnvironment.getApplication();
    wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    List<String> actions = new ArrayList<String>();
    // The twelve action names get the app prefix here, and the listener is set up before
    // ConfigUtil.update, so broadcasts sent while the settings arrive are not missed.
    for (String action : new String[] {"ANALYZING", "ANALYZE_RESULT_AVAILABLE", "CONNECT_NUM_CHANGE",
        "WIFI_STATE_CHANGED", "TRY_STOP", "ACTION_TEST_SPEED_OVER", "SDK_CONNECT_STATE_CHANGE",
        "SDK_CONNECT_SUCCESS", "SDK_CONNECT_FAIL", "COUNTDOWN_ON_TICK", "COUNTDOWN_ON_FINISH",
        "COUNTDOWN_ON_STOP"}) {
      actions.add("com.evvetia.app." + action);
    }
    received = Device.listen(app, actions.toArray(new String[0]));
    ConfigUtil.update(app);
    Device.awaitOnlineSettings();
  }

  @After
  public void tearDown() {
    server.stop();
  }

  /** Open FreeCafe, known CoffeeHouse and Library-Guest, unknown Mystery, ChinaNet, saved Home. */
  private void scans() {
    // Security strings decide the kind of network: "[ESS]" alone is open and a WPA2 entry needs a
    // password.
    shadowOf(wifi).setScanResults(Arrays.asList(
        scan("FreeCafe", "00:aa:00:00:00:01", "[ESS]", -60),
        scan("CoffeeHouse", "00:11:22:33:44:01", "[WPA2-PSK-CCMP][ESS]", -50),
        scan("Library-Guest", "00:11:22:33:44:02", "[WPA2-PSK-CCMP][ESS]", -55),
        scan("Mystery", "00:aa:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -40),
        scan("ChinaNet", "00:aa:00:00:00:03", "[ESS]", -65),
        scan("Home", "00:aa:00:00:00:04", "[WPA2-PSK-CCMP][ESS]", -70)));
    // Adding Home as a configured network makes it the saved one, which the analysis lists first.
    wifi.addNetwork(WifiUtil.generateConfig("Home", 2, "homepass"));
  }

  /**
   * Blocks until a broadcast with the prefixed action is in the list and returns it.
   */
  private Intent await(String action) throws InterruptedException {
    return Device.await(received, "com.evvetia.app." + action);
  }

  /**
   * Latest matching broadcast already received, or null, without waiting.
   */
  private Intent last(String action) {
    return Device.last(received, "com.evvetia.app." + action);
  }

  /**
   * Each Wi-Fi state broadcast as "STATE ssid"; a missing SSID shows as "null".
   */
  private List<String> states() {
    List<String> states = new ArrayList<String>();
    for (Intent intent : received) {
      if (intent.getAction().endsWith("WIFI_STATE_CHANGED")) {
        states.add(intent.getSerializableExtra("wifi_state") + " " + intent.getStringExtra("wifi_ssid"));
      }
    }
    return states;
  }

  /**
   * One line per candidate: SSID, type and password, with " extra" when extra authentication is
   * needed; a null password prints "null".
   */
  private static String describe(List<ApConnection> connections) {
    StringBuilder text = new StringBuilder();
    for (ApConnection connection : connections) {
      text.append(connection.getSSID()).append(' ').append(connection.type).append(' ')
          .append(connection.password).append(connection.needExtraAuth ? " extra" : "").append('\n');
    }
    return text.toString();
  }

  @Test
  public void analysisGroupsTheNetworksOnlineAndOffline() throws Exception {
    scans();
    AnalyzeWifiManager.getInstance().startAnalyze(false);
    // The default is true, so a broadcast without the offline extra fails this check.
    assertFalse(await("ANALYZE_RESULT_AVAILABLE").getBooleanExtra("offline", true));
    assertNotNull(last("ANALYZING"));
    // saved first, then passwords by the server's rank, open networks, the carrier's
    assertEquals("Home WIFICONFIG null\n"
        + "CoffeeHouse AUTO espresso2025\n"
        + "Library-Guest MANUAL readmore\n"
        + "FreeCafe AUTO \n"
        + "ChinaNet CARRIER \n", describe(AnalyzeWifiManager.getInstance().getAnalyzeResult()));
    // Read with -1 as default, so a broadcast without the num extra fails.
    assertEquals(4, await("CONNECT_NUM_CHANGE").getIntExtra("num", -1));

    // offline: the offline data's passwords, those of a BSSID seen first
    received.clear();
    // Loads the offline data, after which the offline analysis gives Library-Guest as AUTO instead
    // of MANUAL.
    WifiDb.updateOfflineData();
    AnalyzeWifiManager.getInstance().startAnalyze(true);
    assertTrue(await("ANALYZE_RESULT_AVAILABLE").getBooleanExtra("offline", false));
    assertEquals("Home WIFICONFIG null\n"
        + "CoffeeHouse AUTO espresso2025\n"
        + "Library-Guest AUTO readmore\n"
        + "FreeCafe AUTO \n"
        + "ChinaNet CARRIER \n", describe(AnalyzeWifiManager.getInstance().getAnalyzeResult()));
    assertEquals(5, await("CONNECT_NUM_CHANGE").getIntExtra("num", -1));
  }

  @Test
  public void analysisFallsBackOnTheOfflineDataAndAStoppedRunBroadcastsNothing() throws Exception {
    scans();
    WifiDb.updateOfflineData();
    // Port 1 on the local host has nothing listening, so every server call fails with a connection
    // error.
    System.setProperty("stub.server", "127.0.0.1:1");
    // The server is out of reach, yet analyze still returns true and takes Library-Guest's
    // password from the offline data.
    assertTrue(AnalyzeWifiManager.getInstance().analyze(false));
    assertTrue(describe(AnalyzeWifiManager.getInstance().getAnalyzeResult()).contains("Library-Guest AUTO readmore"));

    // Delivers broadcasts still pending from the first run before the list is cleared.
    shadowOf(Looper.getMainLooper()).idle();
    received.clear();
    AnalyzeWifiManager.getInstance().startAnalyze(true);
    AnalyzeWifiManager.getInstance().stopAnalyze();
    shadowOf(Looper.getMainLooper()).idle();
    // Waits for the stopped run's background work, then idles again so anything it posted would
    // arrive before the check.
    Thread.sleep(300);
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(last("ANALYZE_RESULT_AVAILABLE"));
  }

  @Test
  public void oneClickWalksTheCandidatesUntilOneReachesTheInternet() throws Exception {
    scans();
    // The device reports Home as connected, so the first candidate tried is reached right away.
    connected(app, "Home");
    ServiceController<BackgroundConnectService> service = Robolectric.buildService(BackgroundConnectService.class,
        new Intent().putExtra("launch_from", com.evvetia.app.common.util.UMengHelper.LaunchFrom.NOTIFICATION)
            .putExtra("wifi_state", WifiState.WIFI_STATE_DISCONNECTED)).create().startCommand(0, 1);
    Intent stop = await("TRY_STOP");
    assertEquals(WifiState.WIFI_STATE_CONNECTED_ONLINE, stop.getSerializableExtra("wifi_state"));
    // Launched from the notification, the try still reports MAIN as its origin.
    assertEquals(TryWifiManager.StartFrom.MAIN, stop.getSerializableExtra("start_from"));
    assertEquals(Arrays.asList("WIFI_STATE_CONNECTING Home", "WIFI_STATE_CONNECTED Home",
        "WIFI_STATE_CONNECTED_ONLINE Home"), states());
    assertEquals(1, Preferences.getSuccessTimes());
    // The service stops itself once the try ends.
    assertTrue(shadowOf(service.get()).isStoppedBySelf());

    // no internet: each candidate in turn, the carrier's login fails, the try stops unreached
    received.clear();
    System.setProperty("stub.server", "127.0.0.1:1");
    // A try from the list over the same result, under a new try token.
    TryWifiManager.getInstance().tryConnect(AnalyzeWifiManager.getInstance().getAnalyzeResult(),
        TryWifiManager.StartFrom.LIST, TryWifiManager.getInstance().newTry());
    stop = await("TRY_STOP");
    // Library-Guest, the MANUAL entry, is never tried; ChinaNet connects but its login fails, and
    // the try ends disconnected.
    assertEquals(Arrays.asList("WIFI_STATE_CONNECTING Home", "WIFI_STATE_CONNECTED Home",
        "WIFI_STATE_CONNECTED_OFFLINE Home", "WIFI_STATE_CONNECTING CoffeeHouse",
        "WIFI_STATE_CONNECTED CoffeeHouse", "WIFI_STATE_CONNECTED_OFFLINE CoffeeHouse",
        "WIFI_STATE_CONNECTING FreeCafe", "WIFI_STATE_CONNECTED FreeCafe", "WIFI_STATE_CONNECTED_OFFLINE FreeCafe",
        "WIFI_STATE_CONNECTING ChinaNet", "WIFI_STATE_CONNECTED ChinaNet", "WIFI_STATE_DISCONNECTED null"), states());
    assertEquals(WifiState.WIFI_STATE_DISCONNECTED, stop.getSerializableExtra("wifi_state"));
    assertEquals(TryWifiManager.StartFrom.LIST, stop.getSerializableExtra("start_from"));
    // The count stays at one, as no candidate reached the internet this time.
    assertEquals(1, Preferences.getSuccessTimes());
    List<String> configs = new ArrayList<String>();
    for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
      configs.add(config.SSID + " " + config.preSharedKey);
    }
    // the carrier's network that failed is removed again
    assertEquals(Arrays.asList("\"Home\" \"homepass\"", "\"CoffeeHouse\" \"espresso2025\"", "\"FreeCafe\" null"), configs);
  }

  @Test
  public void stoppingTheServiceCancelsTheTry() throws Exception {
    scans();
    connected(app, "CoffeeHouse");
    // Destroyed straight after starting, before the try can run.
    Robolectric.buildService(BackgroundConnectService.class).create().startCommand(0, 1).destroy();
    // Gives any background work time to broadcast, then idles so it would reach the list.
    Thread.sleep(500);
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(last("TRY_STOP"));
    // no candidate is tried; at most the device's own state goes out
    assertFalse(states().toString().contains("CONNECTING"));
  }

  @Test
  public void aConnectionMadeElsewhereIsBroadcastAndChecked() throws Exception {
    ServiceController<AutoWifiNotificationService> service =
        Robolectric.buildService(AutoWifiNotificationService.class).create();
    // The created service is the one the static accessor returns while it lives.
    assertEquals(service.get(), AutoWifiNotificationService.getInstance());
    connected(app, "Elsewhere");
    app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    // The connection made outside the app is first broadcast as connected and then, once checked,
    // as online.
    Device.await(() -> states().size() == 2);
    assertEquals(Arrays.asList("WIFI_STATE_CONNECTED Elsewhere", "WIFI_STATE_CONNECTED_ONLINE Elsewhere"), states());
    // the speed measured there is kept while the connection lasts
    Preferences.setSpeed(2048L);
    // the same state again is not broadcast again; a disconnection is, and drops the kept speed
    app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    shadowOf(Looper.getMainLooper()).idle();
    // A repeated network broadcast with the same state leaves the kept speed in place.
    assertTrue(Preferences.cachedSpeed());
    connected(app, null);
    app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("WIFI_STATE_DISCONNECTED null", states().get(2));
    // Three states in all, so the repeated broadcast was not sent again.
    assertEquals(3, states().size());
    assertFalse(Preferences.cachedSpeed());
    service.destroy();
    // Destroying the service clears the accessor.
    assertNull(AutoWifiNotificationService.getInstance());
  }

  /**
   * Writes one day's row keyed by its date; createOrUpdate replaces a row already stored for that
   * date.
   */
  private void remainTime(int date, long local, long remote) throws Exception {
    DbHelper helper = OpenHelperManager.getHelper(app, DbHelper.class);
    try {
      RemainTime day = new RemainTime();
      day.date = date;
      day.local = local;
      day.remote = remote;
      helper.getRemainTimeDao().createOrUpdate(day);
    } finally {
      OpenHelperManager.releaseHelper();
    }
  }

  /**
   * Today's local remaining time, in seconds, as the countdown checks below compare it with
   * milliseconds divided by 1000.
   */
  private long localRemain() throws Exception {
    DbHelper helper = OpenHelperManager.getHelper(app, DbHelper.class);
    try {
      return helper.getRemainTimeDao().queryForId((int) TimestampUtils.getServerDate()).local;
    } finally {
      OpenHelperManager.releaseHelper();
    }
  }

  @Test
  public void chinaNetLogsInAndCountsTheDaysTimeDown() throws Exception {
    assertTrue(CarrierWifiController.isActived());
    assertTrue(CarrierWifiController.isActivedToday());
    // Today gets 3 seconds locally and 3600 on the portal, so the countdown after login is short.
    remainTime((int) TimestampUtils.getServerDate(), 3, 3600);
    connected(app, "ChinaNet");
    CarrierWifiController carrier = CarrierWifiController.getInstance(app);
    assertTrue(carrier.login());
    shadowOf(Looper.getMainLooper()).idle();
    List<Integer> steps = new ArrayList<Integer>();
    for (Intent intent : received) {
      if (intent.getAction().endsWith("SDK_CONNECT_STATE_CHANGE")) {
        steps.add(intent.getIntExtra("state_type", -1));
      }
    }
    // The login walks three state steps, numbered 0, 1 and 2, in order.
    assertEquals(Arrays.asList(0, 1, 2), steps);
    assertNotNull(last("SDK_CONNECT_SUCCESS"));

    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    long left = last("COUNTDOWN_ON_TICK").getLongExtra("millis_until_finished", 0);
    // After one of the three seconds the countdown has between 0 and 2000 ms left.
    assertTrue(left > 0 && left <= 2000);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    assertNotNull(last("COUNTDOWN_ON_FINISH"));
    // The local time is written in the background, so this polls up to 100 times at 20 ms, about
    // two seconds, for it to reach zero.
    for (int i = 0; i < 100 && localRemain() != 0; i++) {
      Thread.sleep(20);
    }
    assertEquals(0, localRemain());
    // nothing left today: the login fails
    received.clear();
    assertFalse(carrier.login());
    assertNotNull(await("SDK_CONNECT_FAIL"));

    // the portal counted the 3 seconds used: a new day's session stops with the time kept
    remainTime((int) TimestampUtils.getServerDate(), 100, 100);
    assertTrue(carrier.login());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
    received.clear();
    // the notification's disconnect ends the carrier's session
    Robolectric.buildService(WifiOpService.class).create().get().onHandleIntent(
        new Intent(WifiOpService.ACTION_DISCONNECT_WIFI).putExtra("wifi_state", WifiState.WIFI_STATE_CONNECTED_ONLINE));
    long stopped = await("COUNTDOWN_ON_STOP").getLongExtra("millis_until_finished", 0);
    // About two seconds of the 100 have run, so the stopped countdown is between 95 and 98
    // seconds.
    assertTrue(stopped > 95000 && stopped <= 98000);
    // Polls until the background write replaces the stored 100.
    for (int i = 0; i < 100 && localRemain() == 100; i++) {
      Thread.sleep(20);
    }
    // The kept local time is the stopped countdown in whole seconds.
    assertEquals(stopped / 1000, localRemain());
    assertEquals(3597, remoteRemain());
  }

  private long remoteRemain() throws Exception {
    DbHelper helper = OpenHelperManager.getHelper(app, DbHelper.class);
    try {
      return helper.getRemainTimeDao().queryForId((int) TimestampUtils.getServerDate()).remote;
    } finally {
      OpenHelperManager.releaseHelper();
    }
  }

  @Test
  public void theCampaignEndsWithItsSettingsAndItsTotalTime() throws Exception {
    assertTrue(CarrierWifiController.isActivedToday());
    // Ten day rows with no time left mark today as used up while the campaign itself stays on.
    for (int day = 1; day <= 10; day++) {
      remainTime(20240100 + day, 0, 0);
    }
    assertFalse(CarrierWifiController.isActivedToday());
    assertTrue(CarrierWifiController.isActived());
    Device.onlineSettings(app).edit()
        .putString("free_chinanet_end_date", "20240101").commit();
    assertFalse(CarrierWifiController.isActived());
    assertFalse(CarrierWifiController.isCarrierSsid(app, "ChinaNet-5G"));
    // The SSID must match ChinaNet exactly, with or without the quotes Android puts around SSIDs.
    assertTrue(CarrierWifiController.isCarrierSsid(app, "\"ChinaNet\""));
  }

  @Test
  public void speedTestReportsTheSpeedOfTheFileItRead() throws Exception {
    SpeedTestService.startTestSpeed(app);
    // startTestSpeed only starts the service; its intent is handed to onHandleIntent directly so
    // the test runs on this thread.
    Intent started = shadowOf(app).getNextStartedService();
    SpeedTestService service = Robolectric.buildService(SpeedTestService.class).create().get();
    service.onHandleIntent(started);
    long speed = await("ACTION_TEST_SPEED_OVER").getLongExtra("speed", -1);
    assertTrue(speed > 0);
    // The reported speed is also the one stored in preferences.
    assertEquals(speed, Preferences.getSpeed());
  }

  @Test
  public void notificationActionEnablesWifi() throws Exception {
    WifiOpService service = Robolectric.buildService(WifiOpService.class).create().get();
    wifi.setWifiEnabled(false);
    // Called directly, the enable action turns Wi-Fi back on.
    service.onHandleIntent(new Intent(WifiOpService.ACTION_ENABLE_WIFI).putExtra("wifi_state", WifiState.WIFI_STATE_DISABLED));
    assertTrue(wifi.isWifiEnabled());
  }
}
