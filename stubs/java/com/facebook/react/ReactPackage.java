/*
 * Stand-in for React Native's ReactPackage (com.facebook.react.ReactPackage): a package hands its
 * native modules to the ReactInstanceManager when the ReactContext is created. View managers are
 * left out: no caller registers any.
 */
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public interface ReactPackage {
    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);
}
