package common;

import android.os.RemoteException;

import com.brarofen.p4.webdownload.WebDownloadActivity.MyWebDownloadManager;

import o.Logger;

/** Submits a page to the test screen manager's service. */
public class SubmitPageTask implements Runnable {

  private final MyWebDownloadManager manager;
  private final String pageUrl;

  public SubmitPageTask(MyWebDownloadManager manager, String pageUrl) {
    this.manager = manager;
    this.pageUrl = pageUrl;
  }

  @Override
  public void run() {
    try {
      MyWebDownloadManager.getService(manager).submitPage(pageUrl);
    } catch (RemoteException e) {
      Logger.w("SubmitPageTask", "submit page failed: " + pageUrl, e);
    }
  }
}
