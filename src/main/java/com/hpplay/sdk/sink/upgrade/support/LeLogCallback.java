/*
 * Forwards every LeLog line to LogWriterLogger.sendLog and ignores the level, so all traced lines
 * reach the file.
 */
package com.hpplay.sdk.sink.upgrade.support;

import com.hpplay.common.log.ILogCallback;

/**
 * Hands traced LeLog lines to the logger's writer thread.
 */
class LeLogCallback implements ILogCallback {
    private final LogWriterLogger logger;

    LeLogCallback(LogWriterLogger logger) {
        this.logger = logger;
    }

    @Override
    public void onCastLog(int level, String msg) {
        logger.sendLog(msg);
    }
}
