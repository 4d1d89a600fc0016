package o;

import android.util.Log;

/** A tag made from a class, and an info line under it. */
public class ufb4c {

  public static String ˊ(Class<?> cls) {
    return cls.getSimpleName();
  }

  public static void ˎ(String tag, String message) {
    Log.i(tag, message);
  }
}
