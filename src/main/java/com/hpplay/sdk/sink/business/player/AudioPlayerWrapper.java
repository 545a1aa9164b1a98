/*
 * Runs one audio session over a LelinkPlayer, with castType 2 treated as mirroring. startPlayer,
 * optionally delayed through the main-looper handler, leads to startMusicPlayer, which builds the
 * player, registers this object as the reverse control for its key, prepares asynchronously and
 * arms a 60 s timeout. On flagged devices the first start is parked in retryPending until
 * bindController or notifyMirrorUIStart repeats it with retry disabled. Session.musicPlayState is
 * shared and gates start and pause. updatePlayState is the single teardown path, and both error
 * handlers close the controller before calling it.
 */
package com.hpplay.sdk.sink.business.player;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.hpplay.sdk.sink.business.UiSession;
import com.hpplay.sdk.sink.business.controller.MusicPlayController;
import com.hpplay.sdk.sink.cloud.CastDataReport;
import com.hpplay.sdk.sink.config.DeviceFeature;
import com.hpplay.sdk.sink.mirror.MirrorEntrance;
import com.hpplay.sdk.sink.player.ILelinkPlayer;
import com.hpplay.sdk.sink.player.LelinkPlayer;
import com.hpplay.sdk.sink.player.MirrorPlayer;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.ComponentTrigger;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.TimeOutCheckUtil;
import com.hpplay.sdk.sink.util.TimeOutListener;
import com.hpplay.sdk.sink.business.widget.SinkToastUtil;

public class AudioPlayerWrapper extends AbstractMusicPlayer {
    private final String TAG = "AudioPlayerWrapper";

    /**
     * RETRY_INTERVAL_MS spaces finishMusicController's deferred finish, TIMEOUT_MS bounds
     * preparation through TimeOutCheckUtil, and RETRY_DELAY_MS delays a deferred start in
     * bindController.
     */
    private final int RETRY_INTERVAL_MS = 1000;
    private final int POLL_INTERVAL_MS = 1000;
    private final int TIMEOUT_MS = 60000;
    private final int RETRY_DELAY_MS = 2000;
    private final int START_DELAY_MS = 3000;
    /**
     * MSG_FINISH carries the play key as obj; MSG_START carries the OutParameters to start.
     */
    private final int MSG_FINISH = 1;
    private final int MSG_START = 2;

    OutParameters playInfo;
    private BridgeContext sessionCallbacks;
    Context context;
    ILelinkPlayer player;
    private PlayTimeRecorder reporter;

    MusicPlayController musicController;
    Session session = Session.getInstance();
    /**
     * stopped makes updatePlayState act once per started session; startMusicPlayer clears it.
     */
    private boolean stopped = false;
    boolean prepared = false;
    private boolean castControlStarted = false;
    private boolean pausedByUser = false;
    /**
     * failureReported keeps handlePlayError from reporting twice. It is cleared only after
     * prepareAsync succeeds, not at the top of startMusicPlayer.
     */
    private boolean failureReported = false;
    /**
     * successReported is set by markReportSuccess and suppresses later failure reports; each start
     * clears it.
     */
    private boolean successReported = false;
    private boolean retryPending = false;    // start deferred until the controller or mirror UI is ready
    /**
     * updatePlayState sets handler to null, so every later use checks for null first.
     */
    Handler handler = new Handler(Looper.getMainLooper(), new MessageCallback(this));
    /**
     * playerState is reset to 0 on each start and read during teardown, where 3 or 4 updates the
     * dispatch helper.
     */
    int playerState = 0;
    Runnable positionUpdater = new PositionUpdateTask(this);
    TimeOutListener timeoutTask = new TimeoutTask(this);
    private String playerKey;
    private Runnable retryStarter = new RetryStartTask(this);

    public AudioPlayerWrapper(Context context) {
        this.context = context;
        // The session's protocol callbacks are captured once, at construction.
        sessionCallbacks = Session.getInstance().protocolParams;
        reporter = new PlayTimeRecorder();
    }

