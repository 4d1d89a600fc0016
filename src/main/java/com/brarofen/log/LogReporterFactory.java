package com.brarofen.log;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/** The process's log reporter: each event goes to the log as one line, its properties sorted. */
public class LogReporterFactory {

  public static final String TAG = "muce";

  private static final LogReporter REPORTER = new LogReporter() {
    @Override
    public void onEvent(String module, String action, String event,
        Map<String, String> properties) {
      Log.i(TAG, module + '/' + action + '/' + event + ' ' + new TreeMap<>(properties));
    }
  };

  public static LogReporter getLogReporter() {
    return REPORTER;
  }
}
