/*
 * Hands mirror loading to the shared pop business entity, only logs a request to stop a mirror,
 * and records a size update as the global screen size.
 */
package com.hpplay.sdk.sink.middleware.outsidepopwindow;

import android.content.Context;
import android.widget.FrameLayout;

import com.hpplay.sdk.sink.business.PopBusinessEntity;
import com.hpplay.sdk.sink.popwindow.IPopWindowControl;
import com.hpplay.sdk.sink.util.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;

public class OutsidePopWindowControl implements IPopWindowControl{
    private final String logTag = "OutsideMultipleLoader";
    @Override
    public void loadMirror(String key, Context context, FrameLayout view) {
        SinkLog.i(logTag, "loadMirror "+ key);
        PopBusinessEntity.getInstance().loadMirror(key, context, view);
    }

    @Override
    public void stopMirror(String key, Context context, FrameLayout view) {
        // No teardown happens here; the call is logged and nothing else.
        SinkLog.i(logTag, "stopMirror "+ key);
    }

    @Override
    public void updateSize(int width, int height) {
        SinkLog.i(logTag, "updateSize width:"+width +", height:"+height);
        SinkUtils.setScreenSize(width, height);
    }
}
