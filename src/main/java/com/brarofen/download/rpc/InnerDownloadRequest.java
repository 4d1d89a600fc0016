/*
 * Carries one download's settings from the caller to the download client. The Builder takes the
 * URL and resource type up front, gathers the optional display fields through chained setters, and
 * build() copies everything into final public fields. The file location is fixed once, at build
 * time, by joining the directory and file name into a single absolute path.
 */
package com.brarofen.download.rpc;

import java.io.File;

/** What to download and where to put it. */
public class InnerDownloadRequest {

  public final String url;
  public final DownloadConstants.ResourceType type;
  public final boolean visible;
  public final String tag;
  public final String title;
  public final String iconUrl;
  public final String description;
  public final String filePath;

  private InnerDownloadRequest(Builder builder) {
    url = builder.url;
    type = builder.type;
    visible = builder.visible;
    tag = builder.tag;
    title = builder.title;
    iconUrl = builder.iconUrl;
    description = builder.description;
    // If setFileName was never called, the File constructor throws NullPointerException here. If
    // setDirectory was never called, the name alone is resolved against the working directory.
    filePath = new File(builder.directory, builder.fileName).getAbsolutePath();
  }

  public static class Builder {
    private final String url;
    private final DownloadConstants.ResourceType type;
    private boolean visible;
    private String tag;
    private String title;
    private String iconUrl;
    private String description;
    private String fileName;
    private String directory;

    /**
     * url and type are the only values fixed at construction. Unless a setter is called, visible
     * stays false and the other fields stay null.
     */
    public Builder(String url, DownloadConstants.ResourceType type) {
      this.url = url;
      this.type = type;
    }

    public Builder setVisible(boolean visible) {
      this.visible = visible;
      return this;
    }

    public Builder setTag(String tag) {
      this.tag = tag;
      return this;
    }

    public Builder setTitle(String title) {
      this.title = title;
      return this;
    }

    public Builder setIconUrl(String iconUrl) {
      this.iconUrl = iconUrl;
      return this;
    }

    public Builder setDescription(String description) {
      this.description = description;
      return this;
    }

    public Builder setFileName(String fileName) {
      this.fileName = fileName;
      return this;
    }

    public Builder setDirectory(String directory) {
      this.directory = directory;
      return this;
    }

    public InnerDownloadRequest build() {
      return new InnerDownloadRequest(this);
    }
  }
}
