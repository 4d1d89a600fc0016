package com.brarofen.download.rpc;

/** Constants of the download client. */
public class DownloadConstants {

  /** What a download is, which decides how its file is opened. */
  public enum ResourceType {
    APP
  }
}
