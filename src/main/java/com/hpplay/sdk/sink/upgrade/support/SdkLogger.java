/*
 * Logging back end with five levels; each level has a plain and a Throwable form, and from debug
 * up each also has a file-writing Log twin, while verbose pairs with trace instead.
 */
package com.hpplay.sdk.sink.upgrade.support;

/**
 * A logger back end: upper-case LeLog levels (verbose, debug, ...) print only, the *Log and trace
 * variants also go to the file log.
 */
public interface SdkLogger {
    void verbose(String tag, String msg);

    /**
     * trace is the file-writing counterpart of verbose.
     */
    void trace(String tag, String msg);

    /**
     * verboseThrowable prints only; traceThrowable is its file-writing form.
     */
    void verboseThrowable(String tag, String msg, Throwable tr);

    void traceThrowable(String tag, String msg, Throwable tr);

    void debug(String tag, String msg);

    void debugLog(String tag, String msg);

    void debugThrowable(String tag, String msg, Throwable tr);

    void debugLogThrowable(String tag, String msg, Throwable tr);

    void info(String tag, String msg);

    void infoLog(String tag, String msg);

    void infoThrowable(String tag, String msg, Throwable tr);

    void infoLogThrowable(String tag, String msg, Throwable tr);

    void warn(String tag, String msg);

    void warnLog(String tag, String msg);

    void warnThrowable(String tag, String msg, Throwable tr);

    void warnLogThrowable(String tag, String msg, Throwable tr);

    /**
     * Only warn has these overloads, which take a Throwable with no message.
     */
    void warn(String tag, Throwable tr);

    void warnLog(String tag, Throwable tr);

    void error(String tag, String msg);

    void errorLog(String tag, String msg);

    void errorThrowable(String tag, String msg, Throwable tr);

    void errorLogThrowable(String tag, String msg, Throwable tr);
}
