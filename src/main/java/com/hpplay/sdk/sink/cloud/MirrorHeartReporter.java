/*
 * Sends periodic mirror-alive reports while a mirror session runs. start() stores the session
 * parameters, resets the frame count and, if the cloud config enables heartbeats for the session's
 * protocol, posts a HeartTask on the handler after the configured interval; HeartTask then reposts
 * itself. The caller keeps size and frame count current, and each report reads them. stop() sends
 * one last report for protocol 103 and removes the pending task.
 */
package com.hpplay.sdk.sink.cloud;

import android.os.Handler;

import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.callback.CastCallback;

public class MirrorHeartReporter {
    private String tag = "MirrorHeart";
    OutParameters outParameters;
    CastCallback sinkInfo;
    int mirrorWidth;
    int mirrorHeight;

    /**
     * Counts frames since the last start(); increaseFrameCount raises it and each report sends the
     * current value.
     */
    int frameCount = 0;
    /**
     * Not reset by start(), so numbering continues across sessions handled by the same reporter.
     */
    int sequence;
    /**
     * Period in milliseconds; replaced by scheduleReport before the first post.
     */
    long heartInterval = 60000;

    /**
     * Created without a Looper argument, so it is bound to the Looper of the thread that
     * constructs the reporter, and every heartbeat runs on that thread.
     */
    Handler handler = new Handler();
    private Runnable heartRunnable = new HeartTask(this);

    public void setSize(int width, int height) {
        mirrorWidth = width;
        mirrorHeight = height;
    }

    public void updateSize(int width, int height) {
        setSize(width, height);
    }

    public void onVideoSizeChanged(int width, int height) {
        setSize(width, height);
    }

    /** The mirror network got slow: the cloud cast link is re-established. */
    public void reconnect() {
        PublicCastClient.getInstanceFromApplication().reconnect();
    }

    public void start(OutParameters outParameters, CastCallback sinkInfo) {
        // Ends any previous session first, which removes a pending heartbeat so two chains never
        // run at once, and for protocol 103 sends that session's last report.
        stop();

        this.sinkInfo = sinkInfo;
        this.outParameters = outParameters;
        this.frameCount = 0;

        Session session = Session.getInstance();

        if (outParameters.protocol == 103) {
            if (session.getCloudConfig().isYimHeartEnabled()) {
                int hearInterval = session.getCloudConfig().getYimHeartInterval();
                SinkLog.i(tag, "startReport " + hearInterval);
                scheduleReport(hearInterval);
            }
        } else {
            if (session.getCloudConfig().isMirrorHeartEnabled()) {
                int hearInterval = session.getCloudConfig().getMirrorHeartInterval();
                SinkLog.i(tag, "startReport " + hearInterval);
                scheduleReport(hearInterval);
            }
        }
    }

    private void scheduleReport(int hearInterval) {
        if (hearInterval > 0) {
            // Config gives seconds; the period is clamped to at least 10 seconds, e.g. 5 becomes
            // 10000 ms and 30 becomes 30000 ms.
            heartInterval = Math.max(10000, hearInterval * 1000);
            handler.postDelayed(heartRunnable, heartInterval);
        } else {
            SinkLog.w(tag, "startReport heartInterval invalid");
        }
    }

    /**
     * Only protocol 103 gets a report on stop; nothing is sent before the first start() because
     * outParameters is still null.
     */
    private void sendReport() {
        if (outParameters != null) {
            if (outParameters.protocol == 103) {
                SinkDataReport.getInstance().reportYimMirrorAlive(outParameters, sinkInfo, frameCount, mirrorWidth, mirrorHeight, sequence++);
            }
        }
    }

    public void stop() {
        sendReport();
        handler.removeCallbacks(heartRunnable);
    }

    public void increaseFrameCount() {
        frameCount++;
    }

}
