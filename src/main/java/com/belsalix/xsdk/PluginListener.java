package com.belsalix.xsdk;

import android.content.Intent;

/**
 * Activity lifecycle events, fanned out by PluginWrapper to every listener added with
 * PluginWrapper.addListener.
 */
public interface PluginListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onRestart();

    default void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
