/*
 * Reacts to info codes from a PlayerView's player by reading and writing the view's package fields
 * directly, so it shares the view's playback state. Each event first goes to the view's own info
 * listener, then its code picks one case. The two buffering codes flip the buffering flag and
 * controller state and, for cloud casts, tell the session's cloud listener. The end of buffering
 * restarts playback only when no seek drag, patch-ad web view or cast refusal holds it. Other
 * codes post a handler message, show a toast, set a decode or surface flag, or raise an error on
 * some devices.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.business.ads.bridge.ProcessVideoPatchAD;
import com.hpplay.sdk.sink.business.widget.SinkToastUtil;
import com.hpplay.sdk.sink.config.DeviceFeature;
import com.hpplay.sdk.sink.player.ILelinkPlayer;
import com.hpplay.sdk.sink.player.InfoListener;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;

/**
 * Updates state, then always returns true, so the info is marked handled.
 */
class PlayerInfoListener implements InfoListener {

    /**
     * The owning view; its fields are changed in place, so every effect of this listener shows up
     * in the view's state.
     */
    final PlayerView playerView;

    PlayerInfoListener(PlayerView playerView) {
        this.playerView = playerView;
    }


    @Override
    public boolean onInfo(ILelinkPlayer mp, int what, int extra) {
        SinkLog.i("PlayerView", "onInfo: what/extra: " + what + "/" + extra);
        // The view's listener runs before the switch, so it also sees codes ignored below; its
        // return value is discarded.
        if (playerView.mOnInfoListener != null) {
            playerView.mOnInfoListener.onInfo(mp, what, extra);
        }
        switch (what) {
            case 21: {
                if (playerView.mHandler != null) {
                    // Code 21 only posts message 3; with no handler the event is dropped.
                    playerView.mHandler.sendEmptyMessage(3);
                }
                break;
            }

            case 265: {
                SinkLog.w("PlayerView", "onInfo: 4k video, ali can not play");
                SinkToastUtil.showMessage(playerView.mContext, Resource.getString("unsupported_4k"), 1);
                break;
            }

            // buffering start
            case 701: {
                // The buffering flag is set even without a media controller, while state code 4
                // and the cloud callback need one.
                playerView.mBuffering = true;
                if (playerView.mPlayerController != null) {
                    playerView.mPlayerController.onBufferingStart();
                }
                if (playerView.mMediaController != null) {
                    playerView.mCurrentState = 4;
                    playerView.mMediaController.showBuffering();
                    if (playerView.isCloudCast()) {
                        SinkLog.i("PlayerView", "onInfo onStartBuffering");
                        // The player's extra value is passed through unchanged, keyed by the
                        // current cast's key.
                        Session.getInstance().cloudCastListener.onStartBuffering(playerView.mPlayInfo.getKey(), extra);
                    }
                }
                break;
            }

            // buffering end
            case 702: {
                playerView.mBuffering = false;
                if (playerView.mMediaController != null) {
                    playerView.mCurrentState = 3;
                    playerView.mMediaController.hideBuffering();
                    if (playerView.isCloudCast()) {
                        SinkLog.i("PlayerView", "onInfo onStopBuffering");
                        Session.getInstance().cloudCastListener.onStopBuffering(playerView.mPlayInfo.getKey(), extra);
                    }
                }

                // 如果处于拖动状态则直接暂停留在当前画面
                if (playerView.mSeeking) {
                    SinkLog.i("PlayerView", "mInfoListener pause player because isDragging now");
                    playerView.pause();
                } else {

                    // Two checks in order, web view first and then cast permission; either one
                    // leaves the player as it is.
                    ProcessVideoPatchAD videoPatchAd = Session.getInstance().getAdBridge().getVideoPatchAd();
                    if (videoPatchAd != null && videoPatchAd.getVipWebView() != null) {
                        SinkLog.i("PlayerView", "mInfoListener BUFFERING end can't start,because VipAuthWebView is showing");
                        // This break leaves the whole switch, so start is skipped and the method
                        // returns true.
                        break;
                    }
                    // When isAllowCast is false for this cast, playback stays stopped after
                    // buffering.
                    boolean flag = Session.getInstance().getControlClient().isAllowCast(playerView.mPlayInfo);
                    if (!flag) {
                        SinkLog.w("PlayerView", "now is not allow cast");
                        break;
                    }
                    playerView.start();
                }
                break;
            }

            case 900: {
                // Only player type 3 sets the soft-decode flag; other types ignore code 900.
                if (playerView.getPlayerType() == 3) {
                    playerView.mSoftDecode = true;
                }
                break;
            }

            case 20001: {
                if (playerView.getPlayerType() == 3) {
                    SinkLog.w("PlayerView", "onInfo mirror use hisi surface");
                    // Clearing the ready flag makes the view treat its surface as not ready.
                    playerView.mSurfaceReady = false;
                }
                break;
            }

            // handled as a playback error on Letv devices
            case 268374017:
            case 268378113: {
                if (DeviceFeature.isLetv()) {
                    if (playerView.mErrorListener != null) {
                        // The error carries -1010 and reports mMediaPlayer rather than the player
                        // that sent the info.
                        playerView.mErrorListener.onError(playerView.mMediaPlayer, -1010, 0);
                    }
                }
                break;
            }

            default:
                break;
        }
        // Reached by every case, including break-outs and unknown codes.
        return true;
    }

}
