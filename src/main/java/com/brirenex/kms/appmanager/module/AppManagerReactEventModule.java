/*
 * Sends named events to JavaScript through React Native's device event emitter. While the service
 * is not yet initialized, or no ReactContext exists, events are stored in AppManagerService
 * instead. sendEvents later replays a map of stored events and then asks the service to clear its
 * store.
 */
package com.brirenex.kms.appmanager.module;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.brirenex.kms.appmanager.AppManagerService;

import java.util.HashMap;

public class AppManagerReactEventModule {
    // 统一向JS发送事件
    public static void sendEvent(ReactContext reactContext, String eventName, WritableMap params) {
        if(!AppManagerService.getInstance().isInitSuccess() || reactContext == null) {
            // 当应用未初始化完成或reactContext为空时，先将event事件缓存下来，等待初始化后触发
            AppManagerService.getInstance().setEvent(eventName, params);
        } else {
            reactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, params);
        }
    }

    public static void sendEvents(ReactContext reactContext, HashMap<String, WritableMap> events) {
        if(reactContext != null) {
            // Iteration follows HashMap order, so replayed events may not arrive in the order they
            // were stored.
            for (String eventName:events.keySet()) {
                reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit(eventName, events.get(eventName));
            }
            // The store is cleared only when a context was present; with a null context the events
            // stay stored.
            AppManagerService.getInstance().clearEvents();
        }
    }

}
