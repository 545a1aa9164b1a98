/*
 * Hosts a video render surface inside a seekable RelativeLayout and drives one LelinkPlayer
 * through it. setPlayInfo (or reopenAt) leads to openVideo, which waits for the render surface to
 * report ready, releases any previous player, builds a new one wired to this view's internal
 * listener objects, binds the surface and prepares it asynchronously. mCurrentState carries the
 * lifecycle: -1 failed, 0 released, 1 preparing, 3 started and 4 paused; isPlayerReady treats
 * every other value as ready. Gestures and D-pad keys arrive through SeekCallback and become a
 * millisecond seek target for the media controller. Failures are retried by swapping player choice
 * before the error is passed on, and setDisplay sizes and centres the render view.
 */
package com.hpplay.sdk.sink.business.player;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.business.PlayerPositionReader;
import com.hpplay.sdk.sink.business.UiSession;
import com.hpplay.sdk.sink.business.ads.bridge.ADProcessor;
import com.hpplay.sdk.sink.business.controller.ControllerView;
import com.hpplay.sdk.sink.business.player.render.RenderListener;
import com.hpplay.sdk.sink.business.player.render.RenderSurface;
import com.hpplay.sdk.sink.business.player.render.SurfaceRenderView;
import com.hpplay.sdk.sink.business.player.render.TextureRenderView;
import com.hpplay.sdk.sink.business.player.render.YuvRenderer;
import com.hpplay.sdk.sink.business.view.IjkDownloader;
import com.hpplay.sdk.sink.business.view.SeekCallback;
import com.hpplay.sdk.sink.business.view.SeekRelativeLayout;
import com.hpplay.sdk.sink.business.widget.SinkToastUtil;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.config.DeviceFeature;
import com.hpplay.sdk.sink.custom.CustomFactory;
import com.hpplay.sdk.sink.middleware.MediaPlayerFactory;
import com.hpplay.sdk.sink.nativeloader.LibLoader;
import com.hpplay.sdk.sink.player.BufferingUpdateListener;
import com.hpplay.sdk.sink.player.CompletionListener;
import com.hpplay.sdk.sink.player.ErrorListener;
import com.hpplay.sdk.sink.player.InfoListener;
import com.hpplay.sdk.sink.player.LelinkPlayer;
import com.hpplay.sdk.sink.player.OnPreparedListener;
import com.hpplay.sdk.sink.player.OnVideoSizeChangedListener;
import com.hpplay.sdk.sink.player.PlayerRate;
import com.hpplay.sdk.sink.player.SeekCompleteListener;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.ComponentTrigger;
import com.hpplay.sdk.sink.util.DeviceUtils;
import com.hpplay.sdk.sink.util.FormatUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.animation.OrientationAnimation;
import com.hpplay.sdk.sink.util.animation.UsbAnimation;
import com.hpplay.sdk.sink.util.animation.VideoAnimation;

public class PlayerView extends SeekRelativeLayout implements IMediaPlayer, SeekCallback {
    private final static String TAG = "PlayerView";

    private final static int MODE_DEFAULT = 1;
    private final static int MODE_TEXTURE = 1;
    private final static int MODE_SURFACE = 2;
    private final static int MODE_HISENSE = 3;
    /**
     * onPlayError reopens at most this many times, counting only consecutive failures, before it
     * reports the error to the outside listener.
     */
    private static final int MAX_RETRY_COUNT = 3;

    /**
     * Cast parameters for the current item; position, playerChoice and playSpeed are written back
     * into it so a reopened player resumes with them.
     */
    OutParameters mPlayInfo;
    /**
     * Last known video size in pixels, read by refreshDisplay; initVideoView resets both to 0, and
     * setDisplay does nothing while both are 0 or below.
     */
    int mVideoWidth;
    int mVideoHeight;
    /**
     * Reset to 0 on every openVideo; getBufferPercentage returns it only while a player exists.
     */
    int mBufferPercent;
    /**
     * Lifecycle code: -1 open failed, 0 released, 1 preparing, 3 started, 4 paused; start() also
     * treats 2 as the first start after prepare.
     */
    int mCurrentState = 0;

    /**
     * -1 or any value not above 0 means "not fetched yet"; getDuration asks the player again in
     * that case.
     */
    private long mCachedDuration;
    /**
     * Created in setPlayInfo; start, pause and stop call it without a null check, so setPlayInfo
     * must run before them.
     */
    private PlayTimeRecorder mTimeRecorder;

    ControllerView mPlayerController;
    /**
     * Progress UI; attachMediaController hands it this view as its player once both exist.
     */
    BasePlayer mMediaController;
    /**
     * Told to startRead when playback starts and to stopRead on pause and stop.
     */
    private PlayerPositionReader mControllerCallback;
    RenderSurface mRenderSurface;
    /**
     * Built fresh in setupSurface and shared with the render view, so setDisplay can resize by
     * mutating it and re-applying it.
     */
    private RelativeLayout.LayoutParams mLayoutParams;

    /**
     * Animations drive the render view; createSurfaceView creates only the one matching the chosen
     * surface, while initMirrorView creates all three.
     */
    private UsbAnimation mUsbAnimation;
    VideoAnimation mVideoAnimation;
    private OrientationAnimation mOrientationAnimation;

    /**
     * Stored in mFallbackTexture to make the next createSurfaceView choose a TextureRenderView.
     */
    private static final int SURFACE_MODE_UNUSED = 3;
    /**
     * Supplies the D-pad seek step and receives the duration when a gesture seek starts.
     */
    private PlayerController mSeekController;
    private int mSeekMode = MODE_DEFAULT;
    boolean mSeeking = false;
    /**
     * False from seekTo until startInner runs; onPreSeek ignores D-pad steps while it is false.
     */
    boolean mSeekFinished = true;
    private static final int SEEK_MIN_INTERVAL = 250;
    /**
     * Seek target in milliseconds built by gestures or D-pad, kept between 1000 and duration minus
     * 5000 in the direction being moved.
     */
    private int mSeekTarget = 0;
    /**
     * setDisplay does nothing while this is false.
     */
    boolean mSurfaceReady = true;
    /**
     * setDisplay does nothing while this is true.
     */
    boolean mSoftDecode = false;
    int mRetryCount = 0;
    /**
     * Holds SURFACE_MODE_UNUSED once mirror mode 6 forced a texture surface; nothing here clears
     * it.
     */
    private int mFallbackTexture = 0;
    /**
     * Messages go to a PlayerHandler built with this view; LOADING_TIMEOUT is queued here.
     */
    Handler mHandler = new Handler(new PlayerHandler(this));
    /**
     * While true, pause is refused and startInner leaves the controller UI as it is.
     */
    boolean mBuffering = false;
    boolean mRendering = false;
    /**
     * A loading timeout fires 60 s after it is scheduled; LOADING_TIMEOUT is the message code used
     * on mHandler.
     */
    private static final int LOADING_TIMEOUT_MS = 60 * 1000;
    private static final int LOADING_TIMEOUT = 2;

