/*
 * Drains MirrorProxy's queue of fixed-size audio blocks into its audio player while the proxy's
 * isStartAudio flag stays true, passing mime type 101 and a pts of -1 for every block.
 */
package com.hpplay.sdk.sink.mirror;

import com.hpplay.common.log.LeLog;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class AudioRenderTask implements Runnable {

    final MirrorProxy proxy;

    AudioRenderTask(MirrorProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public void run() {
        while (proxy.isStartAudio) {
            if (proxy.mAudioFrameList.size() > 0) {
                try {
                    byte[] temp = proxy.mAudioFrameList.take();
                    // A block taken while no audio player is set is dropped, not put back. An
                    // interrupt from cancelling the task is logged, and the loop goes on checking
                    // the flag.
                    if (proxy.mAudioPlayer != null) {
                        proxy.mAudioPlayer.setFrameData(101, temp, temp.length, -1L);
                    } else {
                        SinkLog.i("MirrorProxy", "setFrameData audio ignore");
                    }
                } catch (InterruptedException e) {
                    LeLog.w("MirrorProxy", "startAudioRender Interrupted");
                } catch (Exception e) {
                    LeLog.w("MirrorProxy", e);
                }
            }
        }
        LeLog.i("MirrorProxy", "startAudioRender mCloudMirrorThread run end");
    }
}
