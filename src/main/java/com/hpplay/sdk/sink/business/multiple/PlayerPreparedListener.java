/*
 * Finishes preparation of a MultiplePlayerView's player. It marks the view prepared, notifies the
 * outside listener and media controller, reads the video size and refreshes the display. It also
 * clamps a negative start position to 0, reports the prepare and resumes at the stored position. A
 * source with no duration, no size and playerChoice 1 is then passed to the error handler with
 * code -1010; any other source may trigger the first snapshot.
 */
package com.hpplay.sdk.sink.business.multiple;

import com.hpplay.sdk.sink.player.ILelinkPlayer;
import com.hpplay.sdk.sink.player.OnPreparedListener;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class PlayerPreparedListener implements OnPreparedListener {

    final MultiplePlayerView view;

    PlayerPreparedListener(MultiplePlayerView view) {
        this.view = view;
    }

    @Override
    public void onPrepared(ILelinkPlayer mp) {
        SinkLog.i("MultiplePlayerView", "onPrepared current: " + view.mPlayInfo.position + " duration: " + view.getDuration());
        view.mCurrentState = 2;
        view.mPreparing = false;

        if (view.mPreparedListener != null) {
            view.mPreparedListener.onPrepared(view.mMediaPlayer);
        }

        if (view.mMediaController != null) {
            view.mMediaController.notifyPrepared();
        }

        // Size queries may throw; the exception is logged and the previous size is kept.
        try {
            view.mVideoWidth = mp.getVideoWidth();
            view.mVideoHeight = mp.getVideoHeight();
        } catch (Exception e) {
            SinkLog.w("MultiplePlayerView", e);
        }

        SinkLog.i("MultiplePlayerView", "onPrepared mVideoWidth/mVideoHeight: " + view.mVideoWidth + "/" + view.mVideoHeight );
        view.refreshDisplay();

        if (view.mPlayInfo.position < 0) {
            view.mPlayInfo.position = 0;
        }

        int duration = view.getDuration();
        view.mReporter.reportPrepared(view.mPlayInfo, mp);
        view.resumeAtPosition();

        // The error fires only when all four checks fail, for example duration -1, size 0x0 and
        // playerChoice 1.
        if (duration != -1 || view.mVideoWidth != 0 || view.mVideoHeight != 0
                || view.mPlayInfo.playerChoice != 1) {
            if (!view.mPlayInfo.isAD && view.mSnapShotListener != null) {//广告位不需要截图
                view.mSnapShotListener.onSnapShot(1, null);
            }
        } else {
            view.mErrorHandler.onError(mp, -1010, 0);
        }
    }
}
