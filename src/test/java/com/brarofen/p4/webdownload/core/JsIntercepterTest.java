/*
 * Exercises JsIntercepter, which loads a rule config, maps page URLs to rule ids, fetches scripts
 * from StubServer and rewrites them, keeps at most one script per rule, and refreshes an online
 * config in the background. setUp hands each test a fresh singleton and runs the refresh task's
 * background part inline, so only idling the main looper is needed to deliver its result. Each
 * test starts its own StubServer, and tearDown stops it, so fetches never cross between tests.
 */
package com.brarofen.p4.webdownload.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

import o.WebDownloadUtils;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class JsIntercepterTest {

  private static final String PAGE = "http://m.kugou.com/weibo/?action=single";
  private static final String SCRIPT = "http://m.kugou.com/static/player.js";

  private StubServer stub;
  private Context context;
  private JsIntercepter intercepter;

  @Before
  public void setUp() throws Exception {
    // Nulling the private static instance field makes getInstance build a new object, so no loaded
    // config or cached script leaks from an earlier test.
    Field instance = JsIntercepter.class.getDeclaredField("instance");
    instance.setAccessible(true);
    instance.set(null, null);
    intercepter = JsIntercepter.getInstance();
    context = RuntimeEnvironment.getApplication();
    // the refresh task's background part runs in execute(); its result waits for the main looper
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    stub = StubServer.start();
  }

  @After
  public void tearDown() {
    stub.stop();
  }

  @Test
  public void loadsShippedConfigAndReturnsFetchedScriptRewritten() {
    // No storage file or online config exists yet, so loadConfig is expected to fall back to the
    // shipped config.
    intercepter.loadConfig(context);
    assertEquals("kugou", intercepter.getRuleIdForUrl(PAGE));
    assertNull(intercepter.getRuleIdForUrl("http://www.kuwo.cn/"));
    assertTrue(intercepter.getScriptByName("kugou").startsWith("javascript:"));
    assertEquals("walkman", intercepter.getExtra());

    // The fetched script must carry the rewritten audio construction and none of the original one,
    // so the replacement was applied before the string was returned.
    String script = intercepter.fetchScript(SCRIPT, "kugou", PAGE);
    assertTrue(script, script.contains("new Audio(walkman.customAudioSource(song.url));"));
    assertFalse(script.contains("new Audio(song.url)"));
    // A second fetch of the same URL and rule must give an equal string, which is the cached copy
    // for that rule.
    assertEquals(script, intercepter.fetchScript(SCRIPT, "kugou", PAGE));
  }

  @Test
  public void fetchKeepsOneScriptPerRuleAndSkipsOthers() {
    intercepter.loadConfig(context);
    // Each of these is refused: a rule id the shipped config lacks, a URL that is not a .js
    // script, and a script the server does not have.
    assertNull(intercepter.fetchScript(SCRIPT, "kuwo", PAGE));
    assertNull(intercepter.fetchScript("http://m.kugou.com/static/player.css", "kugou", PAGE));
    assertNull(intercepter.fetchScript("http://m.kugou.com/static/missing.js", "kugou", PAGE));

    String script = intercepter.fetchScript(SCRIPT, "kugou", PAGE);
    // only one script is kept per rule: another URL for it is not fetched until the cache clears
    String other = "http://m.kugou.com/static/player.js?v=2";
    assertNull(intercepter.fetchScript(other, "kugou", PAGE));
    intercepter.clearCache();
    assertEquals(script, intercepter.fetchScript(other, "kugou", PAGE));
  }

  @Test
  public void refreshStoresNewerOnlineConfigAtMostOncePerInterval() {
    // a stored config cut short is no config, and the refresh still runs
    WebDownloadUtils.saveOnlineConfig(context, 1, "site,a.com\nsite\n");
    // The stored config is unusable, so loadConfig still starts the refresh, and idling the main
    // looper delivers its result before the version is read.
    intercepter.loadConfig(context);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(2, WebDownloadUtils.readOnlineConfigVersion(context));
    // the new config is in force at once
    assertEquals("kuwo", intercepter.getRuleIdForUrl("http://www.kuwo.cn/"));

    // Clearing these prefs removes the stored config; the second refresh must store nothing, so
    // the interval has to be remembered outside these prefs.
    context.getSharedPreferences("webdownload", Context.MODE_PRIVATE).edit().clear().commit();
    intercepter.refreshOnlineConfig(context);
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(WebDownloadUtils.hasOnlineConfig(context));
  }

  @Test
  public void configComesFromStorageFileThenOnlineConfigThenAsset() throws Exception {
    // The same text is written once as the storage file with its extra line changed, so getExtra
    // reveals which source loadConfig used.
    String online = "site,a.com,s1\nsite\na\\.com\nextra-online\n(x)\ny\t1\n";
    File file = JsIntercepter.configFile(context);
    try (FileWriter writer = new FileWriter(file)) {
      writer.write(online.replace("extra-online", "extra-file"));
    }
    intercepter.loadConfig(context);
    shadowOf(Looper.getMainLooper()).idle();
    // a newer online config is stored, and the file stays in force
    assertEquals(2, WebDownloadUtils.readOnlineConfigVersion(context));
    assertEquals("extra-file", intercepter.getExtra());

    file.delete();
    WebDownloadUtils.saveOnlineConfig(context, 5, online);
    intercepter.loadConfig(context);
    assertEquals("site", intercepter.getRuleIdForUrl("http://www.a.com/"));
    assertEquals("extra-online", intercepter.getExtra());
  }
}
