/*
 * Stand-in for React Native's JavaOnlyMap (com.facebook.react.bridge): the WritableMap and
 * ReadableMap backed by a HashMap (React Native's own maps live in native memory).
 */
package com.facebook.react.bridge;

import java.util.HashMap;

public class JavaOnlyMap implements WritableMap {
    private final HashMap<String, Object> mBackingMap = new HashMap<>();

    @Override
    public void putString(String key, String value) {
        mBackingMap.put(key, value);
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        return new HashMap<>(mBackingMap);
    }

    @Override
    public String toString() {
        return mBackingMap.toString();
    }
}
