/*
 * Holds one process-wide Session that keeps the SDK's shared state: listener slots the host app
 * fills in, identity values, counters, the protocol state and many helper objects. Most getters
 * build their helper on first request and return that same object afterwards, while several return
 * null under a condition such as the isLepEnabled switch, pin-code mode 0 or a class lookup that
 * fails. Identity values are resolved from the server preference first, then a cache file slot,
 * then a local source, and are cached until updated. Out-parameters coming from the protocol layer
 * are merged into a concurrent map by key. release() only drops the singleton, so the next
 * getInstance() builds a fresh Session from the Application.
 */
package com.hpplay.sdk.sink.store;

import android.app.Application;
import android.content.Context;
import android.media.projection.MediaProjection;
import android.text.TextUtils;

import com.hpplay.common2.ad.ADFileManager;
import com.hpplay.common2.utils.ClientTypeUtil;
import com.hpplay.common2.utils.LeboUtil;
import com.hpplay.common2.utils.ModelUtil;
import com.hpplay.sdk.sink.api.IMiniProgramQRListener;
import com.hpplay.sdk.sink.api.IMirrorTransportDelayListener;
import com.hpplay.sdk.sink.api.IPreemptListener;
import com.hpplay.sdk.sink.api.IQRListener;
import com.hpplay.sdk.sink.api.IRightsListener;
import com.hpplay.sdk.sink.api.ISnapShotListener;
import com.hpplay.sdk.sink.bean.LelinkDeviceBean;
import com.hpplay.sdk.sink.bean.cloud.WaterMarkBean;
import com.hpplay.sdk.sink.business.EpControl;
import com.hpplay.sdk.sink.business.ads.cloud.VideoPatchADRequest;
import com.hpplay.sdk.sink.business.ads.electronic.ElectronicADRequest;
import com.hpplay.sdk.sink.business.MirrorFixer;
import com.hpplay.sdk.sink.business.audio.AudioRouter;
import com.hpplay.sdk.sink.business.multiple.MultipleDispatcher;
import com.hpplay.sdk.sink.business.player.AudioPlayerWrapper;
import com.hpplay.sdk.sink.business.enterprise.EnterpriseAuthManager;
import com.hpplay.sdk.sink.business.enterprise.UsbRightsManager;
import com.hpplay.sdk.sink.cloud.AuthPreId;
import com.hpplay.sdk.sink.cloud.AuthSDK;
import com.hpplay.sdk.sink.cloud.VipAuthSDK;
import com.hpplay.sdk.sink.cloud.SwitchAnalyzer;
import com.hpplay.sdk.sink.cloud.ThirdPartyDataReporter;
import com.hpplay.sdk.sink.conference.IConferenceCallback;
import com.hpplay.sdk.sink.control.ControlManager;
import com.hpplay.sdk.sink.custom.Conference;
import com.hpplay.sdk.sink.custom.skyworth.Skyworth4KDialogManager;
import com.hpplay.sdk.sink.feature.CustomSetting;
import com.hpplay.sdk.sink.feature.IAuthCodeCallback;
import com.hpplay.sdk.sink.feature.IBusinessCallback;
import com.hpplay.sdk.sink.feature.ICastLagCallback;
import com.hpplay.sdk.sink.feature.ICastReadyCallback;
import com.hpplay.sdk.sink.feature.IConnectParameterCallback;
import com.hpplay.sdk.sink.feature.IDirectionListener;
import com.hpplay.sdk.sink.feature.IFpsListener;
import com.hpplay.sdk.sink.feature.IFrameCallback;
import com.hpplay.sdk.sink.feature.IMediaPlayerCallback;
import com.hpplay.sdk.sink.feature.IMouseListener;
import com.hpplay.sdk.sink.feature.IPinCodeCallback;
import com.hpplay.sdk.sink.feature.IPlayInfoCallBack;
import com.hpplay.sdk.sink.feature.IServerConfig;
import com.hpplay.sdk.sink.feature.ISurfaceViewShowCallback;
import com.hpplay.sdk.sink.feature.NetworkBean;
import com.hpplay.sdk.sink.feature.PinCodeSetting;
import com.hpplay.sdk.sink.feature.mediacontroller.IMediaController;
import com.hpplay.sdk.sink.feature.telecontrol.ITelecontrolCallBack;
import com.hpplay.sdk.sink.config.CommandHelper;
import com.hpplay.sdk.sink.config.DataHelper;
import com.hpplay.sdk.sink.middleware.FrameDispatcher;
import com.hpplay.sdk.sink.middleware.OutsideActiveControl;
import com.hpplay.sdk.sink.middleware.OutsideReverseControl;
import com.hpplay.sdk.sink.middleware.StatusDispatcher;
import com.hpplay.sdk.sink.middleware.outsidemultiple.OutsideMultipleActiveControl;
import com.hpplay.sdk.sink.middleware.outsidemultiple.OutsideMultipleLoader;
import com.hpplay.sdk.sink.middleware.outsidemultiple.OutsideMultipleReverseControl;
import com.hpplay.sdk.sink.middleware.playercontrol.PlayerActiveControl;
import com.hpplay.sdk.sink.middleware.outsidepopwindow.OutsidePopWindowControl;
import com.hpplay.sdk.sink.mirror.usb.UsbEntrance;
import com.hpplay.sdk.sink.pass.IPassCallback;
import com.hpplay.sdk.sink.pass.Parser;
import com.hpplay.sdk.sink.pincode.PinCodeCreator;
import com.hpplay.sdk.sink.playercontrol.IPlayerActivityCallback;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.monitor.Monitor;
import com.hpplay.sdk.sink.store.device.DeviceSaver;
import com.hpplay.sdk.sink.upgrade.support.ApiSupport;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.upgrade.support.BuildConfigSupport;
import com.hpplay.sdk.sink.util.ApUtil;
import com.hpplay.sdk.sink.util.VolumeControl;
import com.hpplay.sdk.sink.util.ThreadUtil;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.DeviceUtils;
import com.hpplay.sdk.sink.util.IPManager;
import com.hpplay.sdk.sink.util.animation.AbstractRotateAnimation;
import com.hpplay.sdk.sink.util.decoder.DecoderQuery;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 此类存放SDK内部启动使用到的配置类
 */

