/*
 * Holds one immutable view-log record as a Wire protobuf message: a url, a module name, a
 * normalized url and four nested messages (view, extras, refer and from). Values are collected in
 * the mutable nested Builder, and build() passes that builder to the private constructor, which
 * copies each field unchanged. Unset fields therefore stay null, and the DEFAULT_ constants are
 * not substituted here. equals and hashCode cover exactly these seven fields, and hashCode caches
 * its result in the inherited hashCode field. To change a record, seed a new Builder from an
 * existing message, set the fields you need and build again.
 */
package com.brarofen.satellite.log.model;

import com.squareup.wire.Message;
import com.brarofen.satellite.log.model.packages.FromInfo;
import com.brarofen.satellite.log.model.packages.NormalInfo;
import com.brarofen.satellite.log.model.packages.ReferInfo;
import com.brarofen.satellite.log.model.packages.ViewInfo;

import com.squareup.wire.ProtoField;

public final class ViewLogInfo extends Message {

  public static final String DEFAULT_URL = "";
  public static final String DEFAULT_MODULE = "";
  public static final String DEFAULT_URL_NORMALIZE = "";

  @ProtoField(tag = 1, type = Message.Datatype.STRING)
  public final String url;
  @ProtoField(tag = 2, type = Message.Datatype.STRING)
  public final String module;
  @ProtoField(tag = 3)
  public final ViewInfo viewPackage;
  /**
   * url_normalize has tag 5 but is declared before extras, which has tag 4. In the protobuf
   * encoding the tag number, not the declaration order, identifies a field, so renumbering a tag
   * breaks reading data written with the old number.
   */
  @ProtoField(tag = 5, type = Message.Datatype.STRING)
  public final String url_normalize;
  @ProtoField(tag = 4)
  public final NormalInfo extras;
  @ProtoField(tag = 6)
  public final ReferInfo referPackage;
  @ProtoField(tag = 7)
  public final FromInfo fromPackage;

  private ViewLogInfo(Builder builder) {
    super(builder);
    this.url = builder.url;
    this.module = builder.module;
    this.viewPackage = builder.viewPackage;
    this.url_normalize = builder.url_normalize;
    this.extras = builder.extras;
    this.referPackage = builder.referPackage;
    this.fromPackage = builder.fromPackage;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    if (!(other instanceof ViewLogInfo)) {
      return false;
    }
    ViewLogInfo o = (ViewLogInfo) other;
    // Fields are compared in declaration order and the chain stops at the first mismatch. Nested
    // packages are compared through their own equals, so two records are equal only when every
    // nested package also matches field by field.
    return equals(url, o.url)
        && equals(module, o.module)
        && equals(viewPackage, o.viewPackage)
        && equals(url_normalize, o.url_normalize)
        && equals(extras, o.extras)
        && equals(referPackage, o.referPackage)
        && equals(fromPackage, o.fromPackage);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    // A zero in the cache means "not yet computed". A record whose combined hash is zero, such as
    // one with every field null, is therefore recomputed on every call. Each step multiplies by 37
    // and lets int overflow wrap.
    if (result == 0) {
      result = url != null ? url.hashCode() : 0;
      result = result * 37 + (module != null ? module.hashCode() : 0);
      result = result * 37 + (viewPackage != null ? viewPackage.hashCode() : 0);
      result = result * 37 + (url_normalize != null ? url_normalize.hashCode() : 0);
      result = result * 37 + (extras != null ? extras.hashCode() : 0);
      result = result * 37 + (referPackage != null ? referPackage.hashCode() : 0);
      result = result * 37 + (fromPackage != null ? fromPackage.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<ViewLogInfo> {
    public String url;
    public String module;
    public ViewInfo viewPackage;
    public String url_normalize;
    public NormalInfo extras;
    public ReferInfo referPackage;
    public FromInfo fromPackage;

    public Builder() {
    }

    public Builder(ViewLogInfo message) {
      super(message);
      // With a null message the builder starts empty after super(message). Otherwise the nested
      // package objects are shared by reference with the source message, not copied.
      if (message == null) return;
      this.url = message.url;
      this.module = message.module;
      this.viewPackage = message.viewPackage;
      this.url_normalize = message.url_normalize;
      this.extras = message.extras;
      this.referPackage = message.referPackage;
      this.fromPackage = message.fromPackage;
    }

    public Builder url(String url) {
      this.url = url;
      return this;
    }

    public Builder module(String module) {
      this.module = module;
      return this;
    }

    public Builder viewPackage(ViewInfo viewPackage) {
      this.viewPackage = viewPackage;
      return this;
    }

    public Builder url_normalize(String url_normalize) {
      this.url_normalize = url_normalize;
      return this;
    }

    public Builder extras(NormalInfo extras) {
      this.extras = extras;
      return this;
    }

    public Builder referPackage(ReferInfo referPackage) {
      this.referPackage = referPackage;
      return this;
    }

    public Builder fromPackage(FromInfo fromPackage) {
      this.fromPackage = fromPackage;
      return this;
    }

    @Override
    public ViewLogInfo build() {
      // No field is checked or defaulted here, so a record built from a fresh Builder has all
      // seven fields null.
      return new ViewLogInfo(this);
    }
  }
}
