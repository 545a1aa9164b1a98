/*
 * Handles player errors for a PlayerView. TCL devices ignore one specific code. Any other error
 * marks the view failed, saves the controller's positive rate into mPlayInfo.position, and
 * releases the player. It then schedules one delayed message 1 that carries the error codes.
 * Mirror playback, ads without ffmpeg, and code -5003 on Letv or Gimi devices set mRetryCount to 3
 * and drop pending messages.
 */
package com.hpplay.sdk.sink.business.player;

import android.os.Message;

import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UiSession;
import com.hpplay.sdk.sink.config.DeviceFeature;
import com.hpplay.sdk.sink.nativeloader.LibLoader;
import com.hpplay.sdk.sink.player.ErrorListener;
import com.hpplay.sdk.sink.player.ILelinkPlayer;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class PlayerErrorListener implements ErrorListener {
    final PlayerView playerView;

    PlayerErrorListener(PlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public boolean onError(ILelinkPlayer mediaPlayer, int what, int extra) {
        SinkLog.w("PlayerView", "onError: what/extra: " + what + "/" + extra);
        // Returns false without changing state or scheduling anything, so the error counts as
        // unhandled.
        if (what == 8 && extra == 0 &&
                DeviceFeature.isTclDevice(playerView.mContext)) {
            SinkLog.i("PlayerView", "onError TCLDevice ignore what：" + what + " extra：" + extra);
            return false;
        }
        playerView.mCurrentState = -1;

        PlayController controller = UiSession.getInstance().getPlayController();
        if (controller != null) {
            int position = controller.getPlayerRate();
            SinkLog.i("PlayerView", "onError position:" + position);
            // Only a positive value replaces mPlayInfo.position; 0 or less keeps the stored
            // position.
            if (position > 0) {
                SinkLog.i("PlayerView", "onError reset currentPosition to PlayInfo position");
                playerView.mPlayInfo.position = position;
            }
        }
        playerView.releasePlayer();
        // 当前报了镜像错误 不再重试
        if (playerView.mPlayInfo.playerChoice == 3
                || (playerView.mPlayInfo.isAD && !LibLoader.isFfmpegExists(playerView.mContext))) {
            SinkLog.w("PlayerView", "onError: mirror stop");
            // Sets mRetryCount to 3 and removes any pending message 1.
            playerView.mRetryCount = 3;
            playerView.mHandler.removeMessages(1);
        }
        // -5003 on Letv or Gimi devices is handled like the case above.
        if (extra == -5003 && (DeviceFeature.isLetv() || DeviceFeature.isGimi())) {
            SinkLog.w("PlayerView", "onError: play error");
            playerView.mRetryCount = 3;
            playerView.mHandler.removeMessages(1);
        }
        // After the removals above, hasMessages is false, so a fresh message is posted in those
        // cases too, now with mRetryCount at 3.
        boolean isRetry = !playerView.mHandler.hasMessages(1);
        if (isRetry) {
            Message msg = playerView.mHandler.obtainMessage();
            msg.what = 1;
            msg.arg1 = what;
            msg.arg2 = extra;
            // arg1/arg2 carry what/extra to the handler after 250 ms; for example, what 1 with
            // extra -5003 arrives as arg1 1 and arg2 -5003.
            playerView.mHandler.sendMessageDelayed(msg, 250);
        }
        // Every error that gets past the TCL check is reported as handled.
        return true;
    }
}
