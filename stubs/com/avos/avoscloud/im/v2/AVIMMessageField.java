/*
 * Stand-in for the LeanCloud SDK's AVIMMessageField annotation (the SDK is served by no registry):
 * marks a field of a typed message that is carried in the message's JSON content.
 */
package com.avos.avoscloud.im.v2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A field serialised into the message content under name (the field's own name when empty).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AVIMMessageField {
    String name() default "";
}