public class Session {

    private static final String TAG = "Session";
    /**
     * The single Session; assigned inside a block locked on Session.class and set back to null by
     * release().
     */
    private static Session instance = null;
    public Context context;
    /**
     * Read once when the class loads; being static, it outlives release() and any Session built
     * afterwards.
     */
    public static int logLevel = BuildConfigSupport.getBuVersionCode();
    private ThreadUtil threadUtil;
    private SwitchAnalyzer cloudConfig;
    private AuthSDK authSdk;
    private VipAuthSDK vipAuthSdk;
    private com.hpplay.sdk.sink.business.ads.bridge.ADProcessor adBridge;
    private FrameDispatcher frameDispatcher;
    private VolumeControl volumeControl;
    private AudioPlayerWrapper audioPlayer;
    private Skyworth4KDialogManager skyworthHelper;
    private DataHelper dataHelper;
    private UsbRightsManager businessKit;
    private EnterpriseAuthManager businessHelper;
    private MirrorFixer mirrorFixer;
    private UsbEntrance usbEntrance;
    private MultipleDispatcher multipleDispatcher;
    private Monitor monitor;
    private VideoPatchADRequest videoPatchRequest;
    private ElectronicADRequest electronicRequest;
    private StatusDispatcher dispatchHelper;
    private EpControl statusHelper;
    private com.hpplay.sdk.sink.status.SinkStatus sinkStatus;
    /**
     * Shared protocol state; playerManager and castCenter are final copies of this reference taken
     * at construction, so assigning a new BridgeContext here later would leave those two pointing
     * at the old object.
     */
    public BridgeContext protocolParams = new BridgeContext();
    private OutsideReverseControl reverseControl;
    private OutsideActiveControl activeControl;
    private OutsideMultipleLoader reverseStore;
    private OutsideMultipleActiveControl activeStore;
    private OutsideMultipleReverseControl frameStore;
    private OutsidePopWindowControl middlewareStore;
    public int retryCount = 0;
    public int errorCount = 0;
    public long lastUpdateTime = 0;
    /**
     * Defaults to 60, and getHeartbeatSeconds() restores 60 whenever a caller has stored zero or a
     * negative value.
     */
    public int heartbeatSeconds = 60;
    public String extraInfo = "";
    public String extraData = "";
    public String cachedName;
    public String cachedValue;
    private AuthPreId authPreId;
    public String statusText = "";
    /**
     * A ConcurrentHashMap, so null keys and null values are rejected with an exception rather than
     * stored.
     */
    public Map<String, LelinkDeviceBean> deviceBeans = new ConcurrentHashMap<>();

