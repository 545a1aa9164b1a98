/*
 * Passes messages to LeLog only while the static enabled switch is on. The switch starts off and
 * is set through ControlEntrance's OPTION_LOG_ENABLED; while it is off, every logging call does
 * nothing.
 */
package com.hpplay.sdk.sink.control;

import com.hpplay.common.log.LeLog;

public class ControlLog {
    public static boolean enabled = false;

    public static void logVerbose(String tag, String message) {
        if (enabled) {
            LeLog.v(tag, message);
        }
    }

    public static void logInfo(String tag, String message) {
        if (enabled) {
            LeLog.i(tag, message);
        }
    }

    public static void logWarn(String tag, String message) {
        if (enabled) {
            LeLog.w(tag, message);
        }
    }

    public static void logError(String tag, String message) {
        if (enabled) {
            LeLog.e(tag, message);
        }
    }
}
