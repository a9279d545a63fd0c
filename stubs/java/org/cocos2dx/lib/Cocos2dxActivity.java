/*
 * Stand-in for the Cocos2d-x engine host Activity (org.cocos2dx.lib.Cocos2dxActivity). The engine's
 * Activity loads the native engine and its GL surface; this one only keeps the running instance so
 * that getContext() hands it to the code that needs the current Activity.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private static Cocos2dxActivity sContext = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }

    public static Context getContext() {
        return sContext;
    }
}
