/*
 * Drives the main screen of NewMainActivity end to end under Robolectric. setUp resets the process
 * state, starts StubServer, loads and awaits the online settings, places five scan results and a
 * saved Home network on the shadowed WifiManager, and starts collecting three broadcasts. Each
 * test then launches the activity and plays the host's part: it starts the services the app
 * requested and broadcasts the device state. Because the app's work runs on other threads, the
 * helpers wait with Device.await and idle the main looper before asserting. The tests read the
 * one-click area as "title / description", along with the grouped list, started services and
 * activities, dialogs, toasts and collected broadcasts.
 */
package com.evvetia.app.activity;

import static com.evvetia.app.Device.connected;
import static com.evvetia.app.Device.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brarofen.satellite.fragment.UpgradeDialogFragment;
import com.evvetia.app.Device;
import com.evvetia.app.R;
import com.evvetia.app.common.WifiState;
import com.evvetia.app.common.prefs.Preferences;
import com.evvetia.app.common.util.WifiUtil;
import com.evvetia.app.models.AccessPoint;
import com.evvetia.app.service.BackgroundConnectService;
import com.evvetia.app.service.SpeedTestService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import o.ConfigUtil;
import o.UpgradeSupport;
import stubs.FeedbackHandler;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
  private StubServer server;
  private Application app;
  private WifiManager wifi;
  private NewMainActivity activity;
  /**
   * Holds every controller that launch creates, so tearDown can destroy each of them, including
   * the one from a second launch in the same test.
   */
  private final List<ActivityController<NewMainActivity>> controllers = new ArrayList<ActivityController<NewMainActivity>>();
  /**
   * Holds the broadcasts of the three actions registered in setUp, in arrival order. Device.await
   * and Device.last search this list.
   */
  private List<Intent> received;

  @Before
  public void setUp() throws Exception {
    Device.newProcess();
    server = StubServer.start();
    app = RuntimeEnvironment.getApplication();
    wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    received = Device.listen(app, "com.evvetia.app.CONNECT_NUM_CHANGE", "com.evvetia.app.TRY_STOP",
        SpeedTestService.ACTION_TEST_SPEED_OVER);
    // The update is started and then awaited, so the online settings are in place before any test
    // launches the activity.
    ConfigUtil.update(app);
    Device.awaitOnlineSettings();
    // Five networks are in range: FreeCafe and ChinaNet are open and the rest are WPA2-PSK.
    // Mystery is the strongest at -40 and Home the weakest at -70.
    shadowOf(wifi).setScanResults(Arrays.asList(
        scan("FreeCafe", "00:aa:00:00:00:01", "[ESS]", -60),
        scan("CoffeeHouse", "00:11:22:33:44:01", "[WPA2-PSK-CCMP][ESS]", -50),
        scan("Mystery", "00:aa:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -40),
        scan("ChinaNet", "00:aa:00:00:00:03", "[ESS]", -65),
        scan("Home", "00:aa:00:00:00:04", "[WPA2-PSK-CCMP][ESS]", -70)));
    // Home is saved with security 2 and a password, so the device already knows how to join it.
    wifi.addNetwork(WifiUtil.generateConfig("Home", 2, "homepass"));
  }

  @After
  public void tearDown() throws Exception {
    // Activities are torn down before the server stops, so their last requests still reach it.
    for (ActivityController<NewMainActivity> controller : controllers) {
      controller.pause().stop().destroy();
    }
    server.stop();
    Device.releaseDatabase();
  }

  private static void idle() {
    // Runs the tasks already queued on the main looper without advancing its clock.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private void launch() {
    // setup() carries the activity through create, start and resume, so its views exist when this
    // returns.
    ActivityController<NewMainActivity> controller = Robolectric.buildActivity(NewMainActivity.class).setup();
    controllers.add(controller);
    activity = controller.get();
  }

  /** The host's part after the launch: the app's services start and the device reports its state. */
  private void hostStarts() throws Exception {
    // Robolectric only records startService requests, so the services the activity asked for run
    // here. The state broadcasts follow, once the services exist.
    Device.startServices(app);
    Device.broadcastState(app);
  }

  /** The launch with Wi-Fi on and not connected, up to the screen that shows it. */
  private void launchDisconnected() throws Exception {
    // Sets the device to Wi-Fi on with no network joined.
    connected(app, null);
    launch();
    hostStarts();
    showing("Wi-Fi is on but not connected / ");
  }

  /** The list as shown: each group's header, then its access points with their state. */
  private String rows() {
    StringBuilder text = new StringBuilder();
    ListAdapter adapter = ((ListView) activity.findViewById(android.R.id.list)).getAdapter();
    ListView parent = new ListView(activity);
    // Starts at index 1, skipping the adapter's first row. Group headers are plain TextViews and
    // print as their text, while access points print indented, as ssid then state.
    for (int i = 1; i < adapter.getCount(); i++) {
      View row = adapter.getView(i, null, parent);
      if (adapter.getItem(i) instanceof AccessPoint) {
        text.append("  ").append(text(row, R.id.ssid)).append(' ').append(text(row, R.id.state)).append('\n');
      } else {
        text.append(((TextView) row).getText()).append('\n');
      }
    }
    return text.toString();
  }

  private static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  /** Waits for the one-click area to show the text. */
  private void showing(String expected) throws InterruptedException {
    Device.await(() -> screen().equals(expected));
    // Asserts again after waiting, so a timeout fails with both the expected and the actual text.
    assertEquals(expected, screen());
  }

  private String screen() {
    View root = activity.getWindow().getDecorView();
    return text(root, R.id.title) + " / " + text(root, R.id.description);
  }

  private void click(int id) {
    activity.findViewById(id).performClick();
    idle();
  }

  /** The next service started of the type, skipping the others. */
  private Intent started(Class<?> type) {
    // Consumes the recorded services in order and drops those of other types. A later call
    // therefore sees only services started after the one returned, and the test fails if none
    // match.
    for (Intent intent = shadowOf(app).getNextStartedService(); intent != null;
        intent = shadowOf(app).getNextStartedService()) {
      if (intent.getComponent().getClassName().equals(type.getName())) {
        return intent;
      }
    }
    fail("no " + type.getSimpleName() + " started");
    return null;
  }

  private static View find(View view, Class<?> type) {
    // Searches depth-first and checks the view itself before its children, returning the first
    // match.
    if (type.isInstance(view)) {
      return view;
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      View found = find(((ViewGroup) view).getChildAt(i), type);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  private List<Fragment> dialogs(Class<?> type) {
    List<Fragment> found = new ArrayList<Fragment>();
    for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
      if (type.isInstance(fragment)) {
        found.add(fragment);
      }
    }
    return found;
  }

  private static void press(Fragment dialog, int button) {
    ((AlertDialog) ((DialogFragment) dialog).getDialog()).getButton(button).performClick();
    idle();
  }

  /** A network on this machine that holds each request the app sends until the test closes it. */
  private static ServerSocket holdingNetwork() throws IOException {
    // Port 0 takes a free loopback port with a backlog of 5, and the app is pointed at it through
    // stub.server. The test accepts but never answers, so each request waits until its socket is
    // closed. The 10-second timeout makes accept throw instead of hanging when no request comes.
    ServerSocket network = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
    network.setSoTimeout(10000);
    System.setProperty("stub.server", "127.0.0.1:" + network.getLocalPort());
    return network;
  }

  @Test
  public void startShowsTheOneClickAreaAndTheThreeGroups() throws Exception {
    launch();
    // Before the host starts the services, the area still shows the analysis text.
    assertEquals("Analysing the networks around you… / ", screen());
    hostStarts();
    Device.await(received, "com.evvetia.app.CONNECT_NUM_CHANGE");
    idle();
    assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
    // CoffeeHouse and Home are listed as free with a known password. Mystery needs a password.
    // ChinaNet sits under its own header with the full 60:00 of free time.
    assertEquals("Free to join\n  CoffeeHouse Password known\n  FreeCafe \n  Home Password known\n"
        + "Password needed\n  Mystery \n"
        + "Free time left today: 60:00\n  ChinaNet \n", rows());
    assertEquals("Wi-Fi is on but not connected / ", screen());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.onekey_connect).getVisibility());
    assertTrue(ShadowLog.getLogsForTag("AutoWifi").toString().contains("receive intent[com.evvetia.app.ANALYZE_RESULT_AVAILABLE]"));
  }

  @Test
  public void oneClickWalksToOnlineWithItsSpeedAndDisconnectsFromTheDialog() throws Exception {
    launchDisconnected();
    // The click only requests BackgroundConnectService, and the following startServices call is
    // what runs it.
    click(R.id.onekey_connect);
    Device.startServices(app);
    // TRY_STOP carries the state the try ended in.
    assertEquals(WifiState.WIFI_STATE_CONNECTED_ONLINE,
        Device.await(received, "com.evvetia.app.TRY_STOP").getSerializableExtra("wifi_state"));
    showing("Connected to Home / The internet can be reached");
    // A second round of started services produces the speed-test result awaited next.
    Device.startServices(app);
    Device.await(received, SpeedTestService.ACTION_TEST_SPEED_OVER);
    assertTrue(screen().startsWith("Connected to Home / Speed: "));
    assertEquals(View.VISIBLE, activity.findViewById(R.id.reconnect).getVisibility());
    assertEquals("Disconnect", text(activity.findViewById(R.id.dialog_cancel_button), R.id.dialog_cancel_button_text));

    // while online the cancel button asks first; its confirm disconnects the listed access point
    click(R.id.dialog_cancel_button);
    // The disconnect confirmation is looked up by its fragment tag.
    Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("disconnectWifiDialogFragment");
    press(dialog, DialogInterface.BUTTON_POSITIVE);
    // Only the Home entry is checked, because that is the network the one-click joined.
    for (AccessPoint ap : activity.originApList) {
      if (ap.ssid.equals("Home")) {
        assertEquals(WifiState.WIFI_STATE_DISCONNECTED, ap.selfWifiState);
      }
    }
  }

  @Test
  public void cancelLeavesTheAnalysisFirstThenEndsTheTryOnTheDevicesState() throws Exception {
    launch();
    hostStarts();
    showing("Wi-Fi is on but not connected / ");
    // on mobile data the analysis waits for the server: the first cancel shows the last state
    ServerSocket network = holdingNetwork();
    click(R.id.onekey_connect);
    // The service is built from the intent the click recorded. startCommand(0, 1) delivers that
    // intent with start id 1.
    ServiceController<BackgroundConnectService> service = Robolectric.buildService(BackgroundConnectService.class,
        started(BackgroundConnectService.class)).create().startCommand(0, 1);
    // Blocks until the app's analysis request arrives, which then stays pending because it is
    // never answered.
    Socket analysis = network.accept();
    showing("Analysing the networks around you… / ");
    click(R.id.dialog_cancel_button);
    assertEquals("Wi-Fi is on but not connected / ", screen());
    // The cancel also stopped the background service.
    assertEquals(BackgroundConnectService.class.getName(),
        shadowOf(app).getNextStoppedService().getComponent().getClassName());
    // Destroys the service first, then closes the sockets, so the pending request fails only after
    // the service is gone.
    service.destroy();
    network.close();
    analysis.close();

    // with no mobile data the try analyses offline and joins Home; it is cancelled during the check
    connected(app, null);
    network = holdingNetwork();
    click(R.id.onekey_connect);
    Device.startServices(app);
    // This time the held request is the internet check after Home was joined.
    Socket check = network.accept();
    showing("Connected to Home / Checking the internet…");
    click(R.id.dialog_cancel_button);
    // After the cancel, the test sets and broadcasts a disconnected device, and the screen is
    // expected to follow that state.
    connected(app, null);
    Device.broadcastState(app);
    idle();
    network.close();
    check.close();
    showing("Wi-Fi is on but not connected / ");
  }

  @Test
  public void aOneClickThatReachesNoInternetAsksToRetry() throws Exception {
    launchDisconnected();
    // the network is down: each network joined is offline, the carrier's portal unreachable
    System.setProperty("stub.server", "127.0.0.1:1");
    click(R.id.onekey_connect);
    Device.startServices(app);
    assertEquals(WifiState.WIFI_STATE_DISCONNECTED,
        Device.await(received, "com.evvetia.app.TRY_STOP").getSerializableExtra("wifi_state"));
    // The try ends disconnected and the failure is shown as a toast.
    assertEquals("No Wi-Fi could be joined, please retry", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void theCarriersNetworkCountsItsFreeTimeDownUntilDisconnected() throws Exception {
    // Only ChinaNet is in range, open and weak at -80.
    shadowOf(wifi).setScanResults(Arrays.asList(scan("ChinaNet", "00:aa:00:00:00:03", "[ESS]", -80)));
    launchDisconnected();
    click(R.id.onekey_connect);
    Device.startServices(app);
    showing("Connected to ChinaNet / The internet can be reached");
    // Advancing the looper clock by 2 seconds lets the countdown tick from 60:00 down to 59:58,
    // hence the "59:5" prefix.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    TextView remaining = (TextView) activity.findViewById(R.id.time_remaining);
    assertEquals(View.VISIBLE, remaining.getVisibility());
    assertTrue(remaining.getText().toString().startsWith("Free time left today: 59:5"));
    // The countdown text is also the header row above ChinaNet in the list.
    assertTrue(rows().contains(remaining.getText() + "\n  ChinaNet"));
    // the disconnect ends the carrier's session: the countdown stops
    click(R.id.dialog_cancel_button);
    press(activity.getSupportFragmentManager().findFragmentByTag("disconnectWifiDialogFragment"),
        DialogInterface.BUTTON_POSITIVE);
    assertEquals(View.GONE, remaining.getVisibility());
  }

  @Test
  public void withNoNetworkToJoinTheOneClickAreaSaysSo() throws Exception {
    // Only the locked Mystery network is in range, so there is nothing free to join.
    shadowOf(wifi).setScanResults(Arrays.asList(scan("Mystery", "00:aa:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -40)));
    connected(app, null);
    launch();
    hostStarts();
    showing("No free Wi-Fi / No network around here can be joined for free");
    // CONNECT_NUM_CHANGE reports 0 in its "num" extra, and the one-click button is hidden.
    assertEquals(0, Device.last(received, "com.evvetia.app.CONNECT_NUM_CHANGE").getIntExtra("num", -1));
    assertEquals(View.GONE, activity.findViewById(R.id.onekey_connect).getVisibility());
  }

  @Test
  public void shareDialogAfterTheFifthSuccessAndChinaNetDialogConnects() throws Exception {
    connected(app, null);
    launch();
    hostStarts();
    // a strong ChinaNet and no connection: the ChinaNet dialog, once; its confirm is a one-click connect
    Fragment chinaNet = activity.getSupportFragmentManager().findFragmentByTag("InformCarrierDialog");
    press(chinaNet, DialogInterface.BUTTON_POSITIVE);
    // This consumes the service the confirmation requested, and fails the test if it was not
    // requested.
    started(BackgroundConnectService.class);
    assertTrue(Preferences.getInformChinanetDialogShown());

    // the device joins FreeCafe and its internet is checked: no dialog before the fifth success
    for (int i = 0; i < 4; i++) {
      // Four successes are counted here, and the fifth is added after the first online check. The
      // share dialog is expected only on the next reconnect, hence the disconnect and reconnect
      // that follow.
      Preferences.addSuccessTimes();
    }
    connected(app, "FreeCafe");
    Device.broadcastState(app);
    showing("Connected to FreeCafe / The internet can be reached");
    assertNull(activity.getSupportFragmentManager().findFragmentByTag("shareDialog"));
    Preferences.addSuccessTimes();
    connected(app, null);
    Device.broadcastState(app);
    idle();
    connected(app, "FreeCafe");
    Device.broadcastState(app);
    Device.await(() -> activity.getSupportFragmentManager().findFragmentByTag("shareDialog") != null);
    press(activity.getSupportFragmentManager().findFragmentByTag("shareDialog"), DialogInterface.BUTTON_POSITIVE);
    Intent share = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, share.getAction());
    assertEquals(app.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));
    // The count ends at 6, one more than the five successes the test added itself.
    assertEquals(6, Preferences.getSuccessTimes());
  }

  @Test
  public void eachMenuItemDoesItsJob() throws Exception {
    launch();
    shadowOf(activity).clickMenuItem(R.id.about);
    Intent about = shadowOf(app).getNextStartedActivity();
    // The About screen is built from the intent the menu item started.
    AboutActivity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
    assertEquals("Version 1.0", text(aboutActivity.getWindow().getDecorView(), R.id.version));

    shadowOf(activity).clickMenuItem(R.id.setting);
    SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
        shadowOf(app).getNextStartedActivity()).setup().get();
    // The settings list is found by searching the content view for the first ListView.
    ListView list = (ListView) find(settings.findViewById(android.R.id.content), ListView.class);
    boolean shown = Preferences.getShowNotification();
    // The first row toggles the notification setting.
    View row = list.getChildAt(0);
    assertEquals("Show the notification", text(row, R.id.title));
    row.performClick();
    idle();
    assertEquals(!shown, Preferences.getShowNotification());
    // the row's switch is redrawn in the new state
    int[] state = ((ImageView) list.getChildAt(0).findViewById(R.id.icon)).getDrawableState();
    // Switch on means the icon's drawable state includes setting_activated.
    assertEquals(!shown, Arrays.stream(state).anyMatch(item -> item == R.attr.setting_activated));
    boolean check = Preferences.getCheckUpdateOnStarting();
    // The second row is built straight from the adapter and clicked, which toggles the
    // check-on-start setting.
    list.getAdapter().getView(1, null, list).performClick();
    assertEquals(!check, Preferences.getCheckUpdateOnStarting());

    shadowOf(activity).clickMenuItem(R.id.share);
    assertEquals(Intent.ACTION_SEND, shadowOf(app).getNextStartedActivity().getAction());

    shadowOf(activity).clickMenuItem(R.id.disable_wifi);
    assertFalse(wifi.isWifiEnabled());

    shadowOf(activity).clickMenuItem(R.id.feedback);
    // The feedback form is the latest dialog shown; its first EditText takes the text.
    AlertDialog feedback = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
    ((EditText) find(feedback.getWindow().getDecorView(), EditText.class)).setText("The list is slow");
    feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    Device.await(() -> ShadowToast.getTextOfLatestToast() != null);
    assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
    // The server's last received feedback must carry the typed text.
    assertEquals("The list is slow", FeedbackHandler.received().get(FeedbackHandler.received().size() - 1).get("content"));

    shadowOf(activity).clickMenuItem(R.id.exit);
    assertTrue(activity.isFinishing());
  }

  @Test
  public void anAvailableUpgradeShowsOneDialogAndNoneWithTheSettingOff() throws Exception {
    // The online settings loaded in setUp make an upgrade available.
    assertTrue(UpgradeSupport.isAvailable());
    launch();
    Device.await(() -> !dialogs(UpgradeDialogFragment.class).isEmpty());
    // After the first dialog appears, the extra 300 ms and an idle give a duplicate dialog time to
    // show, so the size check can catch it.
    Thread.sleep(300);
    idle();
    List<Fragment> upgrades = dialogs(UpgradeDialogFragment.class);
    assertEquals(1, upgrades.size());
    press(upgrades.get(0), DialogInterface.BUTTON_POSITIVE);
    Intent open = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, open.getAction());
    assertEquals("http://api.evvetia.com/static/evvetia-1-to-1.1.patch", open.getDataString());

    // A second launch with the setting off must show no upgrade dialog.
    Preferences.setCheckUpdateOnStarting(false);
    launch();
    Thread.sleep(300);
    idle();
    assertTrue(dialogs(UpgradeDialogFragment.class).isEmpty());
    // a channel that the setting doesn't name gets no upgrade
    Device.onlineSettings(app).edit().putString("upgradable_channels", "market").commit();
    assertFalse(UpgradeSupport.isAvailable());
  }
}
