/** Stand-in for the AppsFlyer SDK's AFLogger (not the real library): only the log level the SDK sets. */
package com.appsflyer;

public class AFLogger {

    public enum LogLevel {
        VERBOSE
    }
}