    private DeviceSaver classStore;
    private Parser parser;
    /**
     * Kept even while no Conference exists, so that getConference() can hand it to a Conference
     * created later.
     */
    private MediaProjection mediaProjection = null;
    public PlayerActiveControl playerActiveControl;
    /**
     * Identity caches start empty; an empty value means "not resolved yet", so each getter
     * resolves again on every call until it gets a non-empty result.
     */
    private String uid = "";
    private String hid = "";
    private String regTime = "";
    private String serialNumber = "";
    /**
     * -1 marks "not read yet" for getDeviceType().
     */
    private int deviceType = -1;
    private String model = "";
    private String clientType = "";
    private PinCodeCreator pinCodeManager;
    private PinCodeSetting pinCodeSetting;
    private CustomSetting customSetting;
    public ICastReadyCallback castReadyCallback;
    public IPinCodeCallback pinCodeCallback;
    public IMediaPlayerCallback mediaPlayerCallback;
    public IPlayerActivityCallback playerActivityCallback;
    public IPassCallback passCallback;
    public IFrameCallback frameCallback;
    public ISnapShotListener snapShotListener;
    public ICastLagCallback castLagCallback;
    public IPlayInfoCallBack playInfoCallback;
    public int castStatus;
    public IBusinessCallback businessCallback;
    private Conference conference;
    public IConferenceCallback conferenceCallback;
    private ControlManager controlClient;
    public IServerConfig serverConfig;

    public ITelecontrolCallBack telecontrolCallBack;
    public IQRListener qrListener;
    public IMiniProgramQRListener miniProgramQRListener;
    public IMouseListener mouseListener;
    public IFpsListener fpsListener;
    public IDirectionListener directionListener;
    public IMediaController mediaController;
    public AbstractRotateAnimation animation;
    public WaterMarkBean waterMark;
    public IRightsListener rightsListener;
    public IPreemptListener preemptListener;
    public IAuthCodeCallback authCodeCallback;
    private IPManager addressHelper;
    public IConnectParameterCallback connectParameterCallback;
    private ThirdPartyDataReporter cloudFlow;
    private CommandHelper commandHelper;
    private AudioRouter audioRouter;
    public ISurfaceViewShowCallback surfaceViewShowCallback;
    public IMirrorTransportDelayListener mirrorTransportDelayListener;
    /** app key (also called appId) and secret given to init; tid and token come from cloud auth */
    public String appId;
    public String appKey;
    public String appSecret;
    public String tid;
    public String token;
    /** key of the XOR-coded cloud switch table */
    public String decodeKey;
    /** prefix of the uid handed to the Youme mirror plugin */
    public String uidPrefix = "";
    /** name set by the native side after a rename (event 207) */
    public String changedDeviceName;
    /** state of the single audio player and of the multiple-screen one */
    public int musicPlayState;
    public int audioState;
    public int renderMode;
    /** the app's IMediaPlayerCallback, under the names the players use */
    public IMediaPlayerCallback playStateListener;
    public IMediaPlayerCallback cloudCastListener;
    /** the shared protocol state, under the names the players use */
    public final BridgeContext playerManager = protocolParams;
    public final BridgeContext castCenter = protocolParams;

    /**
     * Private so the only way to get a Session is through getInstance; the context passed in is
     * stored as is and used by every lazy helper that needs one.
     */
    private Session(Context context) {
        this.context = context;
    }

    /**
     * The context given by the first caller wins; later calls with any other context get the
     * existing Session back and their argument is ignored.
     */
    public static Session getInstance(Context context) {
        synchronized (Session.class) {
            if (instance == null)
                instance = new Session(context);
        }
        return instance;
    }

    /**
     * The inner block locks Session.class again, which the static synchronized method already
     * holds; Java monitors are reentrant, so this and the nested call to getInstance(application)
     * do not deadlock. Returns null, after logging a warning, when no Session exists and SinkUtils
     * has no Application yet.
     */
    public static synchronized Session getInstance() {
        synchronized (Session.class) {
            if (instance == null) {
                //保证获取实例的方法线程安全
                Application application = SinkUtils.getApplication();
                if (application == null) {
                    SinkLog.w(TAG, "getInstance must call init method first");
                } else {
                    return getInstance(application);
                }
            }
        }
        return instance;
    }

    /**
     * Repairs bad values rather than rejecting them: with heartbeatSeconds at 0 or -5 the field is
     * reset to 60, stored, and 60 is returned.
     */
    public int getHeartbeatSeconds() {
        if (heartbeatSeconds <= 0) {
            heartbeatSeconds = 60;
        }
        return heartbeatSeconds;
    }

    /**
     * Also consulted by getActiveControl() and getReverseControl(), which return null whenever its
     * isLepEnabled() is true.
     */
    public SwitchAnalyzer getCloudConfig() {
        if (cloudConfig == null) {
            cloudConfig = new SwitchAnalyzer();
        }
        return cloudConfig;
    }