    /**
     * Read once from preferences: 1 selects a texture surface, 2 a SurfaceRenderView with
     * orientation animation and a cleared canvas in onDraw.
     */
    private int mSurfaceType = 0;

    LelinkPlayer mMediaPlayer;
    View mInnerView;
    /**
     * Taken from the resource configuration; setDisplay passes its inverse to calculateDisplaySize
     * as a portrait flag.
     */
    boolean mIsLandscape = true;

    /**
     * While true, setDisplay pins the render view to the top-left corner instead of centring it.
     */
    private boolean mInPictureInPicture = false;

    /**
     * Replaced by setPlayInfo; used for start, pause, seek, stop, reopen and error reports.
     */
    PlayReporter mSessionReporter;

    Context mContext;
    /**
     * Outside listeners set through the setters; of these, mOnErrorListener is called only when
     * retries run out or loading times out.
     */
    OnPreparedListener mOnPreparedListener;
    CompletionListener mOnCompletionListener;
    private ErrorListener mOnErrorListener;
    BufferingUpdateListener mOnBufferingListener;
    SeekCompleteListener mOnSeekCompleteListener;
    OnVideoSizeChangedListener mOnVideoSizeListener;
    InfoListener mOnInfoListener;

    /**
     * Fetched from the session by the first showAdView call; null until then, and every ad method
     * checks for that.
     */
    private ADProcessor mAdBridge;


    /**
     * Internal listeners each hold this view; openVideo registers them on every new player and
     * reopenWithChoice detaches them from the old one.
     */
    private RenderListener mSurfaceCallback = new PlayerSurfaceCallback(this);

    private OnVideoSizeChangedListener mVideoSizeListener = new PlayerVideoSizeListener(this);

    private BufferingUpdateListener mBufferingListener = new PlayerBufferingListener(this);

    private InfoListener mInfoListener = new PlayerInfoListener(this);

    private SeekCompleteListener mSeekCompleteListener = new PlayerSeekListener(this);

    ErrorListener mErrorListener = new PlayerErrorListener(this);

    private CompletionListener mCompletionListener = new PlayerCompletionListener(this);

    private OnPreparedListener mPreparedListener = new PlayerPreparedListener(this);

    /**
     * Without play info, setupSurface returns early, so no render surface exists until setPlayInfo
     * or openVideo creates it.
     */
    public PlayerView(Context context) {
        super(context);
        // A ViewGroup skips onDraw by default; this enables it so onDraw can clear the canvas for
        // surface type 2.
        setWillNotDraw(false);
        mSeekController = CustomFactory.createPlayerController();
        mSurfaceType = Preference.getInstance().getSurfaceType();
        if (context.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) {
            mIsLandscape = true;
        } else {
            mIsLandscape = false;
        }
        SinkLog.i(TAG, "PlayerView isLandScape:" + mIsLandscape);
        initVideoView(context);
    }

    public PlayerView(Context context, OutParameters playInfo) {
        super(context);
        setWillNotDraw(false);
        mSurfaceType = Preference.getInstance().getSurfaceType();
        if (context.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) {
            mIsLandscape = true;
        } else {
            mIsLandscape = false;
        }
        SinkLog.i(TAG, "PlayerView isLandScape:" + mIsLandscape);
        mSeekController = CustomFactory.createPlayerController();
        // Play info is set before initVideoView so setupSurface builds the render surface at once.
        mPlayInfo = playInfo;
        initVideoView(context);
    }

    /**
     * Re-applies layout with the last known video size; called after orientation,
     * picture-in-picture and view size changes.
     */
    public void refreshDisplay() {
        setDisplay(mVideoWidth, mVideoHeight);
    }

    /**
     * Asks SinkUtils for the on-screen size of the video, stores it in the shared layout params,
     * feeds it to the animations and then places the render view.
     */
    private void setDisplay(final int videoWidth, final int videoHeight) {
        if (mSoftDecode) {
            SinkLog.w(TAG, "setDisplay soft decode ignore");
            return;
        }
        SinkLog.i(TAG, "setDisplay w/h: " + videoWidth + "/" + videoHeight + " isLandScape:" + mIsLandscape);
        // Uses && so it returns only when both sides are 0 or below; a size with one positive side
        // still goes on to calculateDisplaySize.
        if (videoWidth <= 0 && videoHeight <= 0) {
            return;
        }
        if (!mSurfaceReady) {
            SinkLog.w(TAG, "setDisplay ignore, not lebo surface");
            return;
        }
        if (DeviceFeature.isHi3798Mv310()) {
            SinkLog.w(TAG, "setDisplay ignore, Hi3798MV310 work in MediaPlayer");
            return;
        }
        int[] display = SinkUtils.calculateDisplaySize(!mIsLandscape, videoWidth, videoHeight, mPlayInfo);
        // A null or short result leaves the layout unchanged.
        if (display == null || display.length < 2) {
            return;
        }
        int width = display[0];
        int height = display[1];
        // Animations get the new size even when there is no render view yet, so they stay
        // consistent once one appears.
        mLayoutParams.width = width;
        mLayoutParams.height = height;

        if (mUsbAnimation != null) {
            mUsbAnimation.setContentSize(width, height);
        }
        if (mVideoAnimation != null) {
            mVideoAnimation.setDisplaySize(width, height);
        }
        if (mOrientationAnimation != null) {
            mOrientationAnimation.setOriginSize(videoWidth, videoHeight);
            mOrientationAnimation.setDisplaySize(width, height);
        }
        if (mRenderSurface == null) {
            SinkLog.i(TAG, "setDisplay ignore 3");
            return;
        }
        View renderView = mRenderSurface.getView();
        if (renderView == null) {
            SinkLog.i(TAG, "setDisplay ignore 4");
            return;
        }
        // Centres with integer division: on a 1920x1080 screen, a 1440x1080 display gives x = 240
        // and y = 0.
        if (mInPictureInPicture) {
            renderView.setX(0);
            renderView.setY(0);
        } else {
            renderView.setX((SinkUtils.screenWidth - width) / 2);
            renderView.setY((SinkUtils.screenHeight - height) / 2);
        }
        // Re-applying the same params object is what makes the new width and height take effect on
        // the view.
        renderView.setLayoutParams(mLayoutParams);
        if (mRenderSurface instanceof SurfaceRenderView) {
            ((SurfaceRenderView) mRenderSurface).resizeSurface(mLayoutParams);
        }
        // The YUV renderer gets the source video size, not the display size computed above.
        if (mRenderSurface instanceof YuvRenderer) {
            ((YuvRenderer) mRenderSurface).setVideoSize(mVideoWidth, mVideoHeight);
        }
        int mirrorMode = Preference.getInstance().getMirrorMode();
        // handleSurfaceState returns false after it has started a reopen; the view is not redrawn
        // then.
        if (handleSurfaceState(mirrorMode, width, height)) {
            invalidate();
        }
    }

