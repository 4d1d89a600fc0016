/*
 * Enumerates the command kinds of the protocol, each bound to the integer written on the wire.
 * getValue returns that number, which runs from 1 to 11 with no zero entry, so renumbering a
 * constant changes the encoding.
 */
package com.brarofen.cloud.protocol;

import com.squareup.wire.ProtoEnum;

public enum CommandType implements ProtoEnum {
  /**
   * Login
   */
  CT_LOGIN(1),

  /**
   * PeerQuery
   */
  CT_QUERY_PEERS(2),

  /**
   * Connect
   */
  CT_CONNECT(3),

  /**
   * PeerStatusChangedNotification
   */
  CT_PEER_STATUS_CHANGED_NOTIFICATION(4),

  /**
   * Reconnect
   */
  CT_RECONNECT(5),

  /**
   * Share
   */
  CT_SHARE(6),

  /**
   * NotifyOnline
   */
  CT_NOTIFY_ONLINE(7),

  /**
   * GenerateAuthCode
   */
  CT_GENERATE_AUTH_CODE(8),

  /**
   * Push
   */
  CT_PUSH(9),

  /**
   * Account
   */
  CT_ACCOUNT(10),

  /**
   * Heartbeat
   */
  CT_HEARTBEAT(11);

  private final int value;

  private CommandType(int value) {
    this.value = value;
  }

  @Override
  public int getValue() {
    return value;
  }
}
