/*
 * Stand-in for React Native's ReactInstanceManager (com.facebook.react). React Native needs its
 * native JS engine and a JS bundle; here no JS runs. When a ReactRootView starts, the manager
 * creates its ReactContext and the native modules of its packages (at once, on the caller's
 * thread), records in the log (tag "ReactNative") which bundle and application would run, and
 * keeps the modules, reachable through getCurrentReactContext().getNativeModule(Class). It
 * follows the host lifecycle it is given.
 */
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
    private static final String TAG = "ReactNative";

    private final Application mApplication;
    private final String mJSBundle;
    private final List<ReactPackage> mPackages;
    private Activity mCurrentActivity;
    private LifecycleState mLifecycleState;
    private ReactContext mCurrentReactContext = null;

    ReactInstanceManager(Application application, Activity currentActivity, String jsBundle,
                         List<ReactPackage> packages, LifecycleState initialLifecycleState) {
        mApplication = application;
        mCurrentActivity = currentActivity;
        mJSBundle = jsBundle;
        mPackages = new ArrayList<>(packages);
        mLifecycleState = initialLifecycleState;
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    /**
     * Called by ReactRootView.startReactApplication: creates the ReactContext on first use, then
     * runs the root view's application.
     */
    void attachRootView(ReactRootView rootView) {
        if (mCurrentReactContext == null) {
            ReactApplicationContext reactContext = new ReactApplicationContext(mApplication);
            List<NativeModule> nativeModules = new ArrayList<>();
            for (ReactPackage reactPackage : mPackages) {
                nativeModules.addAll(reactPackage.createNativeModules(reactContext));
            }
            reactContext.initializeWithNativeModules(nativeModules);
            mCurrentReactContext = reactContext;
            Log.d(TAG, "ReactContext created for " + mJSBundle + " with " + nativeModules.size()
                    + " native modules");
        }
        Log.d(TAG, "Running application \"" + rootView.getJSModuleName() + "\"");
    }

    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    public LifecycleState getLifecycleState() {
        return mLifecycleState;
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = activity;
        mLifecycleState = LifecycleState.RESUMED;
    }

    public void onHostPause(Activity activity) {
        if (activity == mCurrentActivity) {
            mLifecycleState = LifecycleState.BEFORE_RESUME;
        }
    }

    public void onHostDestroy(Activity activity) {
        if (activity == mCurrentActivity) {
            mCurrentActivity = null;
            mLifecycleState = LifecycleState.BEFORE_CREATE;
        }
    }

    /**
     * React Native hands these to the ActivityEventListeners of its native modules; none of the
     * modules here listens, so they are only recorded.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
    }

    public void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent " + intent);
    }
}
