package common;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.brarofen.p4.webdownload.WebDownloadActivity.MyWebDownloadManager;
import com.brarofen.p4.webdownload.aidl.IWebDownloadInterface;

import java.util.List;

import o.Logger;

/** The test screen's connection: once bound the manager listens and its pending pages go out. */
public class ActivityManagerConnection implements ServiceConnection {

  private final MyWebDownloadManager manager;

  public ActivityManagerConnection(MyWebDownloadManager manager) {
    this.manager = manager;
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder binder) {
    IWebDownloadInterface service = MyWebDownloadManager.setService(manager,
        IWebDownloadInterface.Stub.asInterface(binder));
    try {
      service.registerListener(manager);
    } catch (RemoteException e) {
      Logger.w("ActivityManagerConnection", "register listener failed", e);
    }
    List<String> pages = MyWebDownloadManager.getPendingPages(manager);
    if (pages != null) {
      for (String pageUrl : pages) {
        MyWebDownloadManager.submitPageFor(manager, pageUrl);
      }
      pages.clear();
    }
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    MyWebDownloadManager.setService(manager, null);
  }
}
