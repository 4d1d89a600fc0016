package com.brarofen.p4.webdownload.download.bridge;

/**
 * Interface between web download bridge side, and usual code.
 */
public interface IMusicWebDownloadManager {
  /**
   * Distinct from IVideoWebDownloadManager.StatusCode despite the same constants; values of one
   * cannot be assigned to the other.
   */
  enum StatusCode {
    PAGE_LOAD_TIMEOUT,
    SRC_FOUND_TIMEOUT,
    SRC_NOT_FOUND,
    OK,
    PAGE_DOWNLOAD_ERROR,
    CANCELLED
  }

  class MusicDownloadResult {
    public StatusCode status;
    public String srcUrl;
    public String errorMessage;
    public String pageUrl;
  }

  int VERSION = 1;
  /**
   * Ask bridge for downloading given url.
   */
  boolean startDownload(String sourceUrl);

  /**
   * Query the result of downloading the given url.
   */
  MusicDownloadResult queryMusicResult(String sourceUrl);
}
