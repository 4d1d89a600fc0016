/*
 * Immutable Wire message wrapping a single REQUIRED 64-bit integer; build() fails if val was never
 * set, and equality and hash depend only on val.
 */
package com.brarofen.cloud.protocol;

import com.squareup.wire.Message;

import com.squareup.wire.ProtoField;

public final class LongValue extends Message {

  /**
   * Published only; an unset val is never replaced with 0L because build() rejects it first.
   */
  public static final Long DEFAULT_VAL = 0L;

  @ProtoField(tag = 1, type = Message.Datatype.INT64, label = Message.Label.REQUIRED)
  public final Long val;

  private LongValue(Builder builder) {
    super(builder);
    this.val = builder.val;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof LongValue)) return false;
    LongValue other = (LongValue) o;
    return equals(val, other.val);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Long.hashCode folds the high and low 32-bit halves by XOR, so 5L hashes to 5, and the
      // result is cached.
      result = val != null ? val.hashCode() : 0;
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<LongValue> {

    public Long val;

    public Builder() {
    }

    public Builder(LongValue message) {
      super(message);
      if (message == null) return;
      this.val = message.val;
    }

    public Builder val(Long val) {
      this.val = val;
      return this;
    }

    @Override
    public LongValue build() {
      checkRequiredFields();
      return new LongValue(this);
    }
  }
}