    public void startPlayer(OutParameters playInfo, int delayStartTime) {
        SinkLog.i(TAG, "startPlayer delay:" + delayStartTime);
        // A new request cancels any earlier delayed start, so only the latest play info is
        // started.
        handler.removeMessages(MSG_START);
        if (delayStartTime > 0) {
            handler.sendMessageDelayed(handler.obtainMessage(MSG_START, playInfo), delayStartTime);
        } else {
            startMusicPlayer(playInfo, true);
        }
    }

    void startMusicPlayer(OutParameters playInfo, boolean canRetry) {
        SinkLog.i(TAG, "startMusicPlayer");
        // Every per-session flag is reset here, so the same wrapper can start a new session after
        // a stop.
        this.playInfo = playInfo;
        stopped = false;
        prepared = false;
        castControlStarted = false;
        pausedByUser = false;
        successReported = false;
        retryPending = false;
        playerState = 0;
        // The key is kept apart from playInfo so sendStopStatus can still use it during teardown.
        playerKey = playInfo.getKey();
        playInfo.playerChoice = 2;
        LelinkPlayer lelinkPlayer = new LelinkPlayer(context, playInfo);
        player = lelinkPlayer;
        // For mirroring, the inner player is handed to MirrorEntrance for rendering. The cast
        // relies on getMediaPlayer returning a MirrorPlayer for this cast type.
        if (playInfo != null && player != null && playInfo.castType == 2) {
            MirrorEntrance.getInstance().startRender(playInfo.plugin, (MirrorPlayer) lelinkPlayer.getMediaPlayer(), playInfo);
        }
        // The wrapper is registered under the key even when the start is deferred below, so
        // reverse control can reach it while it waits.
        sessionCallbacks.reverseControls.put(this.playInfo.getKey(), this);
        if (playInfo.castType == 2) {
            // When retry is allowed and DeviceFeature flags the device, the start stops before
            // setDataSource with retryPending set. bindController or notifyMirrorUIStart later
            // call again with canRetry false, so the deferral happens at most once per chain.
            if (canRetry && DeviceFeature.isAudioPlayWaitActivity(context)) {
                SinkLog.w(TAG, "startPlayer later, must play audio foreground ");
                retryPending = true;
                return;
            }
        } else {
            if (canRetry && DeviceFeature.isMusicPlayDelay(context)) {
                SinkLog.w(TAG, "startPlayer later, must play music foreground 2");
                retryPending = true;
                return;
            }
        }
        // On a first attempt, a setDataSource failure nulls the player and keeps retryPending,
        // leaving a later resume to try again. On a retry it is final, and the failure code
        // depends on castType.
        try {
            player.setDataSource(playInfo);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            if (canRetry) {
                retryPending = true;
                player = null;
                SinkLog.i(TAG, "startPlayer setDataSource failed, need retry later");
            } else {
                if (playInfo.castType == 1) {
                    handlePlayError("100103100");
                } else {
                    handlePlayErrorWithCode("100102100", -1);
                }
            }
            return;
        }
        // musicPlayState goes 0 before the listeners are attached, then 1 only if prepareAsync
        // returns, or -1 if it throws.
        session.musicPlayState = 0;
        player.setOnPreparedListener(new PreparedListener(this));
        player.setOnErrorListener(new AudioPlayerErrorListener(this));
        player.setOnCompletionListener(new AudioPlayerCompletionListener(this, playInfo));
        player.setOnSeekCompleteListener(new PlayerSeekCompleteListener(this));
        player.setOnInfoListener(new AudioPlayerInfoListener(this));
        try {
            player.prepareAsync();
            session.musicPlayState = 1;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            session.musicPlayState = -1;
            if (playInfo.castType == 1) {
                handlePlayError("100103100");
            } else {
                handlePlayErrorWithCode("100102100", -1);
            }
            return;
        }
        // Any earlier timeout task under the audio key is removed first, so only one 60 s timer
        // runs per wrapper.
        failureReported = false;
        TimeOutCheckUtil.getInstance().removeTask(TimeOutCheckUtil.TIMEOUT_AUDIO_KEY);
        TimeOutCheckUtil.getInstance().addTask(TimeOutCheckUtil.TIMEOUT_AUDIO_KEY, TIMEOUT_MS, timeoutTask);
    }

