package common;

import android.os.RemoteException;

import com.brarofen.download.webdownload.WebDownloadManager;

import o.Logger;

/** Submits a page to WebDownloadManager's service. */
public class PageTask implements Runnable {

  private final WebDownloadManager manager;
  private final String pageUrl;

  public PageTask(WebDownloadManager manager, String pageUrl) {
    this.manager = manager;
    this.pageUrl = pageUrl;
  }

  @Override
  public void run() {
    try {
      WebDownloadManager.getService(manager).submitPage(pageUrl);
    } catch (RemoteException e) {
      Logger.w(WebDownloadManager.getTag(), "submit page failed: " + pageUrl, e);
    }
  }
}
