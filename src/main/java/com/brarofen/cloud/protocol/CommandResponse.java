/*
 * Immutable protocol-buffer message for the reply to a command, built with the Wire library.
 * Callers fill a mutable Builder, and build() checks the three REQUIRED fields before handing the
 * builder to the private constructor, which copies the values into final fields. The response
 * echoes a CommandType and a transactionId, reports an ErrorCode, and carries any number of
 * KeyValue parameters. Equality and hashing cover all four fields.
 */
package com.brarofen.cloud.protocol;

import com.squareup.wire.Message;

import java.util.Collections;
import java.util.List;

import com.squareup.wire.ProtoField;

public final class CommandResponse extends Message {

  /**
   * Published defaults for each field; the constructor never applies them, so a field left unset
   * in the builder stays null here.
   */
  public static final CommandType DEFAULT_TYPE = CommandType.CT_LOGIN;
  public static final Integer DEFAULT_TRANSACTIONID = 0;
  public static final ErrorCode DEFAULT_ERRORCODE = ErrorCode.EC_SUCCESS;
  public static final List<KeyValue> DEFAULT_PARAMETERS = Collections.emptyList();

  /**
   * Required enum value type
   */
  @ProtoField(tag = 1, type = Message.Datatype.ENUM, label = Message.Label.REQUIRED)
  public final CommandType type;

  /**
   * Required 32-bit value transactionId
   */
  @ProtoField(tag = 2, type = Message.Datatype.INT32, label = Message.Label.REQUIRED)
  public final Integer transactionId;

  /**
   * Required enum value errorCode
   */
  @ProtoField(tag = 3, type = Message.Datatype.ENUM, label = Message.Label.REQUIRED)
  public final ErrorCode errorCode;

  /**
   * key-value pairs
   */
  @ProtoField(tag = 4, label = Message.Label.REPEATED)
  public final List<KeyValue> parameters;

  private CommandResponse(Builder builder) {
    super(builder);
    this.type = builder.type;
    this.transactionId = builder.transactionId;
    this.errorCode = builder.errorCode;
    // The parameter list goes through immutableCopyOf, so later changes to the builder's list do
    // not reach this message.
    this.parameters = immutableCopyOf(builder.parameters);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof CommandResponse)) return false;
    CommandResponse other = (CommandResponse) o;
    return equals(type, other.type)
        && equals(transactionId, other.transactionId)
        && equals(errorCode, other.errorCode)
        && equals(parameters, other.parameters);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited hashCode field, with 0 meaning not yet computed, so a
    // message whose hash truly works out to 0 is recomputed on every call. Each field is folded in
    // as result * 37 + fieldHash, and a null parameter list adds 1 instead of 0.
    int result = hashCode;
    if (result == 0) {
      result = type != null ? type.hashCode() : 0;
      result = result * 37 + (transactionId != null ? transactionId.hashCode() : 0);
      result = result * 37 + (errorCode != null ? errorCode.hashCode() : 0);
      result = result * 37 + (parameters != null ? parameters.hashCode() : 1);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<CommandResponse> {

    public CommandType type;
    public Integer transactionId;
    public ErrorCode errorCode;
    public List<KeyValue> parameters;

    public Builder() {
    }

    public Builder(CommandResponse message) {
      super(message);
      if (message == null) return;
      this.type = message.type;
      this.transactionId = message.transactionId;
      this.errorCode = message.errorCode;
      this.parameters = copyOf(message.parameters);
    }

    /**
     * Required enum value type
     */
    public Builder type(CommandType type) {
      this.type = type;
      return this;
    }

    /**
     * Required 32-bit value transactionId
     */
    public Builder transactionId(Integer transactionId) {
      this.transactionId = transactionId;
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
    public CommandResponse build() {
      // Fails if type, transactionId or errorCode is still null; parameters is repeated and may
      // stay unset.
      checkRequiredFields();
      return new CommandResponse(this);
    }
  }
}
