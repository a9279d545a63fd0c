/*
 * Hosts the React Native component "kms.appManager" as an overlay on top of an Activity's content.
 * initAppManagerView builds a new root view and instance manager, loading the bundle from the
 * dynamic bundle directory when that file exists and from the packaged asset otherwise.
 * showAppManagerView rebuilds both when it is handed a different activity, then attaches the root
 * view centered; tryCloseAppManagerView detaches it. isShow records whether the view is attached.
 * A listener registered through CoreWrapper on the first init forwards host lifecycle events to
 * whichever manager and activity the fields hold at that moment.
 */
package com.brirenex.kms.appmanager.view;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.AppManagerPackageList;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.brirenex.kms.core.ActivityListener;
import com.brirenex.kms.core.CoreWrapper;

import java.io.File;

public class AppManagerView {
    /**
     * Set only after addContentView and cleared only after a successful removal; both show and
     * close check it first.
     */
    private boolean isShow = false;
    private ReactInstanceManager mReactInstanceManager;
    private ReactRootView mReactRootView;
    /**
     * Package-private and replaced whenever init or show receives a different activity; the
     * lifecycle listener always reads its current value.
     */
    Activity mActivity;

    public  AppManagerView(Activity activity) {
        mActivity = activity;
    }

    /**
     * Each call builds a fresh root view and manager and replaces the fields, so any previously
     * attached root view must be detached first, as showAppManagerView does through
     * tryCloseAppManagerView.
     */
    public boolean initAppManagerView(Activity activity) {
        if(activity != mActivity) {
            mActivity = activity;
        }
        mReactRootView = new ReactRootView( mActivity);

        // Developer support is off and the manager starts in RESUMED, so the bundle runs without
        // waiting for a resume callback.
        ReactInstanceManagerBuilder reactInstanceManagerBuilder = ReactInstanceManager.builder()
                .setApplication(mActivity.getApplication())
                .setCurrentActivity(mActivity)
                .setBundleAssetName("kms/appManager.android.bundle")
                .setJSMainModulePath("appManager_index")
                .addPackages(new AppManagerPackageList(mActivity).getPackages())
                .setUseDeveloperSupport(false)
                .setInitialLifecycleState(LifecycleState.RESUMED);

        // A dynamically downloaded bundle takes precedence over the packaged asset
        String bundlePath = CoreWrapper.getModulesDynamicBundlePath() + "/kms/appManager.android.bundle";
        if(new File(bundlePath).exists()) {
            reactInstanceManagerBuilder.setJSBundleFile(bundlePath);
        }

        // This must be read before build() overwrites the field, or the listener would never be
        // registered.
        boolean isFirstInit = mReactInstanceManager == null;
        mReactInstanceManager = reactInstanceManagerBuilder.build();

        // The listener reads the fields, so the one added at the first init serves every later one
        if (isFirstInit) CoreWrapper.addListener(new ActivityListener() {
            @Override
            public void onResume() {
                if (mReactInstanceManager != null) {
                    mReactInstanceManager.onHostResume(mActivity);
                }

            }
            // onRestart and onStop do nothing; only resume, pause, destroy, activity results and
            // new intents reach React.
            @Override
            public void onRestart() {

            }

            @Override
            public void onStop() {

            }

            @Override
            public void onPause() {
                if (mReactInstanceManager != null) {
                    mReactInstanceManager.onHostPause(mActivity);
                }
            }
            @Override
            public void onDestroy() {
                if(mReactInstanceManager != null) {
                    mReactInstanceManager.onHostDestroy(mActivity);
                }
            }
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if(mReactInstanceManager != null) {
                    mReactInstanceManager.onActivityResult(mActivity, requestCode, resultCode, data);
                }
            }
            @Override
            public void onNewIntent(Intent intent) {
                if(mReactInstanceManager != null) {
                    mReactInstanceManager.onNewIntent(intent);
                }
            }
        });

        // The name must match the component registered by the JS bundle; null passes no initial
        // props.
        mReactRootView.startReactApplication(mReactInstanceManager, "kms.appManager", null);


        return true;
    }

    /**
     * Returns null before the first init, and also while the manager has not yet produced a
     * context.
     */
    public ReactContext getCurrentReactContext() {
        ReactContext reactContext = null;
        if (mReactInstanceManager != null) {
            reactContext = mReactInstanceManager.getCurrentReactContext();
        }
        return reactContext;
    }

    /**
     * With the constructor's own activity no re-init happens, so initAppManagerView must already
     * have run or mReactRootView is null here.
     */
    public  void showAppManagerView(Activity activity) {
        if (activity != mActivity) {
            tryCloseAppManagerView();
            mActivity = activity;
            initAppManagerView(mActivity);
        }

        if (isShow) return ;

        try {
            // Catches the case where the root view already has a parent even though isShow is
            // false; any RuntimeException from the check also aborts the show.
            if (mReactRootView != null && mReactRootView.getParent() != null) {
                return;
            }
        } catch ( RuntimeException e) {
            return ;
        }

        // Wrap-content size with CENTER gravity lets the JS layout decide the size and floats it
        // in the middle of the content frame.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        layoutParams.gravity = Gravity.CENTER;
        mActivity.addContentView(mReactRootView, layoutParams);
        isShow = true;
    }

    public void tryCloseAppManagerView() {
        if (!isShow) {
            return ;
        }
        // isShow is cleared only when a parent existed and removal returned normally; if removal
        // throws, isShow stays true and later show calls return early.
        try {
            if (mReactRootView != null) {
                ViewGroup viewGroup = (ViewGroup) mReactRootView.getParent();
                if (viewGroup != null) {
                    viewGroup.removeView(mReactRootView);
                    isShow = false;
                }
            }
        }catch ( RuntimeException e) {

        }
    }
}
