/*
 * Runs on its own thread while the capture's isCapturing flag is true. It polls frames from the
 * capture's queue and sends each one's data and size to the session's AudioRouter. A frame polled
 * while no router exists is dropped. The loop ends once capturing stops.
 */
package com.hpplay.sdk.sink.business.audio;

import com.hpplay.sdk.sink.store.Session;

class AudioFrameSender implements Runnable {
    final HisiAudioCapture capture;

    AudioFrameSender(HisiAudioCapture capture) {
        this.capture = capture;
    }

    @Override
    public void run() {
        while (capture.isCapturing) {
            if (!capture.mFrameList.isEmpty()) {
                CapturedAudioFrame frame = capture.mFrameList.poll();
                AudioRouter aop = Session.getInstance().getAudioRouter();
                if (aop != null) {
                    aop.sendAudioData(frame.data, frame.size);
                }
            }
        }
    }
}
