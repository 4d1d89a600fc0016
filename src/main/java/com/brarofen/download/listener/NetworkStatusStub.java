package com.brarofen.download.listener;

/** Tells the download client which network the device is on. */
public interface NetworkStatusStub {

  enum NetworkStatus {
    NETWORK_NO_CONNECTION, NETWORK_MOBILE_CONNECTED, NETWORK_WIFI_CONNECTED
  }

  NetworkStatus getCurrentNetWorkStatus();
}
