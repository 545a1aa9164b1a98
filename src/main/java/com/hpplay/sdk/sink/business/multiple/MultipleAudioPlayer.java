/*
 * Plays one cast audio stream through a LelinkPlayer and reports its lifecycle to the protocol
 * control callback, the dispatch helper and cast data reports. startMusicPlayer resets all
 * per-play flags, registers this instance under the play key, and either defers the start
 * (retryLater) or sets the data source, attaches listeners and calls prepareAsync under a
 * 60-second timeout. A deferred start is resumed by bindController or onMirrorUIStart, which
 * restart with retry disabled. The shared Session.audioState is the state the other methods check:
 * 0 idle, 1 preparing, -1 failed, 3 playing, 4 paused. updatePlayState is the single teardown
 * path, guarded by isStop, and runs at most once per start.
 */
package com.hpplay.sdk.sink.business.multiple;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.hpplay.sdk.sink.business.UiSession;
import com.hpplay.sdk.sink.business.controller.MusicPlayController;
import com.hpplay.sdk.sink.business.player.AbstractMusicPlayer;
import com.hpplay.sdk.sink.business.widget.SinkToastUtil;
import com.hpplay.sdk.sink.cloud.CastDataReport;
import com.hpplay.sdk.sink.config.DeviceFeature;
import com.hpplay.sdk.sink.player.ILelinkPlayer;
import com.hpplay.sdk.sink.player.LelinkPlayer;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.TimeOutCheckUtil;
import com.hpplay.sdk.sink.util.TimeOutListener;

public class MultipleAudioPlayer extends AbstractMusicPlayer {
    private final String logTag = "MultipleAudioPlayer";

    private final int retryDelay = 1 * 1000;
    private final int checkInterval = 1 * 1000;
    private final int maxWaitTime = 60 * 1000;
    private final int prepareDelay = 2 * 1000;
    private final int pollInterval = 2 * 1000;
    private final int maxRetry = 1;

    private BridgeContext protocolManager;
    Context context;
    OutParameters playInfo;

    private String playKey;

    MusicPlayController musicController;

    private boolean isStop = false;
    boolean prepared = false;
    private boolean started = false;
    private boolean paused = false;
    private boolean errorReported;
    private boolean reportSuccess = false;
    private boolean retryLater = false;

    ILelinkPlayer player;
    TimeOutCheckUtil timer = TimeOutCheckUtil.getInstance();
    Session session = Session.getInstance();
    Handler handler = new Handler(new AudioMessageCallback(this));

    /**
     * Read only at teardown, where 3 or 4 make the stop report status 1 and reason -1 before
     * notifyStop; reset to 0 on each start.
     */
    int playState = 0;

    public MultipleAudioPlayer(Context context) {
        this.context = context;
        this.protocolManager = Session.getInstance().protocolParams;
    }

    public void start(OutParameters out) {
        startMusicPlayer(out, true);
    }

    /**
     * needRetry is true only from start(); the resumed starts pass false, so device deferral is
     * skipped and a setDataSource failure becomes a reported error instead of another deferral.
     */
    void startMusicPlayer(OutParameters out, boolean needRetry) {
        SinkLog.i(logTag, "startMusicPlayer");
        playInfo = out;
        isStop = false;
        prepared = false;
        started = false;
        paused = false;
        reportSuccess = false;
        retryLater = false;
        playState = 0;
        playKey = playInfo.getKey();
        playInfo.playerChoice = 2;
        player = new LelinkPlayer(context, playInfo);
        // Registered under the key before any deferral, so reverse control calls can reach this
        // instance while the start is still pending.
        protocolManager.reverseControls.put(playInfo.getKey(), this);
        // Type 2 casts are deferred on devices flagged by isAudioPlayWaitActivity, other casts on
        // devices flagged by isMusicPlayDelay; in both cases the player exists but has no data
        // source yet, and isPlaying reports true meanwhile.
        if (playInfo.castType == 2) {
            if (needRetry && DeviceFeature.isAudioPlayWaitActivity(context)) {
                SinkLog.w(logTag, "startPlayer later, " + session.getModel() + " must play audio foreground ");
                retryLater = true;
                return;
            }
        } else {
            if (needRetry && DeviceFeature.isMusicPlayDelay(context)) {
                SinkLog.w(logTag, "startPlayer later, " + session.getModel() + " must play music foreground ");
                retryLater = true;
                return;
            }
        }
        try {
            player.setDataSource(playInfo);
        } catch (Exception e) {
            SinkLog.w(logTag, e);
            // On the first attempt a data source failure is not reported: the player is dropped
            // and the start waits for bindController or onMirrorUIStart like a device deferral.
            if (needRetry) {
                retryLater = true;
                player = null;
                SinkLog.i(logTag, "startPlayer setDataSource failed, need retry later");
                return;
            }
            handleError("100102100");
            return;
        }
        // Listeners get this instance and are attached only after the data source is accepted;
        // audioState moves 0 to 1 once prepareAsync returns, or to -1 if it throws.
        session.audioState = 0;
        player.setOnPreparedListener(new AudioPreparedListener(this));
        player.setOnErrorListener(new AudioErrorListener(this));
        player.setOnCompletionListener(new AudioCompletionListener(this, playInfo));
        player.setOnSeekCompleteListener(new AudioSeekListener(this));
        player.setOnInfoListener(new AudioInfoListener(this));

        try {
            player.prepareAsync();
            session.audioState = 1;
        } catch (Exception e) {
            SinkLog.w(logTag, e);
            session.audioState = -1;
            handleError("100102100");
            return;
        }
        // Reset only after prepareAsync succeeds, so errors raised later in this play are reported
        // once by handleError.
        errorReported = false;
        // Any older timeout is cancelled first, so only one TIMEOUT_AUDIO_KEY timeout is ever
        // pending, maxWaitTime (60000 ms) from the latest start.
        timer.cancel(TimeOutCheckUtil.TIMEOUT_AUDIO_KEY);
        timer.schedule(TimeOutCheckUtil.TIMEOUT_AUDIO_KEY, maxWaitTime, timeoutTask);
    }

