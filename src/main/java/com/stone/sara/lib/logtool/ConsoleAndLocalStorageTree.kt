/*
 * Sends each Timber log call to logcat through the parent debug tree and, separately, to an SLF4J
 * logger named by the tag, each path with its own minimum priority.
 */
package com.stone.sara.lib.logtool

import android.util.Log
import org.slf4j.LoggerFactory
import timber.log.Timber

/**
 * @description 一个同时打印到logcat和本地文件的debug用组件
 *
 */
class ConsoleAndLocalStorageTree(
    private var minLevelWhenConsole: Int = Log.VERBOSE,
    private var minLevelWhenStorage: Int = Log.INFO
) : Timber.DebugTree() {

    var printConsoleLog = true

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {

        // Returns early only when both paths reject the call; with minimums INFO and WARN, a DEBUG
        // call stops here.
        if (priority < minLevelWhenConsole && priority < minLevelWhenStorage) {
            return
        }

        // printConsoleLog silences logcat alone; storage still follows its own threshold.
        if (printConsoleLog && priority >= minLevelWhenConsole) {
            super.log(priority, tag, message, t)
        }

        if (priority < minLevelWhenStorage) {
            return
        }

        val logger = LoggerFactory.getLogger(tag)
        when (priority) {
            Log.VERBOSE, Log.DEBUG -> logger.debug(message)
            Log.INFO -> logger.info(message)
            // The throwable reaches the logger only for warn and error levels.
            Log.WARN -> logger.warn(message, t)
            Log.ERROR, Log.ASSERT -> logger.error(message, t)

        }
    }
}
