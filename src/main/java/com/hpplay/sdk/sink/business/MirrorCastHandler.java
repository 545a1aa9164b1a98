/*
 * Keeps one shared instance that forwards the start and stop of a mirror cast to the
 * PopBusinessEntity singleton.
 */
package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Single mirror mode: a mirror cast is not shown in the player activity but handed to the app,
 * which shows it in its own window through the pop mirror view.
 */
public class MirrorCastHandler {
    private static final String TAG = "MirrorCastHandler";
    private static MirrorCastHandler sInstance;

    public static synchronized MirrorCastHandler getInstance() {
        if (sInstance == null) {
            sInstance = new MirrorCastHandler();
        }
        return sInstance;
    }

    public void start(OutParameters playInfo) {
        // playInfo must not be null, because its key is read for the log before anything else.
        SinkLog.i(TAG, "start " + playInfo.getKey());
        PopBusinessEntity.getInstance().setPlayInfo(playInfo);
    }

    public void stop() {
        SinkLog.i(TAG, "stop");
        // stop passes no cast, so which mirror is stopped is up to the entity.
        PopBusinessEntity.getInstance().stopMirror();
    }
}
