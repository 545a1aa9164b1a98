/*
 * Unlike CaptureFrameCallback, reports pixel format and buffer size instead of width and height.
 */
package com.hpplay.sdk.sink.player;

import java.nio.ByteBuffer;

/**
 * Receives frames from the native texture capture.
 */
public interface CaptureFrameListener {
    void onCaptureFrame(ByteBuffer byteBuffer, int pixelFormat, int bufferSize, long pts);
}
