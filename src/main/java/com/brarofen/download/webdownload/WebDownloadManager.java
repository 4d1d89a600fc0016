/*
 * Lets callers turn a page URL into a result by binding to WebDownloadService and handing page and
 * source URLs to thread-pool tasks. URLs queued while no service is stored wait in pendingPageUrls
 * or pendingSrcUrls, and URLs queued after setService has stored one go straight to tasks.
 * blockDownload registers a PendingDownload in requests, queues the page, then waits on its two
 * flags in turn. The connection, listener and tasks reach this state through the static accessors
 * of one process-wide singleton.
 */
package com.brarofen.download.webdownload;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;

import com.brarofen.base.utils.ThreadPool;
import com.brarofen.p4.webdownload.WebDownloadService;
import com.brarofen.p4.webdownload.aidl.IWebDownloadInterface;
import com.brarofen.p4.webdownload.aidl.IWebDownloadListenerInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import common.Debug;
import o.Logger;
import common.ManagerConnection;
import common.ManagerListener;
import common.PageTask;
import common.SrcTask;

public class WebDownloadManager {
 
  private static WebDownloadManager instance;
  private List<String> pendingPageUrls;
  private List<String> pendingSrcUrls;
  private final Context context;
  private IWebDownloadInterface service;
  /**
   * Maps a page URL to the request blockDownload is waiting on, and every access in this class
   * locks the map itself. Two concurrent calls with the same URL share one key, so the later put
   * replaces the earlier entry and the first call to finish removes it.
   */
  private Map<String, PendingDownload> requests = new HashMap<String, PendingDownload>();
  private IWebDownloadListenerInterface listener = new ManagerListener(this);

  private static final String TAG = WebDownloadManager.class.getName();
  private static final long PAGE_TIMEOUT_MS = 30000; // 30secs
  private static final long SRC_TIMEOUT_MS = 30000; // 30secs
  /**
   * blockDownload sets only the two timeout codes itself, and only when no other code was recorded
   * first.
   */
  public static enum StatusCode {
    PAGE_LOAD_TIMEOUT,
    SRC_FOUND_TIMEOUT,
    SRC_NOT_FOUND,
    OK,
    PAGE_DOWNLOAD_ERROR,
  }
  private ServiceConnection connection = new ManagerConnection(this);

  // Accessors used by the connection, listener and submit tasks.
  public static IWebDownloadInterface setService(WebDownloadManager manager, IWebDownloadInterface service) {
    manager.service = service;
    return service;
  }

  public static Map getRequests(WebDownloadManager manager) {
    return manager.requests;
  }

  public static void submitPageFor(WebDownloadManager manager, String pageUrl) {
    manager.submitPage(pageUrl);
  }

  public static IWebDownloadListenerInterface getListener(WebDownloadManager manager) {
    return manager.listener;
  }

  public static String getTag() {
    return TAG;
  }

  public static void submitSrcFor(WebDownloadManager manager, String srcUrl) {
    manager.submitSrc(srcUrl);
  }

  public static IWebDownloadInterface getService(WebDownloadManager manager) {
    return manager.service;
  }

  public static List getPendingPageUrls(WebDownloadManager manager) {
    return manager.pendingPageUrls;
  }

  public static List getPendingSrcUrls(WebDownloadManager manager) {
    return manager.pendingSrcUrls;
  }

  private WebDownloadManager(Context context) {
    this.context = context;
  }

  /**
   * Stores the application context rather than the caller's context, and later calls ignore their
   * argument.
   */
  public synchronized static WebDownloadManager getInstance(Context context) {
    if (instance == null) {
      instance = new WebDownloadManager(context.getApplicationContext());
    }
    return instance;
  }

  /**
   * Returns true only when a service is already stored. Otherwise it requests a bind and returns
   * false at once, because binding completes asynchronously, and each call made before then
   * requests another bind.
   */
  public synchronized boolean ensureBound() {
    boolean ret = false;
    if (service == null) {
      Intent intent = new Intent();
      intent.setClassName(context, WebDownloadService.class.getName());
      context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    } else {
      ret = true;
    }
    return ret;
  }

  /**
   * Buffers the URL while unbound, creating the list on first use, and with a service it submits a
   * task right away.
   */
  private synchronized void queuePage(String pageUrl) {
    if (!ensureBound()) {
      if (pendingPageUrls == null) {
        pendingPageUrls = new ArrayList<String>();
      }
      pendingPageUrls.add(pageUrl);
    } else {
      // service directly
      submitPage(pageUrl);
    }
  }

