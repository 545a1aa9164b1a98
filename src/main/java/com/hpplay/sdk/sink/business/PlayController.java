/*
 * Builds and runs the on-screen playback for one cast session inside an Activity, choosing a photo
 * view, a music controller or a video player from the cast's castType and mimeType and layering a
 * logo, a menu button, mirror tips and a controller view over it. The constructor resolves the
 * parameters and the report object. init() must run next, because it creates the container that
 * every player view is added to. Key events pass through handleKeyEvent in a fixed priority order.
 * Teardown runs through onStop or onDestroy: the URL may be handed out, then stopCast sends the
 * stop notice and calls release(). Boolean guards make each of these steps run at most once per
 * instance, and a Handler carries the delayed load-timeout and ad-check messages.
 */
package com.hpplay.sdk.sink.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.common2.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.bean.LelinkDeviceBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUserBean;
import com.hpplay.sdk.sink.bean.cloud.WaterMarkBean;
import com.hpplay.sdk.sink.business.controller.MusicPlayController;
import com.hpplay.sdk.sink.business.controller.ControllerView;
import com.hpplay.sdk.sink.business.ads.bridge.ADProcessor;
import com.hpplay.sdk.sink.business.ads.bridge.ADCallback;
import com.hpplay.sdk.sink.business.enterprise.RightsManager;
import com.hpplay.sdk.sink.business.player.AudioPlayerWrapper;
import com.hpplay.sdk.sink.business.player.BasePlayer;
import com.hpplay.sdk.sink.business.player.PhotoImageView;
import com.hpplay.sdk.sink.business.player.PhotoSurfaceView;
import com.hpplay.sdk.sink.business.player.PhotoView;
import com.hpplay.sdk.sink.business.player.PlayerView;
import com.hpplay.sdk.sink.business.view.LogoManager;
import com.hpplay.sdk.sink.business.view.MirrorTipView;
import com.hpplay.sdk.sink.business.view.PhotoSaveTipView;
import com.hpplay.sdk.sink.business.view.PlayerMenuButton;
import com.hpplay.sdk.sink.business.view.PlayerSetFragment;
import com.hpplay.sdk.sink.business.view.PlayerTypeListener;
import com.hpplay.sdk.sink.business.widget.SinkToastUtil;
import com.hpplay.sdk.sink.cloud.CastDataReport;
import com.hpplay.sdk.sink.cloud.MirrorHeartReporter;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.config.DeviceFeature;
import com.hpplay.sdk.sink.config.SinkConfig;
import com.hpplay.sdk.sink.custom.CustomFactory;
import com.hpplay.sdk.sink.feature.RotateBean;
import com.hpplay.sdk.sink.feature.ScaleBean;
import com.hpplay.sdk.sink.middleware.MediaPlayerFactory;
import com.hpplay.sdk.sink.mirror.MirrorEntrance;
import com.hpplay.sdk.sink.pass.DanmakuListener;
import com.hpplay.sdk.sink.pass.Parser;
import com.hpplay.sdk.sink.player.PlayerRate;
import com.hpplay.sdk.sink.player.OnPreparedListener;
import com.hpplay.sdk.sink.player.OnVideoSizeChangedListener;
import com.hpplay.sdk.sink.player.ErrorListener;
import com.hpplay.sdk.sink.player.CompletionListener;
import com.hpplay.sdk.sink.player.InfoListener;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.ComponentTrigger;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.DeviceUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.TimeOutCheckUtil;
import com.hpplay.sdk.sink.util.tracker.CastCallback;
import com.hpplay.sdk.sink.util.tracker.CastCallbackImpl;

import java.util.Map;

public class PlayController extends RelativeLayout {
    /**
     * Values stored in finishReason. stopCast, shouldSendComplete, reportStopReason and
     * releaseMusic read it to decide whether a stop or a completion is reported and whether the
     * connection is dropped.
     */
    public static final int FINISH_NONE = 0;
    public static final int FINISH_USER_EXIT = 1;
    public static final int FINISH_COMPLETE = 2;
    public static final int FINISH_NORMAL_END = 3;
    public static final int FINISH_ERROR = 4;
    public static final int FINISH_KEEP_PROTOCOL = 5;
    public static final int FINISH_BY_SERVER = 7;
    static final String TAG = "PlayController";
    /**
     * Created only by the initVideoPlayer branch for castTypes other than 2; it feeds positions to
     * the progress view, and getPlayerRate returns 0 while it is null.
     */
    PlayerPositionReader videoController;
    /**
     * Parameters of the current cast. The constructor, showMirrorSourceInfo and updatePosition
     * change fields on it, and updatePlayInfo replaces it.
     */
    OutParameters playInfo;
    ADProcessor adController;
    PlayerView playerView;
    CastCallback reportTracker;
    private Parser parser;
    /**
     * Read by reportEnd; while it is null the end report carries zero delays and an empty delay
     * log.
     */
    MirrorDelayCalculator videoInfo;
    /**
     * Starts at FINISH_NONE. keepProtocol, finishByHttpServer, the double back press and the two
     * error paths set it before teardown reads it.
     */
    int finishReason = 0;
    int statusCode = 0;
    Session session = Session.getInstance();
    ControllerView controllerView;
    private PhotoView photoView;
    private RelativeLayout containerLayout;
    private FrameLayout containerFrame;
    private BasePlayer progressView;
    private LogoManager logoView;
    private PlayerSetFragment settingsFragment;
    private PlayerMenuButton menuView;
    /**
     * What-codes for the Handler. MSG_HIDE_LOGO is the one scheduleHeartbeat reschedules, and
     * MSG_NONE is posted five seconds after a mirror player starts.
     */
    private final int MSG_NONE = 0;
    private final int MSG_PLAYER_INIT = 1;
    private final int MSG_AD_CHECK = 2;
    private final int MSG_CHECK_STATE = 3;
    private final int MSG_HIDE_LOGO = 4;
    private final int MSG_SWITCH = 100;
    static final int WHAT_DELAY_FINISH = 5;
    static final int WHAT_URL_DECRYPT = 6;
    // Mirror statistics polled by MirrorStatsPoller: delays in ms and the number of polls.
    int netDelay;
    int decodeDelay;
    int pollCount;
    boolean showMirrorInfo;
    boolean videoSizeReady;
    private final int MSG_PHOTO_LOAD = 200;
    private final long CONTROL_DELAY = 3000;
    /**
     * Load timeouts in milliseconds (10 s, 60 s, 30 s), used by initVideoPlayer and
     * showLoadingText.
     */
    private final int TIMEOUT_SHORT = 10000;
    private final int TIMEOUT_LONG = 60000;
    private final int TIMEOUT_MEDIUM = 30000;
    private final int TIMEOUT_TICK = 1000;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always gets the toast and never exits.
     */
    private long lastBackPressTime = 0L;
    /**
     * Object handed to CastDataReport: a clone of the session's stored entry for this key, or
     * playInfo itself when no entry exists.
     */
    private OutParameters reportBean;
    /**
     * Async task started by startPlayerInit; a running one is cancelled before a new one replaces
     * it, and release cancels it as well.
     */
    private AsyncTask initTask = null;
    /**
     * Once-only guards: stopSent for sendStop, stopped for stopCast, released for release,
     * finished for finishActivity and showMenu, dispatchedOutside for dispatchUrlOutside. init
     * resets all of them except stopSent.
     */
    private boolean stopSent = false;
    boolean playerPrepared = false;
    boolean errorToastShown = false;
    private boolean errorShown = false;
    boolean reportedSuccess = false;
    private boolean stopped = false;
    boolean released = false;
    private boolean finished = false;
    private boolean dispatchedOutside = false;
    /**
     * While false, dispatchUrlOutside does nothing. While true, and the cast is not handled
     * inside, stopCast returns before stopping anything.
     */
    boolean adEnded = false;
    int retryCount = 0;
    int bufferCount = 0;
    int seekCount = 0;
    private boolean logoShown = false;
    /**
     * Set once removeTempRights has run. It stays false when no source uid can be found, so a
     * later call tries again.
     */
    private boolean tempRightsRemoved = false;
    MirrorTipView mirrorTipView;
    private MusicPlayController musicController;
    /**
     * Captured from the session at construction; it supplies the cast-state listener for sendStop
     * and the session map scanned by shouldSendComplete.
     */
    private BridgeContext protocolSession = session.protocolParams;
    private BusinessEntity businessEntity;
    Preference preference = Preference.getInstance();
    /**
     * Created only for non-castType-2 video players; isFixerReady returns 0 while it is null.
     */
    VideoFixer videoFixer = null;
    MirrorHeartReporter publicCastClient;
    Activity activity;
    /**
     * Handed to the poller with this instance; stopPlayer removes any pending post of it from the
     * Handler.
     */
    Runnable hideLogoRunnable = new MirrorStatsPoller(this);
    Handler handler;
    /**
     * Listener objects are built once in the constructor, each holding this controller, and are
     * attached to the player in initVideoPlayer or to the ad bridge, parser and menu fragment
     * elsewhere.
     */
    OnPreparedListener playerListenerA;
    OnVideoSizeChangedListener playerListenerB;
    ErrorListener playerListenerC;
    CompletionListener playerListenerD;
    InfoListener playerListenerE;
    private ADCallback adListener;
    private PlayerTypeListener playerSetListener;
    private DanmakuListener pass;

