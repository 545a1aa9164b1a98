/*
 * Decides whether a URL video should loop, using only its duration and the sender's limit; context
 * and playInfo are not read, and playerType is only logged.
 */
package com.hpplay.sdk.sink.config;

import android.content.Context;

import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Decides playback commands sent with a cast control.
 */
public class CommandHelper {
    private static final String TAG = "CommandHelper";

    /**
     * A url video shorter than the sender's limit duration (ms) loops until the sender stops it.
     */
    public boolean shouldLoop(Context context, int playerType, OutParameters playInfo, int duration, int limitDuration) {
        // Example: duration 30000 with limit 60000 loops; duration 0 never loops, and equal values
        // do not.
        boolean loop = duration > 0 && limitDuration > duration;
        SinkLog.i(TAG, "shouldLoop " + loop + " duration " + duration + " limit " + limitDuration + " player " + playerType);
        return loop;
    }
}
