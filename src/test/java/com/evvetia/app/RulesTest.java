/*
 * Checks the app's Wi-Fi and utility rules by calling their static helpers directly under
 * Robolectric, with no screen launched. The rules covered are security levels from scan capability
 * strings and saved configurations, how generated configurations quote keys, pair-wise quote
 * stripping, gzip round trips and comma-list membership. It also checks the sort order and
 * password comparison of ApConnection, the Wi-Fi state read through the shadowed WifiManager, and
 * the installer intent built for a downloaded APK. The tests share no fields, and each builds its
 * own inputs.
 */
package com.evvetia.app;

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
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.brarofen.download.rpc.DownloadConstants;
import com.evvetia.app.common.WifiState;
import com.evvetia.app.common.util.AppInfoHelper;
import com.evvetia.app.common.util.FileUtil;
import com.evvetia.app.common.util.Utils;
import com.evvetia.app.common.util.WifiUtil;
import com.evvetia.app.models.AccessPoint;
import com.evvetia.app.models.ApConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

  @Test
  public void securityComesFromCapabilitiesWithWepFirst() {
    // The capability string maps to 0 for open, 1 for WEP, 2 for PSK and 3 for EAP.
    // "[WEP][WPA-PSK]" giving 1 shows that WEP is checked before PSK.
    assertEquals(0, WifiUtil.getSecurity("[ESS]"));
    assertEquals(1, WifiUtil.getSecurity("[WEP][WPA-PSK]"));
    assertEquals(2, WifiUtil.getSecurity("[WPA2-PSK-CCMP][ESS]"));
    assertEquals(3, WifiUtil.getSecurity("[WPA2-EAP-CCMP]"));
    // A configuration with only a WEP key reads as 1. Adding WPA_PSK key management turns it into
    // 2, so key management decides over the WEP key.
    WifiConfiguration config = new WifiConfiguration();
    config.wepKeys[0] = "\"abcde\"";
    assertEquals(1, WifiUtil.getSecurity(config));
    config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
    assertEquals(2, WifiUtil.getSecurity(config));
  }

  @Test
  public void generatedConfigurationsQuoteWhatIsNotAHexKey() {
    // Security 0 quotes the SSID and allows only key management NONE.
    WifiConfiguration open = WifiUtil.generateConfig("Cafe", 0, null);
    assertEquals("\"Cafe\"", open.SSID);
    assertTrue(open.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
    // Ten hex digits are kept bare as a WEP key. Other text is wrapped in quotes, and null becomes
    // an empty quoted string.
    assertEquals("0123456789", WifiUtil.generateConfig("W", 1, "0123456789").wepKeys[0]);
    assertEquals("\"secret\"", WifiUtil.generateConfig("W", 1, "secret").wepKeys[0]);
    assertEquals("\"\"", WifiUtil.generateConfig("W", 1, null).wepKeys[0]);
    // A 64-digit hex key is stored bare as the pre-shared key, while an ordinary passphrase such
    // as "password" is quoted and sets WPA_PSK.
    String hex = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef";
    assertEquals(hex, WifiUtil.generateConfig("W", 2, hex).preSharedKey);
    WifiConfiguration psk = WifiUtil.generateConfig("W", 2, "password");
    assertEquals("\"password\"", psk.preSharedKey);
    assertTrue(psk.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
  }

  @Test
  public void quotesAreStrippedOnlyInPairs() {
    // Quotes come off only when both ends carry one. A lone leading quote, or a single quote
    // character, stays as it is, and null passes through.
    assertEquals("Home", AccessPoint.removeDoubleQuotes("\"Home\""));
    assertEquals("\"Home", Utils.removeDoubleQuotes("\"Home"));
    assertEquals("\"", Utils.removeDoubleQuotes("\""));
    assertNull(Utils.removeDoubleQuotes(null));
    // isSameSSID ignores the quotes on one side, but two nulls do not count as the same network.
    assertTrue(WifiUtil.isSameSSID("\"Home\"", "Home"));
    assertFalse(WifiUtil.isSameSSID(null, null));
  }

  @Test
  public void gzipRoundTripAndListMembership() throws Exception {
    // Mixed-script text plus 200 'x' characters gives gzip something to compress. A first byte of
    // 0x1f is where a gzip stream starts.
    String text = "Wi-Fi 无线网络 ".concat(new String(new char[200]).replace('\0', 'x'));
    byte[] zipped = Utils.zipString(text);
    assertEquals(0x1f, zipped[0]);
    assertEquals(text, Utils.unzipString(zipped));
    // Membership ignores case and the space after a comma, but it matches whole items, so "a" is
    // not found in "ab,c".
    assertTrue(Utils.isListContainItem("b", "a, B"));
    assertFalse(Utils.isListContainItem("a", "ab,c"));
  }

  /**
   * Builds an ApConnection around one WPA2-PSK scan result with the given ranks and signal. With
   * configured set, it adds a saved configuration whose SSID is the quoted name.
   */
  private static ApConnection connection(String ssid, int localRank, int serverRank, int rssi,
      boolean configured) {
    ApConnection connection = new ApConnection();
    connection.ap = new AccessPoint(scan(ssid, "aa:bb", "[WPA2-PSK-CCMP]", rssi));
    connection.localRank = localRank;
    connection.serverRank = serverRank;
    if (configured) {
      connection.ap.config = new WifiConfiguration();
      connection.ap.config.SSID = "\"" + ssid + "\"";
    }
    return connection;
  }

  @Test
  public void connectionsOrderByRanksThenSignalThenConfiguredThenName() {
    // The expected order puts localRank 7 first, then serverRank 3, then the -40 signal. Of the
    // three at -60, "V" comes before the configured "w", which comes before the unconfigured "w".
    ApConnection local = connection("z", 7, 0, -90, false);
    ApConnection server = connection("y", 5, 3, -90, false);
    ApConnection strong = connection("x", 5, 0, -40, false);
    ApConnection configured = connection("w", 5, 0, -60, true);
    ApConnection plain = connection("w", 5, 0, -60, false);
    ApConnection named = connection("V", 5, 0, -60, false);
    List<ApConnection> list =
        new ArrayList<ApConnection>(Arrays.asList(plain, named, strong, configured, server, local));
    Collections.sort(list);
    assertEquals(Arrays.asList(local, server, strong, named, configured, plain), list);
    // The bare name comes back even though the configuration holds it quoted.
    assertEquals("w", configured.getSSID());
  }

  @Test
  public void samePasswordNeedsSameSecuritySsidAndPassword() {
    // Two connections with no password set match each other. A password on one side breaks the
    // match until the other side has the same one, a different security level breaks it again, and
    // null never matches.
    ApConnection a = connection("Cafe", 5, 0, -50, false);
    ApConnection b = connection("Cafe", 5, 0, -70, false);
    assertTrue(a.hasSamePassword(b));
    a.password = "one";
    assertFalse(a.hasSamePassword(b));
    b.password = "one";
    assertTrue(a.hasSamePassword(b));
    b.ap.security = 1;
    assertFalse(a.hasSamePassword(b));
    assertFalse(a.hasSamePassword(null));
  }

  @Test
  public void wifiStateFollowsTheDevice() {
    WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.WIFI_SERVICE);
    // Wi-Fi is switched off through the shadowed manager so the test starts from a known state.
    // Once enabled, with no network joined, it reads as disconnected and reports no SSID.
    wifi.setWifiEnabled(false);
    assertEquals(WifiState.WIFI_STATE_DISABLED, WifiUtil.getAutoWiFiState());
    assertTrue(WifiUtil.enableWifi());
    assertTrue(WifiUtil.isWifiEnable());
    assertEquals(WifiState.WIFI_STATE_DISCONNECTED, WifiUtil.getAutoWiFiState());
    assertFalse(WifiUtil.isWifiConnected());
    assertNull(WifiUtil.getConnectedSSID());
  }

  @Test
  public void openFileIntentInstallsAnExistingApkOnly() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    File apk = new File(app.getCacheDir(), "app.apk");
    // The file does not exist yet, so no intent comes back and the not-exist toast is shown
    // instead.
    assertNull(FileUtil.getOpenFileIntent(apk.getPath(), DownloadConstants.ResourceType.APP));
    assertEquals(app.getString(R.string.open_file_not_exist), ShadowToast.getTextOfLatestToast());
    assertTrue(apk.createNewFile());
    // Once the file exists, the call starts the installer activity itself, so the intent is read
    // from the started activities rather than from the return value.
    FileUtil.getOpenFileIntent(apk.getPath(), DownloadConstants.ResourceType.APP);
    Intent started = shadowOf(app).getNextStartedActivity();
    assertEquals("application/vnd.android.package-archive", started.getType());
    assertEquals(Uri.fromFile(apk), started.getData());
    // Under Robolectric the test's own package counts as installed and has an icon.
    assertTrue(AppInfoHelper.isAppInstalled(app.getPackageName()));
    assertFalse(AppInfoHelper.isAppInstalled("no.such.app"));
    assertNotNull(AppInfoHelper.getAppIcon(app.getPackageName()));
  }
}
