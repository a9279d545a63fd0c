/*
 * The two run modes TimerHelper supports: one call or repeated calls.
 */
package com.brirenex.kms.appmanager.remote.config;

public enum  TimerRunType {
    once,
    repeated
}
