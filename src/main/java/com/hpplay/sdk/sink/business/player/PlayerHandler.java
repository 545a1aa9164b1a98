/*
 * Dispatches PlayerView's delayed messages on the handler thread. Code 1 reports a play error with
 * the full message, code 2 handles the loading timeout, and code 3 shows the "change_soft" toast.
 */
package com.hpplay.sdk.sink.business.player;

import android.os.Handler;
import android.os.Message;

import com.hpplay.sdk.sink.business.widget.SinkToastUtil;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;

class PlayerHandler implements Handler.Callback {
    final PlayerView playerView;

    PlayerHandler(PlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public boolean handleMessage(Message msg) {
        SinkLog.i("PlayerView", "handleMessage: " + msg.what);
        switch (msg.what) {
            case 1:
                playerView.onPlayError(msg);
                break;
            case 2:
                playerView.onLoadingTimeout();
                break;
            case 3:
                // The text comes from the string resource "change_soft", shown in the toast mode
                // currently set on SinkToastUtil.
                SinkToastUtil.showMessage(playerView.mContext, Resource.getString("change_soft"), SinkToastUtil.mode);
                break;
        }
        // False lets the Handler's own handleMessage also run.
        return false;
    }

}