    /**
     * Cast-control entry point. It is ignored before any session exists or for a null argument,
     * and mirror sessions are already running. Otherwise it starts only when the key matches the
     * current session's key.
     */
    public void startFromCastControl(OutParameters playInfo) {
        if (this.playInfo == null) {
            SinkLog.i(TAG, "startByCastControl ignore");
            return;
        }
        if (playInfo == null) {
            SinkLog.i(TAG, "startByCastControl playInfo is null");
            return;
        }
        if (this.playInfo.castType == 2) { // 镜像直接start
            SinkLog.i(TAG, "startByCastControl ignore,already started");
        } else if (TextUtils.equals(playInfo.getKey(), this.playInfo.getKey())) {
            startByCastControl();
        } else {
            SinkLog.i(TAG, "startByCastControl key not equals key1:" + playInfo.getKey() + " key2:" + this.playInfo.getKey());
        }
    }

    final void startByCastControl() {
        SinkLog.i(TAG, "startByCastControl");
        castControlStarted = true;
        int duration = getDuration();
        // position is a one-shot start offset: below 1 it is a fraction of the duration, otherwise
        // milliseconds. For example, with a duration of 200000, 0.25 seeks to 50000 and 90000
        // seeks to 90000. It is zeroed so later calls do not seek again, and offsets at or past
        // the duration are skipped.
        if (playInfo.position != 0 && duration > 0) {
            SinkLog.i(TAG, "seek to: " + playInfo.position);
            int position = playInfo.position < 1 ? (int) (getDuration() * playInfo.position) : (int) playInfo.position;
            playInfo.position = 0; //mPlayInfo.position只设置一次
            if (position < duration) {
                player.seekTo(position);
            } else {
                SinkLog.w(TAG, "invalid position,bigger than duration");
            }
        }
        start();
        // Volume is always pushed. Duration goes out only for non-ad castType 1 sessions.
        if (sessionCallbacks.statusCallback != null) {
            sessionCallbacks.statusCallback.updateVolume(playInfo.getKey());
            // 广告不上报
            if (!playInfo.isAD && playInfo.castType == 1) {
                sessionCallbacks.statusCallback.setDuration(playInfo.getKey(), getDuration());
            }
        }
        // castType 1 sets controller state 3; other cast types use showPlaying.
        if (musicController != null && playInfo != null) {
            if (playInfo.castType == 1) {
                musicController.setPlayState(3);
            } else {
                musicController.showPlaying();
            }
        }
    }

    /**
     * Merges metadata from a later message with the same sessionID into the current play info.
     * what 303 replaces the album art URI even with an empty value. Any other what copies album,
     * title and artist only when they are non-empty. The controller receives the incoming object,
     * not the merged one, and the broadcast is sent only when a controller is bound.
     */
    public void updateMediaAssets(OutParameters playInfo) {
        SinkLog.i(TAG, "updateLelinkFPMediaAssets playInfo: " + playInfo);
        if (this.playInfo == null) {
            SinkLog.i(TAG, "updateLelinkFPMediaAssets ignore, mPlayInfo is null");
            return;
        }
        if (!TextUtils.equals(this.playInfo.sessionID, playInfo.sessionID)) {
            SinkLog.i(TAG, "updateLelinkFPMediaAssets sessionId not equals,ignore");
            return;
        }
        switch (playInfo.what) {
            case 303:
                this.playInfo.mediaAlbumArtURI = playInfo.mediaAlbumArtURI;
                break;
            default:
                String mediaAlbum = playInfo.mediaAlbum;
                if (!TextUtils.isEmpty(mediaAlbum)) {
                    this.playInfo.mediaAlbum = mediaAlbum;
                }
                String mediaTitle = playInfo.mediaTitle;
                if (!TextUtils.isEmpty(mediaTitle)) {
                    this.playInfo.mediaTitle = mediaTitle;
                }
                String mediaArtist = playInfo.mediaArtist;
                if (!TextUtils.isEmpty(mediaArtist)) {
                    this.playInfo.mediaArtist = mediaArtist;
                }
                break;
        }
        if (musicController != null) {
            musicController.updatePlayInfo(playInfo);
            sendMediaStatusBroadcast(playInfo, "com.keylab.speech.MEDIA_PUSH");
        }
    }

