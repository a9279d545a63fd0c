/*
 * Stand-in for React Native's DeviceEventManagerModule (com.facebook.react.modules.core). Only its
 * JS side is used: RCTDeviceEventEmitter, through which Java emits events to JS (reached with
 * ReactContext.getJSModule, which records each emit in the log under the tag "ReactNative").
 */
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

public class DeviceEventManagerModule {

    public interface RCTDeviceEventEmitter extends JavaScriptModule {
        void emit(String eventName, Object data);
    }
}
