/*
 * A Wire protobuf message with a single string field at tag 1. It is built only through its
 * Builder, and both equality and hash depend on name alone.
 */
package com.brarofen.satellite.log.model.packages;

import com.squareup.wire.Message;

import com.squareup.wire.ProtoField;

/**
 * The view a view log is about, nested in ViewLogInfo.viewPackage. The name may be null.
 */
public final class ViewInfo extends Message {

  @ProtoField(tag = 1, type = Message.Datatype.STRING)
  public final String name;

  private ViewInfo(Builder builder) {
    super(builder);
    this.name = builder.name;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    if (!(other instanceof ViewInfo)) {
      return false;
    }
    return equals(name, ((ViewInfo) other).name);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited hashCode field, where 0 means not yet computed. A null
    // name, or one whose hash is 0, is therefore recomputed on every call.
    int result = hashCode;
    return result != 0 ? result : (hashCode = name != null ? name.hashCode() : 0);
  }

  public static final class Builder extends Message.Builder<ViewInfo> {
    public String name;

    public Builder() {
    }

    public Builder name(String name) {
      this.name = name;
      return this;
    }

    @Override
    public ViewInfo build() {
      return new ViewInfo(this);
    }
  }
}
