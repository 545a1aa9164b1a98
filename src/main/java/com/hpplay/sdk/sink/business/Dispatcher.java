/*
 * Routes cast commands on the receiving side into playback. startCast completes and filters an
 * incoming OutParameters, runs it through preemption, and startCastAfterPreempt then sends it down
 * one of three paths: handed outside through dispatchOutside and startCastOutside, played by the
 * shared audio player, or shown in BusinessActivity via launchPlayerUI and
 * startCastActivityLaunch. Play, pause, stop, seek, volume and media-info commands later find the
 * running cast by key in the shared BridgeContext maps (castSessions, uiControls, reverseControls)
 * or through outsidePlayInfo. A single Handler serialises the waits: it polls the activity state
 * while the screen is being created or destroyed, retries seeks until a player exists, delays
 * stops and checks mirror audio. Every piece of state lives in one instance and in the Session
 * singletons, so each entry point assumes it runs on the Handler's Looper thread.
 */
package com.hpplay.sdk.sink.business;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zalmevik.hitv.hicloud.StartAppUtil;
import com.hpplay.common2.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.api.IReverseControl;
import com.hpplay.sdk.sink.bean.LelinkDeviceBean;
import com.hpplay.sdk.sink.business.ads.cloud.VideoPatchADRequest;
import com.hpplay.sdk.sink.business.ads.cloud.VideoPatchListener;
import com.hpplay.sdk.sink.business.audio.AudioRouter;
import com.hpplay.sdk.sink.business.enterprise.RightsManager;
import com.hpplay.sdk.sink.business.player.AudioPlayerWrapper;
import com.hpplay.sdk.sink.business.preempt.PreemptManager;
import com.hpplay.sdk.sink.business.preempt.PreemptProcessor;
import com.hpplay.sdk.sink.business.preempt.bean.InputPreemptBean;
import com.hpplay.sdk.sink.business.source.MediaSourceManager;
import com.hpplay.sdk.sink.business.widget.SinkToastUtil;
import com.hpplay.sdk.sink.cloud.AuthSDK;
import com.hpplay.sdk.sink.config.DeviceFeature;
import com.hpplay.sdk.sink.config.PlayerConfigManager;
import com.hpplay.sdk.sink.config.SinkConfig;
import com.hpplay.sdk.sink.middleware.StatusDispatcher;
import com.hpplay.sdk.sink.player.PlayerSelector;
import com.hpplay.sdk.sink.player.RawDataPlayer;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.ArpMacTask;
import com.hpplay.sdk.sink.util.BuildConfig;
import com.hpplay.sdk.sink.util.ComponentTrigger;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.ReportInfo;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.TimeOutCheckUtil;
import com.hpplay.sdk.sink.util.TimeOutListener;
import com.hpplay.sdk.sink.util.UrlTypeUtil;
import com.hpplay.sdk.sink.util.VolumeControl;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

/*
 * 指令分发
 * */
public class Dispatcher {
    /**
     * Public delays in milliseconds. Of these, handleStopControl uses the 300, 600, 1000 and 3000
     * ms values to defer closing the UI, startCastAfterPreempt uses 4000 ms before the
     * mirror-audio check, and startActivity uses 1200 ms before a delayed custom launch.
     */
    public static final int DELAY_300_MS = 300;
    public static final int DELAY_600_MS = 600;
    public static final int DELAY_3000_MS = 3000;
    public static final int DELAY_1000_MS = 1000;
    public static final int DELAY_4000_MS = 4000;
    public static final int DELAY_1200_MS = 1200;
    public static final int DELAY_1000_ALT_MS = 1000;
    static final String TAG = "Dispatcher";

    // 等待主控端activity启动完
    private static final int MSG_WAIT_ACTIVITY_CREATED = 1;
    // 等待主控端activity摧毁完
    private static final int MSG_WAIT_ACTIVITY_DESTROYED = 2;
    // 当收到seek命令而播放器还没创建的时候，延迟并且递归收seek命令
    private static final int MSG_SEEK_WAIT_PLAYER = 3;
    /**
     * The message codes of processMessage are 1, 2, 3, 5, 6 and 7. Every pending message is
     * cleared by code, so two different purposes must never share one value.
     */
    private static final int MSG_STOP_ACTIVITY = 5;
    private static final int MSG_MIRROR_AUDIO_CHECK = 6;
    private static final int MSG_START_ACTIVITY = 7;
    private static final int DELAY_50_MS = 50;
    private static final int DELAY_100_MS = 100;
    /**
     * Stored in positionUnit once a position has been converted to milliseconds, so the same value
     * is not multiplied by 1000 a second time.
     */
    private static final int POSITION_UNIT_MS = 1;
    /**
     * Sent as arg1 of MSG_WAIT_ACTIVITY_CREATED on the keep-alive path. Any value other than 1
     * tells the handler to play the cast in the existing screen rather than destroy it.
     */
    private static final int CAST_MODE_MIRROR = 2;
    /**
     * Sent as arg1 of MSG_WAIT_ACTIVITY_DESTROYED when the launch must be custom. The handler
     * passes true to startActivity only for this value.
     */
    private static final int CAST_MODE_AUDIO = 3;
    /**
     * Seek retries run 100 ms apart, so a seek waits about one second in all (10 × 100 ms) for a
     * player before it gives up.
     */
    private static final int MAX_WAIT_PLAYER_CREATED = 10;
    // 等待activity销毁的最大次数
    private static final int MAX_DESTROY_WAIT = 200;

    /**
     * Holds the last cast that launchPlayerUI or startCastOutside accepted. It serves as the
     * reference for same-session and same-URL tests and takes a pending seek position when no
     * player exists yet. handleStopControl clears it for a stopped audio session.
     */
    OutParameters playInfo;
    Context context;
    BridgeContext castState;
    Session session;
    /**
     * Counts seek retries. It is reset only by startCast, so retries for a later seek within the
     * same cast share the remaining budget.
     */
    private int waitPlayerCreatedCount = 0;
    /**
     * Counts the 50 ms destroy polls and is reset to zero each time a destroy wait starts. The cap
     * of MAX_DESTROY_WAIT bounds the wait to about 10 s (200 × 50 ms).
     */
    private int waitDestroyedCount = 0;
    private Handler handler;
    private UiSession activityState;
    private Preference preference;
    private VolumeControl volumeControl;
    private TimeOutListener launchCallback;
    private VideoPatchListener adListener;
    /**
     * Time of the previous isSameUrl call. Every call rewrites it, whatever the result.
     */
    private long lastSameUrlCheckTime = 0;
    /**
     * The cast most recently handed outside by dispatchOutside. Control commands whose session
     * matches it go to the session's reverse control instead of the internal players.
     */
    private OutParameters outsidePlayInfo;
    // 调节音量时，同样的音量不处理
    private int lastVolume = -1;
    // 播放原始数据
    private RawDataPlayer videoRawPlayer;
    private RawDataPlayer audioRawPlayer;
    /**
     * Read from Preference at construction and changeable through setReportMode. When it is 1,
     * dispatchOutside also reports casts it handles inside to ServerTaskManager.
     */
    private int reportMode = 0;

    /**
     * Handler(Callback) binds to the Looper of the constructing thread, so the Dispatcher must be
     * created on a thread that has one. Messages arrive through DispatcherHandlerCallback.
     * castState and volumeControl are read from Session once here, so later replacement of those
     * Session objects is not seen.
     */
    public Dispatcher(Context context) {
        this.activityState = UiSession.getInstance();
        this.handler = new Handler(new DispatcherHandlerCallback(this));
        this.session = Session.getInstance();
        this.context = context;
        this.preference = Preference.getInstance();
        this.adListener = new DispatcherAdListener(this);
        this.launchCallback = new DispatcherTimeoutListener(this);
        this.castState = session.protocolParams;
        this.volumeControl = session.getVolumeControl();
        this.reportMode = preference.getReportMode();
    }

    /**
     * Keeps at most one raw video player and one raw audio player. A new cast stops the previous
     * player of the same mime type before it starts its own, and other mime types are ignored.
     */
    private void playRawData(OutParameters playInfo) {
        if (playInfo == null) {
            SinkLog.w(TAG, "playRawData playInfo: " + playInfo);
            return;
        }
        if (playInfo.mimeType == 102) {
            if (videoRawPlayer != null) {
                videoRawPlayer.stop();
            }
            videoRawPlayer = new RawDataPlayer(context, playInfo);
            videoRawPlayer.start();
        } else if (playInfo.mimeType == 101) {
            if (audioRawPlayer != null) {
                audioRawPlayer.stop();
            }
            audioRawPlayer = new RawDataPlayer(context, playInfo);
            audioRawPlayer.start();
        }
    }