    /**
     * Applies mirror mode 6 only to non-AD items with mimeType 102 whose castType is not 2; any
     * other item returns true at once. Returns false only when it had to reopen the player on a
     * texture surface.
     */
    private boolean handleSurfaceState(int mirrorMode, int width, int height) {
        if (mPlayInfo == null || mPlayInfo.isAD || mPlayInfo.mimeType != 102
                || mPlayInfo.castType == 2) {
            return true;
        }
        if (mirrorMode == 6 && !(mRenderSurface instanceof TextureRenderView)) {
            // mode 6 needs a texture surface, so the player is reopened on one
            mFallbackTexture = SURFACE_MODE_UNUSED;
            // createSurfaceView takes the fallback texture branch only when none of its earlier
            // branches match.
            reopenAt(getCurrentPosition());
            return false;
        }
        // On a texture surface, mirroring is switched on for mode 6 and off for any other mode,
        // with the current display size.
        if (mRenderSurface instanceof TextureRenderView) {
            if (mirrorMode == 6) {
                ((TextureRenderView) mRenderSurface).setMirrorDisplay(true, width, height);
            } else {
                ((TextureRenderView) mRenderSurface).setMirrorDisplay(false, width, height);
            }
        }
        return true;
    }

    /**
     * Resets size and state, registers this view as the seek callback of SeekRelativeLayout, and
     * builds the surface if play info is already known.
     */
    private void initVideoView(Context context) {
        SinkLog.i(TAG, "initVideoView");
        mContext = context;

        mVideoWidth = 0;
        mVideoHeight = 0;
        mSurfaceReady = true;
        setSeekCallback(this);

        setupSurface();


        mCurrentState = 0;
    }

    /**
     * Does nothing without play info; otherwise replaces every child, including any ad layout from
     * showAdView, with a new full-size render view.
     */
    private void setupSurface() {
        if (mPlayInfo == null) {
            return;
        }
        removeAllViews();
        mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        createSurfaceView();
        // openVideo returns early until this surface reports ready, so the listener set here is
        // what later events depend on.
        mRenderSurface.setRenderListener(mSurfaceCallback);
        addView(mRenderSurface.getView(), mLayoutParams);
        // Any existing animations are pointed at the new render view, so old views are not
        // animated after a reopen.
        if (mVideoAnimation != null) {
            mVideoAnimation.setView(mRenderSurface.getView());
        }
        if (mUsbAnimation != null) {
            mUsbAnimation.setView(mRenderSurface.getView());
        }
        if (mOrientationAnimation != null) {
            mOrientationAnimation.setTargetView(mRenderSurface.getView());
        }
        invalidate();
    }

    /**
     * Only the first call adds the overlay layout and loads the pause AD into it; later calls do
     * nothing.
     */
    public void showAdView() {
        if (mAdBridge == null) {
            mAdBridge = Session.getInstance().getAdBridge();
            RelativeLayout layout = new RelativeLayout(mContext);
            addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mAdBridge.loadPauseAD(mContext, layout, mPlayInfo);
        }
    }

    public void showPauseAD() {
        SinkLog.i(TAG, "showPauseAD");
        if (mAdBridge != null) {
            mAdBridge.showPauseAD();
        }
    }

    /**
     * Shows the pause AD for every protocol except 2.
     */
    public void preSeek(int protol) {
        SinkLog.i(TAG, "showPauseAD type:" + protol);
        switch (protol) {
            case 2:
                break;
            default:
                showPauseAD();
                break;
        }
    }

    public void hidePauseAD() {
        if (mAdBridge != null) {
            mAdBridge.dismissPauseAD();
        }
    }

    /**
     * Dismisses the back AD, if the ad bridge has been set up.
     */
    private void clearAdOverlay() {
        if (mAdBridge != null) {
            mAdBridge.dismissBackAD();
        }
    }

    /**
     * Each new item gets a fresh reporter and time recorder before the player is opened.
     */
    public void setPlayInfo(OutParameters info) {
        mPlayInfo = info;
        mSessionReporter = new PlayReporter();
        mTimeRecorder = new PlayTimeRecorder();
        openVideo();
        requestLayout();
        invalidate();
    }

    public void setPlayerController(ControllerView controller) {
        mPlayerController = controller;
    }


    /**
     * Each call replaces the current player. It does nothing until play info exists and the render
     * surface is ready, and any exception while building the player is routed to the internal
     * error listener.
     */
    final void openVideo() {
        if (mRenderSurface == null) {
            setupSurface();
        }
        SinkLog.i(TAG, "openVideo: mPlayInfo out: " + System.identityHashCode(mPlayInfo) + " surface: " + mRenderSurface);
        if (mPlayInfo == null || mRenderSurface == null || !mRenderSurface.isReady()) {
            return;
        }
        // The check loads native libraries first; for non-AD items a missing ffmpeg library starts
        // a download, and opening continues meanwhile.
        if (isNeedDownFfmpeg() && !mPlayInfo.isAD) {
            downloadIJK();
        }
        // Sends the standard Android music-service "pause" command so music apps that listen for
        // it stop before playback starts.
        Intent intent = new Intent("com.android.music.musicservicecommand");
        intent.putExtra("command", "pause");
        ComponentTrigger.sendBroadcastSafe(mContext, intent);
        // The old player is stopped and released before the new one is built, which also cancels
        // its loading timeout.
        releasePlayer();
        try {
            // Resetting these makes getDuration and getBufferPercentage start over for the new
            // player.
            mCachedDuration = -1;
            mBufferPercent = 0;
            mMediaPlayer = new LelinkPlayer(mContext, mPlayInfo);
            if (!mPlayInfo.isAD) {
                // Non-AD players are registered under the play key in the player manager's
                // reverseControls map, pointing at this view.
                Session.getInstance().playerManager.reverseControls.put(mPlayInfo.getKey(), this);
            }
            mMediaPlayer.setOnPreparedListener(mPreparedListener);
            mMediaPlayer.setOnVideoSizeChangedListener(mVideoSizeListener);
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            mMediaPlayer.setOnErrorListener(mErrorListener);
            mMediaPlayer.setOnBufferingUpdateListener(mBufferingListener);
            mMediaPlayer.setOnInfoListener(mInfoListener);
            mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
            final int playerType = mMediaPlayer.getPlayerType();
            // The render surface returns the Surface that fits this player type; with none, the
            // player is prepared without one.
            final Surface surface = mRenderSurface.getSurface(playerType);
            if (surface != null) {
                mMediaPlayer.setSurface(surface);
            }
            mMediaPlayer.setDataSource(mPlayInfo);
            mMediaPlayer.setScreenOnWhilePlaying(true);
            mMediaPlayer.prepareAsync();
            // State 1 keeps isPlayerReady false until the prepared listener moves the state on.
            mCurrentState = 1;
            if (isCloudCast()) {
                Session.getInstance().playStateListener.onStart(mPlayInfo.getKey());
            }
            attachMediaController();
        } catch (Exception ex) {
            SinkLog.w(TAG, ex);
            // Marks the open as failed and feeds the same internal error listener that a player
            // error would reach.
            mCurrentState = -1;
            mErrorListener.onError(mMediaPlayer, 1, 0);
        }
    }

