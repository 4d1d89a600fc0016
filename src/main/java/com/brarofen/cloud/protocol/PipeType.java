/*
 * Enumerates pipe operation kinds; the single constant PT_PIPE is written on the wire as 1, the
 * number getValue returns.
 */
package com.brarofen.cloud.protocol;

import com.squareup.wire.ProtoEnum;

public enum PipeType implements ProtoEnum {
  /**
   * Pipe
   */
  PT_PIPE(1);

  private final int value;

  private PipeType(int value) {
    this.value = value;
  }

  @Override
  public int getValue() {
    return value;
  }
}
