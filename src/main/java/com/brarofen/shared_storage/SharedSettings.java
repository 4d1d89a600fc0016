package com.brarofen.shared_storage;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import common.IoUtils;

/**
 * Settings shared by the maker's apps on this device: a properties file on external storage, so
 * that a value written once (such as the first channel) outlives a reinstall of any one app.
 */
public class SharedSettings {

  private static SharedSettings instance;

  private final File file;
  private final Properties values = new Properties();

  private SharedSettings(File file) {
    this.file = file;
    InputStream in = null;
    try {
      if (file.exists()) {
        in = new FileInputStream(file);
        values.load(in);
      }
    } catch (IOException e) {
      values.clear();
    } finally {
      IoUtils.closeQuietly(in);
    }
  }

  public static synchronized SharedSettings getInstance() {
    if (instance == null) {
      instance = new SharedSettings(new File(Environment.getExternalStorageDirectory(),
          ".brarofen/shared_settings.properties"));
    }
    return instance;
  }

  public synchronized String getString(String key, String defaultValue) {
    return values.getProperty(key, defaultValue);
  }

  /** Keeps the value, and writes the file when external storage takes it. */
  public synchronized void putString(String key, String value) {
    values.setProperty(key, value);
    OutputStream out = null;
    try {
      file.getParentFile().mkdirs();
      out = new FileOutputStream(file);
      values.store(out, null);
    } catch (IOException e) {
      // kept in memory only
    } finally {
      IoUtils.closeQuietly(out);
    }
  }
}
