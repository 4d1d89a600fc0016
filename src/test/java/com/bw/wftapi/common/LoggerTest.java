/*
 * Checks that Logger filters calls by its static LOG_LEVEL. levelsLogged clears the shadow log,
 * sends one message per level under tag "t", and returns the Android levels that reached the log.
 * The @After method puts the level back to 3, because the static field is shared by the other
 * tests.
 */
package com.bw.wftapi.common;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

  @After
  public void restoreLevel() {
    Logger.LOG_LEVEL = 3;
  }

  private static List<Integer> levelsLogged() {
    ShadowLog.clear();
    Logger.e("t", "e");
    Logger.e("t", "e", new IllegalStateException());
    Logger.w("t", "w");
    Logger.i("t", "i");
    Logger.d("t", "d");
    Logger.v("t", "v");
    List<Integer> levels = new ArrayList<>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("t")) {
      levels.add(item.type);
    }
    return levels;
  }

  @Test
  public void onlyLevelsBelowTheThresholdAreLogged() {
    // At level 3 only the two error calls and the warning get through. Level 6 lets all six
    // through. Level 1 blocks everything, errors included.
    assertEquals(java.util.Arrays.asList(Log.ERROR, Log.ERROR, Log.WARN), levelsLogged());
    Logger.LOG_LEVEL = 6;
    assertEquals(6, levelsLogged().size());
    Logger.LOG_LEVEL = 1;
    assertEquals(0, levelsLogged().size());
  }
}
