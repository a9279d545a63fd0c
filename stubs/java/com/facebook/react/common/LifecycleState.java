/*
 * Stand-in for React Native's LifecycleState (com.facebook.react.common): the host lifecycle
 * state the ReactInstanceManager tracks.
 */
package com.facebook.react.common;

public enum LifecycleState {
    BEFORE_CREATE,
    BEFORE_RESUME,
    RESUMED,
}
