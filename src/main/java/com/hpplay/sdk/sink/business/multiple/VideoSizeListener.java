/*
 * Handles video size changes for a MultiplePlayerView. It stores the new width and height on the
 * view, refreshes the display and forwards the change to the view's listener and media controller.
 * It then reports the size to ServerTaskManager in a CastInfo of type 103 with code 0.
 */
package com.hpplay.sdk.sink.business.multiple;

import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.player.ILelinkPlayer;
import com.hpplay.sdk.sink.player.OnVideoSizeChangedListener;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;

class VideoSizeListener implements OnVideoSizeChangedListener {

    final MultiplePlayerView view;

    VideoSizeListener(MultiplePlayerView view) {
        this.view = view;
    }

    @Override
    public void onVideoSizeChanged(ILelinkPlayer mp, int width, int height) {
        SinkLog.i("MultiplePlayerView", "onVideoSizeChanged: w/h: " + width + "/" + height);
        // The size is stored before refreshDisplay so the refresh uses the new dimensions.
        view.mVideoWidth = width;
        view.mVideoHeight = height;
        view.refreshDisplay();

        if (view.mVideoSizeListener != null) {
            view.mVideoSizeListener.onVideoSizeChanged(mp, width, height);
        }

        // The controller is told only when a media player also exists.
        if (view.mMediaPlayer != null && view.mMediaController != null) {
            view.mMediaController.notifyVideoSize(width, height);
        }

        CastInfo castInfo = CreateUtils.createCastInfo(view.mPlayInfo, 103);
        castInfo.sizeInfo = new CastInfo.SizeInfo();
        castInfo.sizeInfo.width = width;
        castInfo.sizeInfo.height = height;
        ServerTaskManager.getInstance().onCast(0, castInfo);
    }
}