    /**
     * Only a non-type-2 cast whose key matches the current play starts here; type 2 casts are
     * treated as already started.
     */
    public void handleCastControl(OutParameters playInfo) {
        if (this.playInfo == null) {
            SinkLog.i(logTag, "startByCastControl mPlayerInfo is null");
            return;
        }
        if (playInfo == null) {
            SinkLog.i(logTag, "startByCastControl playInfo is null");
            return;
        }
        if (this.playInfo.castType == 2) {
            SinkLog.i(logTag, "startByCastControl ignore,already started");
            return;
        }
        if (!TextUtils.equals(playInfo.getKey(), this.playInfo.getKey())) {
            SinkLog.i(logTag, "startByCastControl key not equals key1:" + playInfo.getKey() + " key2:" + this.playInfo.getKey());
            return;
        }
        startCastPlayback();
    }

    /**
     * A pending start position is applied once before playback begins, then cleared so a later
     * call will not seek again.
     */
    final void startCastPlayback() {
        SinkLog.i(logTag, "startByCastControl");
        started = true;
        int dur = getDuration();
        // No seek when the position is 0 or the duration is not yet known (0 or negative); in the
        // second case the position is kept for a later call.
        if (!(playInfo.position == 0 || dur <= 0)) {
            SinkLog.i(logTag, "seek to: " + playInfo.position);
            int seekPos;
            // positions below 1 are a fraction of the duration
            if (playInfo.position < 1) {
                seekPos = (int) (getDuration() * playInfo.position);
            } else {
                seekPos = (int) playInfo.position;
            }
            playInfo.position = 0;
            if (seekPos < dur) {
                player.seekTo(seekPos);
            } else {
                SinkLog.w(logTag, "invalid position,bigger than duration");
            }
        }
        startPlayback();
        if (protocolManager.controlCallback != null) {
            protocolManager.controlCallback.updateVolume(playInfo.getKey());
            // The duration is pushed only for type 1 casts that are not ads.
            if (!playInfo.isAD && playInfo.castType == 1) {
                protocolManager.controlCallback.setDuration(playInfo.getKey(), getDuration());
            }
        }
        if (musicController != null && playInfo != null && playInfo.castType == 1) {
            musicController.updatePlayStatus(3);
        }
    }

    /**
     * Updates are applied only when the session IDs match; the controller gets the incoming
     * parameters, not the merged playInfo.
     */
    public void updateMediaAssets(OutParameters out) {
        SinkLog.i(logTag, "updateLelinkFPMediaAssets playInfo: " + out);
        if (playInfo == null) {
            SinkLog.i(logTag, "updateLelinkFPMediaAssets ignore, mPlayInfo is null");
            return;
        }
        if (!TextUtils.equals(playInfo.sessionID, out.sessionID)) {
            SinkLog.i(logTag, "updateLelinkFPMediaAssets sessionId not equals,ignore");
            return;
        }
        switch (out.what) {
            // Case 303 replaces the album art URI as given, even with an empty value; other cases
            // copy only the non-empty album, title and artist.
            case 303:
                playInfo.mediaAlbumArtURI = out.mediaAlbumArtURI;
                break;
            default:
                String album = out.mediaAlbum;
                if (!TextUtils.isEmpty(album)) {
                    playInfo.mediaAlbum = album;
                }
                String title = out.mediaTitle;
                if (!TextUtils.isEmpty(title)) {
                    playInfo.mediaTitle = title;
                }
                String artist = out.mediaArtist;
                if (!TextUtils.isEmpty(artist)) {
                    playInfo.mediaArtist = artist;
                }
                break;
        }

        if (musicController != null) {
            musicController.updatePlayInfo(out);
        }
    }