    /**
     * Same object as getCloudConfig(); both names lead to the one SwitchAnalyzer.
     */
    public SwitchAnalyzer getConfig() {
        return getCloudConfig();
    }

    /**
     * Built with the context captured by the constructor, not a context supplied by the caller.
     */
    public AuthSDK getAuthSdk() {
        if (authSdk == null) {
            authSdk = new AuthSDK(context);
        }
        return authSdk;
    }

    public VipAuthSDK getVipAuthSdk() {
        if (vipAuthSdk == null) {
            vipAuthSdk = new VipAuthSDK(context);
        }
        return vipAuthSdk;
    }

    public EnterpriseAuthManager getBusinessHelper() {
        if (businessHelper == null) {
            businessHelper = new EnterpriseAuthManager();
        }
        return businessHelper;
    }

    //云端id
    public AuthPreId getAuthPreId() {
        if (authPreId == null) {
            authPreId = new AuthPreId(context);
        }
        return authPreId;
    }

    private ADFileManager adFileManager;

    /**
     * Fetched through ADFileManager.getInstance(context); the debug flag is applied only on this
     * first fetch, so later changes to BuildConfigSupport.isDebug() do not reach it.
     */
    public ADFileManager getAdFileManager() {
        if (adFileManager == null) {
            adFileManager = ADFileManager.getInstance(context);
            adFileManager.setDebug(BuildConfigSupport.isDebug());
        }
        return adFileManager;
    }

    public VideoPatchADRequest getVideoPatchRequest() {
        if (videoPatchRequest == null) {
            videoPatchRequest = new VideoPatchADRequest(context);
        }
        return videoPatchRequest;
    }

    /**
     * Only drops the reference and does not stop or release the old request, so the next
     * getVideoPatchRequest() builds a fresh one while any holder of the old one keeps using it.
     */
    public void resetVideoPatchRequest() {
        this.videoPatchRequest = null;
    }

    public ElectronicADRequest getElectronicRequest() {
        if (electronicRequest == null) {
            electronicRequest = new ElectronicADRequest(context);
        }
        return electronicRequest;
    }

    /**
     * Same drop-and-rebuild pattern as resetVideoPatchRequest(), applied to the electronic ad
     * request.
     */
    public void resetElectronicRequest() {
        this.electronicRequest = null;
    }

    public com.hpplay.sdk.sink.business.ads.bridge.ADProcessor getAdBridge() {
        if (adBridge == null) {
            adBridge = new com.hpplay.sdk.sink.business.ads.bridge.ADProcessor();
        }
        return adBridge;
    }

    /**
     * Drops the bridge so the next getAdBridge() constructs a new ADProcessor; the old instance is
     * not told anything.
     */
    public void resetAdBridge() {
        this.adBridge = null;
    }

    /**
     * Constructs only when ApiSupport.findClassByName finds the FrameDispatcher class; otherwise
     * it returns null and, because the field stays null, repeats the lookup on the next call.
     * Callers must be ready for null.
     */
    public FrameDispatcher getFrameDispatcher() {
        if (frameDispatcher == null) {
            if (ApiSupport.findClassByName(
                    "com.hpplay.sdk.sink.middleware.FrameDispatcher")) {
                frameDispatcher = new FrameDispatcher();
            }
        }
        return frameDispatcher;
    }

    public StatusDispatcher getDispatchHelper() {
        if (dispatchHelper == null) {
            dispatchHelper = new StatusDispatcher();
        }
        return dispatchHelper;
    }

    public VolumeControl getVolumeControl() {
        if (volumeControl == null) {
            volumeControl = new VolumeControl(context);
        }
        return volumeControl;
    }

    public ThirdPartyDataReporter getCloudFlow() {
        if (cloudFlow == null) {
            cloudFlow = new ThirdPartyDataReporter();
        }
        return cloudFlow;
    }

    public CommandHelper getCommandHelper() {
        if (commandHelper == null) {
            commandHelper = new CommandHelper();
        }
        return commandHelper;
    }

    /**
     * The context argument is used only when uid is still empty and must be resolved; once a uid
     * is cached it is returned without looking at the argument.
     */
    public String getUid(Context context) {
        if (TextUtils.isEmpty(uid)) {
            updateUid(context);
        }
        return uid;
    }

