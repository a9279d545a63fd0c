/*
 * Settings a TimerHelper reads: interval, first-wait offset, run type and function to call.
 */
package com.brirenex.kms.appmanager.remote.config;

import java.util.HashMap;

public interface TimerConfigSettings {

    long getFetchTimeoutInSeconds();
    HashMap<Object, Object> getExecuteFunction();
    TimerRunType getTimerRunType();
    long getFetchTimeoutDiff();

}
