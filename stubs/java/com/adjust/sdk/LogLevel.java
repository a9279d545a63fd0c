/* Stand-in for the Adjust SDK (com.adjust.sdk): the SDK's log level (only the one the app sets). */
package com.adjust.sdk;

public enum LogLevel {
    WARN
}
