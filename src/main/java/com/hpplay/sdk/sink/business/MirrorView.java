/*
 * Hosts reverse screen mirroring. start builds a full-size container and checks the API level and
 * MediaCodec support. It then creates a PlayerView with five listeners, plus an overlay controller
 * and a heartbeat reporter. The listeners call back into package-private fields and methods
 * (finishReason, reported, stopCast, handleVideoFailure, reportVideoSuccess). Teardown goes
 * through stopCast, which runs once: it stops the player, sends one stop or complete to the
 * protocol callback, and releases the reporter. Only cast type 2 with mime type 102 builds any
 * views.
 */
package com.hpplay.sdk.sink.business;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.business.player.BasePlayer;
import com.hpplay.sdk.sink.business.player.PlayerView;
import com.hpplay.sdk.sink.cloud.MirrorHeartReporter;
import com.hpplay.sdk.sink.config.SinkConfig;
import com.hpplay.sdk.sink.middleware.MediaPlayerFactory;
import com.hpplay.sdk.sink.player.CompletionListener;
import com.hpplay.sdk.sink.player.ErrorListener;
import com.hpplay.sdk.sink.player.InfoListener;
import com.hpplay.sdk.sink.player.OnPreparedListener;
import com.hpplay.sdk.sink.player.OnVideoSizeChangedListener;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.DeviceUtils;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.callback.CastCallback;
import com.hpplay.sdk.sink.util.callback.CastCallbackImpl;

public class MirrorView extends RelativeLayout {
    private static final String LOG_TAG = "PopMirrorController";
    public static final int FINISH_NONE = 0;
    public static final int FINISH_BY_USER = 1;
    public static final int FINISH_BY_CLIENT = 2;
    public static final int FINISH_COMPLETED = 3;
    public static final int FINISH_ERROR = 4;
    public static final int FINISH_BY_REMOTE = 5;
    /**
     * Read by stopCast to choose complete or stop and whether to force the disconnect.
     * MirrorCompletionListener sets it to COMPLETED and handleVideoFailure sets it to ERROR.
     */
    int finishReason = FINISH_NONE;
    private Context context;

    public OutParameters getPlayInfo() {
        return playInfo;
    }

    OutParameters playInfo;
    Session session = Session.getInstance();
    /**
     * Read once when the view is constructed, so sendStop uses the protocol params present at that
     * time.
     */
    private BridgeContext protocolHandler = session.protocolParams;
    private Preference preference = Preference.getInstance();
    private RelativeLayout mirrorContainer;
    private PlayerView playerView;
    /**
     * Incremented on each size callback and only used in the log line.
     */
    int videoSizeCount = 0;
    private OutParameters lastParameters;
    private BasePlayer overlayView;
    private CastCallback callback;
    private boolean sendStopped = false;
    MirrorHeartReporter reporter;
    /**
     * Set by reportVideoSuccess. It blocks repeated success reports and, for cast type 1, a later
     * failure report.
     */
    boolean reported = false;

    public MirrorView(Context context, OutParameters playInfo) {
        super(context);
        this.context = context;
        this.playInfo = playInfo;
        SinkLog.i(LOG_TAG, "dispatch mPlayInfo out:" + System.identityHashCode(this.playInfo));
    }

    public void start() {
        if (playInfo != null) {
            SinkLog.i(LOG_TAG, "init castType:" + playInfo.castType + " mimeType:" + playInfo.mimeType);
            if (playInfo.castType == 2) {
                //反向镜像
                if (playInfo.mimeType == 102) {
                    //初始化反向镜像
                    mirrorContainer = new RelativeLayout(context);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // The container must exist before initMirrorPlayer, which adds the player view
                    // and the test label into it.
                    addView(mirrorContainer, params);
                    //检查系统版本和解码支持
                    String error = null;
                    // Decoding needs API 16 and an available MediaCodec. Either failure is
                    // reported as a sub-code with fail -1, which is not 1, so the finish reason
                    // becomes ERROR and finish is called.
                    if (Build.VERSION.SDK_INT < 16) {
                        error = "100102002";
                    } else if (!DeviceUtils.isMediaCodecAvailable()) {
                        error = "100102003";
                    }
                    if (error != null) {
                        handleVideoFailure(error, -1);
                    } else {
                        initMirrorPlayer();
                    }
                }
            }
        }
    }

