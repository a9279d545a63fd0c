/*
 * Registers the remote config feature as a core module: constructing it initialises the
 * RemoteConfigService singleton at once, and the getters report its name and version.
 */
package com.brirenex.kms.appmanager.remote.config;

import android.app.Activity;
import android.content.Context;

import com.brirenex.kms.core.ModuleBaseInterface;

import java.util.HashMap;

public class RemoteConfigAdapter implements ModuleBaseInterface {

    private Activity mActivity;

    /**
     * The context must be an Activity; any other Context fails the cast with ClassCastException.
     */
    public RemoteConfigAdapter(Context context) {
        mActivity = (Activity) context;
        this.initModule(mActivity);
    }

    public void initModule(Activity activity) {
        RemoteConfigService.getInstance().initRemoteConfigService(activity);
    }
    
    public String getModuleVersion() {
        return RemoteConfigService.VERSION;
    }
    
    public String getModuleName() {
        return "RemoteConfig";
    }

    /**
     * Core events are accepted and ignored.
     */
    public void sendCoreEvent(String topic, HashMap<String, String> appInfoMap) {
    }
}
