/*
 * Wraps frames captured from the GL renderer into VideoFrame objects and hands them to the
 * session's frame dispatcher. Frames are tagged with the key of the view's output parameters.
 * SurfaceRenderView registers this callback only in decoder mode 0.
 */
package com.hpplay.sdk.sink.business.player.render;

import com.hpplay.sdk.sink.feature.VideoFrame;
import com.hpplay.sdk.sink.player.CaptureFrameCallback;
import com.hpplay.sdk.sink.store.Session;

import java.nio.ByteBuffer;

class SurfaceFrameCallback implements CaptureFrameCallback {
    final SurfaceRenderView renderView;

    SurfaceFrameCallback(SurfaceRenderView renderView) {
        this.renderView = renderView;
    }

    @Override
    public void onCaptureFrame(ByteBuffer byteBuffer, int width, int height, long pts) {
        // With no frame callback registered on the session, captured frames are dropped.
        if (Session.getInstance().frameCallback != null) {
            //视频包装上屏回调
            VideoFrame videoFrame = new VideoFrame();
            VideoFrame.YUVData yuvData = new VideoFrame.YUVData();
            // The buffer reference is handed on as given, along with its size and timestamp.
            yuvData.byteBuffer = byteBuffer;
            yuvData.width = width;
            yuvData.height = height;
            yuvData.pts = pts;
            videoFrame.yuvData = yuvData;
            // Type 1001 matches the decoder type that chooseSurface requires before it registers
            // this callback.
            videoFrame.type = 1001;
            Session.getInstance().getFrameDispatcher().onDecodedVideoFrame(renderView.outParameters.getKey(), videoFrame);
        }
    }

}
