/*
 * Receives the SDK's integer-coded calls and routes them to the modules behind it. setOption,
 * getOption and performAction each switch on an int code, first over a public set and then,
 * through a private variant, over a set gated by SinkConfig.isFeatureEnabled. Most setters check
 * the first vararg, store it in Preference or as a public Session field, and return 0 on success
 * or -1 on rejection. A few also push the value to the native Bridge, the Dispatcher or UiSession.
 * init must run first, because it builds the Dispatcher, Bridge, DMP bridge, server task manager
 * and config. Starting the server registers a network receiver, stopping unregisters it and then
 * resets session state in clearSDK, and a missing MAC defers the start through mHandler.
 */
package com.hpplay.sdk.sink.service;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.hpplay.common2.asyncmanager.AsyncManager;
import com.hpplay.common2.utils.DeviceUtil;
import com.hpplay.sdk.sink.api.IMiniProgramQRListener;
import com.hpplay.sdk.sink.api.IMirrorTransportDelayListener;
import com.hpplay.sdk.sink.api.IPreemptListener;
import com.hpplay.sdk.sink.api.IQRListener;
import com.hpplay.sdk.sink.api.IReverseControl;
import com.hpplay.sdk.sink.api.IRightsListener;
import com.hpplay.sdk.sink.api.IServerListener;
import com.hpplay.sdk.sink.api.ISnapShotListener;
import com.hpplay.sdk.sink.api.PreemptInfo;
import com.hpplay.sdk.sink.api.PublishParameter;
import com.hpplay.sdk.sink.api.UploadLogBean;
import com.hpplay.sdk.sink.bpi.IBPI;
import com.hpplay.sdk.sink.business.Dispatcher;
import com.hpplay.sdk.sink.business.TipActivity;
import com.hpplay.sdk.sink.business.UiSession;
import com.hpplay.sdk.sink.business.dmp.DMPBridge;
import com.hpplay.sdk.sink.business.preempt.PreemptProcessor;
import com.hpplay.sdk.sink.business.preempt.bean.CachedPreemptBean;
import com.hpplay.sdk.sink.business.widget.SinkToastUtil;
import com.hpplay.sdk.sink.cloud.CloudUrls;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.config.DeviceFeature;
import com.hpplay.sdk.sink.config.SinkConfig;
import com.hpplay.sdk.sink.conference.IConferenceCallback;
import com.hpplay.sdk.sink.custom.Conference;
import com.hpplay.sdk.sink.dmp.DeviceBean;
import com.hpplay.sdk.sink.dmp.FolderBean;
import com.hpplay.sdk.sink.dmp.OnDMPListener;
import com.hpplay.sdk.sink.feature.CustomSetting;
import com.hpplay.sdk.sink.feature.IAuthCodeCallback;
import com.hpplay.sdk.sink.feature.IBusinessCallback;
import com.hpplay.sdk.sink.feature.ICastLagCallback;
import com.hpplay.sdk.sink.feature.ICastReadyCallback;
import com.hpplay.sdk.sink.feature.IConnectParameterCallback;
import com.hpplay.sdk.sink.feature.IDirectionListener;
import com.hpplay.sdk.sink.feature.IFpsListener;
import com.hpplay.sdk.sink.feature.IFrameCallback;
import com.hpplay.sdk.sink.feature.ILogCallback;
import com.hpplay.sdk.sink.feature.IMouseListener;
import com.hpplay.sdk.sink.feature.IPinCodeCallback;
import com.hpplay.sdk.sink.feature.IPlayInfoCallBack;
import com.hpplay.sdk.sink.feature.IRotateControl;
import com.hpplay.sdk.sink.feature.IServerConfig;
import com.hpplay.sdk.sink.feature.ISurfaceViewActiveControl;
import com.hpplay.sdk.sink.feature.ISurfaceViewShowCallback;
import com.hpplay.sdk.sink.feature.IVolumeCallback;
import com.hpplay.sdk.sink.feature.PinCodeSetting;
import com.hpplay.sdk.sink.feature.RotationInfo;
import com.hpplay.sdk.sink.feature.VipAuthSetting;
import com.hpplay.sdk.sink.feature.telecontrol.ITelecontrolCallBack;
import com.hpplay.sdk.sink.middleware.OutsideADProcessor;
import com.hpplay.sdk.sink.middleware.OutsideRotateControl;
import com.hpplay.sdk.sink.middleware.OutsideSurfaceControl;
import com.hpplay.sdk.sink.mirror.MirrorEntrance;
import com.hpplay.sdk.sink.multiple.IMultipleReverseControl;
import com.hpplay.sdk.sink.pass.IPassCallback;
import com.hpplay.sdk.sink.pass.PassBean;
import com.hpplay.sdk.sink.pass.PassMessageHelper;
import com.hpplay.sdk.sink.pincode.PinCodeCreator;
import com.hpplay.sdk.sink.playercontrol.IPlayerActivityCallback;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.store.PreemptSaver;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.ApiSupport;
import com.hpplay.sdk.sink.upgrade.support.BuildConfigSupport;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.APIConstants;
import com.hpplay.sdk.sink.util.ApUtil;
import com.hpplay.sdk.sink.util.BuildConfig;
import com.hpplay.sdk.sink.util.ComponentTrigger;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.MacAddressUtil;
import com.hpplay.sdk.sink.util.ReportInfo;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.ServerStateHelper;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.VolumeControl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 接收接口调用，分发到不同的模块，内部API
 */
public class LelinkCastImpl implements IBPI {
    private static final String TAG = "LelinkCastImpl";
    /**
     * Receives the WHAT_CHECK_MAC messages that performAction queues when a start has to wait for
     * a MAC. Its callback is built in the constructor with this instance.
     */
    Handler mHandler;
    /**
     * WHAT_CHECK_MAC is the message id queued and removed by the start and stop actions.
     * INTERVAL_CHECK_MAC is the delay, in milliseconds, passed to sendEmptyMessageDelayed.
     */
    private final int WHAT_CHECK_MAC = 1;
    private final int MAX_MAC_COUNT = 30;
    private final long INTERVAL_CHECK_MAC = 1000;
    /**
     * Written by startServer_l from the stored PIN mode and read by refreshPinCode. It stays false
     * until the first start, so a PIN refresh before any start returns -1.
     */
    private boolean isPinCodeOpenWhenStart = false;
    /**
     * Starts true so that performAction is not blocked before init has run. init overwrites it
     * with the result of the library check, and performAction refuses every action while it is
     * false.
     */
    private boolean isSoCheckSuccess = true;
    /**
     * Starts true, so a start action before init is not deferred. init replaces it with the result
     * of the hasValidMac method, and the start action reads it to decide between starting now and
     * queuing a check.
     */
    boolean hasValidMac = true;
    /**
     * Reset to 0 by init and by every deferred start. This field and hasValidMac are
     * package-private, so other classes in this package can read and change them.
     */
    int mMacCheckCount = 0;
    /**
     * Created in init only after the library check passes. The private option, getter and action
     * dispatchers all ask it whether a code is enabled before switching on it.
     */
    private SinkConfig mConfig;
    /**
     * The Session singleton fetched in init. Most callbacks and listeners set through setOption
     * are stored as its public fields, and clearSDK resets parts of it on stop.
     */
    Session mSession;
    /**
     * One Dispatcher is created per init and handed to the Bridge, the ServerTaskManager and the
     * PreemptProcessor, so all three share the same instance.
     */
    private Dispatcher mDispatcher;
    private DMPBridge mDMPBridge;
    /**
     * Set only while the native library check passes. setOption and performAction return -1 while
     * it is null, and startServer_l reruns init when it finds it null.
     */
    private Bridge mBridge;
    private ServerTaskManager mServerTaskManager;
    /**
     * The last processor handed out by getOption 393253. It is kept so that reverse and active
     * controls set or fetched later are given the same processor.
     */
    private OutsideADProcessor mOutsideADProcessor;
    /**
     * Non-null only between registerReceiver and unRegisterReceiver. A new receiver is made on
     * every start.
     */
    private NetworkReceiver mNetworkReceiver;
    /**
     * Created on the first getOption 393296 and returned again on later calls.
     */
    private ISurfaceViewActiveControl mOutsideSurfaceControl;
    private IRotateControl mRotateControl = null;
    /**
     * The Preference singleton fetched in init. Option setters persist their accepted values
     * through it, and startServer_l and refreshPinCode read values back from it.
     */
    private Preference mPreference;
    /**
     * Set by init and also by setPath, so a setPath call before init already gives SoLoader and
     * ContextPath a context.
     */
    Context mContext;

    /**
     * Only builds the handler; nothing else is usable until init. The Handler(Callback)
     * constructor binds to the calling thread's Looper, so the object must be created on a thread
     * that has one.
     */
    public LelinkCastImpl() {
        mHandler = new Handler(new LelinkCastHandlerCallback(this));
    }

    /**
     * Stores the credentials, then builds collaborators in dependency order. The Dispatcher comes
     * before the Bridge, and both come before the ServerTaskManager, which receives them. A second
     * call builds fresh instances and overwrites the fields.
     */
    public void init(Context context, String appId, String appSecret) {
        SinkLog.i(TAG, "init appKey=" + appId);
        mContext = context;
        mSession = Session.getInstance();
        // The chained assignment sets appId first and then copies it into appKey, so both session
        // fields and the preference key hold the same value.
        mSession.appKey = mSession.appId = appId;
        mSession.appSecret = appSecret;
        mPreference = Preference.getInstance();
        mPreference.setAppKey(appId);
        mPreference.setAppSecret(appSecret);
        // The Dispatcher needs only the context and is created before the library check, so it
        // exists even when init stops early.
        mDispatcher = new Dispatcher(mContext);
        mBridge = new Bridge(mContext);
        isSoCheckSuccess = mBridge.soInfoCheck();
        // On a failed library check, mBridge stays null. The DMP bridge, server task manager and
        // config are never created, so later options and actions are refused by the mBridge
        // checks.
        if (!isSoCheckSuccess) {
            mBridge = null;
            SinkLog.e(TAG, "no crash, init so check failed");
            return;
        }
        // The bridge and the server task manager get the same Dispatcher. This happens only after
        // the library check passes, because a failed check has already returned.
        mBridge.setDispatcher(mDispatcher);
        mDMPBridge = new DMPBridge();
        mServerTaskManager = ServerTaskManager.getInstance();
        mServerTaskManager.setBridge(mBridge);
        mServerTaskManager.setDispatcher(mDispatcher);
        // The PreemptProcessor singleton is fetched with the context and given the same
        // Dispatcher, so preempt events use it as well.
        PreemptProcessor.getInstance(mContext).setDispatcher(mDispatcher);
        // The config is built from the appKey just written to the session. After this line mConfig
        // is non-null, which the private dispatchers rely on.
        mConfig = SinkConfig.create(mContext, mSession.appKey);
        // Initialised with the application context so the preference store does not hold on to an
        // Activity.
        Preference.initialize(mContext.getApplicationContext());
        // The retry counter is cleared before the MAC probe, so a later deferred start begins
        // counting from zero.
        mMacCheckCount = 0;
        hasValidMac = hasValidMac();
        // Without a MAC, init stops here. initWithValidMac, the audio library load, the business
        // start and setNeedInit(false) are all left for a later retry.
        if (!hasValidMac) {// wait for a valid mac
            SinkLog.e(TAG, "no crash, init has no valid mac ");
            return;
        }
        // Runs the MAC-dependent setup: the log writer flag, the uid and hid refresh, the data
        // report and auth. It sits after the MAC check, so none of it runs without a MAC.
        initWithValidMac();

        // 只在特定的平台加载so
        if (DeviceFeature.needLoadAudioCastLib()) {
            // System.load takes an absolute path. Catching Error (for example a link failure)
            // keeps init running on devices where the file is missing.
            try {
                // The absolute path is built from the package name under the app's private data
                // directory, for example a package named p gives
                // /data/data/p/lib/libsample_audio_cast.so.
                String ptah = "/data/data/" + mContext.getPackageName() + "/lib/libsample_audio_cast.so";
                System.load(ptah);
                SinkLog.i(TAG, "load libhisample_audio_cast success");
            } catch (Error e) {
                SinkLog.w(TAG, e);
            }
        }
        //初始化业务流程
        Session.getInstance().getBusinessHelper().start();
        Preference.getInstance().setNeedInit(false);
    }

    /**
     * A MAC counts as valid when it is non-empty. Its format is not checked here.
     */
    final boolean hasValidMac() {
        boolean result = true;
        // Read fresh on every call with no caching, so repeated calls can see a MAC that becomes
        // available later.
        String mac = MacAddressUtil.getMac(mContext);
        if (TextUtils.isEmpty(mac)) {
            SinkLog.i(TAG, "hasValidMac, has no valid mac " + mac);
            result = false;
        }
        return result;
    }

    /**
     * Relies on init having set mSession, so it must not run before init. A null context means
     * init never ran, and the call is ignored.
     */
    final void initWithValidMac() {
        if (mContext == null) {
            SinkLog.i(TAG, "initWithValidMac ignore");
            return;
        }
        SinkLog.i(TAG, "initWithValidMac");
        // The flag is read from the preferences that init has just filled, so this method depends
        // on init having set up Preference.
        int writeFlag = Preference.getInstance().getLogWriteFlag();
        // Writing logs to file is turned on only when the stored flag is exactly 1.
        if (writeFlag == 1) {
            SinkLog.enableLogWriter(mContext);
        }
        // The uid and hid are refreshed on the session before the data report is initialised and
        // asked to reload both ids.
        mSession.updateUid(mContext);
        mSession.updateHid(mContext);
        // The data report is given the application context, not mContext, so it does not hold on
        // to an Activity passed to init.
        SinkDataReport.init(mContext.getApplicationContext());
        SinkDataReport.getInstance().refreshUid();
        SinkDataReport.getInstance().refreshHostId();
        SinkLog.i(TAG, "initWithValidMac,AuthSDK");
        // Auth is initialised only after the ids above have been refreshed. clearSDK later resets
        // it on every stop.
        mSession.getAuthSdk().init();
        SinkUtils.logDeviceInfo(mContext);
    }

    /**
     * Same as the three-argument form with a null jar name.
     */
    public void setPath(Context context, String path) {
        setPath(context, path, null);
    }

