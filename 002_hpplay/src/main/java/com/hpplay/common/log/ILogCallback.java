package com.hpplay.common.log;

/**
 * Receives every line that LeLog traces while a callback is set with LeLog.enableTrace.
 */
public interface ILogCallback {
    void onLog(String log);
}
