/*
 * Runs a configured method on a background thread after a delay given in seconds, once or
 * repeatedly. setConfigSettings stores the settings and starts a thread that sleeps the interval
 * minus the offset and invokes the method by reflection. For a repeated run it then starts the
 * next thread. The settings field is read at every step, so a later setConfigSettings also changes
 * what a running timer uses, and each call starts one more thread.
 */
package com.brirenex.kms.appmanager.remote.config;

import java.lang.reflect.Method;

public class TimerHelper {
    private TimerConfigSettings mTimerConfigSettings;
    private void startTimer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The offset is reduced below a non-zero interval. For example, an interval of
                    // 3600 and an offset of 4000 give 400, so the wait is 3200 s.
                    long fetchTimeoutDiff = mTimerConfigSettings.getFetchTimeoutDiff();
                    while (mTimerConfigSettings.getFetchTimeoutInSeconds() > 0 &&
                            fetchTimeoutDiff >= mTimerConfigSettings.getFetchTimeoutInSeconds()) {
                        fetchTimeoutDiff = fetchTimeoutDiff % mTimerConfigSettings.getFetchTimeoutInSeconds();
                    }
                    // An interrupt during the sleep lands in the outer catch, so neither the call
                    // nor any repeat happens.
                    Thread.sleep(1000 * (mTimerConfigSettings.getFetchTimeoutInSeconds() - fetchTimeoutDiff));
                    if ((mTimerConfigSettings.getExecuteFunction() != null) &&
                            (mTimerConfigSettings.getExecuteFunction().containsKey("object") &&
                                    mTimerConfigSettings.getExecuteFunction().containsKey("method"))) {
                        Object obj = mTimerConfigSettings.getExecuteFunction().get("object");
                        Method m = (Method)mTimerConfigSettings.getExecuteFunction().get("method");
                        if (m != null) {
                            // A failed run is printed, and a repeated timer still goes on.
                            try {
                                // Needed because the invoked method may be private, as
                                // RemoteConfigService's update is.
                                m.setAccessible(true);
                                m.invoke(obj);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Each repeat runs on a new thread started from the finished one.
                    if (mTimerConfigSettings.getTimerRunType() == TimerRunType.repeated) {
                        startTimer();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }).start();
    }

    public void setConfigSettings(TimerConfigSettings configSettings) {
        this.mTimerConfigSettings = configSettings;
        startTimer();
    }
}
