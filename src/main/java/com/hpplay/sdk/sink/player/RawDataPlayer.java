/*
 * A MirrorPlayer whose start also prepares, for callers that start without preparing first; the
 * constructor and everything else come from the parent.
 */
package com.hpplay.sdk.sink.player;

import android.content.Context;

import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Mirror player without a surface: in raw-data mode the native side hands every decoded or
 * undecoded frame to the app's frame callback instead of rendering it.
 */
public class RawDataPlayer extends MirrorPlayer {
    private static final String TAG = "RawDataPlayer";

    public RawDataPlayer(Context context, OutParameters playInfo) {
        super(context, playInfo);
    }

    @Override
    public boolean start() {
        SinkLog.i(TAG, "start");
        // prepareAsync is called before super.start, so preparation has been requested by the time
        // the parent start runs.
        prepareAsync();
        return super.start();
    }
}
