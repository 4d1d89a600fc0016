/*
 * Wraps an external download client so the app can start and cancel downloads and hear about their
 * progress. The public async methods queue work on a cached thread pool, and the private start and
 * cancel methods refuse to run on the main thread. The client reports back through
 * innerDownloadListener, whose events are wrapped in DownloadInfoSingle and posted to the main
 * thread for each registered DownloadListener. initialize registers a connectivity receiver that,
 * once a network is connected, passes the client a filter for status 196. release unregisters that
 * receiver and shuts the pool down, after which new requests are dropped.
 */
package com.evvetia.app.common.manager.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.evvetia.app.R;
import com.evvetia.app.application.AppRuntime;
import com.evvetia.app.common.manager.BaseManager;
import com.brarofen.download.rpc.DownloadConstants;
import com.brarofen.download.rpc.InnerDownloadFilter;
import com.brarofen.download.rpc.InnerDownloadRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import o.av;
import o.bm;
import o.ck;
import o.cz;
import o.u15b8;

public class DownloadManager extends BaseManager {
    /**
     * Main-thread handler; every listener callback and the toast are posted through it.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Guarded by its own monitor; register and unregister keep each listener in it at most once.
     */
    private final List<DownloadListener> downloadListenerList = new ArrayList();

    /**
     * The executor doubles as the lock that keeps execute and shutdown from interleaving.
     */
    private final ExecutorService downloadExecutor = Executors.newCachedThreadPool();

