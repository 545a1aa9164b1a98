/*
 * Routes numeric messages to a MirrorTipView: 1 hides the tip animation, 2 hides the PIN code and
 * 3 shows a weak-network toast. Every case returns false, so the Handler's own handleMessage still
 * runs afterwards.
 */
package com.hpplay.sdk.sink.business.view;

import android.os.Handler;
import android.os.Message;

import com.hpplay.sdk.sink.business.widget.SinkToastUtil;
import com.hpplay.sdk.sink.store.Preference;

class MirrorTipHandler implements Handler.Callback {
    final MirrorTipView tipView;

    MirrorTipHandler(MirrorTipView tipView) {
        this.tipView = tipView;
    }

    @Override // android.os.Handler.Callback
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 1:
                tipView.hideTipAnimation();
                return false;
            case 2:
                tipView.hidePinCode();
                return false;
            case 3:
                // Picks the toast text by the stored weak-network interval: exactly 60 selects the
                // 60 text, and any other value selects the 30 text.
                if (Preference.getInstance().getWeakNetInterval() == 60) {
                    SinkToastUtil.showResourceToast(tipView.context, "de_weak_60", SinkToastUtil.mode);
                    return false;
                }
                SinkToastUtil.showResourceToast(tipView.context, "de_weak_30", SinkToastUtil.mode);
                return false;
            default:
                return false;
        }
    }
}
