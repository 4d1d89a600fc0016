package o;

import android.util.Log;

/** A debug line under the app's tag. */
public class go {

  public static void ˋ(String message) {
    Log.d("AutoWifi", message);
  }
}
