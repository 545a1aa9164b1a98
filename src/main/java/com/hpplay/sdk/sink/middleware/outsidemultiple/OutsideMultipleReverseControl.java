/*
 * Forwards reverse playback commands, logging each call and passing it through to the target set
 * by setTarget. Without a target, start, pause and stop return false, duration and position return
 * 0, and the seek and volume calls do nothing.
 */
package com.hpplay.sdk.sink.middleware.outsidemultiple;

import com.hpplay.sdk.sink.multiple.IMultipleReverseControl;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class OutsideMultipleReverseControl implements IMultipleReverseControl {
    private final String logTag = "OutsideMultipleReverseControl";
    /**
     * Replaced wholesale by setTarget; null is allowed and switches every method to its fallback
     * result.
     */
    private IMultipleReverseControl target;

    public void setTarget(IMultipleReverseControl control) {
        this.target = control;
    }

    @Override
    public boolean start(String key) {
        SinkLog.i(logTag, "start "+target);
        return target == null ? false : target.start(key);
    }

    @Override
    public boolean pause(String key) {
        SinkLog.i(logTag, "pause "+target);
        return target == null ? false : target.pause(key);
    }

    @Override
    public boolean stop(String key) {
        SinkLog.i(logTag, "stop "+target+"\n key:"+key);
        return target == null ? false : target.stop(key);
    }

    @Override
    public int getDuration(String key) {
        SinkLog.i(logTag, "getDuration "+target);
        // 0 rather than -1 is the no-target result here, so callers cannot tell a missing target
        // from a zero duration.
        return target == null ? 0 : target.getDuration(key);
    }

    @Override
    public int getCurrentPosition(String key) {
        SinkLog.i(logTag, "getCurrentPosition "+target);
        return target == null ? 0 : target.getCurrentPosition(key);
    }

    @Override
    public void seekTo(String key, int msec) {
        SinkLog.i(logTag, "seekTo "+target);
        if (target != null) {
            // msec is forwarded as given, with no unit conversion.
            target.seekTo(key, msec);
        }
    }

    @Override
    public void setVolume(String key, int v) {
        SinkLog.i(logTag, "setVolume "+target);
        if (target != null) {
            target.setVolume(key, v);
        }
    }

    @Override
    public void raiseVolume(String key) {
        SinkLog.i(logTag, "raiseVolume "+target);
        if (target != null) {
            target.raiseVolume(key);
        }
    }

    @Override
    public void lowerVolume(String key) {
        SinkLog.i(logTag, "lowerVolume "+target);
        if (target != null) {
            target.lowerVolume(key);
        }
    }
}