    /**
     * Always overwrites the cached uid, so it can be called to pick up a newly stored server uid.
     * Sources are tried in this order: server uid from Preference, cache file slot 1, then the
     * 64-bit uid from LeboUtil turned into a string.
     */
    public void updateUid(Context context) {
        String serverUid = Preference.getInstance().getServerUid();
        if (!TextUtils.isEmpty(serverUid)) {
            SinkLog.i(TAG, "updateUID use server uid");
            uid = serverUid;
            return;
        }
        String cacheUid = MagicalCacheFile.readCache(context, 1);
        if (!TextUtils.isEmpty(cacheUid)) {
            SinkLog.i(TAG, "updateUID use cache file uid");
            uid = cacheUid;
            return;
        }
        SinkLog.i(TAG, "updateUID use local uid");
        uid = LeboUtil.getUid64(context) + "";
    }

    /**
     * Unlike getUid, this takes no context and resolves with the one stored in the Session.
     */
    public String getHid() {
        if (TextUtils.isEmpty(hid)) {
            updateHid(context);
        }
        return hid;
    }


    /**
     * Same precedence as updateUid: server hid from Preference first, then cache file slot 2, then
     * LeboUtil.getHID.
     */
    public void updateHid(Context context) {
        String serverHid = Preference.getInstance().getServerHid();
        if (!TextUtils.isEmpty(serverHid)) {
            SinkLog.i(TAG, "updateHID use server hid");
            hid = serverHid;
            return;
        }

        String cacheHid = MagicalCacheFile.readCache(context, 2);
        if (!TextUtils.isEmpty(cacheHid)) {
            SinkLog.i(TAG, "updateHID use cache file hid");
            hid = cacheHid;
            return;
        }
        SinkLog.i(TAG, "updateHID use local hid");
        hid = LeboUtil.getHID(context);
    }

    /**
     * With no server or cached value, updateRegTime() leaves regTime empty, so every call to this
     * getter runs the lookup again until one of those sources provides a value.
     */
    public String getRegTime() {
        if (TextUtils.isEmpty(regTime)) {
            updateRegTime();
        }
        return regTime;
    }

    /**
     * Server value first, then cache file slot 3; unlike uid and hid there is no local fallback,
     * so the result is "" when both are empty.
     */
    public void updateRegTime() {
        String serverRegTime = Preference.getInstance().getServerRegTime();
        if (!TextUtils.isEmpty(serverRegTime)) {
            SinkLog.i(TAG, "updateRegTime use server regTime");
            regTime = serverRegTime;
            return;
        }
        String cacheRegTime = MagicalCacheFile.readCache(context, 3);
        if (!TextUtils.isEmpty(cacheRegTime)) {
            SinkLog.i(TAG, "updateRegTime use cache file regTime");
            regTime = cacheRegTime;
            return;
        }
        SinkLog.i(TAG, "no cached regTime");
        regTime = "";
    }


    /**
     * Not cached in the Session; each call reads Preference afresh.
     */
    public String getStoredValue() {
        return Preference.getInstance().getStoredValue();
    }

    /**
     * Filled from DeviceUtils.findAvcCodecName() and cached once that result is non-empty; an
     * empty result is looked up again on the next call.
     */
    public String getSerialNumber() {
        if (TextUtils.isEmpty(serialNumber)) {
            serialNumber = DeviceUtils.findAvcCodecName();
        }
        return serialNumber;
    }

    /**
     * Filled from DeviceUtils.getNumCores() the first time; if that call itself returned -1, the
     * sentinel would remain and the lookup would run again next time.
     */
    public int getDeviceType() {
        if (deviceType == -1) {
            deviceType = DeviceUtils.getNumCores();
        }
        return deviceType;
    }

    public String getModel() {
        if (TextUtils.isEmpty(model)) {
            model = ModelUtil.getMode();
        }
        return model;
    }

    /**
     * If ClientTypeUtil throws, clientType becomes null and null is returned; TextUtils.isEmpty
     * treats null as empty, so the next call tries again.
     */
    public String getClientType(Context context) {
        if (TextUtils.isEmpty(clientType)) {
            try {
                clientType = ClientTypeUtil.getClientType(context);
            } catch (Exception e) {
                clientType = null;
                SinkLog.w(TAG, e);
            }
        }
        return clientType;
    }

    public PinCodeCreator getPinCodeManager() {
        // Returns null whenever the stored pin-code mode is 0, even if a creator was built
        // earlier; that creator stays in the field and is returned again once the mode is
        // non-zero.
        if (Preference.getInstance().getPinCodeMode() == 0) return null;
        if (pinCodeManager == null) {
            pinCodeManager = new PinCodeCreator();
        }
        return pinCodeManager;
    }

    /**
     * Keyed by OutParameters.getKey(); entries are added or merged only through addOutParameter.
     */
    public Map<String, OutParameters> outParameters = new ConcurrentHashMap<String, OutParameters>();

