/*
 * Stand-in for React Native's JavaScriptModule (com.facebook.react.bridge): marker for the
 * interfaces through which Java calls into JS (see ReactContext.getJSModule).
 */
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
