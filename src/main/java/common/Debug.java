package common;

import com.brarofen.p4.webdownload.util.WebDownloadLogHelper;

/** Whether web download logs its debug lines. */
public class Debug {

  public static boolean isEnabled() {
    return WebDownloadLogHelper.DEBUG_LOG;
  }
}
