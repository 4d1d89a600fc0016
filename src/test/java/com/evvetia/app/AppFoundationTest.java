/*
 * Exercises app start-up and its base services with Robolectric and StubServer. The covered paths
 * are the application instance and source, the online settings fetch through ConfigUtil into
 * Preferences, the offline-data service start, stopApplication's teardown, and
 * WifiHelperIntentService's offline-data update into the ORMLite database. Setting the stub.server
 * system property to a loopback port with nothing listening makes a fetch fail.
 */
package com.evvetia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.evvetia.app.common.db.DbHelper;
import com.evvetia.app.common.db.OfflineAp;
import com.evvetia.app.common.prefs.Preferences;
import com.evvetia.app.service.WifiHelperIntentService;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;

import o.AppContextProvider;
import o.ConfigUtil;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppFoundationTest {
  private StubServer server;
  private Context app;

  @Before
  public void setUp() throws Exception {
    // Resets TryWifiManager's and Config's static fields, so each test starts like a new process
    // with its own settings files.
    Device.newProcess();
    server = StubServer.start();
    app = RuntimeEnvironment.getApplication();
  }

  @After
  public void tearDown() {
    server.stop();
  }

  @Test
  public void appStartsFetchesOnlineSettingsAndStartsOfflineUpdate() throws Exception {
    assertTrue(app instanceof AutoWifiApplication);
    assertSame(app, AppContextProvider.getContext());
    assertEquals("official", AutoWifiApplication.getSource());

    // The settings fetch finishes asynchronously; awaitOnlineSettings idles the main looper until
    // a known key appears.
    AutoWifiApplication.init();
    Device.awaitOnlineSettings();
    assertEquals("true", Preferences.getOnlineSetting("muce_log_enabled"));
    assertEquals("5", ConfigUtil.getConfig(app, "auto_analyze_ap_threshold"));
    // The fetched value 4 must override the default of 30.
    assertEquals(4, Preferences.getOnlineSetting("ads_app_count", 30));
    assertTrue(Preferences.allowToShowAds());
    assertTrue(Preferences.shouldLogServerDataError());

    // init must also have asked to start the offline-data service. Robolectric records the request
    // but does not run the service.
    Intent started = shadowOf((android.app.Application) app).getNextStartedService();
    assertEquals(WifiHelperIntentService.UPDATE_OFFLINE_DATA_ACTION, started.getAction());
    assertEquals(WifiHelperIntentService.class.getName(), started.getComponent().getClassName());
  }

  @Test
  public void failedFetchKeepsTheSettingsHeld() throws Exception {
    // The first update fills the settings. The second one is pointed at a closed port, and its log
    // line under ConfigUtil marks the failure as handled. After that, the value held from the
    // first fetch must remain, not the default.
    ConfigUtil.update(app);
    Device.awaitOnlineSettings();
    System.setProperty("stub.server", "127.0.0.1:1");
    ConfigUtil.update(app);
    assertTrue(Device.await(() -> !ShadowLog.getLogsForTag("ConfigUtil").isEmpty()));
    assertEquals("recommend", Preferences.getOnlineSetting("ads_page", "mobile"));
  }

  @Test
  public void stopApplicationEndsActivitiesNotificationsAndServices() {
    Activity activity = Robolectric.setupActivity(Activity.class);
    NotificationManager notifications =
        (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    notifications.notify(1, new Notification());

    // Must finish open activities, cancel notifications and stop the app's service.
    AutoWifiApplication.stopApplication();

    assertTrue(activity.isFinishing());
    assertEquals(0, shadowOf(notifications).size());
    Intent stopped = shadowOf((android.app.Application) app).getNextStoppedService();
    assertNotNull(stopped);
  }

  /** Hands the intent to the service as its worker thread would. */
  private static void handle(String action) throws Exception {
    WifiHelperIntentService service =
        Robolectric.buildIntentService(WifiHelperIntentService.class).create().get();
    Method onHandleIntent =
        WifiHelperIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
    onHandleIntent.setAccessible(true);
    onHandleIntent.invoke(service, new Intent(action));
  }

  @Test
  public void offlineDataServiceStoresTheStandInsNewerRows() throws Exception {
    DbHelper helper = OpenHelperManager.getHelper(app, DbHelper.class);
    try {
      Dao<OfflineAp, Integer> dao = helper.getOfflineApDao();
      // An unknown action stores nothing. The lowercase action still stores four rows, so the
      // action is matched case-insensitively.
      handle("other_action");
      assertEquals(0, dao.countOf());

      handle(WifiHelperIntentService.UPDATE_OFFLINE_DATA_ACTION.toLowerCase());
      assertEquals(4, dao.countOf());
      assertEquals("espresso2025", dao.queryForId(1).password);
      assertEquals(1, dao.queryForId(3).security);

      // the next update asks from the newest version held, so a removed old row stays removed
      dao.deleteById(2);
      handle(WifiHelperIntentService.UPDATE_OFFLINE_DATA_ACTION);
      assertEquals(3, dao.countOf());

      // unreachable server: what is held stays
      System.setProperty("stub.server", "127.0.0.1:1");
      handle(WifiHelperIntentService.UPDATE_OFFLINE_DATA_ACTION);
      assertEquals(3, dao.countOf());
    } finally {
      // Releases the helper taken by getHelper, even when an assert fails.
      OpenHelperManager.releaseHelper();
    }
  }
}
