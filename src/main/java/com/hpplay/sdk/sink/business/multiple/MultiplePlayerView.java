/*
 * Video playback view that wraps a LelinkPlayer on a caller-supplied Surface and tracks it with
 * integer states: 0 idle, 1 opening, 2 prepared, 3 playing, 4 paused, -1 failed. openPlay stores
 * the cast parameters and calls openVideo, which releases any old player, builds a new one,
 * attaches the listener objects made once in initView and prepares asynchronously. setSurface must
 * come first, or openVideo returns without opening anything. Swipes, D-pad steps and double taps
 * become seeks or play/pause toggles, and onPlayError retries failed plays by switching player
 * choice.
 */
package com.hpplay.sdk.sink.business.multiple;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Surface;

import com.hpplay.sdk.sink.api.ISnapShotListener;
import com.hpplay.sdk.sink.business.PlayerPositionReader;
import com.hpplay.sdk.sink.business.controller.ControllerView;
import com.hpplay.sdk.sink.business.player.BasePlayer;
import com.hpplay.sdk.sink.business.player.CaptureHelper;
import com.hpplay.sdk.sink.business.player.IMediaPlayer;
import com.hpplay.sdk.sink.business.player.PlayReporter;
import com.hpplay.sdk.sink.business.player.PlayTimeRecorder;
import com.hpplay.sdk.sink.business.player.PlayerController;
import com.hpplay.sdk.sink.business.view.IjkDownloader;
import com.hpplay.sdk.sink.business.view.SeekCallback;
import com.hpplay.sdk.sink.business.view.SeekRelativeLayout;
import com.hpplay.sdk.sink.business.widget.SinkToastUtil;
import com.hpplay.sdk.sink.custom.CustomFactory;
import com.hpplay.sdk.sink.nativeloader.LibLoader;
import com.hpplay.sdk.sink.player.CaptureFrameCallback;
import com.hpplay.sdk.sink.player.BufferingUpdateListener;
import com.hpplay.sdk.sink.player.CompletionListener;
import com.hpplay.sdk.sink.player.ErrorListener;
import com.hpplay.sdk.sink.player.GlSurfaceRenderer;
import com.hpplay.sdk.sink.player.ILelinkPlayer;
import com.hpplay.sdk.sink.player.InfoListener;
import com.hpplay.sdk.sink.player.LelinkPlayer;
import com.hpplay.sdk.sink.player.OnPreparedListener;
import com.hpplay.sdk.sink.player.OnVideoSizeChangedListener;
import com.hpplay.sdk.sink.player.PlayerRate;
import com.hpplay.sdk.sink.player.PlayerSelector;
import com.hpplay.sdk.sink.player.SeekCompleteListener;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.ComponentTrigger;
import com.hpplay.sdk.sink.util.FormatUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;