    /**
     * Synchronized teardown that runs once per session because of stopped. It clears the pending
     * retry, cancels the timeout and handler callbacks, stops and releases the player, sends the
     * stop or complete status, updates dispatch and reports, then drops the controller and the
     * session's audio player.
     */
    @Override
    public synchronized void updatePlayState(boolean bclosePlayer, boolean isReleaseConnect) {
        SinkLog.i(TAG, "stopMusicPlayer isStop: " + stopped + "  " + this);
        if (stopped)
            return;
        if (playInfo == null) {
            SinkLog.w(TAG, "stopPlayer null playInfo");
            return;
        }
        session.musicPlayState = 0;
        stopped = true;
        retryPending = false;
        TimeOutCheckUtil.getInstance().removeTask(TimeOutCheckUtil.TIMEOUT_AUDIO_KEY);
        timeoutTask = null;
        if (handler != null) {
            handler.removeCallbacks(positionUpdater);
            positionUpdater = null;
            handler.removeCallbacks(retryStarter);
            retryStarter = null;
            // With the handler gone, later position updates, deferred starts and delayed finishes
            // cannot be posted.
            handler = null;
        }
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        sendStopStatus(bclosePlayer, isReleaseConnect);
        SinkLog.i(TAG, "stopPlayer status callback TYPE_STOP audio");
        // A session whose playerState is 3 or 4 resets the dispatch helper to status 1 and
        // progress -1 before notifyStop.
        if (playerState == 4 || playerState == 3) {
            session.getDispatchHelper().setStatus(1);
            session.getDispatchHelper().setProgress(-1);
        }
        session.getDispatchHelper().notifyStop(playInfo);
        reportStopped();
        CreateUtils.logSessionSizes(playInfo);
        musicController = null;
        session.releaseAudioPlayer();
        ServerTaskManager.getInstance().pauseTelemetry();
    }

    public void stop(boolean complete, boolean forceStopConnect) {
        updatePlayState(complete, forceStopConnect);
    }

    public void release(boolean complete, boolean forceStopConnect) {
        updatePlayState(complete, forceStopConnect);
    }

    /**
     * Stops as a plain stop: not a completion, and without forcing the connection to be released.
     */
    public synchronized void stopPlayer() {
        SinkLog.i(TAG, "stopPlayer");
        updatePlayState(false, false);
    }

    /**
     * Completion sends complete; anything else sends stop with the release flag. Nothing is sent
     * without a key or status callback.
     */
    private synchronized void sendStopStatus(boolean bclosePlayer, boolean isReleaseConnect) {
        SinkLog.i(TAG, "sendStop complete: " + bclosePlayer + "  forceStopConnect: " + isReleaseConnect);
        if (TextUtils.isEmpty(playerKey)) {
            return;
        }
        if (sessionCallbacks.statusCallback == null) {
            return;
        }
        if (bclosePlayer) {
            sessionCallbacks.statusCallback.complete(playerKey);
        } else {
            sessionCallbacks.statusCallback.stop(playerKey, isReleaseConnect);
        }
    }

    @Override
    public boolean isPlaying() {
        try {
            // While a deferred start is waiting and not stopped, this reports playing, so callers
            // treat the session as active. Player exceptions yield false.
            if (retryPending && !stopped) {
                SinkLog.i(TAG, "isPlaying, need retry is waiting now");
                return true;
            }
            return player != null && player.isPlaying();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }

        return false;
    }

