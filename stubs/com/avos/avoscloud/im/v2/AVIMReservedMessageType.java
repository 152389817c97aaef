/*
 * Stand-in for the LeanCloud SDK's AVIMReservedMessageType (the SDK is served by no registry): the
 * SDK's own message types and their numeric values.
 */
package com.avos.avoscloud.im.v2;

/**
 * Built-in message types; any other number maps to UnsupportedMessageType.
 */
public enum AVIMReservedMessageType {
    UnsupportedMessageType(0),
    TextMessageType(-1),
    ImageMessageType(-2),
    AudioMessageType(-3),
    VideoMessageType(-4),
    LocationMessageType(-5),
    FileMessageType(-6);

    private final int type;

    AVIMReservedMessageType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * The reserved type with this number, or UnsupportedMessageType (never null).
     */
    public static AVIMReservedMessageType getAVIMReservedMessageType(int type) {
        for (AVIMReservedMessageType t : values()) {
            if (t.type == type) {
                return t;
            }
        }
        return UnsupportedMessageType;
    }
}
