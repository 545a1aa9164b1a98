/*
 * Hosts the view of the external IMediaController from Session inside a BasePlayer and passes each
 * playback callback on to it, recording a status number for each step. attachMediaController must
 * succeed first, because every callback is skipped while mediaController is null. For castType 1
 * with mimeType 102, status changes also slide UiSession's top view in or out and arm a 3000 ms
 * auto-hide message on a Handler. WrapperHandlerCallback turns that message into hideView.
 */
package com.hpplay.sdk.sink.middleware;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.PositionChangeListener;
import com.hpplay.sdk.sink.business.UiSession;
import com.hpplay.sdk.sink.business.controller.MusicPlayController;
import com.hpplay.sdk.sink.business.player.AudioPlayerWrapper;
import com.hpplay.sdk.sink.business.player.BasePlayer;
import com.hpplay.sdk.sink.business.player.IMediaPlayer;
import com.hpplay.sdk.sink.business.player.PlayerView;
import com.hpplay.sdk.sink.feature.mediacontroller.IMediaController;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.FormatUtils;

/**
 * 对上层传入的view进行包装，用来处理自隐藏
 */
@SuppressLint("ViewConstructor")
public class MediaControllerWrapper extends BasePlayer implements PositionChangeListener {
    private static final String TAG = "MediaControllerWrapper";
    private static final int MSG_AUTO_HIDE = 1;
    private static final int AUTO_HIDE_DELAY = 3000;

    private Context context;
    private OutParameters parameters;
    private IMediaController mediaController;
    private IMediaPlayer player;
    /**
     * Last status given to changeViewStatus, starting at 1; it is only read for the transition log
     * line.
     */
    private int viewStatus = 1;
    /**
     * The Handler(Callback) constructor binds to the constructing thread's Looper, so auto-hide
     * runs hideView on that thread.
     */
    private Handler handler = new Handler(new WrapperHandlerCallback(this));

    public MediaControllerWrapper(Context context, OutParameters parameters) {
        super(context, parameters);
        this.context = context;
        this.parameters = parameters;
    }

    /**
     * Reads the controller from Session and returns true only when one exists and its onCreateView
     * gives a non-null view. That view is then added filling this layout, since -1 is
     * MATCH_PARENT.
     */
    public boolean attachMediaController() {
        mediaController = Session.getInstance().mediaController;
        if (mediaController != null) {
            View view = Session.getInstance().mediaController.onCreateView(context, CreateUtils.createPlayInfo(parameters));
            if (view == null) {
                SinkLog.w(TAG, "");
                return false;
            } else {
                SinkLog.i(TAG, "convertMediaController");
                addView(view, new FrameLayout.LayoutParams(-1, -1));
                return true;
            }
        }
        return false;
    }


    @Override
    public void prepare(IMediaPlayer player) {
        if (mediaController != null) {
            this.player = player;
            // The built-in player's own controller is disabled so only the external controller's
            // UI shows. For an audio player, a missing PlayController or MusicPlayController
            // returns early, before onPrepare, with the status unchanged.
            if (player instanceof PlayerView) {
                ((PlayerView) this.player).disableInnerController();
            } else if (player instanceof AudioPlayerWrapper) {
                PlayController playController = UiSession.getInstance().getPlayController();
                if (playController == null) {
                    return;
                }
                MusicPlayController musicController = playController.getMusicController();
                if (musicController == null) {
                    return;
                }
                musicController.disableInnerController();
            }
            mediaController.onPrepare();
            changeViewStatus(2);
        }
    }

    @Override
    public void onPrepared() {
        if (mediaController != null) {
            // Uses the player stored by prepare, so prepare has to run before this.
            mediaController.onPrepared(player.getDuration());
            changeViewStatus(3);
        }
    }

    @Override
    public void pause() {
        if (mediaController != null) {
            mediaController.onPause();
            changeViewStatus(6);
        }
    }

    @Override
    public void start() {
        if (mediaController != null) {
            mediaController.onStart();
            changeViewStatus(4);
        }
    }

    @Override
    public void startBuffering() {
        if (mediaController != null) {
            mediaController.onStartBuffering();
            changeViewStatus(5);
        }
    }

    @Override
    public void stopBuffering() {
        // The status is not changed here, so the auto-hide armed when buffering started still
        // fires.
        if (mediaController != null) {
            mediaController.onStopBuffering();
        }
    }

    @Override
    public void startSeek(int progress) {
    }

    @Override
    public void showSeekIcon(int progress) {

    }

    @Override
    public int getPlayProgress() {
        return 0;
    }

    @Override
    public void stopSeek(int progress) {

    }

    @Override
    public void stop() {
        if (mediaController != null) {
            mediaController.onStop();
            changeViewStatus(9);
            // Cancelling after status 9 keeps an auto-hide armed earlier from firing once playback
            // has stopped.
            handler.removeMessages(MSG_AUTO_HIDE);
        }
    }

    @Override
    public void onVideoSizeChanged(int w, int h) {
        if (mediaController != null) {
            mediaController.onVideoSizeChange(w, h);
        }
    }

    @Override
    public void updateShowProgress(int cachePosition) {

    }

    @Override
    public void updateLoadingText() {

    }

    private void changeViewStatus(int status) {
        SinkLog.i(TAG, "changeViewStatus status " + FormatUtils.formatStatus(viewStatus) + " to " + FormatUtils.formatStatus(status));
        viewStatus = status;
        // The status is recorded for every cast, but top-view animation only applies when castType
        // is 1 and mimeType is 102.
        if (!(parameters.castType == 1 && parameters.mimeType == 102)) {
            return;
        }
        // start (4) and pause (6) show the view and arm a 3000 ms hide. Buffering (5) only re-arms
        // the timer, 9 hides at once, 7 shows without a timer, and 2 and 3 fall to default.
        switch (status) {
            case 4:
                showView();
                scheduleAutoHide();
                break;
            case 9:
                hideView();
                break;
            case 5:
                scheduleAutoHide();
                break;
            case 6:
                showView();
                scheduleAutoHide();
                break;
            case 7:
                showView();
                break;
            default:
                break;
        }
    }

    private void scheduleAutoHide() {
        // Removing first restarts the countdown, so repeated calls leave a single pending hide.
        handler.removeMessages(MSG_AUTO_HIDE);
        handler.sendMessageDelayed(handler.obtainMessage(MSG_AUTO_HIDE), AUTO_HIDE_DELAY);
    }

    final void hideView() {
        View topView = UiSession.getInstance().getTopView();
        if (topView != null) {
            // Moves the view up by its height plus scaleToScreenInt(23). For example, a height of
            // 60 with a scaled margin of 23 gives translationY -83.
            animateTranslationY(topView, 0, 0 - topView.getHeight() - SinkUtils.scaleToScreenInt(23));
        }
    }

    private void showView() {
        View topView = UiSession.getInstance().getTopView();
        if (topView != null) {
            animateTranslationY(topView, 0 - topView.getHeight() - SinkUtils.scaleToScreenInt(23), 0);
        }
        // Cancels any pending hide, which is why cases 4 and 6 call scheduleAutoHide after
        // showView.
        handler.removeMessages(MSG_AUTO_HIDE);
    }

    @Override
    public void onChangePosition(int position) {

    }

    private void animateTranslationY(View view, float from, float to) {
        // Animates over 300 ms from the view's current translationY to the target value.
        view.animate().translationY(to).setDuration(300).start();
    }

}