    /**
     * Ready means a player exists and musicPlayState is none of -1, 0 or 1, which this class sets
     * on failure, before prepare and during prepare.
     */
    protected boolean isPlayerReady() {
        return player != null && session.musicPlayState != -1
                && session.musicPlayState != 0 && session.musicPlayState != 1;
    }

    @Override
    public boolean pause() {
        SinkLog.i(TAG, "pause " + session.musicPlayState + "/" + isPlaying());
        // The flag is set even when the pause is refused, so the next successful start is reported
        // as a resume.
        pausedByUser = true;
        // Acts only when ready and playing. It records the pause position, notifies the callback,
        // pauses, sets state 4 and stops progress updates.
        if (player != null && isPlayerReady() && isPlaying()) {
            if (player != null) {
                reporter.onPause(playInfo, getCurrentPosition());
            }
            if (sessionCallbacks.statusCallback != null)
                sessionCallbacks.statusCallback.pause(playerKey);
            if (player != null)
                player.pause();
            session.musicPlayState = 4;
            if (handler != null) {
                handler.removeCallbacks(positionUpdater);
            }
            ServerTaskManager.getInstance().pauseTelemetry();
            return true;
        }
        return false;
    }

    @Override
    public void seekTo(int msec) {
        SinkLog.i(TAG, "seekTo position: " + msec);
        if (player != null)
            player.seekTo(msec);
    }

    @Override
    public boolean canPause() {
        if (player != null)
            return player.canPause();
        return false;
    }

