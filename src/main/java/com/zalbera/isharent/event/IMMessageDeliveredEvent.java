/*
 * Event wrapping one AVIMTypedMessage from the LeanCloud IM SDK; with no constructor argument, the
 * message stays null until setMessage is called.
 */
package com.zalbera.isharent.event;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;

/**
 * 消息已被接收（或传递）事件
 */
public class IMMessageDeliveredEvent {
    private AVIMTypedMessage mMessage;

    public AVIMTypedMessage getMessage() {
        return mMessage;
    }

    public void setMessage(AVIMTypedMessage message) {
        mMessage = message;
    }
}
