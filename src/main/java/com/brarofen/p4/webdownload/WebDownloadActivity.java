/*
 * Shows a screen whose three buttons start a download task, start offline resolution, or reload
 * the first view in a shared container, and exposes two methods to page JavaScript. The nested
 * MyWebDownloadManager binds to WebDownloadService and holds page URLs until a service is stored
 * through setService. It submits them as SubmitPageTask jobs and collects callbacks. When the
 * service reports a completed page, it hands the page and source URL to a CompletedTask, and
 * downloadFile stays reachable to tasks through downloadFileFor.
 */
package com.brarofen.p4.webdownload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.brarofen.base.utils.ThreadPool;
import com.brarofen.p4.webdownload.aidl.IWebDownloadInterface;
import com.brarofen.p4.webdownload.aidl.IWebDownloadListenerInterface;
import com.brarofen.p4.webdownload.core.JsIntercepter;
import com.brarofen.p4.webdownload.lib.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import common.ActivityManagerConnection;
import common.DownloadTask;
import common.IoUtils;
import o.Logger;
import common.OfflineTask;
import common.SourceResolver;
import common.SubmitPageTask;
import common.CompletedTask;

public class WebDownloadActivity extends Activity implements View.OnClickListener, Serializable {

  private static final String TAG = "WebDownloadActivity";
  public static final String PAGE_URL = "http://m.kugou.com/weibo/?action=single&filename=      - [   ]&hash=4c5f147bb32f7f553e70b1410e99f944&chl=wechat&MicroBlog=2";

  private Button downloadButton;
  private Button offlineButton;
  private Button srcButton;
  /**
   * Static, so it is shared by every instance of the activity; onClick treats its first child as a
   * WebView.
   */
  public static RelativeLayout container;

  /**
   * Implements the listener interface directly and answers asBinder with null; only onCompleted
   * does any work, and it does it on a pool thread.
   */
  public static class MyWebDownloadManager implements IWebDownloadListenerInterface {
    private static MyWebDownloadManager instance;
    private final Context context;
    private IWebDownloadInterface service;
    private List<String> pendingPages;
    private List<DownloadCallback> callbacks = new ArrayList<DownloadCallback>();

    public static interface DownloadCallback {
      void onSuccess(String url);
      void onError(String reason);
    }

    private ServiceConnection connection = new ActivityManagerConnection(this);

    // Accessors used by the connection and the submit/complete tasks.
    public static IWebDownloadInterface getService(MyWebDownloadManager manager) {
      return manager.service;
    }

    public static IWebDownloadInterface setService(MyWebDownloadManager manager, IWebDownloadInterface service) {
      manager.service = service;
      return service;
    }

    public static void submitPageFor(MyWebDownloadManager manager, String pageUrl) {
      manager.submitPage(pageUrl);
    }

    public static boolean downloadFileFor(MyWebDownloadManager manager, File dest, String srcUrl) {
      return manager.downloadFile(dest, srcUrl);
    }

    public static List getPendingPages(MyWebDownloadManager manager) {
      return manager.pendingPages;
    }

    public static List<DownloadCallback> getCallbacks(MyWebDownloadManager manager) {
      return manager.callbacks;
    }

    private MyWebDownloadManager(Context context) {
      this.context = context;
    }

    /**
     * Stores the application context, and later calls ignore their argument.
     */
    public static MyWebDownloadManager getInstance(Context context) {
      if (instance == null) {
        instance = new MyWebDownloadManager(context.getApplicationContext());
      }
      return instance;
    }

    /**
     * While no service is stored, each call requests a bind and adds the URL to pendingPages. A
     * non-null callback is added whichever path runs, and duplicates are kept.
     */
    public void download(String pageUrl, DownloadCallback callback) {
      if (service == null) {
        Intent intent = new Intent();
        intent.setClassName(context, WebDownloadService.class.getName());
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        if (pendingPages == null) {
          pendingPages = new ArrayList<String>();
        }
        pendingPages.add(pageUrl);
      } else {
        // service directly
        submitPage(pageUrl);
      }
      if (callback != null) {
        callbacks.add(callback);
      }
    }

    private void submitPage(String pageUrl) {
      ThreadPool.execute(new SubmitPageTask(this, pageUrl));
    }

    @Override
    public void onStarted(String url) {
    }

    @Override
    public void onProgress(String url, String progress) {
    }

    @Override
    public void onCompleted(String url, String srcUrl, String page) {
      // Runs the follow-up on the thread pool so this callback returns without waiting on it.
      ThreadPool.execute(new CompletedTask(this, page, srcUrl));
    }

    private boolean downloadFile(File dest, String srcUrl) {
      HttpURLConnection conn = null;
      InputStream in = null;
      FileOutputStream fo = null;
      // An existing file is deleted first, so a failed fetch leaves no earlier copy behind, though
      // a copy that fails midway can leave a partial file.
      if (dest.exists()) {
        dest.delete();
      }

      try {
        conn = (HttpURLConnection) (new URL(srcUrl).openConnection());
        conn.connect();
        // Only 200 counts as success, and the finally block still disconnects on this early
        // return.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
          Logger.w(TAG, "http response not 200 : " + conn.getResponseCode());
          return false;
        }
        in = conn.getInputStream();
        fo = new FileOutputStream(dest);
        IoUtils.copy(in, fo);

      } catch (Exception e) {
        e.printStackTrace();
        Logger.i(TAG, "download file error", e);
        return false;
      } finally {
        IoUtils.closeQuietly(in);
        IoUtils.closeQuietly(fo);
        if (conn != null) {
          conn.disconnect();
        }
      }
      return true;
    }

    @Override
    public void onFailed(String url) {
    }

    @Override
    public void onPaused(String url, String srcUrl, String page) {
    }

    @Override
    public IBinder asBinder() {
      return null;
    }

  }

  /**
   * Called from page JavaScript. Locking on the activity lets only one resolve run at a time, and
   * it also excludes sendToNative while it runs.
   */
  @JavascriptInterface
  public String customAudioSource(String onlineUrl) {
    String source;
    synchronized (this) {
      Logger.d(TAG, "customAudioSource onlineUrl: " + onlineUrl);
      source = SourceResolver.getInstance(this).resolve(onlineUrl);
    }
    return source;
  }

  @JavascriptInterface
  public void sendToNative(String onlineUrl, String jsArgs) {
    synchronized (this) {
      Logger.d(TAG, "sendToNative onlineUrl: " + onlineUrl + " jsArgs " + jsArgs);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout must be set before the findViewById lookups below.
    setContentView(R.layout.web_download_layout);
    downloadButton = (Button) findViewById(R.id.download);
    downloadButton.setOnClickListener(this);
    offlineButton = (Button) findViewById(R.id.offline);
    offlineButton.setOnClickListener(this);
    srcButton = (Button) findViewById(R.id.select_src);
    srcButton.setOnClickListener(this);
    JsIntercepter.getInstance().loadConfig(this);
    container = (RelativeLayout) findViewById(R.id.parent);
  }

  @Override
  public void onClick(View v) {
    if (v == downloadButton) {
      ThreadPool.execute(new DownloadTask(this));
    } else if (v == offlineButton) {
      SourceResolver.getInstance(this).startOffline(new OfflineTask(this));
    } else {
      // The source button lands here, as does any other view, and nothing happens while the
      // container is empty.
      if (container.getChildCount() > 0) {
        ((WebView) container.getChildAt(0)).reload();
      }
    }
  }
}
