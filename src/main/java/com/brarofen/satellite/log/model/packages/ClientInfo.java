/*
 * Describes the client that produced a log record as an immutable Wire message: source, first
 * source, version name and code, platform and language. NormalInfo nests it as clientInfo. Builder
 * setters return the builder for chaining, and build() hands it to the private constructor, which
 * copies each value as is. Only version_code is numeric (INT32); the other five fields are
 * strings.
 */
package com.brarofen.satellite.log.model.packages;

import com.squareup.wire.Message;

import com.squareup.wire.ProtoField;

public final class ClientInfo extends Message {

  public static final String DEFAULT_SOURCE = "";
  public static final String DEFAULT_FIRST_SOURCE = "";
  public static final String DEFAULT_VERSION_NAME = "";
  /**
   * The DEFAULT_ constants mirror protobuf defaults for absent fields, but the constructor does
   * not apply them. A field left unset on the builder reads null, not "" or 0.
   */
  public static final Integer DEFAULT_VERSION_CODE = 0;
  public static final String DEFAULT_PLATFORM = "";
  public static final String DEFAULT_LANGUAGE = "";

  @ProtoField(tag = 1, type = Message.Datatype.STRING)
  public final String source;
  @ProtoField(tag = 2, type = Message.Datatype.STRING)
  public final String first_source;
  @ProtoField(tag = 3, type = Message.Datatype.STRING)
  public final String version_name;
  @ProtoField(tag = 4, type = Message.Datatype.INT32)
  public final Integer version_code;
  @ProtoField(tag = 5, type = Message.Datatype.STRING)
  public final String platform;
  @ProtoField(tag = 6, type = Message.Datatype.STRING)
  public final String language;

  private ClientInfo(Builder builder) {
    super(builder);
    this.source = builder.source;
    this.first_source = builder.first_source;
    this.version_name = builder.version_name;
    this.version_code = builder.version_code;
    this.platform = builder.platform;
    this.language = builder.language;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    if (!(other instanceof ClientInfo)) {
      return false;
    }
    ClientInfo o = (ClientInfo) other;
    // Only these six fields take part in equality, compared in declaration order with the
    // two-argument helper inherited from Message.
    return equals(source, o.source)
        && equals(first_source, o.first_source)
        && equals(version_name, o.version_name)
        && equals(version_code, o.version_code)
        && equals(platform, o.platform)
        && equals(language, o.language);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = source != null ? source.hashCode() : 0;
      result = result * 37 + (first_source != null ? first_source.hashCode() : 0);
      result = result * 37 + (version_name != null ? version_name.hashCode() : 0);
      // An Integer hashes to its own value. With source, first_source and version_name all null
      // the result so far is 0, so a version_code of 12 gives 0*37 + 12 = 12 before platform and
      // language are folded in.
      result = result * 37 + (version_code != null ? version_code.hashCode() : 0);
      result = result * 37 + (platform != null ? platform.hashCode() : 0);
      result = result * 37 + (language != null ? language.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<ClientInfo> {
    public String source;
    public String first_source;
    public String version_name;
    public Integer version_code;
    public String platform;
    public String language;

    public Builder() {
    }

    /**
     * Copies every field of an existing message so a caller can change a few and build a new one.
     * A null message leaves all six fields null.
     */
    public Builder(ClientInfo message) {
      super(message);
      if (message == null) return;
      this.source = message.source;
      this.first_source = message.first_source;
      this.version_name = message.version_name;
      this.version_code = message.version_code;
      this.platform = message.platform;
      this.language = message.language;
    }

    public Builder source(String source) {
      this.source = source;
      return this;
    }

    public Builder first_source(String first_source) {
      this.first_source = first_source;
      return this;
    }

    public Builder version_name(String version_name) {
      this.version_name = version_name;
      return this;
    }

    /**
     * version_code is boxed, so passing null clears it rather than setting 0.
     */
    public Builder version_code(Integer version_code) {
      this.version_code = version_code;
      return this;
    }

    public Builder platform(String platform) {
      this.platform = platform;
      return this;
    }

    public Builder language(String language) {
      this.language = language;
      return this;
    }

    @Override
    public ClientInfo build() {
      return new ClientInfo(this);
    }
  }
}
