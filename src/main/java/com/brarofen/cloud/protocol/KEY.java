package com.brarofen.cloud.protocol;

import com.squareup.wire.ProtoEnum;

/**
 * Protobuf enum of parameter keys for KeyValue. The number is what goes on the wire.
 */
public enum KEY implements ProtoEnum {

    KEY_ID(1);

    private final int value;

    private KEY(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
