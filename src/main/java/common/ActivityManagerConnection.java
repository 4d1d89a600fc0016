/*
 * Binds the test screen's manager to the web download service: on connect it stores the service,
 * registers the manager itself as the service's listener, then submits and clears the pages queued
 * while unbound.
 */
package common;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.brarofen.p4.webdownload.WebDownloadActivity.MyWebDownloadManager;
import com.brarofen.p4.webdownload.aidl.IWebDownloadInterface;

/** The test screen's connection: once bound the manager listens and its pending pages go out. */
public class ActivityManagerConnection implements ServiceConnection {

  private final MyWebDownloadManager manager;

  public ActivityManagerConnection(MyWebDownloadManager manager) {
    this.manager = manager;
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder binder) {
    ManagerConnection.listen(MyWebDownloadManager.setService(manager,
        IWebDownloadInterface.Stub.asInterface(binder)), manager);
    ManagerConnection.submitAll(MyWebDownloadManager.getPendingPages(manager),
        pageUrl -> MyWebDownloadManager.submitPageFor(manager, pageUrl));
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    // Only the stored service is cleared; the listener registration is not undone here.
    MyWebDownloadManager.setService(manager, null);
  }
}
