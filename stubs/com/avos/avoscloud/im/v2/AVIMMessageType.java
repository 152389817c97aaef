/*
 * Stand-in for the LeanCloud SDK's AVIMMessageType annotation (the SDK is served by no registry):
 * marks a typed message class with its numeric type, written as "_lctype" in the message content.
 */
package com.avos.avoscloud.im.v2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The message type of an AVIMTypedMessage subclass. Negative types are reserved for the SDK's own
 * messages.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AVIMMessageType {
    int type();
}