    /**
     * Loads the native libraries and can run before init: it sets mContext and ContextPath first
     * so SoLoader has a context to work with.
     */
    public void setPath(Context context, String path, String jarName) {
        mContext = context;
        ContextPath.init(context);
        SinkLog.i(TAG, "liblelink commit id bu:594e0ee589b6694a8e16a3c334dc39affe2e3093");
        // SoLoader receives the directory path and optional jar name exactly as the caller passed
        // them.
        SoLoader.loadSo(path, jarName, context);// 加载so
        // The version field is filled from Session.logLevel, a static value read without an
        // instance.
        BuildConfig.sBUVersion = Session.logLevel;
        // sBUVersionName is assigned only when ApiSupport.findFiledByName reports a String field
        // of that name on BuildConfig.
        if (ApiSupport.findFiledByName(BuildConfig.class, "sBUVersionName", ApiSupport.TYPE_STRING)) {
            BuildConfig.sBUVersionName = BuildConfigSupport.getBuVersionName();
        }
    }

    /**
     * Validates the varargs once, handles the server listener, then requires a bridge before the
     * main switch. Unknown codes fall through to setPrivateOption, which adds a feature check. The
     * handlers shown return 0 for success and -1 for rejection, boxed as Object.
     */
    @Override
    public Object setOption(int type, Object... values) {
        // Because an empty or null array is refused here, each handler reached through this method
        // can read values[0] without checking the length first.
        if (values == null || values.length <= 0) {
            SinkLog.w(TAG, "setOption " + SinkUtils.getOptionName(type) + " invalid values");
            return -1;
        }
        // The server listener is handled before the bridge null check. This lets callers get error
        // callbacks even when init failed the native library check and left mBridge null.
        if (type == 65555) {
            return setServerListener(values);
        }
        if (mBridge == null) {
            SinkLog.w(TAG, "setOption return mBridge is null");
            return -1;
        }
        // For example setOption(65536, "TV") reaches setDeviceName, which stores "TV" and returns
        // 0, and setOption(65539, 45) reaches setMaxFps, which rejects 45 and returns -1.
        switch (type) {
            case 65536:
                return setDeviceName(values);
            case 65537:
                return setResolution(values);
            case 65539:
                return setMaxFps(values);
            case 65540:
                return showFps(values);
            case 65541:
                return setDebug(values);
            case 65542:
                return setDisplayMode(values);
            case 65543:
                return setPreemptMode(values);
            case 65544:
                return setAuthMode(values);
            case 65545:
                return setLanguage(values);
            case 65553:
                return resetPlayerWhenMirror(values);
            case 65554:
                return setReverseControl(values);
            case 65557:
                return setQRListener(values);
            case 65558:
                return setLowLatency(values);
            case 65559:
                return setDetailCastInfoEnable(values);
            case 65584:
                return choosePlayer(values);
            case 65585:
                return setMirrorSurfaceType(values);
            case 65586:
                return setAuthCodeCallback(values);
            case 65587:
                return setMirrorDecoder(values);
            case 65588:
                return setPreferIP(values);
            case 65589:
                return setVolumeType(values);
            case 65590:
                return setMiniProgramQRListener(values);
            case 65591:
                return setMirrorSourceDeviceInfoShow(values);
            case 65592:
                return setLelinkFpAssistant(values);
            case 65593:
                return setLogCollect(values);
            case 65600:
                return setVideoSurfaceType(values);
            case 65601:
                return setMirrorSync(values);
            case 65602:
                return setPlayerRetry(values);
            case 65603:
                return setIjkPlayerH265MediaCodec(values);
            case 65604:
                return setPhotoSavePath(values);
            case 65605:
                return setShowProgressWhenPaused(values);
            case 65607:
                return setMirrorMonitor(values);
            case 65608:
                return setMirrorTransportDelayCallback(values);
            case 131073:
                return setDMPListener(values);
            default:
                return setPrivateOption(type, values);

        }
    }

    /**
     * The second-level dispatch only accepts types that SinkConfig reports as enabled. Anything
     * else returns -1 before the switch.
     */
    private Object setPrivateOption(int type, Object... values) {
        // Repeats setOption's empty check, so every handler in this switch can read values[0]
        // safely.
        if (values == null || values.length <= 0) {
            SinkLog.w(TAG, "setOption 2 " + SinkUtils.parseHexAsDecimal(type) + "invalid values");
            return -1;
        }
        if (!mConfig.isFeatureEnabled(type)) {
            SinkLog.w(TAG, "setOption 2 " + SinkUtils.parseHexAsDecimal(type) + " invalid feature");
            return -1;
        }
        // Example: setOption(393222, 1) reaches this switch only after setOption finds no match
        // and the config reports 393222 as enabled, then setMdnsEnable stores 1.
        switch (type) {
            case 65552:
                return useLelinkPlayer(values);
            case 393217:
                return setDLNAEnable(values);
            case 393218:
                return setUPCInfo(values);
            case 393219:
                return setADEnable(values);
            case 393220:
                return setDataReportEnable(values);
            case 393221:
                return setSnapShotListener(values);
            case 393222:
                return setMdnsEnable(values);
            case 393223:
                return setCastPort(values);
            case 393224:
                return setFrameCallback(values);
            case 393225:
                return setLogCallback(values);
            case 393232:
                return setVideoLogoEnable(values);
            case 393233:
                return setMirrorLogoEnable(values);
            case 393234:
                return setPermissionMode(values);
            case 393235:
                return setDidType(values);
            case 393236:
                return setPermissionSN(values);
            case 393237:
                return setBackPath(values);
            case 393238:
                return setICastReadyCallback(values);
            case 393239:
                return setMusicUI(values);
            case 393240:
                return setAppInfo(values);
            case 393241:
                return setLogo(values);
            case 393248:
                return setPinMode(values);
            case 393249:
                return setPinCallback(values);
            case 393250:
                return setVideoSetting(values);
            case 393251:
                return setDlnaName(values);
            case 393252:
                return setPassCallback(values);
            case 393254:
                return setConferenceServerUrl(values);
            case 393255:
                return setConferenceCallback(values);
            case 393264:
                return setBusinessCallback(values);
            case 393265:
                return setConnectParameterCallback(values);
            case 393267:
                return setMultipleSpeedEnable(values);
            case 393268:
                return setConferenceMediaProjection(values);
            case 393269:
                return setMouseListener(values);
            case 393270:
                return setFpsListener(values);
            case 393271:
                return showHarassMenu(values);
            case 393273:
                return setCustomerId(values);
            case 393280:
                return setDLNABroadCastInterval(values);
            case 393281:
                return setVolumeCallback(values);
            case 393282:
                return showSkyworthDongle4KVideo(values);
            case 393283:
                return setCustomerSetting(values);
            case 393284:
                return enableCHFeature(values);
            case 393286:
                return setDirectionListener(values);
            case 393288:
                return setPinCodeSetting(values);
            case 393289:
                return setSurfaceViewShowCallback(values);
            case 393297:
                return loginVipAuth(values);
            case 393298:
                return setSockTimeOut(values);
            case 393299:
                return setTeleControlCallBack(values);
            case 393300:
                return setServerConfig(values);
            case 393301:
                return setMirrorLoadingEnable(values);
            case 393303:
                return setActivityCallback(values);
            case 393304:
                return setCastLagCallback(values);
            case 393305:
                return setDidData(values);
            case 393312:
                return setServerPorts(values);
            case 393315:
                return setMultipleReverseControl(values);
            case 393316:
                return setMultipleEnable(values);
            case 393318:
                return setLelinkFpEnable(values);
            case 393320:
                return setPreId(values);
            case 393321:
                return OptionSetter.setMediaController(values);
            case 393329:
                return setMirrorLogoHide(values);
            case 393330:
                return setRotateTVPlan(values);
            case 393331:
                return setDomain(values);
            case 393332:
                return setHisiDonglePlayerMode(values);
            case 393333:
                return setBackView(values);
            case 393335:
                return setBroadcastState(values);
            case 393344:
                return setCustomLaunch(values);
            case 393345:
                return setHisenseSystemFlag(values);
            case 393346:
                return setRightsListener(values);
            case 393348:
                return setNativeCIBNControlSwitch(values);
            case 393349:
                return OptionSetter.setCustomOption(values);
            case 393351:
                return setPlayInfoCallBack(values);
            case 393353:
                return setLoadingImg(values);
            case 393362:
                return OptionSetter.setPopMode(values);
            case 393368:
                return setPreemptViewShow(values);
            case 393369:
                return setPreemptListener(values);
            case 393473:
                return OptionSetter.setMediaPlayerCallback(values);
            case 393474:
                return OptionSetter.setAudioBufferSize(values);
            case 393475:
                return OptionSetter.setAudioTimeOut(values);
            case 393476:
                return OptionSetter.setAudioDropframe(values);
            case 393477:
                return OptionSetter.setKeyEventEnable(values);
            default:
                SinkLog.w(TAG, "setOption 2 invalid option");
                return -1;

        }
    }

    //设置抢控降级为抢占，抢占降级为观察时的回调
    private int setPreemptListener(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_99");
        if (values == null || values.length < 1) {
            SinkLog.i(TAG, "LEBO_OPTION_99 needs more params");
            return -1;
        }
        Object o = values[0];
        if (o == null) {
            Session.getInstance().preemptListener = null;
            return 0;
        }
        if (!(o instanceof IPreemptListener)) {
            SinkLog.i(TAG, "LEBO_OPTION_99 invalid params");
            return -1;
        }
        Session.getInstance().preemptListener = (IPreemptListener) o;
        return 0;
    }

    //设置是否显示抢控的组件
    private int setPreemptViewShow(Object... values) {
        if (values == null || values.length < 1) {
            SinkLog.i(TAG, "LEBO_OPTION_98 needs more params");
            return -1;
        }
        // getObjValue gives null for a missing value or any non-Integer, such as the String "1",
        // and both cases return -1.
        Integer setInteger = getObjValue(values[0], Integer.class);
        SinkLog.i(TAG, "LEBO_OPTION_98 value:" + setInteger);
        if (setInteger == null) {
            SinkLog.i(TAG, "LEBO_OPTION_98 invalid params");
            return -1;
        }
        // Any non-zero Integer turns the view on; for example 2 and -1 both store true, and only 0
        // stores false.
        mPreference.setPreemptShow(setInteger != 0);
        return 0;
    }

    //设置图片保存的路径
    private int setPhotoSavePath(Object... values) {
        // setOption has already made sure values is non-empty. A null or non-String value gives
        // null here and is rejected.
        String setStr = getObjValue(values[0], String.class);
        if (TextUtils.isEmpty(setStr)) {
            return -1;
        }
        File file = new File(setStr);
        // The path must be an existing directory. Missing paths and plain files are refused.
        if (file == null || !file.isDirectory()) {
            return -1;
        }
        // The path is stored exactly as given, not normalised, after the existence and directory
        // checks above.
        mPreference.setPhotoSavePath(setStr);
        return 0;
    }

    /**
     * Unlike most listener setters, null is rejected with -1 instead of clearing, so through this
     * option a listener, once set, can be replaced but not removed.
     */
    private int setRightsListener(Object... values) {
        IRightsListener rightsListener = getObjValue(values[0], IRightsListener.class);
        if (rightsListener == null) {
            return -1;
        }
        Session.getInstance().rightsListener = rightsListener;
        return 0;
    }

    private int setNativeCIBNControlSwitch(Object... values) {
        // Example: 1 stores 1 and returns 0, while 2 or the String "1" returns -1 and leaves the
        // stored value unchanged.
        Integer setInteger = getObjValue(values[0], Integer.class);
        SinkLog.i(TAG, "setNativeCNControlSwitch," + setInteger);
        if (setInteger == null) {
            return -1;
        }
        // Only 0 and 1 are stored.
        if (setInteger == 0 || setInteger == 1) {
            mPreference.setNativeCibnSwitch(setInteger);
            return 0;
        }
        return -1;

    }

    private int setMirrorLogoHide(Object... values) {
        // Any non-null value is cast to boolean and stored; null returns -1 and changes nothing.
        Object object = values[0];
        SinkLog.i(TAG, "setMirrorLogoHide logoHide: " + object);
        if (object != null) {
            mPreference.setMirrorLogoHide((boolean) object);
            return 0;
        } else {
            SinkLog.w(TAG, "setMirrorLogoHide values is Invalid");
            return -1;
        }
    }

    private int setRotateTVPlan(Object... values) {
        Integer setInteger = getObjValue(values[0], Integer.class);
        if (setInteger == null) {
            return -1;
        }
        // Only plans 0, 1 and 2 are stored.
        if (setInteger == 0 || setInteger == 1 || setInteger == 2) {
            mPreference.setRotateTvPlan(setInteger);
            return 0;
        }
        return -1;
    }

    //切换HOST
    private int setDomain(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_73 " + values[0]);
        // The Integer is not range-checked here, so CloudUrls.applyDomain receives whatever value
        // was passed.
        Integer setInteger = getObjValue(values[0], Integer.class);
        if (setInteger == null) {
            return -1;
        }
        // The domain is persisted first and then applied to the cloud URLs, so the stored value
        // and the live URLs change in the same call.
        mPreference.setDomain(setInteger);
        // After switching the domain, auth is reset and the cloud config is refreshed. The server
        // still has to be restarted by the app.
        CloudUrls.applyDomain(setInteger);
        //重置鉴权sdk
        mSession.getAuthSdk().reset();
        mSession.getCloudConfig().refresh();
        SinkLog.i(TAG, "app should restart server");
        return 0;
    }


    /**
     * Passes the Integer straight to the bridge and returns the bridge's own result rather than a
     * fixed 0.
     */
    private int setHisiDonglePlayerMode(Object[] values) {
        SinkLog.i(TAG, "LEBO_OPTION_74 " + values[0]);
        Integer setInteger = getObjValue(values[0], Integer.class);
        if (setInteger == null) {
            return -1;
        }
        return mBridge.setHisiDonglePlayerMode(setInteger);
    }

    /**
     * Needs an Android View as the first value. The result is whatever UiSession.setBackView
     * returns, not a fixed 0.
     */
    private int setBackView(Object[] values) {
        SinkLog.i(TAG, "LEBO_OPTION_75 value:" + values[0]);
        Object o = values[0];
        if (o == null || !(o instanceof View)) {
            return -1;
        }
        return UiSession.getInstance().setBackView((View) o);
    }

