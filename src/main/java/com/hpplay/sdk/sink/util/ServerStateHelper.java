/*
 * Main-thread jank monitor. startMonitor installs a LooperMessageLogger that times each
 * main-looper message through JankWatcher, and posts a FrameJankChecker to Choreographer. Both
 * detectors report through dumpStackTrace.
 */
package com.hpplay.sdk.sink.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Looper;
import android.view.Choreographer;

public class ServerStateHelper {
    private static final String TAG = "PerformanceMonitor";
    private static final long JANK_THRESHOLD_MS = 300;
    private static ServerStateHelper instance;
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private Choreographer.FrameCallback frameCallback = new FrameJankChecker(this);
    /**
     * Creating the instance also creates JankWatcher, which starts its HandlerThread immediately.
     */
    JankWatcher jankWatcher = new JankWatcher(this);


    private ServerStateHelper() {
    }

    public static void onStart() {
    }

    public static void onStop() {
    }

    /**
     * Lazily created singleton; synchronized so that concurrent first calls still create one
     * instance.
     */
    private static synchronized ServerStateHelper getInstance() {
        if (instance == null) {
            instance = new ServerStateHelper();
        }
        return instance;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void startMonitor() {
        // Replaces any Printer already set on the main looper.
        Looper.getMainLooper().setMessageLogging(new LooperMessageLogger(this));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Choreographer.getInstance().postFrameCallback(frameCallback);
        }
    }

    private void stopMonitor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Choreographer.getInstance().postFrameCallback(frameCallback);
            if (jankWatcher != null) {
                jankWatcher.end();
                jankWatcher = null;
            }
        }
    }

    /**
     * Builds one line per frame of the main thread's current stack; type names the detector that
     * asked.
     */
    final void dumpStackTrace(String type) {
        StringBuilder info = new StringBuilder();
        StackTraceElement[] stackElements = Looper.getMainLooper().getThread().getStackTrace();
        for (StackTraceElement element : stackElements) {
            info.append(element + "\n");
        }
    }
}
