package com.facebook.react;

import android.app.Activity;

import java.util.ArrayList;

/**
 * The native packages of the kms.auth bundle (app-side, like React Native's generated
 * PackageList). The app has no native module for it.
 */
public class AuthPackageList {

    public AuthPackageList(Activity activity) {
    }

    public ArrayList<ReactPackage> getPackages() {
        return new ArrayList<ReactPackage>();
    }
}
