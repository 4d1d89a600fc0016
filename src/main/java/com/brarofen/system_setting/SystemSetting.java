/*
 * Reads and changes device settings through one static entry point, keyed by two enums: on/off
 * switches go through getDiscreteState and setDiscreteState, and integer levels through
 * getContinuousValue and setContinuousValue. Each method picks the matching Android service, the
 * Settings store or MobileDataHelper in a switch on the enum. toggleDiscreteState builds on the
 * getter and setter by reading a state and writing its opposite. The only shared state is the
 * Bluetooth adapter, looked up once when the class loads.
 */
package com.brarofen.system_setting;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import util.MobileDataHelper;

/**
 * Has only static members, and the private constructor stops instances from being made.
 */
public class SystemSetting {

    public static final String IS_STREAM_MUTE = "isStreamMute";
    private static final String SYNC_STATE_ACTION = "android.intent.action.SYNC_STATE_CHANGED";
    public static final String LOCATION_SETTINGS_CLASS = "com.android.settings.LocationSettings";
    private static final String SCREEN_BRIGHTNESS_KEY = "screen_brightness";
    private static final String STATE_KEY = "state";
    private static final String SETTINGS_PACKAGE = "com.android.settings";
    /**
     * Resolved once at class load and may be null on a device without Bluetooth, so every use
     * checks for null first.
     */
    private static BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    private SystemSetting() {

    }

    /**
     * Integer settings: BRIGHTNESS is the raw system brightness value, VOLUME is the music stream
     * on a 0..255 scale, and LOCK_SCREEN_SECONDS is the screen-off timeout in seconds.
     */
    public static enum ContinuousType {
        BRIGHTNESS, VOLUME, LOCK_SCREEN_SECONDS
    }

    /**
     * On/off settings; not every constant can be written directly, because setDiscreteState opens
     * a settings screen for GPS and AIR_PLANE_MODE.
     */
    public enum DiscreteType {
        BLUETOOTH, SYNC, GPS, WIFI, GPRS, AIR_PLANE_MODE, VIBRATOR, TOUCH_VIBRATOR, ACCELEROMETER_ROTATION, SCREEN_BRIGHTNESS_AUTOMATIC, MUTE,
    }