    /**
     * Entry point for a new cast. The order matters: the mime type is fixed first (".kge" URLs
     * become audio), then complementPlayInfo fills missing fields before the parameters are stored
     * in the session, and the ignore and same-URL tests see the completed object. Dismissed casts
     * are marked castHandleType 3 and only reported. Multiple mode is delegated whole, and
     * everything else goes through preemption or the business kit.
     */
    public void startCast(OutParameters playInfo) {
        boolean dismiss = false;
        lastVolume = -1;
        SinkLog.i(TAG, "performance startCast playInfo out:" + playInfo);
        if (playInfo == null) {
            SinkLog.w(TAG, "startCast ignore, null playInfo");
            return;
        }
        // When the auth SDK reports isAuthed, its key is shown as a toast and the cast is dropped
        // before any session state is touched.
        AuthSDK authSdk = session.getAuthSdk();
        if (authSdk != null && authSdk.isAuthed()) {
            SinkToastUtil.showMessage(context, authSdk.getAuthKey(), 0);
            SinkLog.w(TAG, "startCast ignore,auth failed");
            return;
        }
        SinkUtils.logDeviceInfo(context);
        SinkUtils.traceSession("startCast");
        if (playInfo.castType == 1 && !TextUtils.isEmpty(playInfo.url)
                && playInfo.url.endsWith(".kge")) {
            playInfo.mimeType = 101;
        }
        complementPlayInfo(playInfo);
        session.addOutParameter(playInfo);
        if (ignoreCastUrl(playInfo)) {
            dismiss = true;
            SinkLog.i(TAG, "startCast ignoreCastUrl");
        }
        if (isSameUrl(playInfo)) {
            SinkLog.i(TAG, "startCast dismiss same Url");
            dismiss = true;
        }
        // Both tests are always run so their logging and side effects happen, and a cast dismissed
        // here still goes to runCastTask for reporting.
        if (dismiss) {
            playInfo.castHandleType = 3;
            runCastTask(playInfo);
            return;
        }
        if (DeviceFeature.isMultipleMode()) {
            session.getMultipleDispatcher().startCast(playInfo);
            return;
        }
        // In single mirror mode, every new cast first stops the running mirror handler. A
        // protocol-2 mirror video is then restarted there and never reaches preemption or the
        // normal UI.
        if (DeviceFeature.isSingleMirrorMode()) {
            MirrorCastHandler.getInstance().stop();
        }
        if (DeviceFeature.isSingleMirrorMode()
                && playInfo.mimeType == 102
                && playInfo.castType == 2
                && playInfo.protocol == 2) {
            MirrorCastHandler.getInstance().start(playInfo);
            return;
        }
        SinkLog.i(TAG, "startCast status callback TYPE_START");
        // 上抛投屏开始
        session.getDispatchHelper().notifyStart(playInfo);
        handler.removeMessages(MSG_STOP_ACTIVITY);
        handler.removeMessages(MSG_SEEK_WAIT_PLAYER);
        waitPlayerCreatedCount = 0;
        handler.removeMessages(MSG_MIRROR_AUDIO_CHECK);
        handler.removeMessages(MSG_START_ACTIVITY);
        DeviceFeature.changePreemptMode(context);

        InputPreemptBean bean;
        // The preempt bean's first argument is 100 for protocols 100 and 103 and 101 for all
        // others. The source ID goes into idfa only when sourceDeviceType is 101.
        if (playInfo.protocol == 100 ||
                playInfo.protocol == 103) {
            bean = new InputPreemptBean(100,
                    playInfo.sourceDeviceType);
        } else {
            bean = new InputPreemptBean(101,
                    playInfo.sourceDeviceType);
        }
        bean.hid = playInfo.sourceHID;
        bean.mac = playInfo.sourceMac;
        bean.name = playInfo.sourceDeviceName;
        if (playInfo.sourceDeviceType == 101) {
            bean.idfa = playInfo.sourceID;
        }
        bean.addUid(playInfo.sourceUid);
        bean.ip = playInfo.sourceIp;
        SinkLog.i(TAG, "startCast preemptBean: " + bean);

        // Protocol 102 skips PreemptProcessor and hands the cast to the business kit, which is
        // given this dispatcher first. For any other protocol, the cast continues here only when
        // preempt returns true.
        if (playInfo.protocol == 102) {
            session.getBusinessKit().setDispatcher(this);
            session.getBusinessKit().startCast(context, playInfo);
        } else if (PreemptProcessor.getInstance(context).preempt(bean, playInfo)) {
            startCastAfterPreempt(playInfo);
        }
    }

    /**
     * Runs once a cast has won preemption. It decides between external handling (castHandleType 2)
     * and internal handling (castHandleType 1). On the internal path it records why the previous
     * cast stops, makes the new one current, and either starts the audio player or launches the
     * player UI.
     */
    public void startCastAfterPreempt(OutParameters playInfo) {
        SinkLog.i(TAG, "startCastAfterPreempt");

        // Protocol 5 casts are loaded into the cast manager under their key before anything else
        // happens to them.
        if (playInfo.protocol == 5) {
            castState.castManager.load(playInfo.getKey());
        }
        //标记开始投屏
        Session.getInstance().getBusinessHelper().preempted = true;
        // 请求临时授权
        RightsManager.getInstance().requestTemAuth(playInfo, context);
        if (dispatchOutside(playInfo)) {
            SinkLog.w(TAG, "ignore this cast, dispatch outside");
            // 裸数据模式下，播放裸数据
            if (SinkUtils.getFrameHandleType() == 1) {
                playRawData(playInfo);
            }
            playInfo.castHandleType = 2;
            runCastTask(playInfo);
        } else {
            // Media-source lookup is requested only for URL casts (castType 1) and only when the
            // cloud config enables it.
            if (playInfo.castType == 1 && Session.getInstance().getCloudConfig().isMediaSourceEnabled()) {
                MediaSourceManager.getInstance().requestSource(playInfo);
            }
            playInfo.castHandleType = 1;
            runCastTask(playInfo);
            PlayerConfigManager.getInstance().init(context);
            if (castState.currentPlayInfo != null) {//在投屏内容有的情况下。
                if (!TextUtils.equals(playInfo.sourceIp, castState.currentPlayInfo.sourceIp)) {
                    session.getDispatchHelper().setStopReason(101);
                    session.getDispatchHelper().setStopDetail(-1);
                    SinkLog.i(TAG, "startCast StopReason: STOP_PREEMPTED different ip ");
                }
                if (playInfo.protocol != castState.currentPlayInfo.protocol) {
                    session.getDispatchHelper().setStopReason(101);
                    session.getDispatchHelper().setStopDetail(-1);
                    SinkLog.i(TAG, "startCast StopReason: STOP_PREEMPTED different protocol ");
                }
                if (DeviceFeature.getUpgradeValue() != 0) {
                    String lastKey = castState.currentPlayInfo.getKey();
                    String currentKey = playInfo.getKey();
                    if (!TextUtils.isEmpty(castState.currentPlayInfo.getKey())
                            && !TextUtils.isEmpty(playInfo.getKey())
                            && !castState.currentPlayInfo.getKey().equals(playInfo.getKey())) {

                        SinkLog.i(TAG, "startCastAfterPreempt, lastKey:" + lastKey);
                        SinkLog.i(TAG, "startCastAfterPreempt currentKey:" + currentKey);
                        SinkLog.i(TAG, "startCastAfterPreempt Conference scene，" +
                                " startCast StopReason: STOP_PREEMPTED different sessionkey");
                        session.getDispatchHelper().setStopReason(101);
                        session.getDispatchHelper().setStopDetail(-1);
                    }
                }
            }
            // 更新正在播放的状态
            castState.currentPlayInfo = playInfo;
            // Audio path. A URL audio cast stops every other session except mirror video from the
            // same source, then the old audio player is released before a new one starts. Mirror
            // audio returns after posting a 4000 ms check, and URL audio in music UI mode 0 closes
            // all UIs. In both cases no screen is launched.
            if (playInfo.mimeType == 101) {
                if (playInfo.castType == 1) {
                    stopPrevious(playInfo, 102);
                }
                // 释放旧的音频播放器
                if (session.getAudioPlayer() != null) {
                    session.getAudioPlayer().updatePlayState(false, false);
                    session.releaseAudioPlayer();
                }
                castState.castSessions.put(playInfo.getKey(), playInfo);
                SinkLog.i(TAG, "AudioPlayerWrapper " + this.playInfo + "\n" + playInfo);
                // A repeat of the same URL audio cast passes 500 instead of 0 as the second
                // argument to startPlayer.
                if (this.playInfo != null
                        && this.playInfo.castType == 1
                        && this.playInfo.castType == playInfo.castType
                        && TextUtils.equals(this.playInfo.url, playInfo.url)) {//播放相同的URL
                    session.getAudioPlayer().startPlayer(playInfo, 500);
                } else {
                    session.getAudioPlayer().startPlayer(playInfo, 0);
                }
                if (playInfo.castType == 2) {
                    Message message = handler.obtainMessage(MSG_MIRROR_AUDIO_CHECK, playInfo);
                    handler.sendMessageDelayed(message, DELAY_4000_MS);
                    return;
                }
                if (playInfo.castType == 1 && preference.getMusicUiMode() == 0) {
                    SinkLog.i(TAG, "startCast notifyAllUIControlsStop");
                    notifyAllUIControlsStop();
                    return;
                }
            }
            // Resets the frame dispatcher's start time before a mirror (castType 2) screen is
            // launched.
            if (playInfo.castType == 2 && session.getFrameDispatcher() != null) {
                session.getFrameDispatcher().resetStartTime();
            }
            // 启动播放界面
            launchPlayerUI(playInfo);
        }
    }

    // 外部接管投屏业务
    final void startCastOutside(OutParameters playInfo) {
        // Records the cast as the current one even when the control client then filters it out, so
        // later same-session tests still see it.
        SinkLog.i(TAG, "startCastOutside");
        this.playInfo = playInfo;
        if (session.getControlClient().canCast(playInfo)) {
            SinkLog.i(TAG, "startCastOutside by cast control");
            ServerTaskManager.getInstance().onCast(0, CreateUtils.createCastInfo(playInfo, 101));
        } else {
            SinkLog.i(TAG, "startCastOutside filter this cast by cast control");
        }
    }

    private boolean ignoreCastUrl(OutParameters playInfo) {
        boolean shouldIgnore = false;
        if (playInfo == null) {
            SinkLog.w(TAG, "ignoreCastUrl playInfo: " + playInfo);
            return shouldIgnore;
        }
        if (playInfo.castType == 1 && playInfo.mimeType == 102) {
            String ip = playInfo.sourceIp;
            String url = playInfo.url;
            // The source IP is inserted into the pattern as-is, so the pattern is rebuilt for
            // every cast.
            String regexQQ = "http://" + ip
                    + ":[0-9]+/1/[0-9a-z]{8}-[0-9a-z]{4}-[0-9a-z]{4}-[0-9a-z]{4}-[0-9a-z]{12}.wav";
            String regexIqiyi = "http://" + ip
                    + ":[0-9]+/1/[0-9a-z]{8}-[0-9a-z]{4}-[0-9a-z]{4}-[0-9a-z]{4}-[0-9a-z]{12}.m4v";
            if (TextUtils.isEmpty(url)) {
                SinkLog.i(TAG, "ignoreCastUrl url is empty");
                return true;
            }
            if (Pattern.matches(regexQQ, url)) {
                SinkLog.i(TAG, "ignoreCastUrl ignore qq url");
                return true;
            }
            if (Pattern.matches(regexIqiyi, url)) {
                SinkLog.i(TAG, "ignoreCastUrl ignore aiqiyi url");
                return true;
            }
        }
        // The data helper compares the previous accepted cast (this.playInfo) with the new one. A
        // rejected cast is stored before the stop so the cast manager can find it by key.
        if (session.getDataHelper().shouldIgnore(this.playInfo, playInfo)) {
            session.protocolParams.castSessions.put(playInfo.getKey(), playInfo);
            session.protocolParams.castManager.stop(playInfo.getKey(), true);
            shouldIgnore = true;
        }
        return shouldIgnore;
    }

