/*
 * Serves the download interface to bound clients: onBind returns a BinderStub built over this
 * service, and onCreate sets up the handler, Loader, JsIntercepter config and SourceFinder it
 * works with. It then registers a LoaderCallback on the loader. The stub and callback reach these
 * fields through the static getters.
 */
package com.brarofen.p4.webdownload;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.brarofen.p4.webdownload.aidl.IWebDownloadInterface;
import com.brarofen.p4.webdownload.aidl.IWebDownloadListenerInterface;
import com.brarofen.p4.webdownload.core.JsIntercepter;

import java.util.ArrayList;
import java.util.List;

import common.BinderStub;
import common.Loader;
import common.LoaderCallback;
import common.SourceFinder;

public class WebDownloadService extends Service {

  private List<IWebDownloadListenerInterface> listeners = new ArrayList<IWebDownloadListenerInterface>();
  private Handler handler;
  private Loader loader;
  private SourceFinder sourceFinder;
  private final IWebDownloadInterface.Stub binder = new BinderStub(this);

  // Accessors used by the binder stub and loader callback.
  public static List getListeners(WebDownloadService service) {
    return service.listeners;
  }

  public static Handler getHandler(WebDownloadService service) {
    return service.handler;
  }

  public static Loader getLoader(WebDownloadService service) {
    return service.loader;
  }

  public static SourceFinder getSourceFinder(WebDownloadService service) {
    return service.sourceFinder;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    // Bound to the main looper, so work posted through getHandler runs on the main thread.
    handler = new Handler(getMainLooper());
    loader = new Loader(this);
    JsIntercepter.getInstance().loadConfig(this);
    sourceFinder = new SourceFinder(this);
    // The callback is attached only after sourceFinder is created, so getSourceFinder already
    // returns a finder when the callback is registered.
    loader.setListener(new LoaderCallback(this));
  }

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }

  private void stopIntercepting() {
    JsIntercepter.getInstance().clearCache();
  }
}
