/*
 * Sits between the mirror decoder and the app's frame callback held by Session, rewriting each
 * frame's pts in place before passing the same object on. Video and audio share one start value,
 * so whichever frame comes first after a reset becomes zero for both streams.
 */
package com.hpplay.sdk.sink.middleware;

import com.hpplay.sdk.sink.feature.AudioFrame;
import com.hpplay.sdk.sink.feature.IFrameCallback;
import com.hpplay.sdk.sink.feature.VideoFrame;
import com.hpplay.sdk.sink.store.Session;

/**
 * Hands decoded mirror frames to the app's IFrameCallback. Timestamps are made relative to the
 * first frame after resetStartTime, which a new mirror cast calls.
 */
public class FrameDispatcher {
    /**
     * Below zero means unset, so a negative first pts would not stick and the next frame would
     * become the origin again.
     */
    private long startPts = -1;

    public void resetStartTime() {
        startPts = -1;
    }

    /**
     * The first call after a reset stores pts as the origin and returns 0; for example, origin
     * 5000 followed by pts 5040 gives 40.
     */
    private long relative(long pts) {
        if (startPts < 0) {
            startPts = pts;
        }
        return pts - startPts;
    }

    public void onDecodedVideoFrame(String key, VideoFrame frame) {
        IFrameCallback callback = Session.getInstance().frameCallback;
        // Without a callback the start time is not recorded either, so the origin is taken from
        // the first frame delivered once a callback exists.
        if (callback == null) {
            return;
        }
        // Raw data wins when both are set; with neither, the frame goes out with no timestamp
        // touched.
        VideoFrame.BaseData data = frame.rawData != null ? frame.rawData : frame.yuvData;
        if (data != null) {
            data.pts = relative(data.pts);
        }
        callback.onDecodedVideoFrame(key, frame);
    }

    public void onDecodedAudioFrame(String key, AudioFrame frame) {
        IFrameCallback callback = Session.getInstance().frameCallback;
        if (callback == null) {
            return;
        }
        frame.pts = relative(frame.pts);
        callback.onDecodedAudioFrame(key, frame);
    }
}
