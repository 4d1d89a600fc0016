/*
 * Groups the common fields attached to a view log into one immutable Wire message, which
 * ViewLogInfo carries as extras. It holds an INT64 create_date, a BOOL is_new flag and the nested
 * ClientInfo and DeviceInfo messages. Values are set on the Builder, and build() passes it to the
 * private constructor, which copies them as is. The nested messages are held by reference.
 */
package com.brarofen.satellite.log.model.packages;

import com.squareup.wire.Message;

import com.squareup.wire.ProtoField;

public final class NormalInfo extends Message {

  /**
   * These defaults are not applied by the constructor, so an unset create_date or is_new reads
   * null.
   */
  public static final Long DEFAULT_CREATE_DATE = 0L;
  public static final Boolean DEFAULT_IS_NEW = false;

  @ProtoField(tag = 1, type = Message.Datatype.INT64)
  public final Long create_date;
  @ProtoField(tag = 2, type = Message.Datatype.BOOL)
  public final Boolean is_new;
  @ProtoField(tag = 3)
  public final ClientInfo clientInfo;
  @ProtoField(tag = 4)
  public final DeviceInfo deviceInfo;

  private NormalInfo(Builder builder) {
    super(builder);
    this.create_date = builder.create_date;
    this.is_new = builder.is_new;
    this.clientInfo = builder.clientInfo;
    this.deviceInfo = builder.deviceInfo;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    if (!(other instanceof NormalInfo)) {
      return false;
    }
    NormalInfo o = (NormalInfo) other;
    // Equality descends into clientInfo and deviceInfo. Two NormalInfo values match only if both
    // nested messages match field by field as well.
    return equals(create_date, o.create_date)
        && equals(is_new, o.is_new)
        && equals(clientInfo, o.clientInfo)
        && equals(deviceInfo, o.deviceInfo);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // create_date contributes its Long hash, the XOR of its two 32-bit halves. The nested
      // messages contribute their own cached hashes.
      result = create_date != null ? create_date.hashCode() : 0;
      result = result * 37 + (is_new != null ? is_new.hashCode() : 0);
      result = result * 37 + (clientInfo != null ? clientInfo.hashCode() : 0);
      result = result * 37 + (deviceInfo != null ? deviceInfo.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<NormalInfo> {
    public Long create_date;
    public Boolean is_new;
    public ClientInfo clientInfo;
    public DeviceInfo deviceInfo;

    public Builder() {
    }

    /**
     * The nested ClientInfo and DeviceInfo are shared with the source message, not copied. This is
     * harmless because their fields are final.
     */
    public Builder(NormalInfo message) {
      super(message);
      if (message == null) return;
      this.create_date = message.create_date;
      this.is_new = message.is_new;
      this.clientInfo = message.clientInfo;
      this.deviceInfo = message.deviceInfo;
    }

    public Builder create_date(Long create_date) {
      this.create_date = create_date;
      return this;
    }

    public Builder is_new(Boolean is_new) {
      this.is_new = is_new;
      return this;
    }

    public Builder clientInfo(ClientInfo clientInfo) {
      this.clientInfo = clientInfo;
      return this;
    }

    public Builder deviceInfo(DeviceInfo deviceInfo) {
      this.deviceInfo = deviceInfo;
      return this;
    }

    @Override
    public NormalInfo build() {
      return new NormalInfo(this);
    }
  }
}