    private final bm downloadClient;

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                // A null info means there is no active network, and nothing is retried then.
                if (null != info && info.isConnected()) {
                    // 网络恢复后，重新处理状态为 196 的任务
                    final InnerDownloadFilter.if_ builder = InnerDownloadFilter.ˋ();
                    List<Integer> statusList = new ArrayList<Integer>();
                    statusList.add(196);
                    builder.ˋ(statusList);
                    // onReceive runs on the main thread, so the client call is pushed onto the
                    // executor.
                    executeDownloadTask(new Runnable() {
                        @Override
                        public void run() {
                            downloadClient.ˊ(builder.ˊ());
                        }
                    });
                }
            }
        }
    };

    private final av innerDownloadListener = new av() {
        @Override
        public void onProgressChanged(ck downloadTask) {
            DownloadInfoSingle downloadInfo = new DownloadInfoSingle(downloadTask);
            notifyDownloadProgressChanged(downloadInfo);
        }

        @Override
        public void onStatusChanged(ck downloadTask) {
            final DownloadInfoSingle downloadInfo = new DownloadInfoSingle(downloadTask);
            // Listeners are notified first; the toast below only adds to that for app downloads.
            notifyDownloadStatusChanged(downloadInfo);
            if (downloadInfo.getResourceType() == DownloadConstants.ResourceType.APP) {
                switch (downloadInfo.getStatus()) {
                    case CREATED:
                        // The toast goes through uiHandler so it shows on the main thread
                        // whichever thread delivers this callback.
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, R.string.app_downloading, Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                }
            } else {
                switch (downloadInfo.getStatus()) {
                    case SUCCESS:
                        break;
                }
            }
        }

        @Override
        public void onConfigSizeAchieved(long downloadId, long size) {
            // Nothing to do
        }

        @Override
        public void onMimeTypeAchieved(long downloadId, String mimeType) {
            // Nothing to do
        }
    };

    public DownloadManager(AppRuntime appRuntime) {
        super(appRuntime);
        // NetworkStatusSubImpl gives the client the current network type, and
        // innerDownloadListener is attached before the final call on the client.
        downloadClient = new bm(context, null, null, new NetworkStatusSubImpl(context), null);
        downloadClient.ˊ(innerDownloadListener);
        downloadClient.ˊ();
    }

    @Override
    public void initialize() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // release calls unregisterReceiver, which throws IllegalArgumentException for a receiver
        // that was never registered, so initialize must run first.
        context.registerReceiver(networkReceiver, filter);
    }

    @Override
    public void release() {
        context.unregisterReceiver(networkReceiver);
        synchronized (downloadExecutor) {
            // Tasks already queued or running may finish; any later executeDownloadTask call
            // returns false.
            downloadExecutor.shutdown();
        }
    }

    /**
     * Returns false and drops r once the pool is shut down; the async callers ignore this result.
     */
    private boolean executeDownloadTask(Runnable r) {
        synchronized (downloadExecutor) {
            if (downloadExecutor.isShutdown()) {
                return false;
            }
            downloadExecutor.execute(r);
        }
        return true;
    }

    public void registerDownloadListener(DownloadListener downloadListener) {
        synchronized (downloadListenerList) {
            if (!downloadListenerList.contains(downloadListener)) {
                downloadListenerList.add(downloadListener);
            }
        }
    }

    public void unregisterDownloadListener(DownloadListener downloadListener) {
        synchronized (downloadListenerList) {
            if (downloadListenerList.contains(downloadListener)) {
                downloadListenerList.remove(downloadListener);
            }
        }
    }

    private void notifyDownloadStatusChanged(final DownloadInfo downloadInfo) {
        // The list is copied under the lock so the posted loop never sees concurrent adds or
        // removes; a listener removed after this copy still gets this one event.
        final List<DownloadListener> listeners = new ArrayList<DownloadListener>();

        synchronized (downloadListenerList) {
            listeners.addAll(downloadListenerList);
        }

        if (!listeners.isEmpty()) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (DownloadListener listener : listeners) {
                        listener.onStatusChanged(downloadInfo);
                    }
                }
            });
        }
    }

    private void notifyDownloadProgressChanged(final DownloadInfo downloadInfo) {
        final List<DownloadListener> listeners = new ArrayList<DownloadListener>();

        synchronized (downloadListenerList) {
            listeners.addAll(downloadListenerList);
        }

        if (!listeners.isEmpty()) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (DownloadListener listener : listeners) {
                        listener.onProgressChanged(downloadInfo);
                    }
                }
            });
        }
    }

    /**
     * Returns at once; the work runs on the pool, and nothing happens if release has already been
     * called.
     */
    public void startDownloadAsync(final String url, final String title, final String path, final String name, final DownloadConstants.ResourceType resourceType) {
        executeDownloadTask(new Runnable() {
            @Override
            public void run() {
                startDownload(url, title, path, name, resourceType);
            }
        });
    }

    /**
     * The url reaches getDownloadInfo as its lookup key, the same key that startDownload passes to
     * the client.
     */
    public void cancelDownloadAsync(final String url) {
        executeDownloadTask(new Runnable() {
            @Override
            public void run() {
                cancelDownload(url);
            }
        });
    }

    /**
     * Can be called from any thread; returns null when the client gives back no task for the key,
     * otherwise a new DownloadInfoSingle wrapper.
     */
    public DownloadInfo getDownloadInfo(String downloadId) {
        ck downloadTask = downloadClient.ˊ(downloadId);
        if (downloadTask != null) {
            return new DownloadInfoSingle(downloadTask);
        } else {
            return null;
        }
    }

    private void startDownload(String url, String title, String path, String name, DownloadConstants.ResourceType resourceType) {
        // Throws IllegalStateException on the main thread, so this method is only reached through
        // the executor.
        checkNonUIThread();

        ck downloadTask = downloadClient.ˊ(url);
        // An existing task is reused only when all three checks pass; otherwise a new request is
        // built below.
        if (downloadTask != null && cz.ˏ(downloadTask.ˏ()) && downloadTask.ʽ.equals(url)) {
            // 已有同一地址的任务，沿用该任务
            downloadTask.ˊ(189);
            // Listeners hear of the status change before the task is handed back to the client.
            notifyDownloadStatusChanged(new DownloadInfoSingle(downloadTask));
            downloadClient.ˊ(downloadTask.ˊ, url);
        } else {
            // 新建下载任务
            InnerDownloadRequest.if_ builder = new InnerDownloadRequest.if_(url, resourceType);
            builder.ˋ(name);
            builder.ˊ(false);
            builder.ʽ(path);
            builder.ͺ(name);
            builder.ˋ(true);
            builder.ˊ(title);

            downloadClient.ˊ(builder.ˊ());
        }
    }

    private static void checkNonUIThread() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new IllegalStateException("Cannot call in UI thread.");
        }
    }

    private void cancelDownload(String downloadId) {
        checkNonUIThread();

        DownloadInfo downloadInfo = getDownloadInfo(downloadId);
        if (downloadInfo == null) {
            return;
        }
        // The client is given the id first, and only then is any partial file removed.
        downloadClient.ˏ(downloadInfo.getId());
        deleteDownloadFile(downloadInfo);
    }

    private void deleteDownloadFile(DownloadInfo downloadInfo) {
        // Finished downloads keep their file; the file is deleted only for a task that has not
        // succeeded and has a non-empty intermediate path.
        if (downloadInfo.getStatus() != DownloadInfo.Status.SUCCESS &&
                !TextUtils.isEmpty(downloadInfo.getIntermediateFilePath())) {
            u15b8.ˊ(downloadInfo.getIntermediateFilePath());
        }
    }

}
