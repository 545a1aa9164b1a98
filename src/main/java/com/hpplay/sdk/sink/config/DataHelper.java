/*
 * Remembers when each cast key was stopped, so that a duplicate of that cast arriving within a
 * second can be recognised. notifyStop stamps the key with the current time, and shouldIgnore
 * compares an incoming cast's key against that stamp. The map is a ConcurrentHashMap, so both
 * methods may run on different threads.
 */
package com.hpplay.sdk.sink.config;

import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Filters incoming casts against casts already stopped.
 */
public class DataHelper {
    private static final String TAG = "DataHelper";
    private static final long LATE_MS = 1000;
    /**
     * Maps each key to the wall-clock millis of its last stop; a later stop of the same key
     * overwrites the stamp.
     */
    private final Map<String, Long> stoppedKeys = new ConcurrentHashMap<>();

    /**
     * Records a cast the bridge has stopped (type: Bridge.STOP_*), so a copy arriving within LATE_MS
     * after the stop is ignored.
     */
    public void notifyStop(OutParameters out, int type) {
        if (out != null) {
            SinkLog.i(TAG, "notifyStop " + out.getKey() + " type " + type);
            stoppedKeys.put(out.getKey(), System.currentTimeMillis());
        }
    }

    /**
     * @return true for a late copy of a cast just stopped (the caller then stops it again)
     */
    public boolean shouldIgnore(OutParameters current, OutParameters incoming) {
        if (incoming == null) {
            return false;
        }
        Long stopped = stoppedKeys.get(incoming.getKey());
        // The comparison is strictly less than LATE_MS: after a stop at 1000, a copy at 1999 is
        // ignored but one at 2000 is not. The current cast is never consulted.
        if (stopped != null && System.currentTimeMillis() - stopped < LATE_MS) {
            SinkLog.i(TAG, "shouldIgnore stopped " + incoming.getKey());
            return true;
        }
        return false;
    }
}