    /**
     * Reopens with the player choice from preferences.
     */
    public void reopenAt(final int position) {
        reopenWithChoice(position, Preference.getInstance().getPlayerChoice());
    }

    /**
     * The position argument is used only for the reopen report; playback resumes from the player's
     * current position, stored in mPlayInfo.position. That is 0 if the player was not ready yet.
     */
    public void reopenWithChoice(final int position, int playerChoice) {
        if (mMediaPlayer == null) {
            SinkLog.w(TAG, "reopen failed mMediaPlayer is null");
            return;
        }
        SinkLog.i(TAG, "reopen");
        // Detaching the listeners stops late callbacks from the old player reaching this view;
        // openVideo later releases that player.
        mMediaPlayer.setOnPreparedListener(null);
        mMediaPlayer.setOnVideoSizeChangedListener(null);
        mMediaPlayer.setOnCompletionListener(null);
        mMediaPlayer.setOnErrorListener(null);
        mMediaPlayer.setOnBufferingUpdateListener(null);
        mMediaPlayer.setOnInfoListener(null);
        mMediaPlayer.setOnSeekCompleteListener(null);
        mPlayInfo.position = getCurrentPosition();
        mPlayInfo.playerChoice = playerChoice;
        mRetryCount = 0;
        // Drops every pending handler message, including a queued loading timeout.
        mHandler.removeCallbacksAndMessages(null);
        mSessionReporter.reportReopen(mPlayInfo, position);
        setupSurface();
    }

    /**
     * Also attaches at once if a player already exists; otherwise openVideo attaches it.
     */
    public void setMediaController(BasePlayer controller) {
        mMediaController = controller;
        attachMediaController();
    }

    public BasePlayer getMediaController() {
        return mMediaController;
    }

    public void setControllerCallback(PlayerPositionReader callback) {
        mControllerCallback = callback;
    }

    private void attachMediaController() {
        SinkLog.i(TAG, "attachMediaController");
        if (mMediaPlayer != null && mMediaController != null) {
            mMediaController.setMediaPlayer(this);
        }
    }