    /**
     * The constructor fails with IllegalArgumentException unless the context is an Activity. The
     * listeners are created before that check.
     */
    public PlayController(Context context, BusinessEntity businessEntity, OutParameters playInfo) {
        super(context);
        // Handler(Callback) binds to the calling thread's Looper, so the constructor must run on a
        // thread that has one, normally the main thread.
        handler = new Handler(new PlayControllerHandlerCallback(this));
        playerListenerA = new PlayerPreparedListener(this);
        playerListenerB = new VideoSizeChangedListener(this);
        playerListenerC = new PlayerErrorListener(this);
        playerListenerD = new PlayerCompletionListener(this);
        playerListenerE = new PlayControllerInfoListener(this);
        adListener = new PlayControllerAdCallback(this);
        playerSetListener = new PlayControllerViewListener(this);
        pass = new PlayControllerDanmakuListener(this);
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            throw new IllegalArgumentException("context must be activity");
        }
        this.businessEntity = businessEntity;
        this.playInfo = playInfo;
        SinkLog.i(TAG, "dispatch mPlayInfo out:" + System.identityHashCode(this.playInfo));
        // The session stores the source parameters by key. When an entry exists, a clone of it
        // becomes the report object, so changes made later to playInfo do not reach that object.
        OutParameters sourceInfo = session.outParameters.get(this.playInfo.getKey());
        if (sourceInfo != null) {
            OutParameters out_clone = sourceInfo.clone();
            SinkLog.i(TAG, "PlayController out:" + System.identityHashCode(sourceInfo) + " to clone:" + System.identityHashCode(out_clone));
            reportBean = out_clone;
        }
        // Without a stored entry, playInfo and reportBean are the same object and share every
        // later change.
        if (reportBean == null) {
            SinkLog.i(TAG, "can not find reportBean from sourceMap, use playInfo as reportBean");
            this.reportBean = playInfo;
        }
        // The handling type always comes from playInfo, whichever object the report uses.
        reportBean.castHandleType = playInfo.castHandleType;
        SinkLog.i(TAG, "dispatch mReportBean out: " + System.identityHashCode(this.reportBean));
        // An empty urlID in playInfo is filled from the report object, never the other way round.
        if (TextUtils.isEmpty(this.playInfo.urlID) && !TextUtils.isEmpty(this.reportBean.urlID)) {
            this.playInfo.urlID = this.reportBean.urlID;
            SinkLog.i(TAG, "dispatch copy uri from reportBean");
        }
        // castType 1 with mimeType 102 gets request headers built from the Activity and the
        // parameters before any player is created.
        if (this.playInfo.castType == 1 && this.playInfo.mimeType == 102) {
            this.playInfo.headers = SinkUtils.getVideoHeaders(activity, this.playInfo);
        }
    }

    /**
     * Removes the pending MSG_HIDE_LOGO before posting a new one, so repeated calls keep one
     * message and restart its delay from the preference interval.
     */
    public void scheduleHeartbeat() {
        handler.removeMessages(MSG_HIDE_LOGO);
        handler.sendEmptyMessageDelayed(MSG_HIDE_LOGO, Preference.getInstance().getHeartbeatInterval());
    }

    /**
     * Must follow the constructor. It resets the teardown guards (not stopSent), wires the ad
     * bridge and the parser to this controller, and adds containerLayout, which every player view
     * created below goes into.
     */
    public void init() {
        SinkLog.i(TAG, "init performance");
        stopped = false;
        released = false;
        finished = false;
        dispatchedOutside = false;
        adEnded = false;
        adController = session.getAdBridge();
        adController.setCallback(adListener);
        parser = session.getParser(activity.getApplicationContext());
        parser.setDanmakuListener(pass);
        containerLayout = new RelativeLayout(activity);
        RelativeLayout.LayoutParams paramsContainer = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(containerLayout, paramsContainer);
        // For mimeType 102 only castType 2 loads the mirror and back ads; every other mimeType
        // schedules MSG_AD_CHECK after one second.
        if (playInfo.mimeType == 102) {
            if (playInfo.castType != 1 && playInfo.castType == 2) {
                adController.loadMirrorAD(activity, this, playInfo);
                adController.loadBackAD(activity, this, playInfo);
            }
        } else {
            handler.sendEmptyMessageDelayed(MSG_AD_CHECK, 1000);
        }
        SinkLog.i(TAG, "init castType:" + playInfo.castType + " mimeType:" + playInfo.mimeType);
        if (playInfo.mimeType != 103) {
            // Only ever set to true here; mimeType 103 leaves the static flag as it was.
            PhotoSaveTipView.sEnabled = true;
        }
        // castType 2 chooses photo for 103, music for 101, and otherwise a video player after a
        // capability check.
        if (playInfo.castType == 2) {
            if (playInfo.mimeType == 103) {
                initPhotoPlayer();
            } else if (playInfo.mimeType == 101) {
                initAudioController();
            } else {
                // The capability check yields one code: "100102002" below API 16, "100102003" when
                // DeviceUtils reports no MediaCodec, and null when both checks pass.
                String errorCode = null;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    errorCode = "100102002";
                } else {
                    if (!DeviceUtils.isMediaCodecAvailable()) {
                        errorCode = "100102003";
                    }
                }
                if (errorCode == null) {
                    startPlayerInit();
                } else {
                    // showMirrorError with type -1 shows a toast and finishes the Activity;
                    // returning here also skips the logo and the menu.
                    showMirrorError(errorCode, -1);
                    return;
                }
            }
            if (DeviceFeature.hisenseEnabled) {
                TimeOutCheckUtil.getInstance().startCheck(playInfo.sessionID);
            }
            // The source-device line is shown for neither protocol 102 nor mimeType 101.
            if (playInfo.protocol != 102 && playInfo.mimeType != 101) {
                showMirrorSourceInfo();
            }
        } else {
            if (playInfo.mimeType == 103) {
                initPhotoPlayer();
            } else if (playInfo.mimeType == 101) {
                // Outside castType 2, mimeType 101 gets a music controller only when the music UI
                // mode preference is 1; otherwise init creates no player view for it.
                if (preference.getMusicUiMode() == 1) {
                    initAudioController();
                }
            } else {
                // When a patch ad is loaded, init returns without starting the player, the logo or
                // the menu.
                boolean isAD = adController.loadVideoPatchAD(activity, this, playInfo);
                if (isAD) {
                    SinkLog.i(TAG, "init add ADController");
                    return;
                }
                startPlayerInit();
            }
        }
        initLogoView();
        initMenuView();
    }

    /**
     * Places the watermark logo top-left, 55 units high with margins of 30 and 25. The cloud
     * config decides whether it appears, with a separate switch for castType 2 with mimeType 102,
     * and the watermark bean decides how long it stays.
     */
    final void initLogoView() {
        WaterMarkBean.DataEntity.MarkBean markInfo = SinkUtils.getWaterMarkBean(playInfo.castType, playInfo.mimeType);
        // A bean with showType 4 means no logo at all.
        if (markInfo != null && markInfo.showType == 4) {
            SinkLog.i(TAG, "initLogoView, logo hide ");
            return;
        }
        if (logoView != null) {
            SinkLog.w(TAG, "initLogoView ignore");
            return;
        }
        logoView = new LogoManager();
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, SinkUtils.scaleToScreenInt(55));
        params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        if (playInfo.castType == 2 && playInfo.mimeType == 102) {
            if (!Session.getInstance().getCloudConfig().isMirrorLogoEnabled()) {
                SinkLog.w(TAG, "initLogoView ignore 1");
                return;
            }
        } else {
            if (!Session.getInstance().getCloudConfig().isLogoEnabled()) {
                SinkLog.w(TAG, "initLogoView ignore 2");
                return;
            }
        }
        params1.leftMargin = SinkUtils.scaleToScreenInt(30);
        params1.topMargin = SinkUtils.scaleToScreenInt(25);
        String logoUrl = null;
        // Without a bean URL the logo falls back to the bundled "watermark" image.
        if (markInfo == null || TextUtils.isEmpty(markInfo.logoUrl)) {
            logoUrl = Resource.getImageUrl("watermark");
        } else {
            logoUrl = markInfo.logoUrl;
        }
        View view = logoView.createLogoView(activity, SinkUtils.getWaterMarkName(markInfo), logoUrl);
        addView(view, params1);
        // Hide timing: no bean on mimeType 102, or showType 3, marks the logo as shown and hides
        // it after 5 s. showType 2 hides it after timeSpan seconds (timeSpan 8 gives 8000 ms). Any
        // other case keeps it and clears logoShown, which hideLogo, showLogo and getLogoView
        // check.
        if (markInfo == null && playInfo.mimeType == 102) {
            logoShown = true;
            delayHideWaterLogo(view, 5000L);
        } else {
            if (markInfo != null && markInfo.showType == 3) {
                logoShown = true;
                delayHideWaterLogo(view, 5000L);
            } else {
                logoShown = false;
                if (markInfo != null && markInfo.showType == 2) {
                    delayHideWaterLogo(view, markInfo.timeSpan * 1000L);
                }
            }
        }
    }

    /**
     * For castType 2 with the hide-mirror-logo preference, the view becomes invisible at once and
     * no delayed hide is posted. Otherwise a WaterLogoHider runs on the view after the given
     * milliseconds. A null playInfo is only logged and still takes the delayed path.
     */
    private void delayHideWaterLogo(View logoView, long l) {
        if (playInfo == null) {
            SinkLog.i(TAG, "delayHideWaterLogo ,mPlayInfo is empty");
        }
        if (playInfo != null && playInfo.castType == 2 && Preference.getInstance().isHideMirrorWaterLogo()) {
            if (logoView != null) {
                logoView.setVisibility(View.INVISIBLE);
            }
            SinkLog.i(TAG, "delayHideWaterLogo ,mirror set hide water logo");
            return;
        }
        logoView.postDelayed(new WaterLogoHider(this, logoView), l);
    }

    /**
     * Adds the menu button bottom-right, with margins of 44 and 101. mimeType 101 and 103 never
     * get one, and neither does a cast whose cloud menu switch is off, whose media-controller
     * feature is 2 or 3, or whose session already has a mediaController.
     */
    final void initMenuView() {
        if (menuView != null) {
            SinkLog.w(TAG, "initMenuView ignore");
            return;
        }
        if (playInfo.mimeType == 101 || playInfo.mimeType == 103) {
            return;
        }
        if (playInfo.castType == 2 && playInfo.mimeType == 102) {
            if (!Session.getInstance().getCloudConfig().isMirrorMenuEnabled()) {
                SinkLog.w(TAG, "initMenuView ignore 1");
                return;
            }
        } else {
            if (!Session.getInstance().getCloudConfig().isMenuEnabled()) {
                SinkLog.w(TAG, "initMenuView ignore 2");
                return;
            }
        }
        if (BasePlayer.FEATURE_MEDIA_CONTROLLER == 2 || BasePlayer.FEATURE_MEDIA_CONTROLLER == 3) {
            return;
        }
        if (Session.getInstance().mediaController != null) {
            return;
        }
        menuView = new PlayerMenuButton();
        View view = menuView.createView(activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.rightMargin = SinkUtils.scaleToScreenInt(44);
        params.bottomMargin = SinkUtils.scaleToScreenInt(101);
        addView(view, params);
    }

    /**
     * castType 1 with a play-info callback runs UrlDecryptTask off the calling thread, cancelling
     * any earlier task. Every other cast builds the video player synchronously.
     */
    final void startPlayerInit() {
        if (playInfo.castType == 1 && session.playInfoCallback != null) {
            if (initTask != null) {
                initTask.cancel(true);
            }
            initTask = AsyncManager.getInstance().exeRunnable(new UrlDecryptTask(this), null);
        } else {
            initVideoPlayer();
        }
    }

    /**
     * Creates the PlayerView inside containerLayout, wires the five player listeners and arms a
     * load timeout. It then adds the overlays for the cast type, and for every path except a
     * refused mirror it adds the fragment host and the controller view.
     */
    final void initVideoPlayer() {
        SinkLog.i(TAG, "initVideoPlayer performance");
        playerView = new PlayerView(activity, playInfo);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        playerView.setFocusable(true);
        playerView.setFocusableInTouchMode(true);
        // Focus is left alone while a harass view is showing, so the player does not take key
        // events from it.
        BusinessEntity ue = UiSession.getInstance().getBusinessEntity();
        if (ue != null && ue.isHarassViewShowing()) {
            SinkLog.i(TAG, "initVideoPlayer is showing harass view");
        } else {
            playerView.requestFocus();
        }
        containerLayout.addView(playerView, params1);
        showSdkChannelWarning();
        // Clearing these lets a newly built player show an error and report success or failure
        // again.
        errorShown = false;
        reportedSuccess = false;
        playerView.setPlayInfo(playInfo);
        playerView.setOnPreparedListener(playerListenerA);
        playerView.setOnVideoSizeListener(playerListenerB);
        playerView.setOnErrorListener(playerListenerC);
        playerView.setOnCompletionListener(playerListenerD);
        playerView.setOnInfoListener(playerListenerE);
        Message msg = null;
        // Pending timers are removed first, so only one timeout is armed. Protocol 2 arms
        // MSG_CHECK_STATE at 30 s; a cast with a title arms it at 60 s; any other cast arms
        // MSG_PLAYER_INIT with arg1 1 at 10 s.
        handler.removeMessages(MSG_PLAYER_INIT);
        handler.removeMessages(MSG_CHECK_STATE);
        if (playInfo.protocol == 2) {
            handler.sendEmptyMessageDelayed(MSG_CHECK_STATE, TIMEOUT_MEDIUM);
        } else {
            if (!TextUtils.isEmpty(playInfo.mediaTitle)) {
                handler.sendEmptyMessageDelayed(MSG_CHECK_STATE, TIMEOUT_LONG);
            } else {
                msg = handler.obtainMessage();
                msg.what = MSG_PLAYER_INIT;
                msg.arg1 = MSG_PLAYER_INIT;
                handler.sendMessageDelayed(msg, TIMEOUT_SHORT);
            }
        }
        reportTracker = new CastCallbackImpl();
        if (playInfo.castType == 2) {
            if (playInfo.mimeType == 102) {
                DeviceFeature.setMstarRenderModel(1);
                // When the cloud config refuses mirroring, a centred notice replaces the player,
                // the stop is sent with connection teardown, and the method returns before the
                // tip, the controller view and the menu host are created.
                if (!session.getCloudConfig().isMirrorAllowed()) {
                    View noUseView = CreateUtils.createCenteredTextView(activity, Resource.getString("white_no_use"));
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    addView(noUseView, params);
                    sendStop(false, true);
                    UiSession.getInstance().dismissMiCover(activity);
                    UiSession.getInstance().dismiss();
                    return;
                }
                mirrorTipView = new MirrorTipView(activity);
                mirrorTipView.setOutParameters(playInfo);
                if (DeviceFeature.getUpgradeValue() == 1) {
                    mirrorTipView.setSourceIp(playInfo.sourceIp);
                }
                mirrorTipView.setBackgroundColor(Color.TRANSPARENT);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                addView(mirrorTipView, params);
                mirrorTipView.checkTrialTip();
                // Feature 24583 with a nonzero upgrade value skips initMirrorView; in every other
                // case the mirror view is set up.
                boolean isLegacyRomVersion = SinkConfig.getInstance().isFeatureEnabled(24583) && DeviceFeature.getUpgradeValue() != 0;
                if (!isLegacyRomVersion) {
                    playerView.initMirrorView();
                }
                progressView = MediaPlayerFactory.createPlayer(activity, playInfo);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                addView(progressView, layoutParams);
                playerView.setMediaController(progressView);
                // The heart reporter starts with the same tracker that reportStopEvent later
                // reads; reportStopEvent also stops it.
                publicCastClient = new MirrorHeartReporter();
                publicCastClient.start(playInfo, reportTracker);
                handler.sendEmptyMessageDelayed(MSG_NONE, 5000);
                AudioPlayerWrapper audioPlayerWrapper = Session.getInstance().getAudioPlayer();
                if (audioPlayerWrapper != null) {
                    audioPlayerWrapper.notifyMirrorUIStart();
                }
            }
        } else {
            // The non-mirror path wires a position reader between the player and the progress
            // view. The cast to PositionChangeListener requires the factory's player to implement
            // it.
            videoFixer = new VideoFixer(activity);
            progressView = MediaPlayerFactory.createPlayer(activity, playInfo);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(progressView, layoutParams);
            playerView.setMediaController(progressView);
            playerView.showAdView();
            videoController = new PlayerPositionReader();
            videoController.setPlayer(playerView);
            playerView.setControllerCallback(videoController);
            videoController.addListener((PositionChangeListener) progressView);
        }
        // Added after the other children, so the frame draws above them. Its generated id is the
        // fragment container that showMenu looks up through the Activity.
        containerFrame = new FrameLayout(activity);
        containerFrame.setId(SinkUtils.generateViewId());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(containerFrame, layoutParams);
        initControllerView(playerView);
        playerView.setPlayerController(controllerView);
    }

    /**
     * Only on a test build (SinkConfig.testChannel) it adds a red notice at the bottom-left of the
     * container.
     */
    private void showSdkChannelWarning() {
        SinkLog.i(TAG, "checkSdkChannel " + SinkConfig.testChannel + "/" + 0);
        if (SinkConfig.testChannel) {
            TextView txtSdkTip = CreateUtils.createTextView(activity, "此版本仅供测试，请勿正式集成", SinkUtils.scaleToScreenInt(25));
            txtSdkTip.setTextColor(Color.RED);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = SinkUtils.scaleToScreenInt(100);
            params.leftMargin = SinkUtils.scaleToScreenInt(30);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            containerLayout.addView(txtSdkTip, params);
        }
    }

    /**
     * Shows "name + mirroring" text at the bottom-left when the preference mode is 1 and a source
     * uid is known. The name comes from the public cast user for protocol 103 and from the session
     * device map otherwise, and it replaces sourceDeviceName only when the lookup gives a
     * non-empty name.
     */
    private void showMirrorSourceInfo() {
        if (playInfo == null) {
            SinkLog.w(TAG, "setMirrorSourceDeviceInfo invalid play info");
            return;
        }
        if (Preference.getInstance().getShowSourceDeviceMode() != 1) {
            return;
        }
        if (TextUtils.isEmpty(playInfo.sourceUid)) {
            SinkLog.w(TAG, "setMirrorSourceDeviceInfo invalid source uid");
            return;
        }
        if (playInfo.protocol == 103) {
            NetCastUserBean user = PublicCastClient.getInstanceFromApplication().getUserBean(playInfo.sourceUid);
            if (user != null && !TextUtils.isEmpty(user.sname)) {
                playInfo.sourceDeviceName = user.sname;
            }
        } else {
            LelinkDeviceBean device = Session.getInstance().deviceBeans.get(playInfo.sourceUid);
            if (device != null && !TextUtils.isEmpty(device.name)) {
                playInfo.sourceDeviceName = device.name;
            }
        }
        String showName = DeviceUtils.getSourceDeviceName(playInfo.sourceDeviceName, playInfo.sourceDeviceType, playInfo.castType, playInfo.protocol);
        String str = showName + Resource.getString("source_device_is_mirroring");
        TextView view = CreateUtils.createTextView(activity, str, SinkUtils.scaleToScreenInt(30));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = SinkUtils.scaleToScreenInt(42);
        params.leftMargin = SinkUtils.scaleToScreenInt(30);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        containerLayout.addView(view, params);
    }

    /**
     * The controller view is attached to this whole layout rather than to a player view, and it
     * listens to the music controller's state.
     */
    private void initAudioController() {
        SinkLog.i(TAG, "initAudioController");
        musicController = new MusicPlayController(activity);
        musicController.setPlayInfo(playInfo);
        containerLayout.addView(musicController, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showSdkChannelWarning();
        initControllerView(this);
        musicController.setMusicStateListener(controllerView);
    }

    private void initControllerView(ViewGroup rootView) {
        controllerView = new ControllerView();
        controllerView.attach(rootView, activity.getApplicationContext());
        controllerView.setUrlId(playInfo.urlID);
    }

    /**
     * A surface-backed photo view is used when the session has a surface-view callback, and an
     * image view otherwise; the UI session is shown once the view is added.
     */
    private void initPhotoPlayer() {
        SinkLog.i(TAG, "initPhotoPlayer");
        if (session.surfaceViewShowCallback == null) {
            photoView = new PhotoImageView(activity);
        } else {
            photoView = new PhotoSurfaceView(activity);
        }
        photoView.setPlayInfo(playInfo);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        containerLayout.addView(photoView, params);
        showSdkChannelWarning();
        UiSession.getInstance().show(activity);
    }

    /**
     * The control client is prepared with the delay before the request is made.
     */
    void requestCastControl(int delay) {
        SinkLog.i(TAG, "requestCastControl");
        Session.getInstance().getControlClient().prepareControl(playInfo, delay);
        Session.getInstance().getControlClient().requestControl(playInfo);
    }

    /**
     * When both the current and the incoming cast are castType 2 with mimeType 101 or 102, a match
     * is decided by SinkUtils.isDuplicateParameters; all other pairs must have equal keys. Without
     * a match only a log line is written.
     */
    public void startByCastControl(OutParameters out, int delay) {
        if (playInfo == null) {
            SinkLog.i(TAG, "startByCastControl mPlayInfo is null");
            return;
        }
        boolean isSameCast = false;
        if (playInfo.castType == 2 && out.castType == 2 && (out.mimeType == 101 || out.mimeType == 102) && (playInfo.mimeType == 101 || playInfo.mimeType == 102)) {
            isSameCast = SinkUtils.isDuplicateParameters(out, playInfo);
            if (isSameCast) {
                handleCastControl(out.getKey(), delay);
            } else {
                SinkLog.i(TAG, "startByCastControl mirror isSameCast is false");
            }
        } else {
            if (TextUtils.equals(out.getKey(), playInfo.getKey())) {
                SinkLog.i(TAG, "startByCastControl castType:" + playInfo.castType + " mimeType:" + playInfo.mimeType);
                handleCastControl(out.getKey(), delay);
            } else {
                SinkLog.i(TAG, "startByCastControl key not equals key1:" + out.getKey() + " key2:" + playInfo.getKey());
            }
        }
    }

    private void startPhoto() {
        if (photoView != null) {
            photoView.startPhotoByCastControl();
        }
    }

    /**
     * mimeType 103 starts the photo. castType 1 with mimeType 102 resumes from the saved position
     * and then decides looping.
     */
    private void handleCastControl(String key, int delay) {
        if (playInfo.mimeType == 103) {
            startPhoto();
        }
        if (playInfo.castType == 1 && playInfo.mimeType == 102) {
            if (playerView != null) {
                playerView.resumeFromPosition();
            }
            castShortVideoControl(key, delay);
        }
    }

    /**
     * Does nothing unless the cast is castType 1 with mimeType 102, the key matches, a raw media
     * player exists and the duration is positive. The command helper then receives the value of
     * getPlayerType(), the duration and the delay, and its answer sets looping.
     */
    public void castShortVideoControl(String key, int delay) {
        SinkLog.i(TAG, "castShortVideoControl key:" + key + " limitDuration:" + delay);
        if (!(playInfo.castType == 1 && playInfo.mimeType == 102)) {
            SinkLog.i(TAG, "castShortVideoControl PlayInfo.castType not url or mimeType not video");
            return;
        }
        if (TextUtils.equals(key, playInfo.getKey())) {
            if (playerView != null && playerView.getRawMediaPlayer() != null && playerView.getDuration() > 0) {
                boolean needLoop = false;
                int currentPosition = playerView.getPlayerType();
                needLoop = session.getCommandHelper().shouldLoop(activity.getApplicationContext(), currentPosition, playInfo, playerView.getDuration(), delay);
                SinkLog.i(TAG, "castShortVideoControl set loopMode:" + needLoop);
                playerView.setLooping(needLoop);
            }
        } else {
            SinkLog.i(TAG, "castShortVideoControl key not equals key1:" + key + " key2:" + playInfo.getKey());
        }
    }

    /**
     * Opens the settings fragment only when containerFrame sits two levels deep in the hierarchy,
     * can be found through the Activity, and finish has not run, and when the cloud menu switch
     * for the cast type is on. castType 2 uses setting type 2; every other cast uses type 1, which
     * also gets the player-change listener.
     */
    public void showMenu() {
        int type;
        boolean isShowChannelUse;
        if (containerFrame != null && containerFrame.getParent() != null && containerFrame.getParent().getParent() != null) {
            if (activity != null && activity.findViewById(containerFrame.getId()) == null) {
                SinkLog.w(TAG, "showMenu ignore, container not added");
                return;
            }
            if (finished) {
                SinkLog.w(TAG, "showMenu ignore,already call method finish");
                return;
            }
            if (playInfo.castType == 2) {
                type = 2;
                isShowChannelUse = session.getCloudConfig().isMirrorMenuEnabled();
                if (!isShowChannelUse) {
                    SinkLog.w(TAG, "showMenu ignore");
                    return;
                }
            } else {
                type = 1;
                isShowChannelUse = session.getCloudConfig().isMenuEnabled();
                if (!isShowChannelUse) {
                    SinkLog.w(TAG, "showMenu ignore");
                    return;
                }
            }
            // An already-added fragment is not added twice; otherwise a new one is committed to
            // the back stack under "PlayerSetFragment", so back pops it.
            if (settingsFragment != null && settingsFragment.isAdded()) {
                SinkLog.w(TAG, "showMenu ignore, already added");
            } else {
                SinkLog.i(TAG, "showMenu ");
                try {
                    settingsFragment = new PlayerSetFragment();
                    settingsFragment.setSettingType(type);
                    if (type == 1) {
                        settingsFragment.setOnChangePlayerListener(playerSetListener);
                    }
                    if (activity != null) {
                        activity.getFragmentManager().beginTransaction().add(containerFrame.getId(), settingsFragment).addToBackStack("PlayerSetFragment").commit();
                    } else {
                        SinkLog.w(TAG, "showMenu mActivity is null");
                    }
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                // The tip animation is hidden even when the commit above threw.
                if (mirrorTipView != null) {
                    mirrorTipView.hideTipAnimation();
                }
            }
        } else {
            SinkLog.w(TAG, "showMenu ignore,invalid container");
        }
    }

    /**
     * Removes the fragment without popping the back stack and keeps the reference, so showMenu
     * still checks isAdded on it.
     */
    private void hideSettingsFragment() {
        if (settingsFragment != null) {
            try {
                activity.getFragmentManager().beginTransaction().remove(settingsFragment).commit();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }

    /**
     * With this reason stopCast sends a stop that keeps the connection, and releaseMusic releases
     * with false.
     */
    public void keepProtocol() {
        SinkLog.i(TAG, "keepProtocol");
        finishReason = FINISH_KEEP_PROTOCOL;
    }

    /**
     * With this reason the stop reason is 104 and shouldSendComplete returns true.
     */
    public void finishByHttpServer() {
        SinkLog.i(TAG, "finishByHttpServer");
        finishReason = FINISH_BY_SERVER;
    }

    /**
     * Only the first non-null of playerView, photoView and musicController receives the change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SinkLog.i(TAG, "onConfigurationChanged");
        if (playerView != null) {
            playerView.onConfigurationChanged(newConfig);
        } else if (photoView != null) {
            photoView.onConfigurationChanged(newConfig);
        } else if (musicController != null) {
            musicController.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Landscape hides the logo and the speed view and portrait shows them. This calls LogoManager
     * directly, so logoShown does not apply here.
     */
    public void onOrientationChanged(boolean isLand, Configuration newConfig) {
        if (playerView != null) {
            playerView.onPictureInPictureChanged(isLand, newConfig);
        } else if (photoView != null) {
            photoView.onConfigChanged(isLand, newConfig);
        } else if (musicController != null) {
            musicController.onConfigChanged(isLand, newConfig);
        }
        if (isLand) {
            if (logoView != null) {
                logoView.hideLogo();
            }
            if (mirrorTipView != null) {
                mirrorTipView.hideSpeedView();
            }
        } else {
            if (logoView != null) {
                logoView.showLogo();
            }
            if (mirrorTipView != null) {
                mirrorTipView.showSpeedView();
            }
        }
    }

    protected void onResume() {
        SinkLog.i(TAG, "onResume");
        if (controllerView != null) {
            controllerView.onResume();
        }
    }

    /**
     * Removes the settings fragment and the cover, so neither remains when the Activity comes
     * back.
     */
    protected void onPause() {
        SinkLog.i(TAG, "onPause");
        if (controllerView != null) {
            controllerView.onPause();
        }
        hideSettingsFragment();
        UiSession.getInstance().dismissMiCover(activity);
    }

    /**
     * The URL is handed out before stopCast. The controller view is released here because the
     * music, photo and hand-out paths of stopCast do not run release().
     */
    protected void onStop() {
        SinkLog.i(TAG, "onStop");
        dispatchUrlOutside();
        stopCast();
        if (controllerView != null) {
            controllerView.release();
        }
    }

    /**
     * activity is cleared last, because removeTempRights needs it. The guards make the repeated
     * dispatch and stop calls after onStop do nothing.
     */
    protected void onDestroy() {
        SinkLog.i(TAG, "onDestroy");
        dispatchUrlOutside();
        stopCast();
        CreateUtils.logSessionSizes(playInfo);
        removeTempRights();
        activity = null;
    }

    /**
     * Finds the source uid from playInfo, or from the parser by urlID when it is empty, and
     * removes its temporary VIP rights once. No uid means a return without setting the guard.
     */
    private void removeTempRights() {
        if (tempRightsRemoved) {
            SinkLog.i(TAG, "removeTemRights, is removed");
            return;
        }
        if (activity != null && playInfo != null) {
            String sourceUid = playInfo.sourceUid;
            if (TextUtils.isEmpty(sourceUid)) {
                sourceUid = Session.getInstance().getParser(activity.getApplicationContext()).getPlayerCuid(playInfo.urlID);
                if (TextUtils.isEmpty(sourceUid)) {
                    SinkLog.i(TAG, "onDestroy,sourceUid is empty");
                    return;
                }
            }
            RightsManager.getInstance().removeTemVipInfo(sourceUid);
        }
        tempRightsRemoved = true;
    }

    /**
     * Runs once. A cast handled outside whose ad has ended returns early, because its URL was
     * handed out. Otherwise music and photo release themselves with the completion flag, and the
     * video path stops the player, sends a stop (a completion only for FINISH_NORMAL_END) and
     * calls release().
     */
    final void stopCast() {
        if (stopped) {
            SinkLog.w(TAG, "stopCast ignore, already stopped");
            return;
        }
        stopped = true;
        SinkLog.i(TAG, "stopCast mFinishReason: " + finishReason);
        if ((playInfo != null && !playInfo.handleInside) && adEnded) {
            SinkLog.i(TAG, "dispatch url outside");
            return;
        }
        boolean isSendComplete = shouldSendComplete();
        if (musicController != null) {
            musicController.release(isSendComplete);
        } else if (photoView != null) {
            photoView.releaseAndStop(isSendComplete);
        } else {
            stopPlayer();
            switch (finishReason) {
                case FINISH_NORMAL_END:
                    sendStop(true, isSendComplete);
                    break;
                case FINISH_KEEP_PROTOCOL:
                    sendStop(false, isSendComplete);
                    break;
                default:
                    sendStop(false, isSendComplete);
                    break;
            }
            release();
        }
    }

    /**
     * FINISH_NONE, FINISH_USER_EXIT and FINISH_BY_SERVER give true; FINISH_NORMAL_END,
     * FINISH_KEEP_PROTOCOL and FINISH_ERROR give false, except FINISH_ERROR on protocol 2, which
     * gives true. A music cast on protocol 2 with FINISH_NONE returns false when the session map
     * holds any protocol-2 entry with mimeType 102.
     */
    private boolean shouldSendComplete() {
        boolean isSendComplete = finishReason != FINISH_NORMAL_END && finishReason != FINISH_KEEP_PROTOCOL && finishReason != FINISH_ERROR;
        if (playInfo.protocol == 2 && finishReason == FINISH_ERROR) {
            isSendComplete = true;
        }
        if (musicController == null || finishReason != FINISH_NONE || playInfo.protocol != 2 || protocolSession.castSessions.size() <= 0) {
            return isSendComplete;
        }
        // keep the connection while another video cast of the same protocol is still active
        for (Map.Entry<String, OutParameters> entry : protocolSession.castSessions.entrySet()) {
            OutParameters info = entry.getValue();
            if (info == null || info.protocol != 2 || info.mimeType != 102) {
                continue;
            }
            SinkLog.i(TAG, "");
            isSendComplete = false;
            break;
        }
        return isSendComplete;
    }

    /**
     * For a cast not handled inside, it hands the URL to ServerTaskManager once, and only after
     * the ad has ended.
     */
    private void dispatchUrlOutside() {
        if (!playInfo.handleInside) {
            if (!adEnded) {
                SinkLog.w(TAG, "dispatchUrlOutSide ignore, main ad not end");
                return;
            }
            SinkLog.i(TAG, "dispatchUrlOutSide dispatch outSide " + dispatchedOutside + "  " + this);
            if (dispatchedOutside) {
                SinkLog.i(TAG, "dispatchUrlOutSide ignore, already dispatched");
                return;
            }
            dispatchedOutside = true;
            ServerTaskManager.getInstance().onCast(0, CreateUtils.createCastInfo(playInfo, 101));
        }
    }

    /**
     * Only the two load timers are dropped on detach; the other messages stay queued.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeMessages(MSG_PLAYER_INIT);
        handler.removeMessages(MSG_CHECK_STATE);
    }

    /**
     * While the settings fragment is hidden, keys go in order to the ad bridge (unless the cast
     * mode is 2), a visible music controller, the photo view and the mirror tip. A key-up of MENU
     * or DPAD_DOWN then opens the menu. While the fragment is visible, it gets the key first. Keys
     * nobody consumed reach CustomFactory.
     */
    public boolean handleKeyEvent(KeyEvent keyEvent) {
        boolean handled = false;
        if (settingsFragment == null || !settingsFragment.isVisible()) {
            if (Session.getInstance().getBusinessKit().getCastMode(playInfo) != 2) {
                if (adController != null && adController.handleKeyEvent(keyEvent)) {
                    SinkLog.i(TAG, "handleKeyEvent mADProcessor");
                    return true;
                }
            }
            if (musicController != null && musicController.isShown()) {
                boolean status = musicController.handleKeyEvent(keyEvent);
                if (status) {
                    SinkLog.i(TAG, "handleKeyEvent mMusicController");
                    return true;
                }
            }
            if (photoView != null && photoView.routeKeyEvent(keyEvent)) {
                return true;
            }
            if (mirrorTipView != null && mirrorTipView.handleKeyEvent(keyEvent)) {
                return true;
            }
            if (keyEvent.getAction() == KeyEvent.ACTION_UP && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_MENU || keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN)) {
                showMenu();
                return true;
            }
            if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                switch (keyEvent.getKeyCode()) {
                    // Back is consumed on key-up only. For example, a first press at 10 000 ms
                    // shows the toast; a second at 11 500 ms (1500 < 2000) exits with
                    // FINISH_USER_EXIT; a second at 12 500 ms shows the toast again.
                    case KeyEvent.KEYCODE_BACK:
                        // a second back press within two seconds exits
                        if (System.currentTimeMillis() - lastBackPressTime < 2000) {
                            finishReason = FINISH_USER_EXIT;
                            finishActivity();
                        } else {
                            if (mirrorTipView != null) {
                                // When the mirror tip had a monitor view to remove, the press only
                                // closes it: no toast, and the timestamp is not updated.
                                boolean isShowing = mirrorTipView.removeMonitorView();
                                if (isShowing) {
                                    return true;
                                }
                            }
                            // The toast is rotated to match the player's USB rotation or the
                            // photo's current rotation, and is 0 when neither view exists.
                            int rotation = 0;
                            if (playerView != null) {
                                rotation = playerView.getUsbRotation();
                            } else if (photoView != null) {
                                rotation = photoView.currentRotation();
                            }
                            SinkToastUtil.showToast(activity, Resource.getString("back_exit"),
                                    SinkToastUtil.mode, rotation);
                            lastBackPressTime = System.currentTimeMillis();
                        }
                        return true;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        // On an Evizen device, DPAD_UP changes the session volume instead of
                        // reaching CustomFactory.
                        if (DeviceFeature.isEvizen(activity)) {
                            session.getVolumeControl().volumeUp();
                            return true;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (DeviceFeature.isEvizen(activity)) {
                            session.getVolumeControl().volumeDown();
                            return true;
                        }
                        break;
                    default:
                        break;
                }
            }
        } else if (settingsFragment.dispatchKeyEvent(keyEvent)) {
            SinkLog.i(TAG, "handleKeyEvent mMirrorSetFragment");
            return true;
        }
        if (CustomFactory.handleKeyEvent(activity, keyEvent)) {
            handled = true;
        }
        return handled;
    }

    /**
     * Runs once. It removes temporary rights, stops the protocol-103 server, removes every handler
     * message except MSG_NONE, releases each attached part and nulls it, and resets the session's
     * ad and request state. Every cast except castType 2 with mimeType 101 then reports the stop.
     */
    public void release() {
        SinkLog.i(TAG, "release " + released);
        if (released) {
            return;
        }
        released = true;
        logoShown = false;
        removeTempRights();
        if (playInfo.protocol == 103) {
            MirrorEntrance.getInstance().stopServer(1);
        }
        handler.removeMessages(MSG_PLAYER_INIT);
        handler.removeMessages(MSG_CHECK_STATE);
        handler.removeMessages(MSG_AD_CHECK);
        handler.removeMessages(MSG_SWITCH);
        handler.removeMessages(MSG_HIDE_LOGO);
        // castType 2 broadcasts the destroy-surface action.
        if (playInfo.castType == 2) {
            sendDestroySurfaceViewMsg();
        }
        if (photoView != null) {
            photoView.release();
            photoView = null;
        }
        if (adController != null) {
            adController.releaseAll();
            adController = null;
            session.resetAdBridge();
        }
        Session.getInstance().getControlClient().releaseControl(playInfo);
        if (videoController != null) {
            videoController.clearListeners();
            videoController = null;
        }
        if (parser != null) {
            parser.setDanmakuListener(null);
            parser = null;
        }
        if (controllerView != null) {
            controllerView.release();
            controllerView = null;
        }
        if (mirrorTipView != null) {
            mirrorTipView.release();
            mirrorTipView = null;
        }
        if (initTask != null) {
            initTask.cancel(true);
            initTask = null;
        }
        session.resetVideoPatchRequest();
        session.resetElectronicRequest();
        // Clearing containerFrame makes later showMenu calls fail the container check.
        containerFrame = null;
        hideSettingsFragment();
        releaseMusic();
        if (playInfo.castType != 2 || playInfo.mimeType != 101) {
            SinkLog.i(TAG, "release status callback TYPE_STOP video");
            reportStopReason();
            // The stop event and the end report are skipped for a cast handed outside; the stop
            // reason above is still dispatched.
            if (playInfo != null && playInfo.handleInside) {
                reportStopEvent();
            } else {
                SinkLog.i(TAG, "release stop ignore,dispatch url outside");
            }
        }
    }

    /**
     * FINISH_USER_EXIT maps to 102, FINISH_NORMAL_END and FINISH_ERROR to 1, and FINISH_BY_SERVER
     * to 104. Other reasons keep -1 and leave the helper's reason untouched, but dispatchStop is
     * always called.
     */
    private void reportStopReason() {
        int stopReason = -1;
        switch (finishReason) {
            case FINISH_USER_EXIT:
                SinkLog.i(TAG, "release StopReason: STOP_USEREXIT");
                stopReason = 102;
                break;
            case FINISH_NORMAL_END:
            case FINISH_ERROR:
                SinkLog.i(TAG, "release StopReason: STOP_NORMAL");
                stopReason = 1;
                break;
            case FINISH_BY_SERVER:
                SinkLog.i(TAG, "release StopReason: STOP_BY_SERVER");
                stopReason = 104;
                break;
        }
        SinkLog.i(TAG, "release StopReason: " + stopReason);
        if (stopReason != -1) {
            session.getDispatchHelper().setStopReason(stopReason);
            session.getDispatchHelper().setStopSubReason(-1);
        }
        session.getDispatchHelper().dispatchStop(playInfo);
    }

    public void removeSwitchMessage() {
        if (handler != null) {
            handler.removeMessages(MSG_SWITCH);
        }
    }

    /**
     * The music controller is released with false only for FINISH_KEEP_PROTOCOL, and with true for
     * every other reason.
     */
    public void releaseMusic() {
        if (musicController != null) {
            SinkLog.i(TAG, "releaseMusic mFinishReason: " + finishReason);
            if (finishReason == FINISH_KEEP_PROTOCOL) {
                musicController.release(false);
            } else {
                musicController.release(true);
            }
        }
    }

    /**
     * Releases the photo and reports the stop reason, but keeps the reference.
     */
    public void releasePhoto() {
        if (photoView != null) {
            SinkLog.i(TAG, "releasePhoto mFinishReason: " + finishReason);
            photoView.release();
            reportStopReason();
        }
    }

    /**
     * Both timings are read from the tracker before reset is called, then passed to reportEnd. The
     * mirror heart reporter is stopped only for castType 2 with mimeType 102.
     */
    private void reportStopEvent() {
        SinkLog.i(TAG, "reportStopEvent");
        long mirrorConnectTime = 0;
        long firstFrameLoadTime = 0;
        if (reportTracker != null) {
            firstFrameLoadTime = reportTracker.getFirstFrameLoadTime();
            mirrorConnectTime = reportTracker.getMirrorConnectTime();
            reportTracker.reset();
        }
        if (playInfo.castType == 2 && playInfo.mimeType == 102 && publicCastClient != null) {
            publicCastClient.stop();
        }
        reportEnd(mirrorConnectTime, firstFrameLoadTime);
    }

    public void sendDestroySurfaceViewMsg() {
        SinkLog.i(TAG, "sendDestroySurfaceViewMsg");
        // ComponentTrigger sends the broadcast with whatever Activity is set, which is null after
        // onDestroy.
        Intent intent = new Intent("com.hpplay.happyplay.aw.destorysurfaceview");
        ComponentTrigger.sendBroadcastSafe(activity, intent);
    }

    /**
     * Resets the playback rate where it is supported, and detaches the controller view before
     * stopping the player. castType 2 or mimeType 102 resets both render modes to 0. The load
     * timers and the poller runnable are removed.
     */
    public void stopPlayer() {
        if (PlayerRate.isRateSupported()) {
            SinkLog.i(TAG, "stop, reset player rate!");
            PlayerRate.resetRate();
        }
        if (playerView != null) {
            playerView.setPlayerController(null);
            playerView.stop();
        }
        if (playInfo.castType == 2 || playInfo.mimeType == 102) {
            session.renderMode = 0;
            DeviceFeature.setMstarRenderModel(0);
        }
        handler.removeMessages(MSG_PLAYER_INIT);
        handler.removeMessages(MSG_CHECK_STATE);
        handler.removeCallbacks(hideLogoRunnable);
    }

    /**
     * Runs once. It sets the UI session state to 3 and finishes the business entity.
     */
    public void finishActivity() {
        SinkLog.i(TAG, "finish " + finished);
        if (finished) {
            return;
        }
        finished = true;
        UiSession.getInstance().setState(3);
        businessEntity.finish();
    }

    /**
     * Sends at most one notice per instance: a completion when complete is true, otherwise a stop
     * that passes stopConnect. The guard is set even when no listener is registered.
     */
    private void sendStop(boolean complete, boolean stopConnect) {
        if (stopSent) {
            SinkLog.w(TAG, "sendStop ignore, already send");
            return;
        }
        SinkLog.i(TAG, "sendStop complete: " + complete + "  forceStopConnect: " + stopConnect);
        stopSent = true;
        if (protocolSession.castStateListener != null) {
            if (complete) {
                protocolSession.castStateListener.complete(playInfo.getKey());
            } else {
                protocolSession.castStateListener.stop(playInfo.getKey(), stopConnect);
            }
        }
    }

    /**
     * Shown once per player build, since initVideoPlayer clears errorShown. Code "100103002" shows
     * the loading-timeout toast and every other code the generic one; the Activity is then
     * finished with FINISH_ERROR.
     */
    void showPlayError(String errorCode) {
        if (errorShown) {
            return;
        }
        errorShown = true;
        reportVideoFailed(errorCode);
        if ("100103002".equals(errorCode)) {
            SinkToastUtil.showMessage(activity, Resource.getString("loading_timeout"),
                    SinkToastUtil.mode);
        } else {
            SinkToastUtil.showMessage(activity, Resource.getString("video_play_error"),
                    SinkToastUtil.mode);
        }
        finishReason = FINISH_ERROR;
        finishActivity();
    }

    /**
     * Always reports the failure, and type 1 stops there. Codes "100102002" and "100102003" show
     * the unsupported toast. Other codes show a toast unless errorToastShown is set, the timeout
     * text for "100102005". Then FINISH_ERROR is set and the Activity finishes.
     */
    final void showMirrorError(String errorCode, int type) {
        reportVideoFailed(errorCode);
        if (type == 1) {
            return;
        }
        if (errorCode != null &&
                (errorCode.equals("100102002") ||
                        errorCode.equals("100102003"))) {
            SinkToastUtil.showMessage(activity, Resource.getString("mirror_play_unsupport"),
                    SinkToastUtil.mode);
        } else {
            if (!errorToastShown) {
                if ("100102005".equals(errorCode)) {
                    SinkToastUtil.showMessage(activity, Resource.getString("loading_timeout"),
                            SinkToastUtil.mode);
                } else {
                    SinkToastUtil.showMessage(activity, Resource.getString("mirror_play_error"),
                            SinkToastUtil.mode);
                }
            }
        }
        finishReason = FINISH_ERROR;
        finishActivity();
    }

    /**
     * Same harass-view rule as initVideoPlayer: focus is requested only when no harass view is
     * showing.
     */
    public void makeFocus() {
        if (playerView != null) {
            BusinessEntity ue = UiSession.getInstance().getBusinessEntity();
            if (ue != null && ue.isHarassViewShowing()) {
                SinkLog.i(TAG, "makeFocus harass view is showing, ignore request focus");
            } else {
                playerView.requestFocus();
            }
        }
    }

    public PlayerView getPlayerView() {
        return playerView;
    }

    /**
     * Returns -1 without a player, and otherwise the value of playerView.getPlayerType().
     */
    public int getCurrentPosition() {
        return playerView == null ? -1 : playerView.getPlayerType();
    }

    /**
     * After this call playInfo and reportBean are the same object, so reports carry every later
     * change to the parameters.
     */
    public void updatePlayInfo(OutParameters out) {
        SinkLog.i(TAG, "updatePlayInfo " + out);
        playInfo = out;
        reportBean = out;
        if (Session.getInstance().getPlayerActiveControl() != null) {
            Session.getInstance().getPlayerActiveControl().updateMediaAssets(playInfo);
        }
    }

    public PhotoView getPhotoView() {
        return photoView;
    }

    public MusicPlayController getMusicController() {
        return musicController;
    }

    public OutParameters getPlayInfo() {
        return playInfo;
    }

    public MirrorTipView getMirrorTipView() {
        return mirrorTipView;
    }

    /**
     * The texts of the mirror tip follow the new language.
     */
    public void onLanguageChanged() {
        if (mirrorTipView != null) {
            mirrorTipView.refresh();
        }
    }

    /**
     * Returns -1 while no player exists.
     */
    public int getPlayerStatus() {
        return playerView != null ? playerView.getCaptureStatus() : -1;
    }

    /**
     * Code 4 pops the settings fragment off the back stack if it is added; every code is then
     * forwarded to the player and the music controller.
     */
    public void onCastStateChanged(int code) {
        if (code == 4) {
            if (settingsFragment != null && settingsFragment.isAdded()) {
                try {
                    activity.getFragmentManager().popBackStack();
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        }
        if (playerView != null) {
            playerView.updateUI(code);
        }
        if (musicController != null) {
            musicController.updatePlaybackState(code);
        }
    }

    public void updateDisplayMode(int mode) {
        SinkLog.i(TAG, "updateDisplayMode " + playerView);
        if (playerView != null) {
            playerView.onViewSizeChanged(mode);
        }
    }

    public void updateShowProgress(int show) {
        SinkLog.i(TAG, "updateShowProgress " + progressView);
        if (progressView != null) {
            progressView.setShowProgress(show);
        }
    }

    /**
     * A key matches when it is equal to the current key or contained in it. For example, "abc"
     * matches "abc-1", and an empty key matches any key.
     */
    public void updatePosition(String key, int position) {
        if (playInfo == null) {
            SinkLog.i(TAG, "updatePosition mPlayInfo is null");
            return;
        }
        SinkLog.i(TAG, "updatePosition key: " + key + " position: " + position + " mPlayInfo.getKey():" + playInfo.getKey());
        if (TextUtils.equals(playInfo.getKey(), key) || playInfo.getKey().contains(key)) {
            playInfo.position = position;
        }
    }

    /**
     * Returns the position reader's value, and 0 while no reader exists.
     */
    public int getPlayerRate() {
        if (videoController == null) {
            return 0;
        }
        return videoController.getPosition();
    }

    public void updateMirrorText(String pinCode) {
        if (mirrorTipView != null) {
            mirrorTipView.updatePinCode(pinCode);
        }
    }

    /**
     * Returns -1 with no parameters, a mimeType other than 102 or 103, or no matching view;
     * otherwise the view's result.
     */
    public int rotateVideo(RotateBean bean) {
        int ret = -1;
        if (playInfo != null) {
            switch (playInfo.mimeType) {
                case 102:
                    if (playerView == null) {
                        SinkLog.w(TAG, "rotate ignore");
                        return ret;
                    }
                    ret = playerView.rotateVideo(bean.direction, bean.duration);
                    break;
                case 103:
                    if (photoView == null) {
                        SinkLog.w(TAG, "rotate ignore");
                        return ret;
                    }
                    ret = photoView.rotate(bean.direction, bean.duration);
                    break;
                default:
                    break;
            }
        }
        return ret;
    }

    /**
     * Same rules as rotateVideo: -1 unless mimeType 102 has a player or 103 has a photo view.
     */
    public int scaleVideo(ScaleBean bean) {
        int ret = -1;
        if (playInfo != null) {
            switch (playInfo.mimeType) {
                case 102:
                    if (playerView == null) {
                        SinkLog.w(TAG, "scale ignore");
                        return ret;
                    }
                    ret = playerView.scaleVideo(bean.scale);
                    break;
                case 103:
                    if (photoView == null) {
                        SinkLog.w(TAG, "scale ignore");
                        return ret;
                    }
                    ret = photoView.scale(bean.scale);
                    break;
                default:
                    break;
            }
        }
        return ret;
    }

    /**
     * Marks success so that, for castType 1, a later failure is no longer reported.
     */
    void reportVideoSuccess(int width, int height) {
        reportedSuccess = true;
        CastDataReport.reportVideoSuccess(reportBean, width, height);
    }

    private void reportVideoFailed(String errorCode) {
        if (playInfo != null && playInfo.castType == 1 && reportedSuccess) {
            SinkLog.i(TAG, "reportVideoFailed ignore, reason is reported success");
            return;
        }
        CastDataReport.reportVideoFailed(reportBean, errorCode);
    }

    /**
     * Only a report object with mimeType 102 sends an end report, with the delay figures when
     * videoInfo exists and zeros otherwise. The average net delay is saved after the report.
     */
    private void reportEnd(long mirrorConnectTime, long firstFrameLoadTime) {
        SinkLog.i(TAG, "reportEnd " + reportBean);
        if (reportBean != null) {
            switch (reportBean.mimeType) {
                case 102:
                    SinkLog.i(TAG, "reportEnd MIMETYPE_VIDEO");
                    if (videoInfo != null) {
                        CastDataReport.reportVideoEnd(reportBean, videoInfo.getMaxNetDelay(),
                                videoInfo.getMaxDecodeDelay(), videoInfo.getDecodeDelayLog(),
                                mirrorConnectTime, firstFrameLoadTime);
                        videoInfo.saveAvgNetDelay();
                    } else {
                        CastDataReport.reportVideoEnd(reportBean, 0, 0, "",
                                mirrorConnectTime, firstFrameLoadTime);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns null unless a logo exists and was marked as shown by initLogoView.
     */
    public View getLogoView() {
        if (logoView != null && logoShown) {
            return logoView.getLogoView();
        }
        return null;
    }

    final void hideLogo() {
        if (logoView != null && logoShown) {
            SinkLog.i(TAG, "hideLogo");
            logoView.hideLogo();
        }
    }

    final void showLogo() {
        if (logoView != null && logoShown) {
            SinkLog.i(TAG, "showLogo");
            logoView.showLogo();
        }
    }

    public View getMenuView() {
        if (menuView == null) {
            return null;
        }
        return menuView.getContainer();
    }

    /**
     * Clears the logo, hides the progress view and pauses the patch ad, without releasing any of
     * them.
     */
    public void releaseOverlays() {
        if (logoView != null) {
            logoView.clearLogo();
        }
        if (progressView != null) {
            progressView.hide();
        }
        if (adController != null) {
            adController.pauseVideoPatchAD();
        }
    }

    /**
     * Returns 1 when the fixer exists and reports an HEVC stream for the player, and 0 otherwise.
     * The fixer exists only on the path that also creates playerView.
     */
    public int isFixerReady() {
        return (videoFixer != null && videoFixer.isHevcStream(playerView.getLelinkPlayer())) ? 1 : 0;
    }

    /**
     * Shows the status in the title and replaces the pending MSG_PLAYER_INIT. The
     * "timeout_loading_step_1" text arms arg1 2 after 10 s; any other text arms arg1 3 after 30 s,
     * while initVideoPlayer uses arg1 1.
     */
    void showLoadingText(String status) {
        if (UiSession.getInstance().getTitleView() != null) {
            UiSession.getInstance().getTitleView().setText(status);
        }
        handler.removeMessages(MSG_PLAYER_INIT);
        Message msg = handler.obtainMessage();
        msg.what = MSG_PLAYER_INIT;
        if (TextUtils.equals(status, Resource.getString("timeout_loading_step_1"))) {
            msg.arg1 = 2;
            handler.sendMessageDelayed(msg, TIMEOUT_SHORT);
        } else {
            msg.arg1 = 3;
            handler.sendMessageDelayed(msg, TIMEOUT_MEDIUM);
        }
    }
}
