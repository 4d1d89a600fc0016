/*
 * Runs once a page's source URL is known: it downloads that source into the file SourceResolver
 * names for it, then reports the outcome to every callback the manager holds and empties that
 * list.
 */
package common;

import android.net.Uri;

import com.brarofen.p4.webdownload.WebDownloadActivity.MyWebDownloadManager;
import com.brarofen.rpc.http.client.PhoenixHttpClient;

import java.io.File;
import java.util.List;

import o.AppContextProvider;
import o.Logger;

/**
 * Saves a page's found source where SourceResolver keeps saved copies, then tells the manager's
 * callbacks, which this finished download uses up.
 */
public class CompletedTask implements Runnable {

  private static final String TAG = "CompletedTask";

  private final MyWebDownloadManager manager;
  private final String page;
  private final String srcUrl;

  public CompletedTask(MyWebDownloadManager manager, String page, String srcUrl) {
    this.manager = manager;
    this.page = page;
    this.srcUrl = srcUrl;
  }

  @Override
  public void run() {
    // With no source URL there is no file, and the run counts as failed without any download.
    File dest = srcUrl == null ? null
        : SourceResolver.getInstance(AppContextProvider.getContext()).getFile(srcUrl);
    boolean ok = dest != null
        && MyWebDownloadManager.downloadFileFor(manager, dest, PhoenixHttpClient.stubUrl(srcUrl));
    Logger.i(TAG, "page " + page + " source " + srcUrl + (ok ? " saved to " + dest : " not saved"));
    List<MyWebDownloadManager.DownloadCallback> callbacks = MyWebDownloadManager.getCallbacks(manager);
    for (MyWebDownloadManager.DownloadCallback callback : callbacks) {
      if (ok) {
        callback.onSuccess(Uri.fromFile(dest).toString());
      } else {
        callback.onError("source of " + page + " not saved");
      }
    }
    // Cleared after the loop so each callback present hears this result exactly once.
    callbacks.clear();
  }
}
