/*
 * Immutable Wire message pairing a REQUIRED string name with a REQUIRED string value. The Builder
 * collects both, and build() refuses to construct the message until each is non-null. Equality and
 * hashing depend on the two strings only.
 */
package com.brarofen.cloud.protocol;

import com.squareup.wire.Message;

import com.squareup.wire.ProtoField;

public final class NameValue extends Message {

  /**
   * Empty-string defaults are published but not applied; since both fields are required, a built
   * message never holds them implicitly.
   */
  public static final String DEFAULT_NAME = "";
  public static final String DEFAULT_VALUE = "";

  /**
   * Required name
   */
  @ProtoField(tag = 1, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
  public final String name;

  /**
   * Required value of name
   */
  @ProtoField(tag = 2, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
  public final String value;

  private NameValue(Builder builder) {
    super(builder);
    this.name = builder.name;
    this.value = builder.value;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof NameValue)) return false;
    NameValue other = (NameValue) o;
    return equals(name, other.name)
        && equals(value, other.value);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Cached hash; for name "a" and value "b" it is 97 * 37 + 98 = 3687, and it is recomputed on
      // each call only when the total is 0.
      result = name != null ? name.hashCode() : 0;
      result = result * 37 + (value != null ? value.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<NameValue> {

    public String name;
    public String value;

    public Builder() {
    }

    /**
     * A null message gives an empty builder; otherwise both strings are taken over for editing.
     */
    public Builder(NameValue message) {
      super(message);
      if (message == null) return;
      this.name = message.name;
      this.value = message.value;
    }

    /**
     * Required name
     */
    public Builder name(String name) {
      this.name = name;
      return this;
    }

    /**
     * Required value of name
     */
    public Builder value(String value) {
      this.value = value;
      return this;
    }

    @Override
    public NameValue build() {
      checkRequiredFields();
      return new NameValue(this);
    }
  }
}
