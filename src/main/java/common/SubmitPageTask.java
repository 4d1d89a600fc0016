package common;

import android.os.RemoteException;

import com.brarofen.p4.webdownload.WebDownloadActivity.MyWebDownloadManager;

/** Submits a page to the test screen manager's service. */
public class SubmitPageTask extends SubmitTask<MyWebDownloadManager> {

  public SubmitPageTask(MyWebDownloadManager manager, String pageUrl) {
    super(manager, pageUrl);
  }

  @Override
  void submit() throws RemoteException {
    MyWebDownloadManager.getService(manager).submitPage(url);
  }
}