    /**
     * 遥控广播状态位
     */
    private int setBroadcastState(Object[] values) {
        SinkLog.i(TAG, "LEBO_OPTION_77 " + values[0]);
        Integer setInteger = getObjValue(values[0], Integer.class);
        if (setInteger == null) {
            return -1;
        }
        // Example: 1 stores 1, while 2 returns -1 and leaves the stored state unchanged.
        if (setInteger != 0 && setInteger != 1) {
            return -1;
        }
        mPreference.setBroadcastState(setInteger);
        return 0;
    }


    /**
     * 设置设备名称
     */
    private int setDeviceName(Object... values) {
        Object object = values[0];
        SinkLog.i(TAG, "setDeviceName deviceName: " + object);
        if (object != null) {
            mPreference.setDeviceName(object.toString());
            mBridge.setDeviceName(object.toString());
            return 0;
        } else {
            SinkLog.w(TAG, "setDeviceName values is Invalid");
            return -1;
        }
    }

    /**
     * 设置音量模式
     */
    private int setVolumeType(Object... values) {
        SinkLog.i(TAG, "setVolumeType value: " + values[0]);
        Integer setInteger = getObjValue(values[0], Integer.class);
        // Volume types 0 to 3 are valid. Volume control re-reads the type right away.
        if (setInteger == null || (setInteger != 1 && setInteger != 2 && setInteger != 3 && setInteger != 0)) {
            return -1;
        }
        mPreference.setVolumeType(setInteger);
        // VolumeControl reads the type again right after it is stored, so the new mode applies
        // without a restart.
        VolumeControl.updateVolumeType(mContext);
        return 0;
    }


    /**
     * 同步延时处理
     */
    private int setMirrorSync(Object... values) {
        SinkLog.i(TAG, "setMirrorSync value: " + values[0]);
        Integer setInteger = getObjValue(values[0], Integer.class);
        // Only 0 or 1 is stored; any other Integer or a non-Integer returns -1.
        if (setInteger == null || (setInteger != 1 && setInteger != 0)) {
            return -1;
        }
        mPreference.setMirrorSync(setInteger);
        return 0;
    }

    /**
     * 播放器重试
     */
    private int setPlayerRetry(Object... values) {
        SinkLog.i(TAG, "setPlayerRetry value: " + values[0]);
        Integer setInteger = getObjValue(values[0], Integer.class);
        // Only 0 or 1 is stored; for example 2 returns -1 without touching the preference.
        if (setInteger == null || (setInteger != 1 && setInteger != 0)) {
            return -1;
        }
        mPreference.setPlayerRetry(setInteger);
        return 0;

    }

    /**
     * ijkplayer是否使用H265硬解码
     */
    private int setIjkPlayerH265MediaCodec(Object... values) {
        SinkLog.i(TAG, "setIjkPlayerH265MediaCodec value: " + values[0]);
        Integer setInteger = getObjValue(values[0], Integer.class);
        // Any Integer is stored, with no range check; only a null or non-Integer value is refused.
        if (setInteger == null) {
            return -1;
        }
        mPreference.setIjkH265MediaCodec(setInteger);
        return 0;
    }

    /**
     * 视频投屏暂停后显示播放进度
     */
    private int setShowProgressWhenPaused(Object... values) {
        SinkLog.i(TAG, "setShowProgressWhenPaused value: " + values[0]);
        Integer setInteger = getObjValue(values[0], Integer.class);
        if (setInteger == null) {
            return -1;
        }
        // Stored as a boolean: 0 becomes false and any other Integer, such as 5, becomes true.
        mPreference.setShowProgressWhenPaused(setInteger != 0);
        return 0;
    }

    /**
     * 镜像传输延时的回调
     */
    private int setMirrorTransportDelayCallback(Object... values) {
        SinkLog.i(TAG, "setMirrorTransportDelayCallback value: " + values[0]);
        IMirrorTransportDelayListener delayListener = getObjValue(values[0], IMirrorTransportDelayListener.class);
        // Null is rejected rather than treated as a clear, so through this option the delay
        // listener can be replaced but not removed.
        if (delayListener == null) {
            return -1;
        }
        Session.getInstance().mirrorTransportDelayListener = delayListener;
        return 0;
    }

    /**
     * 镜像监控开关
     */
    private int setMirrorMonitor(Object... values) {
        SinkLog.i(TAG, "setMirrorMonitor value: " + values[0]);
        Integer setInteger = getObjValue(values[0], Integer.class);
        if (setInteger == null) {
            return -1;
        }
        // Stored as a boolean, with any non-zero Integer meaning on.
        mPreference.setMirrorMonitor(setInteger != 0);
        return 0;
    }

    /**
     * 设置加载图
     */
    private int setLoadingImg(Object... values) {
        // Needs two values, a String image and an Integer type. Both are checked before either is
        // stored, so a bad type leaves the old image and type in place.
        if (values.length < 2) {
            SinkLog.i(TAG, "setLoadingImg need more parameter");
            return -1;
        }
        SinkLog.i(TAG, "setLoadingImg value1: " + values[0]);
        SinkLog.i(TAG, "setLoadingImg value2: " + values[1]);
        String setStr = getObjValue(values[0], String.class);
        Integer type = getObjValue(values[1], Integer.class);
        if (setStr == null || type == null) {
            return -1;
        }
        mPreference.setLoadingImage(setStr);
        mPreference.setLoadingImgType(type);
        return 0;
    }

    /**
     * 设置遥控的回调
     */
    private Object setTeleControlCallBack(Object... values) {
        // Null clears the session field and returns 0. A matching callback replaces it, and
        // anything else returns -1 and keeps the old one.
        SinkLog.i(TAG, "setTeleControlCallBack LEBO_OPTION_53 value: " + values[0]);
        Object o = values[0];
        if (o == null) {
            mSession.telecontrolCallBack = null;
            return 0;
        }
        if (!(o instanceof ITelecontrolCallBack)) {
            return -1;
        }
        ITelecontrolCallBack setObj = (ITelecontrolCallBack) o;
        mSession.telecontrolCallBack = setObj;
        return 0;
    }

    /**
     * 设置外部服务器配置的回调
     */
    private int setServerConfig(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_54 value:" + values[0]);
        Object o = values[0];
        if (o == null) {
            mSession.serverConfig = null;
            // ApUtil.refresh runs after both the clear and the set, so it sees the session's
            // serverConfig as just changed.
            ApUtil.refresh();
            return 0;
        } else if (o instanceof IServerConfig) {
            mSession.serverConfig = (IServerConfig) o;
            ApUtil.refresh();
            return 0;
        }
        return -1;

    }

    /**
     * 设置发现服务网络优先类型
     */
    private int setPreferIP(Object... values) {
        // Only an Integer 0, 1 or 2 is stored. A String such as "1" fails the instanceof check and
        // returns -1.
        if (values == null || values.length <= 0) {
            return -1;
        }
        int type;
        SinkLog.i(TAG, "LEBO_OPTION_61 value:" + values[0]);
        Object object = values[0];
        if (object instanceof Integer) {
            // The Integer is parsed back from its own string form, which gives the same int value.
            type = Integer.valueOf(object.toString());
        } else {
            return -1;
        }
        switch (type) {
            case 2:
            case 1:
            case 0:
                break;
            default:
                return -1;
        }
        mPreference.setPreferIp(type);
        return 0;
    }

    /**
     * 设置分辨率方法
     */
    private int setResolution(Object... values) {
        Object object = values[0];
        SinkLog.w(TAG, "setResolution resolution: " + object);
        if (object != null && !TextUtils.isEmpty(object.toString())) {
            if (object.toString().contains("*")) {
                // "1920*1080" gives 1920 and 1080. Any parts after the second are ignored, so
                // "1*2*3" gives 1 and 2. Both parts must be digits only, so negative or spaced
                // values are rejected.
                String[] ary = object.toString().split("\\*");
                if (ary.length >= 2) {
                    String w_str = ary[0];
                    String h_str = ary[1];
                    if (TextUtils.isDigitsOnly(w_str) && TextUtils.isDigitsOnly(h_str)) {
                        mPreference.setResolution(Integer.valueOf(w_str), Integer.valueOf(h_str));
                        mBridge.setResolution(Integer.valueOf(w_str), Integer.valueOf(h_str));
                        SinkLog.i(TAG, "setResolution w: " + w_str + "  h: " + h_str);
                        return 0;
                    }
                }
            }
            SinkLog.w(TAG, "setResolution values is Invalid");
            return -1;

        } else {
            // A null or empty value resets the resolution. The bridge then gets the default width
            // and height from the preferences.
            mPreference.resetResolution();
            int[] wh = mPreference.getResolution(mContext);
            mBridge.setResolution(wh[0], wh[1]);
            return 0;
        }
    }

    /**
     * 设置最大fps方法
     */
    private int setMaxFps(Object... values) {
        // Example: 30 is stored, then mPreference.getMaxFps() is read back and passed to the
        // bridge, while 45 returns -1 and the bridge is not called.
        SinkLog.i(TAG, "setMaxFps maxFps: " + values[0]);
        Integer setInteger = getObjValue(values[0], Integer.class);
        // Only 0, 30 and 60 are accepted. The bridge gets the value as read back from the
        // preferences, not the raw input.
        if (setInteger == null || (setInteger != 0 && setInteger != 30 && setInteger != 60)) {
            SinkLog.w(TAG, "setMaxFps values is Invalid");
            return -1;
        }
        mPreference.setMaxFps(setInteger);
        mBridge.setMaxFps(mPreference.getMaxFps());
        return 0;
    }

    /**
     * 是否显示fps信息
     */
    private int showFps(Object... values) {
        SinkLog.i(TAG, "showFps showFps: " + values[0]);
        Object object = values[0];
        // Only a Boolean is accepted; null fails the instanceof check and returns -1.
        if (object instanceof Boolean) {
            mPreference.setShowFps((boolean) object);
            return 0;
        } else {
            SinkLog.w(TAG, "showFps values is Invalid");
            return -1;
        }
    }

    //日志输入控制
    private int setDebug(Object... values) {
        // The value must be a Boolean, but it is otherwise ignored. A Boolean returns 0 and
        // changes nothing.
        SinkLog.i(TAG, "setDebug debugable: " + values[0] + " do nothing in this version");
        if (!(values[0] instanceof Boolean)) {
            SinkLog.w(TAG, "setDebug values is Invalid");
            return -1;
        }
        return 0;
    }

    /**
     * 设置显示屏幕模式方法
     */
    private int setDisplayMode(Object... values) {
        SinkLog.i(TAG, "setDisplayMode mode: " + values[0]);
        Object object = values[0];
        // The digits check runs on toString(). A String such as "1" passes this check but fails
        // the Integer cast below, so only Integer values get through.
        if (object == null || !TextUtils.isDigitsOnly(object.toString())) {
            SinkLog.w(TAG, "setDisplayMode values is Invalid");
            return -1;
        }
        Integer mode = getObjValue(object, Integer.class);
        if (mode == null) {
            SinkLog.w(TAG, "setDisplayMode values is Invalid");
            return -1;
        }
        // Modes 0, 1, 2 and 5 are stored as the display mode, and 6 and 7 as the extended mode.
        // The UI is refreshed in both cases.
        switch (mode) {
            case 0:
            case 1:
            case 2:
            case 5:
                mPreference.setDisplayMode(mode);
                UiSession.getInstance().updateDisplayMode(mode);
                return 0;
            case 6:
            case 7:
                mPreference.setDisplayModeExt(mode);
                UiSession.getInstance().updateDisplayMode(mode);
                return 0;
            default:
                SinkLog.w(TAG, "setDisplayMode values is Invalid");
                return -1;
        }
    }

    /**
     * 设置抢占模式方法
     */
    private int setPreemptMode(Object... values) {
        // Takes two values, both checked through toString, so Integers and numeric Strings both
        // pass. For example (2, 101) is stored, while (2, 102) or (3, 100) returns -1 with nothing
        // saved.
        if (values.length < 2) {
            SinkLog.i(TAG, "setPreemptMode need more parameter");
            return -1;
        }
        SinkLog.i(TAG, "setPreemptMode mode: " + values[0]);
        Object object = values[0];
        Object object2 = values[1];
        if (object != null && TextUtils.isDigitsOnly(object.toString()) && object2 != null && TextUtils.isDigitsOnly(object2.toString())) {

            int mode = Integer.valueOf(object.toString());
            int mode2 = Integer.valueOf(object2.toString());

            // The first value must be 0, 1 or 2 and the second 100 or 101. Both values are saved
            // together or neither is.
            if ((mode == 0 || mode == 2 || mode == 1) && (mode2 == 100 || mode2 == 101)) {
                mPreference.setPreemptMode(mode, mode2);
                return 0;
            } else {
                SinkLog.w(TAG, "setPreemptMode values is Invalid");
                return -1;
            }
        } else {
            SinkLog.w(TAG, "setPreemptMode values is Invalid");
            return -1;
        }
    }

    /**
     * 设置授权模式方法
     */
    public int setAuthMode(Object... values) {
        SinkLog.i(TAG, "setAuthMode mode: " + values[0]);
        Object object = values[0];
        // Negative numbers fail the digits check because of the minus sign, so "-1" returns -1
        // before the switch.
        if (object == null || !TextUtils.isDigitsOnly(object.toString())) {
            return -1;
        }
        boolean isInvalid = false;
        int mode = Integer.valueOf(object.toString());
        switch (mode) {
            case 0:
            case 2:
                isInvalid = true;
                break;
            case 1:
                // Mode 1 counts only with a non-empty password in values[1]. Otherwise the mode is
                // left unchanged and -1 is returned. Modes 0 and 2 ignore any password.
                if (values.length > 1 && values[1] != null && !TextUtils.isEmpty(values[1].toString())) {
                    String password = values[1].toString();
                    isInvalid = true;
                    mPreference.setAuthPassword(password);
                }
                break;
            // Any other digit string, such as "3", leaves isInvalid false, so nothing is stored
            // and the call returns -1.
            default:
                break;
        }
        if (isInvalid) {
            mPreference.setAuthMode(mode);
            return 0;
        }
        return -1;
    }

    /**
     * 设置多语言方法
     */
    private int setLanguage(Object... values) {
        // Any digit string is stored as the language with no range check, and Resource.reload then
        // runs with the context.
        SinkLog.i(TAG, "setLanguage language: " + values[0]);
        Object object = values[0];
        if (object == null || !TextUtils.isDigitsOnly(object.toString())) {
            SinkLog.w(TAG, "setLanguage values is Invalid");
            return -1;
        }
        // Integer.valueOf can still throw on a digit string too long for an int; the digits check
        // only rules out signs and other characters.
        int language = Integer.valueOf(object.toString());
        mPreference.setLanguage(language);
        Resource.reload(mContext);
        return 0;
    }

