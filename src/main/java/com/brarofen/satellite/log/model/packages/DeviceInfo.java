/*
 * Captures device traits for a log record as an immutable Wire message: model, brand, screen size,
 * Android and ROM versions, a rooted flag, two storage sizes and an OS string. NormalInfo nests it
 * as deviceInfo. Values go into the Builder, and build() passes it to the private constructor,
 * which copies all nine fields unchanged. sd_size and sd_rest are INT64 Longs, is_root is a BOOL,
 * and the remaining six fields are strings. All nine fields take part in equals and hashCode.
 */
package com.brarofen.satellite.log.model.packages;

import com.squareup.wire.Message;

import com.squareup.wire.ProtoField;

public final class DeviceInfo extends Message {

  public static final String DEFAULT_MODEL = "";
  public static final String DEFAULT_BRAND = "";
  public static final String DEFAULT_SCREEN_SIZE = "";
  public static final String DEFAULT_ANDROID_VERSION = "";
  /**
   * As with the other DEFAULT_ constants, this false is not applied by the constructor, so an
   * unset is_root reads null. Callers must handle three states: true, false and null.
   */
  public static final Boolean DEFAULT_IS_ROOT = false;
  public static final String DEFAULT_ROM_VERSION = "";
  public static final Long DEFAULT_SD_SIZE = 0L;
  public static final Long DEFAULT_SD_REST = 0L;
  public static final String DEFAULT_OS = "";

  @ProtoField(tag = 1, type = Message.Datatype.STRING)
  public final String model;
  @ProtoField(tag = 2, type = Message.Datatype.STRING)
  public final String brand;
  @ProtoField(tag = 3, type = Message.Datatype.STRING)
  public final String screen_size;
  @ProtoField(tag = 4, type = Message.Datatype.STRING)
  public final String android_version;
  @ProtoField(tag = 5, type = Message.Datatype.BOOL)
  public final Boolean is_root;
  @ProtoField(tag = 6, type = Message.Datatype.STRING)
  public final String rom_version;
  @ProtoField(tag = 7, type = Message.Datatype.INT64)
  public final Long sd_size;
  @ProtoField(tag = 8, type = Message.Datatype.INT64)
  public final Long sd_rest;
  @ProtoField(tag = 9, type = Message.Datatype.STRING)
  public final String os;

  private DeviceInfo(Builder builder) {
    super(builder);
    this.model = builder.model;
    this.brand = builder.brand;
    this.screen_size = builder.screen_size;
    this.android_version = builder.android_version;
    this.is_root = builder.is_root;
    this.rom_version = builder.rom_version;
    this.sd_size = builder.sd_size;
    this.sd_rest = builder.sd_rest;
    this.os = builder.os;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    if (!(other instanceof DeviceInfo)) {
      return false;
    }
    DeviceInfo o = (DeviceInfo) other;
    return equals(model, o.model)
        && equals(brand, o.brand)
        && equals(screen_size, o.screen_size)
        && equals(android_version, o.android_version)
        && equals(is_root, o.is_root)
        && equals(rom_version, o.rom_version)
        && equals(sd_size, o.sd_size)
        && equals(sd_rest, o.sd_rest)
        && equals(os, o.os);
  }

  @Override
  public int hashCode() {
    // The cached value lives in the inherited hashCode field. A computed result of 0 is
    // indistinguishable from "not computed", so such a record is rehashed on every call.
    int result = hashCode;
    if (result == 0) {
      result = model != null ? model.hashCode() : 0;
      result = result * 37 + (brand != null ? brand.hashCode() : 0);
      result = result * 37 + (screen_size != null ? screen_size.hashCode() : 0);
      result = result * 37 + (android_version != null ? android_version.hashCode() : 0);
      // A Boolean hashes to 1231 for true and 1237 for false, while null contributes 0. The three
      // states of is_root therefore shift the hash differently.
      result = result * 37 + (is_root != null ? is_root.hashCode() : 0);
      result = result * 37 + (rom_version != null ? rom_version.hashCode() : 0);
      // A Long hashes as the XOR of its upper and lower 32 bits. A size below 2^32, such as 4096,
      // contributes 4096 itself, while larger sizes fold their high bits into the low ones.
      result = result * 37 + (sd_size != null ? sd_size.hashCode() : 0);
      result = result * 37 + (sd_rest != null ? sd_rest.hashCode() : 0);
      result = result * 37 + (os != null ? os.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<DeviceInfo> {
    public String model;
    public String brand;
    public String screen_size;
    public String android_version;
    public Boolean is_root;
    public String rom_version;
    public Long sd_size;
    public Long sd_rest;
    public String os;

    public Builder() {
    }

    /**
     * Copies all nine fields from an existing message for editing. A null message yields an empty
     * builder.
     */
    public Builder(DeviceInfo message) {
      super(message);
      if (message == null) return;
      this.model = message.model;
      this.brand = message.brand;
      this.screen_size = message.screen_size;
      this.android_version = message.android_version;
      this.is_root = message.is_root;
      this.rom_version = message.rom_version;
      this.sd_size = message.sd_size;
      this.sd_rest = message.sd_rest;
      this.os = message.os;
    }

    public Builder model(String model) {
      this.model = model;
      return this;
    }

    public Builder brand(String brand) {
      this.brand = brand;
      return this;
    }

    public Builder screen_size(String screen_size) {
      this.screen_size = screen_size;
      return this;
    }

    public Builder android_version(String android_version) {
      this.android_version = android_version;
      return this;
    }

    public Builder is_root(Boolean is_root) {
      this.is_root = is_root;
      return this;
    }

    public Builder rom_version(String rom_version) {
      this.rom_version = rom_version;
      return this;
    }

    public Builder sd_size(Long sd_size) {
      this.sd_size = sd_size;
      return this;
    }

    public Builder sd_rest(Long sd_rest) {
      this.sd_rest = sd_rest;
      return this;
    }

    public Builder os(String os) {
      this.os = os;
      return this;
    }

    /**
     * build() performs no validation, so sd_rest is not checked against sd_size and any field may
     * be null.
     */
    @Override
    public DeviceInfo build() {
      return new DeviceInfo(this);
    }
  }
}
