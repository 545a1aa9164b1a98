/*
 * Implements IRotateControl by forwarding rotate and scale requests to the PlayController in
 * UiSession. The controller is looked up on each call rather than cached, and its result is
 * returned unchanged.
 */
package com.hpplay.sdk.sink.middleware;

import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UiSession;
import com.hpplay.sdk.sink.feature.IRotateControl;
import com.hpplay.sdk.sink.feature.RotateBean;
import com.hpplay.sdk.sink.feature.ScaleBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class OutsideRotateControl implements IRotateControl {
    private final String tag;

    public OutsideRotateControl() {
        tag = "OutsideRotateControl";
    }

    @Override
    public int rotate(RotateBean bean) {
        PlayController playController = UiSession.getInstance().getPlayController();
        if (playController == null) {
            SinkLog.w(tag, "rotate ignore");
            // -1 tells the caller no play controller existed, so nothing was rotated; scale below
            // does the same.
            return -1;
        }
        int res = playController.rotateVideo(bean);
        return res;
    }

    @Override
    public int scale(ScaleBean bean) {
        PlayController playController = UiSession.getInstance().getPlayController();
        if (playController == null) {
            SinkLog.w(tag, "scale ignore");
            return -1;
        }
        int res = playController.scaleVideo(bean);
        return res;
    }
}
