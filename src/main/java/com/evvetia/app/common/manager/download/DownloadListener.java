package com.evvetia.app.common.manager.download;

import lib.DownloadInfo;

/**
 * DownloadManager calls both methods on the main thread through its UI handler.
 */
public interface DownloadListener {
    /**
     * @param downloadInfo 下载状态信息
     */
    void onStatusChanged(DownloadInfo downloadInfo);

    /**
     * @param downloadInfo 下载进度信息
     */
    void onProgressChanged(DownloadInfo downloadInfo);
}