  public synchronized void queueSrc(String srcUrl) {
    if (!ensureBound()) {
      if (pendingSrcUrls == null) {
        pendingSrcUrls = new ArrayList<String>();
      }
      pendingSrcUrls.add(srcUrl);
    } else {
      // service directly
      submitSrc(srcUrl);
    }
  }

  public synchronized void queueSrcs(List<String> srcUrls) {
    if (!ensureBound()) {
      if (pendingSrcUrls == null) {
        pendingSrcUrls = new ArrayList<String>();
      }
      pendingSrcUrls.addAll(srcUrls);
    } else {
      // service directly
      for (String srcUrl: srcUrls) {
        submitSrc(srcUrl);
      }
    }
  }

  private void submitPage(String pageUrl) {
    ThreadPool.execute(new PageTask(this, pageUrl));
  }

  private void submitSrc(String srcUrl) {
    ThreadPool.execute(new SrcTask(this, srcUrl));
  }

  private void cancelDownload(String pageUrl) {
    if (service != null) {
      try {
        service.resumeDownload(pageUrl);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Blocks the calling thread for up to 60s, so don't call it from the main thread. An interrupted
   * wait cancels the download and keeps the thread's interrupt; the returned status then stays null
   * if no outcome was recorded before.
   */
  public DownloadResult blockDownload(final String pageUrl) {
    if (Debug.isEnabled()) {
      Logger.i(TAG, "start blockDownload [pageUrl: " + pageUrl + "]");
    }
    // The entry goes into requests before the page is queued, so an outcome that arrives quickly
    // can already find it.
    PendingDownload pending = new PendingDownload(pageUrl);
    synchronized (requests) {
      requests.put(pageUrl, pending);  
    }

    queuePage(pageUrl);
    try {
      // The flag is checked before and after waiting: a flag already set skips the wait, and
      // waking without it set, by timeout or spuriously, counts as a page-load timeout.
      synchronized (pending.pageLoaded) {
        if (!pending.pageLoaded.get()) {
          pending.pageLoaded.wait(PAGE_TIMEOUT_MS);
          if (!pending.pageLoaded.get()) {
            synchronized (pending.result) {
              // An outcome recorded elsewhere in the meantime, such as PAGE_DOWNLOAD_ERROR, is
              // kept rather than overwritten.
              if (pending.result.status == null) {
                pending.result.status = StatusCode.PAGE_LOAD_TIMEOUT;
              }
            }
            cancelDownload(pending.pageUrl);
            // A page timeout returns here without waiting for the source, and the finally block
            // still removes the entry.
            return pending.result;
          }
        }
      }
      // This wait starts only after the page is loaded, so the two 30-second limits add up.
      synchronized (pending.srcFound) {
        if (!pending.srcFound.get()) {
          pending.srcFound.wait(SRC_TIMEOUT_MS);
          // A source timeout does not return early like the page step; it falls through to the
          // common return.
          if (!pending.srcFound.get()) {
            synchronized (pending.result) {
              if (pending.result.status == null) {
                pending.result.status = StatusCode.SRC_FOUND_TIMEOUT;
              }
            }
            cancelDownload(pending.pageUrl);
          }
        }
      }
    } catch (InterruptedException e) {
      e.printStackTrace();
      Thread.currentThread().interrupt();
      cancelDownload(pending.pageUrl);
    } finally {
      // Runs on every path, including the early return and an interrupt, so each call removes its
      // key.
      synchronized (requests) {
        requests.remove(pending.pageUrl);
      }
    }
    return pending.result;
  }

  public static class DownloadResult {
    public String pageUrl;
    public String srcUrl;
    public StatusCode status;
  }
  /**
   * Per-call state read by blockDownload; pageLoaded, srcFound and result also serve as the
   * monitors it waits and locks on.
   */
  public static class PendingDownload {
    private String pageUrl;
    private DownloadResult result;
    private AtomicBoolean pageLoaded;
    private AtomicBoolean srcFound;

    public static AtomicBoolean getSrcFound(PendingDownload pending) {
      return pending.srcFound;
    }

    public static DownloadResult getResult(PendingDownload pending) {
      return pending.result;
    }

    public static AtomicBoolean getPageLoaded(PendingDownload pending) {
      return pending.pageLoaded;
    }

    private PendingDownload(String url) {
      pageUrl = url;
      pageLoaded = new AtomicBoolean(false);
      srcFound = new AtomicBoolean(false);
      result = new DownloadResult();
    }
  }
}
