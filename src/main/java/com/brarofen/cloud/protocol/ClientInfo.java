/*
 * Immutable Wire protobuf message describing one client: an id and a client type that must both be
 * set, optional strings and flags for model, client id, ip, port, network type, connection
 * acceptance and authcode, and a repeated list of name-value attributes. Instances are made only
 * through the nested Builder, whose build() checks the required fields and then passes itself to
 * the private constructor, which copies each field and freezes the attribute list. equals compares
 * all ten fields, and hashCode combines the same fields and caches the result in the inherited
 * hashCode field. Fields left unset on the builder stay null on the message; the DEFAULT_
 * constants hold separate per-field default values.
 */
package com.brarofen.cloud.protocol;

import com.squareup.wire.Message;

import java.util.Collections;
import java.util.List;

import com.squareup.wire.ProtoField;

public final class ClientInfo extends Message {

    public static final String DEFAULT_ID = "";
    public static final ClientType DEFAULT_CLIENTTYPE = ClientType.CT_PC;
    public static final String DEFAULT_MODEL = "";
    public static final String DEFAULT_CLIENTID = "";
    public static final String DEFAULT_IP = "";
    public static final String DEFAULT_PORT = "";
    public static final Integer DEFAULT_NETWORKTYPE = 0;
    public static final Boolean DEFAULT_ACCEPTCONNECTION = false;
    public static final String DEFAULT_AUTHCODE = "";
    public static final List<NameValue> DEFAULT_ATTRIBUTE = Collections.emptyList();
    /**
     * Tags 1 and 2 are REQUIRED, so build() fails through checkRequiredFields when id or
     * clientType is still null on the builder.
     */
    @ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.STRING, tag = 1) public final String id;
    @ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.ENUM, tag = 2) public final ClientType clientType;
    @ProtoField(type = Message.Datatype.STRING, tag = 3) public final String model;
    @ProtoField(type = Message.Datatype.STRING, tag = 4) public final String clientId;
    @ProtoField(type = Message.Datatype.STRING, tag = 5) public final String ip;
    @ProtoField(type = Message.Datatype.STRING, tag = 6) public final String port;
    @ProtoField(type = Message.Datatype.INT32, tag = 7) public final Integer networkType;
    @ProtoField(type = Message.Datatype.BOOL, tag = 8) public final Boolean acceptConnection;
    @ProtoField(type = Message.Datatype.STRING, tag = 9) public final String authcode;
    /**
     * REPEATED field holding the list the constructor built with immutableCopyOf, so it cannot be
     * changed through the message.
     */
    @ProtoField(label = Message.Label.REPEATED, tag = 10) public final List<NameValue> attribute;

    private ClientInfo(Builder builder) {
        super(builder);
        this.id = builder.id;
        this.clientType = builder.clientType;
        this.model = builder.model;
        this.clientId = builder.clientId;
        this.ip = builder.ip;
        this.port = builder.port;
        this.networkType = builder.networkType;
        this.acceptConnection = builder.acceptConnection;
        this.authcode = builder.authcode;
        // immutableCopyOf copies the list, so later edits to the builder's list do not reach this
        // message.
        this.attribute = immutableCopyOf(builder.attribute);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof ClientInfo)) return false;
        ClientInfo o = (ClientInfo) obj;
        // Uses the null-safe equals helper inherited from Message, so two messages with the same
        // field left unset compare equal.
        return equals(id, o.id)
                && equals(clientType, o.clientType)
                && equals(model, o.model)
                && equals(clientId, o.clientId)
                && equals(ip, o.ip)
                && equals(port, o.port)
                && equals(networkType, o.networkType)
                && equals(acceptConnection, o.acceptConnection)
                && equals(authcode, o.authcode)
                && equals(attribute, o.attribute);
    }

    @Override
    public int hashCode() {
        // The inherited hashCode field caches the result, with 0 meaning not yet computed; a
        // message whose combined hash really is 0 is recomputed on every call. Each step
        // multiplies by 37 and adds the next field's hash, so with only id set to "a" (hash 97)
        // the result is 97 times 37 to the ninth power, wrapping in int arithmetic, plus 1 for a
        // null attribute list.
        int result = hashCode;
        if (result == 0) {
            result = id != null ? id.hashCode() : 0;
            result = result * 37 + (clientType != null ? clientType.hashCode() : 0);
            result = result * 37 + (model != null ? model.hashCode() : 0);
            result = result * 37 + (clientId != null ? clientId.hashCode() : 0);
            result = result * 37 + (ip != null ? ip.hashCode() : 0);
            result = result * 37 + (port != null ? port.hashCode() : 0);
            result = result * 37 + (networkType != null ? networkType.hashCode() : 0);
            result = result * 37 + (acceptConnection != null ? acceptConnection.hashCode() : 0);
            result = result * 37 + (authcode != null ? authcode.hashCode() : 0);
            // A null list adds 1 instead of 0, unlike the scalar fields above.
            result = result * 37 + (attribute != null ? attribute.hashCode() : 1);
            hashCode = result;
        }
        return result;
    }

    /**
     * Mutable builder with public fields; each setter returns this so calls can be chained before
     * build().
     */
    public static final class Builder extends Message.Builder<ClientInfo> {

        public String id;
        public ClientType clientType;
        public String model;
        public String clientId;
        public String ip;
        public String port;
        public Integer networkType;
        public Boolean acceptConnection;
        public String authcode;
        public List<NameValue> attribute;

        public Builder() {
        }

        /**
         * Copy constructor for editing an existing message; a null message leaves every field
         * unset, and copyOf gives the builder its own list so changing it does not affect the
         * source message.
         */
        public Builder(ClientInfo message) {
            super(message);
            if (message == null) return;
            this.id = message.id;
            this.clientType = message.clientType;
            this.model = message.model;
            this.clientId = message.clientId;
            this.ip = message.ip;
            this.port = message.port;
            this.networkType = message.networkType;
            this.acceptConnection = message.acceptConnection;
            this.authcode = message.authcode;
            this.attribute = ClientInfo.copyOf(message.attribute);
        }

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder clientType(ClientType clientType) {
            this.clientType = clientType;
            return this;
        }

        public Builder model(String model) {
            this.model = model;
            return this;
        }

        public Builder clientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder ip(String ip) {
            this.ip = ip;
            return this;
        }

        public Builder port(String port) {
            this.port = port;
            return this;
        }

        public Builder networkType(Integer networkType) {
            this.networkType = networkType;
            return this;
        }

        public Builder acceptConnection(Boolean acceptConnection) {
            this.acceptConnection = acceptConnection;
            return this;
        }

        public Builder authcode(String authcode) {
            this.authcode = authcode;
            return this;
        }

        public Builder attribute(List<NameValue> attribute) {
            // checkForNulls rejects a list that contains a null element before it is stored.
            this.attribute = checkForNulls(attribute);
            return this;
        }

        @Override
        public ClientInfo build() {
            // Must run before the constructor so a message missing id or clientType is never
            // created.
            checkRequiredFields();
            return new ClientInfo(this);
        }
    }
}
