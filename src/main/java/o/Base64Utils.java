/*
 * Thin wrappers that pass the data and flags straight to android.util.Base64 for encoding to text
 * and decoding.
 */
package o;

import android.util.Base64;

/** Base64 with android.util.Base64's flags. */
public class Base64Utils {

  public static String encode(byte[] data, int flags) {
    return Base64.encodeToString(data, flags);
  }

  public static byte[] decode(String data, int flags) {
    return Base64.decode(data, flags);
  }
}
