package o;

import android.util.Log;

/** Tags made from class names and formatted debug lines. */
public class LogHelper {

  public static String makeTag(Class<?> cls) {
    return cls.getSimpleName();
  }

  public static void log(String tag, String message, Object... args) {
    Log.d(tag, args.length == 0 ? message : String.format(message, args));
  }
}