    /**
     * Only castType 1 gets a loading timeout; any pending one is replaced, so at most one is
     * queued.
     */
    private void scheduleLoadingTimeout() {
        if (mPlayInfo == null || mPlayInfo.castType != 1) {
            return;
        }
        mHandler.removeMessages(LOADING_TIMEOUT);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(LOADING_TIMEOUT), LOADING_TIMEOUT_MS);
    }

    /**
     * While retry is enabled and fewer than 3 retries were made, flips playerChoice between 1 and
     * 2 and reopens. For example, starting on 1 the retries use 2, then 1, then 2, and a fourth
     * failure is reported. Once retries are used up, the count is reset, the controller is hidden,
     * and the error codes from msg go to the outside listener and the reporter.
     */
    void onPlayError(Message msg) {
        int retry = Preference.getInstance().getRetryEnable();
        if (mRetryCount < MAX_RETRY_COUNT && retry != 0) {
            mRetryCount++;
            SinkLog.w(TAG, "play failed, retry count: " + mRetryCount);
            switch (mPlayInfo.playerChoice) {
                case 0:
                    // Choice 0 is left unchanged, so the retry uses the same player choice again.
                    SinkLog.w(TAG, "never here, player should not be default");
                    break;
                case 1:
                    mPlayInfo.playerChoice = 2;
                    break;
                case 2:
                    mPlayInfo.playerChoice = 1;
                    break;
            }
            // openVideo releases the old player and, with it, any pending loading timeout, so the
            // timeout of this retry is set once the player is reopened.
            openVideo();
            scheduleLoadingTimeout();
        } else {
            SinkLog.w(TAG, "play failed, retryEnable:" + retry + ",mRetryCount:"
                    + mRetryCount + " , exit player!");
            mRetryCount = 0;
            if (mMediaController != null) {
                mMediaController.hide();
            }
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(mMediaPlayer, msg.arg1, msg.arg2);
            }
            mSessionReporter.reportError(mPlayInfo.getKey(), msg.arg1,
                    msg.arg2);
        }
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(CompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(ErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnBufferingListener(BufferingUpdateListener listener) {
        mOnBufferingListener = listener;
    }

    public void setOnSeekCompleteListener(SeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    public void setOnVideoSizeListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeListener = listener;
    }

    public void setOnInfoListener(InfoListener listener) {
        mOnInfoListener = listener;
    }


    /**
     * Always returns true. Play time is recorded only if a player got past state 0; then the
     * player, the controller, the position reader, the animations and the render surface are all
     * shut down.
     */
    @Override
    public boolean stop() {
        SinkLog.i(TAG, "stop mCurrentState:" + FormatUtils.formatPlayerState(mCurrentState));
        // State 0 means released or never opened, so there is no playing time to record.
        if (mCurrentState != 0) {
            mTimeRecorder.onStop(mPlayInfo, getCurrentPosition());
        }
        mHandler.removeCallbacksAndMessages(null);
        releasePlayer();
        if (mSessionReporter != null && mPlayInfo != null) {
            mSessionReporter.reportStop(mPlayInfo.getKey());
        }
        if (mMediaController != null) {
            mMediaController.hide();
        }
        if (mControllerCallback != null) {
            mControllerCallback.stopRead();
        }
        if (mUsbAnimation != null) {
            mUsbAnimation.release();
        }
        if (mVideoAnimation != null) {
            mVideoAnimation.release();
        }
        if (mOrientationAnimation != null) {
            mOrientationAnimation.release();
        }
        if (mRenderSurface != null) {
            mRenderSurface.release();
        }
        return true;
    }


    /**
     * Synchronized because it can run from stop, openVideo and retries. Exceptions from the player
     * are logged and swallowed, and state is set to 0 only when a player existed.
     */
    public synchronized void releasePlayer() {
        if (mHandler != null && mHandler.hasMessages(LOADING_TIMEOUT)) {
            mHandler.removeMessages(LOADING_TIMEOUT);
        }
        try {
            mCachedDuration = -1;
            if (mMediaPlayer != null) {
                SinkLog.i(TAG, "stop_l position:" + mMediaPlayer.getCurrentPosition());
                // Cloud casts get the last position before the player is stopped.
                if (isCloudCast()) {
                    Session.getInstance().playStateListener.onStop(mPlayInfo.getKey(),mMediaPlayer.getCurrentPosition());
                }
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
                mCurrentState = 0;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * Starts a gesture seek. Items of 10 s or shorter cannot be seeked; a toast says so only once
     * the player is past preparing.
     */
    @Override
    public void onSeekStart() {
        SinkLog.i(TAG, "onSeekStart");
        if (mMediaPlayer == null) {
            SinkLog.i(TAG, "mMediaPlayer is null return ");
            return;
        }
        if (getDuration() <= 10000) {
            if (mCurrentState >= 2) {
                SinkToastUtil.showMessage(mContext, Resource.getString("unsupported_seek"), 1);
            }
            return;
        }
        mSeekTarget = 0;
        if (mSeekController != null) {
            mSeekController.setDuration(getDuration());
            mSeekController.startSeek();
        }
        if (mMediaController != null) {
            // -1 sets the controller's progress to -1 at the start of the gesture seek.
            mMediaController.setProgress(-1);
        }
        mSeeking = true;
    }

    /**
     * Turns the drag distance into a time offset scaled to the full duration. For example, 600000
     * ms of video and a 192 px drag on a 1920 px screen gives a 60000 ms offset.
     */
    @Override
    public void onSeekChanged(float distanceX, int seekDirection) {
        SinkLog.i(TAG, "onSeekX distanceX: " + distanceX + " direction: " + seekDirection);
        if (mMediaPlayer == null) {
            SinkLog.i(TAG, "mMediaPlayer is null return ");
            return;
        }
        if (getDuration() <= 0) {
            return;
        }
        long current = mMediaPlayer.getCurrentPosition();
        float seekX = getDuration() * distanceX / SinkUtils.screenWidth;
        // Backward moves are kept at 1000 ms or later and forward moves at 5000 ms or more before
        // the end; any other direction is ignored. It needs a media controller to show the target.
        switch (seekDirection) {
            case -1:
                mSeekTarget = Math.max((int) (current + seekX), 1 * 1000);
                break;
            case 1:
                mSeekTarget = Math.min((int) (current + seekX),
                        getDuration() - 5 * 1000);
                break;
            default:
                return;
        }
        mSeekMode = 2;
        mSeeking = true;
        mMediaController.showSeekProgress(mSeekTarget);
    }

    /**
     * Moves by the seek controller's step from the controller's shown progress, using the same
     * clamps as drag seeking; ignored while an earlier seek has not finished or the step is 0 or
     * below.
     */
    @Override
    public void onPreSeek(int seekDirection) {
        if (!mSeekFinished) {
            SinkLog.i(TAG, "onSeekByDPAD ignore, pre seek is not complete");
            return;
        }
        final int offset = mSeekController.getSeekStep();
        if (offset <= 0) {
            return;
        }
        final int current = mMediaController.getProgress();
        switch (seekDirection) {
            case -1:
                mSeekTarget = Math.max(current - offset, 1 * 1000);
                break;
            case 1:
                mSeekTarget = Math.min(current + offset, getDuration() - 5 * 1000);
                break;
            default:
                return;
        }
        mSeekMode = 2;
        mSeeking = true;
        mMediaController.showSeekProgress(mSeekTarget);
    }

    /**
     * Hands the final target to the media controller's onSeekFinished.
     */
    @Override
    public void onSeekEnd() {
        SinkLog.i(TAG, "onSeekEnd");
        if (mMediaPlayer == null) {
            SinkLog.i(TAG, "mMediaPlayer is null return ");
            return;
        }
        if (getDuration() <= 0) {
            return;
        }
        if (mMediaController != null) {
            mMediaController.onSeekFinished(mSeekTarget);
        }
        mSeeking = false;
    }

    @Override
    public void onDoubleTap() {
        SinkLog.i(TAG, "onSeekClick");
        if (mMediaPlayer == null) {
            SinkLog.i(TAG, "mMediaPlayer is null return ");
            return;
        }
        if (mPlayInfo != null && mPlayInfo.castType == 2) {
            return;
        }
        if (mMediaPlayer.isPlaying()) {
            if (pause()) {
                showPauseAD();
            }
        } else {
            if (start()) {
                hidePauseAD();
                clearAdOverlay();
            }
        }
    }


    /**
     * Key handling order: default handling until the player is ready, then this layout's own seek
     * keys, then the app media controller from MediaPlayerFactory, and then the volume and stop
     * keys below.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = true;
        if (!isPlayerReady()) {
            return super.dispatchKeyEvent(event);
        } else if (handleKeyEvent(event)) {
            return result;
        } else if (MediaPlayerFactory.handleKeyEvent(event)) {
            SinkLog.i(TAG, "dispatchKeyEvent by app MediaController");
            return result;
        } else {
            final int key = event.getKeyCode();
            final int action = event.getAction();
            switch (key) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    // Volume keys update the player volume on key-down and still go on to default
                    // dispatch.
                    if (mMediaPlayer != null && action == KeyEvent.ACTION_DOWN) {
                        mMediaPlayer.updateVolume();
                        mSessionReporter.reportVolume(mPlayInfo.getKey());
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    // Media stop is consumed on both down and up, but stops playback only on
                    // key-down while seeking is enabled.
                    if (isSeekEnabled() && action == KeyEvent.ACTION_DOWN) {
                        result = stop();
                    }
                    return result;
            }
            result = super.dispatchKeyEvent(event);
            return result;
        }
    }

    /**
     * mPlayInfo.position below 1 is a fraction of the duration, otherwise milliseconds. For
     * example, 0.5 with a 200000 ms duration seeks to 100000.
     */
    public void resumeFromPosition() {
        boolean seek = false;
        int position = -1;
        int duration = getDuration();
        if (mPlayInfo.position > 0 && duration > 0) {
            SinkLog.i(TAG, "seek to: " + mPlayInfo.position);
            if (mPlayInfo.position < 1) {
                position = (int) ((double) duration * mPlayInfo.position);
            } else {
                position = (int) mPlayInfo.position;
            }
            // Cleared so the resume position is used only once; a position at or past the duration
            // falls back to a plain start.
            mPlayInfo.position = 0;
            if (position < duration) {
                seek = true;
            } else {
                SinkLog.w(TAG, "invalid position,bigger than duration");
            }
        }
        if (seek) {
            // The seek path uses startInner, so start()'s time recording and start report are not
            // made here.
            startInner();
            seekTo(position);
        } else {
            start();
        }
        // Re-applies a speed stored by setSpeed, for example after a reopen.
        if (mPlayInfo.playSpeed > 0f) {
            setSpeed(mPlayInfo.playSpeed);
        }
    }

    /**
     * Only state 3 (playing) and 4 (paused) change the UI, and only once the player is ready and a
     * controller is set.
     */
    public void updateUI(int state) {
        SinkLog.i(TAG, "updateUI: " + FormatUtils.formatPlayerState(state)
                + " mCurrentState: " + FormatUtils.formatPlayerState(mCurrentState)
                + " mMediaController: " + mMediaController);
        if (mMediaController == null || !isPlayerReady()) {
            return;
        }
        switch (state) {
            case 3:
                mMediaController.showPlaying();
                hidePauseAD();
                clearAdOverlay();
                break;
            case 4:
                mMediaController.showPaused();
                if (mPlayInfo != null) {
                    preSeek(mPlayInfo.protocol);
                }
                break;
        }
    }

    /**
     * The status bar height is not used; only the display is refreshed.
     */
    public void onViewSizeChanged(int statusbarheight) {
        refreshDisplay();
    }

    /**
     * Returns startInner's result. The time recorder sees state 2 as the first start after prepare
     * and state 4 as a resume; the start report is skipped for AD items.
     */
    @Override
    public boolean start() {
        SinkLog.i(TAG, "start mCurrentState " + FormatUtils.formatPlayerState(mCurrentState));
        if (mPlayerController != null) {
            mPlayerController.onPlay();
        }
        if (mCurrentState == 2) {
            mTimeRecorder.onStart(mPlayInfo, getCurrentPosition());
        } else if (mCurrentState == 4) {
            mTimeRecorder.onResume(mPlayInfo, getCurrentPosition());
        }
        if (startInner()) {
            if (!mPlayInfo.isAD) {
                mSessionReporter.reportStart(mPlayInfo.getKey());
            }
            return true;
        }
        return false;
    }

    /**
     * AD overlays are dismissed even when the player is not ready. A real start sets state 3, ends
     * any pending seek and resumes position reads.
     */
    private boolean startInner() {
        if (mAdBridge != null) {
            mAdBridge.dismissPauseAD();
            mAdBridge.dismissBackAD();
        }
        if (isPlayerReady() && mMediaPlayer != null) {
            mMediaPlayer.start();
            mSeekFinished = true;
            mCurrentState = 3;
            if (mMediaController != null) {
                if (!mBuffering) {
                    mMediaController.showPlaying();
                } else {
                    SinkLog.i(TAG, "startInner is buffering now, do not update ui");
                }
            }
            if (mControllerCallback != null) {
                mControllerCallback.startRead();
            }
            return true;
        }
        return false;
    }

    /**
     * Refused while buffering or while seeking is disabled. The actual pause happens only if the
     * player is playing, and the time recorder is called even when the pause is then refused.
     */
    @Override
    public boolean pause() {
        SinkLog.i(TAG, "pause mCurrentState " + FormatUtils.formatPlayerState(mCurrentState));
        if (mBuffering) {
            SinkLog.i(TAG, "pause ignore, is buffering now");
            return false;
        }
        mTimeRecorder.onPause(mPlayInfo, getCurrentPosition());
        if (!isSeekEnabled()) {
            SinkLog.i(TAG, "pause invalid, video disable control");
            return false;
        }
        if (mPlayerController != null) {
            mPlayerController.onPause();
        }
        if (isPlayerReady() && mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState = 4;
            mSessionReporter.reportPause(mPlayInfo.getKey());
            if (mMediaController != null) {
                mMediaController.showPaused();
            }
            if (mControllerCallback != null) {
                mControllerCallback.stopRead();
            }
            return true;
        }
        return false;
    }

    /**
     * The duration is cached while the player is ready; 0 or below is asked for again on each
     * call. When the player is not ready the cache is cleared and -1 is returned.
     */
    @Override
    public int getDuration() {
        if (isPlayerReady() && mMediaPlayer != null) {
            if (mCachedDuration <= 0) {
                mCachedDuration = mMediaPlayer.getDuration();
            }
            return (int) mCachedDuration;
        }
        mCachedDuration = -1;
        return (int) mCachedDuration;
    }

    /**
     * 0 while no player is ready, which callers such as reopenWithChoice store as the resume
     * position.
     */
    @Override
    public int getCurrentPosition() {
        return isPlayerReady() && mMediaPlayer != null ? mMediaPlayer.getCurrentPosition() : 0;
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    /**
     * Ignored while seeking is disabled or the player is not ready. The seek report and cloud
     * listener get the position before the seek, and mSeekFinished stays false until the next
     * startInner.
     */
    @Override
    public void seekTo(int msec) {
        if (!isSeekEnabled()) {
            SinkLog.i(TAG, "seekTo invalid, video disable control");
            return;
        }
        SinkLog.i(TAG, "seekTo position: " + msec + " duration: " + getDuration());
        if (isPlayerReady()) {
            if (mMediaPlayer != null) {
                mSessionReporter.reportSeek(mPlayInfo.getKey(), mMediaPlayer.getCurrentPosition());
                mSeekFinished = false;
                int currentPos = mMediaPlayer.getCurrentPosition();
                mMediaPlayer.seekTo(msec);
                if (isCloudCast()) {
                    SinkLog.i(TAG,"seekTo position: " + msec + " currentPosition: " + currentPos);
                    Session.getInstance().playStateListener.onSeekTo(mPlayInfo.getKey(),currentPos,msec);
                }
            }
            if (mPlayerController != null) {
                mPlayerController.onSeek(msec);
            }
            // On this device model the controller progress is set at once to the target.
            if (DeviceFeature.isHi3798Mv310() && mMediaController != null) {
                mMediaController.setProgress(msec);
            }
        }
    }

    @Override
    public boolean isPlaying() {
        return isPlayerReady() && mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    /**
     * 0 when no player exists, whatever was last buffered.
     */
    @Override
    public int getBufferPercentage() {
        return mMediaPlayer != null ? mBufferPercent : 0;
    }

    @Override
    public boolean canPause() {
        return mMediaPlayer != null ? mMediaPlayer.canPause() : false;
    }

    @Override
    public boolean canSeek() {
        return mMediaPlayer != null ? mMediaPlayer.canSeek() : false;
    }


    /**
     * Always consumes the event. On an ACTION_UP the layout did not handle, a tap on the
     * controller's status view toggles playback; if a back view exists, the controller's own touch
     * result is returned instead.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handle = super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                SinkLog.i(TAG, "onTouchEvent isHandle:" + handle + " action:" + event.getAction());
                boolean isClickPlayerStatusView = false;
                if (!handle) {
                    if (mMediaController instanceof MediaControllerView) {
                        isClickPlayerStatusView = ((MediaControllerView) mMediaController).isClickPlayerStatusView(event);
                        SinkLog.i(TAG, "onTouchEvent isClickPlayerStatusView:" + isClickPlayerStatusView);
                        if (isClickPlayerStatusView)
                            onDoubleTap();
                    }
                    if (UiSession.getInstance().getBackView() != null) {
                        return mMediaController.onTouchEvent(event);
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Ready means a player exists and has left the failed, released and preparing states.
     */
    protected boolean isPlayerReady() {
        return mMediaPlayer != null
                && mCurrentState != -1
                && mCurrentState != 0
                && mCurrentState != 1;
    }

    public LelinkPlayer getLelinkPlayer() {
        return mMediaPlayer;
    }

    /**
     * Mirror casts can be rotated, scaled and turned with the screen; the animations act on the
     * render view.
     */
    public void initMirrorView() {
        // Replaces any animation objects createSurfaceView already made; without a render surface
        // they get no view until setupSurface hands it over.
        mVideoAnimation = new VideoAnimation(mContext);
        mUsbAnimation = new UsbAnimation(mContext);
        mOrientationAnimation = new OrientationAnimation(mContext);
        if (mRenderSurface != null) {
            mVideoAnimation.setView(mRenderSurface.getView());
            mUsbAnimation.setView(mRenderSurface.getView());
            mOrientationAnimation.setTargetView(mRenderSurface.getView());
        }
    }

    public View getRenderView() {
        return mRenderSurface != null ? mRenderSurface.getView() : null;
    }

    /**
     * An outer media controller handles seeking, so this view's own seek gestures and keys stop.
     */
    public void disableInnerController() {
        disableSeek();
    }

    /**
     * The underlying player object inside LelinkPlayer, or null when none is open.
     */
    public Object getRawMediaPlayer() {
        return mMediaPlayer != null ? mMediaPlayer.getMediaPlayer() : null;
    }

    /**
     * -1 when no player is open.
     */
    public int getPlayerType() {
        return mMediaPlayer != null ? mMediaPlayer.getPlayerType() : -1;
    }

    public void setLooping(boolean looping) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(looping);
        }
    }

    /**
     * A duration of 3 or less, including no player, refuses the change. The speed is stored in the
     * play info first, so a reopen can re-apply it through resumeFromPosition.
     */
    public boolean setSpeed(float speed) {
        SinkLog.i(TAG, "setSpeed " + speed + "  " + mMediaPlayer);
        SinkDataReport.getInstance().reportEnterRate();
        int duration = mMediaPlayer != null ? mMediaPlayer.getDuration() : 0;
        if (duration <= 3) {
            SinkLog.i(TAG, "setSpeed duration:" + duration);
            return false;
        }
        if (mPlayInfo != null) {
            mPlayInfo.playSpeed = speed;
        }
        if (mMediaPlayer != null) {
            int player = mMediaPlayer.getPlayerType();
            // Player type 2, or a platform that supports rate changes, sets the speed on the
            // running player.
            if (player == 2 || PlayerRate.isRateSupported()) {
                return mMediaPlayer.setSpeed(speed);
            }
            // Player type 1 without rate support is reopened, and true is returned before the new
            // speed is actually applied.
            if (player == 1) {
                SinkLog.i(TAG, "setSpeed change player to lebo");
                reopenAt(mMediaPlayer.getCurrentPosition());
                return true;
            }
        }
        return false;
    }

    public float getSpeed() {
        SinkLog.i(TAG, "getSpeed " + mMediaPlayer);
        return mMediaPlayer != null ? mMediaPlayer.getSpeed() : 0;
    }

    /**
     * Rotation codes map to angles animated over 200 ms: 0 to 0°, 4 to 90°, 7 to -90°. Code 3
     * turns to -180° or 180° depending on whether the texture view is now at -90°, and does
     * nothing on other surfaces. Unknown codes and a missing surface or animation return -1.
     */
    public int rotateUsb(int degree) {
        if (mRenderSurface == null || mUsbAnimation == null) {
            SinkLog.i(TAG, "rotateUsb ignore");
            return -1;
        }
        SinkLog.i(TAG, "rotateUsb direction:" + degree);
        int ret = 0;
        switch (degree) {
            case 0:
                mUsbAnimation.rotate(0, 200);
                break;
            case 4:
                mUsbAnimation.rotate(90, 200);
                break;
            case 3:
                if (mRenderSurface instanceof TextureRenderView) {
                    float ratation = ((TextureRenderView) mRenderSurface).getVideoRotation();
                    if (ratation == -90) {
                        mUsbAnimation.rotate(-180, 200);
                    } else {
                        mUsbAnimation.rotate(180, 200);
                    }
                }
                break;
            case 7:
                mUsbAnimation.rotate(-90, 200);
                break;
            default:
                ret = -1;
        }
        return ret;
    }

    /**
     * A duration of 0 or less applies the rotation without animation.
     */
    public int rotateVideo(int degree, long duration) {
        if (duration <= 0) {
            return rotateVideoInternal(degree, duration, false);
        } else {
            return rotateVideoInternal(degree, duration, true);
        }
    }

    /**
     * Code 1 rotates by -90° and 2 by 90°; other codes return -1.
     */
    int rotateVideoInternal(int degree, long duration, boolean animation) {
        if (mVideoAnimation == null) {
            SinkLog.i(TAG, "rotateVideo ignore");
            return -1;
        }
        SinkLog.i(TAG, "rotateVideo " + degree);
        int ret = 0;
        switch (degree) {
            case 1:
                mVideoAnimation.rotate(-90, duration, mPlayInfo, animation);
                break;
            case 2:
                mVideoAnimation.rotate(90, duration, mPlayInfo, animation);
                break;
            default:
                ret = -1;
        }
        return ret;
    }

    /**
     * Returns -1 without a render surface or video animation, otherwise 0 after applying the
     * scale.
     */
    public int scaleVideo(float scale) {
        if (mRenderSurface == null || mVideoAnimation == null) {
            SinkLog.i(TAG, "scaleVideo ignore");
            return -1;
        }
        SinkLog.i(TAG, "scaleVideo ");
        mVideoAnimation.applyScale(scale);
        return 0;
    }

    /**
     * Frames are dropped unless the current surface is a YuvRenderer.
     */
    public void renderYuv(byte[] datas) {
        if (mRenderSurface == null || !(mRenderSurface instanceof YuvRenderer)) {
            SinkLog.w(TAG, "renderYuv ignore");
            return;
        }
        ((YuvRenderer) mRenderSurface).render(datas);

    }

    private void downloadIJK() {
        SinkLog.i(TAG, "downloadIJK");
        IjkDownloader.getInstance().startDownload();
    }

    /**
     * -1 for AD items or surfaces other than SurfaceRenderView; needs play info to be set.
     */
    public int getCaptureStatus() {
        if (mPlayInfo.isAD) {
            SinkLog.w(TAG, "invalid call, capture type is AD");
            return -1;
        }
        if (mRenderSurface == null || !(mRenderSurface instanceof SurfaceRenderView)) {
            return -1;
        }
        return ((SurfaceRenderView) mRenderSurface).getPlayPosition();
    }


    /**
     * Loads the native libraries before checking for ffmpeg, so the check reflects what LibLoader
     * sees after loading.
     */
    private boolean isNeedDownFfmpeg() {
        if (mContext == null) {
            SinkLog.i(TAG, "isNeedDownFfmpeg mContext is null");
            return false;
        }
        SinkUtils.loadNativeLibs(mContext);
        if (!LibLoader.isFfmpegExists(mContext)) {
            SinkLog.i(TAG, "isNeedDownFfmpeg return true");
            return true;
        }
        return false;
    }

    /**
     * Orientation is read from the context's resources rather than from newConfig, then the
     * display is recomputed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (mContext.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) {
            mIsLandscape = true;
        } else {
            mIsLandscape = false;
        }
        SinkLog.i(TAG, "onConfigurationChanged " + mIsLandscape);
        refreshDisplay();
    }

    /**
     * Stores the mode so setDisplay places the view at the corner in picture-in-picture and
     * centred otherwise.
     */
    public void onPictureInPictureChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        SinkLog.i(TAG, "onPictureInPictureModeChanged " + isInPictureInPictureMode + "/" + SinkUtils.screenWidth);
        mInPictureInPicture = isInPictureInPictureMode;
        refreshDisplay();
    }

    /**
     * Returns the texture view's rotation only when play info is missing or its protocol is not
     * 102; otherwise 0.
     */
    public int getUsbRotation() {
        if (mRenderSurface != null && mRenderSurface instanceof TextureRenderView
                && (mPlayInfo == null || mPlayInfo.protocol != 102)) {
            return (int) ((TextureRenderView) mRenderSurface).getVideoRotation();
        }
        return 0;
    }


    /**
     * The first matching branch wins: surface type 2, then texture mode, then protocol 102 on an
     * unrestricted device, then the preferred API texture for castType 2 or 1, then the mode-6
     * fallback. Anything else gets a SurfaceRenderView. Each branch creates only the animation it
     * needs, if not already present.
     */
    private void createSurfaceView() {
        if (mSurfaceType == 2) {
            if (mOrientationAnimation == null) {
                mOrientationAnimation = new OrientationAnimation(mContext);
            }
            mRenderSurface = new SurfaceRenderView(mContext, mPlayInfo);
            SinkLog.i(TAG, "createSurfaceView hisense surface");
        } else if (isTextureMode()) {
            if (mVideoAnimation == null) {
                mVideoAnimation = new VideoAnimation(mContext);
            }
            mRenderSurface = new TextureRenderView(mContext, mPlayInfo);
            SinkLog.i(TAG, "createSurfaceView texture");
        } else if (mPlayInfo.protocol == 102
                && !DeviceUtils.isRestricted()) {
            if (mUsbAnimation == null) {
                mUsbAnimation = new UsbAnimation(mContext);
            }
            mRenderSurface = new TextureRenderView(mContext, mPlayInfo);
            SinkLog.i(TAG, "createSurfaceView usb surface");
        } else if (mPlayInfo.castType == 2
                && Preference.getInstance().getMirrorSurfaceType() == 3) {
            mRenderSurface = new TextureRenderView(mContext, mPlayInfo);
            SinkLog.i(TAG, "createSurfaceView api texture");
        } else if (mPlayInfo.castType == 1
                && Preference.getInstance().getPushSurfaceType() == 3) {
            mRenderSurface = new TextureRenderView(mContext, mPlayInfo);
            SinkLog.i(TAG, "createSurfaceView api texture");
        } else if (mFallbackTexture == SURFACE_MODE_UNUSED) {
            mRenderSurface = new TextureRenderView(mContext, mPlayInfo);
            SinkLog.i(TAG, "createSurfaceView getSurfaceType texture ");
        } else {
            mRenderSurface = new SurfaceRenderView(mContext, mPlayInfo);
            SinkLog.i(TAG, "createSurfaceView surface");
        }
    }

    /**
     * Reports error -110 to the outside listener and the reporter; the player itself is not
     * released here.
     */
    final void onLoadingTimeout() {
        SinkLog.i(TAG, "loadingTimeout");
        if (mMediaController != null) {
            mMediaController.hide();
        }
        if (mOnErrorListener != null) {
            mOnErrorListener.onError(mMediaPlayer, -110, 0);
        }
        mSessionReporter.reportError(mPlayInfo.getKey(), -110, 0);
    }

    final boolean isTextureMode() {
        return mSurfaceType == 1;
    }

    private boolean isHisenseMode() {
        return mSurfaceType == 2;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Surface type 2 clears the canvas to transparent before normal drawing.
        if (mSurfaceType == 2) {
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        }
        super.onDraw(canvas);
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    /**
     * True only for castType 1 items when the session has a play-state listener; such items report
     * start, seek and stop to it.
     */
    public boolean isCloudCast() {
        return Session.getInstance().playStateListener != null && mPlayInfo != null
                && mPlayInfo.castType == 1;
    }
}