public class MultiplePlayerView extends SeekRelativeLayout implements IMediaPlayer, SeekCallback {
    private static final int STATE_OPENING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int SEEK_INTERVAL = 250;
    private static final int MAX_RETRY_COUNT = 3;
    private static final int DEFAULT_SEEK_MODE = 1;
    private static final String TAG = "MultiplePlayerView";
    /**
     * Holds one of the state codes above; isMediaReady treats 0, 1 and -1 as not ready.
     */
    int mCurrentState = 0;
    ControllerView mController;
    OutParameters mPlayInfo;
    BasePlayer mMediaController;
    PlayReporter mReporter;
    ILelinkPlayer mMediaPlayer;
    Handler mHandler;
    Session mSession;
    /**
     * Counts reopen attempts since the last success or reopen; onPlayError gives up once it
     * reaches MAX_RETRY_COUNT.
     */
    int mRetryCount;
    CompletionListener mCompletionListener;
    OnPreparedListener mPreparedListener;
    int mVideoWidth;
    int mVideoHeight;
    private Surface mSurface;
    SeekCompleteListener mSeekCompleteListener;
    InfoListener mInfoListener;
    /**
     * While true, pause is refused and startInner leaves the controller UI unchanged.
     */
    boolean buffering = false;
    boolean mPreparing;
    private ErrorListener mErrorListener;
    BufferingUpdateListener mBufferingListener;
    OnVideoSizeChangedListener mVideoSizeListener;
    int mBufferPercentage;
    boolean mSurfaceReady;
    Context mContext;
    ISnapShotListener mSnapShotListener;
    private PlayerPositionReader mStateCallback;
    private PlayTimeRecorder mStatusReporter;
    private GlSurfaceRenderer mDecoderHelper;
    private CaptureFrameCallback mDecoderCallback;
    private int mCaptureType;
    private CaptureHelper mCaptureHelper;
    private OnPreparedListener mPreparedHandler;
    private OnVideoSizeChangedListener mVideoSizeHandler;
    private BufferingUpdateListener mBufferingHandler;
    private InfoListener mInfoHandler;
    private SeekCompleteListener mSeekCompleteHandler;
    ErrorListener mErrorHandler;
    private CompletionListener mCompletionHandler;
    /**
     * -1 means not known yet; getDuration caches the first positive value, and each release or
     * open resets it.
     */
    private long mCachedDuration;
    private int mSeekState = 1;
    private PlayerController mSeekHelper;
    /**
     * Target in milliseconds built up by swipe or D-pad and handed to the controller by onSeekEnd.
     */
    private int mSeekTargetPosition = 0;
    /**
     * Cleared by seekTo; onPreSeek ignores D-pad steps while it is false.
     */
    boolean mSeekCompleted = true;
    private float mVolume = 1;
    boolean mIsSeeking = false;

    public MultiplePlayerView(Context context) {
        super(context);
        initView(context);
    }

    public void setSurface(Surface surface) {
        mSurface = surface;
    }

    public void refreshDisplay() {
        SinkLog.i(TAG, "setDisplay w/h: " + mVideoWidth + "/" + mVideoHeight);
        if ((mVideoHeight > 0 || mVideoWidth > 0) && !mSurfaceReady) {
            SinkLog.w(TAG, "setDisplay ignore, not lebo surface");
            return;
        }
    }

    /**
     * The listener objects and handler made here are reused by every player that openVideo later
     * creates.
     */
    private void initView(Context context) {
        SinkLog.i(TAG, "initVideoView");
        mSession = Session.getInstance();
        mHandler = new Handler(new PlayerViewHandler(this));
        mContext = context;
        mVideoWidth = 0;
        mVideoHeight = 0;
        mSurfaceReady = true;
        mDecoderCallback = new FrameCaptureListener(this);
        mPreparedHandler = new PlayerPreparedListener(this);
        mVideoSizeHandler = new VideoSizeListener(this);
        mBufferingHandler = new BufferingListener(this);
        mInfoHandler = new PlayerInfoListener(this);
        mSeekCompleteHandler = new PlayerSeekCompleteListener(this);
        mErrorHandler = new PlayErrorListener(this);
        mCompletionHandler = new PlayCompletionListener(this);
        mSeekHelper = CustomFactory.createPlayerController();
        setSeekListener(this);
        initHook();
        mSnapShotListener = Session.getInstance().snapShotListener;
        mDecoderHelper = new GlSurfaceRenderer();
        mCaptureHelper = new CaptureHelper();
        mCaptureHelper.setRenderer(mDecoderHelper);
        mCurrentState = 0;
    }

    private void initHook() {
    }

    /**
     * New reporters per play session keep counts and timings from earlier sessions apart.
     */
    public void openPlay(OutParameters ab) {
        mPlayInfo = ab;
        mReporter = new PlayReporter();
        mStatusReporter = new PlayTimeRecorder();
        openVideo();
        requestLayout();
        invalidate();
        Session.getInstance().getStatusHelper().recordOpen(ab.getKey());
    }

    public void setController(ControllerView controller) {
        mController = controller;
    }

