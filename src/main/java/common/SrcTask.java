package common;

import android.os.RemoteException;

import com.brarofen.download.webdownload.WebDownloadManager;

import o.Logger;

/** Submits a source to WebDownloadManager's service. */
public class SrcTask implements Runnable {

  private final WebDownloadManager manager;
  private final String srcUrl;

  public SrcTask(WebDownloadManager manager, String srcUrl) {
    this.manager = manager;
    this.srcUrl = srcUrl;
  }

  @Override
  public void run() {
    try {
      WebDownloadManager.getService(manager).submitSrc(srcUrl);
    } catch (RemoteException e) {
      Logger.w(WebDownloadManager.getTag(), "submit source failed: " + srcUrl, e);
    }
  }
}
