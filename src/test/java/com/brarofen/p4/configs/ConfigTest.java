/*
 * Exercises Config, a static holder of app settings. It must be given a context before any use. It
 * stores string maps and reads them back as typed values, reads the channel and remembers the
 * first one in SharedSettings, picks content folders, counts visit days and stores lists. Config
 * and SharedSettings keep their state in static fields, so each test first clears them. Calling
 * the reset in the middle of a test imitates a new process.
 */
package com.brarofen.p4.configs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Environment;

import com.brarofen.shared_storage.SharedSettings;

import common.TimeConstants;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

  @Before
  public void resetProcessState() {
    // Without nulling these fields, a context or cached channel from an earlier test would carry
    // into the next, and the missing-context test could not see its error.
    for (String field : new String[] {"context", "prefs", "configPrefs", "cachedFirstChannel",
        "cachedChannel"}) {
      ReflectionHelpers.setStaticField(Config.class, field, null);
    }
    // Clears the SharedSettings singleton too, so the next getInstance starts over as it would in
    // a new process.
    ReflectionHelpers.setStaticField(SharedSettings.class, "instance", null);
  }

  @Test
  public void everyAccessFailsUntilTheContextIsSet() {
    try {
      Config.getConfigString("flag");
      fail("needs setContext");
    } catch (RuntimeException expected) {
      // The exception message must name setContext; rewording it breaks this test.
      assertTrue(expected.getMessage().contains("setContext"));
    }
  }

  @Test
  public void configStringsAreReplacedAsAWholeAndReadTyped() {
    Config.setContext(RuntimeEnvironment.getApplication());
    Map<String, String> first = new HashMap<>();
    first.put("gone", "x");
    Config.replaceAllConfigStrings(first);
    Map<String, String> second = new HashMap<>();
    second.put("flag", "TRUE");
    second.put("yes", "yes");
    second.put("count", "42");
    second.put("bad", "12a");
    // The second replace must drop "gone" entirely rather than merge with the first map.
    Config.replaceAllConfigStrings(second);

    // A missing key reads as an empty string here, while the OrDefault variant returns the
    // caller's default.
    assertEquals("", Config.getConfigString("gone"));
    assertEquals("d", Config.getConfigStringOrDefault("gone", "d"));
    // "TRUE" counts as true regardless of case, but "yes" is a present non-true value. It reads
    // false even with a true default; only an absent key takes the default.
    assertTrue(Config.getConfigBooleanOr("flag", false));
    assertFalse(Config.getConfigBooleanOr("yes", true));
    assertTrue(Config.getConfigBooleanOr("absent", true));
    assertEquals(42, Config.getConfigIntOr("count", 0));
    // "12a" fails to parse, so the default 5 comes back, the same as for a missing key.
    assertEquals(5, Config.getConfigIntOr("bad", 5));
    assertEquals(5, Config.getConfigIntOr("absent", 5));
  }

  @Test
  public void theChannelComesFromTheAssetAndTheFirstOneIsKept() {
    Config.setContext(RuntimeEnvironment.getApplication());
    assertEquals("official", Config.getChannel());
    assertEquals("official", Config.getFirstChannel(RuntimeEnvironment.getApplication()));
    // Reading the first channel also stores it under first_channel in SharedSettings.
    assertEquals("official", SharedSettings.getInstance().getString("first_channel", ""));

    // a new process reads the first channel back from the shared settings file
    resetProcessState();
    SharedSettings.getInstance().putString("first_channel", "market");
    // The first reset makes the put go through a fresh SharedSettings. The second makes Config
    // forget its cached first channel, so it must read back the stored "market". The current
    // channel still comes from the asset, so the first and current channels can differ.
    resetProcessState();
    Config.setContext(RuntimeEnvironment.getApplication());
    assertEquals("market", Config.getFirstChannel(RuntimeEnvironment.getApplication()));
    assertEquals("official", Config.getChannel());
  }

  @Test
  public void contentDirectoriesAreMadeExternalFirst() {
    Config.setContext(RuntimeEnvironment.getApplication());
    String internal = Config.getInternalContentDir(Config.ContentDir.MUSIC);
    assertTrue(internal.endsWith("/music/"));
    assertTrue(new File(internal).isDirectory());
    // without external storage the internal folder is taken
    assertEquals(Config.getInternalContentDir(Config.ContentDir.APP),
        Config.getContentDir(Config.ContentDir.APP));
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    String chosen = Config.getContentDir(Config.ContentDir.APP);
    assertTrue(chosen.endsWith("/" + Config.appNamespace + "/app/"));
    // Cutting 6 characters drops the trailing "music/" and leaves the internal root with its
    // slash; the external choice must not lie under that root.
    assertFalse(chosen.startsWith(internal.substring(0, internal.length() - 6)));
  }

  @Test
  public void aVisitADayAfterTheLastCountsOneDayMore() {
    Config.setContext(RuntimeEnvironment.getApplication());
    Config.recordGameVerticalVisit();
    // The first visit ever counts as day one.
    assertEquals(1, Config.getGameVerticalVisitDayCount());
    // the last visit was two days ago
    Config.getPrefs().edit().putLong("GAME_VERTICAL_LAST_DAY_VISIT_TIME",
        System.currentTimeMillis() - 2 * TimeConstants.DAY).commit();
    Config.recordGameVerticalVisit();
    // The stored last visit is two days back, so this visit starts a new day and the count becomes
    // 2.
    assertEquals(2, Config.getGameVerticalVisitDayCount());
    Config.recordGameVerticalVisit();
    // A second visit right after falls on the same day and leaves the count at 2.
    assertEquals(2, Config.getGameVerticalVisitDayCount());
  }

  @Test
  public void storedListsReadBackWhole() {
    Config.setContext(RuntimeEnvironment.getApplication());
    Config.setUserTickets(Arrays.asList(7L, 42L));
    assertEquals(Arrays.asList(7L, 42L), Config.getUserTickets());
    Config.setUserTickets(Collections.<Long>emptyList());
    // An empty list reads back empty, not as a list holding one blank entry.
    assertTrue(Config.getUserTickets().isEmpty());

    // a path that begins another, or holds a regex's characters, is added and removed on its own
    Config.addPluginCachePath(ConfigTest.class, "/a/b+c");
    Config.addPluginCachePath(ConfigTest.class, "/a");
    Config.removePluginCachePath(ConfigTest.class, "/a/b+c");
    // Removing "/a/b+c" removes only that exact path, so "/a" stays even though it begins the
    // removed one.
    assertEquals(Arrays.asList("/a"), Config.getPluginCachePaths(ConfigTest.class));
    Config.addPluginCachePath(ConfigTest.class, "/ab");
    Config.removePluginCachePath(ConfigTest.class, "/a");
    // Removing "/a" leaves "/ab", which begins with "/a" but is not equal to it.
    assertEquals(Arrays.asList("/ab"), Config.getPluginCachePaths(ConfigTest.class));
    Config.removePluginCachePath(ConfigTest.class, "/ab");
    // Once the last path is removed, the class reports no paths at all.
    assertFalse(Config.hasPluginCachePaths(ConfigTest.class));
  }
}