    /**
     * 使用Lelink播放器方法
     */
    private int useLelinkPlayer(Object... values) {
        SinkLog.i(TAG, "useLelinkPlayer useLelinkPlayer: " + values[0]);
        Object object = values[0];
        int result = -1;
        if (object != null && object instanceof Boolean) {
            mPreference.setLelinkPlayer((boolean) object);
            // When the built-in player is not used, the reverse control gets the server listener
            // so that playback events still reach the app.
            if (!(boolean) object) {
                SinkLog.i(TAG, "useLelinkPlayer init mExternalReverseControl " + mSession.getReverseControl());
                mSession.getReverseControl().setServerListener(ServerTaskManager.getInstance().getServerListener());
            }
            result = 0;
        }
        // The player mode in values[1] is stored even when values[0] was invalid and the call
        // returns -1.
        if (values.length > 1) {
            Object o = values[1];
            if (o instanceof Integer) {
                int setInteger = Integer.valueOf(o.toString());
                mPreference.setLelinkPlayerMode(setInteger);
            }

        }
        return result;
    }


    // 设置播放器类型
    private int choosePlayer(Object... values) {
        // Any Integer is stored as the player type; there is no range check.
        SinkLog.i(TAG, "choosePlayer type: " + values[0]);
        Object object = values[0];
        if (object != null && object instanceof Integer) {
            mPreference.setPlayerType((int) object);
            return 0;
        } else {
            SinkLog.w(TAG, "choosePlayer values is Invalid");
            return -1;
        }
    }

    //设置镜像画面的显示模式
    public int setMirrorSurfaceType(Object... values) {
        // Accepts Integers 0 through 4. Other values and non-Integers return -1 without storing.
        SinkLog.i(TAG, "setMirrorSurfaceType value: " + values[0]);
        Integer setInteger = getObjValue(values[0], Integer.class);
        if (setInteger == null ||
                (setInteger != 0 && setInteger != 1 && setInteger != 2 && setInteger != 3 && setInteger != 4)) {
            return -1;
        }
        mPreference.setMirrorSurfaceType(setInteger);
        return 0;
    }

    //设置点播画面的显示模式
    public int setVideoSurfaceType(Object... values) {
        // Accepts Integers 0 through 3, one value fewer than the mirror surface type.
        SinkLog.i(TAG, "setVideoSurfaceType value: " + values[0]);
        Integer setInteger = getObjValue(values[0], Integer.class);
        if (setInteger == null ||
                (setInteger != 0 && setInteger != 1 && setInteger != 2 && setInteger != 3)) {
            return -1;
        }
        mPreference.setVideoSurfaceType(setInteger);
        return 0;
    }

    // 镜像时重置播放器
    private int resetPlayerWhenMirror(Object... values) {
        SinkLog.i(TAG, "resetPlayerWhenMirror resetPlayer: " + values[0]);
        Object object = values[0];
        if (object != null) {
            if (object instanceof Boolean) {
                // A Boolean maps to 1 or 0, and an Integer may be 0, 1 or 2. In both cases the
                // mirror reconfigure type is reloaded.
                mPreference.setResetPlayerWhenMirror((boolean) object ? 1 : 0);
                DeviceFeature.loadMirrorReconfigureType();
                return 0;
            }
            if (object instanceof Integer) {
                Integer setInteger = Integer.valueOf(object.toString());
                switch (setInteger) {
                    case 0:
                    case 1:
                    case 2:
                        mPreference.setResetPlayerWhenMirror(setInteger);
                        DeviceFeature.loadMirrorReconfigureType();
                        return 0;
                    default:
                        break;
                }
            }
        }
        // Null, other types and Integers outside 0 to 2 all end here with -1.
        SinkLog.w(TAG, "resetPlayerWhenMirror values is Invalid");
        return -1;
    }

    //设置反向控制
    private int setReverseControl(Object... values) {
        SinkLog.i(TAG, "setReverseControl reverseControl: " + values[0]);
        // When the cloud config is blocked, reverse control can neither be set nor removed.
        if (Session.getInstance().getCloudConfig().isBlocked()) {
            return -1;
        }
        // Null removes only the outside reverse control. The session's reverse control object
        // itself stays in place.
        Object object = values[0];
        if (object == null) {
            if (mSession.getReverseControl() != null) {
                mSession.getReverseControl().removeOutsideReverseControl();
            }
            return 0;
        }
        if (object instanceof IReverseControl) {
            mSession.getReverseControl().setOutsideReverseControl((IReverseControl) object);
            // An ad processor obtained earlier through getOption is attached to a newly set
            // reverse control as well.
            if (mOutsideADProcessor != null) {
                mSession.getReverseControl().setOutsideADProcessor(mOutsideADProcessor);
            }
            return 0;
        } else {
            SinkLog.w(TAG, "setReverseControl values is Invalid");
            return -1;
        }
    }

    //设置 服务 回调
    private int setServerListener(Object... values) {
        // Runs even when init failed, because setOption handles this code before the bridge check.
        // Null clears the listener on the ServerTaskManager singleton.
        SinkLog.i(TAG, "setServerListener serverListener: " + values[0]);
        Object object = values[0];
        if (object == null) {
            // The cast fixes the parameter type for the null argument.
            ServerTaskManager.getInstance().setServerListener((IServerListener) null);
            return 0;
        }
        if (object instanceof IServerListener) {
            ServerTaskManager.getInstance().setServerListener((IServerListener) object);
            return 0;
        } else {
            SinkLog.w(TAG, "serverListener values is Invalid");
            return -1;
        }
    }

    //设置二维码 回调
    private int setQRListener(Object... values) {
        // Null clears the listener without any notification. A non-IQRListener returns -1 and
        // keeps the previous listener.
        SinkLog.i(TAG, "setQRListener qrListener: " + values[0]);
        Object object = values[0];
        if (object == null) {
            mSession.qrListener = null;
            return 0;
        }
        if (object instanceof IQRListener) {
            mSession.qrListener = (IQRListener) object;
            // Setting a QR listener triggers a QR notification right away, so the new listener
            // receives the current code.
            CreateUtils.notifyQrReady(mContext);
            return 0;
        } else {
            SinkLog.w(TAG, "setQRListener values is Invalid");
            return -1;
        }
    }

    //设置低时延
    private int setLowLatency(Object... values) {
        SinkLog.i(TAG, "setLowLatency " + values[0]);
        int lowLatency = -1;
        // Only an Integer is accepted, so the unboxing below cannot throw. Valid values are -1, 0
        // and 1.
        if (values[0] instanceof Integer) {
            lowLatency = getObjValue(values[0], Integer.class);
        } else {
            return -1;
        }
        switch (lowLatency) {
            case -1:
            case 0:
            case 1:
                mPreference.setLowLatency(lowLatency);
                return 0;
            default:
                return -1;
        }
    }

    //设置dmp回调
    private int setDMPListener(Object... values) {
        SinkLog.i(TAG, "setDMPListener dmpListener: " + values[0]);
        Object object = values[0];
        if (object == null) {
            mDMPBridge.setDMPListener(null);
            return 0;
        }
        if (object instanceof OnDMPListener) {
            mDMPBridge.setDMPListener((OnDMPListener) object);
            return 0;
        } else {
            SinkLog.w(TAG, "setDMPListener values is Invalid");
            return -1;
        }
    }

    //控制获取投屏信息详情 开关
    private int setDetailCastInfoEnable(Object... values) {
        SinkLog.i(TAG, "setDetailCastInfoEnable value: " + values[0]);
        Integer setInteger = getObjValue(values[0], Integer.class);
        if (setInteger == null || (setInteger != 1 && setInteger != 0)) {
            return -1;
        }
        // The flag is both saved in the preferences and passed to the live Dispatcher.
        mPreference.setDetailCastInfo(setInteger);
        mDispatcher.setDetailCastInfo(setInteger);
        return 0;
    }

    // 授权码 回调
    private int setAuthCodeCallback(Object... values) {
        // Null clears the callback, and a non-IAuthCodeCallback returns -1 without touching the
        // current one.
        SinkLog.i(TAG, "setAuthCodeCallback value: " + values[0]);
        Object object = values[0];
        if (object == null) {
            mSession.authCodeCallback = null;
            return 0;
        } else if (object instanceof IAuthCodeCallback) {
            mSession.authCodeCallback = (IAuthCodeCallback) object;
            return 0;
        }
        SinkLog.w(TAG, "setAuthCodeCallback invalid input");
        return -1;
    }

