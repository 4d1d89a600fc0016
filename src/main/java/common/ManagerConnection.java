/*
 * Connects WebDownloadManager to the web download service: on connect it stores the service,
 * registers the manager's listener and replays the page and source URLs queued while unbound; on
 * disconnect it clears the service. listen and submitAll are shared with
 * ActivityManagerConnection.
 */
package common;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.brarofen.download.webdownload.WebDownloadManager;
import com.brarofen.p4.webdownload.aidl.IWebDownloadInterface;
import com.brarofen.p4.webdownload.aidl.IWebDownloadListenerInterface;

import java.util.List;

import o.Logger;

/**
 * WebDownloadManager's connection: once bound it listens and submits what was queued. Its static
 * part serves ActivityManagerConnection too.
 */
public class ManagerConnection implements ServiceConnection {

  private final WebDownloadManager manager;

  public ManagerConnection(WebDownloadManager manager) {
    this.manager = manager;
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder binder) {
    // Both callbacks hold the manager's monitor, so within this class the service field and the
    // two queues change together.
    synchronized (manager) {
      // The listener is registered before anything is submitted, so outcomes of the replayed work
      // have somewhere to go.
      listen(WebDownloadManager.setService(manager, IWebDownloadInterface.Stub.asInterface(binder)),
          WebDownloadManager.getListener(manager));
      submitAll(WebDownloadManager.getPendingPageUrls(manager),
          pageUrl -> WebDownloadManager.submitPageFor(manager, pageUrl));
      submitAll(WebDownloadManager.getPendingSrcUrls(manager),
          srcUrl -> WebDownloadManager.submitSrcFor(manager, srcUrl));
    }
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    synchronized (manager) {
      WebDownloadManager.setService(manager, null);
    }
  }

  static void listen(IWebDownloadInterface service, IWebDownloadListenerInterface listener) {
    try {
      service.registerListener(listener);
    } catch (RemoteException e) {
      // A failed registration is only logged; submission still goes ahead.
      Logger.w("ManagerConnection", "register listener failed", e);
    }
  }

  /** Submits each queued URL, then empties the queue; null when nothing was queued. */
  static void submitAll(List<String> urls, Submit submit) {
    if (urls != null) {
      for (String url : urls) {
        submit.submit(url);
      }
      // Clearing after the loop means each queued URL is submitted once per connect; the list
      // passed in must support clear().
      urls.clear();
    }
  }

  interface Submit {
    void submit(String url);
  }
}
