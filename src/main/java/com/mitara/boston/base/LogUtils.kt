/*
 * Sets up Timber logging. It points logback's file output at a cache directory, clears any planted
 * trees and plants one console-and-storage tree whose levels depend on a debug switch.
 */
package com.mitara.boston.base

import android.content.Context
import android.os.Environment
import android.util.Log
import android.widget.Toast
import com.stone.sara.lib.logtool.ConsoleAndLocalStorageTree
import com.stone.sara.lib.logtool.LogTool
import java.io.File
import timber.log.Timber

object LogUtils {
    private const val TAG = "LogUtils"
    private const val LOG_BASE_NAME: String = "cachedLogs"

    //可以在这个路径下添加一个DEBUG文件，即可开启debug日志
    private val DEBUG_LOG_SWITCH_FILE_PATH =
        Environment.getExternalStorageDirectory().absolutePath + "/com/mitara/boston/DEBUG"

    /**
     * Assigned by init; reading it before init throws because it is lateinit.
     */
    lateinit var logDir: String

    fun init(context: Context, forceDebug: Boolean = false) {
        // Falls back to a fixed folder under external storage when externalCacheDir is null.
        logDir = context.externalCacheDir?.absolutePath ?:
            (Environment.getExternalStorageDirectory().absolutePath + "/com/mitara/boston/cache")
        LogTool.configureLogbackDirectly(LOG_BASE_NAME, logsFileDir = logDir)
        Log.d(TAG, "debug log switch file path: $DEBUG_LOG_SWITCH_FILE_PATH")
        // Either forceDebug or the switch file gives DEBUG to both console and storage; otherwise
        // the console gets INFO and storage WARN.
        if (forceDebug || File(DEBUG_LOG_SWITCH_FILE_PATH).exists()) {
            Log.d(TAG, "set log level console: Log.DEBUG, storage: Log.DEBUG")
            if (forceDebug) {
                // The toast appears only for forced debug, not when the switch file turned debug
                // on.
                Toast.makeText(context, "Debug log 已开启", Toast.LENGTH_SHORT).show()
            }
            // Old trees are uprooted first so that calling init again does not stack trees and
            // duplicate every line.
            if (Timber.treeCount() > 0) {
                Timber.uprootAll()
            }
            Timber.plant(ConsoleAndLocalStorageTree(Log.DEBUG, Log.DEBUG))
        } else {
            Log.d(TAG, "set log level console: Log.INFO, storage: Log.WARN")
            if (Timber.treeCount() > 0) {
                Timber.uprootAll()
            }
            Timber.plant(ConsoleAndLocalStorageTree(Log.INFO, Log.WARN))
        }
    }
}