    // 服务层接受到投屏指令，用于启动透明播放界面
    final void launchPlayerUI(OutParameters playInfo) {
        // Starts the player screen. A broadcast asks for the surface view to be created, and a
        // source-change broadcast may be sent.
        if (playInfo == null) {
            SinkLog.w(TAG, "lunchPlayerUI playInfo: " + playInfo);
            return;
        }
        boolean customLaunch = false;
        SinkLog.i(TAG, "lunchPlayerUI sAPKChannel = " + BuildConfig.sAPKChannel);
        sendCreateSurfaceViewMsg();
        boolean sentSourceEvent = sendChangeSourceForPhilips();
        if (SinkConfig.avitScreenSwitch) {
            ComponentTrigger.sendBroadcastSafe(context,
                    new Intent("com.avit.broadcast.screen.switch"));
        }
        // Under the timeout-launch or screen-switch config, the "mgtv" channel, or a sent
        // source-change broadcast, no activity is started here. The cast is recorded and a 2000 ms
        // timeout keyed by sessionID is armed with launchCallback.
        if (SinkConfig.timeoutLaunch
                || SinkConfig.avitScreenSwitch
                || BuildConfig.sAPKChannel.equals("mgtv")
                || sentSourceEvent) {
            SinkLog.i(TAG, "TCL 长虹 芒果TV 河南有线");
            // Two mirror casts belong to the same session when protocol 2 has equal sessionIDs or
            // protocol 3 has equal source IPs. In such a session, audio arriving after mirror
            // video is ignored, and a new mirror video cancels the old timeout so only one is
            // armed.
            if (playInfo.castType == 2 && this.playInfo != null && this.playInfo.castType == 2) {
                boolean isSameSession = false;
                if (playInfo.protocol == 2) {
                    if (playInfo.protocol == this.playInfo.protocol
                            && TextUtils.equals(this.playInfo.sessionID, playInfo.sessionID)) {
                        isSameSession = true;
                    }
                } else if (playInfo.protocol == 3) {
                    if (playInfo.protocol == this.playInfo.protocol
                            && TextUtils.equals(this.playInfo.sourceIp, playInfo.sourceIp)) {
                        isSameSession = true;
                    }
                }
                if (isSameSession) {
                    if (this.playInfo.mimeType == 102
                            && playInfo.mimeType == 101) {
                        SinkLog.w(TAG, "lunchPlayerUI ignore,this is last mirror cast's audio data");
                        return;
                    }
                    if (playInfo.mimeType == 102) {
                        TimeOutCheckUtil.getInstance().cancel(this.playInfo.sessionID);
                    }
                }
            }
            this.playInfo = playInfo;
            // 启动超时监听
            TimeOutCheckUtil.getInstance().start(playInfo.sessionID, 2000L, launchCallback);
            return;
        }
        // 海信机器使用自定义拉起
        if (DeviceFeature.hisenseEnabled
                && !DeviceFeature.isB2BHotelMode(context)
                && !DeviceFeature.isCustomLaunchDisabled()) {
            customLaunch = true;
            SinkLog.i(TAG, "lunchPlayerUI set customLaunch: " + customLaunch);
        }
        // The previous cast's launch timeout is cancelled before the normal activity launch so it
        // cannot fire for a screen already replaced.
        if (this.playInfo != null) {
            TimeOutCheckUtil.getInstance().cancel(this.playInfo.sessionID);
        }
        this.playInfo = playInfo;
        // A custom-launch preference of 1 forces custom launch even when the device-feature check
        // above did not set it.
        if (preference.getCustomLaunch() == 1) {
            customLaunch = true;
            SinkLog.i(TAG, "lunchPlayerUI customLaunch: " + customLaunch);
        }
        startCastActivityLaunch(playInfo, customLaunch);
    }

    public OutParameters getPlayInfo() {
        return playInfo;
    }

    // keep: 同一镜像中保留不停止的媒体类型
    private void stopPrevious(OutParameters playInfo, int keep) {
        // Stops every cast in castSessions except its "brother" casts. The new cast's own
        // sessionID is kept. Mirror casts from the same IP whose mime type equals keep are kept.
        // So are images with the same protocol and IP, protocol-2 mirror audio with extra 1,
        // protocol-5 casts with the same non-empty user agent and IP, and a protocol-2 URL video
        // from the same IP while mirror audio starts.
        SinkLog.i(TAG, "stopPrevious stop size: " + castState.castSessions.size() + " keep:" + keep);
        for (Map.Entry<String, OutParameters> entry : castState.castSessions.entrySet()) {
            OutParameters out = entry.getValue();
            SinkLog.i(TAG, "stopPrevious stop session: " + out);
            // Example: keep=101 when a mirror video screen launches leaves the same source's
            // mirror audio playing, and keep=102 when mirror audio starts leaves its mirror video
            // running.
            if (TextUtils.equals(out.sessionID, playInfo.sessionID)) {
                SinkLog.i(TAG, "stopPrevious brother cast, do not stop1");
                continue;
            }
            if (out.castType == 2
                    && out.castType == playInfo.castType
                    && TextUtils.equals(out.sourceIp, playInfo.sourceIp)
                    && out.mimeType == keep) {
                SinkLog.i(TAG, "stopPrevious brother cast, do not stop2");
                continue;
            }
            if (out.mimeType == 103
                    && out.mimeType == playInfo.mimeType
                    && out.protocol == playInfo.protocol
                    && TextUtils.equals(out.sourceIp, playInfo.sourceIp)) {
                SinkLog.i(TAG, "stopPrevious brother cast, do not stop3");
                continue;
            }
            if (playInfo.castType == 2
                    && playInfo.castType == out.castType
                    && playInfo.protocol == 2
                    && playInfo.protocol == out.protocol
                    && playInfo.mimeType == 101
                    && playInfo.extra == 1
                    && TextUtils.equals(playInfo.sourceIp, out.sourceIp)) {
                SinkLog.i(TAG, "stopPrevious brother cast, do not stop4");
                continue;
            }
            // For this rule the new cast's own entry is also removed from castSessions before the
            // loop moves on.
            if (playInfo.protocol == 5
                    && playInfo.protocol == out.protocol
                    && !TextUtils.isEmpty(playInfo.userAgent)
                    && TextUtils.equals(playInfo.userAgent, out.userAgent)
                    && !TextUtils.isEmpty(playInfo.sourceIp)
                    && TextUtils.equals(playInfo.sourceIp, out.sourceIp)) {
                SinkLog.i(TAG, "stopPrevious brother cast, do not stop5");
                CreateUtils.removePlayInfo(castState.castSessions, playInfo);
                continue;
            }

            if (out.protocol == 2
                    && playInfo.protocol == out.protocol
                    && TextUtils.equals(out.sourceIp, playInfo.sourceIp)
                    && out.castType == 1
                    && out.mimeType == 102
                    && playInfo.castType == 2
                    && playInfo.mimeType == 101) {
                SinkLog.i(TAG, "stopPrevious brother cast, do not stop6");
                continue;
            }
            // 关闭对应反控实体
            IReverseControl keyReverseControl = castState.reverseControls.get(out.getKey());
            // A stopped cast loses its reverse control from the map so later play, pause and seek
            // commands cannot reach it, and the cast manager is told to stop it. Pending seek
            // retries are dropped with it.
            if (keyReverseControl != null) {
                keyReverseControl.stop();
                castState.reverseControls.remove(out.getKey());
            }
            castState.castManager.stop(out.getKey(), false);
            // 停止seek消息
            handler.removeMessages(MSG_SEEK_WAIT_PLAYER);
        }
        SinkUtils.traceSession("stopPrevious");
    }

    /**
     * Launches the screen without custom launch, going through the same state checks as
     * launchPlayerUI's normal path.
     */
    public void startCastActivity(OutParameters playInfo) {
        SinkLog.i(TAG, "startCastActivity");
        startCastActivityLaunch(playInfo, false);
    }

