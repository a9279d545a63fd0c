/*
 * Stand-in for React Native's ReactApplicationContext (com.facebook.react.bridge): the
 * ReactContext built on the application context, handed to the native modules.
 */
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {

    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }
}
