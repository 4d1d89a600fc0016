/*
 * Exercises MarketActivity against StubServer. setUp writes online settings that allow the
 * "official" and "market" channels, name the games label and add one const game, then rebuilds
 * AppUtils' status map. The main test opens the market from a plain activity and checks the list
 * layout of apps, separator, const game and games. It then counts impressions, downloads and
 * installs an APK, reads the download back as a new process would, follows package add and remove
 * broadcasts, and checks that a file with the wrong MD5 is deleted rather than installed. The
 * second test shows that with only "market" allowed, nothing opens.
 */
package com.evvetia.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvetia.app.Device;
import com.evvetia.app.R;
import com.evvetia.app.common.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import lib.DownloadInfo;

import stubs.ImpressionHandler;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MarketActivityTest {
  private StubServer server;
  private Application app;

  @Before
  public void setUp() throws Exception {
    Device.newProcess();
    server = StubServer.start();
    app = RuntimeEnvironment.getApplication();
    // the online settings as the server sent them; one const game is also among the recommendations
    Device.onlineSettings(app).edit()
        .putString("ads_recommend_channels", "official,market")
        .putString("ads_game_label", "Popular games")
        .putString("ads_game_const", "[{\"title\":\"Chess Master\",\"tagline\":\"Always here\","
            + "\"packageName\":\"com.example.chess\",\"icons\":{\"px256\":\"http://games.brarofen.com"
            + "/icons/com.example.chess.png\"},\"apks\":[{\"size\":\"2M\",\"downloadUrl\":{\"url\":"
            + "\"http://games.brarofen.com/apk/com.example.chess.apk\"}}]}]")
        .commit();
    // APP_STATUS_MAP is static, so it is cleared before init to drop entries left over from an
    // earlier test.
    AppUtils.APP_STATUS_MAP.clear();
    AppUtils.init(app);
  }

  @After
  public void tearDown() {
    server.stop();
  }

  private static String text(View card, int id) {
    return ((TextView) card.findViewById(id)).getText().toString();
  }

  /**
   * The system's package broadcast, handed to the manifest's receivers for it (Robolectric keeps
   * no data scheme in a manifest filter, so its own sendBroadcast would match none).
   */
  private void packageBroadcast(String action) {
    // The package URI names the app that the first card lists.
    Intent intent = new Intent(action, Uri.parse("package:com.example.notes"));
    for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(intent)) {
      receiver.onReceive(app, intent);
    }
    // Runs the updates the receivers posted, so the next getView reflects the new state.
    ShadowLooper.idleMainLooper();
  }

  @Test
  public void marketListsAppsGamesAndInstallsADownloadedApp() throws Exception {
    Activity parent = Robolectric.buildActivity(Activity.class).setup().get();
    // show starts MarketActivity from the given activity with the fade-in transition.
    MarketActivity.show(parent);
    Intent intent = shadowOf(parent).getNextStartedActivity();
    assertEquals(MarketActivity.class.getName(), intent.getComponent().getClassName());
    assertEquals(R.anim.market_fade_in, shadowOf(parent).getPendingTransitionEnterAnimationResourceId());

    MarketActivity market = Robolectric.buildActivity(MarketActivity.class, intent).setup().get();
    final ListView list = market.findViewById(R.id.content_list);
    final ListAdapter adapter = list.getAdapter();
    // 4 apps (ads_app_count), the separator, 1 const, 9 of the 10 games (the const one left out)
    assertTrue(Device.await(() -> adapter.getCount() == 15));
    assertEquals("Quick Notes", ((MarketActivity.App) adapter.getItem(0)).title);
    assertEquals("Pocket Translate", ((MarketActivity.App) adapter.getItem(3)).title);
    // Position 4 holds no item; it is the separator, which is drawn with the games label.
    assertNull(adapter.getItem(4));
    assertEquals("Popular games", text(adapter.getView(4, null, list), R.id.label));
    assertEquals("Always here", ((MarketActivity.App) adapter.getItem(5)).tagline);
    MarketActivity.App game = (MarketActivity.App) adapter.getItem(6);
    assertEquals("Falling Blocks", game.title);
    assertEquals("3.5M", game.apks[0].size);
    // The const game's package appears again nowhere among positions 7 to 14.
    for (int i = 7; i < 15; i++) {
      assertFalse("com.example.chess".equals(((MarketActivity.App) adapter.getItem(i)).packageName));
    }

    View card = adapter.getView(0, null, list);
    assertEquals("Quick Notes", text(card, R.id.app_title));
    assertEquals("48K", text(card, R.id.app_size));
    assertEquals("Notes that sync in a tap", text(card, R.id.app_tag_line));
    assertEquals("Play with people nearby", text(adapter.getView(10, null, list), R.id.app_tag_line));
    // one impression for the card, however often it is drawn
    card = adapter.getView(0, card, list);
    // The wait also requires exactly one impression for com.example.cards.
    assertTrue(Device.await(() -> ImpressionHandler.count("com.example.cards") == 1
        && ImpressionHandler.count("com.example.notes") > 0));
    // The card was drawn twice, and its impression was still counted once.
    assertEquals(1, ImpressionHandler.count("com.example.notes"));

    // install: the APK downloads with its percent on the card, then the installer opens
    final Button install = card.findViewById(R.id.app_install);
    assertEquals("Install", install.getText().toString());
    install.performClick();
    // The wait ends only when the button shows 100% and the installer activity is pending.
    assertTrue(Device.await(() -> "100%".equals(install.getText().toString())
        && shadowOf(app).peekNextStartedActivity() != null));
    Intent installer = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, installer.getAction());
    assertEquals("application/vnd.android.package-archive", installer.getType());
    File apk = new File(installer.getData().getPath());
    assertTrue(apk.getName().startsWith("com.example.notes-"));
    // The card lists the size as 48K, which is 49152 bytes, and the file must be larger than that.
    assertTrue(apk.length() > 49152);
    AppUtils.AppStatus status = AppUtils.getAppStatus("com.example.notes", false);
    assertEquals(AppUtils.AppDownloadStatus.Downloaded, status.downloadStatus);

    // pressed again, the downloaded file is installed, not fetched again
    adapter.getView(0, card, list).findViewById(R.id.app_install).performClick();
    assertEquals(apk.getPath(), shadowOf(app).getNextStartedActivity().getData().getPath());

    // a new process reads the finished download back
    AppUtils.APP_STATUS_MAP.clear();
    AppUtils.init(app);
    assertEquals(apk.getPath(), AppUtils.getAppStatus("com.example.notes", false).path);
    // Reading the state back starts no installer.
    assertNull(shadowOf(app).getNextStartedActivity());

    // the package is installed: the card shows it
    packageBroadcast(Intent.ACTION_PACKAGE_ADDED);
    Button button = adapter.getView(0, card, list).findViewById(R.id.app_install);
    // An installed package disables the button, and the removal broadcast enables it again.
    assertEquals("Installed", button.getText().toString());
    assertFalse(button.isEnabled());
    packageBroadcast(Intent.ACTION_PACKAGE_REMOVED);
    assertTrue(adapter.getView(0, card, list).findViewById(R.id.app_install).isEnabled());

    // a file that is not the one the market lists (its MD5 differs) is deleted, not installed
    MarketActivity.App weather = (MarketActivity.App) adapter.getItem(1);
    // This MD5 will not match the downloaded file.
    weather.apks[0].md5 = "0123456789abcdef0123456789abcdef";
    // A one-element array, because the anonymous observer can only capture an effectively final
    // variable.
    final int[] changes = {0};
    AppUtils.AppStatusChangedObserver observer = new AppUtils.AppStatusChangedObserver() {
      @Override
      public void onStatusChanged() {
        changes[0]++;
      }

      @Override
      public void onProgressChanged(DownloadInfo info) {
      }
    };
    // The observer list is static, so the observer is removed in finally to keep it out of other
    // tests.
    AppUtils.APP_STATUS_CHANGED_OBSERVER_LIST.add(observer);
    try {
      AppUtils.startDownload(weather);
      // running, then done
      assertTrue(Device.await(() -> changes[0] == 2));
    } finally {
      AppUtils.APP_STATUS_CHANGED_OBSERVER_LIST.remove(observer);
    }
    assertNull(shadowOf(app).getNextStartedActivity());
    // The rejected file would have been named package, then MD5, then ".apk", and it must be gone.
    assertFalse(new File(apk.getParentFile(), "com.example.weather-" + weather.apks[0].md5 + ".apk").exists());
  }

  @Test
  public void nothingOpensWhenAdsAreNotAllowed() {
    Device.onlineSettings(app).edit()
        .putString("ads_recommend_channels", "market").commit();
    Activity parent = Robolectric.buildActivity(Activity.class).setup().get();
    MarketActivity.show(parent);
    assertNull(shadowOf(parent).getNextStartedActivity());
  }
}
