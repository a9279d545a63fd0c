/*
 * Plugs the app manager into the core module system. It reports the module name AppManager and the
 * service's VERSION, and initializes the AppManagerService singleton as soon as it is constructed.
 */
package com.brirenex.kms.appmanager;

import android.app.Activity;
import android.content.Context;

import com.brirenex.kms.core.ModuleBaseInterface;

import java.util.HashMap;

public class AppManagerAdapter implements ModuleBaseInterface {
    private Activity mActivity;

    /**
     * The context must be an Activity; otherwise the cast throws ClassCastException.
     */
    public AppManagerAdapter(Context context){
        mActivity = (Activity)context;
        initModule(mActivity);
    }

    @Override
    public void initModule(Activity activity) {
        AppManagerService.getInstance().initAppManagerService(activity);
    }

    @Override
    public String getModuleVersion() {
        return AppManagerService.VERSION;
    }

    @Override
    public String getModuleName() {
        return "AppManager";
    }

    @Override
    public void sendCoreEvent(String keywords, HashMap<String, String> param) {

    }
}