    @Override
    public synchronized void updatePlayState(boolean complete, boolean forceStopConnect) {
        SinkLog.i(logTag, "stopMusicPlayer isStop: " + isStop);
        // A second call does nothing until startMusicPlayer clears isStop, so the callbacks, stop
        // notice and reports are sent once per play.
        if (!isStop) {
            session.audioState = 0;
            isStop = true;
            retryLater = false;
            timer.cancel(TimeOutCheckUtil.TIMEOUT_AUDIO_KEY);
            // Timer, tasks and handler are nulled here, so after a stop pause and startPlayback
            // skip progress updates and a delayed start in bindController is refused.
            timeoutTask = null;
            timer = null;
            if (handler != null) {
                handler.removeCallbacks(progressTask);
                progressTask = null;
                handler.removeCallbacks(delayedStartTask);
                delayedStartTask = null;
                handler = null;
            }
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
            // The protocol callback is told before the playInfo check, so it is notified even
            // without playInfo.
            sendStopCallback(complete, forceStopConnect);
            if (playInfo == null) {
                SinkLog.w(logTag, "stopPlayer null playInfo");
                return;
            }
            SinkLog.i(logTag, "stopPlayer status callback TYPE_STOP audio");
            if (playState == 4 || playState == 3) {
                session.getDispatchHelper().setStopStatus(1);
                session.getDispatchHelper().setStopReason(-1);
            }
            session.getDispatchHelper().notifyStop(playInfo);
            reportStopped();
            // The cast is released and the controller dropped before the session lets go of this
            // player.
            CreateUtils.releaseCast(playInfo);
            musicController = null;
            session.releaseAudioPlayer();
        }
    }

    public synchronized void stopPlayer() {
        SinkLog.i(logTag, "stopPlayer");
        updatePlayState(false, false);
    }

    synchronized void sendStopCallback(boolean complete, boolean forceStopConnect) {
        SinkLog.i(logTag, "sendStop complete: " + complete + "  forceStopConnect: " + forceStopConnect);
        // Nothing is sent without a play key or a control callback; complete takes precedence over
        // forceStopConnect, which is passed only with a stop.
        if (!TextUtils.isEmpty(playKey) && protocolManager.controlCallback != null) {
            if (complete) {
                protocolManager.controlCallback.complete(playKey);
            } else {
                protocolManager.controlCallback.stop(playKey, forceStopConnect);
            }
        }
    }

    @Override
    public boolean isPlaying() {
        if (retryLater && !isStop) {
            SinkLog.i(logTag, "isPlaying, need retry is waiting now");
            // a delayed start is pending, report as playing
            return true;
        }
        // A player that throws from isPlaying is logged and counted as not playing.
        try {
            if (player != null && player.isPlaying()) {
                return true;
            }
        } catch (Exception e) {
            SinkLog.w(logTag, e);
        }
        return false;
    }

    protected boolean isPlayerReady() {
        // ready once the state is past idle (0), preparing (1) and error (-1)
        return (player != null && session.audioState != -1 && session.audioState != 0 && session.audioState != 1);
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }


    @Override
    public boolean isStarted() {
        return started;
    }

    @Override
    public boolean canPause() {
        return (player != null) ? player.canPause() : false;
    }

