/*
 * Runs a registered callback on any uncaught exception, then passes the exception to the default
 * handler captured on first access, before this object replaces it.
 */
package com.stone.sara.lib.logtool

/**
 * @desc : 捕捉系统全局崩溃
 */
object CrashHandler : Thread.UncaughtExceptionHandler {

    private val mDefaultHandler: Thread.UncaughtExceptionHandler? =
        Thread.getDefaultUncaughtExceptionHandler()
    private var action: (() -> Unit)? = null

    fun doBeforeCrash(callback: () -> Unit) {
        // A later call replaces the previous callback.
        action = callback
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(thread: Thread, ex: Throwable) {

        action?.invoke()

        mDefaultHandler?.uncaughtException(thread, ex) // 调用系统的异常处理者

    }
}
