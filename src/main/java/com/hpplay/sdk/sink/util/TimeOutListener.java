/*
 * Receives a task id with STATUS_COMPLETE, STATUS_CANCEL or STATUS_TIMEOUT from TimeOutCheckUtil.
 */
package com.hpplay.sdk.sink.util;

public interface TimeOutListener {
    void onTimeOut(String tag, int status);
}
