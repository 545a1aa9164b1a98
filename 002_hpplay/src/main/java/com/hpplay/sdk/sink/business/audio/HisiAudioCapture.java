package com.hpplay.sdk.sink.business.audio;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Frames of the TV sound captured by the HiSilicon audio library, queued for AudioFrameSender.
 */
public class HisiAudioCapture {
    public final ConcurrentLinkedQueue<AudioFrame2> mFrameList = new ConcurrentLinkedQueue<AudioFrame2>();
    public volatile boolean isCapturing;

    // Called from native code with one frame of payload.
    @SuppressWarnings("unused")
    private void onFrameFromNative(byte[] payload, int size) {
        AudioFrame2 frame = new AudioFrame2();
        frame.data = new byte[size + 12];
        System.arraycopy(payload, 0, frame.data, 12, size);
        frame.size = size;
        mFrameList.offer(frame);
    }
}
