/*
 * Supplies one React package. Each time that package's createNativeModules runs, it returns a new
 * list holding a new AppManagerReactJavaModule bound to the given React context.
 */
package com.facebook.react;

import android.app.Activity;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.brirenex.kms.appmanager.module.AppManagerReactJavaModule;

import java.util.ArrayList;
import java.util.List;

/**
 * The native packages of the kms.appManager bundle (app-side, like React Native's generated
 * PackageList): the AppManagerReactJavaModule.
 */
public class AppManagerPackageList {

    public AppManagerPackageList(Activity activity) {
    }

    public ArrayList<ReactPackage> getPackages() {
        ArrayList<ReactPackage> packages = new ArrayList<ReactPackage>();
        packages.add(new ReactPackage() {
            @Override
            public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
                List<NativeModule> modules = new ArrayList<NativeModule>();
                modules.add(new AppManagerReactJavaModule(reactContext));
                return modules;
            }
        });
        // Every call builds a new list and a new package, so callers share no instance.
        return packages;
    }
}
