/*
 * Stand-in for React Native's Arguments (com.facebook.react.bridge): makes the maps passed
 * between Java and JS.
 */
package com.facebook.react.bridge;

public class Arguments {

    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }
}
