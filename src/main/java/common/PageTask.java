/*
 * Submits one page URL to WebDownloadManager's service; SubmitTask.run logs a RemoteException, and
 * the service must already be set.
 */
package common;

import android.os.RemoteException;

import com.brarofen.download.webdownload.WebDownloadManager;

/** Submits a page to WebDownloadManager's service. */
public class PageTask extends SubmitTask<WebDownloadManager> {

  public PageTask(WebDownloadManager manager, String pageUrl) {
    super(manager, pageUrl);
  }

  @Override
  void submit() throws RemoteException {
    WebDownloadManager.getService(manager).submitPage(url);
  }
}
