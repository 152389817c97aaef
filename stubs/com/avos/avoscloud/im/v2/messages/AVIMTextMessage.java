/*
 * Stand-in for the LeanCloud SDK's AVIMTextMessage (the SDK is served by no registry): a text
 * message (type -1) carrying "_lctext" and "_lcattrs" in its JSON content.
 */
package com.avos.avoscloud.im.v2.messages;

import com.avos.avoscloud.im.v2.AVIMMessageField;
import com.avos.avoscloud.im.v2.AVIMMessageType;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;

import java.util.Map;

/**
 * A plain text message with optional attributes.
 */
@AVIMMessageType(type = -1)
public class AVIMTextMessage extends AVIMTypedMessage {

    @AVIMMessageField(name = "_lctext")
    String text;
    @AVIMMessageField(name = "_lcattrs")
    Map<String, Object> attrs;

    public AVIMTextMessage() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Map<String, Object> getAttrs() {
        return attrs;
    }

    public void setAttrs(Map<String, Object> attrs) {
        this.attrs = attrs;
    }
}
