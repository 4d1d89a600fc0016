/*
 * Wire protobuf message that holds just a repeated list of ClientInfo entries, built through its
 * nested Builder. It has no required fields, so build() constructs directly, and the constructor
 * stores an immutable copy of the builder's list. equals compares the lists, and hashCode caches
 * the list hash in the inherited hashCode field.
 */
package com.brarofen.cloud.protocol;

import com.squareup.wire.Message;

import java.util.Collections;
import java.util.List;

import com.squareup.wire.ProtoField;

public final class ClientInfos extends Message {

    public static final List<ClientInfo> DEFAULT_CLIENTINFO = Collections.emptyList();

    @ProtoField(label = Message.Label.REPEATED, tag = 1) public final List<ClientInfo> clientInfo;

    private ClientInfos(Builder builder) {
        super(builder);
        this.clientInfo = immutableCopyOf(builder.clientInfo);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof ClientInfos)) return false;
        return equals(clientInfo, ((ClientInfos) obj).clientInfo);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // Computes once and stores the value; a null list hashes to 1, the same value an empty
        // list's hashCode gives.
        return result != 0 ? result : (hashCode = clientInfo != null ? clientInfo.hashCode() : 1);
    }

    public static final class Builder extends Message.Builder<ClientInfos> {

        public List<ClientInfo> clientInfo;

        public Builder() {
        }

        public Builder(ClientInfos message) {
            super(message);
            if (message == null) return;
            // copyOf gives the builder its own list, so later edits leave the source message
            // unchanged.
            this.clientInfo = ClientInfos.copyOf(message.clientInfo);
        }

        public Builder clientInfo(List<ClientInfo> clientInfo) {
            this.clientInfo = checkForNulls(clientInfo);
            return this;
        }

        @Override
        public ClientInfos build() {
            return new ClientInfos(this);
        }
    }
}
