/*
 * Immutable Wire request for a pipe operation, made of a REQUIRED PipeType plus a repeated list of
 * KeyValue parameters. Callers set these on the Builder, whose build() checks the type and passes
 * the builder to the private constructor, where the parameter list is held as an immutable copy.
 * Equality and hash cover both fields.
 */
package com.brarofen.cloud.protocol;

import com.squareup.wire.Message;

import java.util.Collections;
import java.util.List;

import com.squareup.wire.ProtoField;

public final class PipeRequest extends Message {

  public static final PipeType DEFAULT_TYPE = PipeType.PT_PIPE;
  public static final List<KeyValue> DEFAULT_PARAMETERS = Collections.emptyList();

  /**
   * Required enum value type
   */
  @ProtoField(tag = 1, type = Message.Datatype.ENUM, label = Message.Label.REQUIRED)
  public final PipeType type;

  /**
   * key-value pairs
   */
  @ProtoField(tag = 2, label = Message.Label.REPEATED)
  public final List<KeyValue> parameters;

  private PipeRequest(Builder builder) {
    super(builder);
    this.type = builder.type;
    this.parameters = immutableCopyOf(builder.parameters);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof PipeRequest)) return false;
    PipeRequest other = (PipeRequest) o;
    return equals(type, other.type)
        && equals(parameters, other.parameters);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = type != null ? type.hashCode() : 0;
      // A null list adds 1, and a list adds its List.hashCode, which combines each KeyValue's hash
      // in order, so reordering parameters changes both equality and hash.
      result = result * 37 + (parameters != null ? parameters.hashCode() : 1);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<PipeRequest> {

    public PipeType type;
    public List<KeyValue> parameters;

    public Builder() {
    }

    public Builder(PipeRequest message) {
      super(message);
      if (message == null) return;
      this.type = message.type;
      this.parameters = copyOf(message.parameters);
    }

    /**
     * Required enum value type
     */
    public Builder type(PipeType type) {
      this.type = type;
      return this;
    }

    /**
     * key-value pairs
     */
    public Builder parameters(List<KeyValue> parameters) {
      // checkForNulls rejects a list containing null elements before it is stored.
      this.parameters = checkForNulls(parameters);
      return this;
    }

    @Override
    public PipeRequest build() {
      // Only type is checked; a missing parameter list is allowed.
      checkRequiredFields();
      return new PipeRequest(this);
    }
  }
}
