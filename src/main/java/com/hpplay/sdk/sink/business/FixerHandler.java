/*
 * Handler on the given looper that turns message code 1 into a toast. The text comes from the
 * message object and the context from the fixer. Other message codes are ignored.
 */
package com.hpplay.sdk.sink.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.hpplay.sdk.sink.business.widget.SinkToastUtil;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class FixerHandler extends Handler {

    final VideoFixer fixer;

    FixerHandler(VideoFixer fixer, Looper looper) {
        super(looper);
        this.fixer = fixer;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                // A failing toast, or a null obj whose toString throws, is logged as a warning
                // instead of escaping the looper.
                try {
                    SinkToastUtil.showMessage(fixer.context, msg.obj.toString(), SinkToastUtil.mode);
                } catch (Exception e) {
                    SinkLog.w("VideoFixer", e);
                }
                break;
        }
    }
}
