/*
 * Holds an ip string and a poi string as an immutable Wire message, which NetworkInfo nests as
 * geo_info. It is filled through its Builder and frozen by build(), the same way as the other
 * packages.
 */
package com.brarofen.satellite.log.model.packages;

import com.squareup.wire.Message;

import com.squareup.wire.ProtoField;

public final class GeoInfo extends Message {

  public static final String DEFAULT_IP = "";
  public static final String DEFAULT_POI = "";

  @ProtoField(tag = 1, type = Message.Datatype.STRING)
  public final String ip;
  @ProtoField(tag = 2, type = Message.Datatype.STRING)
  public final String poi;

  private GeoInfo(Builder builder) {
    super(builder);
    this.ip = builder.ip;
    this.poi = builder.poi;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    if (!(other instanceof GeoInfo)) {
      return false;
    }
    GeoInfo o = (GeoInfo) other;
    return equals(ip, o.ip)
        && equals(poi, o.poi);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // With two fields the hash is ip's hash * 37 + poi's hash, so hashes of 2 and 5 give 79.
      // When both fields are null the result is 0 and the cache never fills.
      result = ip != null ? ip.hashCode() : 0;
      result = result * 37 + (poi != null ? poi.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<GeoInfo> {
    public String ip;
    public String poi;

    public Builder() {
    }

    /**
     * A null message yields an empty builder; otherwise both strings are copied over.
     */
    public Builder(GeoInfo message) {
      super(message);
      if (message == null) return;
      this.ip = message.ip;
      this.poi = message.poi;
    }

    public Builder ip(String ip) {
      this.ip = ip;
      return this;
    }

    public Builder poi(String poi) {
      this.poi = poi;
      return this;
    }

    @Override
    public GeoInfo build() {
      return new GeoInfo(this);
    }
  }
}
