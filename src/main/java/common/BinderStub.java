/*
 * Implements the web download service's remote interface by forwarding to the service's loader,
 * source finder and listener list.
 */
package common;

import com.brarofen.p4.webdownload.WebDownloadService;
import com.brarofen.p4.webdownload.aidl.IWebDownloadInterface;
import com.brarofen.p4.webdownload.aidl.IWebDownloadListenerInterface;

import java.util.List;

/** The service's binder: calls from binder threads are posted to the service's main handler. */
public class BinderStub extends IWebDownloadInterface.Stub {

  private final WebDownloadService service;

  public BinderStub(WebDownloadService service) {
    this.service = service;
  }

  @Override
  public void registerListener(IWebDownloadListenerInterface listener) {
    List<IWebDownloadListenerInterface> listeners = WebDownloadService.getListeners(service);
    // Binder calls can arrive on several threads at once, so the list's own monitor guards the
    // check and the add; a listener already present is not added twice.
    synchronized (listeners) {
      if (!listeners.contains(listener)) {
        listeners.add(listener);
      }
    }
  }

  @Override
  public void submitPage(final String pageUrl) {
    // Posted to the main handler because the loader drives a WebView and expects main-thread
    // calls.
    WebDownloadService.getHandler(service).post(
        () -> WebDownloadService.getLoader(service).load(pageUrl));
  }

  @Override
  public void submitSrc(String srcUrl) {
    // Not posted: find does its network check on the pool and posts its result back itself.
    WebDownloadService.getSourceFinder(service).find(srcUrl);
  }

  @Override
  public void resumeDownload(final String pageUrl) {
    // Drops the page from the loader: if it is loading it is stopped and reported paused,
    // otherwise it is only taken out of the queue.
    WebDownloadService.getHandler(service).post(
        () -> WebDownloadService.getLoader(service).drop(pageUrl));
  }
}
