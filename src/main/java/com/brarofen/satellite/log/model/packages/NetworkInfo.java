/*
 * Describes the network at logging time as an immutable Wire message: a connection type from the
 * NetworkType enum, a nested GeoInfo and a service provider string. The Builder collects the three
 * values, and build() passes it to the private constructor, which copies them unchanged. equals
 * and hashCode cover all three fields, and equality descends into GeoInfo.
 */
package com.brarofen.satellite.log.model.packages;

import com.squareup.wire.Message;

import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

public final class NetworkInfo extends Message {

  /**
   * WIFI is the protobuf default for an absent network type, but the constructor does not apply
   * it. An unset network_type reads null, not WIFI.
   */
  public static final NetworkType DEFAULT_NETWORK_TYPE = NetworkType.WIFI;
  public static final String DEFAULT_SERVICE_PROVIDER = "";

  /**
   * Each constant carries the number written to the wire through getValue, and no constant uses 0.
   * These numbers, not the order of the constants, must stay fixed for encoded data to keep its
   * meaning.
   */
  public enum NetworkType implements ProtoEnum {
    WIFI(1),
    MOBILE_2G(2),
    MOBILE_3G(3),
    MOBILE_4G(4);

    private final int value;

    NetworkType(int value) {
      this.value = value;
    }

    @Override public int getValue() {
      return value;
    }
  }

  @ProtoField(tag = 1, type = Message.Datatype.ENUM)
  public final NetworkType network_type;
  @ProtoField(tag = 2)
  public final GeoInfo geo_info;
  @ProtoField(tag = 3, type = Message.Datatype.STRING)
  public final String service_provider;

  private NetworkInfo(Builder builder) {
    super(builder);
    this.network_type = builder.network_type;
    this.geo_info = builder.geo_info;
    this.service_provider = builder.service_provider;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    if (!(other instanceof NetworkInfo)) {
      return false;
    }
    NetworkInfo o = (NetworkInfo) other;
    return equals(network_type, o.network_type)
        && equals(geo_info, o.geo_info)
        && equals(service_provider, o.service_provider);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // An enum's hashCode is identity-based. This hash, and the hash of any record nesting it,
      // can therefore differ between JVM runs and should only be relied on within one process.
      result = network_type != null ? network_type.hashCode() : 0;
      result = result * 37 + (geo_info != null ? geo_info.hashCode() : 0);
      result = result * 37 + (service_provider != null ? service_provider.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<NetworkInfo> {
    public NetworkType network_type;
    public GeoInfo geo_info;
    public String service_provider;

    public Builder() {
    }

    /**
     * network_type and service_provider are copied as values, while geo_info is shared by
     * reference with the source message.
     */
    public Builder(NetworkInfo message) {
      super(message);
      if (message == null) return;
      this.network_type = message.network_type;
      this.geo_info = message.geo_info;
      this.service_provider = message.service_provider;
    }

    public Builder network_type(NetworkType network_type) {
      this.network_type = network_type;
      return this;
    }

    public Builder geo_info(GeoInfo geo_info) {
      this.geo_info = geo_info;
      return this;
    }

    public Builder service_provider(String service_provider) {
      this.service_provider = service_provider;
      return this;
    }

    @Override
    public NetworkInfo build() {
      return new NetworkInfo(this);
    }
  }
}
