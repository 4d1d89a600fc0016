/*
 * Defines an immutable Wire protobuf message holding one click record: five string fields, a
 * nested UrlPackage, an int32 index and a refer string, tagged 1 to 8. Callers fill a Builder,
 * through its chained setters or its public fields, and then call build(). build() hands the
 * builder to the private constructor, which copies each field once. Fields that are never set stay
 * null, because the DEFAULT_ constants are not applied here. equals and hashCode compare and hash
 * all eight fields.
 */
package com.brarofen.logv3.model.packages;

import com.squareup.wire.Message;
import com.squareup.wire.Message.Datatype;

import com.squareup.wire.ProtoField;

public final class ClickPackage extends Message {
  public static final String DEFAULT_ELEMENT = "";
  public static final String DEFAULT_TITLE = "";
  public static final String DEFAULT_ACTION = "";
  public static final String DEFAULT_MODULE = "";
  public static final Integer DEFAULT_INDEX = 0;
  public static final String DEFAULT_FROM_CLICK = "";
  public static final String DEFAULT_REFER = "";
  @ProtoField(tag = 1, type = Datatype.STRING) public final String element;
  @ProtoField(tag = 2, type = Datatype.STRING) public final String title;
  @ProtoField(tag = 3, type = Datatype.STRING) public final String action;
  @ProtoField(tag = 4, type = Datatype.STRING) public final String module;
  /**
   * Unlike the other fields, this tag gives no Datatype because it holds a nested message rather
   * than a scalar.
   */
  @ProtoField(tag = 5) public final UrlPackage url;
  @ProtoField(tag = 6, type = Datatype.INT32) public final Integer index;
  @ProtoField(tag = 7, type = Datatype.STRING) public final String from_click;
  @ProtoField(tag = 8, type = Datatype.STRING) public final String refer;

  /**
   * super(builder) runs before the field copies so the base Message can take what it needs from
   * the builder.
   */
  private ClickPackage(Builder builder) {
    super(builder);
    this.element = builder.element;
    this.title = builder.title;
    this.action = builder.action;
    this.module = builder.module;
    this.url = builder.url;
    this.index = builder.index;
    this.from_click = builder.from_click;
    this.refer = builder.refer;
  }

  @Override
  public boolean equals(Object other) {
    // A reference to the same object short-circuits before any field comparison.
    if (other == this) {
      return true;
    }
    if (!(other instanceof ClickPackage)) {
      return false;
    }
    ClickPackage o = (ClickPackage)other;
    // Uses the null-aware equals helper inherited from Message, so two null fields count as equal.
    return equals(element, o.element)
        && equals(title, o.title)
        && equals(action, o.action)
        && equals(module, o.module)
        && equals(url, o.url)
        && equals(index, o.index)
        && equals(from_click, o.from_click)
        && equals(refer, o.refer);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited hashCode field, where zero means not yet computed.
    int result = hashCode;
    if (result == 0) {
      // Null fields contribute 0 at their step. If every field is null except refer, the result is
      // just refer.hashCode(); if all are null it stays 0 and is recomputed on each call.
      result = element != null ? element.hashCode() : 0;
      result = result * 37 + (title != null ? title.hashCode() : 0);
      result = result * 37 + (action != null ? action.hashCode() : 0);
      result = result * 37 + (module != null ? module.hashCode() : 0);
      result = result * 37 + (url != null ? url.hashCode() : 0);
      result = result * 37 + (index != null ? index.hashCode() : 0);
      result = result * 37 + (from_click != null ? from_click.hashCode() : 0);
      result = result * 37 + (refer != null ? refer.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<ClickPackage> {
    public String element;
    public String title;
    public String action;
    public String module;
    public UrlPackage url;
    public Integer index;
    public String from_click;
    public String refer;

    public Builder() {
    }

    public Builder(ClickPackage message) {
      super(message);
      // A null message leaves every builder field null, which is the same as using the no-argument
      // constructor.
      if (message == null) return;
      this.element = message.element;
      this.title = message.title;
      this.action = message.action;
      this.module = message.module;
      this.url = message.url;
      this.index = message.index;
      this.from_click = message.from_click;
      this.refer = message.refer;
    }

    public Builder element(String element) {
      this.element = element;
      return this;
    }

    public Builder title(String title) {
      this.title = title;
      return this;
    }

    public Builder action(String action) {
      this.action = action;
      return this;
    }

    public Builder module(String module) {
      this.module = module;
      return this;
    }

    public Builder url(UrlPackage url) {
      this.url = url;
      return this;
    }

    public Builder index(Integer index) {
      this.index = index;
      return this;
    }

    public Builder from_click(String from_click) {
      this.from_click = from_click;
      return this;
    }

    public Builder refer(String refer) {
      this.refer = refer;
      return this;
    }

    @Override
    public ClickPackage build() {
      // No validation runs here, so any field left unset is null in the built message.
      return new ClickPackage(this);
    }
  }
}
