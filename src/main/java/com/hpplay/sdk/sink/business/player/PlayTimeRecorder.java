/*
 * Forwards play-time events (start, resume, pause, stop) to the session's cloud flow, keyed by
 * urlID and urlType. A paused flag, set by onPause and cleared by every other event, lets
 * onStartOrResume choose between a fresh start and a resume. The cloud flow is called only when
 * SinkUtils.isCastUrlCached accepts the parameters, but the flag changes either way.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;

public class PlayTimeRecorder {
    private static final String TAG = "ThirdPartyProcessor";
    private boolean paused;

    /**
     * After onPause the next call is a resume; after onStop, or on a new instance, it is a start.
     */
    public void onStartOrResume(OutParameters params, int urlType) {
        if (paused) {
            onResume(params, urlType);
        } else {
            onStart(params, urlType);
        }
    }

    public void onStart(OutParameters params, int urlType) {
        paused = false;
        if (SinkUtils.isCastUrlCached(params)) {
            SinkLog.i(TAG, "onStart mimeType:" + params.mimeType);
            Session.getInstance().getCloudFlow().onStart(params.urlID, urlType);
        }

    }

    public void onResume(OutParameters params, int urlType) {
        paused = false;
        if (SinkUtils.isCastUrlCached(params)) {
            SinkLog.i(TAG, "onResume mimeType:" + params.mimeType);
            Session.getInstance().getCloudFlow().onResume(params.urlID, urlType);
        }
    }

    public void onPause(OutParameters params, int urlType) {
        paused = true;
        SinkLog.i(TAG, "onPause mimeType:" + params.mimeType);
        if (SinkUtils.isCastUrlCached(params)) {
            SinkLog.i(TAG, "onPause mimeType:" + params.mimeType);
            Session.getInstance().getCloudFlow().onPause(params.urlID, urlType);
        }
    }

    public void onStop(OutParameters params, int urlType) {
        paused = false;
        if (SinkUtils.isCastUrlCached(params)) {
            SinkLog.i(TAG, "onStop mimeType:" + params.mimeType);
            Session.getInstance().getCloudFlow().onStop(params.urlID, urlType);
        }
    }

}
