package com.brarofen.upgradesdk;

import java.io.Serializable;

/** The server's answer to an upgrade check: the kind of upgrade, and the new version and where it is. */
public class UpgradeResponse implements Serializable {

  public enum UpgradeType {
    NONE, NORMAL, INCREMENTAL
  }

  private UpgradeType upgradeType;
  private String versionName;
  private String url;

  public UpgradeType getUpgradeType() {
    return upgradeType;
  }

  public String getVersionName() {
    return versionName;
  }

  public String getUrl() {
    return url;
  }
}
