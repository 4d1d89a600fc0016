/*
 * Fans each loader event out to every listener registered with the service, one remote call per
 * listener.
 */
package common;

import android.os.RemoteException;

import com.brarofen.p4.webdownload.WebDownloadService;
import com.brarofen.p4.webdownload.aidl.IWebDownloadListenerInterface;

import java.util.ArrayList;
import java.util.List;

import o.Logger;

/** Tells what the service's loader reports to each listener of the service. */
public class LoaderCallback {

  private static final String TAG = "LoaderCallback";

  private final WebDownloadService service;

  public LoaderCallback(WebDownloadService service) {
    this.service = service;
  }

  public void onStarted(String url) {
    each(l -> l.onStarted(url));
  }

  public void onProgress(String url, String progress) {
    each(l -> l.onProgress(url, progress));
  }

  public void onCompleted(String url, String srcUrl, String page) {
    each(l -> l.onCompleted(url, srcUrl, page));
  }

  public void onFailed(String url) {
    each(l -> l.onFailed(url));
  }

  public void onPaused(String url, String srcUrl, String page) {
    each(l -> l.onPaused(url, srcUrl, page));
  }

  /**
   * Copies the list under its monitor, the same lock registerListener takes, then calls outside
   * it, so slow remote calls never hold the lock and a registration during the loop cannot disturb
   * the iteration.
   */
  private void each(Call call) {
    List<IWebDownloadListenerInterface> listeners;
    synchronized (WebDownloadService.getListeners(service)) {
      listeners = new ArrayList<IWebDownloadListenerInterface>(WebDownloadService.getListeners(service));
    }
    for (IWebDownloadListenerInterface listener : listeners) {
      // A listener whose process is gone throws RemoteException; it is logged and the rest are
      // still called, but that listener stays in the service's list.
      try {
        call.to(listener);
      } catch (RemoteException e) {
        Logger.w(TAG, "listener gone", e);
      }
    }
  }

  private interface Call {
    void to(IWebDownloadListenerInterface listener) throws RemoteException;
  }
}
