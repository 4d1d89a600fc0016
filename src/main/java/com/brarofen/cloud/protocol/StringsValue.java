/*
 * Immutable Wire message holding a repeated list of strings. The Builder takes the list, build()
 * runs no required-field check because the field is repeated, and the constructor stores an
 * immutable copy. Equality and hash follow the list's element order.
 */
package com.brarofen.cloud.protocol;

import com.squareup.wire.Message;

import java.util.Collections;
import java.util.List;

import com.squareup.wire.ProtoField;

public final class StringsValue extends Message {

  /**
   * Empty-list default, published but not applied by the constructor.
   */
  public static final List<String> DEFAULT_VAL = Collections.emptyList();

  @ProtoField(tag = 1, type = Message.Datatype.STRING, label = Message.Label.REPEATED)
  public final List<String> val;

  private StringsValue(Builder builder) {
    super(builder);
    this.val = immutableCopyOf(builder.val);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof StringsValue)) return false;
    StringsValue other = (StringsValue) o;
    return equals(val, other.val);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = val != null ? val.hashCode() : 0;
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<StringsValue> {

    public List<String> val;

    public Builder() {
    }

    public Builder(StringsValue message) {
      super(message);
      if (message == null) return;
      this.val = copyOf(message.val);
    }

    public Builder val(List<String> val) {
      // The list is stored as given, with no null-element check; the copy is made later, in
      // build().
      this.val = val;
      return this;
    }

    @Override
    public StringsValue build() {
      return new StringsValue(this);
    }
  }
}