    /**
     * 拉起投屏的业务UI
     */
    public void startCastActivityLaunch(OutParameters playInfo, boolean customLaunch) {
        // Ensures one screen shows this cast. If an activity is alive (and launch is not custom),
        // it is reused: the handler waits while it is being created (state 1) or destroyed (state
        // 3), otherwise the cast is played in it at once. Without a live activity, a new one is
        // started, after any destroy in progress ends. In every case that gets past the checks,
        // the session is inserted through CreateUtils.
        SinkLog.i(TAG, "startCastActivity customLaunch: " + customLaunch);
        if (playInfo == null) {
            SinkLog.w(TAG, "startCastActivity failed, playInfo: " + playInfo);
            return;
        }

        // While an external player holds a URL cast and a reverse control exists, the launch is
        // deferred by 1000 ms through MSG_START_ACTIVITY. Only the newest deferred launch is kept.
        if (session.getReverseControl() != null
                && handler != null
                && outsidePlayInfo != null
                && this.playInfo != null
                && this.playInfo.castType == 1) {
            SinkLog.i(TAG, "startCastActivity delay to start mirror activity");
            handler.removeMessages(MSG_START_ACTIVITY);
            Message msg = handler.obtainMessage(MSG_START_ACTIVITY,
                    customLaunch ? 1 : 0, -1, playInfo);
            handler.sendMessageDelayed(msg, 1000);
            return;
        }

        if (handler != null) {
            handler.removeMessages(MSG_WAIT_ACTIVITY_CREATED);
        }
        // Stops earlier casts but keeps the same source's mirror audio, so a mirror video screen
        // does not cut its own sound.
        stopPrevious(playInfo, 101);
        // keep activity alive
        boolean keepAlive = !customLaunch && castState.uiControls.size() > 0;
        if (keepAlive) {
            SinkLog.i(TAG, "exist alive session, play new session in hole");
        }
        // 目前只支持单一UI
        castState.uiControls.clear();
        // Only one UI is supported. The map is cleared and refilled with this key, so uiControls
        // holds at most one entry after this point.
        castState.uiControls.put(playInfo.getKey(), activityState);
        castState.castSessions.put(playInfo.getKey(), playInfo);
        if (keepAlive) {
            if (activityState.getState() == 1) {
                SinkLog.i(TAG, "last activity is creating, waiting display...");
                Message msg = handler.obtainMessage();
                msg.what = MSG_WAIT_ACTIVITY_CREATED;
                msg.arg1 = CAST_MODE_MIRROR;
                msg.obj = playInfo;
                handler.sendMessage(msg);
            } else if (activityState.getState() == 3) {
                SinkLog.i(TAG, "last activity is destroying, waiting...");
                Message msg = handler.obtainMessage();
                msg.what = MSG_WAIT_ACTIVITY_DESTROYED;
                msg.obj = playInfo;
                waitDestroyedCount = 0;
                handler.sendMessage(msg);
            } else {
                // The activity receives a clone, so later edits to the stored playInfo (such as a
                // seek position) do not reach the copy being played.
                OutParameters out = playInfo.clone();
                SinkLog.i(TAG, "startCastActivity out:" + System.identityHashCode(playInfo) + " to clone" + System.identityHashCode(out));
                activityState.play(out);
            }
        } else {
            // arg1 carries customLaunch through the wait. CAST_MODE_AUDIO means custom, and 0
            // means a normal launch.
            if (activityState.getState() == 3) {
                SinkLog.i(TAG, "last activity is destroying, waiting...");
                Message msg = handler.obtainMessage();
                msg.what = MSG_WAIT_ACTIVITY_DESTROYED;
                msg.arg1 = customLaunch ? CAST_MODE_AUDIO : 0;
                msg.obj = playInfo;
                waitDestroyedCount = 0;
                handler.sendMessage(msg);
            } else {
                startActivity(playInfo, customLaunch);
            }
        }
        CreateUtils.insertSession(playInfo);
    }

