/*
 * Game Activity that hands itself to the plugin bridge once created. It relays each lifecycle,
 * new-intent and activity-result callback to two receivers in a fixed order: first PluginManager,
 * then CoreWrapper's listeners. Each override calls super before relaying.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import com.brirenex.kms.bridge.PluginManager;
import com.brirenex.kms.core.CoreWrapper;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The main game Activity: hands itself to the bridge, then forwards its lifecycle to the bridge's
 * plugins and to the kms modules' listeners.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate. CoreWrapper.initAllModules is not called here, so the relays
        // below reach only listeners already added through addListener.
        PluginManager.getInstance().setActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Here and in every relay below, the bridge hears the event before CoreWrapper does, so a
        // kms listener runs after the bridge plugins have handled the same event.
        PluginManager.getInstance().onResume();
        CoreWrapper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PluginManager.getInstance().onPause();
        CoreWrapper.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PluginManager.getInstance().onStop();
        CoreWrapper.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PluginManager.getInstance().onRestart();
        CoreWrapper.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PluginManager.getInstance().onDestroy();
        CoreWrapper.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PluginManager.getInstance().onNewIntent(intent);
        CoreWrapper.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PluginManager.getInstance().onActivityResult(requestCode, resultCode, data);
        CoreWrapper.onActivityResult(requestCode, resultCode, data);
    }
}