    private void initMirrorPlayer() {
        SinkLog.i(LOG_TAG, "initMirrorPlayer performance");
        //创建PlayerView
        playerView = new PlayerView(context, playInfo);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The player view takes focus so that key events go to it.
        playerView.setFocusable(true);
        playerView.setFocusableInTouchMode(true);
        playerView.requestFocus();
        mirrorContainer.addView(playerView, params);
        //测试版本标识
        checkSdkChannel();
        // Each listener keeps this view and updates its fields from the player's callbacks.
        playerView.setPlayInfo(playInfo);
        playerView.setOnPreparedListener(preparedListener);
        playerView.setOnVideoSizeListener(videoSizeListener);
        playerView.setOnErrorListener(errorListener);
        playerView.setOnCompletionListener(completionListener);
        playerView.setOnInfoListener(infoListener);

        callback = new CastCallbackImpl();

        // Repeats the start condition. The overlay and reporter exist only for cast type 2 with
        // mime type 102, so reporter may be null and both the size listener and release check for
        // that.
        if (playInfo.castType == 2) {
            if (playInfo.mimeType == 102) {
                //初始化覆盖层
                overlayView = MediaPlayerFactory.createPlayer(context, playInfo);
                RelativeLayout.LayoutParams paramsOverlay = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Added to this view after the container, so the overlay is drawn above the video.
                addView(overlayView, paramsOverlay);
                //覆盖层的播控事件绑定
                playerView.setMediaController(overlayView);
                //设置镜像上报
                reporter = new MirrorHeartReporter();
                reporter.start(playInfo, callback);
            }
        }
    }

    private void checkSdkChannel() {
        SinkLog.i(LOG_TAG, "checkSdkChannel " + SinkConfig.isTestChannel + "/0");
        // Test-channel builds get a red warning label 100 scaled pixels above the bottom and 30
        // from the left.
        if (SinkConfig.isTestChannel) {
            TextView view = CreateUtils.createTextView(context, "此版本仅供测试，请勿正式集成", SinkUtils.scaleToScreenInt(25));
            view.setTextColor(Color.RED);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = SinkUtils.scaleToScreenInt(100);
            params.leftMargin = SinkUtils.scaleToScreenInt(30);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mirrorContainer.addView(view, params);
        }
    }

