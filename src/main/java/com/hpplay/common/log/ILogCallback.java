package com.hpplay.common.log;

/**
 * Receives every line that LeLog traces while it is set with LeLog.enableTrace: the SDK's log
 * callback (android.util.Log level, line).
 */
public interface ILogCallback extends com.hpplay.sdk.sink.feature.ILogCallback {
}
