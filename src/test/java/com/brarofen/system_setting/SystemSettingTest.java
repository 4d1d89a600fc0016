/*
 * Exercises SystemSetting's static accessors: on/off switches (DiscreteType) read, set and
 * toggled, and scaled values (ContinuousType) read and written, against Robolectric's settings,
 * audio manager and activity and broadcast records. Most switches are written directly. GPS and
 * airplane mode only open their settings screens, and the sync switch is expected to announce its
 * change by broadcast.
 */
package com.brarofen.system_setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;

import com.brarofen.system_setting.SystemSetting.ContinuousType;
import com.brarofen.system_setting.SystemSetting.DiscreteType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SystemSettingTest {

  private final Application context = RuntimeEnvironment.getApplication();

  /**
   * Toggle must invert the current state: set to true, then toggled, the switch reads false.
   */
  private void assertSetAndToggle(DiscreteType type) {
    SystemSetting.setDiscreteState(context, type, true);
    assertTrue(type.name(), SystemSetting.getDiscreteState(context, type));
    SystemSetting.toggleDiscreteState(context, type);
    assertFalse(type.name(), SystemSetting.getDiscreteState(context, type));
  }

  @Test
  public void switchesThatAreWrittenFollowSetAndToggle() {
    for (DiscreteType type : new DiscreteType[] {DiscreteType.WIFI, DiscreteType.BLUETOOTH,
        DiscreteType.SYNC, DiscreteType.GPRS, DiscreteType.VIBRATOR, DiscreteType.MUTE,
        DiscreteType.TOUCH_VIBRATOR, DiscreteType.ACCELEROMETER_ROTATION,
        DiscreteType.SCREEN_BRIGHTNESS_AUTOMATIC}) {
      assertSetAndToggle(type);
    }
    // At least one SYNC_STATE_CHANGED broadcast must have been sent while the switches were set
    // and toggled.
    boolean announced = false;
    for (Intent intent : shadowOf(context).getBroadcastIntents()) {
      announced |= "android.intent.action.SYNC_STATE_CHANGED".equals(intent.getAction());
    }
    assertTrue(announced);
  }

  @Test
  public void defaultsAndTheRingerRules() {
    // Untouched defaults: touch vibration and rotation read on, and automatic brightness reads
    // off.
    assertTrue(SystemSetting.getDiscreteState(context, DiscreteType.TOUCH_VIBRATOR));
    assertTrue(SystemSetting.getDiscreteState(context, DiscreteType.ACCELEROMETER_ROTATION));
    assertFalse(SystemSetting.getDiscreteState(context, DiscreteType.SCREEN_BRIGHTNESS_AUTOMATIC));
    // The ringer rules: turning vibration on must make mute read true, and turning mute on must
    // make vibration read false.
    SystemSetting.setDiscreteState(context, DiscreteType.VIBRATOR, true);
    assertTrue(SystemSetting.getDiscreteState(context, DiscreteType.MUTE));
    SystemSetting.setDiscreteState(context, DiscreteType.MUTE, true);
    assertFalse(SystemSetting.getDiscreteState(context, DiscreteType.VIBRATOR));
  }

  @Test
  public void gpsAndAirplaneModeOnlyOpenTheirSettingsScreens() {
    // The airplane state is read from Settings.Global. Toggling it leaves that value alone and
    // only starts the airplane-mode settings screen.
    Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
    assertTrue(SystemSetting.getDiscreteState(context, DiscreteType.AIR_PLANE_MODE));
    SystemSetting.toggleDiscreteState(context, DiscreteType.AIR_PLANE_MODE);
    assertTrue(SystemSetting.getDiscreteState(context, DiscreteType.AIR_PLANE_MODE));
    assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS,
        shadowOf(context).getNextStartedActivity().getAction());
    SystemSetting.setDiscreteState(context, DiscreteType.GPS, true);
    assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
        shadowOf(context).getNextStartedActivity().getAction());
  }

  @Test
  public void continuousValuesAreScaled() throws Exception {
    SystemSetting.setContinuousValue(context, ContinuousType.BRIGHTNESS, 200);
    assertEquals(200, SystemSetting.getContinuousValue(context, ContinuousType.BRIGHTNESS));

    // Lock-screen seconds are stored in milliseconds: 60 is written as 60000 and read back as 60.
    // Zero reads back 0 and also writes lock_pattern_autolock as 0.
    SystemSetting.setContinuousValue(context, ContinuousType.LOCK_SCREEN_SECONDS, 60);
    assertEquals(60000, Settings.System.getInt(context.getContentResolver(),
        Settings.System.SCREEN_OFF_TIMEOUT));
    assertEquals(60, SystemSetting.getContinuousValue(context, ContinuousType.LOCK_SCREEN_SECONDS));
    SystemSetting.setContinuousValue(context, ContinuousType.LOCK_SCREEN_SECONDS, 0);
    assertEquals(0, SystemSetting.getContinuousValue(context, ContinuousType.LOCK_SCREEN_SECONDS));
    assertEquals(0, Settings.System.getInt(context.getContentResolver(), "lock_pattern_autolock"));

    AudioManager audio = (AudioManager) context.getSystemService(AudioManager.class);
    // the volume reads on the stream's own maximum: the full volume reads back full
    shadowOf(audio).setStreamMaxVolume(7);
    // 255 is full scale: it maps to the stream maximum of 7, and 7 of 7 maps back to 255.
    SystemSetting.setContinuousValue(context, ContinuousType.VOLUME, 255);
    assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    assertEquals(255, SystemSetting.getContinuousValue(context, ContinuousType.VOLUME));
  }
}
