/*
 * Stand-in for React Native's ReactMethod (com.facebook.react.bridge): marks the methods of a
 * native module that JS may call; a blocking synchronous one returns its value straight to JS.
 */
package com.facebook.react.bridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ReactMethod {
    boolean isBlockingSynchronousMethod() default false;
}
