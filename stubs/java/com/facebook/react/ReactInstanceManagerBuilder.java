/*
 * Stand-in for React Native's ReactInstanceManagerBuilder (com.facebook.react): collects what the
 * ReactInstanceManager is built with. As in React Native, a bundle file set with setJSBundleFile
 * wins over the asset named with setBundleAssetName, and with developer support on the JS comes
 * from the main module path (React Native's developer server) instead.
 */
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.common.LifecycleState;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManagerBuilder {
    private final List<ReactPackage> mPackages = new ArrayList<>();
    private Application mApplication;
    private Activity mCurrentActivity;
    private String mJSBundleAssetUrl;
    private String mJSBundleFile;
    private String mJSMainModulePath;
    private boolean mUseDeveloperSupport;
    private LifecycleState mInitialLifecycleState;

    ReactInstanceManagerBuilder() {
    }

    public ReactInstanceManagerBuilder setApplication(Application application) {
        mApplication = application;
        return this;
    }

    public ReactInstanceManagerBuilder setCurrentActivity(Activity activity) {
        mCurrentActivity = activity;
        return this;
    }

    public ReactInstanceManagerBuilder setBundleAssetName(String bundleAssetName) {
        mJSBundleAssetUrl = bundleAssetName == null ? null : "assets://" + bundleAssetName;
        return this;
    }

    public ReactInstanceManagerBuilder setJSBundleFile(String jsBundleFile) {
        mJSBundleFile = jsBundleFile;
        return this;
    }

    public ReactInstanceManagerBuilder setJSMainModulePath(String jsMainModulePath) {
        mJSMainModulePath = jsMainModulePath;
        return this;
    }

    public ReactInstanceManagerBuilder addPackages(List<ReactPackage> reactPackages) {
        mPackages.addAll(reactPackages);
        return this;
    }

    public ReactInstanceManagerBuilder setUseDeveloperSupport(boolean useDeveloperSupport) {
        mUseDeveloperSupport = useDeveloperSupport;
        return this;
    }

    public ReactInstanceManagerBuilder setInitialLifecycleState(LifecycleState initialLifecycleState) {
        mInitialLifecycleState = initialLifecycleState;
        return this;
    }

    public ReactInstanceManager build() {
        String jsBundle = mJSBundleFile != null ? mJSBundleFile : mJSBundleAssetUrl;
        String source = mUseDeveloperSupport ? mJSMainModulePath : jsBundle;
        return new ReactInstanceManager(mApplication, mCurrentActivity, source, mPackages,
                mInitialLifecycleState);
    }
}
