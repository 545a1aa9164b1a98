/*
 * Width and height are the renderer's capture size, not values read from the buffer.
 */
package com.hpplay.sdk.sink.player;

import java.nio.ByteBuffer;

/**
 * Receives frames captured from the GL renderer, with the capture size.
 */
public interface CaptureFrameCallback {
    void onCaptureFrame(ByteBuffer byteBuffer, int width, int height, long pts);
}
