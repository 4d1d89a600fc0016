package com.brarofen.download.rpc;

/** The download client's constants. */
public class DownloadConstants {
  /** What a download is. */
  public enum ResourceType {
    APP
  }
}