    @Override
    public boolean canSeek() {
        if (player != null)
            return player.canSeek();
        return false;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean start() {
        SinkLog.i(TAG, "start " + session.musicPlayState);
        // Progress updates are posted even when the start below is refused.
        if (handler != null && positionUpdater != null)
            handler.post(positionUpdater);// 开启进度更新
        // Skipped when musicPlayState is already 3, so repeated start calls do not restart or
        // re-report.
        if (player != null && isPlayerReady() && session.musicPlayState != 3) {
            player.start();
            // A prior user pause makes this a resume report; otherwise it is a first start.
            if (pausedByUser)
                reporter.onResume(playInfo, getCurrentPosition());
            else
                reporter.onStart(playInfo, getCurrentPosition());
            if (session.musicPlayState != 0) {
                if (sessionCallbacks.statusCallback != null)
                    sessionCallbacks.statusCallback.start(playerKey);
            }
            session.musicPlayState = 3;
            ServerTaskManager.getInstance().pauseTelemetry();
            return true;
        }
        SinkLog.i(TAG, "start ignore, player: " + player + " state:" + session.musicPlayState);
        // A refused start clears the pause flag, so the next real start reports onStart.
        pausedByUser = false;
        return false;
    }

    @Override
    public boolean stop() {
        SinkLog.i(TAG, "stop");
        stopPlayer();
        pausedByUser = false;
        if (player != null) {
            reporter.onStop(playInfo, getCurrentPosition());
        }
        return true;
    }

    @Override
    public int getDuration() {
        if (player != null)
            return player.getDuration();
        SinkLog.w(TAG, "getDuration invalid MusicPlayer");
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        if (player != null)
            return player.getCurrentPosition();
        return 0;
    }

    @Override
    public void bindController(MusicPlayController musicController) {
        SinkLog.i(TAG, "setMusicController retry: " + retryPending);
        this.musicController = musicController;
        if (retryPending) {
            if (DeviceFeature.needDelayedAudioStart()) {  // start the player after a short delay on these devices
                if (handler == null) {
                    SinkLog.w(TAG, "setMusicController start player ignore, invalid handler");
                    return;
                }
                handler.postDelayed(retryStarter, RETRY_DELAY_MS);
            } else {
                startMusicPlayer(playInfo, false);
            }
        }
    }

    /**
     * Mirror-UI counterpart of bindController: resumes a deferred start immediately with retry
     * disabled.
     */
    public void notifyMirrorUIStart() {
        SinkLog.i(TAG, "notifyMirrorUIStart retry:" + retryPending);
        if (retryPending) {
            startMusicPlayer(playInfo, false);
        }
    }

    final void finishMusicController() {
        SinkLog.i(TAG, "finishMusicController");
        UiSession session = UiSession.getInstance();
        // For castType 1 while UiSession state is 1, the UI is not destroyed now; MSG_FINISH with
        // the key is posted 1000 ms later. If the handler is already gone, nothing is done. Other
        // cast types destroy the UI only when a controller is bound.
        if (playInfo.castType == 1) {
            if (session.getState() == 1) {
                // a play UI is showing, finish later
                if (handler != null) {
                    SinkLog.i(TAG, "finishMusicController delay to finish");
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_FINISH;
                    msg.obj = playInfo.getKey();
                    handler.sendMessageDelayed(msg, RETRY_INTERVAL_MS);
                }
            } else {
                session.destroy();
            }
        } else if (musicController != null) {
            session.destroy();
        }
    }

    /**
     * Reports at most once per session. It shows a toast unless this is mirroring with extra 1.
     * finishMusicController runs before updatePlayState because teardown nulls musicController,
     * which the finish check reads.
     */
    void handlePlayError(String errorCode) {
        if (failureReported) {
            return;
        }
        failureReported = true;
        reportFailed(errorCode);
        if (playInfo.castType != 2 || playInfo.extra != 1) {
            SinkToastUtil.showMessage(context, Resource.getString("music_play_error"), 1);
        }
        finishMusicController();
        updatePlayState(false, false);
    }

    /**
     * Has no once-only guard, so every call reports. When arg1 is 1 it only reports and leaves
     * playback running.
     */
    void handlePlayErrorWithCode(String code, int arg1) {
        reportFailed(code);
        if (arg1 != 1) {
            if (playInfo.castType != 2 || playInfo.extra != 1) {
                SinkToastUtil.showMessage(context, Resource.getString("music_play_error"), 1);
            }
            finishMusicController();
            updatePlayState(false, false);
        }
    }

    final void markReportSuccess() {
        successReported = true;
        CastDataReport.reportAudioSuccess(playInfo);
    }

    /**
     * Once success has been recorded, failure reports for the session are dropped.
     */
    private void reportFailed(String code) {
        if (successReported) {
            SinkLog.i(TAG, "reportFailed audio ignore, reason is reported success");
        } else {
            CastDataReport.reportAudioFailed(playInfo, code);
        }
    }

    private void reportStopped() {
        CastDataReport.reportAudioEnd(playInfo);
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    /**
     * True only after startByCastControl has run for the current session.
     */
    @Override
    public boolean isStarted() {
        return castControlStarted;
    }

    public OutParameters getPlayInfo() {
        return playInfo;
    }

    private void sendMediaStatusBroadcast(OutParameters playInfo, String strAction) {
        // Sent only when the DeviceFeature flag is on and play info is given. setPackage limits
        // delivery to this app's own package.
        if (!DeviceFeature.mediaBroadcastEnabled) {
            return;
        }
        String pkgName = null;
        if (playInfo == null) {
            return;
        }
        pkgName = context.getPackageName();
        SinkLog.i(TAG, "sendMediaStatusChangedBroadcast mediaType:" + playInfo.mimeType + " action:" + strAction);
        Intent intent = new Intent(strAction);
        intent.putExtra("pkgName", pkgName);
        intent.putExtra("mediaType", "music");
        intent.putExtra("mediaAlbumArtURI", playInfo.mediaAlbumArtURI);
        intent.putExtra("mediaAlbum", playInfo.mediaAlbum);
        intent.putExtra("mediaTitle", playInfo.mediaTitle);
        intent.putExtra("mediaArtist", playInfo.mediaArtist);
        intent.setPackage(pkgName);
        ComponentTrigger.sendBroadcastSafe(context, intent);
    }
}