    /**
     * On first creation the stored MediaProjection is replayed through setMediaProjection, which
     * logs and stores the same value again before passing it to the new Conference.
     */
    public Conference getConference() {
        if (conference == null) {
            conference = new Conference(context);
            if (mediaProjection != null) {
                setMediaProjection(mediaProjection);
            }
        }
        return conference;
    }

    public Conference getConferenceManager() {
        return getConference();
    }

    /**
     * After release the next getConference() builds a new Conference and hands it the stored
     * projection once more.
     */
    public void releaseConference() {
        if (conference != null) {
            conference.release();
            conference = null;
        }
    }

    /**
     * Stores the projection even when no Conference exists, so the order of setting it and
     * creating the Conference does not matter; passing null clears it for any later Conference as
     * well.
     */
    public void setMediaProjection(MediaProjection mediaProjection) {
        SinkLog.i(TAG, "setMediaProjection mediaProjection:" + mediaProjection + "  mConference:" + conference);
        this.mediaProjection = mediaProjection;
        if (conference != null) {
            conference.setMediaProjection(mediaProjection);
        }
    }

    public MediaProjection getMediaProjection() {
        SinkLog.i(TAG, "getMediaProjection " + mediaProjection);
        return mediaProjection;
    }

    /**
     * The context is used only for the first construction; later arguments are ignored.
     */
    public Parser getParser(Context context) {
        if (parser == null) {
            parser = new Parser(context);
        }
        return parser;
    }

    public EpControl getStatusHelper() {
        if (statusHelper == null) {
            statusHelper = new EpControl();
        }
        return statusHelper;
    }

