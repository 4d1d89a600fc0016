package common;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.brarofen.download.webdownload.WebDownloadManager;
import com.brarofen.p4.webdownload.aidl.IWebDownloadInterface;

import java.util.List;

import o.Logger;

/** WebDownloadManager's connection: once bound it listens and submits what was queued. */
public class ManagerConnection implements ServiceConnection {

  private final WebDownloadManager manager;

  public ManagerConnection(WebDownloadManager manager) {
    this.manager = manager;
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder binder) {
    synchronized (manager) {
      IWebDownloadInterface service = WebDownloadManager.setService(manager,
          IWebDownloadInterface.Stub.asInterface(binder));
      try {
        service.registerListener(WebDownloadManager.getListener(manager));
      } catch (RemoteException e) {
        Logger.w(WebDownloadManager.getTag(), "register listener failed", e);
      }
      List<String> pages = WebDownloadManager.getPendingPageUrls(manager);
      if (pages != null) {
        for (String pageUrl : pages) {
          WebDownloadManager.submitPageFor(manager, pageUrl);
        }
        pages.clear();
      }
      List<String> srcs = WebDownloadManager.getPendingSrcUrls(manager);
      if (srcs != null) {
        for (String srcUrl : srcs) {
          WebDownloadManager.submitSrcFor(manager, srcUrl);
        }
        srcs.clear();
      }
    }
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    synchronized (manager) {
      WebDownloadManager.setService(manager, null);
    }
  }
}
