package com.brarofen.p4.webdownload.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The web download service's interface, written as aidl makes it, for callers in the service's
 * own process: asInterface hands back the service's binder itself.
 */
public interface IWebDownloadInterface extends IInterface {

  void registerListener(IWebDownloadListenerInterface listener) throws RemoteException;

  /** Loads the page and finds its media source; the listeners hear how it goes. */
  void submitPage(String pageUrl) throws RemoteException;

  /** Checks that a source can be had; the listeners hear onCompleted or onFailed for it. */
  void submitSrc(String srcUrl) throws RemoteException;

  /** Drops the page, stopping it if it is loading, and resumes with the pages queued after it. */
  void resumeDownload(String pageUrl) throws RemoteException;

  abstract class Stub extends Binder implements IWebDownloadInterface {
    private static final String DESCRIPTOR =
        "com.brarofen.p4.webdownload.aidl.IWebDownloadInterface";

    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }

    public static IWebDownloadInterface asInterface(IBinder obj) {
      return obj == null ? null : (IWebDownloadInterface) obj.queryLocalInterface(DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }
  }
}
