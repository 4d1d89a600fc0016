package com.brarofen.p4.webdownload.download.bridge;

/**
 * A video found on a page: its online source, and the local file when it was downloaded.
 */
public class VideoWebDownloadInfo {
  public String srcUrl;
  public String filePath;
}
