/*
 * Immutable Wire reply to a pipe request, carrying the REQUIRED PipeType and ErrorCode together
 * with a repeated list of KeyValue parameters. The Builder gathers the fields, build() rejects a
 * builder missing type or errorCode, and the private constructor copies them, freezing the list
 * with immutableCopyOf. equals and hashCode cover all three fields, so two responses with the same
 * parameters in a different order are unequal.
 */
package com.brarofen.cloud.protocol;

import com.squareup.wire.Message;

import java.util.Collections;
import java.util.List;

import com.squareup.wire.ProtoField;

public final class PipeResponse extends Message {

  public static final PipeType DEFAULT_TYPE = PipeType.PT_PIPE;
  /**
   * Defaults are published only; the constructor copies builder fields as given rather than
   * falling back to them.
   */
  public static final ErrorCode DEFAULT_ERRORCODE = ErrorCode.EC_SUCCESS;
  public static final List<KeyValue> DEFAULT_PARAMETERS = Collections.emptyList();

  /**
   * Required enum value type
   */
  @ProtoField(tag = 1, type = Message.Datatype.ENUM, label = Message.Label.REQUIRED)
  public final PipeType type;

  /**
   * Required enum value errorCode
   */
  @ProtoField(tag = 2, type = Message.Datatype.ENUM, label = Message.Label.REQUIRED)
  public final ErrorCode errorCode;

  /**
   * key-value pairs
   */
  @ProtoField(tag = 3, label = Message.Label.REPEATED)
  public final List<KeyValue> parameters;

  private PipeResponse(Builder builder) {
    super(builder);
    this.type = builder.type;
    this.errorCode = builder.errorCode;
    this.parameters = immutableCopyOf(builder.parameters);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof PipeResponse)) return false;
    PipeResponse other = (PipeResponse) o;
    return equals(type, other.type)
        && equals(errorCode, other.errorCode)
        && equals(parameters, other.parameters);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = type != null ? type.hashCode() : 0;
      result = result * 37 + (errorCode != null ? errorCode.hashCode() : 0);
      // Fields fold in declaration order as result * 37 + fieldHash, cached in the inherited
      // hashCode field where 0 marks not yet computed; a null list contributes 1.
      result = result * 37 + (parameters != null ? parameters.hashCode() : 1);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<PipeResponse> {

    public PipeType type;
    public ErrorCode errorCode;
    public List<KeyValue> parameters;

    public Builder() {
    }

    /**
     * Starts a builder from an existing response so a copy can be edited; null yields an empty
     * builder.
     */
    public Builder(PipeResponse message) {
      super(message);
      if (message == null) return;
      this.type = message.type;
      this.errorCode = message.errorCode;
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
     * Required enum value errorCode
     */
    public Builder errorCode(ErrorCode errorCode) {
      this.errorCode = errorCode;
      return this;
    }

    /**
     * key-value pairs
     */
    public Builder parameters(List<KeyValue> parameters) {
      this.parameters = checkForNulls(parameters);
      return this;
    }

    @Override
    public PipeResponse build() {
      checkRequiredFields();
      return new PipeResponse(this);
    }
  }
}
