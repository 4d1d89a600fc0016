package com.brarofen.log;

/** The network type a log event reports. */
public enum MuceNetworkType {
  NONE(-1), MOBILE(0), WIFI(1);

  private final int intValue;

  MuceNetworkType(int intValue) {
    this.intValue = intValue;
  }

  public int getIntValue() {
    return intValue;
  }
}
