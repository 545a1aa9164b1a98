/*
 * Holds a pending cast (what 1) until UiSession reports state 0 or 4, then hands it to the
 * control's listener. Otherwise it reposts itself every 200 ms, with arg1 counting attempts and
 * arg2 and obj carried along for onCast.
 */
package com.hpplay.sdk.sink.middleware;

import android.os.Handler;
import android.os.Message;

import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.business.UiSession;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.FormatUtils;

class ReverseCastHandlerCallback implements Handler.Callback {
    final OutsideReverseControl control;

    ReverseCastHandlerCallback(OutsideReverseControl control) {
        this.control = control;
    }

    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1: // delayed cast message
                int n = msg.arg1;
                int state = UiSession.getInstance().getState();
                SinkLog.i("AD_OutsideReverseControl", "WHAT_DELAY_CAST " + FormatUtils.formatCastState(state) + " " + n + " " + control.mApiServerListener);
                // The counter caps the wait. If the first message carries 0, the tenth repost (n =
                // 10) delivers after about 2000 ms whatever the state.
                if (state == 0 || state == 4 || n >= 10) {
                    // With no listener, the message is dropped without a repost and delayedCast is
                    // kept.
                    if (control.mApiServerListener != null) {
                        control.mApiServerListener.onCast(msg.arg2, (CastInfo) msg.obj);
                        control.delayedCast = null;
                    }
                } else {
                    // Removing first leaves exactly one pending retry.
                    control.handler.removeMessages(1);
                    Message newMsg = control.handler.obtainMessage(1, msg.arg1 + 1, msg.arg2, msg.obj);
                    control.handler.sendMessageDelayed(newMsg, 200);
                }
                break;
            default:
                break;
        }
        return false;
    }
}
