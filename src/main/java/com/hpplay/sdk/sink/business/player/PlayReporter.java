/*
 * Reports a player's events to the protocol side through a ProtocolSender; pause and stop reports
 * also call ServerTaskManager's pauseTelemetry. A seeking flag is the shared state: reportSeek
 * sets it, and while it is set, further seek, start and pause reports are dropped, until
 * reportSeekPosition or reportPrepared clears it. Duration is sent only for casts that are not ads
 * and have castType 1.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.player.ILelinkPlayer;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/*
 *  负责事件上报，适配播放器和其他模块
 */
public class PlayReporter {
    private final String TAG = "ProtocolProcessor";
    /**
     * True from a reported seek start until its completion or the next prepare.
     */
    private boolean seeking = false;
    private ProtocolSender sender;

    public PlayReporter() {
        sender = new ProtocolSender();
    }

    /**
     * A reopen is reported as a seek start at the given duration, so it also sets seeking.
     */
    public void reportReopen(OutParameters parameters, int duration) {
        reportSeek(parameters.getKey(), duration);
    }

    public void reportPrepared(OutParameters parameters, ILelinkPlayer lLelinkPlayer) {
        int duration = lLelinkPlayer.getDuration();
        reportVolume(parameters.getKey());
        // A prepare during a seek clears the flag; with protocol 2 the duration is then withheld,
        // while other protocols still get it.
        if (seeking) {
            SinkLog.i(TAG, "onPrepared duration msg ignore, isSeeking");
            seeking = false;
            if (parameters.protocol != 2) {
                setDuration(parameters, duration);
            }

        } else {
            setDuration(parameters, duration);
        }
    }
    private void setDuration(OutParameters parameters, int duration) {
        if (!parameters.isAD && parameters.castType == 1) {
            SinkLog.i(TAG, "onPrepared setDuration");
            sender.setDuration(parameters.getKey(), duration);
        }
    }

    public void setInfo(String key, int what, int extra) {
        SinkLog.i(TAG, "setInfo");
        sender.setInfo(key, what, extra);
    }

    public void reportPause(String key) {
        if (seeking) {
            SinkLog.i(TAG, "pause msg ignore, isSeeking");
        } else {
            SinkLog.i(TAG, "pause");
            sender.pause(key);
            ServerTaskManager.getInstance().pauseTelemetry();
        }
    }

    public void reportStart(String key) {
        if (seeking) {
            SinkLog.i(TAG, "start msg ignore, isSeeking");
        } else {
            SinkLog.i(TAG, "start");
            sender.start(key);
            ServerTaskManager.getInstance().pauseTelemetry();
        }
    }

    public void reportSeek(String key, int position) {
        if (seeking) {
            SinkLog.i(TAG, "seekStart msg ignore, isSeeking");
        } else {
            SinkLog.i(TAG, "seekStart");
            seeking = true;
            sender.seekStart(key, position);
        }
    }

    public void reportSeekPosition(String key, int position) {
        SinkLog.i(TAG, "seekComplete");
        seeking = false;
        sender.seekComplete(key, position);
    }

    public void reportVolume(String key) {
        SinkLog.i(TAG, "updateVolume");
        sender.updateVolume(key);
    }

    /**
     * Sends nothing to the sender; stop messages go through stop(key, byUser).
     */
    public void reportStop(String key) {
        SinkLog.i(TAG, "stop without protocol msg");
        ServerTaskManager.getInstance().pauseTelemetry();
    }

    public void stop(String key, boolean byUser) {
        sender.stop(key, byUser);
    }

    public void reportEnd(String key) {
        sender.complete(key);
    }

    public void reportError(String key, int what, int extra) {
        sender.setError(key, what, extra);
    }

    /**
     * A mute change is a volume change for the sender.
     */
    public void reportMute(String key, boolean mute) {
        // The mute flag is not forwarded; the sender only learns that the volume changed.
        reportVolume(key);
    }
}
