/*
 * Wraps each captured decoded frame into a VideoFrame that carries its YUV buffer, size and
 * timestamp with type code 1001. It hands the frame to the session's frame dispatcher under the
 * view's play key.
 */
package com.hpplay.sdk.sink.business.multiple;

import com.hpplay.sdk.sink.feature.VideoFrame;
import com.hpplay.sdk.sink.player.CaptureFrameCallback;

import java.nio.ByteBuffer;

class FrameCaptureListener implements CaptureFrameCallback {

    final MultiplePlayerView view;

    FrameCaptureListener(MultiplePlayerView view) {
        this.view = view;
    }

    @Override
    public void onCaptureFrame(ByteBuffer byteBuffer, int width, int height, long pts) {
        // Frames are wrapped and dispatched only while the session has a frame callback
        // registered; otherwise each capture is dropped.
        if (view.mSession.frameCallback != null) {
            VideoFrame frame = new VideoFrame();
            VideoFrame.YUVData data = new VideoFrame.YUVData();
            data.byteBuffer = byteBuffer;
            data.width = width;
            data.height = height;
            data.pts = pts;
            frame.yuvData = data;
            frame.type = 1001;
            view.mSession.getFrameDispatcher().onDecodedVideoFrame(view.mPlayInfo.getKey(), frame);
        }
    }
}
