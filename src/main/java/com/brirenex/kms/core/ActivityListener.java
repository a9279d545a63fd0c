/*
 * Each method mirrors the same-named Activity callback, and CoreWrapper's matching static method
 * calls it on every registered listener.
 */
package com.brirenex.kms.core;

import android.content.Intent;

/**
 * Receives the host Activity's lifecycle through CoreWrapper.addListener.
 */
public interface ActivityListener {
    void onResume();

    void onRestart();

    void onStop();

    void onPause();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);
}
