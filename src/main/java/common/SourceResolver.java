package common;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Answers a page's audio sources: once offline has started, a source saved on the device is
 * answered with its file, any other keeps its online URL.
 */
public class SourceResolver {

  private static SourceResolver instance;

  private final File dir;
  private volatile boolean offline;

  private SourceResolver(Context context) {
    dir = new File(context.getFilesDir(), "webdownload");
  }

  public static synchronized SourceResolver getInstance(Context context) {
    if (instance == null) {
      instance = new SourceResolver(context.getApplicationContext());
    }
    return instance;
  }

  /** Where a source's saved copy lives. */
  public File getFile(String srcUrl) {
    dir.mkdirs();
    return new File(dir, Integer.toHexString(srcUrl.hashCode()));
  }

  public String resolve(String onlineUrl) {
    File file = getFile(onlineUrl);
    return offline && file.isFile() ? Uri.fromFile(file).toString() : onlineUrl;
  }

  /** Saved sources are answered from now on; the task shows the page that plays them. */
  public void startOffline(OfflineTask task) {
    offline = true;
    task.run();
  }
}