    private void openVideo() {
        SinkLog.i(TAG, "openVideo: mPlayInfo: " + mPlayInfo + " mSurface: " + mSurface);
        if (mPlayInfo == null) {
            return;
        }
        if (mSurface == null) {
            return;
        }
        // Only music casts (castType 1) that are not ads start a background decoder download when
        // ffmpeg is absent; playback goes on without waiting for it.
        if (mPlayInfo.castType == 1 && isNeedDownloadFfmpeg() && !mPlayInfo.isAD) {
            downloadDecoder();
        }
        // 通知其他音乐播放器暂停
        Intent intent = new Intent("com.android.music.musicservicecommand");
        intent.putExtra("command", "pause");
        ComponentTrigger.sendBroadcastSafe(mContext, intent);
        // Releases the previous player first so only one player holds the surface; this also
        // resets the state to 0.
        releasePlayer();
        try {
            // Cleared so getDuration and getBufferPercentage do not report values from the
            // previous player.
            mCachedDuration = -1;
            mBufferPercentage = 0;
            mMediaPlayer = new LelinkPlayer(mContext, mPlayInfo);
            if (!mPlayInfo.isAD) {
                // Registers this view as the reverse control for its key; ads are left out.
                Session.getInstance().protocolParams.reverseControls.put(mPlayInfo.getKey(), this);
            }
            mMediaPlayer.setOnPreparedListener(mPreparedHandler);
            mMediaPlayer.setOnVideoSizeChangedListener(mVideoSizeHandler);
            mMediaPlayer.setOnCompletionListener(mCompletionHandler);
            mMediaPlayer.setOnErrorListener(mErrorHandler);
            mMediaPlayer.setOnBufferingUpdateListener(mBufferingHandler);
            mMediaPlayer.setOnInfoListener(mInfoHandler);
            mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteHandler);
            // -1 means no capture; getScreenCapture works only when this ends up as 1.
            mCaptureType = -1;
            Surface playSurf = mSurface;
            int playerType = ((LelinkPlayer) mMediaPlayer).getPlayerType();
            if (PlayerSelector.isDecoderGLSurface(mContext, playerType, mPlayInfo.protocol)) {
                /* 如果是投屏视频渲染层已经提供了截屏能力，就不需要启动打点截屏了 */
                if (mSession.frameCallback != null                     //是否监听
                        && Preference.getInstance().getCastPlayerType() == 1001
                        && mPlayInfo.castType == 2
                ) {
                    // Type 0 makes the GL renderer push frames to mDecoderCallback. It needs a
                    // registered frame callback, player type 1001 and castType 2. Every other GL
                    // case uses type 1, on-demand capture.
                    mCaptureType = 0;
                    mDecoderHelper.setCaptureListener(mDecoderCallback);
                } else {
                    mCaptureType = 1;
                }
                Surface surface = mDecoderHelper.start(playSurf, mCaptureType);
                // If the renderer could not start, the player draws straight to the view's
                // surface.
                if (surface != null) {
                    SinkLog.i(TAG, "player use DecoderGLSurface");
                    mMediaPlayer.setSurface(surface);
                } else {
                    SinkLog.i(TAG, "player use SurfaceView");
                    mMediaPlayer.setSurface(playSurf);
                }
            } else {
                SinkLog.i(TAG, "player use SurfaceView");
                mMediaPlayer.setSurface(playSurf);
            }
            mMediaPlayer.setDataSource(mPlayInfo);
            mMediaPlayer.setScreenOnWhilePlaying(true);
            mMediaPlayer.prepareAsync();
            // Opening stays until the prepared listener moves it on; until then isMediaReady is
            // false and getDuration returns -1.
            mCurrentState = STATE_OPENING;
            attachMediaController();
        } catch (Exception ex) {
            // A failure anywhere in setup marks the state -1 and feeds what=1, extra=0 into the
            // same error listener the player would call; mMediaPlayer may be null or partly
            // configured here.
            SinkLog.w(TAG, ex);
            mCurrentState = -1;
            mErrorHandler.onError(mMediaPlayer, 1, 0);
        }
    }

    /**
     * Reopens the current media, for example after a player switch. Listeners are detached first
     * so the old player's late callbacks never reach this view. The position is saved so
     * resumeAtPosition can restore it, and mode is only passed to the reopen report.
     */
    public void preSeek(int mode) {
        if (mMediaPlayer == null) {
            SinkLog.w(TAG, "reopen failed mMediaPlayer is null");
            return;
        }
        SinkLog.i(TAG, "reopen");
        mMediaPlayer.setOnPreparedListener(null);
        mMediaPlayer.setOnVideoSizeChangedListener(null);
        mMediaPlayer.setOnCompletionListener(null);
        mMediaPlayer.setOnErrorListener(null);
        mMediaPlayer.setOnBufferingUpdateListener(null);
        mMediaPlayer.setOnInfoListener(null);
        mMediaPlayer.setOnSeekCompleteListener(null);
        // getCurrentPosition returns 0 when the player is not ready, so a reopen during opening
        // starts from the beginning.
        mPlayInfo.position = getCurrentPosition();
        mPlayInfo.playerChoice = Preference.getInstance().getPlayerChoice();
        mRetryCount = 0;
        // Drops pending messages so no queued error from the old player triggers a retry against
        // the new one.
        mHandler.removeCallbacksAndMessages(null);
        mReporter.reportReopen(mPlayInfo, mode);
        initHook();
        openVideo();
    }

    public void setMediaController(BasePlayer controller) {
        mMediaController = controller;
        attachMediaController();
    }

    public void setStateCallback(PlayerPositionReader player) {
        mStateCallback = player;
    }

    private void attachMediaController() {
        SinkLog.i(TAG, "attachMediaController");
        if (mMediaPlayer != null && mMediaController != null) {
        }
    }

    /**
     * Retries by switching between player choices 1 and 2. Starting from choice 1 with count 0:
     * failures one to three raise the count to 1, 2, 3 and reopen with choices 2, 1, 2. The fourth
     * failure finds count 3, resets it and stops the controller. It then notifies the external
     * listener and reports the error, so there are four attempts in all.
     */
    void onPlayError(Message msg) {
        if (mRetryCount >= MAX_RETRY_COUNT) {
            mRetryCount = 0;
            SinkLog.w(TAG, "play failed, max retry count, exit player");
            if (mMediaController != null) {
                mMediaController.stop();
            }
            if (mErrorListener != null) {
                mErrorListener.onError(mMediaPlayer, msg.arg1, msg.arg2);
            }
            mReporter.reportError(mPlayInfo.getKey(), msg.arg1, msg.arg2);
        } else {
            mRetryCount++;
            SinkLog.w(TAG, "play failed, retry count: " + mRetryCount);
            // 在两种播放器之间切换重试
            switch (mPlayInfo.playerChoice) {
                // Choice 0 is left as is but still counts as a retry and reopens.
                case 0:
                    SinkLog.w(TAG, "never here, player should not be default");
                    break;
                case 1:
                    mPlayInfo.playerChoice = 2;
                    break;
                case 2:
                    mPlayInfo.playerChoice = 1;
                    break;
                default:
                    break;
            }
            openVideo();
        }
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        mPreparedListener = l;
    }

    public void setOnCompletionListener(CompletionListener l) {
        mCompletionListener = l;
    }

    public void setOnErrorListener(ErrorListener l) {
        mErrorListener = l;
    }

    public void setOnBufferingUpdateListener(BufferingUpdateListener l) {
        mBufferingListener = l;
    }

    public void setOnSeekCompleteListener(SeekCompleteListener l) {
        mSeekCompleteListener = l;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
        mVideoSizeListener = l;
    }

    public void setOnInfoListener(InfoListener l) {
        mInfoListener = l;
    }

    public void reportPlayEnd() {
        mReporter.reportEnd(mPlayInfo.getKey());
    }

    public void reportMute(boolean mute) {
        mReporter.reportMute(mPlayInfo.getKey(), mute);
    }

    /**
     * Records the stop position before releasePlayer, because afterwards getCurrentPosition
     * returns 0; nothing is recorded if no player was opened (state 0).
     */
    public boolean stop() {
        SinkLog.i(TAG, "stop mCurrentState:" + FormatUtils.formatPlayerState(mCurrentState));
        if (mCurrentState != 0) {
            mStatusReporter.onStop(mPlayInfo, getCurrentPosition());
        }
        mHandler.removeCallbacksAndMessages(null);
        releasePlayer();
        if (mMediaController != null) {
            mMediaController.stop();
        }
        if (mStateCallback != null) {
            mStateCallback.stopRead();
        }
        return true;
    }

    /**
     * Safe to call with no player: state is reset only when one existed, while the decoder
     * renderer is stopped and the snapshot listener told on every call.
     */
    public void releasePlayer() {
        mCachedDuration = -1;
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = 0;
        }
        mDecoderHelper.stop();
        if (mPlayInfo != null) {
            if (!mPlayInfo.isAD && mSnapShotListener != null) {
                // Non-ad plays signal the snapshot listener with code 2 and no image once playback
                // ends.
                mSnapShotListener.onSnapShot(2, null);
            }
        }
    }

    /**
     * Clips of 10 s or less, or with unknown duration (-1), cannot be seeked. The toast is shown
     * only once the player is at least prepared, so an early swipe is silently ignored.
     */
    @Override
    public void onSeekStart() {
        SinkLog.i(TAG, "onSeekStart");
        if (mMediaPlayer == null) {
            SinkLog.i(TAG, "mMediaPlayer is null return ");
            return;
        }
        if (getDuration() <= 10 * 1000) {
            if (mCurrentState >= STATE_PREPARED) {
                SinkToastUtil.showMessage(mContext, Resource.getString("unsupported_seek"), 1);
            }
            return;
        }
        mSeekTargetPosition = 0;
        if (mSeekHelper != null) {
            mSeekHelper.preSeek(getDuration());
            mSeekHelper.reset();
        }
        if (mMediaController != null) {
            mMediaController.onPreSeek(-1);
        }
    }

    /**
     * Turns horizontal swipe distance into a target. With duration 600000 ms, screen width 1920
     * and x 192, delta is 60000. From position 100000 the rightward target is min(160000, 595000)
     * = 160000. Leftward targets are floored at 1000 ms and rightward ones capped 5 s before the
     * end.
     */
    @Override
    public void onSeekChanged(float x, int direction) {
        // 根据滑动距离计算目标进度
        SinkLog.i(TAG, "onSeekX distanceX: " + x + " direction: " + direction);
        if (mMediaPlayer == null) {
            SinkLog.i(TAG, "mMediaPlayer is null return ");
            return;
        }
        // Duration of 0 or -1 (not ready) ignores the swipe.
        int duration = getDuration();
        if (duration > 0) {
            long pos = mMediaPlayer.getCurrentPosition();
            float delta = duration * x / SinkUtils.screenWidth;
            switch (direction) {
                case -1:// 向左滑
                    mSeekTargetPosition = Math.max((int) (pos + delta), 1000);
                    break;
                case 1:// 向右滑
                    // 最后5s不能调过
                    mSeekTargetPosition = Math.min((int) (pos + delta), duration - 5000);
                    break;
                default:
                    return;
            }
            mSeekState = 2;
            mIsSeeking = true;
            mMediaController.onSeekChanged(mSeekTargetPosition);
        }
    }

    /**
     * D-pad counterpart of a swipe: moves by the helper's step from the controller's position.
     * With step 10000 and position 3000, left gives max(-7000, 1000) = 1000. Steps arrive only
     * after the previous seek has completed and while the step is positive.
     */
    @Override
    public void onPreSeek(int direction) {
        if (!mSeekCompleted) {
            SinkLog.i(TAG, "onSeekByDPAD ignore, pre seek is not complete");
            return;
        }
        int seekTime = mSeekHelper.getSeekStep();
        if (seekTime <= 0) {
            return;
        }
        int pos = mMediaController.getCurrentPosition();
        switch (direction) {
            case -1:// 向左
                mSeekTargetPosition = Math.max(pos - seekTime, 1000);
                break;
            case 1:// 向右
                mSeekTargetPosition = Math.min(pos + seekTime, getDuration() - 5000);
                break;
            default:
                return;
        }
        mSeekState = 2;
        mIsSeeking = true;
        mMediaController.onSeekChanged(mSeekTargetPosition);
    }

    /**
     * mIsSeeking is cleared only when the duration is known; the controller receives the last
     * target.
     */
    @Override
    public void onSeekEnd() {
        SinkLog.i(TAG, "onSeekEnd");
        if (mMediaPlayer == null) {
            SinkLog.i(TAG, "mMediaPlayer is null return ");
            return;
        }

        if (getDuration() > 0) {
            if (mMediaController != null) {
                mMediaController.onSeekEnd(mSeekTargetPosition);
            }
            mIsSeeking = false;
        }
    }

    @Override
    public void onDoubleTap() {
        SinkLog.i(TAG, "onSeekClick");
        if (mMediaPlayer == null) {
            SinkLog.i(TAG, "mMediaPlayer is null return ");
            return;
        }
        if (mMediaPlayer.isPlaying()) {
            pause();
        } else {
            start();
        }
    }

    /**
     * Before the media is ready every key goes straight to the parent. After that, the seek
     * layout's handleKeyEvent gets first chance.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (!isMediaReady()) {
            return super.dispatchKeyEvent(event);
        }
        if (handleKeyEvent(event)) {
            return true;
        }
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Volume keys act only on press and still fall through to the parent afterwards.
                if (mMediaPlayer != null && action == KeyEvent.ACTION_DOWN) {
                    mMediaPlayer.updateVolume();
                    mReporter.reportVolume(mPlayInfo.getKey());
                }
                break;
            // The stop key is always consumed, but stops playback only on press and when control
            // is enabled.
            case KeyEvent.KEYCODE_MEDIA_STOP:
                if (seekEnabled && action == KeyEvent.ACTION_DOWN) {
                    stop();
                }
                return true;
            default:
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Resumes from mPlayInfo.position, read as a fraction when below 1 and as milliseconds
     * otherwise. With duration 200000, 0.25 gives 50000 and 30000 stays 30000. The position is
     * cleared so a later resume does not seek again, and one at or past the duration falls back to
     * a plain start. The stored speed is reapplied afterwards.
     */
    public void resumeAtPosition() {
        int duration = getDuration();
        boolean needSeek = false;
        int position = -1;
        if (mPlayInfo.position > 0 && duration > 0) {
            SinkLog.i(TAG, "seek to: " + mPlayInfo.position);
            // 小于1时按比例计算，否则为毫秒
            if (mPlayInfo.position < 1) {
                position = (int) (duration * mPlayInfo.position);
            } else {
                position = (int) mPlayInfo.position;
            }
            mPlayInfo.position = 0;
            if (position < duration) {
                needSeek = true;
            } else {
                SinkLog.w(TAG, "invalid position,bigger than duration");
            }
        }
        if (needSeek) {
            // The seek path uses startInner, so no start report or status onStart is recorded.
            startInner();
            seekTo(position);
        } else {
            start();
        }
        if (mPlayInfo.playSpeed > 0) {
            setSpeed(mPlayInfo.playSpeed);
        }
    }

    public void updateUI(int type) {
        SinkLog.i(TAG, "updateUI: " + FormatUtils.formatPlayerState(type) + " mCurrentState: "
                + FormatUtils.formatPlayerState(mCurrentState)
                + " mMediaController: " + mMediaController);
        if (mMediaController == null) {
            return;
        }
        if (!isMediaReady()) {
            return;
        }
        // Type codes match the state codes: 3 playing, 4 paused; other types leave the UI
        // unchanged.
        switch (type) {
            case 3:
                mMediaController.showPlaying();
                break;
            case 4:
                mMediaController.showPaused();
                break;
            default:
                break;
        }
    }

    public void onDisplayChanged(int displayState) {
        refreshDisplay();
    }

    public boolean start() {
        SinkLog.i(TAG, "start mCurrentState " + FormatUtils.formatPlayerState(mCurrentState));
        if (mController != null) {
            mController.show();
        }
        // Starting from prepared counts as a first start, from paused (4) as a resume; the status
        // recorder sees neither from other states.
        if (mCurrentState == STATE_PREPARED) {
            mStatusReporter.onStart(mPlayInfo, getCurrentPosition());
        } else if (mCurrentState == 4) {
            mStatusReporter.onResume(mPlayInfo, getCurrentPosition());
        }
        if (startInner()) {
            if (!mPlayInfo.isAD) {
                mReporter.reportStart(mPlayInfo.getKey());
            }
            return true;
        }
        return false;
    }

    /**
     * Shared by start and resumeAtPosition: plays only when ready, sets state 3 and restarts
     * position reading.
     */
    private boolean startInner() {
        if (isMediaReady() && mMediaPlayer != null) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
            if (mMediaController != null) {
                if (buffering) {
                    SinkLog.i(TAG, "startInner is buffering now, do not update ui");
                } else {
                    mMediaController.showPlaying();
                }
            }
            if (mStateCallback != null) {
                mStateCallback.startRead();
            }
            return true;
        }
        return false;
    }

    /**
     * Refused while buffering. The pause is recorded to the status recorder before the control
     * check, so it is recorded even when the call then returns false.
     */
    public boolean pause() {
        SinkLog.i(TAG, "pause mCurrentState " + FormatUtils.formatPlayerState(mCurrentState));
        if (buffering) {
            SinkLog.i(TAG, "pause ignore, is buffering now");
            return false;
        }
        mStatusReporter.onPause(mPlayInfo, getCurrentPosition());
        if (!seekEnabled) {
            SinkLog.i(TAG, "pause invalid, video disable control");
            return false;
        }
        if (mController != null) {
            mController.hide();
        }
        if (isMediaReady() && mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState = 4;
            mReporter.reportPause(mPlayInfo.getKey());
            if (mMediaController != null)
                mMediaController.showPaused();
            if (mStateCallback != null) {
                mStateCallback.stopRead();
            }
            return true;
        }
        return false;
    }

    /**
     * Returns -1 when not ready. A non-positive value from the player is returned but not cached,
     * so it is queried again next time.
     */
    public int getDuration() {
        if (isMediaReady() && mMediaPlayer != null) {
            if (mCachedDuration > 0) {
                return (int) mCachedDuration;
            }
            mCachedDuration = mMediaPlayer.getDuration();
            return (int) mCachedDuration;
        }
        mCachedDuration = -1;
        return (int) mCachedDuration;
    }

    public int getCurrentPosition() {
        if (isMediaReady() && mMediaPlayer != null) {
            return mMediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    /**
     * Reports the position being left, then clears mSeekCompleted before asking the player to
     * seek.
     */
    public void seekTo(int position) {
        if (!seekEnabled) {
            SinkLog.i(TAG, "seekTo invalid, video disable control");
            return;
        }
        SinkLog.i(TAG, "seekTo position: " + position + " duration: " + getDuration());
        if (!isMediaReady()) {
            return;
        }
        mReporter.reportSeek(mPlayInfo.getKey(), mMediaPlayer.getCurrentPosition());
        if (mMediaPlayer != null) {
            mSeekCompleted = false;
            mMediaPlayer.seekTo(position);
        }
        if (mController != null) {
            mController.updateSeek(position);
        }
    }

    @Override
    public boolean isPlaying() {
        return (isMediaReady() && mMediaPlayer != null && (mMediaPlayer.isPlaying()));
    }

    @Override
    public int getBufferPercentage() {
        // Returns the last stored value, which openVideo resets to 0 for each new player.
        if (mMediaPlayer != null) {
            return mBufferPercentage;
        }
        return 0;
    }

    @Override
    public boolean canPause() {
        return (mMediaPlayer != null && mMediaPlayer.canPause());
    }

    @Override
    public boolean canSeek() {
        return (mMediaPlayer != null && mMediaPlayer.canSeek());
    }

    /**
     * True for states 2, 3 and 4 (any state other than 0, 1 and -1) with a player present.
     */
    protected boolean isMediaReady() {
        return mMediaPlayer != null && mCurrentState != -1 &&
                mCurrentState != 0 && mCurrentState != STATE_OPENING;
    }

    public Object getMediaPlayer2() {
        return mMediaPlayer != null ? ((LelinkPlayer) mMediaPlayer).getMediaPlayer()
                : null;
    }

    public int getPlayerType2() {
        return mMediaPlayer != null ? ((LelinkPlayer) mMediaPlayer).getPlayerType()
                : -1;
    }

    public void setLooping(boolean looping) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(looping);
        }
    }

    /**
     * Stores the speed in mPlayInfo so resumeAtPosition reapplies it after a reopen. Player type
     * 2, or any player when rate is supported, changes speed directly. Type 1 without rate support
     * reopens through preSeek and returns true at once.
     */
    public boolean setSpeed(float speed) {
        SinkLog.i(TAG, "setSpeed " + speed + "  " + mMediaPlayer);
        if (mPlayInfo != null) {
            mPlayInfo.playSpeed = speed;
        }
        if (mMediaPlayer != null) {
            int playerType = ((LelinkPlayer) mMediaPlayer).getPlayerType();
            if (playerType == 2 || PlayerRate.isRateSupported()) {
                return mMediaPlayer.setSpeed(speed);
            } else if (playerType == 1) {
                SinkLog.i(TAG, "setSpeed change player to lebo");
                preSeek(mMediaPlayer.getCurrentPosition());
                return true;
            }
        }
        return false;
    }

    public float getSpeed() {
        SinkLog.i(TAG, "getSpeed " + mMediaPlayer);
        if (mMediaPlayer != null) {
            return mMediaPlayer.getSpeed();
        }
        return 0;
    }

    private void downloadDecoder() {
        SinkLog.i(TAG, "downloadIJK");
        IjkDownloader.getInstance().startDownload();
    }

    /**
     * Returns -1 for ads, when capture type is not 1 (on-demand), or when no capture helper
     * exists; otherwise returns the helper's result.
     */
    public int getScreenCapture() {
        int res = -1;
        if (mPlayInfo.isAD || mCaptureType != 1) {
            SinkLog.w(TAG, "invalid call, capture type is " + mCaptureType + " isAD: " + mPlayInfo.isAD);
            return res;
        }
        if (mCaptureHelper != null) {
            res = mCaptureHelper.captureFrame();
        }
        return res;
    }

    /**
     * Loads native libraries before checking, so the ffmpeg check runs after loading; true only
     * when ffmpeg is absent, false with no context.
     */
    private boolean isNeedDownloadFfmpeg() {
        if (mContext == null) {
            SinkLog.i(TAG, "isNeedDownFfmpeg mContext is null");
            return false;
        }
        SinkUtils.loadNativeLibs(mContext);
        boolean exists = LibLoader.isFfmpegExists(mContext);
        if (exists) {
            return false;
        }
        SinkLog.i(TAG, "isNeedDownFfmpeg return true");
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SinkLog.i(TAG, "onConfigurationChanged");
        refreshDisplay();
    }

    /**
     * The volume is remembered only when a player exists; getVolume reports 1 whenever there is
     * none.
     */
    public void setVolume(float volume) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(volume, volume);
            mVolume = volume;
        }
    }

    public float getVolume() {
        return mMediaPlayer != null ? mVolume : 1;
    }
}
