/*
 * Funnels every level and tag variant into one method. That method formats the message, appends a
 * trailing Throwable's stack trace and writes the line with Log.println.
 */
package o;

import android.util.Log;

/**
 * The project's logger. A message may carry String.format arguments; a Throwable given last is
 * logged with its stack trace.
 */
public class Logger {

  private static final String DEFAULT_TAG = "AutoWifi";

  public static void debug(String message) {
    log(Log.DEBUG, DEFAULT_TAG, message);
  }

  public static void debug(String tag, String message, Object... args) {
    log(Log.DEBUG, tag, message, args);
  }

  public static void info(String message, Object... args) {
    log(Log.INFO, DEFAULT_TAG, message, args);
  }

  public static void warn(String message) {
    log(Log.WARN, DEFAULT_TAG, message);
  }

  public static void error(String tag, String message, Object... args) {
    log(Log.ERROR, tag, message, args);
  }

  public static void d(String tag, String message, Object... args) {
    log(Log.DEBUG, tag, message, args);
  }

  public static void i(String tag, String message, Object... args) {
    log(Log.INFO, tag, message, args);
  }

  public static void w(String tag, String message, Object... args) {
    log(Log.WARN, tag, message, args);
  }

  public static void e(String tag, String message, Object... args) {
    log(Log.ERROR, tag, message, args);
  }

  /**
   * For ("took %d ms", 12, e) the Throwable is taken off the end and the message is formatted to
   * "took 12 ms", with String.format ignoring the extra argument. The stack trace then follows on
   * a new line. With only (e), nothing is formatted, so a literal % in the message stays as
   * written.
   */
  private static void log(int priority, String tag, String message, Object... args) {
    Throwable error = null;
    if (args.length > 0 && args[args.length - 1] instanceof Throwable) {
      error = (Throwable) args[args.length - 1];
    }
    if (args.length > (error == null ? 0 : 1)) {
      message = String.format(message, args);
    }
    if (error != null) {
      message = message + '\n' + Log.getStackTraceString(error);
    }
    Log.println(priority, tag, message);
  }
}