    @Override
    public boolean canSeek() {
        return (player != null) ? player.canSeek() : false;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    /**
     * paused is set even when the player is not ready and false is returned; the control callback
     * hears of the pause before the player is paused.
     */
    public boolean pause() {
        SinkLog.i(logTag, "pause");
        paused = true;
        if (player != null && isPlayerReady()) {
            if (protocolManager.controlCallback != null) {
                protocolManager.controlCallback.pause(playKey);
            }
            player.pause();
            session.audioState = 4;
            if (handler != null) {
                handler.removeCallbacks(progressTask);
            }
            return true;
        }
        return false;
    }

    public boolean startPlayback() {
        SinkLog.i(logTag, "start");
        // A start is refused while already playing (3); a paused (4) or other ready state is
        // accepted, so resume goes through here.
        if (player != null && isPlayerReady() && session.audioState != 3) {
            player.start();
            if (session.audioState != 0 && protocolManager.controlCallback != null) {
                protocolManager.controlCallback.start(playKey);
            }
            session.audioState = 3;
            if (handler != null) {
                // progressTask is kept, so a start after pause posts it again; a pending tick is
                // dropped first, as the end of buffering starts again without a pause.
                handler.removeCallbacks(progressTask);
                handler.post(progressTask);
            }
            return true;
        } else {
            SinkLog.i(logTag, "start ignore, player: " + player + " state:" + session.audioState);
            // A refused start clears paused, so a pause requested before readiness does not stick.
            paused = false;
            return false;
        }
    }

    @Override
    public boolean start() {
        return startPlayback();
    }

    /**
     * Always returns true, as teardown is idempotent.
     */
    public boolean stop() {
        SinkLog.i(logTag, "stop");
        stopPlayer();
        paused = false;
        return true;
    }

    public void seekTo(int position) {
        SinkLog.i(logTag, "seekTo position: " + position);
        if (player != null) {
            player.seekTo(position);
        }
    }

    public int getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    @Override
    public void bindController(MusicPlayController controller) {
        SinkLog.i(logTag, "setMusicController retry: " + retryLater);
        musicController = controller;
        // With isDelayStartMusic the deferred start is posted prepareDelay (2000 ms) later via
        // delayedStartTask; otherwise it restarts at once with retry disabled.
        if (retryLater) {
            if (!DeviceFeature.isDelayStartMusic()) {
                startMusicPlayer(playInfo, false);
            } else {
                if (handler == null) {
                    SinkLog.w(logTag, "setMusicController start player ignore, invalid handler");
                    return;
                }
                handler.postDelayed(delayedStartTask, prepareDelay);
            }
        }
    }

    /**
     * Resumes a deferred start immediately, with retry disabled, when mirror UI appears.
     */
    public void onMirrorUIStart() {
        SinkLog.i(logTag, "notifyMirrorUIStart retry:" + retryLater);
        if (retryLater) {
            startMusicPlayer(playInfo, false);
        }
    }

    /**
     * Type 1 casts finish the UI at once unless UiSession state is 1, when a message (what 1, with
     * the play key) is sent 1000 ms later; other cast types destroy the UI only if a controller is
     * bound.
     */
    final void finishMusicController() {
        SinkLog.i(logTag, "finishMusicController");
        UiSession uiSession = UiSession.getInstance();
        if (playInfo.castType == 1) {
            if (uiSession.getState() == 1) {
                if (handler != null) {
                    SinkLog.i(logTag, "finishMusicController delay to finish");
                    // the handler finishes the controller for this key later
                    Message message = handler.obtainMessage();
                    message.what = 1;
                    message.obj = playInfo.getKey();
                    handler.sendMessageDelayed(message, 1000L);
                }
            } else {
                uiSession.destroy();
            }
        } else if (musicController != null) {
            uiSession.destroy();
        }
    }

    /**
     * Guarded by errorReported so a play reports, toasts and tears down at most once; the toast is
     * skipped only for a type 2 cast with extra equal to 1.
     */
    void handleError(String errorCode) {
        if (!errorReported) {
            errorReported = true;
            reportFailed(errorCode);
            if (playInfo.castType != 2 || playInfo.extra != 1) {
                SinkToastUtil.showMessage(context, Resource.getString("music_play_error"), 1);
            }
            finishMusicController();
            updatePlayState(false, false);
        }
    }

    final void reportSuccessful() {
        reportSuccess = true;
        CastDataReport.reportAudioSuccess(playInfo);
    }

    /**
     * A failure after a reported success is only logged, so one play never reports both outcomes.
     */
    private void reportFailed(String suffix) {
        if (reportSuccess) {
            SinkLog.i(logTag, "reportFailed audio ignore, reason is reported success");
        } else {
            CastDataReport.reportAudioFailed(playInfo, suffix);
        }
    }

    /**
     * Static, so the last volume set by any instance is what every instance reports.
     */
    private static float volume = 1;

    /**
     * Ignored without a player, leaving the stored volume unchanged; both channels get the same
     * level.
     */
    public void setVolume(float mMusicVolume) {
        if (player != null) {
            player.setVolume(mMusicVolume, mMusicVolume);
            volume = mMusicVolume;
        }
    }

    /**
     * Reports 1 whenever there is no player, whatever was stored.
     */
    public float getVolume() {
        return player != null ? volume : 1f;
    }

    private void reportStopped() {
        CastDataReport.reportAudioEnd(playInfo);
    }

    /**
     * The three tasks hold this instance; updatePlayState removes the runnables from the handler,
     * cancels the timeout and nulls all three.
     */
    private Runnable progressTask = new AudioProgressTask(this);

    TimeOutListener timeoutTask = new AudioTimeoutListener(this);

    private Runnable delayedStartTask = new AudioDelayedStartTask(this);
}