    public AudioPlayerWrapper getAudioPlayer() {
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayerWrapper(context);
        }
        return audioPlayer;
    }

    /**
     * Only drops the reference without stopping playback, so the next getAudioPlayer() builds a
     * new wrapper from the stored context.
     */
    public void releaseAudioPlayer() {
        audioPlayer = null;
    }

    /**
     * Returns null whenever isLepEnabled() is true, without discarding an instance built earlier;
     * that instance comes back once the switch reads false again.
     */
    public OutsideActiveControl getActiveControl() {
        if (getCloudConfig().isLepEnabled()) {
            return null;
        }
        if (activeControl == null) {
            activeControl = new OutsideActiveControl();
        }
        return activeControl;
    }

    private com.hpplay.sdk.sink.mirror.TouchEventSender touchEventSender;

    /**
     * Synchronized on this Session, so concurrent first calls still produce a single sender.
     */
    public synchronized com.hpplay.sdk.sink.mirror.TouchEventSender getTouchEventSender() {
        if (touchEventSender == null) {
            touchEventSender = new com.hpplay.sdk.sink.mirror.TouchEventSender();
        }
        return touchEventSender;
    }

    public com.hpplay.sdk.sink.status.SinkStatus getSinkStatus() {
        if (sinkStatus == null) {
            sinkStatus = new com.hpplay.sdk.sink.status.SinkStatus();
        }
        return sinkStatus;
    }

    /**
     * Same switch rule as getActiveControl(): null while isLepEnabled() is true, the kept instance
     * otherwise.
     */
    public OutsideReverseControl getReverseControl() {
        if (getCloudConfig().isLepEnabled()) {
            return null;
        }
        if (reverseControl == null) {
            reverseControl = new OutsideReverseControl();
        }
        return reverseControl;
    }

    /**
     * The lookup checks for the IPlayerActiveControl interface rather than the class being built;
     * since playerActiveControl is public, a value assigned from outside skips that check
     * entirely. Returns null when the interface is not found.
     */
    public PlayerActiveControl getPlayerActiveControl() {
        if (playerActiveControl == null) {
            if (ApiSupport.findClassByName(
                    "com.hpplay.sdk.sink.playercontrol.IPlayerActiveControl")) {
                playerActiveControl = new PlayerActiveControl();
            }
        }
        return playerActiveControl;
    }

    public DataHelper getDataHelper() {
        if (dataHelper == null) {
            dataHelper = new DataHelper();
        }
        return dataHelper;
    }

    public Skyworth4KDialogManager getSkyworthHelper() {
        if (skyworthHelper == null) {
            skyworthHelper = new Skyworth4KDialogManager();
        }
        return skyworthHelper;
    }

    /**
     * Plain holder with no default: null until setPinCodeSetting is called.
     */
    public PinCodeSetting getPinCodeSetting() {
        return pinCodeSetting;
    }

    public void setPinCodeSetting(PinCodeSetting pinCodeSetting) {
        this.pinCodeSetting = pinCodeSetting;
    }

    /**
     * Plain holder: null until setCustomSetting is called.
     */
    public CustomSetting getCustomSetting() {
        return customSetting;
    }

    public void setCustomSetting(CustomSetting customSetting) {
        this.customSetting = customSetting;
    }

    /**
     * Synchronized on this Session; getIpAddress, reportIpAddress and checkAddress all go through
     * this one IPManager.
     */
    public synchronized IPManager getAddressHelper() {
        if (addressHelper == null) {
            addressHelper = new IPManager();
        }
        return addressHelper;
    }

    /**
     * Prefers the ip in ApUtil's NetworkBean when it is present and non-empty, and only otherwise
     * asks IPManager; the context is passed on to that fallback.
     */
    public String getIpAddress(Context context) {
        NetworkBean bean = ApUtil.getNetworkBean();
        if (bean != null && !TextUtils.isEmpty(bean.ip)) {
            SinkLog.i(TAG, "getIPAddress app NetWorkBean " + bean.ip);
            return bean.ip;
        }
        return getAddressHelper().getIPAddress(context);
    }

    /**
     * Both address sources are refreshed before getIpAddress reads them, so the control client
     * receives the current address rather than a stale one. It goes through Session.getInstance(),
     * so after release() it reaches the current singleton's control client, not this object's.
     */
    public void reportIpAddress(Context context) {
        getAddressHelper().refreshIP(context);
        ApUtil.refresh();
        Session.getInstance().getControlClient().setDeviceIp(getIpAddress(context));
    }


    /**
     * True or false comes entirely from IPManager.hasActiveNetwork; nothing is cached here.
     */
    public boolean checkAddress(Context context) {
        return getAddressHelper().hasActiveNetwork(context);
    }

    /**
     * Built with SinkUtils.getApplication() rather than the Session's stored context.
     */
    public MultipleDispatcher getMultipleDispatcher() {
        if (multipleDispatcher == null) {
            multipleDispatcher = new MultipleDispatcher(SinkUtils.getApplication());
        }
        return multipleDispatcher;
    }

    public OutsideMultipleLoader getMultipleLoader() {
        if (reverseStore == null) {
            reverseStore = new OutsideMultipleLoader();
        }
        return reverseStore;
    }

    public OutsideMultipleActiveControl getMultipleActiveControl() {
        if (activeStore == null) {
            activeStore = new OutsideMultipleActiveControl();
        }
        return activeStore;
    }

    public OutsideMultipleReverseControl getMultipleReverseControl() {
        if (frameStore == null) {
            frameStore = new OutsideMultipleReverseControl();
        }
        return frameStore;
    }

    public OutsidePopWindowControl getMiddlewareStore() {
        if (middlewareStore == null) {
            middlewareStore = new OutsidePopWindowControl();
        }
        return middlewareStore;
    }

    public ThreadUtil getThreadUtil() {
        if (threadUtil == null) {
            threadUtil = new ThreadUtil();
        }
        return threadUtil;
    }

    /**
     * Always builds a new MirrorFixer; any previous one is dropped without being released, and
     * anyone still holding it keeps the old object.
     */
    public MirrorFixer createMirrorFixer() {
        if (mirrorFixer != null) {
            mirrorFixer = null;
            SinkLog.i(TAG, "createMirrorFixer release pre fixer");
        }
        mirrorFixer = new MirrorFixer();
        return mirrorFixer;
    }

    /**
     * Never creates one: null until createMirrorFixer() runs and again after releaseMirrorFixer().
     */
    public MirrorFixer getMirrorFixer() {
        return mirrorFixer;
    }

    public void releaseMirrorFixer() {
        mirrorFixer = null;
    }

    public UsbEntrance getUsbEntrance() {
        if (usbEntrance == null) {
            usbEntrance = new UsbEntrance();
        }
        return usbEntrance;
    }

    /**
     * Returns the entrance without creating it, so callers can check whether USB mirroring was set
     * up without causing side effects.
     */
    public UsbEntrance peekUsbEntrance() {
        return usbEntrance;
    }

    /** The stored preempt devices, as the device manager edits them. */
    public PreemptSaver getPreemptCache() {
        // Not cached here; each call delegates to PreemptSaver.getInstance with the stored
        // context.
        return PreemptSaver.getInstance(context);
    }

    /** USB mirror rights decide whether an account-dialog cast goes on. */
    public UsbRightsManager getCastHandler() {
        // Returns the same UsbRightsManager as getBusinessKit(), creating it if needed.
        return getBusinessKit();
    }

    /** Device id the main server publishes (InParameters.deviceId of service 0). */
    public String getDeviceId(Context context) {
        // The context argument is not used; entry 0 of protocolParams.inParams is read, and null
        // is returned when that entry is absent.
        com.hpplay.sdk.sink.protocol.InParameters in = protocolParams.inParams.get(0);
        return in == null ? null : in.deviceId;
    }

    public UsbRightsManager getBusinessKit() {
        if (businessKit == null) {
            businessKit = new UsbRightsManager();
        }
        return businessKit;
    }

    public AudioRouter getAudioRouter() {
        // Returns null on every call, so callers must handle a missing router.
        return null;
    }

    /**
     * A null or empty key means the call does nothing. The first time a key is seen, a clone of
     * the argument is stored rather than the argument itself; later calls merge into that stored
     * copy, so callers' objects are never placed in the map after the first call.
     */
    public void addOutParameter(OutParameters outParameters2) {
        String uuid = outParameters2.getKey();
        if (!TextUtils.isEmpty(uuid)) {
            if (!outParameters.containsKey(uuid)) {
                OutParameters outParameters1 = outParameters2.clone();
                outParameters.put(uuid, outParameters1);
                SinkLog.i(TAG, "addOutParameter add out:" + System.identityHashCode(outParameters2) + " to clone:" + System.identityHashCode(outParameters1));
            } else {
                OutParameters outParameters1 = outParameters.get(uuid);
                // getDeclaredFields returns only the fields declared by the argument's runtime
                // class, so inherited fields are never merged.
                Field[] fields = outParameters2.getClass().getDeclaredFields();
                if (fields != null && fields.length > 0) {
                    // copy only non-empty / positive values onto the stored copy
                    for (Field field : fields) {
                        field.setAccessible(true);
                        // Generic types print as "class java.lang.String", "int" or "double"; any
                        // other type, including boxed Integer, long or boolean fields, is left as
                        // stored.
                        String type = field.getGenericType().toString();
                        try {
                            if (type.equals("class java.lang.String")) {
                                Object value = field.get(outParameters2);
                                // A merge can fill or replace values but never clear them: a
                                // stored string "abc" survives an incoming "" or null, a stored
                                // int 5 survives an incoming 0 (an incoming 7 replaces it), and a
                                // double is copied when it is 0 or more.
                                if (value != null && !TextUtils.isEmpty(value.toString())) {
                                    field.set(outParameters1, value);
                                }
                            } else if (type.equals("int")) {
                                int value = field.getInt(outParameters2);
                                if (value > 0) {
                                    field.set(outParameters1, value);
                                }
                            } else if (type.equals("double")) {
                                double value = field.getDouble(outParameters2);
                                if (value >= 0) {
                                    field.set(outParameters1, value);
                                }
                            }
                        } catch (Exception e) {
                            SinkLog.w(TAG, e);
                        }
                    }
                    // Puts back the same object taken from the map, so the map entry keeps its
                    // identity across merges.
                    outParameters.put(uuid, outParameters1);
                }
                SinkLog.i(TAG, "addOutParameter updated " + outParameters.get(uuid) + " out:" + System.identityHashCode(outParameters.get(uuid)));
            }
        }
    }

    public int extraFlag = 0;


    private DecoderQuery resourceCache;

    /**
     * Lazily builds one DecoderQuery and returns the same one afterwards.
     */
    public DecoderQuery getResourceCache() {
        if (resourceCache == null) {
            resourceCache = new DecoderQuery();
        }
        return resourceCache;
    }

    public Monitor getMonitor() {
        if (monitor == null) {
            monitor = new Monitor(context);
        }
        return monitor;
    }

    /**
     * Built with getClass(), which is Session.class because the constructor is private. If
     * construction throws, the exception is logged, null is returned, and the next call tries
     * again.
     */
    public ControlManager getControlClient() {
        if (controlClient != null) {
            return controlClient;
        }
        try {
            controlClient = new ControlManager(getClass());
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return controlClient;
    }

    /**
     * Same retry-on-failure pattern as getControlClient(): a constructor exception leaves the
     * field null, so the next call tries again.
     */
    public DeviceSaver getClassStore() {
        if (classStore == null) {
            try {
                classStore = new DeviceSaver(Session.class);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return classStore;
    }

    /**
     * Only forgets the static reference: helpers, listeners and the Conference in the old object
     * are not released, and holders of the old Session keep using it. The next getInstance()
     * builds a new Session whose lazy helpers and identity caches are all rebuilt.
     */
    public static void release() {
        SinkLog.i(TAG, "release");
        instance = null;
    }

}
