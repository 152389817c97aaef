/*
 * Stand-in for the LeanCloud SDK's AVIMLocationMessage (the SDK is served by no registry): a
 * location message (type -5) carrying "_lcloc" ({latitude, longitude}), "_lctext" and "_lcattrs".
 */
package com.avos.avoscloud.im.v2.messages;

import com.avos.avoscloud.AVGeoPoint;
import com.avos.avoscloud.im.v2.AVIMMessageField;
import com.avos.avoscloud.im.v2.AVIMMessageType;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;

import java.util.Map;

/**
 * A geographic point with a text (e.g. the address) and optional attributes.
 */
@AVIMMessageType(type = -5)
public class AVIMLocationMessage extends AVIMTypedMessage {

    @AVIMMessageField(name = "_lcloc")
    AVGeoPoint location;
    @AVIMMessageField(name = "_lctext")
    String text;
    @AVIMMessageField(name = "_lcattrs")
    Map<String, Object> attrs;

    public AVIMLocationMessage() {
    }

    public AVGeoPoint getLocation() {
        return location;
    }

    public void setLocation(AVGeoPoint location) {
        this.location = location;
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