    /**
     * Returns false whenever a lookup fails or a branch cannot decide, so a false result can also
     * mean the state could not be read.
     */
    public static boolean getDiscreteState(Context context, DiscreteType type) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        ContentResolver contentResolver = context.getContentResolver();
        boolean state = false;
        switch (type) {
            case BLUETOOTH:
                state = bluetoothAdapter != null && bluetoothAdapter.isEnabled();
                break;
            case SYNC:
                state = ContentResolver.getMasterSyncAutomatically();
                break;
            case GPS:
                LocationManager locationManager = (LocationManager) context
                        .getSystemService(Context.LOCATION_SERVICE);
                // If the provider check throws, the error is printed and state stays false.
                try {
                    state = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case WIFI:
                WifiManager mgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                int wifiState = mgr.getWifiState();
                // A radio that is still switching on already counts as enabled, so a toggle during
                // start-up turns it off.
                state = (wifiState == WifiManager.WIFI_STATE_ENABLED)
                        || (wifiState == WifiManager.WIFI_STATE_ENABLING);
                break;
            case GPRS:
                MobileDataHelper mobileDataHelper = new MobileDataHelper(context);
                state = mobileDataHelper.isMobileDataEnabled();
                break;
            case AIR_PLANE_MODE:
                // Below JELLY_BEAN_MR1 the flag lives in the System table and from then on in the
                // Global table; a missing entry defaults to 0 and reads as off.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    state = Settings.System.getInt(contentResolver,
                            Settings.System.AIRPLANE_MODE_ON, 0) != 0;
                } else {
                    state = Settings.Global.getInt(contentResolver,
                            Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
                }
                break;
            case VIBRATOR:
                state = AudioManager.RINGER_MODE_VIBRATE == audioManager.getRingerMode();
                break;
            case TOUCH_VIBRATOR:
                // An unset entry defaults to 1, so the device reads as having touch feedback on.
                state = 1 == Settings.System.getInt(contentResolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, 1);
                break;
            case ACCELEROMETER_ROTATION:
                // As with touch feedback, an unset entry defaults to 1 and reads as auto-rotate
                // on.
                state = Settings.System.getInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION, 1) == 1;
                break;
            case SCREEN_BRIGHTNESS_AUTOMATIC:
                try {
                    // No default is given here, so a missing entry throws SettingNotFoundException
                    // and the state stays false.
                    state = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE)
                            == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case MUTE:
                // Anything other than the normal ringer mode counts as muted.
                state = audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
                break;
        }
        return state;
    }

    /**
     * The setting is applied directly except for GPS and AIR_PLANE_MODE, where state is ignored
     * and the matching system settings screen opens instead.
     */
    public static void setDiscreteState(Context context, DiscreteType type, boolean state) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        ContentResolver contentResolver = context.getContentResolver();
        switch (type) {
            case BLUETOOTH:
                if (bluetoothAdapter != null) {
                    if (state) {
                        bluetoothAdapter.enable();
                    } else {
                        bluetoothAdapter.disable();
                    }
                }
                break;
            case SYNC:
                ContentResolver.setMasterSyncAutomatically(state);
                // After the master sync flag changes, this broadcast tells any receivers to
                // refresh their view of the sync state.
                context.sendBroadcast(new Intent(SYNC_STATE_ACTION));
                break;
            case GPS:
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // FLAG_ACTIVITY_NEW_TASK lets the screen start from a Context that is not an
                // Activity, such as a service or widget.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
            case WIFI:
                WifiManager mgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                mgr.setWifiEnabled(state);
                break;
            case GPRS:
                MobileDataHelper mobileDataHelper = new MobileDataHelper(context);
                mobileDataHelper.setMobileDataEnabled(state);
                break;
            case AIR_PLANE_MODE:
                Intent airplaneModeIntent = new Intent();
                airplaneModeIntent.setAction(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                airplaneModeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(airplaneModeIntent);
                break;
            case VIBRATOR:
                if (state) {
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                } else {
                    // Turning vibrate off always goes to normal ringer mode, not back to silent.
                    // MUTE's off branch below does the same.
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                }
                break;
            case TOUCH_VIBRATOR:
                if (state) {
                    Settings.System.putInt(contentResolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, 1);
                } else {
                    Settings.System.putInt(contentResolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, 0);
                }
                break;
            case ACCELEROMETER_ROTATION:
                Settings.System.putInt(contentResolver,
                        Settings.System.ACCELEROMETER_ROTATION, state ? 1 : 0);
                break;
            case SCREEN_BRIGHTNESS_AUTOMATIC:
                if (state) {
                    Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                            Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                } else {
                    Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                            Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                }
                break;
            case MUTE:
                if (state) {
                    // Silent mode is used here, but getDiscreteState reports MUTE for vibrate mode
                    // too, so toggling MUTE while in vibrate mode sets normal mode.
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                } else {
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                }
                break;
        }
    }

    public static void toggleDiscreteState(Context context, DiscreteType type) {
        // Reads the current state and then writes its opposite. For GPS and AIR_PLANE_MODE this
        // only opens the settings screen.
        setDiscreteState(context, type, !getDiscreteState(context, type));
    }

    public static int getContinuousValue(Context context, ContinuousType type) {
        ContentResolver contentResolver = context.getContentResolver();
        switch (type) {
            case BRIGHTNESS:
                int brightness = 0;
                try {
                    // If the read fails, the error is printed and 0 is returned.
                    brightness = Settings.System.getInt(contentResolver,
                            Settings.System.SCREEN_BRIGHTNESS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return brightness;
            case LOCK_SCREEN_SECONDS:
                try {
                    // The stored timeout is in milliseconds and integer division cuts it to whole
                    // seconds: 15000 gives 15, and the -1 stored for "never" gives 0.
                    return Settings.System.getInt(contentResolver,
                            Settings.System.SCREEN_OFF_TIMEOUT) / 1000;
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                    return 0;
                }
            // Worked example: with a stream maximum of 7, a stream volume of 7 reads as 255.
            case VOLUME:
                // Music volume is reported on a 0..255 scale.
                AudioManager audioManager = (AudioManager) context
                        .getSystemService(Context.AUDIO_SERVICE);
                // Integer arithmetic rounds down: a volume of 3 with a maximum of 15 gives
                // 3*255/15 = 51.
                return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 255
                        / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }
        // Each current constant returns from its own case, so this is reached only by a type that
        // no case handles.
        return 0;
    }

    public static void setContinuousValue(Context context, ContinuousType type, int value) {
        ContentResolver contentResolver = context.getContentResolver();
        switch (type) {
            case BRIGHTNESS:
                // The URI is built from the same brightness key so that, after the write,
                // observers of that setting are told the value changed.
                Uri uri = Settings.System.getUriFor(SystemSetting.SCREEN_BRIGHTNESS_KEY);
                Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, value);
                contentResolver.notifyChange(uri, null);

                break;
            case LOCK_SCREEN_SECONDS:
                // Zero or a negative value means "never": auto-lock is cleared and the timeout is
                // stored as -1, which getContinuousValue reads back as 0.
                if (value <= 0) {
                    Settings.System.putInt(contentResolver, "lock_pattern_autolock", 0);
                    Settings.System.putLong(contentResolver, Settings.System.SCREEN_OFF_TIMEOUT, -1l);
                } else {
                    // A positive value turns auto-lock on and stores the timeout in milliseconds:
                    // 30 becomes 30000.
                    Settings.System.putInt(contentResolver, "lock_pattern_autolock", 1);
                    Settings.System.putLong(contentResolver, Settings.System.SCREEN_OFF_TIMEOUT,
                            value * 1000);
                }
                break;
            case VOLUME:
                // value is on a 0..255 scale and is mapped onto the stream's own range.
                AudioManager audioManager = (AudioManager) context
                        .getSystemService(Context.AUDIO_SERVICE);
                // The scaling rounds down, so values do not survive a round trip: 128 with a
                // maximum of 15 sets 128*15/255 = 7, which reads back as 7*255/15 = 119.
                // FLAG_PLAY_SOUND plays the system sound for the change.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        value * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 255,
                        AudioManager.FLAG_PLAY_SOUND);
        }
    }
}
