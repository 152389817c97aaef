/*
 * Event wrapping one AVIMTypedMessage from the LeanCloud IM SDK. The message is given at
 * construction and can later be replaced through setMessage, which overwrites the same field.
 */
package com.zalbera.isharent.event;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;

/**
 * IM收到新的消息
 */
public class IMNewMessageEvent {
    private AVIMTypedMessage mMessage;

    public IMNewMessageEvent(AVIMTypedMessage message) {
        mMessage = message;
    }

    public AVIMTypedMessage getMessage() {
        return mMessage;
    }

    public void setMessage(AVIMTypedMessage message) {
        mMessage = message;
    }
}
