package com.brarofen.log;

import java.util.Map;

/** Takes the app's log events. */
public interface LogReporter {

  void onEvent(String module, String action, String event, Map<String, String> properties);
}