    /**
     * Does the real launch. A mirror cast that did not win preemption is refused. The switch
     * message is cleared and the reverse control forgets its play info, then the state is set to
     * creating (1) before the intent goes out so that stops arriving meanwhile wait for creation
     * instead of destroying a missing screen.
     */
    private void startActivity(OutParameters playInfo, boolean customLaunch) {
        SinkLog.i(TAG, "startActivity performance custom: " + customLaunch);
        if (playInfo == null) {
            SinkLog.w(TAG, "startActivity empty playInfo");
            return;
        }
        if (SinkUtils.isMirrorCastType(playInfo.castType, playInfo.protocol)
                && !Session.getInstance().getBusinessHelper().preempted) {
            SinkLog.w(TAG, "startActivity,over device limit");
            return;
        }
        PlayController controller = UiSession.getInstance().getPlayController();
        if (controller != null) {
            controller.removeSwitchMessage();
        }
        if (session.getReverseControl() != null) {
            session.getReverseControl().updatePlayInfo(null);
        }
        //启动上层播放 UI
        activityState.setState(1);
        activityState.keepProtocol();

        // Vendor-specific broadcasts before launch: one for a manufacturer matched by
        // Build.MANUFACTURER, and screensaver-cancel broadcasts when hisenseEnabled is set. On
        // boxes a media-push broadcast is also sent, naming the mime type: 101 as music, 103 as
        // picture, and video otherwise.
        if ("letv".equalsIgnoreCase(Build.MANUFACTURER)) {
            ComponentTrigger.sendBroadcastSafe(context, new Intent("android.intent.action.LETVMESSAGE.TRIGGER"));
        } else if (DeviceFeature.hisenseEnabled) {
            SinkLog.i(TAG, "hisense close screensaver");
            //投屏关闭海信screensaver
            ComponentTrigger.sendBroadcastSafe(context, new Intent("com.jamdeo.intent.SCREENSAVER_CANCEL"));
            ComponentTrigger.sendBroadcastSafe(context, new Intent("com.jamdeo.screensaver.intent.SCREENSAVER_CANCEL"));
            ComponentTrigger.sendBroadcastSafe(context, new Intent("com.jamdeo.intent.screensaver.INPUT_EVENT"));
            if (DeviceFeature.isHisenseBox() || DeviceFeature.isHisenseBoxV2()) {
                SinkLog.i(TAG, "hisense is tv box now");
                Intent intent = new Intent("com.zalmevik.MEDIA_PUSH");
                intent.putExtra("pkgName", context.getPackageName());
                String mediaType = "video";
                switch (playInfo.mimeType) {
                    case 101:
                        mediaType = "music";
                        break;
                    case 103:
                        mediaType = "picture";
                        break;
                    case 102:
                        mediaType = "video";
                        break;
                    default:
                        break;
                }
                intent.putExtra("mediaType", mediaType);
                ComponentTrigger.sendBroadcastSafe(context, intent);
            }
        }
        Intent intent = new Intent();
        intent.setClass(context, BusinessActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("param", playInfo.toBundle());
        // Custom launch sends a JSON launch description through StartAppUtil instead of starting
        // BusinessActivity directly. The description holds this package, the activity class and
        // the cast's custom JSON. Devices that need it get the start posted 1200 ms later as a
        // task.
        if (customLaunch) {
            String param = "{\"startupType\":4,"
                    + "\"startupUrl\":["
                    + "{\"key\":\"startupType\",\"value\":1,\"type\":\"int\"},"
                    + "{\"key\":\"packageName\",\"value\":\"" + context.getPackageName() + "\",\"type\":\"String\"},"
                    + "{\"key\":\"className\",\"value\":\"com.hpplay.sdk.sink.business.BusinessActivity\",\"type\":\"String\"},"
                    + playInfo.toCustomJson() + ","
                    + "{\"key\":\"vodParam\",\"value\":{\"category_ids\":[],\"title\":\"\",\"id\":0,\"filters\":[],\"typeCode\":0},\"type\":\"String\"}"
                    + "]}\n";
            SinkLog.i(TAG, "hisense param: " + param);
            if (DeviceFeature.needDelayStartApp(context)) {
                handler.postDelayed(new HisenseStartAppTask(this, playInfo, param), DELAY_1200_MS);
            } else {
                session.addOutParameter(playInfo);
                StartAppUtil.getInstance().startApp(context, param);
            }
        } else {
            // The parameters are stored in the session just before the launch in both immediate
            // paths.
            session.addOutParameter(playInfo);
            ComponentTrigger.startActivitySafe(context, intent);
        }
    }

    /**
     * Fills fields the sender left out, changing playInfo in place. For URL casts with mime type 0
     * or protocol 2, the type is guessed from the URL in the order image, picture, audio, music,
     * video. Anything still 0 becomes video (102). URL audio gets request headers, and a known
     * device bean is synced by UID.
     */
    private void complementPlayInfo(OutParameters playInfo) {
        if (playInfo == null) {
            return;
        }
        SinkLog.i(TAG, "complementPlayInfo url:" + playInfo.url);
        if (playInfo.castType == 1
                && (playInfo.mimeType == 0
                || playInfo.protocol == 2)) {
            if (playInfo.mimeType == 0) {
                SinkLog.i(TAG, "complementPlayInfo unknown mime type");
            } else {
                SinkLog.i(TAG, "complementPlayInfo wrapper lelink fp mimeType");
            }
            // A failing URL test is logged and leaves the mime type as it was, so the
            // default-to-video step below still applies.
            try {
                if (UrlTypeUtil.isImageUrl(playInfo.url)) {
                    // image
                    playInfo.mimeType = 103;
                } else if (UrlTypeUtil.isPictureUrl(playInfo.url)) {
                    playInfo.mimeType = 103;
                } else if (UrlTypeUtil.isAudioUrl(playInfo.url)) {
                    // audio
                    playInfo.mimeType = 101;
                } else if (UrlTypeUtil.isMusicUrl(playInfo.url)) {
                    // music
                    playInfo.mimeType = 101;
                } else if (UrlTypeUtil.isVideoUrl(playInfo.url)) {
                    playInfo.mimeType = 102;
                }
            } catch (Exception e) {
                SinkLog.w(TAG, "complementPlayInfo turn mime type failed," + e);
            }
            SinkLog.i(TAG, "complementPlayInfo mime type: " + playInfo.mimeType);
        }

        if (playInfo.mimeType == 0) {
            SinkLog.w(TAG, "complementPlayInfo change unknown mime type to video");
            playInfo.mimeType = 102;
        }
        if (playInfo.castType == 1
                && playInfo.mimeType == 101) {
            playInfo.headers = SinkUtils.getVideoHeaders(context, playInfo);
        }
        // 根据UID同步设备信息
        if (!TextUtils.isEmpty(playInfo.sourceUid)) {
            LelinkDeviceBean deviceBean = session.deviceBeans.get(playInfo.sourceUid);
            if (deviceBean != null) {
                deviceBean.sync(playInfo);
            }
        }
        // A missing urlID is copied from an earlier protocol-2 mirror cast with the same
        // sessionID. The loop does not stop early, so the last match found wins. If none is found,
        // a local session ID is generated, so urlID is never empty after this method.
        if (TextUtils.isEmpty(playInfo.urlID)) {
            // ID为空时，复用相同sessionID的镜像投屏的urlID
            if (playInfo.protocol == 2
                    && playInfo.castType == 2) {
                try {
                    Collection<OutParameters> out = session.outParameters.values();
                    for (OutParameters old : out) {
                        if (old.protocol == 2
                                && old.castType == 2
                                && TextUtils.equals(playInfo.sessionID, old.sessionID)
                                && !TextUtils.isEmpty(old.urlID)) {
                            SinkLog.w(TAG, "completePlayInfo copy uri from pre mirror data");
                            playInfo.urlID = old.urlID;
                        }
                    }
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
            if (TextUtils.isEmpty(playInfo.urlID)) {
                SinkLog.w(TAG, "completePlayInfo no uri, create local");
                playInfo.urlID = CreateUtils.generateSessionId(context);
            }
        }
        // A missing MAC is looked up from the ARP table by source IP. It stays empty if the lookup
        // finds nothing.
        if (TextUtils.isEmpty(playInfo.sourceMac) && !TextUtils.isEmpty(playInfo.sourceIp)) {
            playInfo.sourceMac = ArpMacTask.getMacByIp(playInfo.sourceIp);
            SinkLog.i(TAG, "completePlayInfo get arp mac: " + playInfo.sourceMac);
        }
        SinkLog.i(TAG, "complementPlayInfo playInfo out: " + playInfo);
    }

    /**
     * Reporting only: a receive task runs on AsyncManager and the mime type is reported, whatever
     * castHandleType says.
     */
    public void runCastTask(OutParameters playInfo) {
        AsyncManager.getInstance().exeRunnable(new ReportReceiveTask(this, playInfo), null);
        ReportInfo.reportCastMimeType(context, playInfo);
    }

    /**
     * Stops every reverse control in the map and then the session's own reverse control. The map
     * itself is left unchanged.
     */
    public void notifyAllReverseControlsStop() {
        SinkLog.i(TAG, "notifyAllReverseControlsStop");
        // stop reverse controls
        for (Map.Entry<Object, IReverseControl> entry : castState.reverseControls.entrySet()) {
            SinkLog.i(TAG, "stop entry/out: " + entry.getKey());
            entry.getValue().stop();
        }

        if (session.getReverseControl() != null) {
            session.getReverseControl().stop();
        }
    }

    public void release() {
    }

    /**
     * Stops the UI of a cast that is refused or still waiting for the user's choice.
     */
    public void stopCast(OutParameters playInfo) {
        // Closes only the UI whose key matches this cast's session, using the same wait-or-destroy
        // rule as notifyUIControlStopByKey.
        notifyUIControlStopByKey(playInfo);
    }

    /**
     * The server stops: the controls told to stop are dropped with the pending messages; a screen
     * still being created (the wait that notifyAllUIControlsStop posts) is closed once it is.
     */
    public void releaseControls() {
        // Detects a pending screen-close wait before all messages are cleared, and posts it again
        // so a screen still being created is closed once it exists. Reverse and UI controls are
        // then dropped from the shared maps.
        SinkLog.i(TAG, "releaseControls");
        boolean closing = handler.hasMessages(MSG_WAIT_ACTIVITY_CREATED);
        handler.removeCallbacksAndMessages(null);
        if (closing) {
            handler.obtainMessage(MSG_WAIT_ACTIVITY_CREATED, 1, 0).sendToTarget();
        }
        castState.reverseControls.clear();
        castState.uiControls.clear();
    }

    /**
     * Shows (1) or hides (0) the mirror details of the running cast at once.
     */
    public void setDetailCastInfo(int show) {
        // Has no effect when no play controller exists. Only the value 1 shows the details, and
        // any other value hides them.
        PlayController controller = UiSession.getInstance().getPlayController();
        if (controller != null) {
            controller.showMirrorInfo = show == 1;
        }
    }

    // 通知所有UI停止
    public void notifyAllUIControlsStop() {
        // Pending mirror-audio checks are cancelled first so they cannot relaunch a music UI after
        // this stop.
        SinkLog.i(TAG, "notifyAllUIControlsStop set: " + castState.uiControls.entrySet());
        handler.removeMessages(MSG_MIRROR_AUDIO_CHECK);
        if (castState.uiControls.entrySet().size() > 1) {
            SinkLog.w(TAG, "something wrong, ui controls size will be <= 1");
        }

        // For each entry: while the activity is being created (state 1), one wait message with
        // arg1 1 is posted, and processMessage destroys the screen once creation ends. Otherwise
        // the screen is destroyed at once. The hasMessages test keeps repeated stops from stacking
        // waits.
        for (Map.Entry<String, UiSession> entry : castState.uiControls.entrySet()) {
            SinkLog.i(TAG, "ui key: " + entry.getKey());
            castState.uiControls.remove(entry.getKey());
            if (activityState.getState() == 1) {
                if (!handler.hasMessages(MSG_WAIT_ACTIVITY_CREATED)) {
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_WAIT_ACTIVITY_CREATED;
                    msg.arg1 = 1;
                    handler.sendMessage(msg);
                }
            } else {
                activityState.destroy();
            }
        }
    }

    // 通知单个UI消失
    public void notifyUIControlStopByKey(OutParameters playInfo) {
        // Same wait-or-destroy rule as notifyAllUIControlsStop, applied only to UI entries whose
        // key SinkUtils.matchesSession reports as this cast's.
        SinkLog.i(TAG, "notifyUIControlStopByKey: " + playInfo.getKey()
                + " set: " + castState.uiControls.entrySet());
        if (castState.uiControls.entrySet().size() > 1) {
            SinkLog.w(TAG, "something wrong, ui controls size will be <= 1");
        }

        for (Map.Entry<String, UiSession> entry : castState.uiControls.entrySet()) {
            SinkLog.i(TAG, "ui entry/out: " + entry.getKey() + "/" + playInfo.getKey());
            if (SinkUtils.matchesSession(entry.getKey(), playInfo)) {
                castState.uiControls.remove(entry.getKey());
                if (activityState.getState() == 1) {
                    if (!handler.hasMessages(MSG_WAIT_ACTIVITY_CREATED)) {
                        Message msg = handler.obtainMessage();
                        msg.what = MSG_WAIT_ACTIVITY_CREATED;
                        msg.arg1 = 1;
                        handler.sendMessage(msg);
                    }
                } else {
                    activityState.destroy();
                }
            }
        }
    }

    /**
     * Runs the handler's delayed steps. The two local flags start as true and are changed only by
     * the message types that use them.
     */
    void processMessage(Message msg) {
        boolean keepAlive = true;
        boolean customLaunch = true;
        SinkLog.i(TAG, "processMessage: " + msg.what);
        switch (msg.what) {
            case MSG_START_ACTIVITY:
                customLaunch = msg.arg1 == 1 ? true : false;
                startActivity((OutParameters) msg.obj, customLaunch);
                break;
            // Polls every 50 ms, with no limit, while the activity is still being created.
            // Afterwards arg1 1 destroys the screen, and any other arg1 plays a clone of obj in
            // it.
            case MSG_WAIT_ACTIVITY_CREATED: {
                if (activityState.getState() == 1) {
                    Message message = handler.obtainMessage();
                    message.what = MSG_WAIT_ACTIVITY_CREATED;
                    message.arg1 = msg.arg1;
                    message.obj = msg.obj;
                    handler.sendMessageDelayed(message, DELAY_50_MS);
                } else {
                    if (msg.arg1 == 1) {
                        //销毁UI
                        activityState.destroy();
                    } else {
                        OutParameters out;
                        out = ((OutParameters) msg.obj).clone();
                        SinkLog.i(TAG, "play hole really out:" + System.identityHashCode(msg.obj) + " to clone:" + System.identityHashCode(out));
                        activityState.play(out);
                    }
                }
                break;
            }
            case MSG_WAIT_ACTIVITY_DESTROYED:
                // Polls every 50 ms while the activity is being destroyed, at most
                // MAX_DESTROY_WAIT times. After that it starts the activity anyway, with custom
                // launch only when arg1 is CAST_MODE_AUDIO.
                if (activityState.getState() == 3 && waitDestroyedCount < MAX_DESTROY_WAIT) {
                    waitDestroyedCount++;
                    Message message = handler.obtainMessage();
                    message.what = MSG_WAIT_ACTIVITY_DESTROYED;
                    message.arg1 = msg.arg1;
                    message.obj = msg.obj;
                    handler.sendMessageDelayed(message, DELAY_50_MS);
                } else {
                    if (msg.arg1 == CAST_MODE_AUDIO) {
                        startActivity((OutParameters) msg.obj, true);
                    } else {
                        startActivity((OutParameters) msg.obj, false);
                    }
                }
                break;
            case MSG_SEEK_WAIT_PLAYER: {
                OutParameters out = (OutParameters) msg.obj;
                int position = msg.arg1;
                // Retries a seek every 100 ms until a reverse control not keyed by an Integer
                // exists. After 10 tries the position is stored on the matching last cast (in
                // milliseconds) or handed to PreemptProcessor, otherwise the seek is dropped.
                if (waitPlayerCreatedCount < MAX_WAIT_PLAYER_CREATED) {
                    waitPlayerCreatedCount++;
                    if (hasNamedReverseControl()) {
                        seekReverseControls(out, msg.arg1);
                    } else {
                        Message message = handler.obtainMessage();
                        message.what = MSG_SEEK_WAIT_PLAYER;
                        message.arg1 = position;
                        message.obj = out;
                        handler.sendMessageDelayed(message, DELAY_100_MS);
                    }
                } else {
                    if (playInfo != null && SinkUtils.matchesSession(playInfo.getKey(), out)) {
                        SinkLog.w(TAG, "player not created now,set position to last playInfo, position:" + position);
                        playInfo.position = position;
                        playInfo.positionUnit = POSITION_UNIT_MS;
                    } else if (PreemptProcessor.getInstance(context).updatePosition(out, position)) {
                        SinkLog.w(TAG, "update preempt position");
                    } else {
                        SinkLog.w(TAG, "no player found, ignore seek command");
                    }
                }
                break;
            }
            case MSG_STOP_ACTIVITY: {
                OutParameters arg = (OutParameters) msg.obj;
                // A delayed stop closes every UI for protocol 3 and only the matching UI for other
                // protocols.
                if (arg.protocol == 3) {
                    notifyAllUIControlsStop();
                } else {
                    notifyUIControlStopByKey(arg);
                }
                break;
            }
            // 镜像音频播放时，按配置显示音乐UI
            case MSG_MIRROR_AUDIO_CHECK: {
                // Four seconds after mirror audio starts, if it is still playing: casts other than
                // the same source's mirror video are stopped. If more than one session then
                // remains, mirroring continues and nothing changes. Otherwise music UI mode 1
                // launches the music screen (except protocol 102), and any other mode closes all
                // UIs.
                if (session.getAudioPlayer() != null && session.getAudioPlayer().isPlaying()) {
                    SinkLog.i(TAG, "mirror audio is playing");
                    OutParameters arg = (OutParameters) msg.obj;
                    stopPrevious(arg, 102);
                    if (castState.castSessions.size() > 1) {
                        SinkLog.i(TAG, "brother cast alive " + castState.castSessions.size());
                    } else {
                        keepAlive = false;
                    }
                    if (keepAlive) {
                        SinkLog.i(TAG, "mirror audio is playing, is mirroring now,do nothing");
                        break;
                    }
                    if (preference.getMusicUiMode() == 1) {
                        SinkLog.i(TAG, "mirror audio is playing, start music UI");
                        if (arg.protocol == 102) {
                            SinkLog.i(TAG, "mirror usb audio is playing, start music UI ignore");
                            break;
                        }
                        launchPlayerUI(arg);
                    } else {
                        SinkLog.i(TAG, "mirror audio is playing, disable lunch music UI,notifyAllUIControlsStop");
                        notifyAllUIControlsStop();
                    }
                } else {
                    SinkLog.i(TAG, "mirror audio not playing,ignore start music UI");
                }
                break;
            }
            default:
                break;
        }
    }

    // 上抛给外部接管
    private boolean dispatchOutside(OutParameters playInfo) {
        // Decides whether the cast is handed outside. The mime type is inferred from the URL
        // without its query string. A positive position in seconds is turned into milliseconds.
        // CreateUtils.createCastInfo's handleInside flag picks the path and is copied onto
        // playInfo. Returns true when the cast was handed outside.
        boolean mayHandle = false;
        if (playInfo == null) {
            SinkLog.w(TAG, "dispatchUI playInfo: " + playInfo);
            return mayHandle;
        }
        SinkLog.i(TAG, "dispatchUI url:" + playInfo.url);
        if (playInfo.castType == 1
                && (playInfo.mimeType == 0
                || playInfo.protocol == 2)) {
            if (playInfo.mimeType == 0) {
                SinkLog.i(TAG, "dispatchUI unknown mime type");
            } else {
                SinkLog.i(TAG, "dispatchUI wrapper lelink fp mimeType");
            }
            try {
                String noParamUrl = playInfo.url;
                int index = playInfo.url.indexOf("?");
                if (index > 0) {
                    noParamUrl = noParamUrl.substring(0, index);
                }
                if (UrlTypeUtil.isImageUrl(noParamUrl)) {
                    // image
                    playInfo.mimeType = 103;
                } else if (UrlTypeUtil.isPictureUrl(noParamUrl)) {
                    playInfo.mimeType = 103;
                } else if (UrlTypeUtil.isAudioUrl(noParamUrl)) {
                    // audio
                    playInfo.mimeType = 101;
                } else if (UrlTypeUtil.isMusicUrl(noParamUrl)) {
                    // music
                    playInfo.mimeType = 101;
                } else if (UrlTypeUtil.isVideoUrl(noParamUrl)) {
                    // video
                    playInfo.mimeType = 102;
                }
            } catch (Exception e) {
                SinkLog.w(TAG, "dispatchUI turn mime type failed," + e);
            }
            SinkLog.i(TAG, "dispatchUI mime type: " + playInfo.mimeType);
        }
        if (playInfo.mimeType == 0) {
            SinkLog.w(TAG, "dispatchUI change unknown mime type to video");
            playInfo.mimeType = 102;
        }

        // Example: position 30 with a unit other than milliseconds becomes 30000. A position
        // already in milliseconds is kept. Zero or negative positions are left alone.
        if (playInfo.position > 0) {
            if (playInfo.position >= 1) {
                if (playInfo.positionUnit == POSITION_UNIT_MS) {
                    SinkLog.i(TAG, "dispatchUI position unit is " + playInfo.positionUnit);
                } else {
                    playInfo.position *= 1000;
                }
            }
            playInfo.positionUnit = POSITION_UNIT_MS;
        }
        // Any running video-patch ad request is interrupted before the new decision, whichever
        // path follows.
        VideoPatchADRequest request = session.getVideoPatchRequest();
        request.interruptRequest();
        CastInfo castInfo = CreateUtils.createCastInfo(playInfo, 101);
        if (!castInfo.handleInside) {
            mayHandle = true;
            PlayerSelector.normalizeUrl(playInfo);
        } else {
            mayHandle = false;
        }
        playInfo.handleInside = castInfo.handleInside;

        SinkLog.i(TAG, "dispatchOutSide " + mayHandle);
        // External path: the previous external player is stopped, the active control gets the new
        // play info, and the internal screen is destroyed. The cast becomes current and
        // outsidePlayInfo. A URL cast over a mirror also drops pending destroy waits and delayed
        // starts. The session is then registered, and either a video-patch ad is requested (with
        // adListener) or startCastOutside runs.
        if (mayHandle) {
            stopThirdPlayer();
            SinkLog.i(TAG, "dispatchOutSide " + session.getActiveControl());
            if (session.getActiveControl() != null) {
                session.getActiveControl().updatePlayInfo(playInfo);
            }
            UiSession.getInstance().destroy();
            castState.currentPlayInfo = playInfo;
            // 镜像时投屏url，关闭镜像界面
            if (playInfo.castType == 1) {
                Collection<OutParameters> out = castState.castSessions.values();
                for (OutParameters old : out) {
                    SinkLog.i(TAG, "dispatchOutSide playInfo:" + playInfo + "\nout:" + old);
                    if (old != null && old.castType == 2) {
                        SinkLog.i(TAG, "dispatchOutside play url when mirror");
                        SinkLog.i(TAG, "dispatchOutside close mirror with keep protocol");
                        UiSession.getInstance().destroy();
                        if (handler != null && handler.hasMessages(MSG_WAIT_ACTIVITY_DESTROYED)) {
                            SinkLog.w(TAG, "remove msg WHAT_WAITING_ACTIVITY_DESTROYED");
                            handler.removeMessages(MSG_WAIT_ACTIVITY_DESTROYED);
                            handler.removeMessages(MSG_START_ACTIVITY);
                        }
                        break;
                    }
                }
            }
            outsidePlayInfo = playInfo;
            // 刷新外接控制器的播放信息
            if (session.getReverseControl() != null) {
                session.getReverseControl().updatePlayInfo(playInfo);
            } else {
                SinkLog.w(TAG, "dispatchOutSide invalid mExternalReverseControl");
            }
            // In raw-frame mode both calls run, so every other cast is stopped except the same
            // source's mirror video and mirror audio.
            if (SinkUtils.getFrameHandleType() == 1) {
                stopPrevious(playInfo, 102);
                stopPrevious(playInfo, 101);
            }
            castState.castSessions.put(playInfo.getKey(), playInfo);
            boolean cloudEnabled = session.getCloudConfig().isVideoPatchAdEnabled();

            if (request.canRequestAD(playInfo) && cloudEnabled) {
                request.setListener(adListener);
                request.requestVideoPatchAD(playInfo, "1");
            } else {
                startCastOutside(playInfo);
            }
            Session.getInstance().getControlClient().updateCastState(playInfo, 0);
            Session.getInstance().getControlClient().notifyCast(playInfo);
        } else {
            // Internal path: an external player is stopped only for URL casts or video, so an
            // image or mirror audio does not end an outside video.
            if (playInfo.castType == 1 || playInfo.mimeType == 102) {
                stopThirdPlayer();
            }
            if (reportMode == 1) {
                ServerTaskManager.getInstance().onCast(0, castInfo);
            }
        }
        return mayHandle;
    }

    /**
     * Stops the external reverse control only when the outside cast was a URL cast that is not an
     * image (mime type 103).
     */
    private void stopThirdPlayer() {
        SinkLog.i(TAG, "stopThirdPlayer " + outsidePlayInfo);
        if (outsidePlayInfo != null
                && outsidePlayInfo.castType == 1
                && outsidePlayInfo.mimeType != 103) {
            SinkLog.w(TAG, "stopThirdPlayer, outSide is video insert a stop callback "
                    + session.getReverseControl());
            if (session.getReverseControl() != null) {
                session.getReverseControl().stop();
            }
        }
    }

    /**
     * Reports a duplicate when a URL cast has the same key as the last UI entry and the previous
     * call was under 2000 ms ago. The time is updated on every call. Example: calls at 0, 1500 and
     * 3000 ms with that key give false, true, true, since each gap is 1500 ms.
     */
    private boolean isSameUrl(OutParameters playInfo) {
        boolean same = false;
        long nowTime = System.currentTimeMillis();
        if (playInfo == null) {
            SinkLog.w(TAG, "isSameUrl playInfo: " + playInfo);
            same = true;
            lastSameUrlCheckTime = System.currentTimeMillis();
            return same;
        }
        String lastKey = null;
        // Walks the whole map to take the last key. Since uiControls holds at most one entry, this
        // is the current UI's key or null.
        Iterator<Map.Entry<String, UiSession>> it = castState.uiControls.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, UiSession> entry = it.next();
            lastKey = entry.getKey();
        }
        if (playInfo.castType == 1
                && TextUtils.equals(playInfo.getKey(), lastKey) && nowTime - lastSameUrlCheckTime < 2000L) {
            SinkLog.w(TAG, "same url: " + lastKey);
            same = true;
            lastSameUrlCheckTime = System.currentTimeMillis();
        } else {
            same = false;
            lastSameUrlCheckTime = System.currentTimeMillis();
        }
        return same;
    }

    /**
     * URL casts (castType 1) need a non-empty URL. Casts of any other type are allowed.
     */
    public boolean allowCast(OutParameters playInfo) {
        boolean allow = true;
        SinkLog.i(TAG, "allowCast");
        if (playInfo.castType == 1) {
            allow = TextUtils.isEmpty(playInfo.url) ?
                    false
                    : true;
        }
        return allow;
    }

    /**
     * Only for what 301 with positive castType, mimeType and protocol and a non-empty sessionID.
     * For protocols 2 and 5, playInfo is added once for every stored entry with the same
     * sessionID. For 3 and 6 it needs a urlID and an already stored key.
     */
    public void startReport(OutParameters playInfo) {
        if (playInfo != null
                && playInfo.what == 301
                && playInfo.castType > 0
                && playInfo.mimeType > 0
                && playInfo.protocol > 0
                && !TextUtils.isEmpty(playInfo.sessionID)) {
            switch (playInfo.protocol) {
                case 2:
                case 5:
                    try {
                        Collection<OutParameters> out = session.outParameters.values();
                        for (OutParameters old : out) {
                            if (old != null && TextUtils.equals(playInfo.sessionID, old.sessionID)) {
                                session.addOutParameter(playInfo);
                            }
                        }
                    } catch (Exception e) {
                        SinkLog.w(TAG, e);
                    }
                    break;
                case 3:
                case 6:
                    if (TextUtils.isEmpty(playInfo.urlID)) {
                        SinkLog.i(TAG, "startReport ignore, miss uri ");
                    } else if (session.outParameters.containsKey(playInfo.getKey())) {
                        session.addOutParameter(playInfo);
                    } else {
                        SinkLog.i(TAG, "startReport ignore, has no source bean");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void setReportMode(int reportMode) {
        this.reportMode = reportMode;
    }

    /**
     * Resumes playback. A cast matching outsidePlayInfo goes to the session reverse control.
     * Otherwise each matching reverse control starts and the UI is refreshed with 3. The start is
     * reported in both cases.
     */
    public void handlePlayControl(OutParameters out) {
        if (DeviceFeature.isMultipleMode()) {
            SinkLog.i(TAG, "handlePlayControl multiple");
            session.getMultipleDispatcher().handlePlayControl(out);
        } else {
            SinkLog.i(TAG, "handlePlayControl out:" + System.identityHashCode(out));
            if (out == null) {
                SinkLog.w(TAG, "handlePlayControl out:" + out);
                return;
            }
            // 上抛客户端
            if (outsidePlayInfo != null && SinkUtils.matchesSession(outsidePlayInfo.getKey(), out)) {
                SinkLog.i(TAG, "play outside " + session.getReverseControl());
                if (session.getReverseControl() != null) {
                    session.getReverseControl().start();
                }
            } else {
                for (Map.Entry<Object, IReverseControl> entry : castState.reverseControls.entrySet()) {
                    SinkLog.i(TAG, "play entry/out: " + entry.getKey() + "/" + out.getKey());
                    if (SinkUtils.matchesSession(entry.getKey().toString(), out)) {
                        entry.getValue().start();
                        //刷新UI
                        activityState.updateUI(3);
                    }
                }
            }
            ReportInfo.reportStart(context, out);
        }
    }

    /**
     * Pauses like handlePlayControl resumes, refreshing the UI with 4 for each matching reverse
     * control, and reports the pause.
     */
    public void handlePauseControl(OutParameters out) {
        if (DeviceFeature.isMultipleMode()) {
            session.getMultipleDispatcher().handlePauseControl(out);
        } else {
            SinkLog.i(TAG, "handlePauseControl ");
            if (out == null) {
                SinkLog.w(TAG, "handlePauseControl out: " + out);
                return;
            }
            //上抛客户端
            if (outsidePlayInfo != null && SinkUtils.matchesSession(outsidePlayInfo.getKey(), out)) {
                SinkLog.i(TAG, "pause outside " + session.getReverseControl());
                if (session.getReverseControl() != null) {
                    session.getReverseControl().pause();
                }
            } else {
                for (Map.Entry<Object, IReverseControl> entry : castState.reverseControls.entrySet()) {
                    SinkLog.i(TAG, "pause entry/out: " + entry.getKey() + "/" + out.getKey());
                    if (SinkUtils.matchesSession(entry.getKey().toString(), out)) {
                        entry.getValue().pause();
                        activityState.updateUI(4);
                    }
                }
            }
            ReportInfo.reportPause(context, out);
        }
    }

    /**
     * Stops one cast. The parser stops and the stop reason and detail are passed on. Any stop
     * reason other than 100 closes the matching UI after a delay, ends its audio or cast-manager
     * session, and stops its outside or reverse player before it leaves castSessions. Reason 100
     * closes all UIs.
     */
    public void handleStopControl(OutParameters out) {
        if (DeviceFeature.isMultipleMode()) {
            session.getMultipleDispatcher().handleStop(out);
        } else if (DeviceFeature.isSingleMirrorMode()
                && out.mimeType == 102
                && out.castType == 2
                && out.protocol == 2) {
            MirrorCastHandler.getInstance().stop();
        } else {
            if (out == null) {
                SinkLog.w(TAG, "handleStopControl out: " + out);
                return;
            }
            SinkLog.i(TAG, "handleStopControl " + out);
            // Pending seek retries are dropped first so they cannot touch the player being
            // stopped.
            handler.removeMessages(MSG_SEEK_WAIT_PLAYER);
            session.getParser(context).stop();
            StatusDispatcher statusDispatcher = session.getDispatchHelper();
            statusDispatcher.setStopReason(out.stopReason);
            statusDispatcher.setStopDetail(out.stopDetail);
            if (SinkUtils.getFrameHandleType() == 1) {
                statusDispatcher.notifyStop(out);
            }
            // Forgets the last cast when it is the stopped audio session, so later seeks and
            // same-session tests do not use it.
            if (playInfo != null
                    && playInfo.mimeType == 101
                    && playInfo.sessionID.equals(out.sessionID)) {
                playInfo = null;
            }
            PreemptProcessor.getInstance(context).onStop(out);
            AudioRouter audioRouter = session.getAudioRouter();
            if (audioRouter != null) {
                audioRouter.closeAudioSecretWithToast(context);
            }
            if (out.stopReason != 100) {
                for (Map.Entry<String, UiSession> entry : castState.uiControls.entrySet()) {
                    SinkLog.i(TAG, "handleStopControl ui key: " + entry.getKey());
                    // Only the first matching UI is handled, because each branch ends with break.
                    // For a stop with mime type 0, the type is copied from the stored parameters
                    // under the UI key, or read from a "-103-", "-102-" or "-101-" part of the
                    // key. Example: a key containing "-101-" makes it audio.
                    if (SinkUtils.matchesSession(entry.getKey(), out)) {
                        SinkLog.i(TAG, "handleStopControl stop activity");
                        Message msg = handler.obtainMessage();
                        msg.what = MSG_STOP_ACTIVITY;
                        msg.obj = out;
                        handler.removeMessages(MSG_STOP_ACTIVITY);
                        // mimeType为0时，从已有投屏信息补全
                        if (out.mimeType == 0) {
                            SinkLog.i(TAG, "handleStopControl stop activity copy mime type " + session.outParameters.size());
                            OutParameters copy = session.outParameters.get(entry.getKey());
                            if (copy != null) {
                                out.mimeType = copy.mimeType;
                                SinkLog.i(TAG, "handleStopControl copy mime type " + copy.mimeType);
                            } else {
                                SinkLog.i(TAG, "handleStopControl copy mime type failed");
                                if (entry.getKey().contains("-103-")) {
                                    out.mimeType = 103;
                                } else if (entry.getKey().contains("-102-")) {
                                    out.mimeType = 102;
                                } else if (entry.getKey().contains("-101-")) {
                                    out.mimeType = 101;
                                }
                            }
                        }
                        // Close delays by type: images 600 ms (3000 ms for protocol 5 on devices
                        // needing a long picture delay), URL audio 1000 ms, anything else 300 ms.
                        // Only the newest stop message is kept.
                        if (out.mimeType == 103) {
                            if (DeviceFeature.needLongPictureStopDelay()
                                    && out.protocol == 5) {
                                handler.sendMessageDelayed(msg, DELAY_3000_MS);
                            } else {
                                handler.sendMessageDelayed(msg, DELAY_600_MS);
                            }
                        } else if (out.mimeType == 101 && out.castType == 1) {
                            handler.sendMessageDelayed(msg, DELAY_1000_MS);
                        } else {
                            handler.sendMessageDelayed(msg, DELAY_300_MS);
                        }
                        SinkLog.i(TAG, "handleStopControl out.mimeType  ***** :" + out.mimeType);
                        // A video stop that duplicates the audio player's parameters only stops
                        // and releases that player. Protocol 3 or 5 audio releases the audio
                        // player. Other non-image casts are stopped through the cast manager.
                        AudioPlayerWrapper audioPlayer = session.getAudioPlayer();
                        if (out.mimeType == 102 && audioPlayer != null) {
                            OutParameters same = audioPlayer.getPlayInfo();
                            if (same != null && SinkUtils.isDuplicateParameters(same, out)) {
                                SinkLog.i(TAG, "handleStopControl stop same audio:" + same);
                                audioPlayer.stop();
                                session.releaseAudioPlayer();
                                break;
                            }
                        }
                        if ((out.protocol == 3 || out.protocol == 5) && out.mimeType == 101) {
                            if (audioPlayer != null) {
                                audioPlayer.stop();
                                session.releaseAudioPlayer();
                            }
                        } else if (out.mimeType != 103) {
                            SinkLog.i(TAG, "handleStopControl send stop back");
                            castState.castManager.stop(out.getKey(), false);
                        }
                        break;
                    } else if (out.protocol == 3
                            && out.mimeType == 102
                            && (PreemptManager.getInstance(context).getMode() != 2
                            || playInfo == null
                            || playInfo.protocol == 3
                            && TextUtils.equals(playInfo.sourceIp, out.sourceIp))) {
                        // A protocol-3 video without a matching UI still forces the UI closed
                        // after 300 ms when the preempt mode is not 2, when no cast is recorded,
                        // or when the recorded cast is protocol 3 from the same IP.
                        SinkLog.w(TAG, "handleStopControl force finish ui");
                        Message msg = handler.obtainMessage();
                        msg.what = MSG_STOP_ACTIVITY;
                        msg.obj = out;
                        handler.removeMessages(MSG_STOP_ACTIVITY);
                        handler.sendMessageDelayed(msg, DELAY_300_MS);
                        session.getAudioPlayer().stop();
                        session.releaseAudioPlayer();
                        break;
                    }
                }

                // An outside cast is removed from the active control and stopped through the
                // reverse control, and the raw player of the same mime type stops. Otherwise only
                // the first matching reverse control is stopped.
                if (outsidePlayInfo != null && SinkUtils.matchesSession(outsidePlayInfo.getKey(), out)) {
                    SinkLog.i(TAG, "stop outside " + session.getReverseControl());
                    if (session.getActiveControl() != null) {
                        session.getActiveControl().removePlayInfo(outsidePlayInfo.getKey());
                    }
                    if (session.getReverseControl() != null) {
                        session.getReverseControl().stop();
                    } else {
                        SinkLog.w(TAG, "stop outside failed, invalid externalReverseControl");
                    }
                    // 关闭原始视频帧投屏
                    if (videoRawPlayer != null && out.mimeType == 102) {
                        videoRawPlayer.stop();
                    }
                    // 关闭原始音频帧投屏
                    if (audioRawPlayer != null && out.mimeType == 101) {
                        audioRawPlayer.stop();
                    }
                } else {
                    for (Map.Entry<Object, IReverseControl> entry : castState.reverseControls.entrySet()) {
                        SinkLog.i(TAG, "stop entry/out: " + entry.getKey() + "/" + out.getKey());
                        if (SinkUtils.matchesSession(entry.getKey().toString(), out)) {
                            entry.getValue().stop();
                            break;
                        }
                    }
                }
                // currentPlayInfo is cleared only when no cast session is left.
                CreateUtils.removePlayInfo(castState.castSessions, out);
                if (castState.castSessions.size() == 0) {
                    castState.currentPlayInfo = null;
                }
                SinkUtils.traceSession("handleStopControl");
                ReportInfo.reportStop(context, out);
            } else {
                // With stop reason 100, stop is reported here only when no reverse control exists,
                // and then every UI is closed.
                SinkLog.i(TAG, "handleStopControl FORCE_CLOSE_ALL");
                if (session.protocolParams == null
                        || session.protocolParams.reverseControls == null
                        || session.protocolParams.reverseControls.size() == 0) {
                    session.getDispatchHelper().notifyStop(out);
                }
                notifyAllUIControlsStop();
            }
        }
    }

    /**
     * Converts the seek target to milliseconds: below 1 becomes 0, otherwise (int) position ×
     * 1000, so 12 gives 12000. An outside cast has its UI, its stored position and its reverse
     * control moved. Other casts go through seekReverseControls. The seek is reported as a resume.
     */
    public void handleSeekControl(OutParameters out) {
        if (DeviceFeature.isMultipleMode()) {
            SinkLog.i(TAG, "handleSeekControl muiltiple");
            session.getMultipleDispatcher().handleSeekControl(out);
        } else {
            SinkLog.i(TAG, "handleSeekControl " + out.position);
            int position;
            if (out.position < 1) {
                position = 0;
            } else {
                position = (int) out.position * 1000;
                // 更新Position标志位
                out.positionUnit = POSITION_UNIT_MS;
            }
            // 上抛客户端
            if (outsidePlayInfo != null && SinkUtils.matchesSession(outsidePlayInfo.getKey(), out)) {
                SinkLog.i(TAG, "seek outside " + session.getReverseControl());
                UiSession.getInstance().updatePosition(outsidePlayInfo.getKey(), position);
                outsidePlayInfo.position = position;
                if (session.getReverseControl() != null) {
                    SinkLog.i(TAG, "seek outside");
                    session.getReverseControl().seekTo(position);
                }
            } else {
                seekReverseControls(out, position);
            }
            ReportInfo.reportResume(context, out);
        }
    }

    /**
     * True as soon as one reverse control has a key that is not an Integer. Integer-keyed entries
     * are not counted as players for seeking.
     */
    private boolean hasNamedReverseControl() {
        boolean named = false;
        for (Map.Entry<Object, IReverseControl> entry : castState.reverseControls.entrySet()) {
            if (!(entry.getKey() instanceof Integer)) {
                named = true;
                break;
            }
        }
        return named;
    }

    /**
     * The UI and preempt positions are updated before the player check, so the target survives
     * even when no player exists yet. Without a player, a retry is scheduled while the budget
     * lasts, and afterwards the position goes on the matching last cast. With players, each
     * matching one seeks.
     */
    private void seekReverseControls(OutParameters out, int position) {
        SinkLog.i(TAG, "seek entry/out: " + out.getKey() + "/position:" + position + " mWaitingPlayerCreatedTime:" + waitPlayerCreatedCount);
        UiSession.getInstance().updatePosition(out.getKey(), position);
        PreemptProcessor.getInstance(context).updatePosition(out, position);
        if (!hasNamedReverseControl()) {
            SinkLog.i(TAG, "seek no player found");
            if (waitPlayerCreatedCount < MAX_WAIT_PLAYER_CREATED) {
                SinkLog.i(TAG, "waiting player created");
                Message msg = handler.obtainMessage();
                msg.what = MSG_SEEK_WAIT_PLAYER;
                msg.arg1 = position;
                msg.obj = out;
                handler.sendMessageDelayed(msg, DELAY_100_MS);
            } else {
                if (playInfo != null && SinkUtils.matchesSession(playInfo.getKey(), out)) {
                    SinkLog.w(TAG, "seek player not created now,set position to last playInfo, position:" + position);
                    playInfo.position = position;
                    playInfo.positionUnit = POSITION_UNIT_MS;
                }
            }
        } else {
            for (Map.Entry<Object, IReverseControl> entry : castState.reverseControls.entrySet()) {
                String key = entry.getKey().toString();
                SinkLog.i(TAG, "seek entry/out: " + key + "/" + out.getKey());
                if (SinkUtils.matchesSession(key, out)) {
                    entry.getValue().seekTo(position);
                }
            }
        }
    }

    /**
     * ±10000 steps the volume down or up. Other values set it directly, but a repeat of the last
     * value is dropped unless volumeControl allows repeats. On devices where DeviceFeature's model
     * check holds, repeats are accepted except at 0 or 100. lastVolume starts at -1 and is reset
     * by startCast, so the first value is always applied.
     */
    public void handleVolumeControl(OutParameters out) {
        if (DeviceFeature.isMultipleMode()) {
            session.getMultipleDispatcher().handleVolumeControl(out);
        } else {
            SinkLog.i(TAG, "handleVolumeControl volume: " + out.volume);
            if (out.volume == -10000) {
                volumeControl.volumeDown();
            } else if (out.volume == 10000) {
                volumeControl.volumeUp();
            } else {
                if (lastVolume == out.volume) {
                    boolean newGimi = DeviceFeature.isNewXgimi(context);
                    if (newGimi || volumeControl.isRepeatAllowed()) {
                        if (newGimi && (out.volume == 0 || out.volume == 100)) {
                            SinkLog.i(TAG, "new Xgimi,the volume is repeat " + out.volume);
                            return;
                        }
                    } else {
                        SinkLog.i(TAG, " the volume is repeat " + out.volume);
                        return;
                    }
                }
                lastVolume = out.volume;
                volumeControl.setVolume(out.volume);
            }
            SinkLog.i(TAG, "handleVolumeControl current/max: " + volumeControl.getCurrentVolume() + "/" + volumeControl.getMaxVolume());
        }
    }

    /**
     * Forwards title, artist, album and cover data to whichever of the audio player and the player
     * active control exist.
     */
    public void handleMediaAssets(OutParameters out) {
        if (DeviceFeature.isMultipleMode()) {
            session.getMultipleDispatcher().handleMediaAssets(out);
        } else {
            SinkLog.i(TAG, "handleMediaAssets title:" + out.mediaTitle + " artist:" + out.mediaArtist + " album:" + out.mediaAlbum + " albumArtURI:" + out.mediaAlbumArtURI);
            if (session.getAudioPlayer() != null) {
                session.getAudioPlayer().updateMediaAssets(out);
            }
            if (session.getPlayerActiveControl() != null) {
                session.getPlayerActiveControl().updateMediaAssets(out);
            }
        }
    }

    /**
     * Broadcast asking for the player surface to be created, sent before every player UI launch.
     */
    private void sendCreateSurfaceViewMsg() {
        SinkLog.i(TAG, "sendCreateSurfaceViewMsg");
        Intent intent = new Intent("com.hpplay.happyplay.aw.createsurfaceview");
        ComponentTrigger.sendBroadcastSafe(context, intent);
    }

    // For Philips
    public boolean sendChangeSourceForPhilips() {
        // 查看设备信号源
        int inputSource = DeviceFeature.getCurInputSource(context);
        // Broadcasts a source change when the current input source is known (0 or more) and is not
        // 13, then returns true, which sends launchPlayerUI down its timeout-launch path. A
        // negative or 13 source sends nothing.
        if (inputSource >= 0 && inputSource != 13) {
            SinkLog.i(TAG, "sendChangeSourceForPhilips sourceType:" + inputSource);
            Intent intent1 = new Intent();
            intent1.setAction("com.tpv.xmic.SOURCECHANGE");
            intent1.putExtra("source", "E_INPUT_SOURCE_STORAGE");
            intent1.putExtra("name", "lebo.apk");
            intent1.putExtra("isgotolauncher", "true");
            ComponentTrigger.sendBroadcastSafe(context, intent1);
            return true;
        }
        return false;
    }
}
