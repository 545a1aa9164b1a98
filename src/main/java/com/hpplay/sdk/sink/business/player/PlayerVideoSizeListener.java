/*
 * Reacts to each video size reported by the decoder by updating a PlayerView's fields and the UI
 * around it. In texture mode it requests portrait or landscape for the activity from the aspect.
 * It then stores the size, refreshes the display, rotates once when the landscape flag changed,
 * hides the loading layer, and forwards the size to the outer listener and the media controller.
 * On cloud cast it also builds a PlayInfo from the play info and the new size and reports it to
 * the session.
 */
package com.hpplay.sdk.sink.business.player;

import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.view.View;

import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UiSession;
import com.hpplay.sdk.sink.feature.PlayInfo;
import com.hpplay.sdk.sink.player.ILelinkPlayer;
import com.hpplay.sdk.sink.player.OnVideoSizeChangedListener;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Updates orientation, display size and listeners whenever the decoder reports a new video size.
 */
class PlayerVideoSizeListener implements OnVideoSizeChangedListener {

    final PlayerView playerView;

    PlayerVideoSizeListener(PlayerView playerView) {
        this.playerView = playerView;
    }


    @Override
    public void onVideoSizeChanged(ILelinkPlayer mediaPlayer, int curWidth, int curHeight) {
        SinkLog.i("PlayerView", "onVideoSizeChanged: w/h: " + curWidth + "/" + curHeight);
        // The flag from before this report, compared after refreshDisplay to decide whether to
        // rotate.
        boolean isLandScape = playerView.mIsLandscape;
        // 横竖屏切换
        if (playerView.isTextureMode()) {
            // Square video counts as landscape.
            if (curWidth < curHeight) {
                playerView.mIsLandscape = false;
                UiSession.getInstance().getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                UiSession.getInstance().getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                playerView.mIsLandscape = true;
            }
            // Keeps the animation's orientation in step with the new flag.
            if (playerView.mVideoAnimation != null) {
                playerView.mVideoAnimation.setLandscape(playerView.mIsLandscape);
            }
        }
        playerView.mVideoWidth = curWidth;
        playerView.mVideoHeight = curHeight;
        // reset the retry count for d.pcs.baidu.com streams once a valid video size is known
        if (playerView.mVideoWidth > 0 && playerView.mVideoHeight > 0 &&
                !TextUtils.isEmpty(playerView.mPlayInfo.url) &&
                playerView.mPlayInfo.url.contains("d.pcs.baidu.com")) {
            playerView.mRetryCount = 0;
        }

        // Runs after the new width and height are stored on the view.
        playerView.refreshDisplay();
        SinkLog.i("PlayerView", "onVideoSizeChanged: pre: " + isLandScape + "/" + playerView.mIsLandscape);
        /**
         * 当使用surfaceView的时候 且surface没有渲染过 重新渲染
         * 只在横竖屏变化时才旋转视频
         */
        if ((playerView.isTextureMode() || !playerView.mRendering && playerView.mVideoWidth >= 0 && playerView.mVideoHeight >= 0) && isLandScape != playerView.mIsLandscape) {
            // Because && binds tighter than ||, this runs when (texture mode, or not yet rendered
            // with a non-negative size) and the orientation changed. E.g. in texture mode,
            // landscape before and 720x1280 now: the flag turns false and differs from the saved
            // value, so the video is rotated once with type 1 and no delay, and mRendering is set.
            playerView.rotateVideoInternal(1, 0L, false);
            playerView.mRendering = true;
        }

        //第一次 移除加载中的图层
        if (playerView.mInnerView != null && playerView.mInnerView.getVisibility() == View.VISIBLE) {
            // Once hidden here, later reports skip this unless the layer is shown again.
            playerView.mInnerView.setVisibility(View.GONE);
        }
        if (playerView.mOnVideoSizeListener != null) {
            playerView.mOnVideoSizeListener.onVideoSizeChanged(mediaPlayer, curWidth, curHeight);
        }

        if (playerView.mMediaPlayer != null && playerView.mMediaController != null) {
            // The controller is told the size only while a media player is set.
            playerView.mMediaController.setVideoSize(curWidth, curHeight);
        }

        if (playerView.isCloudCast()) {
            // 上报云投屏播放准备就绪
            PlayInfo playInfo = new PlayInfo();
            PlayController playController = UiSession.getInstance().getPlayController();
            // videoCodec keeps its default when there is no play controller.
            if (playController != null) {
                SinkLog.i("PlayerView", "onPrepared codec:" + playController.isFixerReady());
                playInfo.videoCodec = playController.isFixerReady();
            }
            playInfo.url = playerView.mPlayInfo.url;
            playInfo.mediaTitle = playerView.mPlayInfo.mediaTitle;
            playInfo.key = playerView.mPlayInfo.getKey();
            playInfo.protocol = playerView.mPlayInfo.protocol;
            // Width and height are stored as reported by the decoder.
            playInfo.height = curHeight;
            playInfo.width = curWidth;
            playInfo.duration = mediaPlayer.getDuration();
            Session.getInstance().cloudCastListener.onVideoSizeChange(playInfo.key, playInfo);
        }
    }

}
