/*
 * Immutable Wire message pairing a KEY enum with a raw byte value; it is the parameter element
 * used by CommandResponse, PipeRequest and PipeResponse. Both fields are REQUIRED, so build()
 * refuses a builder missing either one. Instances compare and hash by key and value.
 */
package com.brarofen.cloud.protocol;

import com.squareup.wire.Message;

import com.squareup.wire.ByteString;
import com.squareup.wire.ProtoField;

public final class KeyValue extends Message {

  public static final KEY DEFAULT_KEY = KEY.KEY_ID;
  /**
   * Defaults are published only; the constructor copies builder fields as they are, so nothing
   * here falls back to KEY_ID or ByteString.EMPTY.
   */
  public static final ByteString DEFAULT_VALUE = ByteString.EMPTY;

  /**
   * Required enum key
   */
  @ProtoField(tag = 1, type = Message.Datatype.ENUM, label = Message.Label.REQUIRED)
  public final KEY key;

  /**
   * Required value of key
   */
  @ProtoField(tag = 2, type = Message.Datatype.BYTES, label = Message.Label.REQUIRED)
  public final ByteString value;

  private KeyValue(Builder builder) {
    super(builder);
    this.key = builder.key;
    this.value = builder.value;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof KeyValue)) return false;
    KeyValue other = (KeyValue) o;
    return equals(key, other.key)
        && equals(value, other.value);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Folds key then value as result * 37 + valueHash and caches the result in the inherited
      // field, where 0 means not computed yet.
      result = key != null ? key.hashCode() : 0;
      result = result * 37 + (value != null ? value.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<KeyValue> {

    public KEY key;
    public ByteString value;

    public Builder() {
    }

    /**
     * Passing null leaves an empty builder instead of throwing.
     */
    public Builder(KeyValue message) {
      super(message);
      if (message == null) return;
      this.key = message.key;
      this.value = message.value;
    }

    /**
     * Required enum key
     */
    public Builder key(KEY key) {
      this.key = key;
      return this;
    }

    /**
     * Required value of key
     */
    public Builder value(ByteString value) {
      this.value = value;
      return this;
    }

    @Override
    public KeyValue build() {
      checkRequiredFields();
      return new KeyValue(this);
    }
  }
}
