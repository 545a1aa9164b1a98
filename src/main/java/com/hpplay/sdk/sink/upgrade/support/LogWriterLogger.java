/*
 * Implements SdkLogger by forwarding each level method to its LeLog counterpart, and also drives a
 * file log writer. Each instance starts its own HandlerThread in the constructor. sendLog queues
 * text as MSG_WRITE_LOG messages on that thread's handler, and writeLog prefixes a timestamp and
 * hands the line to the LogWriter singleton. enableLogWriter registers the LeLog trace callback
 * and starts writing into the LogCache log directory. stopLogWriter stops the writer, clears the
 * shared static reference and removes the callback, after which writeLog drops lines.
 */
package com.hpplay.sdk.sink.upgrade.support;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.hpplay.common.log.ILogCallback;
import com.hpplay.common.log.LeLog;
import com.hpplay.logwriter.LogWriter;
import com.hpplay.sdk.sink.store.LogCache;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogWriterLogger implements SdkLogger {
    /**
     * Static, so it is shared by all instances. It is null before enableLogWriter and after
     * stopLogWriter, which is why writeLog checks it.
     */
    static LogWriter writer = null;
    private static final String TAG = "castsink-java:SWR";
    /**
     * Created with this instance and registered with LeLog by enableLogWriter.
     */
    private ILogCallback logCallback = new LeLogCallback(this);
    private HandlerThread logThread = null;
    Handler handler = null;
    private static final int MSG_WRITE_LOG = 1;


    public LogWriterLogger() {
        logThread = new HandlerThread("bu log writer");
        // The thread must be started before getLooper, which returns null for a thread that is not
        // running.
        logThread.start();
        handler = new LogWriterHandler(this, logThread.getLooper());
    }

    public void enableLogWriter(Context context) {
        boolean isWriting = false;
        try {
            writer = LogWriter.getInstance();
            // If LogWriter is already collecting, the method returns before registering the
            // callback or starting a second write.
            isWriting = writer.isStartCollectLog();
            if (isWriting) {
                Log.w(TAG, "enableLogWriter ignore, is working now");
                return;
            }
            LeLog.enableTrace(logCallback);
        } catch (Exception e) {
            Log.w(TAG, e);
        }

        // Kept in its own try, so a failure while registering the callback does not stop the
        // writer from starting.
        try {
            writer.startWrite(context, LogCache.getLogDir());
        } catch (Exception e) {
            Log.w(TAG, e);
        }
    }

    public void sendLog(String log) {
        try {
            // Queues the text as the message object under MSG_WRITE_LOG on the log thread's
            // handler and returns without writing.
            handler.sendMessage(handler.obtainMessage(MSG_WRITE_LOG, log));
        } catch (Exception e) {
            Log.w(TAG, e);
        }
    }

    final void writeLog(String logString) {
        try {
            // Lines that arrive while no writer is set are discarded silently.
            if (writer != null) {
                writer.writeLog(timestamp() + logString);
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * start a worker thread
     */
    public static void startWorkerThread() {
        // Runs LogStartTask on a new plain thread, not on the log HandlerThread.
        new Thread(new LogStartTask()).start();
    }

    public void stopLogWriter() {
        try {
            // With no writer set, this returns before the LeLog callback is cleared as well.
            if (writer == null) {
                return;
            }
            writer.stopWrite();
            writer = null;
        } catch (Exception e) {
            Log.w(TAG, e);
        }
        try {
            LeLog.enableTrace(null);
        } catch (Exception e) {
            Log.w(TAG, e);
        }
    }

    /**
     * Shared across instances; timestamp reuses the single Date rather than creating one per line.
     */
    private static SimpleDateFormat dateFormat = null;
    private static Date date = new Date();

    static {
        try {
            // Year-month-day, then hours, minutes, seconds and milliseconds, all separated by
            // colons.
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.getDefault());
        } catch (Exception e) {
            Log.w(TAG, e);
        }
    }

    /**
     * Returns an empty string if the format could not be created or formatting throws, so the line
     * is still written, just without a prefix.
     */
    private String timestamp() {
        String ts = "";
        try {
            date.setTime(System.currentTimeMillis());
            ts = dateFormat.format(date);
        } catch (Exception e) {
            //跳过
        }
        return ts;
    }

    /**
     * Each level pairs an upper-case and a lower-case LeLog method, and the overrides below map
     * onto them one to one, following the same pattern for every level.
     */
    @Override
    public void verbose(String tag, String msg) {
        LeLog.V(tag, msg);
    }

    @Override
    public void trace(String tag, String msg) {
        LeLog.v(tag, msg);
    }

    @Override
    public void verboseThrowable(String tag, String msg, Throwable tr) {
        LeLog.V(tag, msg, tr);
    }

    @Override
    public void traceThrowable(String tag, String msg, Throwable tr) {
        LeLog.v(tag, msg, tr);
    }

    @Override
    public void debug(String tag, String msg) {
        LeLog.D(tag, msg);
    }

    @Override
    public void debugLog(String tag, String msg) {
        LeLog.d(tag, msg);
    }

    @Override
    public void debugThrowable(String tag, String msg, Throwable tr) {
        LeLog.D(tag, msg, tr);
    }

    @Override
    public void debugLogThrowable(String tag, String msg, Throwable tr) {
        LeLog.d(tag, msg, tr);
    }

    @Override
    public void info(String tag, String msg) {
        LeLog.I(tag, msg);
    }

    @Override
    public void infoLog(String tag, String msg) {
        LeLog.i(tag, msg);
    }

    @Override
    public void infoThrowable(String tag, String msg, Throwable tr) {
        LeLog.I(tag, msg, tr);
    }

    @Override
    public void infoLogThrowable(String tag, String msg, Throwable tr) {
        LeLog.i(tag, msg, tr);
    }

    @Override
    public void warn(String tag, String msg) {
        LeLog.W(tag, msg);
    }

    @Override
    public void warnLog(String tag, String msg) {
        LeLog.w(tag, msg);
    }

    @Override
    public void warnThrowable(String tag, String msg, Throwable tr) {
        LeLog.W(tag, msg, tr);
    }

    @Override
    public void warnLogThrowable(String tag, String msg, Throwable tr) {
        LeLog.w(tag, msg, tr);
    }

    /**
     * Overloads that take only a Throwable exist for the warn level alone.
     */
    @Override
    public void warn(String tag, Throwable tr) {
        LeLog.W(tag, tr);
    }

    @Override
    public void warnLog(String tag, Throwable tr) {
        LeLog.w(tag, tr);
    }

    @Override
    public void error(String tag, String msg) {
        LeLog.E(tag, msg);
    }

    @Override
    public void errorLog(String tag, String msg) {
        LeLog.e(tag, msg);
    }

    @Override
    public void errorThrowable(String tag, String msg, Throwable tr) {
        LeLog.E(tag, msg, tr);
    }

    @Override
    public void errorLogThrowable(String tag, String msg, Throwable tr) {
        LeLog.e(tag, msg, tr);
    }


}
