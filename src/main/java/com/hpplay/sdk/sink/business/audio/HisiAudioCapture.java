/*
 * Producer side of the audio path: native code pushes frames into a lock-free queue that another
 * thread drains.
 */
package com.hpplay.sdk.sink.business.audio;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Frames of the TV sound captured by the HiSilicon audio library, queued for AudioFrameSender.
 */
public class HisiAudioCapture {
    public final ConcurrentLinkedQueue<CapturedAudioFrame> mFrameList = new ConcurrentLinkedQueue<CapturedAudioFrame>();
    public volatile boolean isCapturing;

    // Called from native code with one frame of payload.
    @SuppressWarnings("unused")
    private void onFrameFromNative(byte[] payload, int size) {
        CapturedAudioFrame frame = new CapturedAudioFrame();
        // The 12 spare bytes let AudioRouter write its RTP header in place, without copying the
        // frame again.
        frame.data = new byte[size + 12];
        System.arraycopy(payload, 0, frame.data, 12, size);
        frame.size = size;
        mFrameList.offer(frame);
    }
}
