package com.brirenex.kms.core;

import android.app.Activity;

import java.util.HashMap;

/**
 * A kms module. CoreWrapper builds each one listed in assets/kms/kmsPkgs.json through its public
 * (Context) constructor, which calls initModule.
 */
public interface ModuleBaseInterface {
    void initModule(Activity activity);

    String getModuleVersion();

    String getModuleName();

    void sendCoreEvent(String keywords, HashMap<String, String> param);
}
