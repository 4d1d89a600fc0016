/*
 * Protobuf enum of client kinds; getValue returns the wire number, 1 for PC and 2 for Android.
 */
package com.brarofen.cloud.protocol;

import com.squareup.wire.ProtoEnum;

public enum ClientType implements ProtoEnum {

    CT_PC(1),
    CT_ANDROID(2);

    private final int value;

    private ClientType(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