    // 设置镜像解码模式
    private int setMirrorDecoder(Object... values) {
        SinkLog.i(TAG, "setMirrorDecoder value: " + values[0]);
        Object object = values[0];
        if (object instanceof Integer) {
            // Unboxing here cannot fail, because the instanceof check above rules out null. Values
            // other than 3 and 4 are stored without a device check.
            switch (getObjValue(object, Integer.class)) {
                case 3: // 海思
                    // Decoder 3 is accepted only if this system library exists on the device.
                    if (!new File("/system/lib/libskyplaymirror.so").exists()) {
                        SinkLog.w(TAG, "setMirrorDecoder invalid call, this device has no hisi so");
                        return -1;
                    }
                    break;
                case 4: // 全志
                    if (!DeviceFeature.isHappyPlayPackage(mContext)) {
                        SinkLog.w(TAG, "setMirrorDecoder invalid call, this device not support AllWinner decoder");
                        return -1;
                    }
                    break;
            }
            // Re-casts the same object, so the stored value is the Integer that passed the checks
            // above.
            mPreference.setMirrorDecoder(getObjValue(object, Integer.class));
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Any Integer is stored as the DLNA flag, with no range check.
     */
    private int setDLNAEnable(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_1 value: " + values[0]);
        Object object = values[0];
        if (object != null && object instanceof Integer) {
            mPreference.setDlnaEnable(Integer.valueOf(object.toString()));
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Only a String is accepted; an empty String is still stored.
     */
    private int setUPCInfo(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_2 value: " + values[0]);
        Object object = values[0];
        if (object != null && object instanceof String) {
            mPreference.setUpcInfo(object.toString());
            return 0;
        } else {
            return -1;
        }
    }

    private int setADEnable(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_3 value: " + values[0]);
        Object object = values[0];
        // Any Integer is stored, with no range check.
        if (object != null && object instanceof Integer) {
            mPreference.setAdEnable(Integer.valueOf(object.toString()));
            return 0;
        } else {
            return -1;
        }
    }

    private int setDataReportEnable(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_4 value: " + values[0]);
        Object object = values[0];
        if (object != null && object instanceof Integer) {
            mPreference.setDataReportEnable(Integer.valueOf(object.toString()));
            // The data report re-reads its switch right after the new flag is saved.
            SinkDataReport.getInstance().refreshSwitch();
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Null clears the snapshot listener, and a value of another type returns -1.
     */
    private int setSnapShotListener(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_5 value: " + values[0]);
        Object object = values[0];
        if (object == null) {
            mSession.snapShotListener = null;
            return 0;
        }
        if (object instanceof ISnapShotListener) {
            mSession.snapShotListener = (ISnapShotListener) object;
            return 0;
        }
        return -1;

    }

    // 是否启动mdnsd
    private int setMdnsEnable(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_6 value: " + values[0]);
        Integer setInteger = getObjValue(values[0], Integer.class);
        // Only 0 or 1 is stored.
        if (setInteger == null || (setInteger != 1 && setInteger != 0)) {
            return -1;
        }
        mPreference.setMdnsEnable(setInteger);
        return 0;
    }

    private int setCastPort(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_7 value: " + values[0]);
        Integer setInteger = getObjValue(values[0], Integer.class);
        // Any Integer is stored as the cast port, with no range check.
        if (setInteger != null) {
            mPreference.setCastPort(setInteger);
            return 0;
        }
        return -1;

    }

    // 设置投屏镜像帧数据接口
    private int setFrameCallback(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_8 value: " + values[0]);
        // Example: a single callback argument stores it, sets frame type 1001 and cache mode 2000,
        // and returns 0, leaving frame drop untouched. With a String as the first value, the same
        // defaults are written but the call returns -1.
        boolean init = false;
        if (values[0] == null) {
            mSession.frameCallback = null;
            init = true;
        } else {
            IFrameCallback callBack = getObjValue(values[0], IFrameCallback.class);
            if (callBack != null) {
                mSession.frameCallback = callBack;
                init = true;
            }
        }
        // An omitted frame type defaults to 1001. A type that is given but not 0, 1000 or 1001
        // leaves the stored value unchanged.
        if (values.length > 1) {
            SinkLog.i(TAG, "LEBO_OPTION_8 value 1: " + values[1]);
            Integer frameType = getObjValue(values[1], Integer.class);
            if (frameType != null &&
                    (frameType == 0 || frameType == 1001 || frameType == 1000)) {
                mPreference.setFrameType(frameType);
            }
        } else {
            mPreference.setFrameType(1001);
        }

        // An omitted cache mode defaults to 2000. A value other than 2000 or 2001 leaves the
        // stored value unchanged.
        if (values.length > 2) {
            SinkLog.i(TAG, "LEBO_OPTION_8 value 2: " + values[2]);
            Integer frameCacheMode = getObjValue(values[2], Integer.class);
            if (frameCacheMode != null &&
                    (frameCacheMode == 2000 || frameCacheMode == 2001)) {
                mPreference.setFrameCacheMode(frameCacheMode);
            }
        } else {
            mPreference.setFrameCacheMode(2000);
        }
        if (values.length > 3) {
            SinkLog.i(TAG, "LEBO_OPTION_8 value 3: " + values[3]);
            Object obj = values[3];
            if (obj instanceof Boolean) {
                mPreference.setFrameDropEnable((boolean) obj);
            }
        }

        // The return value reflects only the callback in values[0]. Frame type, cache mode and
        // drop settings are applied even when it returns -1.
        return init ? 0 : -1;

    }

    // 设置日志接口
    private int setLogCallback(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_9 value: " + values[0]);
        if (values[0] == null) {
            // The callback lives in a static field of APIConstants, so it is shared across the
            // process, not held per instance.
            APIConstants.sLogCallback = null;
            return 0;
        }
        ILogCallback callBack = getObjValue(values[0], ILogCallback.class);
        if (callBack != null) {
            APIConstants.sLogCallback = callBack;
            return 0;
        }
        return -1;
    }

    //设置投屏视频水印开关
    private int setVideoLogoEnable(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_10 value: " + values[0]);
        Integer setInteger = getObjValue(values[0], Integer.class);
        // Only 0 or 1 is stored.
        if (setInteger == null || (setInteger != 1 && setInteger != 0)) {
            return -1;
        }
        mPreference.setVideoLogoEnable(setInteger);
        return 0;
    }

    //设置镜像水印开关
    private int setMirrorLogoEnable(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_11 value: " + values[0]);
        Integer setInteger = getObjValue(values[0], Integer.class);
        // Only 0 or 1 is stored.
        if (setInteger == null || (setInteger != 1 && setInteger != 0)) {
            return -1;
        }
        mPreference.setMirrorLogoEnable(setInteger);
        return 0;
    }

    //设置权限模式
    private int setPermissionMode(Object... values) {
        // Permission mode, DID type, permission SN and back path are all refused while the upgrade
        // flag is set.
        if (DeviceFeature.isUpgradeFlagSet()) {
            return -1;
        }
        SinkLog.i(TAG, "LEBO_OPTION_12 value 0: " + values[0]);
        Integer setInteger = getObjValue(values[0], Integer.class);
        // A non-Integer value is ignored but still returns 0.
        if (setInteger != null) {
            mPreference.setPermissionMode(setInteger);
        }
        return 0;

    }

    private int setDidType(Object... values) {
        if (DeviceFeature.isUpgradeFlagSet()) {
            return -1;
        }
        SinkLog.i(TAG, "LEBO_OPTION_13 value 0: " + values[0]);
        Integer setInteger = getObjValue(values[0], Integer.class);
        // Same rule as the permission mode: a non-Integer is ignored but the call still returns 0.
        if (setInteger != null) {
            mPreference.setDidType(setInteger);
        }
        return 0;
    }

    /**
     * 设置 permissionSn
     *
     */
    private int setPermissionSN(Object... values) {
        if (DeviceFeature.isUpgradeFlagSet()) {
            return -1;
        }
        // Any value is stored through toString, with no format check.
        String setStr = values[0].toString();
        SinkLog.i(TAG, "LEBO_OPTION_14 value:" + setStr);
        mPreference.setPermissionSn(setStr);
        return 0;
    }

    private int setBackPath(Object... values) {
        if (DeviceFeature.isUpgradeFlagSet()) {
            return -1;
        }
        // Stored through toString, with no check that the path exists.
        String setStr = values[0].toString();
        SinkLog.i(TAG, "LEBO_OPTION_15 values[0]:" + setStr);
        mPreference.setBackPath(setStr);
        return 0;
    }


    // 启动投屏回调
    private int setICastReadyCallback(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_16 values[0]: " + values[0]);
        Object object = values[0];
        if (object == null) {
            mSession.castReadyCallback = null;
            return 0;
        }
        if (object instanceof ICastReadyCallback) {
            // The getObjValue cast repeats the instanceof check above, so it does not return null
            // here.
            ICastReadyCallback setObj = getObjValue(object, ICastReadyCallback.class);
            if (setObj != null) {
                mSession.castReadyCallback = setObj;
                return 0;
            }
        }
        return -1;
    }

    //设置音乐播放界面UI
    private int setMusicUI(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_17 " + values[0]);
        Integer setInteger = getObjValue(values[0], Integer.class);
        if (setInteger == null || (setInteger != 1 && setInteger != 0)) {
            return -1;
        }
        mPreference.setMusicUi(setInteger);
        return 0;
    }

    /**
     * 设置 appinfo
     *
     */
    public int setAppInfo(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_18 " + values[0]);
        Integer setInteger = getObjValue(values[0], Integer.class);
        // Only 0 or 1 is accepted.
        if (setInteger == null || (setInteger != 1 && setInteger != 0)) {
            return -1;
        }
        // Stored as the String "0" or "1", not as an int.
        mPreference.setAppInfo("" + setInteger);
        return 0;
    }

    /**
     * 设置 logo
     *
     */
    public int setLogo(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_19 " + values[0]);
        if (values[0] == null) {
            mPreference.setLogoPath(null);
        } else {
            // A non-String gives null from getObjValue, so it clears the path just as null does,
            // and the call still returns 0.
            String path = getObjValue(values[0], String.class);
            mPreference.setLogoPath(path);
        }
        return 0;
    }

    //设置PIN模式
    public int setPinMode(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_20 " + values[0]);
        Integer setInteger = getObjValue(values[0], Integer.class);
        // Valid PIN modes are 0, 1, 2 and 100.
        if (setInteger == null || (setInteger != 0 && setInteger != 1 && setInteger != 2 && setInteger != 100)) {
            return -1;
        }
        mPreference.setPinMode(setInteger);
        return 0;
    }

    public int setPinCallback(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_21 " + values[0]);
        PinCodeCreator pinCodeCreator = mSession.getPinCodeManager();
        // Clearing also releases the PIN creator. The creator may be null, and then only the
        // session field changes.
        if (values[0] == null) {
            mSession.pinCodeCallback = null;
            if (pinCodeCreator != null) {
                pinCodeCreator.release();
            }
        } else if (values[0] instanceof IPinCodeCallback) {
            mSession.pinCodeCallback = (IPinCodeCallback) values[0];
            if (pinCodeCreator != null) {
                // A new PIN is generated right away with the current error count, so the callback
                // gets a code without waiting.
                pinCodeCreator.createPinCode(mContext, mSession.errorCount);
            }
        } else {
            return -1;
        }
        return 0;
    }

    public int setVideoSetting(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_22 " + values[0]);
        Integer setInteger = getObjValue(values[0], Integer.class);
        if (setInteger == null) {
            return -1;
        }
        // 0 enables video and audio, 1 video only, 2 audio only, and 3 neither.
        switch (setInteger) {
            case 0:
                mPreference.setVideoFlag(1);
                mPreference.setAudioFlag(1);
                break;
            case 1:
                mPreference.setVideoFlag(1);
                mPreference.setAudioFlag(0);
                break;
            case 2:
                mPreference.setVideoFlag(0);
                mPreference.setAudioFlag(1);
                break;
            case 3:
                mPreference.setVideoFlag(0);
                mPreference.setAudioFlag(0);
                break;
            default:
                return -1;
        }
        return 0;

    }

    // 设置aliasName
    private int setDlnaName(Object... values) {
        // Any non-null value is stored as its string form; null returns -1.
        SinkLog.i(TAG, "LEBO_OPTION_23 " + values[0]);
        Object object = values[0];
        if (object != null) {
            mPreference.setDlnaName(object.toString());
            SinkLog.i(TAG, "setAliasName aliasName: " + object);
            return 0;
        } else {
            SinkLog.w(TAG, "setAliasName values is Invalid");
            return -1;
        }
    }

    /**
     * 设置透传回调
     */
    private int setPassCallback(Object... values) {
        // Null clears the pass callback, and a value of another type returns -1.
        SinkLog.i(TAG, "LEBO_OPTION_24 value: " + values[0]);
        Object object = values[0];
        if (object == null) {
            mSession.passCallback = null;
            return 0;
        } else if (object instanceof IPassCallback) {
            mSession.passCallback = (IPassCallback) object;
            return 0;
        }
        return -1;
    }


    private int setSockTimeOut(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_52 value:" + values[0]);
        Object object = values[0];
        if (object instanceof Integer) {
            // There is no range check, so zero or negative Integers are stored as they are.
            int timeOut = getObjValue(values[0], Integer.class);
            mPreference.setSockTimeOut(timeOut);
            return 0;
        }
        SinkLog.w(TAG, "setSockTimeOut values is Invalid");
        return -1;
    }

    /**
     * Null clears the URL and returns 0 without calling CloudUrls.refresh. Otherwise the value
     * must be a String starting with "http". Only the last character is dropped when it is "/", so
     * a URL ending in "//" keeps one slash.
     */
    private int setConferenceServerUrl(Object[] values) {
        SinkLog.i(TAG, "LEBO_OPTION_26 value: " + values[0]);
        Object object = values[0];
        if (object == null) {
            CloudUrls.serverUrl = null;
            return 0;
        }
        if (object instanceof String) {
            String url = object.toString();
            if (url.startsWith("http")) {
                if (url.endsWith("/")) {
                    CloudUrls.serverUrl = url.substring(0, url.lastIndexOf("/"));
                } else {
                    CloudUrls.serverUrl = url;
                }
                CloudUrls.refresh();
                return 0;
            }
        }
        return -1;
    }

    /**
     * Null clears the conference callback, and a value of another type returns -1.
     */
    private int setConferenceCallback(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_27 value: " + values[0]);
        Object object = values[0];
        if (object == null) {
            mSession.conferenceCallback = null;
            return 0;
        } else if (object instanceof IConferenceCallback) {
            mSession.conferenceCallback = (IConferenceCallback) object;
            return 0;
        }
        return -1;
    }


    /**
     * Null clears the business callback, and a value of another type returns -1.
     */
    private int setBusinessCallback(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_30 value: " + values[0]);
        Object object = values[0];
        if (object == null) {
            mSession.businessCallback = null;
            return 0;
        } else if (object instanceof IBusinessCallback) {
            mSession.businessCallback = (IBusinessCallback) object;
            return 0;
        }
        return -1;
    }

    /**
     * Null clears the connect parameter callback, and a value of another type returns -1.
     */
    private int setConnectParameterCallback(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_31 value: " + values[0]);
        Object object = values[0];
        if (object == null) {
            mSession.connectParameterCallback = null;
            return 0;
        }
        if (object instanceof IConnectParameterCallback) {
            mSession.connectParameterCallback = (IConnectParameterCallback) object;
            return 0;
        }
        return -1;
    }

    private int setMultipleSpeedEnable(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_33 value: " + values[0]);
        Object object = values[0];
        // Any Integer is stored, with no range check.
        if (object instanceof Integer) {
            mPreference.setMultipleSpeedEnable(getObjValue(object, Integer.class));
            return 0;
        }
        return -1;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private int setConferenceMediaProjection(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_34 value: " + values[0]);
        // MediaProjection needs API 21 (Lollipop). Older devices return -1 before the object is
        // touched.
        if (Build.VERSION.SDK_INT < 21) {
            SinkLog.i(TAG, "setConferenceMediaProjection sdk int less than 21:" + Build.VERSION.SDK_INT);
            return -1;
        }
        Object object = values[0];
        if (object == null) {
            // The cast fixes the parameter type for the null argument.
            mSession.setMediaProjection((MediaProjection) null);
            return 0;
        }
        if (object instanceof MediaProjection) {
            mSession.setMediaProjection((MediaProjection) object);
            return 0;
        }
        return -1;
    }

    private int setMouseListener(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_35 value: " + values[0]);
        // Follows the same pattern as setFrameCallback without the extra values: null clears and
        // returns 0, and a wrong type returns -1 and keeps the old listener.
        boolean init = false;
        if (values[0] == null) {
            mSession.mouseListener = null;
            init = true;
        } else {
            IMouseListener callBack = getObjValue(values[0], IMouseListener.class);
            if (callBack != null) {
                mSession.mouseListener = callBack;
                init = true;
            }
        }
        return init ? 0 : -1;
    }

    private int setFpsListener(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_36 value: " + values[0]);
        // Same pattern as the mouse listener: null clears, a wrong type returns -1.
        boolean init = false;
        if (values[0] == null) {
            mSession.fpsListener = null;
            init = true;
        } else {
            IFpsListener callBack = getObjValue(values[0], IFpsListener.class);
            if (callBack != null) {
                mSession.fpsListener = callBack;
                init = true;
            }
        }
        return init ? 0 : -1;
    }

    private int showHarassMenu(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_37 value:" + values[0]);
        // Only Integer 0 or 1 is stored; other Integers and non-Integers return -1.
        if (values[0] instanceof Integer) {
            int state = getObjValue(values[0], Integer.class);
            if (state == 0 || state == 1) {
                mPreference.setHarassMenu(state);
                return 0;
            }
        }
        return -1;
    }

    private int setCustomerId(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_39 value:" + values[0]);
        Object object = values[0];
        // Any non-null value is stored as its string form.
        if (object != null) {
            mPreference.setCustomerId(object.toString());
            SinkLog.i(TAG, "setCustomerId customerId: " + object);
            return 0;
        } else {
            SinkLog.w(TAG, "setCustomerId values is Invalid");
            return -1;
        }
    }

    private int setDLNABroadCastInterval(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_40 values:" + values[0]);
        Object object = values[0];
        if (object instanceof Integer) {
            int interval = getObjValue(object, Integer.class);
            // Zero and negative intervals are rejected.
            if (interval > 0) {
                mPreference.setDlnaBroadcastInterval(interval);
                return 0;
            }
        }
        return -1;
    }

    private int setVolumeCallback(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_41 values:" + values[0]);
        Object object = values[0];
        if (object == null) {
            // The callback is stored on the session's VolumeControl, not on the session itself.
            mSession.getVolumeControl().volumeCallback = null;
            return 0;
        }
        if (object instanceof IVolumeCallback) {
            mSession.getVolumeControl().volumeCallback = (IVolumeCallback) object;
            return 0;
        }
        return -1;
    }

    private int showSkyworthDongle4KVideo(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_42 value:" + values[0]);
        // Only Integer 0 or 1 is stored; other values return -1.
        if (values[0] instanceof Integer) {
            int state = getObjValue(values[0], Integer.class);
            if (state == 0 || state == 1) {
                mPreference.setSkyworthDongle4k(state);
                return 0;
            }
        }
        return -1;
    }

    private int setCustomerSetting(Object[] values) {
        SinkLog.i(TAG, "LEBO_OPTION_43 value:" + values[0]);
        Object object = values[0];
        // Null fails the instanceof check and returns -1, so the custom setting cannot be cleared
        // through this option.
        if (object instanceof CustomSetting) {
            Session.getInstance().setCustomSetting((CustomSetting) object);
            return 0;
        }
        return -1;
    }

    private int enableCHFeature(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_44 value:" + values[0]);
        int type = -1;
        if (values[0] instanceof Integer) {
            type = getObjValue(values[0], Integer.class);
        } else {
            return -1;
        }
        // Any value other than 1, including 0 or unexpected numbers, turns the feature and its log
        // reporting off. The raw value is still stored.
        if (type == 1) {
            SinkConfig.chFeatureEnabled = true;
            SinkConfig.chFeatureExtra = true;
            ReportInfo.enableLog();
        } else {
            SinkConfig.chFeatureEnabled = false;
            SinkConfig.chFeatureExtra = false;
            ReportInfo.disableLog();
        }
        mPreference.setChFeature(type);
        return 0;
    }

    private int setDirectionListener(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_46 value:" + values[0]);
        Object object = values[0];
        if (object == null) {
            mSession.directionListener = null;
            return 0;
        }
        if (object instanceof IDirectionListener) {
            mSession.directionListener = (IDirectionListener) object;
            if (mSession.getCustomSetting() != null) {
                // A direction QR notification is sent only when a CustomSetting already exists.
                CreateUtils.notifyDirectionQrReady(mContext);
            }
            return 0;
        } else {
            SinkLog.w(TAG, "setDirectionListener values is Invalid");
            return -1;
        }
    }

    private int setPinCodeSetting(Object[] values) {
        SinkLog.i(TAG, "LEBO_OPTION_48 value:" + values[0]);
        Object object = values[0];
        if (object == null) {
            // Clearing the setting leaves the stored PIN show type as it was.
            Session.getInstance().setPinCodeSetting(null);
            return 0;
        }
        if (object instanceof PinCodeSetting) {
            Session.getInstance().setPinCodeSetting((PinCodeSetting) object);
            // The show type is also saved, so it survives beyond the in-memory session setting.
            mPreference.setPinShowType(((PinCodeSetting) object).showType);
            return 0;
        } else {
            return -1;
        }
    }

    private int setSurfaceViewShowCallback(Object... values) {
        // Null clears the callback, and a value of another type returns -1.
        SinkLog.i(TAG, "LEBO_OPTION_49 value: " + values[0]);
        Object object = values[0];
        if (object == null) {
            mSession.surfaceViewShowCallback = null;
            return 0;
        } else if (object instanceof ISurfaceViewShowCallback) {
            mSession.surfaceViewShowCallback = (ISurfaceViewShowCallback) object;
            return 0;
        }
        return -1;
    }

    private int loginVipAuth(Object[] values) {
        SinkLog.i(TAG, "LEBO_OPTION_51 value:" + values[0]);
        VipAuthSetting vipAuthSetting = (VipAuthSetting) values[0];
        if (vipAuthSetting == null) {
            return -1;
        }
        // Both ssid and uuid empty clears the VIP auth, and both present logs in. If only one is
        // set, nothing changes and the call returns -1.
        if (TextUtils.isEmpty(vipAuthSetting.ssid) && TextUtils.isEmpty(vipAuthSetting.uuid)) {
            //清除鉴权信息
            Session.getInstance().getVipAuthSdk().clearAuth();
            return 0;
        } else if (!TextUtils.isEmpty(vipAuthSetting.uuid) && !TextUtils.isEmpty(vipAuthSetting.ssid)) {
            Session.getInstance().getVipAuthSdk().login(vipAuthSetting);
            return 0;
        }
        return -1;
    }

    private int setMirrorLoadingEnable(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_55 value:" + values[0]);
        // Any Integer is stored, with no range check.
        if (values[0] instanceof Integer) {
            int type = getObjValue(values[0], Integer.class);
            mPreference.setMirrorLoadingEnable(type);
            return 0;
        } else {
            SinkLog.w(TAG, "setMirrorLoadingEnable values is Invalid");
            return -1;
        }
    }

    private int setActivityCallback(Object... values) {
        // Null clears the player activity callback, and a value of another type returns -1.
        SinkLog.i(TAG, "LEBO_OPTION_57 value:" + values[0]);
        Object object = values[0];
        if (object == null) {
            mSession.playerActivityCallback = null;
            return 0;
        }
        if (object instanceof IPlayerActivityCallback) {
            mSession.playerActivityCallback = (IPlayerActivityCallback) object;
            return 0;
        } else {
            return -1;
        }
    }

    private int setServerPorts(Object... values) {
        // With no values at all, the custom port setting is cleared. This branch cannot be reached
        // through setOption, which rejects empty values first.
        if (values == null || values.length <= 0) {
            mPreference.setServerPorts(null);
            return 0;
        }
        SinkLog.i(TAG, "LEBO_OPTION_60 value:" + values[0]);
        Object object = values[0];
        // Example: "10000-10100" passes both checks, is stored exactly as given and returns 0.
        if (object instanceof String) {
            String str = object.toString();
            if (str.contains("-")) {
                // Exactly one dash is needed. "1-2-3" splits into three parts, skips the inner
                // branch and falls through to the final rejection below.
                String[] split = str.split("-");
                if (split != null && split.length == 2) {
                    int startPort = Integer.valueOf(split[0]);
                    int endPort = Integer.valueOf(split[1]);
                    // A reversed range such as "100-50" gives a negative difference and is also
                    // rejected by the width check below.
                    if (startPort < 0 || endPort < 0) {
                        SinkLog.w(TAG, "LEBO_OPTION_60 invalid call");
                        return -1;
                    }
                    // At least 30 ports are required. For example, "10000-10029" (30 ports) is
                    // accepted and "10000-10028" (29) is rejected.
                    if (endPort - startPort < 29) {
                        SinkLog.w(TAG, "LEBO_OPTION_60 invalid call");
                        return -1;
                    }
                    mPreference.setServerPorts(str);
                    // After a valid port setting is saved, the thread util is asked to act on it.
                    Session.getInstance().getThreadUtil().post();
                    return 0;
                }
            } else {
                SinkLog.w(TAG, "LEBO_OPTION_60 invalid call");
                return -1;
            }
        } else if (object instanceof int[]) {
            int[] array = (int[]) object;
            // The int[] form is stored comma-joined with a trailing comma: {1,2} becomes "1,2,".
            // It needs at least 30 entries, the same minimum as the range form.
            if (array.length < 30) {
                SinkLog.w(TAG, "LEBO_OPTION_60 invalid call");
                return -1;
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < array.length; i++) {
                // Example: thirty ports 9000 through 9029 are stored as "9000,9001,...,9029," with
                // a comma after each entry.
                sb.append(array[i]).append(",");
            }
            mPreference.setServerPorts(sb.toString());
            Session.getInstance().getThreadUtil().post();
            return 0;
        } else {
            SinkLog.w(TAG, "LEBO_OPTION_60 invalid call");
            return -1;
        }
        SinkLog.w(TAG, "LEBO_OPTION_60 invalid call");
        return -1;
    }

    // 多路控制回调
    private int setMultipleReverseControl(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_63 value:" + values[0]);
        Object object = values[0];
        // Null clears the target on the session's multiple reverse control; the control itself
        // stays.
        if (object == null) {
            mSession.getMultipleReverseControl().setTarget(null);
            return 0;
        } else if (object instanceof IMultipleReverseControl) {
            mSession.getMultipleReverseControl().setTarget((IMultipleReverseControl) object);
            return 0;
        }
        return -1;
    }

    // 新多路开启
    private int setMultipleEnable(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_64 value:" + values[0]);
        // Only Integer 0 or 1 is stored.
        if (values[0] instanceof Integer) {
            int type = getObjValue(values[0], Integer.class);
            if (type == 0 || type == 1) {
                mPreference.setMultipleEnable(type);
                return 0;
            }
        }
        return -1;
    }

    private int setLelinkFpEnable(Object[] values) {
        SinkLog.i(TAG, "LEBO_OPTION_66 value: " + values[0]);
        Object object = values[0];
        // Any Integer is stored, with no range check.
        if (object != null && object instanceof Integer) {
            int type = Integer.valueOf(object.toString());
            mPreference.setLelinkFpEnable(type);
            return 0;
        } else {
            return -1;
        }
    }

    private int setPreId(Object... values) {
        // Any non-null value is stored as its string form.
        Object object = values[0];
        if (object != null) {
            mPreference.setPreId(object.toString());
            SinkLog.i(TAG, "setPreId preId: " + object);
            return 0;
        } else {
            SinkLog.w(TAG, "setPreIds values is Invalid");
            return -1;
        }
    }

    private int setCustomLaunch(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_80 value:" + values[0]);
        // Any Integer is stored, with no range check.
        if (values[0] instanceof Integer) {
            int status = getObjValue(values[0], Integer.class);
            mPreference.setCustomLaunch(status);
            return 0;
        }
        SinkLog.w(TAG, "setCustomLaunch values is Invalid");
        return -1;
    }

    private int setHisenseSystemFlag(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_81 value:" + values[0]);
        if (values[0] instanceof Integer) {
            int status = getObjValue(values[0], Integer.class);
            mPreference.setHisenseSystemFlag(status);
            // Only 1 marks the Hisense system. Any other Integer is stored and clears the status.
            DeviceFeature.setHisenseStatus(status == 1);
            return 0;
        }
        SinkLog.w(TAG, "setHisenseSystemFlag values is Invalid");
        return -1;
    }

    private Object setPlayInfoCallBack(Object... values) {
        SinkLog.i(TAG, "setPlayInfoCallBack LEBO_OPTION_87 value: " + values[0]);
        // Null clears the play info callback, and a value of another type returns -1.
        Object o = values[0];
        if (o == null) {
            mSession.playInfoCallback = null;
            return 0;
        }
        if (!(o instanceof IPlayInfoCallBack)) {
            return -1;
        }
        IPlayInfoCallBack setObj = (IPlayInfoCallBack) o;
        mSession.playInfoCallback = setObj;
        return 0;
    }

    private int setCastLagCallback(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_58 value:" + values[0]);
        // Null clears the lag callback, and a value of another type returns -1 and keeps the old
        // one.
        Object object = values[0];
        if (object == null) {
            mSession.castLagCallback = null;
            return 0;
        }
        if (object instanceof ICastLagCallback) {
            mSession.castLagCallback = (ICastLagCallback) object;
            return 0;
        } else {
            SinkLog.w(TAG, "setCastLagCallback values is Invalid");
            return -1;
        }
    }

    private int setDidData(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_59 value:" + values[0]);
        // Any non-null value is stored as its string form.
        Object object = values[0];
        if (object != null) {
            mPreference.setDidData(object.toString());
            SinkLog.i(TAG, "setDidData Did: " + object);
            return 0;
        } else {
            SinkLog.w(TAG, "setDidData values is Invalid");
            return -1;
        }
    }

    //设置小程序二维码监听
    private int setMiniProgramQRListener(Object... values) {
        SinkLog.i(TAG, "setMiniProgramQRListener miniProgrameQRListener: " + values[0]);
        Object object = values[0];
        if (object == null) {
            mSession.miniProgramQRListener = null;
            return 0;
        }
        if (object instanceof IMiniProgramQRListener) {
            mSession.miniProgramQRListener = (IMiniProgramQRListener) object;
            // As with the QR listener, a new listener gets a mini-program QR notification right
            // away.
            CreateUtils.notifyMiniProgramQrReady(mContext);
            return 0;
        } else {
            SinkLog.w(TAG, "setMiniProgramQRListener values is Invalid");
            return -1;
        }
    }

    // 镜像时是否显示来源设备信息
    private int setMirrorSourceDeviceInfoShow(Object... values) {
        Object object = values[0];
        SinkLog.i(TAG, "setMirrorSourceDeviceInfoShow logoHide: " + object);
        // Any Integer is stored, with no range check.
        if (object != null && object instanceof Integer) {
            mPreference.setMirrorSourceDeviceInfo((int) object);
            return 0;
        } else {
            SinkLog.w(TAG, "setMirrorSourceDeviceInfoShow values is Invalid");
            return -1;
        }
    }

    //兼容新旧投屏协议协助
    private int setLelinkFpAssistant(Object... values) {
        Object object = values[0];
        SinkLog.i(TAG, "setLelinkFpAssistant status: " + object);
        // Any Integer is stored, with no range check.
        if (object != null && object instanceof Integer) {
            mPreference.setLelinkFpAssistant((int) object);
            return 0;
        } else {
            SinkLog.w(TAG, "setLelinkFpAssistant values is Invalid");
            return -1;
        }
    }

    // log 采集开关
    private int setLogCollect(Object... values) {
        SinkLog.i(TAG, "setLogCollect " + values[0]);
        Integer setInteger = getObjValue(values[0], Integer.class);
        if (setInteger == null || (setInteger != 0 && setInteger != 1)) {
            return -1;
        }
        mPreference.setLogCollect(setInteger);
        // Switching collection off stops the log writer right away. Switching it on starts the
        // writer with the current context.
        if (setInteger == 0) {
            SinkLog.disableLogWriter();
        } else {
            SinkLog.enableLogWriter(mContext);
        }
        return 0;
    }

    /**
     * Class.cast returns null for a null value and throws ClassCastException for another type.
     * That exception turns into null here, so callers treat "absent" and "wrong type" the same.
     * Only the exact boxed type is accepted: a Long is not an Integer.
     */
    private <T> T getObjValue(Object value, Class<T> className) {
        T obj = null;
        try {
            obj = className.cast(value);
        } catch (Exception e) {
            SinkLog.w(TAG, "getObjValue failed " + e);
            return null;
        }
        return obj;
    }

    /**
     * Unlike setOption, neither the values nor mBridge are checked here. Codes 65558 and 65559 are
     * answered directly, and all others go through getPrivateOption's feature check.
     */
    public Object getOption(int type, Object... values) {
        SinkLog.i(TAG, "getOption option: " + SinkUtils.getOptionName(type));
        if (type == 65558) {
            if (Session.getInstance().getCloudConfig().isBlocked()) {
                return -1;
            }
            // The ad processor created by option 393253 is attached again each time the active
            // control is fetched, so a control created later also gets it.
            if (mOutsideADProcessor != null && mSession.getActiveControl() != null) {
                mSession.getActiveControl().setOutsideADProcessor(mOutsideADProcessor);
            }
            // Returns the active control as the session holds it, which can be null.
            return mSession.getActiveControl();
        }
        if (type == 65559) {
            // The server info is built from the context on every call.
            return CreateUtils.getServerInfo(mContext);
        }
        return getPrivateOption(type, values);
    }

    /**
     * Returns the Integer -1 for disabled features and unknown codes. Callers get either -1 or an
     * object of another type, so they must check the result's type before casting.
     */
    private Object getPrivateOption(int type, Object[] values) {
        if (!mConfig.isFeatureEnabled(type)) {
            SinkLog.w(TAG, "getOption 2 invalid feature");
            return -1;
        }
        switch (type) {
            case 393253:
                if (Session.getInstance().getCloudConfig().isBlocked()) {
                    return -1;
                }
                // Each call makes a new ad processor and replaces the previous one on both
                // controls.
                mOutsideADProcessor = new OutsideADProcessor();
                if (mSession.getActiveControl() != null) {
                    mSession.getActiveControl().setOutsideADProcessor(mOutsideADProcessor);
                }
                if (mSession.getReverseControl() != null) {
                    mSession.getReverseControl().setOutsideADProcessor(mOutsideADProcessor);
                }
                return mOutsideADProcessor;
            case 393256:
                // Returns the eventInfo field of the session's current sink status.
                return mSession.getSinkStatus().eventInfo;
            case 393266:
                SinkLog.i(TAG, "LEBO_OPTION_32 ");
                // The feature is checked a second time, through the SinkConfig singleton rather
                // than mConfig.
                if (!SinkConfig.getInstance().isFeatureEnabled(393266)) {
                    return -1;
                }
                return mSession.getPlayerActiveControl();
            case 393287:
                if (mSession.getCustomSetting() == null) {
                    return -1;
                }
                // The broadcast IP list is available only once a CustomSetting has been set on the
                // session.
                return mBridge.getBroadcastIpList();
            case 393296:
                if (mOutsideSurfaceControl == null) {
                    mOutsideSurfaceControl = new OutsideSurfaceControl();
                }
                return mOutsideSurfaceControl;
            case 393313:
                return mSession.getMultipleActiveControl();
            case 393314:
                return mSession.getMultipleLoader();
            case 393319:
                // The rotate control is created once. Toast gravity is set only on that first
                // creation.
                if (mRotateControl == null) {
                    mRotateControl = new OutsideRotateControl();
                    SinkToastUtil.setGravity(2);
                }
                return mRotateControl;
            case 393328:
                return getRotationInfo();
            case 393334: {
                Conference conference = Session.getInstance().getConference();
                // Returns a Boolean when a conference exists. Otherwise it falls through to -1.
                if (conference != null) {
                    return conference.hasRemoteDevice();
                }
                break;
            }
            case 393347:
                // Returns the business helper's state as reported by the session.
                return Session.getInstance().getBusinessHelper().getBusinessState();
            case 393350:
                return MirrorEntrance.getInstance().getDingCastCode();
            case 393361:
                return mSession.getUsbEntrance();
            case 393472:
                // queryDeviceList always returns a List, even for bad parameters.
                return queryDeviceList(values);
            default:
                break;
        }
        SinkLog.i(TAG, "getOption invalid option");
        return -1;

    }

    /**
     * Returns null, not -1, when the session has no animation.
     */
    private RotationInfo getRotationInfo() {
        SinkLog.i(TAG, "getRotationInfo");
        if (Session.getInstance().animation != null) {
            return Session.getInstance().animation.getRotationInfo();
        } else {
            SinkLog.w(TAG, "getRotationInfo values is Invalid");
            return null;
        }

    }

    @Override
    public Object performAction(int action, Object... values) {
        SinkLog.i(TAG, "performAction action: " + SinkUtils.getActionName(action));
        // When the native library check failed in init, every action is refused here before the
        // bridge check. The server listener gets error 40000 and the call returns 0, not -1.
        if (!isSoCheckSuccess) {
            SinkLog.e(TAG, "no crash,ACTION_STARTSERVER ignore, so check failed");
            ServerTaskManager.getInstance().onError(0, 40000, -1);
            return 0;
        }
        if (mBridge == null) {
            SinkLog.w(TAG, "performAction return  mBridge is null");
            return -1;
        }
        // The codes in this switch need no feature check. Any code not listed goes to
        // performPrivateAction, which checks mConfig first.
        switch (action) {
            case 4097:
                return publishService(values);
            case 4098:
                // No usable MAC was found during init. The start is postponed: the retry counter
                // is reset and any pending check is removed before a new one is queued, so
                // repeated start calls never stack more than one WHAT_CHECK_MAC message (delay
                // INTERVAL_CHECK_MAC, 1000 ms).
                if (!hasValidMac) {
                    SinkLog.e(TAG, "no crash,ACTION_STARTSERVER wait mac");
                    mMacCheckCount = 0;
                    mHandler.removeMessages(WHAT_CHECK_MAC);
                    mHandler.sendEmptyMessageDelayed(WHAT_CHECK_MAC, INTERVAL_CHECK_MAC);
                    return 0;
                }
                return startServer();
            case 4099:
                // Stopping cancels a pending MAC wait, so a delayed start cannot fire after the
                // stop.
                if (mHandler != null) {
                    mHandler.removeMessages(WHAT_CHECK_MAC);
                }
                // The monitor is stopped before stopServer runs, and the pending MAC check has
                // already been removed.
                Session.getInstance().getMonitor().stop();
                return stopServer();
            case 4100:
                return changeDeviceName(values);
            case 4101:
                return changeAuthMode(values);

            case 8193:
                return startDMP();
            case 8194:
                return stopDMP();
            case 8195:
                return searchDMP();
            case 8196:
                return browseDevice(values);
            case 8197:
                return browseFolder(values);
            case 8198:
                return lunchUserManager(values);
            case 8208:
                return startUploadLog(values);
        }
        return performPrivateAction(action, values);

    }

    /**
     * Every action here first has to pass mConfig.isFeatureEnabled. 24580 and 24581 share
     * sendPassData, which branches on the code.
     */
    private Object performPrivateAction(int action, Object... values) {
        SinkLog.i(TAG, "performAction 2 action: " + SinkUtils.getActionName(action));
        if (!mConfig.isFeatureEnabled(action)) {
            SinkLog.w(TAG, "performAction 2 " + SinkUtils.parseHexAsDecimal(action) + " invalid feature");
            return -1;
        }
        switch (action) {
            case 24577:
                return snapShot();
            case 24578:
                return stopPlayer();
            case 24579:
                return refreshPinCode();
            case 24580:  // 发送数据
            case 24581:
                return sendPassData(action, values);
            case 24582:
                return reportConferenceUpdateState(values);
            case 24583:
                return pauseMirror(values);
            case 24584:
                return refreshDirectionQR();
            case 24585:
                return deleteDirectionIp(values);
            case 24592:
                return cleanDirectionIplist();
            case 24593:
                return refreshConferencePinCode(values);
            case 24594:
                return closeConferenceRemoteDeivce(values);
            case 24596:
                return addDirectionIp(values);
            case 24597:
                return lunchDeviceLimit();
            case 24598:
                return MirrorEntrance.getInstance().enterDingModel();
            case 24599:
                return MirrorEntrance.getInstance().quitDingModel();
            case 24601:
                return deleteDevice(values);
            case 24608:
                return updateDevice(values);
            case 24609:
                return addDevice(values);
            default:
                SinkLog.i(TAG, "performAction 2 invalid action");
                return -1;
        }
    }

    private int addDevice(Object[] values) {
        if (values == null || values.length < 1) {
            SinkLog.i(TAG, "addDevice need more params");
            return -1;
        }
        // Needs a PreemptInfo as the first value; null or another type returns -1.
        PreemptInfo bean = getObjValue(values[0], PreemptInfo.class);
        SinkLog.i(TAG, "addDevice bean:" + bean);
        if (bean == null) {
            SinkLog.i(TAG, "addDevice invalid param");
            return -1;
        }
        PreemptSaver.getInstance(mContext).addDevice(bean);
        return 0;
    }

    private int updateDevice(Object[] values) {
        if (values == null || values.length < 2) {
            SinkLog.i(TAG, "updateDevice need more params");
            return -1;
        }
        PreemptInfo bean = getObjValue(values[0], PreemptInfo.class);
        Integer listType = getObjValue(values[1], Integer.class);
        SinkLog.i(TAG, "updateDevice bean:" + bean);
        SinkLog.i(TAG, "updateDevice listType:" + listType);
        if (bean == null || listType == null) {
            SinkLog.i(TAG, "updateDevice invalid param");
            return -1;
        }
        // Update and delete go through the cached bean for the given PreemptInfo. Add stores the
        // PreemptInfo as given.
        PreemptSaver.getInstance(mContext).updateDevice(CachedPreemptBean.get(bean), listType);
        return 0;
    }

    private int deleteDevice(Object[] values) {
        if (values == null || values.length < 1) {
            SinkLog.i(TAG, "deleteDevice need more params");
            return -1;
        }
        // Needs a PreemptInfo; null or another type returns -1 and nothing is deleted.
        PreemptInfo bean = getObjValue(values[0], PreemptInfo.class);
        SinkLog.i(TAG, "deleteDevice bean:" + bean);
        if (bean == null) {
            SinkLog.i(TAG, "deleteDevice invalid param");
            return -1;
        }
        PreemptSaver.getInstance(mContext).deleteDevice(CachedPreemptBean.get(bean));
        return 0;
    }

    private Object queryDeviceList(Object[] values) {
        List<Object> result;
        // Bad parameters give an empty list rather than -1, so callers always get a List.
        if (values == null || values.length < 2) {
            SinkLog.i(TAG, "queryDeviceList need more params");
            result = new ArrayList<>();
            return result;
        }
        Integer netType = getObjValue(values[0], Integer.class);
        Integer listType = getObjValue(values[1], Integer.class);
        SinkLog.i(TAG, "queryDeviceList netType:" + netType);
        SinkLog.i(TAG, "queryDeviceList listType:" + listType);
        if (netType == null || listType == null) {
            SinkLog.i(TAG, "queryDeviceList invalid param");
            result = new ArrayList<>();
            return result;
        }
        // PreemptSaver is queried by net type, and the list type is then matched here. For example
        // netType 100 with listType 1 keeps only the rows returned for 100 whose listType is 1.
        List<CachedPreemptBean> tempList = PreemptSaver.getInstance(mContext).queryDevices(netType);
        result = new ArrayList<>();
        // Null rows are skipped. Only rows of the requested list type are kept, and copies are
        // returned so callers cannot change the cached beans.
        for (CachedPreemptBean dbBean : tempList) {
            if (dbBean == null) {
                continue;
            }
            if (dbBean.listType == listType) {
                result.add(dbBean.copy());
            }
        }
        return result;
    }

    private int publishService(Object... values) {
        SinkLog.w(TAG, "publishService");
        // Example: (1, param) calls mBridge.publishService(1, param) and returns its result. ("x",
        // param) or a single value returns -1.
        if (values.length >= 2) {
            Object object = values[0];
            Object object2 = values[1];
            // The first value must be all digits and the second a PublishParameter, or nothing is
            // published.
            if (object != null && TextUtils.isDigitsOnly(object.toString()) && object2 != null && object2 instanceof PublishParameter) {
                return mBridge.publishService(Integer.valueOf(object.toString()), (PublishParameter) object2);
            }
        }
        SinkLog.w(TAG, "publishService values is Invalid");
        return -1;
    }

    // 日志上传接口
    private Object startUploadLog(Object... values) {
        SinkLog.i(TAG, "startUploadLog");
        // The upload runs asynchronously, and this method returns -1 whether or not a task was
        // queued.
        if (values[0] != null && values[0] instanceof UploadLogBean) {
            UploadLogBean uploadLogBean = (UploadLogBean) values[0];
            AsyncManager.getInstance().exeRunnable(new UploadLogTask(this, uploadLogBean), null);
        }
        return -1;
    }

    /**
     * 如果支持就初始化镜像
     */
    private void initYoumeMirror() {
        // The mirror is loaded only when the cloud config enables it.
        if (!mSession.getCloudConfig().isYimEnabled()) {
            SinkLog.i(TAG, "yim disable");
            return;
        }
        // The load task is built with this instance and handed to AsyncManager; the method returns
        // without waiting for it.
        AsyncManager.getInstance().exeRunnable(new MirrorLoadTask(this), null);
    }

    /**
     * 初始化Ding镜像
     */
    private void initDingMirror() {
        // Unlike the other mirror loader, this one runs with no cloud config check.
        AsyncManager.getInstance().exeRunnable(new MirrorLoadAltTask(this), null);
    }

    //启动服务的方法
    final int startServer() {
        SinkLog.i(TAG, "startServer");
        int type = DeviceFeature.getUpgradeValue();
        // The permission id check is skipped only when the upgrade value is 0 and the upgrade flag
        // is set.
        if (type == 0 && DeviceFeature.isUpgradeFlagSet()) {
            // ignore permission when upgrade
        } else {
            int permissionType = mPreference.getPermissionType();
            // The id is fetched with the stored permission type, so a changed permission mode
            // affects this check on the next start.
            String id = DeviceUtil.getPermissionDid(mContext, permissionType);
            // An id starting with either of these prefixes is treated as unusable. The server is
            // not started and the error is reported as (0, 204, -2000). An empty id passes this
            // check.
            if (!TextUtils.isEmpty(id) && (id.startsWith("02:00:00:00") || id.startsWith("00:00:00:00"))) {
                SinkLog.w(TAG, "conference SDK startServer failed: can not get mac:" + id);
                if (mServerTaskManager != null) {
                    mServerTaskManager.onError(0, 204, -2000);
                }
                return -1;
            }
        }
        // The IP address is reported before the network receiver is registered.
        Session.getInstance().reportIpAddress(mContext);
        registerReceiver();
        ServerStateHelper.onStart();
        // Both mirror loaders run asynchronously and only on API 19 or higher.
        if (Build.VERSION.SDK_INT >= 19) {
            initYoumeMirror();
            initDingMirror();
        }
        return startServer_l();
    }

    private int startServer_l() {
        SinkLog.i(TAG, "startServer_l");
        // If start is reached without a successful init (mBridge null), init runs here with the
        // stored session key and user id.
        if (mBridge == null) { // 兼容当前状态下未经过初始化直接进入启动服务的步骤
            SinkLog.i(TAG, "init from restart state");
            init(mContext, SinkUtils.getSessionKey(), SinkUtils.getUserId());
        }
        // The PIN mode is sampled once per start. refreshPinCode uses this snapshot, so changing
        // the PIN mode later only takes effect after a restart.
        if (mPreference.getPinMode() == 0) {
            isPinCodeOpenWhenStart = false;
        } else {
            isPinCodeOpenWhenStart = true;
        }
        // The task manager's start result becomes the action's result.
        return mServerTaskManager.start();
    }

    //停止服务方法
    private int stopServer() {
        SinkLog.i(TAG, "stopServer");
        int ret;
        // Server tasks are stopped first, then the network receiver is removed and the SDK state
        // is cleared. This keeps network events from reaching tasks that are shutting down.
        ret = stopServer_l();
        unRegisterReceiver();
        clearSDK();
        SinkLog.disableLogWriter();
        ServerStateHelper.onStop();
        return ret;
    }

    private int stopServer_l() {
        SinkLog.i(TAG, "stopServer_l");
        // Pending tasks are cancelled first, then the manager is stopped, and stop's result is
        // returned.
        mServerTaskManager.cancelTasks();
        return mServerTaskManager.stop();
    }

    /**
     * Resets every per-session component so the next startServer begins from a clean state. Both
     * MirrorEntrance slots (1 and 2) are released.
     */
    private void clearSDK() {
        mSession.getAuthSdk().reset();
        // The session's out parameters are emptied, so values from the last session are not
        // carried into the next start.
        mSession.outParameters.clear();
        mSession.getParser(mContext).reset();
        PreemptProcessor.getInstance(mContext).release();
        if (mSession.getPinCodeManager() != null) {
            mSession.getPinCodeManager().release();
        }
        mSession.releaseConference();
        MirrorEntrance.getInstance().release(1);
        MirrorEntrance.getInstance().release(2);
    }

    // 修改设备名
    public int changeDeviceName(Object... values) {
        SinkLog.i(TAG, "changeDeviceName");
        // Both Preference and the bridge receive the value's toString form.
        if (values.length >= 1 && values[0] != null) {
            Preference.getInstance().setDeviceName(values[0].toString());
            int result = mBridge.changeDeviceName(values[0].toString());
            // QR and mini-program QR notifications are sent only after the bridge accepts the new
            // name. The preference is saved before that, even when the bridge fails.
            if (result == 0) {
                CreateUtils.notifyQrReady(mContext);
                CreateUtils.notifyMiniProgramQrReady(mContext);
            }
            return result;
        } else {
            SinkLog.w(TAG, "changeDeviceName invalid values");
            return -1;
        }
    }

    //修改鉴权方式
    public int changeAuthMode(Object... values) {
        int result = setAuthMode(values);
        if (result == 0) {
            // The parse here cannot fail, because setAuthMode returned 0 only after checking that
            // values[0] is all digits.
            int authMode = Integer.valueOf(values[0].toString());
            String psw = null;
            if (authMode == 1) { // 需要密码
                // The password is passed only for mode 1. setAuthMode has already made sure it is
                // present and non-empty.
                if (values.length > 1) {
                    psw = values[1].toString();
                }
            }
            // The bridge is told only after setAuthMode has stored the new mode. psw stays null
            // for modes 0 and 2.
            mBridge.changeAuthMode(authMode, psw);
        }
        return result;
    }

    public int startDMP() {
        SinkLog.i(TAG, "startDMP");
        if (mDMPBridge != null) {
            // Each start passes a new, empty DeviceBean and FolderBean.
            mDMPBridge.start(new DeviceBean(), new FolderBean());
            return 0;
        } else {
            SinkLog.w(TAG, "startDMP mDMPBridge is null");
            return -1;
        }

    }

    public int stopDMP() {
        SinkLog.i(TAG, "stopDMP");
        // Returns -1 only when init never created the DMP bridge.
        if (mDMPBridge != null) {
            mDMPBridge.stop();
            return 0;
        } else {
            SinkLog.w(TAG, "stopDMP mDMPBridge is null");
            return -1;
        }
    }

    public int searchDMP() {
        SinkLog.i(TAG, "searchDMP");
        // Returns -1 only when init never created the DMP bridge.
        if (mDMPBridge != null) {
            mDMPBridge.search();
            return 0;
        } else {
            SinkLog.w(TAG, "searchDMP mDMPBridge is null");
            return -1;
        }
    }

    public int browseDevice(Object... values) {
        SinkLog.i(TAG, "browseDevice");
        // Needs a DeviceBean as the first value; anything else returns -1.
        if (values.length >= 1 && values[0] != null && values[0] instanceof DeviceBean) {
            mDMPBridge.browseDevice((DeviceBean) values[0]);
            return 0;
        } else {
            SinkLog.w(TAG, "browseDevice invalid values");
            return -1;
        }
    }

    public int browseFolder(Object... values) {
        SinkLog.i(TAG, "browseFolder");
        // Both the folder values must be non-null. They are passed to the bridge as strings.
        if (values.length >= 2 && values[0] != null && values[1] != null) {
            mDMPBridge.browseFolder(values[0].toString(), values[1].toString());
            return 0;
        } else {
            SinkLog.w(TAG, "browseFolder invalid values");
            return -1;
        }
    }

    private int lunchUserManager(Object... values) {
        if (values.length < 1) {
            SinkLog.i(TAG, "lunchUserManager need more parameter");
            return -1;
        }
        SinkLog.i(TAG, "lunchUserManager");
        Integer setInteger = getObjValue(values[0], Integer.class);
        // Only net types 100, 101 and 200 open the user manager page.
        if (setInteger == null ||
                (setInteger != 100 &&
                        setInteger != 101 &&
                        setInteger != 200)) {
            SinkLog.i(TAG, "lunchUserManager invalid parameter");
            return -1;

        }
        Intent intent = new Intent(mContext, TipActivity.class);
        // The extras carry type 3 and the net type. lunchDeviceLimit opens the same activity with
        // type 6 and no net type.
        intent.putExtra("type", 3);
        intent.putExtra("netType", setInteger);
        // NEW_TASK is required because mContext may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentTrigger.startActivitySafe(mContext, intent);
        return 0;
    }

    private int lunchDeviceLimit() {
        SinkLog.i(TAG, "lunchDeviceLimit");
        Intent intent = new Intent(mContext, TipActivity.class);
        intent.putExtra("type", 6);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentTrigger.startActivitySafe(mContext, intent);
        return 0;
    }

    private int snapShot() { // 截图方法
        SinkLog.i(TAG, "0x6001");
        // Returns UiSession's play position as the action's result.
        return UiSession.getInstance().getPlayPosition();
    }

    private int stopPlayer() {
        SinkLog.i(TAG, "0x6002");
        // The dispatch helper's state and progress are updated before the UI is destroyed. The
        // call always returns 0.
        mSession.getDispatchHelper().setState(1);
        mSession.getDispatchHelper().setProgress(-1);
        UiSession.getInstance().destroyWithMode(1);
        return 0;
    }

    private int refreshPinCode() {
        SinkLog.i(TAG, "0x6003");
        if (!isPinCodeOpenWhenStart) {
            return -1;
        }
        // A refresh needs the PIN to have been on at start, plus a positive error count and a
        // positive configured retry count.
        if (mSession.errorCount <= 0 || mPreference.getPinRetryCount() <= 0) {
            return -1;
        }
        PinCodeCreator pinCodeCreator = mSession.getPinCodeManager();
        if (pinCodeCreator != null) {
            // Uses the session's current error count, as setPinCallback does.
            pinCodeCreator.createPinCode(mContext, mSession.errorCount);
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * The tag only changes log text: "0x6004" for 24580 and "0x6005" for 24581.
     */
    private int sendPassData(int action, Object... values) {
        String tag = "0x6004";
        if (action == 24581) {
            tag = "0x6005";
        }
        if (values.length < 1) {
            SinkLog.w(TAG, tag + " invalid input");
            return -1;
        }
        Object object = values[0];
        if (object != null && object instanceof PassBean) {
            PassBean bean = (PassBean) object;
            // A message is rejected if it lacks a session id, a message body or routing info, or
            // if the handler is not 1 or 2.
            boolean flag = TextUtils.isEmpty(bean.passSessionID) || TextUtils.isEmpty(bean.msg) ||
                    bean.in == null || !(bean.in.handler == 1 || bean.in.handler == 2);
            if (flag) {
                SinkLog.w(TAG, tag + " invalid msg content");
                return -1;
            }
            try {
                // The body must parse as a JSON object. The parsed result is discarded; only the
                // validation matters.
                JSONObject jsonObject = new JSONObject(bean.msg);
            } catch (Exception e) {
                SinkLog.w(TAG, tag + " check msg " + e);
                return -1;
            }
            String tempMsg;
            int type = 0;
            // Action 24580 needs a source app id and is sent as type 10000. Action 24581 is only
            // for lebo apps and is sent as type 100.
            if (action == 24580) {
                if (TextUtils.isEmpty(bean.in.sourceAppID)) {
                    SinkLog.w(TAG, tag + " must provide source appID");
                    return -1;
                }
                tempMsg = PassMessageHelper.buildMessage(mContext, bean);
                type = 10000;
            } else if (action == 24581) {
                if (!SinkConfig.leboApp) {
                    SinkLog.w(TAG, tag + " this is not a lebo app");
                    return -1;
                }
                tempMsg = PassMessageHelper.buildLeboMessage(mContext, bean);
                type = 100;
            } else {
                tempMsg = "";
            }
            // The target connection is looked up from the pass session id. An unknown session
            // returns -1 without sending.
            String cu = mSession.getParser(mContext).getCuByPassSessionId(bean.passSessionID);
            if (cu == null) {
                SinkLog.w(TAG, tag + " has no valid cu");
                return -1;
            }
            // The data goes through the bridge held in the session's protocol params, not through
            // mBridge.
            int ret = mSession.protocolParams.bridge.sendPassThroughData(cu, tempMsg, type);
            SinkLog.i(TAG, tag + " result: " + ret);
            // Any non-zero bridge result is reported as -1.
            return ret == 0 ? 0 : -1;

        }
        return -1;
    }

    private int reportConferenceUpdateState(Object[] values) {
        SinkLog.i(TAG, "0x6006 reportConferenceUpdateState");
        if (values == null || values.length < 1) {
            SinkLog.w(TAG, "0x6006 invalid input");
            return -1;
        }
        // Needs an Integer. Once that holds, the result depends only on whether the session has a
        // conference.
        if (!(values[0] instanceof Integer)) {
            return -1;
        }
        Conference conference = Session.getInstance().getConference();
        if (conference != null) {
            conference.updateState((int) values[0]);
            return 0;
        }
        return -1;

    }

    private int pauseMirror(Object... values) {
        SinkLog.i(TAG, "LEBO_ACTION_7 value:" + values[0]);
        if (Session.getInstance().getPlayerActiveControl() == null) {
            SinkLog.w(TAG, "LEBO_ACTION_7 fail getPlayerActiveControl null");
            return -1;
        }
        Integer setInteger = getObjValue(values[0], Integer.class);
        if (setInteger != null) {
            // 0 resumes and 1 pauses. Any other Integer does nothing but still returns 0.
            if (setInteger == 0) {
                Session.getInstance().getPlayerActiveControl().start();
            } else if (setInteger == 1) {
                Session.getInstance().getPlayerActiveControl().pause();
            }
            return 0;
        } else {
            SinkLog.w(TAG, "LEBO_ACTION_7 values is Invalid");
            return -1;
        }
    }

    /**
     * Returns -1 when no CustomSetting is set, the same gate used by the direction IP actions
     * below.
     */
    private int refreshDirectionQR() {
        SinkLog.i(TAG, "0x6008 refreshDirectionQR");
        if (mSession.getCustomSetting() != null) {
            CreateUtils.notifyDirectionQrReady(mContext);
            return 0;
        }
        return -1;
    }

    private int addDirectionIp(Object[] values) {
        SinkLog.i(TAG, "0x6014 deleteDirectionIp");
        if (mSession.getCustomSetting() != null) {
            if (values == null || values.length < 1) {
                SinkLog.w(TAG, "0x6014 invalid input");
                return -1;
            }
            Object object = values[0];
            // The value is passed to the bridge as its string form, with no format check.
            mBridge.addBroadcastIp(object.toString());
            return 0;
        }
        return -1;
    }

    private int deleteDirectionIp(Object[] values) {
        SinkLog.i(TAG, "0x6009 deleteDirectionIp");
        if (mSession.getCustomSetting() != null) {
            if (values == null || values.length < 1) {
                SinkLog.w(TAG, "0x6009 invalid input");
                return -1;
            }
            Object object = values[0];
            // The value is passed to the bridge as its string form, with no format check.
            mBridge.removeBroadcastIp(object.toString());
            return 0;
        }
        return -1;
    }

    private int cleanDirectionIplist() {
        SinkLog.i(TAG, "0x6010 cleanDirectionIplist");
        if (mSession.getCustomSetting() != null) {
            // Clears the whole broadcast IP list on the bridge; it needs only the CustomSetting
            // gate.
            mBridge.clearBroadcastIp();
            return 0;
        }
        return -1;
    }

    /**
     * values is ignored. The result depends only on whether the session has a conference.
     */
    private int refreshConferencePinCode(Object[] values) {
        SinkLog.i(TAG, "LEBO_ACTION_11");
        Conference conference = Session.getInstance().getConference();
        if (conference != null) {
            conference.refreshPinCode();
        } else {
            SinkLog.w(TAG, "refreshConferencePinCode values is Invalid");
            return -1;
        }
        return 0;

    }

    /**
     * values is ignored. Returns -1 when there is no conference and 0 after closing the remote
     * device.
     */
    private int closeConferenceRemoteDeivce(Object[] values) {
        SinkLog.i(TAG, "LEBO_ACTION_12");
        Conference conference = Session.getInstance().getConference();
        if (conference != null) {
            conference.closeRemoteDevice();
        } else {
            SinkLog.w(TAG, "closeConferenceRemoteDeivce values is Invalid");
            return -1;
        }
        return 0;
    }

    private void registerReceiver() {
        SinkLog.i(TAG, "registerReceiver mNetworkReceiver: " + mNetworkReceiver);
        // A new receiver is created on every start. The old reference is only logged, so
        // registerReceiver expects unRegisterReceiver to have run in between.
        mNetworkReceiver = new NetworkReceiver(mContext);
        try {
            // A failed registration is logged and swallowed. mNetworkReceiver still holds the new
            // object, so unRegisterReceiver will still try to remove it.
            mContext.registerReceiver(mNetworkReceiver, mNetworkReceiver.getIntentFilter());
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    private void unRegisterReceiver() {
        SinkLog.i(TAG, "unRegisterReceiver mNetworkReceiver: " + mNetworkReceiver);
        try {
            if (mNetworkReceiver != null) {
                mContext.unregisterReceiver(mNetworkReceiver);
                // release runs only after a successful unregister. If unregister throws, release
                // is skipped but the field is still cleared.
                mNetworkReceiver.release();
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        // The field is cleared even if unregistering threw, so a second stop does nothing.
        mNetworkReceiver = null;
    }
}
