/*
 * Records where a view was reached from as an immutable Wire message of seven strings: element,
 * name, action, module, url, normalized url and launch source. ViewLogInfo carries it as
 * fromPackage. The Builder gathers the values and build() hands them to the private constructor,
 * which copies them as is. equals and hashCode both run over all seven fields in declaration
 * order.
 */
package com.brarofen.satellite.log.model.packages;

import com.squareup.wire.Message;

import com.squareup.wire.ProtoField;

public final class FromInfo extends Message {

  public static final String DEFAULT_FROM_ELEMENT = "";
  public static final String DEFAULT_FROM_NAME = "";
  public static final String DEFAULT_FROM_ACTION = "";
  public static final String DEFAULT_FROM_MODULE = "";
  public static final String DEFAULT_FROM_URL = "";
  public static final String DEFAULT_FROM_URL_NORMALIZE = "";
  /**
   * None of these empty-string defaults is applied by the constructor. Unset fields stay null on
   * the built message.
   */
  public static final String DEFAULT_FROM_LAUNCH_SOURCE = "";

  @ProtoField(tag = 1, type = Message.Datatype.STRING)
  public final String from_element;
  @ProtoField(tag = 2, type = Message.Datatype.STRING)
  public final String from_name;
  @ProtoField(tag = 3, type = Message.Datatype.STRING)
  public final String from_action;
  @ProtoField(tag = 4, type = Message.Datatype.STRING)
  public final String from_module;
  @ProtoField(tag = 5, type = Message.Datatype.STRING)
  public final String from_url;
  /**
   * from_url_normalize has tag 7 while from_launch_source, declared after it, has tag 6. Writers
   * and readers match fields by these numbers, so both must stay as they are for previously
   * encoded records to decode into the same fields.
   */
  @ProtoField(tag = 7, type = Message.Datatype.STRING)
  public final String from_url_normalize;
  @ProtoField(tag = 6, type = Message.Datatype.STRING)
  public final String from_launch_source;

  private FromInfo(Builder builder) {
    super(builder);
    this.from_element = builder.from_element;
    this.from_name = builder.from_name;
    this.from_action = builder.from_action;
    this.from_module = builder.from_module;
    this.from_url = builder.from_url;
    this.from_url_normalize = builder.from_url_normalize;
    this.from_launch_source = builder.from_launch_source;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    if (!(other instanceof FromInfo)) {
      return false;
    }
    FromInfo o = (FromInfo) other;
    // The comparison stops at the first differing field. Two FromInfo values with the same content
    // are equal even if built separately.
    return equals(from_element, o.from_element)
        && equals(from_name, o.from_name)
        && equals(from_action, o.from_action)
        && equals(from_module, o.from_module)
        && equals(from_url, o.from_url)
        && equals(from_url_normalize, o.from_url_normalize)
        && equals(from_launch_source, o.from_launch_source);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Each later step computes result*37 plus the next field's hash. For example, if
      // from_element hashed to 3 and from_name to 4, the result after two fields would be 3*37 + 4
      // = 115, and the remaining five fields are folded in the same way.
      result = from_element != null ? from_element.hashCode() : 0;
      result = result * 37 + (from_name != null ? from_name.hashCode() : 0);
      result = result * 37 + (from_action != null ? from_action.hashCode() : 0);
      result = result * 37 + (from_module != null ? from_module.hashCode() : 0);
      result = result * 37 + (from_url != null ? from_url.hashCode() : 0);
      result = result * 37 + (from_url_normalize != null ? from_url_normalize.hashCode() : 0);
      result = result * 37 + (from_launch_source != null ? from_launch_source.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<FromInfo> {
    public String from_element;
    public String from_name;
    public String from_action;
    public String from_module;
    public String from_url;
    public String from_url_normalize;
    public String from_launch_source;

    public Builder() {
    }

    /**
     * Copies all seven strings from an existing message. A null message leaves the builder empty.
     */
    public Builder(FromInfo message) {
      super(message);
      if (message == null) return;
      this.from_element = message.from_element;
      this.from_name = message.from_name;
      this.from_action = message.from_action;
      this.from_module = message.from_module;
      this.from_url = message.from_url;
      this.from_url_normalize = message.from_url_normalize;
      this.from_launch_source = message.from_launch_source;
    }

    public Builder from_element(String from_element) {
      this.from_element = from_element;
      return this;
    }

    public Builder from_name(String from_name) {
      this.from_name = from_name;
      return this;
    }

    public Builder from_action(String from_action) {
      this.from_action = from_action;
      return this;
    }

    public Builder from_module(String from_module) {
      this.from_module = from_module;
      return this;
    }

    public Builder from_url(String from_url) {
      this.from_url = from_url;
      return this;
    }

    public Builder from_url_normalize(String from_url_normalize) {
      this.from_url_normalize = from_url_normalize;
      return this;
    }

    public Builder from_launch_source(String from_launch_source) {
      this.from_launch_source = from_launch_source;
      return this;
    }

    /**
     * No field is required, so an empty builder yields a message whose seven fields are all null.
     */
    @Override
    public FromInfo build() {
      return new FromInfo(this);
    }
  }
}