    /**
     * Field initializers run before the constructor body, so these listeners exist before
     * initMirrorPlayer registers them.
     */
    OnPreparedListener preparedListener = new MirrorPreparedListener(this);
    OnVideoSizeChangedListener videoSizeListener = new MirrorVideoSizeListener(this);
    ErrorListener errorListener = new MirrorErrorListener(this);
    CompletionListener completionListener = new MirrorCompletionListener(this);
    InfoListener infoListener = new MirrorInfoListener(this);

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SinkLog.i(LOG_TAG, "onConfigurationChanged");
        if (playerView != null) {
            playerView.onConfigurationChanged(newConfig);
        }
    }

    protected void onResume() {
        SinkLog.i(LOG_TAG, "onResume");
    }

    protected void onPause() {
        SinkLog.i(LOG_TAG, "onPause");
    }

    /**
     * onStop and onDestroy both call stopCast. The stopped flag turns the second call into a
     * logged no-op.
     */
    protected void onStop() {
        SinkLog.i(LOG_TAG, "onStop");
        stopCast();
    }

    protected void onDestroy() {
        SinkLog.i(LOG_TAG, "onDestroy");
        stopCast();
        CreateUtils.logSessionSizes(playInfo);
    }

    private boolean stopped = false;

    /**
     * Order matters here. The force flag is computed before the player stops, the player stops
     * before the protocol is told, and release comes last. Any finishReason other than COMPLETED,
     * including unknown values, sends stop instead of complete.
     */
    final void stopCast() {
        if (stopped) {
            SinkLog.w(LOG_TAG, "stopCast ignore, already stopped");
            return;
        }
        stopped = true;
        SinkLog.i(LOG_TAG, "stopCast mFinishReason: " + finishReason);
        boolean forceStopConnect = shouldForceStopConnect();
        stopPlayer();
        switch (finishReason) {
            case FINISH_COMPLETED:
                sendStop(true, forceStopConnect);
                break;
            case FINISH_NONE:
            case FINISH_BY_USER:
            case FINISH_BY_CLIENT:
            case FINISH_BY_REMOTE:
            case FINISH_ERROR:
            default:
                sendStop(false, forceStopConnect);
                break;
        }
        release();
    }

    /**
     * Forces the disconnect for NONE, BY_USER and BY_CLIENT, and for ERROR when the protocol is 2.
     * For example, ERROR with protocol 1 gives false, and BY_REMOTE always gives false.
     */
    private boolean shouldForceStopConnect() {
        boolean forceStopConnect = finishReason != FINISH_COMPLETED && finishReason != FINISH_BY_REMOTE && finishReason != FINISH_ERROR;
        if (playInfo.protocol == 2 && finishReason == FINISH_ERROR) {
            forceStopConnect = true;
        }
        return forceStopConnect;
    }

    private boolean released = false;
    private boolean finished = false;

    public boolean onKeyEvent(KeyEvent event) {
        return false;
    }

    /**
     * The released flag stops the reporter at most once, even when release is called directly and
     * again from stopCast.
     */
    public void release() {
        SinkLog.i(LOG_TAG, "release " + released);
        if (!released) {
            released = true;
            // the heartbeat of this session ends with it
            if (reporter != null) {
                reporter.stop();
            }
        }
    }

    public void stopPlayer() {
        if (playerView != null) {
            playerView.stop();
        }
    }

    /**
     * Only flips the finished flag; it neither stops playback nor calls stopCast.
     */
    public void finish() {
		SinkLog.i(LOG_TAG, "finish " + finished);
        if (!finished) {
            finished = true;
        }
    }

    /**
     * sendStopped prevents a second protocol notification. The flag is set even when no protocol
     * callback is registered, so nothing can be sent later either.
     */
    private void sendStop(boolean complete, boolean forceStopConnect) {
        if (sendStopped) {
            SinkLog.w(LOG_TAG, "sendStop ignore, already send");
            return;
        }
        SinkLog.i(LOG_TAG, "sendStop complete: " + complete + "  forceStopConnect: " + forceStopConnect);
        sendStopped = true;
        if (protocolHandler.callback != null) {
            if (complete) {
                protocolHandler.callback.complete(playInfo.getKey());
            } else {
                protocolHandler.callback.stop(playInfo.getKey(), forceStopConnect);
            }
        }
    }

    /**
     * A fail value of 1 only reports the failure. Any other value, such as -1 from start or a
     * player extra, also sets the finish reason to ERROR and calls finish.
     */
    void handleVideoFailure(String code, int fail) {
        reportVideoFailed(code);
        if (fail != 1) {
            finishReason = FINISH_ERROR;
            finish();
        }
    }

    void reportVideoSuccess(int width, int height) {
        SinkLog.i(LOG_TAG, "reportVideoSuccess");
        reported = true;
    }

    /**
     * Returns early when playInfo is null, and for cast type 1 once success has been reported.
     */
    private void reportVideoFailed(String code) {
        SinkLog.i(LOG_TAG, "reportVideoFailed");
        if (playInfo == null) return;
        if (playInfo.castType == 1 && reported) {
            SinkLog.i(LOG_TAG, "reportVideoFailed ignore, reason is reported success");
            return;
        }
    }
}
