/*
 * Checks that the image memory cache is sized from the device memory class read at call time and
 * that the file cache sits under the app's cache directory.
 */
package com.evvetia.app.common.prefs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageManagerConfigTest {

  @Test
  public void memoryCacheIsAShareOfTheMemoryClass() {
    Context app = RuntimeEnvironment.getApplication();
    ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
    ImageManagerConfig config = new ImageManagerConfig(app);
    // 64 MB is 67108864 bytes and 3355443 is a twentieth of it; 13421773 is a tenth of 134217728,
    // both rounded, so a larger class gets a larger share.
    shadowOf(am).setMemoryClass(64);
    assertEquals(3355443, config.getMemoryCacheSize());
    shadowOf(am).setMemoryClass(128);
    assertEquals(13421773, config.getMemoryCacheSize());
    assertEquals(app.getCacheDir().getPath() + "/ImageCache", config.getFileCacheDir());
  }
}
