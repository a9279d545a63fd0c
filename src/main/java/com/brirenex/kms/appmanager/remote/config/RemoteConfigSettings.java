/*
 * Holds fixed timer settings built through a Builder. They are the interval in seconds, an offset
 * to take from the first wait, whether to run once or repeatedly, and the object and method to
 * call. Values left unset default to one hour, no offset, a single run and no function.
 */
package com.brirenex.kms.appmanager.remote.config;

import java.util.HashMap;

public class RemoteConfigSettings implements TimerConfigSettings {

    public static class Builder {

        /**
         * The setters clamp negative intervals and offsets to 0, and a 0 interval makes
         * TimerHelper call at once.
         */
        private long fetchTimeoutInSeconds = CONNECTION_TIMEOUT_IN_SECONDS;
        private long fetchTimeoutDiff = 0;
        private TimerRunType timerRunType = RemoteConfigSettings.TIMER_RUN_TYPE;
        /**
         * Expected to hold "object" and "method" entries; TimerHelper skips the call unless both
         * are present.
         */
        private HashMap<Object, Object> executeFunction = null;
        public Builder setTimerRunType(TimerRunType timerRunType) {
            this.timerRunType = timerRunType;
            return this;
        }
        public TimerRunType getTimerRunType() {
            return this.timerRunType;
        }
        public Builder setFetchTimeoutDiff(long seconds) {
            this.fetchTimeoutDiff = (seconds < 0) ? 0 : seconds;
            return this;
        }
        public long getFetchTimeoutDiff() {
            return this.fetchTimeoutDiff;
        }
        public Builder setFetchTimeoutInSeconds(long seconds) {
            this.fetchTimeoutInSeconds = (seconds < 0) ? 0 : seconds;
            return this;
        }
        /**
         * The map is kept as given, so later changes to it are also seen through settings built
         * from this builder.
         */
        public Builder setExecuteFunction(HashMap<Object, Object> execFunc) {
            this.executeFunction = execFunc;
            return this;
        }
        public HashMap<Object, Object> getExecuteFunction() {
            return this.executeFunction;
        }
        public long getFetchTimeoutInSeconds() {
            return fetchTimeoutInSeconds;
        }
        public RemoteConfigSettings build() {
            return new RemoteConfigSettings(this);
        }
    }

    private static final TimerRunType TIMER_RUN_TYPE    = TimerRunType.once;
    private static final long CONNECTION_TIMEOUT_IN_SECONDS = 60 * 60; // 1 hour in seconds
    private final long fetchTimeoutInSeconds;
    private final long fetchTimeoutDiff;
    private final HashMap<Object, Object> executeFunction;
    private final TimerRunType timerRunType;

    @Override
    public long getFetchTimeoutInSeconds() {
        return fetchTimeoutInSeconds;
    }
    @Override
    public HashMap<Object, Object> getExecuteFunction() {
        return executeFunction;
    }
    @Override
    public TimerRunType getTimerRunType() {
        return timerRunType;
    }
    @Override
    public long getFetchTimeoutDiff() {
        return fetchTimeoutDiff;
    }

    /**
     * The longs and the run type are copied, so changing the builder afterwards doesn't affect
     * them here.
     */
    private RemoteConfigSettings(Builder builder) {
        fetchTimeoutInSeconds = builder.getFetchTimeoutInSeconds();
        fetchTimeoutDiff = builder.getFetchTimeoutDiff();
        executeFunction = builder.getExecuteFunction();
        timerRunType = builder.getTimerRunType();


    }
}
