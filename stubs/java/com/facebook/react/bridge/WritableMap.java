/*
 * Stand-in for React Native's WritableMap (com.facebook.react.bridge): a map filled in Java and
 * handed to JS. As in React Native it is also a ReadableMap.
 */
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {
    void putString(String key, String value);
}
