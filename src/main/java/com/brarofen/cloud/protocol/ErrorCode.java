/*
 * Result codes carried in command and pipe responses; getValue gives the wire number, with 0
 * reserved for EC_SUCCESS and failures numbered 1 to 6.
 */
package com.brarofen.cloud.protocol;

import com.squareup.wire.ProtoEnum;

public enum ErrorCode implements ProtoEnum {
  /**
   * Success
   */
  EC_SUCCESS(0),

  EC_LOGIN_VALIDATE_FAIL(1),

  EC_NOT_LOGIN(2),

  EC_PEER_OFFLINE(3),

  EC_MISSING_ARGUMENT(4),

  EC_RESOURCE_UNAVAILABLE(5),

  /**
   * 账户校验失败
   */
  EC_ACCOUNT_FAIL(6);

  private final int value;

  private ErrorCode(int value) {
    this.value = value;
  }

  @Override
  public int getValue() {
    return value;
  }
}
