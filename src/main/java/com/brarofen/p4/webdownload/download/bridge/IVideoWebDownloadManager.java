package com.brarofen.p4.webdownload.download.bridge;

/** 
 * Interface between web download bridge side, and usual code. 
 */
public interface IVideoWebDownloadManager {
  int VERSION = 1;

  /**
   * This is its own type, not shared with the music interface; the constant names match, so any
   * conversion between them must go by name.
   */
  enum StatusCode {
    PAGE_LOAD_TIMEOUT,
    SRC_FOUND_TIMEOUT,
    SRC_NOT_FOUND,
    OK,
    PAGE_DOWNLOAD_ERROR,
    CANCELLED
  }

  class VideoDownloadResult {
    public StatusCode status;
    public VideoWebDownloadInfo info;
    public String url;
  }

  /**
   * Receives the result of the asynchronous fetchVideo overload; the synchronous overload returns
   * the same result type directly.
   */
  interface VideoDownloadCallback {
    void onResult(VideoDownloadResult result);
  }

  /**
   * check if a video is available for the given page.
   */
  public boolean hasVideo(String pageUrl);

  /**
   * Synch method to download the video within given sourceUrl.
   * @param pageUrl The sourceUrl.
   * @param forceLocalFile If force to use local file, do not return url to online video.
   * @return The downloaded video download info.
   */
  public VideoDownloadResult fetchVideo(String pageUrl, boolean forceLocalFile);

  /**
   * Async method to download the video within given sourceUrl.
   * @param pageUrl The sourceUrl.
   * @param forceLocalFile If force to use local file, do not return url to online video.
   * @param callback callback when fetch is finished.
   */
  public void fetchVideo(String pageUrl, boolean forceLocalFile, VideoDownloadCallback callback);
}
