/* Stand-in for the Facebook SDK's logging switches (only the one the plugins set). */
package com.facebook;

public enum LoggingBehavior {
    APP_EVENTS
}
