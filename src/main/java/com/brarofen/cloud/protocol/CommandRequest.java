/*
 * Wire protobuf message carrying one command: a required command type and transaction id, plus
 * repeated key-value parameters and name-value attributes. It is created through the nested
 * Builder, whose build() checks the two required fields before the private constructor copies them
 * and freezes both lists with immutableCopyOf. equals compares all four fields, and hashCode
 * caches its combined value in the inherited hashCode field.
 */
package com.brarofen.cloud.protocol;

import com.squareup.wire.Message;

import java.util.Collections;
import java.util.List;

import com.squareup.wire.ProtoField;

public final class CommandRequest extends Message {

    public static final CommandType DEFAULT_TYPE = CommandType.CT_LOGIN;
    public static final Integer DEFAULT_TRANSACTIONID = 0;
    public static final List<KeyValue> DEFAULT_PARAMETER = Collections.emptyList();
    public static final List<NameValue> DEFAULT_ATTRIBUTE = Collections.emptyList();
    @ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.ENUM, tag = 1) public final CommandType type;
    /**
     * Both tag 1 and tag 2 are REQUIRED, so build() fails while either is null on the builder.
     */
    @ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.INT32, tag = 2) public final Integer transactionId;
    @ProtoField(label = Message.Label.REPEATED, tag = 3) public final List<KeyValue> parameter;
    @ProtoField(label = Message.Label.REPEATED, tag = 4) public final List<NameValue> attribute;

    private CommandRequest(Builder builder) {
        super(builder);
        this.type = builder.type;
        this.transactionId = builder.transactionId;
        // Each list is copied on construction so later changes to the builder's lists leave the
        // message unchanged.
        this.parameter = immutableCopyOf(builder.parameter);
        this.attribute = immutableCopyOf(builder.attribute);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof CommandRequest)) return false;
        CommandRequest o = (CommandRequest) obj;
        return equals(type, o.type)
                && equals(transactionId, o.transactionId)
                && equals(parameter, o.parameter)
                && equals(attribute, o.attribute);
    }

    @Override
    public int hashCode() {
        // Hash starts from the type, then for each later field multiplies by 37 and adds that
        // field's hash; null scalars add 0 and null lists add 1, and 0 is the marker for a value
        // not yet cached.
        int result = hashCode;
        if (result == 0) {
            result = type != null ? type.hashCode() : 0;
            result = result * 37 + (transactionId != null ? transactionId.hashCode() : 0);
            result = result * 37 + (parameter != null ? parameter.hashCode() : 1);
            result = result * 37 + (attribute != null ? attribute.hashCode() : 1);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<CommandRequest> {

        public CommandType type;
        public Integer transactionId;
        public List<KeyValue> parameter;
        public List<NameValue> attribute;

        public Builder() {
        }

        /**
         * Copy constructor; a null message leaves the builder empty, and copyOf gives the builder
         * its own parameter and attribute lists.
         */
        public Builder(CommandRequest message) {
            super(message);
            if (message == null) return;
            this.type = message.type;
            this.transactionId = message.transactionId;
            this.parameter = CommandRequest.copyOf(message.parameter);
            this.attribute = CommandRequest.copyOf(message.attribute);
        }

        public Builder type(CommandType type) {
            this.type = type;
            return this;
        }

        public Builder transactionId(Integer transactionId) {
            this.transactionId = transactionId;
            return this;
        }

        public Builder parameter(List<KeyValue> parameter) {
            // checkForNulls rejects a list containing a null element.
            this.parameter = checkForNulls(parameter);
            return this;
        }

        public Builder attribute(List<NameValue> attribute) {
            this.attribute = checkForNulls(attribute);
            return this;
        }

        @Override
        public CommandRequest build() {
            // Runs the required-field check first so a request without type or transactionId is
            // never built.
            checkRequiredFields();
            return new CommandRequest(this);
        }
    }
}
