/*
 * Submits one source URL to WebDownloadManager's service; SubmitTask.run logs a RemoteException,
 * and the service must already be set.
 */
package common;

import android.os.RemoteException;

import com.brarofen.download.webdownload.WebDownloadManager;

/** Submits a source to WebDownloadManager's service. */
public class SrcTask extends SubmitTask<WebDownloadManager> {

  public SrcTask(WebDownloadManager manager, String srcUrl) {
    super(manager, srcUrl);
  }

  @Override
  void submit() throws RemoteException {
    WebDownloadManager.getService(manager).submitSrc(url);
  }
}
