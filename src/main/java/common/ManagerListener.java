/*
 * Receives the service's remote callbacks and turns them into results for the matching pending
 * download in WebDownloadManager, looked up by URL. A finished page records its status and source
 * once, then both of its flags are set and their waiters woken; a progress of 100 only sets the
 * page-loaded flag.
 */
package common;

import com.brarofen.download.webdownload.WebDownloadManager;
import com.brarofen.download.webdownload.WebDownloadManager.PendingDownload;
import com.brarofen.download.webdownload.WebDownloadManager.StatusCode;
import com.brarofen.p4.webdownload.aidl.IWebDownloadListenerInterface;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/** Records the service's outcomes in WebDownloadManager's pending downloads and wakes the waiters. */
public class ManagerListener extends IWebDownloadListenerInterface.Stub {

  private final WebDownloadManager manager;

  public ManagerListener(WebDownloadManager manager) {
    this.manager = manager;
  }

  @Override
  public void onStarted(String url) {
  }

  @Override
  public void onProgress(String url, String progress) {
    PendingDownload pending = pending(url);
    // The loader reports "100" when a page has loaded and its rule script is about to run, so the
    // page counts as loaded before any source arrives.
    if (pending != null && "100".equals(progress)) {
      set(PendingDownload.getPageLoaded(pending));
    }
  }

  @Override
  public void onCompleted(String url, String srcUrl, String page) {
    // A completion without a source becomes SRC_NOT_FOUND; one with a source becomes OK.
    finish(url, srcUrl, srcUrl == null ? StatusCode.SRC_NOT_FOUND : StatusCode.OK);
  }

  @Override
  public void onFailed(String url) {
    finish(url, null, StatusCode.PAGE_DOWNLOAD_ERROR);
  }

  @Override
  public void onPaused(String url, String srcUrl, String page) {
  }

  private void finish(String url, String srcUrl, StatusCode status) {
    PendingDownload pending = pending(url);
    // URLs with no pending download are ignored.
    if (pending == null) {
      return;
    }
    WebDownloadManager.DownloadResult result = PendingDownload.getResult(pending);
    synchronized (result) {
      // Only the first outcome is kept: a later failure or completion for the same URL leaves the
      // result as it is but still sets the flags.
      if (result.status == null) {
        result.pageUrl = url;
        result.srcUrl = srcUrl;
        result.status = status;
      }
    }
    set(PendingDownload.getPageLoaded(pending));
    set(PendingDownload.getSrcFound(pending));
  }

  private PendingDownload pending(String url) {
    Map requests = WebDownloadManager.getRequests(manager);
    synchronized (requests) {
      return (PendingDownload) requests.get(url);
    }
  }

  /** Sets the flag and notifies under the flag's own monitor, as PendingDownload requires. */
  private static void set(AtomicBoolean flag) {
    synchronized (flag) {
      flag.set(true);
      flag.notifyAll();
    }
  }
}
