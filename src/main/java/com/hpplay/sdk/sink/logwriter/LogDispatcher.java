/*
 * Forwards each log line to the static APIConstants.sLogCallback. The line is silently dropped
 * while no callback is registered.
 */
package com.hpplay.sdk.sink.logwriter;

import com.hpplay.sdk.sink.feature.ILogCallback;
import com.hpplay.sdk.sink.util.APIConstants;

public class LogDispatcher implements ILogCallback {
    private final String tag = "LogDispatcher";

    @Override
    public void onCastLog(int level, String msg) {
        if (APIConstants.sLogCallback != null) {
            APIConstants.sLogCallback.onCastLog(level, msg);
        }
    }
}
