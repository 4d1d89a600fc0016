package com.brarofen.p4.webdownload.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * What the web download service tells its listeners, written as aidl makes it, for listeners in
 * the service's own process. url is the page or source submitted, page the URL the page ended on.
 */
public interface IWebDownloadListenerInterface extends IInterface {

  void onStarted(String url) throws RemoteException;

  /** "100" once the page has loaded. */
  void onProgress(String url, String progress) throws RemoteException;

  /** srcUrl is the page's media source, null when the page's site has no rule to find it by. */
  void onCompleted(String url, String srcUrl, String page) throws RemoteException;

  void onFailed(String url) throws RemoteException;

  /** The page was dropped by resumeDownload before its source was found. */
  void onPaused(String url, String srcUrl, String page) throws RemoteException;

  abstract class Stub extends Binder implements IWebDownloadListenerInterface {
    private static final String DESCRIPTOR =
        "com.brarofen.p4.webdownload.aidl.IWebDownloadListenerInterface";

    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }

    public static IWebDownloadListenerInterface asInterface(IBinder obj) {
      return obj == null ? null
          : (IWebDownloadListenerInterface) obj.queryLocalInterface(DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }
  }
}
