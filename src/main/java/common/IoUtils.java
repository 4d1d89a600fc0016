package common;

import java.io.Closeable;
import java.io.IOException;

/** Stream helpers. */
public class IoUtils {

  public static void closeQuietly(Closeable closeable) {
    if (closeable == null) {
      return;
    }
    try {
      closeable.close();
    } catch (IOException ignored) {
      // nothing to do
    }
  }
}
