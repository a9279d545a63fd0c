/*
 * Stand-in for React Native's ReactContext (com.facebook.react.bridge). It keeps the native
 * modules its ReactInstanceManager created (getNativeModule). No JS runs here, so each call Java
 * makes into JS through a getJSModule interface (for example
 * DeviceEventManagerModule.RCTDeviceEventEmitter.emit(name, data)) is recorded in the log under
 * the tag "ReactNative", e.g. "RCTDeviceEventEmitter.emit(NOTICE_NATIVE_TIP_SHOW, {title=...})".
 */
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class ReactContext extends ContextWrapper {
    private static final String TAG = "ReactNative";

    private final List<NativeModule> mNativeModules = new ArrayList<>();

    public ReactContext(Context base) {
        super(base);
    }

    /**
     * Called once by the ReactInstanceManager with the modules its packages created.
     */
    public void initializeWithNativeModules(List<NativeModule> nativeModules) {
        mNativeModules.addAll(nativeModules);
    }

    public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        for (NativeModule nativeModule : mNativeModules) {
            if (nativeModuleInterface.isInstance(nativeModule)) {
                return nativeModuleInterface.cast(nativeModule);
            }
        }
        return null;
    }

    public <T extends JavaScriptModule> T getJSModule(final Class<T> jsInterface) {
        InvocationHandler handler = (proxy, method, args) -> {
            StringBuilder call = new StringBuilder(jsInterface.getSimpleName())
                    .append('.').append(method.getName()).append('(');
            for (int i = 0; args != null && i < args.length; i++) {
                if (i > 0) {
                    call.append(", ");
                }
                call.append(args[i]);
            }
            Log.d(TAG, call.append(')').toString());
            return null;
        };
        return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(),
                new Class<?>[] {jsInterface}, handler));
    }
}
