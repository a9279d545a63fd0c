/*
 * Stand-in for React Native's ReadableMap (com.facebook.react.bridge): a map handed over from JS.
 */
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
    HashMap<String, Object> toHashMap();
}
