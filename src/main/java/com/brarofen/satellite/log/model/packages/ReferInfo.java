/*
 * A Wire protobuf message with a single string field at tag 1. It is built only through its
 * Builder, and both equality and hash depend on url alone.
 */
package com.brarofen.satellite.log.model.packages;

import com.squareup.wire.Message;

import com.squareup.wire.ProtoField;

/**
 * Where a view was reached from, nested in ViewLogInfo.referPackage. The url may be null.
 */
public final class ReferInfo extends Message {

  @ProtoField(tag = 1, type = Message.Datatype.STRING)
  public final String url;

  private ReferInfo(Builder builder) {
    super(builder);
    this.url = builder.url;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    if (!(other instanceof ReferInfo)) {
      return false;
    }
    return equals(url, ((ReferInfo) other).url);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited hashCode field, where 0 means not yet computed. A null
    // url, or one whose hash is 0, is therefore recomputed on every call.
    int result = hashCode;
    return result != 0 ? result : (hashCode = url != null ? url.hashCode() : 0);
  }

  public static final class Builder extends Message.Builder<ReferInfo> {
    public String url;

    public Builder() {
    }

    public Builder url(String url) {
      this.url = url;
      return this;
    }

    @Override
    public ReferInfo build() {
      return new ReferInfo(this);
    }
  }
}
