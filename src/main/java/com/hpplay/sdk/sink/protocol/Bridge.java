/*
 * Connects the sink's Java side to its native casting core. Outgoing calls such as startServer,
 * start, stop or setCurrentPosition turn a caller's key into a session ID, then forward it either
 * to the private native methods at the bottom or, for net cast, USB and NET_YIM/NET_DING sessions,
 * to PublicCastClient, UsbEntrance or MirrorEntrance. Incoming events reach notify and
 * notifyPassThroughData, which post them to a main-looper Handler. mCallback then updates server
 * state and routes each event to the Dispatcher and ServerTaskManager. Server lifecycle state
 * lives in Session.retryCount, which this class sets to the SERVER_* values. setDispatcher must
 * run before notify or stopServer, because both dereference mDispatcher without a null check.
 */
package com.hpplay.sdk.sink.protocol;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.hpplay.common2.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.api.ClientInfo;
import com.hpplay.sdk.sink.api.IActiveControl;
import com.hpplay.sdk.sink.api.IReverseControl;
import com.hpplay.sdk.sink.api.PreemptInfo;
import com.hpplay.sdk.sink.api.PublishParameter;
import com.hpplay.sdk.sink.api.ServerInfo;
import com.hpplay.sdk.sink.bean.LelinkDeviceBean;
import com.hpplay.sdk.sink.bean.cloud.AuthSDKBean;
import com.hpplay.sdk.sink.business.Dispatcher;
import com.hpplay.sdk.sink.business.PopBusinessEntity;
import com.hpplay.sdk.sink.business.player.AudioPlayerWrapper;
import com.hpplay.sdk.sink.business.preempt.PreemptManager;
import com.hpplay.sdk.sink.business.preempt.PreemptProcessor;
import com.hpplay.sdk.sink.business.preempt.bean.AuthResultBean;
import com.hpplay.sdk.sink.business.preempt.bean.InputPreemptBean;
import com.hpplay.sdk.sink.business.widget.SinkToastUtil;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.config.DeviceFeature;
import com.hpplay.sdk.sink.config.SinkConfig;
import com.hpplay.sdk.sink.json.JsonWrapper;
import com.hpplay.sdk.sink.json.ParamBuilder;
import com.hpplay.sdk.sink.middleware.StatusDispatcher;
import com.hpplay.sdk.sink.mirror.MirrorEntrance;
import com.hpplay.sdk.sink.mirror.ding.DingEntrance;
import com.hpplay.sdk.sink.mirror.usb.UsbEntrance;
import com.hpplay.sdk.sink.pass.PassSession;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.ApiSupport;
import com.hpplay.sdk.sink.upgrade.support.BuildConfigSupport;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.ArpMacTask;
import com.hpplay.sdk.sink.util.BPIFileUtil;
import com.hpplay.sdk.sink.util.BuildConfig;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.DeviceUtils;
import com.hpplay.sdk.sink.util.MacAddressUtil;
import com.hpplay.sdk.sink.util.MediaInfoUtil;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.VolumeControl;

import java.io.File;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public class Bridge implements IActiveControl {
    private static final String TAG = "Bridge";
    /**
     * Event codes carried in OutParameters.what and reused as Message.what in mCallback. The 100s
     * are playback control, the 200s are server lifecycle, the 300s are reports and media, 400/401
     * are connection and 500/501 are auth code. The 10000-range codes are posted only by this
     * class itself and are consumed in processBusiness.
     */
    public static final int WHAT_UNKNOWN = -1;
    public static final int WHAT_CONTROL_PLAYED = 101;
    public static final int WHAT_CONTROL_PAUSED = 102;
    public static final int WHAT_CONTROL_STOPPED = 103;
    public static final int WHAT_CONTROL_SEEKTO = 104;
    public static final int WHAT_CONTROL_GETDURATION = 105;
    public static final int WHAT_CONTROL_GETCURRENTPOSITION = 106;
    public static final int WHAT_CONTROL_SETVOLUME = 107;
    public static final int WHAT_SERVER_STARTED = 201;
    public static final int WHAT_SERVER_STOPED = 202;
    public static final int WHAT_SERVER_CAST = 203;
    public static final int WHAT_SERVER_ERROR = 204;
    public static final int WHAT_SERVER_INFO = 205;
    public static final int WHAT_PORT_ERROR = 206;
    public static final int WHAT_DLNA_DEC = 207;
    public static final int WHAT_EVENT_REPORT = 301;
    public static final int WHAT_MEDIA_ASSETS = 302;
    public static final int WHAT_LELINK_FP_ALBUM_URL = 303;
    public static final int WHAT_CONNECT_REPORT = 400;
    public static final int WHAT_DISCONNECT_REPORT = 401;
    public static final int WHAT_AUTHCODE_START = 500;
    public static final int WHAT_AUTHCODE_STOP = 501;
    public static final int WHAT_PASS_THROUGH = 10000;
    public static final int WHAT_TIP_BLACK_USER = 10001;
    public static final int WHAT_TOAST = 10002;
    /**
     * Protocol IDs compared with OutParameters.protocol. PROTOCOL_NET_CAST, PROTOCOL_USB,
     * PROTOCOL_NET_YIM and PROTOCOL_NET_DING are routed away from the native layer by stop and by
     * several of the control methods.
     */
    public static final int PROTOCOL_LELINK_FP = 2;
    public static final int PROTOCOL_UNKNOWN = 1;
    public static final int PROTOCOL_AIRPARROT = 4;
    public static final int PROTOCOL_LELINK = 3;
    public static final int PROTOCOL_DLNA = 5;
    public static final int PROTOCOL_LELINK2 = 6;
    public static final int PROTOCOL_ANDLINK = 7;
    public static final int PROTOCOL_NET_CAST = 100;
    public static final int PROTOCOL_DMP = 101;
    public static final int PROTOCOL_USB = 102;
    public static final int PROTOCOL_NET_YIM = 103;
    public static final int PROTOCOL_NET_DING = 104;
    /**
     * Media types matched against OutParameters.mimeType. stop and stopMirrorAudio branch on
     * MIMETYPE_PHOTO and MIMETYPE_VIDEO, and the handler's assistant-mode check also uses
     * MIMETYPE_VIDEO.
     */
    public static final int MIMETYPE_UNKNOWN = 0;
    public static final int MIMETYPE_AUDIO = 101;
    public static final int MIMETYPE_VIDEO = 102;
    public static final int MIMETYPE_PHOTO = 103;
    public static final int MIMETYPE_SLIDE = 104;
    public static final int MIMETYPE_FOLDER = 105;
    public static final int TYPE_INSIDE = 1;
    public static final int TYPE_OUTSIDE = 2;
    public static final int TYPE_IGNORE = 3;
    /**
     * Cast types matched against OutParameters.castType. CASTTYPE_MIRROR together with
     * MIMETYPE_VIDEO is the case in which stopMirrorAudio also tears down the paired audio player.
     */
    public static final int CASTTYPE_URL = 1;
    public static final int CASTTYPE_MIRROR = 2;
    public static final int VOLUME_RAISE = 10000;
    public static final int VOLUME_LOWER = -10000;
    public static final int STOP_REMOTE_CONTROLLER_FORCE_STOP = 3;
    public static final int AUDIO_ALAC = 1;
    public static final int AUDIO_AAC_ELD = 2;
    /**
     * Results returned by checkCastReady. Any value from the ready callback other than the two
     * refusal codes collapses to CAST_READY.
     */
    public static final int CAST_BADREQUEST_UNSTARNDARD = 10000;
    public static final int CAST_OCCUPIED = 453;
    public static final int CAST_READY = 200;
    public static final int DEVICE_ANDROID = 100;
    public static final int DEVICE_IOS = 101;
    public static final int DEVICE_MAC = 102;
    public static final int DEVICE_PC = 103;
    public static final int DEVICE_H5 = 104;
    public static final int DEVICE_WINPHONE = 105;
    public static final int DEVICE_LINUX = 106;
    public static final int DEVICE_UNKNOWN = 200;
    /**
     * Server states stored in mSession.retryCount. startServer and changeDeviceName set
     * SERVER_STARTING, the WHAT_SERVER_STARTED event sets SERVER_STARTED, stopServer sets
     * SERVER_STOPPING and WHAT_SERVER_STOPED sets SERVER_IDLE. The change* methods run only in
     * SERVER_STARTED.
     */
    public static final int SERVER_IDLE = 0;
    public static final int SERVER_STARTING = 1; // 服务器启动中
    public static final int SERVER_STARTED = 2; // 服务器启动成功
    public static final int SERVER_STOPPING = 3; // 服务器停止中
    /**
     * Port values assembleInParameters puts in mIn.port. PORT_PIN is used when a non-zero port
     * mode is stored, PORT_RANDOM when no positive port is stored, and PORT_DING whenever the Ding
     * model is enabled.
     */
    public static final int PORT_PIN = -1;
    public static final int PORT_RANDOM = 0;
    public static final int PORT_DING = 52245;
    /**
     * Stop types passed as the second argument of _stop. STOP_ALL is the default,
     * STOP_REMOTE_PLAYER is chosen by stop for a same-source replacement, and forceStopAll can
     * pick STOP_REMOTE_CONTROLLER_FORCE_STOP, STOP_USER_EXIT or STOP_SERVER from the dispatcher's
     * stop reason.
     */
    public static final int STOP_ALL = 0;
    public static final int STOP_REMOTE_PLAYER = 1;
    public static final int JUMP_SEEK = 0;
    public static final int JUMP_SWITCH_PLAYER = 1;
    public static final int PLAYER_STATUS_IDLE = 0;
    public static final int PLAYER_STATUS_ALIVE = 1;
    public static final int PERMISSION_MODE_FREE = 0; // 自由模式
    public static final int PERMISSION_MODE_PRESN = 1; // N选1模式
    public static final int PERMISSION_MODE_SN = 2; // N选M模式
    public static final int PERMISSION_MODE_IP = 3; // IP白名单
    /**
     * Auth modes stored in mIn.authMode. Only AUTH_MODE_FIXED sends the stored password to native
     * code; every other mode sends a null password.
     */
    public static final int AUTH_MODE_FREE = 0; // 免认证
    public static final int AUTH_MODE_FIXED = 1; // 固定开机码
    public static final int AUTH_MODE_RANDOM = 2; // 每次重新生成、随机开机码
    /**
     * Byte limit applied by SinkUtils.truncateToBytes to both the device name and the DLNA name
     * before they reach native code.
     */
    public static final int DEVICE_NAME_MAX_LEN = 48;  // 设备名称最大长度
    public static final int INFO_TYPE_VERSION = 0;
    public static final int INFO_TYPE_COMMITID = 1;
    /**
     * Arguments to _getPublishInfo. After a server start, each non-empty result is saved to its
     * own preference: Lelink FP info, RAOP info and Lelink info.
     */
    public static final int PUBLISH_INFO_LELINKFP = 0;
    public static final int PUBLISH_INFO_RAOP = 1;
    public static final int PUBLISH_INFO_LELINK = 2;
    public static final int PREEMPT_MODE_FREE = 0; // 连接无限制
    public static final int PREEMPT_MODE_RESTRICTED = 1;   // 连接受限
    /**
     * Values of OutParameters.stopReason read in mCallback. FORCE_CLOSE_ALL and FORCE_CLOSE_MIRROR
     * both lead to forceStopAll; the mirror case first rewrites the dispatcher stop reason for
     * Lelink mirror video.
     */
    public static final int STOP_REASON_NORMAL = 1; // 正常停流
    public static final int STOP_REASON_TIMEOUT = 2; // 超时
    public static final int STOP_REASON_ERROR = 3; // 出错
    public static final int STOP_REASON_FORCE_CLOSE_ALL = 100; // 强制关闭全部流
    public static final int STOP_REASON_FORCE_CLOSE_MIRROR = 101; // 强制关闭镜像流
    public static final int STOP_REASON_FORCE_CLOSE_AUDIO = 102; // 强制关闭音频流
    public static final int STOP_REASON_FORCE_CLOSE_VIDEO = 103; // 强制关闭视频流
    public static final int STOP_REASON_FORCE_CLOSE_PHOTO = 104; // 强制关闭图片流
    public static final int STOP_SOCKET = 2;
    public static final int STOP_SERVER = 5;
    public static final int STOP_USER_EXIT = 4;

    /**
     * Static because the static callbacks such as isLocalUserDenied read it. A Bridge must
     * therefore be constructed before those run, and each new Bridge overwrites it.
     */
    static Context mContext;
    Session mSession = Session.getInstance();
    Preference mPreference = Preference.getInstance();//配置文件全局变量
    /**
     * Bound to the main looper, so every message handled by mCallback runs on the UI thread no
     * matter which thread called notify.
     */
    Handler mHandler;
    Dispatcher mDispatcher;
    ServerTaskManager mServerTaskManager;
    /**
     * The shared Session.protocolParams object. It holds the inParams map keyed by service index,
     * the castSessions, the reverseControls and currentPlayInfo, all of which stop and
     * forceStopAll read.
     */
    private BridgeContext mBridgeContext;
    /**
     * Parameters of the main service, index 0. startServer rebuilds them on every start.
     * deviceName survives a rebuild because it is reread from preferences only when empty, while
     * fps, authMode and resolution are reread.
     */
    private InParameters mIn;
    private VolumeControl mVolumeControl;

    public Bridge(Context context) {
        mContext = context;
        mVolumeControl = mSession.getVolumeControl();
        mHandler = new Handler(Looper.getMainLooper(), mCallback);
        mBridgeContext = mSession.protocolParams;
        mSession.protocolParams = mBridgeContext;
        // Registers this instance so the static methods can reach mHandler and the dispatcher
        // through Session.getInstance().protocolParams.bridge.
        mBridgeContext.setBridge(this);
        mIn = new InParameters();
        // Index 0 is the main service. An existing entry is kept, so after a second Bridge is
        // built inParams can hold a different InParameters object than mIn.
        if (mBridgeContext.inParams.get(0) == null) {
            mBridgeContext.inParams.put(0, mIn);
        }
        mServerTaskManager = ServerTaskManager.getInstance();
    }

    public void setDispatcher(Dispatcher dispatcher) {
        mDispatcher = dispatcher;
    }

    public Dispatcher getDispatcher() {
        return mDispatcher;
    }

    /**
     * Fills mIn from preferences, cloud config, device features and the session, and returns the
     * same object, not a copy. Later steps deliberately override earlier ones, such as the eth0
     * MAC over the computed device ID, or the i71S size over the configured resolution, so the
     * order of the blocks matters.
     */
    private InParameters assembleInParameters() {
        SinkLog.i(TAG, "assembleInParameters");
        mIn.mac = MacAddressUtil.getUniqueMac(mContext);
        mIn.packageName = mContext.getPackageName();
        // A second read is attempted when the first MAC is empty. If that also fails, a
        // placeholder is built from two random digits in the range 0 to 8, so the ID derived next
        // is not built from an empty string.
        if (TextUtils.isEmpty(mIn.mac)) {
            mIn.mac = MacAddressUtil.getUniqueMac(mContext);
            if (TextUtils.isEmpty(mIn.mac)) {
                Random random = new Random();
                mIn.mac = "00:00:00:00:00" + Integer.valueOf(random.nextInt(9)) + ":" + Integer.valueOf(random.nextInt(9));
            }
        }
        // The device ID is either the raw MAC, when the Hi3798Mv310 feature and
        // SinkConfig.useMacAsDeviceId are both set, or the MAC mixed with the package name by
        // createDeviceId.
        if (DeviceFeature.isHi3798Mv310() && SinkConfig.useMacAsDeviceId) {
            mIn.deviceId = mIn.mac;
        } else {
            mIn.deviceId = createDeviceId(mIn.mac, mIn.packageName);
        }
        // When the stored network type equals 4, the eth0 interface MAC replaces whichever device
        // ID was chosen above. This check must therefore stay after that branch.
        if (4 == mPreference.getNetworkType()) {
            mIn.deviceId = MacAddressUtil.getMacByInterface("eth0");
        }

        mIn.ip = Session.getInstance().getIpAddress(mContext);
        mIn.regType = "_leboremote._tcp.";
        mIn.dlna = mSession.getCloudConfig().isDlnaEnabled() ? 1 : 0;
        mIn.lelinkfp = mSession.getCloudConfig().isLelinkFpEnabled() ? 1 : 0;
        if (TextUtils.isEmpty(mIn.deviceName)) {
            mIn.deviceName = mPreference.getDeviceName();
        }
        // The DLNA name prefers the stored alias and falls back to the device name. It is then
        // truncated independently, so the two names can differ only by alias.
        mIn.dlnaName = mPreference.getDlnaName();//先取别名
        if (TextUtils.isEmpty(mIn.dlnaName)) {
            SinkLog.i(TAG, "assembleInParameters none alias name use device name: " + mIn.deviceName);
            mIn.dlnaName = mIn.deviceName;//取设备名称
        }
        String trimDeviceName = SinkUtils.truncateToBytes(mIn.deviceName, DEVICE_NAME_MAX_LEN);
        String trimDlnaName = SinkUtils.truncateToBytes(mIn.dlnaName, DEVICE_NAME_MAX_LEN);
        // A name is replaced only when truncation actually changed it. Names already within
        // DEVICE_NAME_MAX_LEN bytes are kept as they are.
        if (!trimDeviceName.equals(mIn.deviceName)) {
            mIn.deviceName = trimDeviceName;
        }
        if (!trimDlnaName.equals(mIn.dlnaName)) {
            mIn.dlnaName = trimDlnaName;
        }

        mIn.fps = mPreference.getFps();
        int[] resolution = mPreference.getResolution(mContext);
        // The configured resolution is used only when it has exactly two positive entries.
        // Otherwise mIn keeps its previous width and height, and the next block falls back to the
        // screen size if either value is still zero.
        if (resolution.length == 2 && resolution[0] > 0 && resolution[1] > 0) {//引入配置文件配置设备的分辨率
            mIn.width = resolution[0];
            mIn.height = resolution[1];
        }
        if (mIn.width == 0 || mIn.height == 0) {
            mIn.width = SinkUtils.screenWidth;
            mIn.height = SinkUtils.screenHeight;
        }
        // The model check runs last, so the 1280x720 override wins over both the configured and
        // the screen resolution.
        if (Build.MODEL.equals("i71S")) {//兼容性处理
            SinkLog.i(TAG, "assembleInParameters i71S use 1280*720");
            mIn.width = 1280;
            mIn.height = 720;
        }
        mIn.broadcastTimeout = DeviceFeature.getAdvertisementInterval();

        if (mSession.getCloudConfig().isBroadcastEnabled()) {
            mIn.broadcastState = 1;
        } else {
            mIn.broadcastState = 0;
        }

        if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            mIn.dlnaManufacturer = 1;
        }

        // 云端配置的dlna相关信息
        String dlnaData = mSession.getStoredValue();
        // The cloud DLNA settings are stored as JSON. Each field overrides mIn only when
        // non-empty, so a partial config leaves the other DLNA fields at their previous values.
        if (!TextUtils.isEmpty(dlnaData)) {
            AuthSDKBean.DataEntity.DlnaConfigEntity dlnaConfigEntity = JsonWrapper.fromJson(dlnaData,
                    AuthSDKBean.DataEntity.DlnaConfigEntity.class);
            if (dlnaConfigEntity != null) {
                if (!TextUtils.isEmpty(dlnaConfigEntity.cmp)) {
                    mIn.dlnaCompany = dlnaConfigEntity.cmp;
                }
                if (!TextUtils.isEmpty(dlnaConfigEntity.cmp_url)) {
                    mIn.dlnaCompanyURL = dlnaConfigEntity.cmp_url;
                }
                if (!TextUtils.isEmpty(dlnaConfigEntity.dv)) {
                    mIn.dlnaDeviceName = dlnaConfigEntity.dv;
                }
                if (!TextUtils.isEmpty(dlnaConfigEntity.dv_url)) {
                    mIn.dlnaDeviceURL = dlnaConfigEntity.dv_url;
                }
                if (!TextUtils.isEmpty(dlnaConfigEntity.dv_dec)) {
                    mIn.dlnaDeviceDescribe = dlnaConfigEntity.dv_dec;
                }
            }
        }

        mIn.dlnaUUID = mPreference.getDlnaUuid(mContext);
        mIn.dlnaLelinkSwitch = mSession.getCloudConfig().getLelinkSwitch();
        mIn.authMode = mPreference.getAuthMode();
        // The password is sent only in fixed mode. Clearing it in every other mode stops a stale
        // fixed password from being sent after the mode changes.
        if (mIn.authMode == AUTH_MODE_FIXED) {
            mIn.authPwd = mPreference.getAuthPwd();
        } else {
            mIn.authPwd = null;
        }

        // This block runs only when the upgrade flag is unset. It first syncs happyplay.dat with
        // its backup, then fills the permission fields. mIn.mac is overwritten with the permission
        // MAC here, after deviceId was already derived from the original MAC, so the device ID is
        // not affected.
        if (!DeviceFeature.isUpgradeFlagSet()) {
            checkHpplayDat();
            SinkLog.i(TAG, "path:" + ContextPath.jointPath(ContextPath.getPath("data_file"), "happyplay.dat"));
            SinkLog.i(TAG, "mAppId:" + mSession.appId);
            int mode = mPreference.getPermissionMode();
            int type = mPreference.getNetworkType();
            String sn = mPreference.getPermissionSn();
            SinkLog.i(TAG, "mode:" + mode);
            SinkLog.i(TAG, "type:" + type);
            SinkLog.i(TAG, "SN:" + sn);
            SinkLog.i(TAG, "backPath:" + mPreference.getBackupPath());
            mIn.permissionMode = mode;
            mIn.permissionDid = mPreference.getPermissionDid();
            // A stored permission device ID takes precedence. Only when it is empty is the
            // permission MAC for the current network type used.
            if (TextUtils.isEmpty(mIn.permissionDid)) {
                mIn.permissionDid = MacAddressUtil.getPermissionMac(mContext, type);
            }
            mIn.permissionPreSN = sn;
            mIn.mac = MacAddressUtil.getPermissionMac(mContext, type);
        }

        if (mSession.getCustomSetting() != null) {
            mIn.broadcastDirection = 1;
            SinkLog.i(TAG, "broadcastDirection");
        }

        mIn.dlnaUPC = mPreference.getDlnaUpc();
        mIn.uid = "" + mSession.getUid(mContext);
        mIn.netCastVer = "2.0";
        mIn.channel = "LEBO-APK-" + BuildConfig.sAPKChannel + "-60028-" + BuildConfig.sBUVersion;
        mIn.appInfo = mPreference.getAppInfo();
        mIn.mdnsEnable = mPreference.getMdnsEnable();
        int portMode = mPreference.getPortMode();

        // Port selection, for example: with Ding disabled, port mode 0 and a stored port of 0, the
        // port becomes PORT_RANDOM (0). A stored port of 8080 would be used as it is, and any
        // non-zero port mode yields PORT_PIN (-1).
        if (!DingEntrance.isEnableDingModel) {
            if (portMode != 0) {
                mIn.port = PORT_PIN;
            } else {
                int port = mPreference.getPort();
                if (port > 0) {
                    mIn.port = port;
                } else {
                    mIn.port = PORT_RANDOM;
                }
            }
        } else {
            mIn.port = PORT_DING;
        }
        // Ports already in use by the session's thread utility are passed along with the chosen
        // port.
        mIn.serverPorts = Session.getInstance().getThreadUtil().getPorts();
        mIn.domain = DeviceUtils.getDomainName(mContext);
        mIn.videoFrameType = mPreference.getVideoFrameType();
        mIn.buildType = BuildConfigSupport.getBuildType();
        mIn.appKey = mSession.appId;
        mIn.sockWaitTimeOut = mPreference.getSockWaitTimeOut();
        mIn.teleControlPort = Preference.getInstance().getTeleControlPort();
        mIn.logBaseState = Preference.getInstance().getLogBaseState();
        mIn.mirrorSyncType = DeviceFeature.getMirrorAudioVideoSync();
        SinkLog.i(TAG, "mIn: " + mIn.toString());
        return mIn;
    }

    /**
     * The native library passes only if its version string parses as an integer that is non-zero
     * and equal to Session.logLevel. An empty string leaves the version at 0 and fails; a
     * non-numeric string fails through the parse exception.
     */
    public boolean soInfoCheck() {
        String soVersion = getLelinkSoInfo(INFO_TYPE_VERSION);
        int liveVersion = 0;
        if (!TextUtils.isEmpty(soVersion)) {
            try {
                liveVersion = Integer.parseInt(soVersion);
            } catch (Exception e) {
                SinkLog.e(TAG, "soInfoCheck version failed " + e);
                return false;
            }
        }
        if (liveVersion != 0 && liveVersion == Session.logLevel) {
            return true;
        } else {
            SinkLog.e(TAG, "soInfoCheck liblelink.so mismatch \n version:" + liveVersion + " / " + Session.logLevel);
            return false;
        }
    }

    /**
     * Returns -1 without touching native code or the server state when no local IP is found.
     * Otherwise it initialises and then starts the native server in that order, ignores both
     * native results, returns 0 and sets SERVER_STARTING. SERVER_STARTED arrives later through the
     * WHAT_SERVER_STARTED event.
     */
    public int startServer() {
        SinkLog.i(TAG, "startServer state: " + mSession.retryCount);
        mIn = assembleInParameters();
        if (TextUtils.isEmpty(mIn.ip)) {
            SinkLog.w(TAG, "startServer failed: can not get local ip");
            return -1;
        }
        _initServer(mIn);
        _startServer();
        mSession.retryCount = SERVER_STARTING;
        return 0;
    }

    /**
     * Registers an extra service under the given index. Publishing again at the same index
     * replaces the earlier parameters, which findServiceID uses to map events back to that index.
     */
    public int publishService(int index, PublishParameter pp) {
        SinkLog.i(TAG, "publishService");
        if (pp == null) {
            SinkLog.i(TAG, "ignore publish: " + pp);
            return -1;
        }
        InParameters in = new InParameters();//创建参数
        String[] txtKeys = null;
        String[] txtValues = null;
        in.deviceName = pp.serviceName;
        in.regType = pp.regType;
        in.domain = pp.domain;
        in.host = pp.host;
        in.port = pp.port;
        // The TXT record map is flattened into parallel key and value arrays in the map's
        // iteration order. A null map sends null arrays, and an empty map sends zero-length
        // arrays.
        Map<String, String> txtMap = pp.txtRecord;
        if (txtMap != null) {
            txtKeys = new String[txtMap.size()];
            txtValues = new String[txtMap.size()];
            int j = 0;
            for (Map.Entry<String, String> entry : txtMap.entrySet()) {
                txtKeys[j] = entry.getKey();
                txtValues[j] = entry.getValue();
                j++;
            }
        }
        in.txtKeys = txtKeys;
        in.txtValues = txtValues;
        mBridgeContext.inParams.put(index, in);
        _publishService(in);
        return 0;
    }

    /**
     * The new name is stored in mIn before the state check, so even a rejected call (-1) takes
     * effect at the next startServer. An accepted call drops the state back to SERVER_STARTING,
     * and further change* calls return -1 until the next WHAT_SERVER_STARTED event.
     */
    public int changeDeviceName(String name) {
        SinkLog.i(TAG, "changeDeviceName");
        mIn.deviceName = name;
        if (mSession.retryCount != SERVER_STARTED) {
            SinkLog.w(TAG, "changeDeviceName illegal state: " + mSession.retryCount);
            return -1;
        }
        _changeDeviceName(name);
        mSession.retryCount = SERVER_STARTING;
        return 0;
    }

    /**
     * 修改开机码模式
     */
    public int changeAuthMode(int mode, String pwd) {
        // Unlike changeDeviceName, a rejected call leaves mIn unchanged, and an accepted call does
        // not change the server state. The stored auth mode is reread from preferences by the next
        // startServer, which replaces these values.
        if (mSession.retryCount != SERVER_STARTED) {
            SinkLog.w(TAG, "changeDeviceName illegal state: " + mSession.retryCount);
            return -1;
        }
        mIn.authMode = mode;
        mIn.authPwd = pwd;
        _changeAuthMode(mode, pwd);
        return 0;
    }

    /**
     * 修改PIN码端口
     */
    public int changeTeleControlPort(int port) {
        // Rejected with -1 unless the server is started. mIn is updated only on success, and the
        // next assembleInParameters rereads the port from preferences.
        if (mSession.retryCount != SERVER_STARTED) {
            SinkLog.w(TAG, "changeTeleControlPort illegal state: " + mSession.retryCount);
            return -1;
        }
        mIn.teleControlPort = port;
        _changeTeleControlPort(port);
        return 0;
    }

    /**
     * Only updates mIn, with no native call. The name reaches native code at the next startServer,
     * because assembleInParameters keeps a non-empty deviceName.
     */
    public void setDeviceName(String deviceName) {
        mIn.deviceName = deviceName;
    }

    /**
     * A value of 0 is treated as 30 fps; other values, negatives included, pass through unchecked.
     * There is no server-state check, and startServer later replaces mIn.fps with the stored
     * preference.
     */
    public int setMaxFps(int fps) {
        if (fps == 0) {
            fps = 30;
        }
        mIn.fps = fps;
        _setMaxFps(fps);
        return 0;
    }

    /**
     * Applied to native code immediately without validation. A later startServer keeps these
     * values only when neither the configured resolution nor the screen size replaces them.
     */
    public void setResolution(int width, int height) {
        mIn.width = width;
        mIn.height = height;
        _setResolution(width, height);
    }

    /**
     * Listeners and controls are told to stop and are released before the native server stops.
     * Clearing inParams afterwards means findServiceID finds no entry for the later stopped event
     * and falls back to 0. startServer does not re-add mIn, so only services added again through
     * publishService are matched after a restart.
     */
    public int stopServer() {
        SinkLog.i(TAG, "stopServer state: " + mSession.retryCount);
        mDispatcher.notifyAllReverseControlsStop();
        mDispatcher.notifyAllUIControlsStop();
        mDispatcher.releaseControls();
        _stopServer();
        mBridgeContext.inParams.clear();
        mSession.retryCount = SERVER_STOPPING;
        return 0;
    }

    /**
     * The key is first converted to a session ID directly; a registered OutParameters found for
     * the key supplies the authoritative sessionID. Errors thrown by the native load, such as a
     * missing native method, are caught and logged rather than propagated.
     */
    public void load(String key) {
        SinkLog.i(TAG, "load key: " + key);
        OutParameters info = getOutParameter(key);
        String sessionID = OutParameters.covertSessionID(key);
        if (info != null) {
            sessionID = info.sessionID;
        }
        if (mBridgeContext != null) {
            SinkLog.i(TAG, "load sessionID: " + sessionID);
            try {
                _load(sessionID);
            } catch (Error e) {
                SinkLog.w(TAG, "load by sessionID failed, " + e);
            }
        }
    }

    @Override
    public void start(String key) {
        SinkLog.i(TAG, "start key: " + key);
        OutParameters info = getOutParameter(key);
        String sessionID = OutParameters.covertSessionID(key);
        if (info != null) {
            sessionID = info.sessionID;
            if (info.protocol == PROTOCOL_NET_CAST) {
                PublicCastClient.getInstanceFromApplication().sendStart(sessionID);
                return;
            }
        }
        if (mBridgeContext != null) {
            _start(sessionID);
        }
    }

    @Override
    public void pause(String key) {
        SinkLog.i(TAG, "pause key: " + key);
        OutParameters info = getOutParameter(key);
        String sessionID = OutParameters.covertSessionID(key);
        if (info != null) {
            sessionID = info.sessionID;
            if (info.protocol == PROTOCOL_NET_CAST) {
                PublicCastClient.getInstanceFromApplication().sendPause(sessionID);
                return;
            }
        }
        if (mBridgeContext != null) {
            _pause(sessionID);
        }
    }

    /**
     * 停止所有会话，停止类型由当前的停止原因决定
     */
    final void forceStopAll() {
        // Maps the dispatcher's stop reason to a stop type: reason 102 gives
        // STOP_REMOTE_CONTROLLER_FORCE_STOP (3), 103 gives STOP_USER_EXIT (4), 104 gives
        // STOP_SERVER (5), and any other value, or a missing dispatcher, gives STOP_ALL (0). Every
        // session in castSessions is then stopped with that one type.
        if (mBridgeContext == null || mBridgeContext.castSessions == null) {
            SinkLog.w(TAG, "forceStopAll something wrong");
            return;
        }
        int type = STOP_ALL;
        StatusDispatcher dispatcher = mSession.getDispatchHelper();
        if (dispatcher != null) {
            int reason = dispatcher.getStopReason();
            if (reason == 102) {
                type = STOP_REMOTE_CONTROLLER_FORCE_STOP;
            } else if (reason == 103) {
                type = STOP_USER_EXIT;
            } else if (reason == 104) {
                type = STOP_SERVER;
            }
        }
        SinkLog.i(TAG, "forceStopAll:" + type);
        // The session ID comes from the map key, not the value, so an entry whose value is null is
        // still stopped natively. notifyStop then receives that null value.
        for (Map.Entry<String, OutParameters> entry : mBridgeContext.castSessions.entrySet()) {
            SinkLog.i(TAG, "forceStopAll stop session: " + entry.getKey());
            String sessionID = OutParameters.covertSessionID(entry.getKey());
            OutParameters out = entry.getValue();
            if (out != null && !TextUtils.isEmpty(out.getKey())) {
                CreateUtils.logSessionSizes(out);
            }
            _stop(sessionID, type);
            mSession.getDataHelper().notifyStop(out, type);
        }
    }

    /**
     * 当停流的时候，会调用本方法
     */
    @Override
    public void stop(String key, boolean forceStopConnect) {
        // With multi-dispatch enabled, the session is looked up in the multiple dispatcher, and a
        // key that is not found is ignored silently. forceStopConnect picks STOP_ALL over
        // STOP_REMOTE_PLAYER, and none of the replacement logic further down applies.
        if (DeviceFeature.isMultiDispatchEnabled()) {
            OutParameters info = mSession.getMultipleDispatcher().findParameters(key);
            if (info != null) {
                if (forceStopConnect) {
                    _stop(info.sessionID, STOP_ALL);
                } else {
                    _stop(info.sessionID, STOP_REMOTE_PLAYER);
                }
            }
            return;
        }
        // In auto-cast mode the key is ignored, and whatever session PopBusinessEntity is
        // currently playing is stopped.
        if (DeviceFeature.isAutoCastEnabled()) {
            OutParameters info = PopBusinessEntity.getInstance().getPlayInfo();
            if (info == null) {
                SinkLog.w(TAG, "stop playInfo is null");
                return;
            }
            if (forceStopConnect) {
                _stop(info.sessionID, STOP_ALL);
            } else {
                _stop(info.sessionID, STOP_REMOTE_PLAYER);
            }
            return;
        }

        SinkLog.i(TAG, "stop key: " + key + " force: " + forceStopConnect);

        OutParameters info = getOutParameter(key);
        String sessionID = OutParameters.covertSessionID(key);
        if (info != null) {
            // The preempt processor is told about every found session before the protocol
            // branches, so net cast, USB and mirror stops also release their preempt slot.
            PreemptProcessor.getInstance(mContext).onCastStop(info);
            sessionID = info.sessionID;
            if (info.protocol == PROTOCOL_NET_CAST) {
                SinkLog.w(TAG, "net cast stop");
                // The false flag separates a user stop from natural completion, which complete
                // sends with true.
                PublicCastClient.getInstanceFromApplication().sendStop(sessionID, false);
                CreateUtils.logSessionSizes(info);
                return;
            }
            if (info.protocol == PROTOCOL_USB) {
                SinkLog.w(TAG, "stop usb cast");
                UsbEntrance entrance = Session.getInstance().peekUsbEntrance();
                if (entrance != null) {
                    entrance.stopRecord(info.sessionID, info.mimeType);
                }
                CreateUtils.logSessionSizes(info);
                stopMirrorAudio(info);
                return;
            }
            if (info.protocol == PROTOCOL_NET_YIM || info.protocol == PROTOCOL_NET_DING) {
                MirrorEntrance.getInstance().stopRender(info.plugin, info.sessionID, info.mimeType);
                CreateUtils.logSessionSizes(info);
                stopMirrorAudio(info);
                return;
            }
        } else {
            SinkLog.i(TAG, "stop find playInfo failed");
        }

        // The native path below needs a non-empty key. The non-native protocol branches above
        // never reach this check.
        if (mBridgeContext == null || mBridgeContext.castSessions == null || TextUtils.isEmpty(key)) {
            SinkLog.w(TAG, "something wrong");
            return;
        }


        // A forced stop ends every native session, then every registered reverse control, then the
        // outside reverse control held by the session, if present.
        if (forceStopConnect) {
            SinkLog.i(TAG, "stop forceStopConnect");
            forceStopAll();
            for (Map.Entry<Object, IReverseControl> entry : mBridgeContext.reverseControls.entrySet()) {
                SinkLog.i(TAG, "stop player: " + entry.getKey());
                IReverseControl player = entry.getValue();
                player.stop();
            }
            if (mSession.getReverseControl() != null) {
                SinkLog.i(TAG, "stop forceStopConnect stop outside player");
                mSession.getReverseControl().stop();
            }
        } else {
            SinkLog.i(TAG, "dying sessions: " + mBridgeContext.castSessions.entrySet().size());

            OutParameters dyingSession = null;
            // The dying session is the first cast session whose key equals the caller's key. If
            // none matches, the session is treated as already stopped and nothing is sent to
            // native code.
            for (Map.Entry<String, OutParameters> entry : mBridgeContext.castSessions.entrySet()) {
                if (TextUtils.equals(entry.getValue().getKey(), key)) {
                    dyingSession = entry.getValue();
                    CreateUtils.logSessionSizes(dyingSession);
                    break;
                }
            }
            SinkLog.i(TAG, "dying session: " + dyingSession);
            if (dyingSession == null) {
                SinkLog.i(TAG, "session already be stopped");
                return;
            }
            if (TextUtils.isEmpty(sessionID)) {
                SinkLog.w(TAG, "stop sessionID is empty");
                return;
            }

            // The most recent play info decides whether the dying session is being replaced by a
            // new one from the same source, in which case only the player is stopped.
            OutParameters latestSession = Session.getInstance().protocolParams.currentPlayInfo;
            SinkLog.i(TAG, "latest session: " + latestSession);
            if (latestSession == null) {
                SinkLog.i(TAG, "stop ignore, reason: latest is null");
                return;
            }

            // Decision table with STOP_ALL as the default. When both sessions are Lelink mirror
            // sessions, a photo from a different source IP stops everything, and anything else
            // stops only the player. When the sessions share protocol and source IP, only the
            // player is stopped if the session ID contains that IP. Any other pairing keeps
            // STOP_ALL.
            int type = STOP_ALL;
            // 乐联镜像会话
            if (dyingSession.protocol == latestSession.protocol && dyingSession.protocol == PROTOCOL_LELINK
                    && dyingSession.castType == latestSession.castType && dyingSession.castType == CASTTYPE_MIRROR) {
                if (dyingSession.mimeType == MIMETYPE_PHOTO && !TextUtils.equals(dyingSession.sourceIp, latestSession.sourceIp)) {
                    SinkLog.i(TAG, "lelink photo, stop all");
                } else {
                    SinkLog.i(TAG, "lelink non-photo, stop player only");
                    type = STOP_REMOTE_PLAYER;
                }
            } else if (dyingSession.protocol == latestSession.protocol
                    && TextUtils.equals(dyingSession.sourceIp, latestSession.sourceIp)) {
                // For example, if the latest source IP is S and the session ID embeds S, the
                // connection is kept and only the remote player stops. An empty IP never matches,
                // which keeps STOP_ALL.
                if (!TextUtils.isEmpty(latestSession.sourceIp) && sessionID.contains(latestSession.sourceIp)) {
                    type = STOP_REMOTE_PLAYER;
                }
            } else {
                SinkLog.i(TAG, "different protocol/ip, stop socket and player");
            }

            // With a non-zero upgrade value, a player-only stop is escalated to STOP_ALL when the
            // dying and latest sessions carry different non-empty session IDs.
            if (DeviceFeature.getUpgradeValue() != 0 && type != STOP_ALL) {
                String lastSessionID = latestSession.sessionID;
                String oldSessionID = dyingSession.sessionID;
                if (!TextUtils.isEmpty(lastSessionID)
                        && !TextUtils.isEmpty(oldSessionID)
                        && !lastSessionID.equals(oldSessionID)) {
                    SinkLog.i(TAG, "stop, lastSessionID:" + lastSessionID);
                    SinkLog.i(TAG, "stop dyingSessionID:" + oldSessionID);
                    SinkLog.i(TAG, "Conference scene\uff0c different sessionID, stop socket and player");
                    type = STOP_ALL;
                }
            }
            final int finalType = type;
            final String finalSessionID = sessionID;
            // The native stop runs on an AsyncManager worker with values captured in finals. The
            // caller is not blocked, and notifyStop below can run before the native stop finishes.
            AsyncManager.getInstance().exeRunnable(new Runnable() {
                @Override
                public void run() {
                    _stop(finalSessionID, finalType);
                }
            }, null);
            SinkUtils.traceSession("stop");
            SinkLog.i(TAG, "stop sessionID: " + sessionID + " type: " + type);
            CreateUtils.logSessionSizes(info);
            stopMirrorAudio(info);
            mSession.getDataHelper().notifyStop(info, type);
        }
    }

    /**
     * Only a mirror video stop tears down the audio player, and only when that player's play info
     * has the same session ID. This keeps audio from an unrelated session playing.
     */
    private void stopMirrorAudio(OutParameters info) {
        if (info != null && info.castType == Bridge.CASTTYPE_MIRROR
                && info.mimeType == Bridge.MIMETYPE_VIDEO) {
            AudioPlayerWrapper audioPlayer = Session.getInstance().getAudioPlayer();
            if (audioPlayer != null) {
                OutParameters audioInfo = audioPlayer.getPlayInfo();
                if (audioInfo == null || !TextUtils.equals(audioInfo.sessionID, info.sessionID)) {
                    return;
                }
                SinkLog.i(TAG, "stopMirrorAudio " + info.getKey());
                audioPlayer.stopPlayer();//停止单个播放器
                mSession.releaseAudioPlayer();
                // Mirror and USB sessions also have their audio render or record stopped, using
                // the audio session's own plugin, ID and media type.
                if (info.protocol == Bridge.PROTOCOL_NET_YIM || info.protocol == Bridge.PROTOCOL_NET_DING) {
                    MirrorEntrance.getInstance().stopRender(audioInfo.plugin, audioInfo.sessionID, audioInfo.mimeType);
                } else if (info.protocol == Bridge.PROTOCOL_USB) {
                    UsbEntrance entrance = Session.getInstance().peekUsbEntrance();
                    if (entrance != null) {
                        entrance.stopRecord(audioInfo.sessionID, audioInfo.mimeType);
                    }
                }
                CreateUtils.logSessionSizes(audioInfo);
            }
        }
    }

    @Override
    public void setDuration(String key, int duration) {
        SinkLog.i(TAG, "setDuration sessionID: " + key + " duration: " + duration);
        mPositionCount = 0;
        OutParameters info = getOutParameter(key);
        String sessionID = OutParameters.covertSessionID(key);
        if (info != null) {
            sessionID = info.sessionID;
            if (info.protocol == PROTOCOL_NET_CAST) {
                PublicCastClient.getInstanceFromApplication().sendDuration(sessionID, duration);
                return;
            }
        }
        if (mBridgeContext != null) {
            _setDuration(sessionID, duration);
        }
    }

    /**
     * Throttles position logging to one line every five updates, so calls 0, 5 and 10 log, and
     * calls 1 to 4 do not.
     */
    private int mPositionCount = 0;

    /**
     * 更新当前播放位置
     */
    @Override
    public void setCurrentPosition(String key, int position) {
        if (mPositionCount % 5 == 0) {
            SinkLog.i(TAG, "setCurrentPosition sessionID: " + key + " position: " + position);
        }
        mPositionCount++;
        OutParameters info = getOutParameter(key);
        String sessionID = OutParameters.covertSessionID(key);
        if (info != null) {
            sessionID = info.sessionID;
            if (info.protocol == PROTOCOL_NET_CAST) {
                PublicCastClient.getInstanceFromApplication().sendProgress(sessionID, position);
                return;
            }
        }
        if (mBridgeContext != null) {
            _setCurrentPosition(sessionID, position);
        }
    }

    @Override
    public void updateVolume(String key) {
        SinkLog.i(TAG, "updateVolume sessionID: " + key);
        updateVolume(key, mVolumeControl.getMaxVolume(), mVolumeControl.getCurrentVolume());
    }

    /**
     * Unlike the other controls, there is no net cast branch and no mBridgeContext check: the
     * volume always goes to native code, with the session ID resolved the same way as elsewhere.
     */
    public void updateVolume(String key, int maxVolume, int currentVolume) {
        SinkLog.i(TAG, "updateVolume sessionID: " + key + " max:" + maxVolume + " current:" + currentVolume);
        OutParameters info = getOutParameter(key);
        String sessionID = OutParameters.covertSessionID(key);
        if (info != null) {
            sessionID = info.sessionID;
        }
        _setVolume(sessionID, maxVolume, currentVolume);
    }

    @Override
    public void setInfo(String key, int position, int duration) {
        SinkLog.i(TAG, "setInfo sessionID: " + key + "position: what/extra: " + position + "/" + duration);

        OutParameters info = getOutParameter(key);
        String sessionID = OutParameters.covertSessionID(key);
        if (info != null) {
            sessionID = info.sessionID;
            if (info.protocol == PROTOCOL_NET_CAST) {
                PublicCastClient.getInstanceFromApplication().sendError(sessionID);
                return;
            }
        }
        if (mBridgeContext != null) {
            _setInfo(sessionID, position, duration);
        }
    }

    public void setError(String key, int position, int duration) {
        // 空实现
    }


    @Override
    public void complete(String key) {
        if (TextUtils.isEmpty(key)) {
            SinkLog.i(TAG, "complete invalid input");
            return;
        }
        SinkLog.i(TAG, "complete sessionID: " + key);
        OutParameters info = getOutParameter(key);
        String sessionID = OutParameters.covertSessionID(key);
        if (info != null) {
            sessionID = info.sessionID;
            if (info.protocol == PROTOCOL_NET_CAST) {
                PublicCastClient.getInstanceFromApplication().sendStop(sessionID, true);
                return;
            }
        }
        CreateUtils.removePlayInfo(mBridgeContext.castSessions, info);
        _complete(sessionID);
    }

    @Override
    public void seekStart(String key, int from) {
        SinkLog.i(TAG, "seekStart sessionID: " + key);
        OutParameters info = getOutParameter(key);
        String sessionID = OutParameters.covertSessionID(key);
        if (info != null) {
            sessionID = info.sessionID;
            if (info.protocol == PROTOCOL_NET_CAST) {
                return;
            }
        }
        _seekStart(sessionID, from);
    }

    @Override
    public void seekComplete(String key, int to) {
        SinkLog.i(TAG, "seekComplete sessionID: " + key);
        OutParameters info = getOutParameter(key);
        String sessionID = OutParameters.covertSessionID(key);
        if (info != null) {
            sessionID = info.sessionID;
            if (info.protocol == PROTOCOL_NET_CAST) {
                return;
            }
        }
        _seekComplete(sessionID, to);
    }

    /**
     * Returns -1 when the content is empty, when no pass session with a protocol exists for the
     * sender, or when that session does not support the purpose. Otherwise mode 1 pushes over the
     * local connection, mode 2 pushes through the cloud, and any other mode stays at -1.
     */
    public int sendPassThroughData(String from, String content, int purpose) {
        int ret = -1;
        //1.检查入参
        if (TextUtils.isEmpty(content)) {
            SinkLog.w(TAG, "sendPassThroughData invalid input");
            return ret;
        }
        SinkLog.i(TAG, "sendPassThroughData length: " + content.getBytes().length);
        PassSession passSession = mSession.getParser(mContext).findPassSession(from);
        if (passSession == null || TextUtils.isEmpty(passSession.protocol)) {
            SinkLog.i(TAG, "sendPassThroughData can not find valid pass session " + passSession);
            return ret;
        }
        if (!passSession.isSupportMessage(purpose)) {
            SinkLog.i(TAG, "sendPassThroughData nonsupport " + purpose);
            return ret;
        }
        switch (passSession.mode) {
            case 1: //本地长连接推送
                ret = passThroughLocal(passSession.protocol, content);
                break;
            case 2://云端推送
                ret = passThroughNet(from, content);
                break;
            default:
                SinkLog.w(TAG, "sendPassThroughData never should be here");
        }
        return ret;
    }

    /**
     * Synchronized so that concurrent local pushes on one Bridge reach native code one at a time.
     * The third native argument is the content's byte length.
     */
    private synchronized int passThroughLocal(String from, String content) {
        SinkLog.i(TAG, "passThroughLocal ");
        return _sendPassThroughData(from, content, content.getBytes().length);
    }

    /**
     * Returns -1 unless the cloud GSLB config is valid. The content is wrapped into slot 0 of a
     * ParamBuilder, and 0 is returned only when the cloud client reports a successful send.
     */
    private int passThroughNet(String from, String content) {
        int ret = -1;
        if (!mSession.getCloudConfig().isGslbValid()) {
            SinkLog.w(TAG, "passThroughNet ignore, invalid gslb");
            return ret;
        }
        ParamBuilder param = new ParamBuilder();
        param.put(0, content);
        PublicCastClient client = PublicCastClient.getInstanceFromApplication();
        if (client.sendPass(from, param.toString())) {
            ret = 0;
        }
        return ret;
    }

    @Deprecated
    public void setPreemptMode(int mode) {
        _setPreemptMode(mode);
    }

    /**
     * Looks up play info by key first. On a miss, it scans all values for one whose sessionID
     * equals the converted key, logging exceptions thrown while stepping instead of failing. A
     * null result makes callers fall back to the converted key itself.
     */
    private OutParameters getOutParameter(String key) {
        OutParameters outParameters = mSession.outParameters.get(key);
        if (outParameters == null) {
            String sessionID = OutParameters.covertSessionID(key);
            if (!TextUtils.isEmpty(sessionID)) {
                Iterator<OutParameters> iterator = mSession.outParameters.values().iterator();
                while (iterator.hasNext()) {
                    try {
                        OutParameters entry = iterator.next();
                        if (TextUtils.equals(sessionID, entry.sessionID)) {
                            SinkLog.i(TAG, "getOutParameter find playInfo from sessionID");
                            return entry;
                        }
                    } catch (Exception e) {
                        SinkLog.w(TAG, e);
                    }
                }
            }
            SinkLog.w(TAG, "getOutParameter can not find playInfo");
            outParameters = null;
        }
        return outParameters;
    }


    /**
     * Returns the SERVER_* state held in Session.retryCount.
     */
    public int getServerState() {
        return mSession.retryCount;
    }

    /**
     * The broadcast IP methods forward straight to native code and always return 0, whatever the
     * native result.
     */
    public int addBroadcastIp(String ip) {
        SinkLog.i(TAG, "addBroadcastIp ip:" + ip);
        _addBroadcastIp(ip);
        return 0;
    }

    public int removeBroadcastIp(String ip) {
        SinkLog.i(TAG, "removeBroadcastIp ip:" + ip);
        _removeBroadcastIp(ip);
        return 0;
    }

    public int clearBroadcastIp() {
        SinkLog.i(TAG, "clearBroadcastIp ");
        _clearBroadcastIp();
        return 0;
    }

    /**
     * Copies entries up to the first null or empty one. For example, a native array of {a, b, "",
     * c} yields [a, b].
     */
    public ArrayList<String> getBroadcastIpList() {
        SinkLog.i(TAG, "getBroadcastIpList ");
        ArrayList<String> list = new ArrayList<>();
        String[] array = _getBroadcastIpList();
        for (String item : array) {
            if (TextUtils.isEmpty(item)) {
                return list;
            }
            list.add(item);
        }
        return list;
    }

    /**
     * Catches Error, such as a missing native symbol, so a broken library yields an empty string
     * and soInfoCheck fails instead of crashing.
     */
    private String getLelinkSoInfo(int type) {
        String ret = "";
        try {
            ret = _getLelinkSoInfo(type);
        } catch (Error e) {
            SinkLog.e(TAG, "no crash,getLelinkSoInfo: " + e);
        }
        SinkLog.i(TAG, "getLelinkSoInfo info:" + ret);
        return ret;
    }

    public int setHisiDonglePlayerMode(int type) {
        SinkLog.i(TAG, "setHisiDonglePlayerMode type:" + type);
        _setHisiDonglePlayerMode(type);
        return 0;
    }

    @Override
    protected void finalize() {
        SinkLog.i(TAG, "finalize");
        try {
            super.finalize();
        } catch (Throwable e) {
            SinkLog.w(TAG, e);
        }
        _finalize();
    }

    /**
     * 业务分发消息
     *
     * @param parameters
     */
    public void notify(OutParameters parameters) {
        // postProcess runs on the caller's object before cloning. The handler and the report both
        // receive the clone rather than the caller's object.
        if (parameters == null) {
            SinkLog.w(TAG, "ERROR: null from bridge!");
            return;
        }
        parameters.postProcess();
        OutParameters info = parameters.clone();

        // WHAT_SERVER_INFO events are kept out of the log.
        if (parameters.what != Bridge.WHAT_SERVER_INFO) { //过滤信息
            SinkLog.i(TAG, "notify: what: " + parameters.what);
            SinkLog.i(TAG, "notify: out: " + parameters.toString());
            SinkLog.i(TAG, "notify: address:" + System.identityHashCode(info));
        }
        // Media info for cast and media events is updated on the calling thread, before the
        // message is posted.
        if (info.what == WHAT_SERVER_CAST
                || info.what == WHAT_MEDIA_ASSETS
                || info.what == WHAT_LELINK_FP_ALBUM_URL) {
            MediaInfoUtil.updateMediaInfo(mContext, info);
        }
        Message msg = mHandler.obtainMessage();
        msg.what = info.what;
        msg.obj = info;
        mHandler.sendMessage(msg);
        // The report is started right away on the calling thread, so it can run before mCallback
        // has handled the same event.
        mDispatcher.startReport(info);
    }

    /**
     * Sender and content are packed into a LocalCastInfo, with to as sessionID and from as
     * sourceIp, then dispatched on the main thread. Null content, or a missing handler, is
     * dropped.
     */
    public void notifyPassThroughData(String to, String from, String content) {
        if (content == null || mHandler == null) {
            SinkLog.w(TAG, "passthrough ERROR: null from bridge! ");
            return;
        }
        SinkLog.i(TAG, "passThrough data");
        LocalCastInfo info = new LocalCastInfo();
        info.sessionID = to;
        info.sourceIp = from;
        info.message = content;
        mHandler.obtainMessage(WHAT_PASS_THROUGH, info).sendToTarget();
    }

    /**
     * Runs on the main looper. Internal business messages are handled first, and everything else
     * is treated as an OutParameters event. handleMessage always returns false, including the
     * early returns.
     */
    private Handler.Callback mCallback = new Handler.Callback() {

        // Returns true only for handled internal codes. An invalid pass-through object returns
        // false and falls through to the event path, where it is logged as null info. An invalid
        // black-user object still counts as processed.
        private boolean processBusiness(Message msg) {
            boolean processed = true;
            switch (msg.what) {
                case WHAT_PASS_THROUGH:
                    if (msg.obj == null || !(msg.obj instanceof LocalCastInfo)) {
                        SinkLog.w(TAG, "processBusiness invalid PassthroughMessage " + msg.obj);
                        processed = false;
                        break;
                    }
                    LocalCastInfo local = (LocalCastInfo) msg.obj;
                    mSession.getParser(mContext).dispatchPassThrough(local);
                    break;
                case WHAT_TIP_BLACK_USER:
                    if (msg.obj == null || !(msg.obj instanceof InputPreemptBean)) {
                        SinkLog.w(TAG, "processBusiness invalid InputPreemptBean " + msg.obj);
                        break;
                    }
                    InputPreemptBean bean = (InputPreemptBean) msg.obj;
                    PreemptProcessor.getInstance(mContext).handlePreempt(101, bean.ip, TYPE_IGNORE);
                    break;
                case WHAT_TOAST:
                    SinkToastUtil.showMessage(mContext, (String) msg.obj, Toast.LENGTH_SHORT);
                    break;
                default:
                    processed = false;
            }
            return processed;
        }

        @Override
        public boolean handleMessage(Message msg) {
            OutParameters info = null;
            if (!processBusiness(msg)) {
                if (msg.what == Bridge.WHAT_CONTROL_STOPPED || msg.what == Bridge.WHAT_SERVER_CAST) {
                    SinkUtils.traceSession("handleMessage");
                }
                if (msg.obj instanceof OutParameters) {
                    info = (OutParameters) msg.obj;
                }
                if (info == null) {
                    SinkLog.w(TAG, "Warning: null info from bridge! ");
                } else {
                    switch (msg.what) {
                        case WHAT_CONTROL_PLAYED:
                            mDispatcher.handlePlayControl(info);
                            break;
                        case WHAT_CONTROL_PAUSED:
                            mDispatcher.handlePauseControl(info);
                            break;
                        case WHAT_CONTROL_STOPPED://停流
                            if (info != null) {
                                // A force-close-all reason stops every session first, and the
                                // normal stop handling still follows.
                                if (info.stopReason == STOP_REASON_FORCE_CLOSE_ALL) {
                                    forceStopAll();
                                } else if (info.stopReason == STOP_REASON_FORCE_CLOSE_MIRROR) {
                                    // For Lelink mirror video, the dispatcher's stop reason is set
                                    // to 103 before forceStopAll, which makes forceStopAll use
                                    // STOP_USER_EXIT for every session.
                                    if (info.mimeType == Bridge.MIMETYPE_VIDEO && info.protocol == Bridge.PROTOCOL_LELINK) {
                                        StatusDispatcher dispatcher = mSession.getDispatchHelper();
                                        if (dispatcher != null) {
                                            dispatcher.setStopReason(103);
                                            dispatcher.setStopDetail(-1);
                                        }
                                    }
                                    forceStopAll();
                                }
                                // In assistant mode, a Lelink FP URL video stop never reaches
                                // handleStopControl. The player keeps running and a toast is shown
                                // instead, after any forceStopAll above has already run.
                                if (mPreference.getAssistantMode() != 0) {
                                    if (info.protocol == Bridge.PROTOCOL_LELINK_FP
                                            && info.castType == Bridge.CASTTYPE_URL
                                            && info.mimeType == Bridge.MIMETYPE_VIDEO) {
                                        SinkLog.i(TAG, "do not stop player");
                                        Message toast = mHandler.obtainMessage(WHAT_TOAST, Resource.getString("lelink_fp_assistant"));
                                        toast.sendToTarget();
                                        break;
                                    }
                                }
                            }
                            mDispatcher.handleStopControl(info);
                            break;
                        case WHAT_CONTROL_SEEKTO:
                            mDispatcher.handleSeekControl(info);
                            break;
                        case WHAT_CONTROL_SETVOLUME:
                            mDispatcher.handleVolumeControl(info);
                            break;
                        case WHAT_SERVER_STARTED:
                            // retryCount and errorCount here hold the server state and the port
                            // reported by native code.
                            mSession.retryCount = SERVER_STARTED;
                            mSession.errorCount = info.port;

                            if (mServerTaskManager != null) {
                                ServerInfo config = CreateUtils.getServerInfo(mContext);
                                // aliasName is set only when ServerInfo declares that String
                                // field, checked by name through ApiSupport.
                                if (ApiSupport.findFiledByName(config, "aliasName", "class java.lang.String")) {
                                    config.aliasName = info.dlnaName;
                                }
                                // changedDeviceName records a name that native code reported
                                // differently from the stored config. It is cleared when the names
                                // match.
                                if (!TextUtils.equals(config.deviceName, info.deviceName)) {
                                    config.deviceName = info.deviceName;
                                    mSession.changedDeviceName = info.deviceName;
                                } else {
                                    mSession.changedDeviceName = "";
                                }
                                checkHpplayDat();

                                mServerTaskManager.onStart(findServiceID(info), config);
                            }
                            // Publish info is saved per protocol only when native code returns a
                            // non-empty string, so an earlier saved value is kept otherwise.
                            String publishInfo = _getPublishInfo(PUBLISH_INFO_LELINKFP);
                            if (!TextUtils.isEmpty(publishInfo)) {
                                mPreference.saveLelinkFpInfo(publishInfo);
                            }
                            publishInfo = _getPublishInfo(PUBLISH_INFO_RAOP);
                            if (!TextUtils.isEmpty(publishInfo)) {
                                mPreference.saveRaopInfo(publishInfo);
                            }
                            publishInfo = _getPublishInfo(PUBLISH_INFO_LELINK);
                            if (!TextUtils.isEmpty(publishInfo)) {
                                mPreference.saveLelinkInfo(publishInfo);
                            }
                            break;
                        case WHAT_SERVER_STOPED:
                            mSession.retryCount = SERVER_IDLE;
                            if (mServerTaskManager != null) {
                                mServerTaskManager.onStop(findServiceID(info));
                            }
                            break;
                        case WHAT_SERVER_CAST:
                            // A refused cast is reported to the server task manager as an error
                            // with the values 1 and 100, and the dispatcher never starts it.
                            if (!mDispatcher.allowCast(info)) {
                                mServerTaskManager.onError(findServiceID(info), 1, 100);
                                return false;
                            }
                            mDispatcher.startCast(info);
                            break;
                        case WHAT_SERVER_ERROR:
                            if (mServerTaskManager != null) {
                                mServerTaskManager.onError(findServiceID(info), info.what, info.extra);
                            }
                            break;
                        case WHAT_SERVER_INFO:
                            ArpMacTask.updateMacList();
                            break;

                        case WHAT_PORT_ERROR:
                            // Port errors reach the task manager with the fixed code 30000 and the
                            // native extra value.
                            mServerTaskManager.onError(findServiceID(info),
                                    30000,
                                    info.extra);
                            break;

                        case WHAT_DLNA_DEC:
                            Session.getInstance().getMonitor().updateNames(new String[]{info.deviceName});
                            break;

                        case WHAT_EVENT_REPORT:
                            break;
                        case WHAT_MEDIA_ASSETS:
                        case WHAT_LELINK_FP_ALBUM_URL:
                            mDispatcher.handleMediaAssets(info);
                            break;
                        case WHAT_CONNECT_REPORT:
                            SinkLog.i(TAG, "WHAT_CONNECT_REPORT ");
                            // A missing source MAC is resolved from the ARP table by source IP
                            // before the client info is built.
                            if (TextUtils.isEmpty(info.sourceMac) && !TextUtils.isEmpty(info.sourceIp)) {
                                info.sourceMac = ArpMacTask.getMacByIp(info.sourceIp);
                            }
                            if (mServerTaskManager == null) {
                                return false;
                            }
                            //处理连接的设备
                            String appID = null;
                            // sourceInfo carries JSON bytes describing the remote device. A device
                            // without the cu field is ignored; otherwise it is synced with the
                            // event, its name is URL-decoded as UTF-8 and it is stored in
                            // deviceBeans keyed by cu.
                            if (info.sourceInfo == null || info.sourceInfo.length <= 0) {
                                SinkLog.i(TAG, "WHAT_CONNECT_REPORT  sourceInfo empty");
                            } else {
                                String sourceStr = new String(info.sourceInfo);
                                LelinkDeviceBean remoteDevice = JsonWrapper.fromJson(sourceStr, LelinkDeviceBean.class);
                                if (remoteDevice == null) {
                                    SinkLog.w(TAG, "WHAT_CONNECT_REPORT parse device failed");
                                } else {
                                    if (TextUtils.isEmpty(remoteDevice.cu)) {//关键字段，不存在则不处理
                                        SinkLog.w(TAG, "WHAT_CONNECT_REPORT invalid device info " + remoteDevice);
                                    } else {
                                        SinkLog.i(TAG, "WHAT_CONNECT_REPORT cu: " + remoteDevice.cu);
                                        SinkLog.i(TAG, "WHAT_CONNECT_REPORT deviceBean: " + remoteDevice.toString());

                                        remoteDevice.sync(info);
                                        appID = remoteDevice.appID;
                                        if (!TextUtils.isEmpty(remoteDevice.name)) {
                                            try {
                                                remoteDevice.name = URLDecoder.decode(remoteDevice.name, "utf-8");
                                            } catch (Exception e) {
                                                SinkLog.w(TAG, e);
                                            }
                                        }
                                        SinkLog.i(TAG, "WHAT_CONNECT_REPORT, sourceUid: " + remoteDevice.cu + "  user id: " + remoteDevice.vuuid);
                                        mSession.deviceBeans.put(remoteDevice.cu, remoteDevice);//连接的用户
                                    }
                                }
                            }
                            ClientInfo clientInfo = CreateUtils.createClientInfo(info, appID);
                            // A client whose app ID matches this sink's own app ID, compared
                            // case-insensitively, gets mirrorSourceType 102.
                            if (!TextUtils.isEmpty(appID) && mSession.appId.equalsIgnoreCase(appID)) {
                                clientInfo.mirrorSourceType = 102;
                                SinkLog.i(TAG, "WHAT_CONNECT_REPORT clientInfo.mirrorSourceType: " + clientInfo.mirrorSourceType);
                            }
                            mServerTaskManager.onConnect(0, clientInfo);
                            break;
                        case WHAT_AUTHCODE_START:
                            // The auth code is shown only when it is non-empty and a callback is
                            // registered, with 15 * 1000 passed as the second argument.
                            String num = info.pinCode;
                            SinkLog.i(TAG, "WHAT_AUTHCODE_START authcode received: " + !TextUtils.isEmpty(num));
                            if (!TextUtils.isEmpty(num) && mSession.authCodeCallback != null) {
                                mSession.authCodeCallback.onShowAuthCode(num, 15 * 1000);
                            }
                            break;
                        case WHAT_AUTHCODE_STOP:
                            SinkLog.i(TAG, "WHAT_AUTHCODE_STOP");
                            if (mSession.authCodeCallback != null) {
                                mSession.authCodeCallback.onDismissAuthCode();
                            }
                            break;
                        default:
                            SinkLog.w(TAG, "Warning: wrong info from bridge!");
                            break;
                    }
                }
            }
            return false;
        }
    };

    /**
     * The status is alive when any cast session exists or musicPlayState is non-zero. The source
     * IP is then filled from the dispatcher's current play info when both the dispatcher and the
     * play info exist.
     */
    public static void getPlayerStatus(PlayerStatus status) {
        if (status == null) {
            return;
        }
        Session session = Session.getInstance();
        boolean isUIAlive = session.protocolParams.castSessions.size() > 0;
        boolean isAudioAlive = session.musicPlayState != 0;
        SinkLog.i(TAG, "getPlayerStatus isUIAlive: " + isUIAlive + "  isAudioAlive: " + isAudioAlive);
        if (!isUIAlive && !isAudioAlive) {
            status.playerStatus = Bridge.PLAYER_STATUS_IDLE;
        } else {
            status.playerStatus = Bridge.PLAYER_STATUS_ALIVE;
            Dispatcher dispatcher = Session.getInstance().protocolParams.bridge.getDispatcher();
            if (dispatcher != null) {
                OutParameters info = dispatcher.getPlayInfo();
                if (info != null) {
                    status.sourceIp = info.sourceIp;
                } else {
                    SinkLog.w(TAG, "getPlayerStatus null playInfo");
                }
            } else {
                SinkLog.w(TAG, "getPlayerStatus null dispatcher");
            }
        }
    }


    /**
     * 判断本地是否拒绝该投屏
     *
     * @param sourceInfo
     * @return 0 应当接收和处理投屏信息
     * 1 不进行投屏
     * 2 由用户进行选择
     */
    public static int isLocalUserDenied(SourceInfo sourceInfo) {
        // Checks run in order. A forbidden-cast status rejects with 1 and may post a toast, and
        // boot navigation rejects with 1. Input with neither a UID nor an IP is accepted with 0.
        // Otherwise the preempt manager's auth check decides.
        int forbiddenStatus = DeviceFeature.getForbiddenCastStatus();
        if (forbiddenStatus != 0) {
            SinkLog.w(TAG, "isLocalUserDenied forbiddenCast, sourceInfo:" + sourceInfo);
            String string = DeviceFeature.getForbiddenToast(forbiddenStatus);
            if (!TextUtils.isEmpty(string) && Session.getInstance().protocolParams.bridge.mHandler != null) {
                Session.getInstance().protocolParams.bridge.mHandler.obtainMessage(WHAT_TOAST, string).sendToTarget();
            }
            return 1;
        }
        if (DeviceFeature.isBootNavigationFiltered(mContext)) {//引导页，忽略全部的流
            SinkLog.i(TAG, "isLocalUserDenied isBootNavigation");
            return 1;
        }
        if (sourceInfo == null || (TextUtils.isEmpty(sourceInfo.sourceUid) && TextUtils.isEmpty(sourceInfo.sourceIp))) {
            SinkLog.w(TAG, "isLocalUserDenied invalid input " + sourceInfo);
            return 0;
        }
        // The platform stays DEVICE_UNKNOWN unless a device bean was stored for this UID by an
        // earlier WHAT_CONNECT_REPORT.
        int sourceType = DEVICE_UNKNOWN;
        LelinkDeviceBean deviceBean = null;
        if (!TextUtils.isEmpty(sourceInfo.sourceUid)) {
            deviceBean = Session.getInstance().deviceBeans.get(sourceInfo.sourceUid);
        }
        if (deviceBean != null) {
            sourceType = deviceBean.platform;
        }
        InputPreemptBean bean = new InputPreemptBean(101, sourceType);
        bean.ip = sourceInfo.sourceIp;
        if (!TextUtils.isEmpty(sourceInfo.sourceUid)) {
            bean.addUid(sourceInfo.sourceUid);
        }
        if (!TextUtils.isEmpty(bean.ip)) {//mac地址转换
            bean.mac = ArpMacTask.getMacByIp(bean.ip);
        }

        SinkLog.i(TAG, "isLocalUserDenied cu:" + sourceInfo.sourceUid + " ip:" + bean.ip + " mac:" + bean.mac);
        AuthResultBean resultBean = PreemptManager.getInstance(mContext).checkAuth(bean);
        int preempt = PreemptManager.getInstance(mContext).getPreemptMode();

        SinkLog.i(TAG, "isLocalUserDenied resultBean:" + resultBean + "  preemptMode:" + preempt);
        // Only an occupied result can deny. Preempt mode 2 rejects, either silently notifying
        // preemptListener when the tip is disabled, or posting the black-user tip. Mode 1 asks the
        // user (2). Any other case accepts (0).
        if (resultBean != null && resultBean.authResult == CAST_OCCUPIED) {
            if (preempt == 2) {
                SinkLog.i(TAG, "isLocalUserDenied show black user tip");
                if (!Preference.getInstance().isShowBlackUserTip()) {
                    SinkLog.i(TAG, "isLocalUserDenied ignore show black user");
                    if (Session.getInstance().preemptListener != null) {
                        PreemptInfo info = bean.copy();
                        info.listType = 2;
                        Session.getInstance().preemptListener.onRejectConnect(info);
                    }
                    return 1;
                }
                if (Session.getInstance().protocolParams.bridge.mHandler != null) {
                    Session.getInstance().protocolParams.bridge.mHandler.obtainMessage(WHAT_TIP_BLACK_USER, bean).sendToTarget();
                } else {
                    SinkLog.w(TAG, "isLocalUserDenied invalid handler");
                }
                return 1;
            }
            if (preempt == 1) {
                return 2;
            }
        }
        return 0;
    }

    /**
     * Without a callback, or with any result other than the two refusal codes, this returns 200
     * (CAST_READY).
     */
    public static int checkCastReady() {
        if (Session.getInstance().castReadyCallback != null) {
            int ret = Session.getInstance().castReadyCallback.onCastReady();
            if (ret == CAST_BADREQUEST_UNSTARNDARD) {
                return CAST_BADREQUEST_UNSTARNDARD;
            }
            if (ret == CAST_OCCUPIED) {
                return CAST_OCCUPIED;
            }
        }
        return 200;
    }

    /**
     * Writes the native log line to SinkLog's log output, and always returns 0.
     */
    public static int notifyLog(String line) {
        SinkLog.i(TAG, "weiweiwei notifyLog " + line);
        SinkLog.writeLog(line);
        return 0;
    }

    /**
     * Bytes are decoded with the platform default charset, and failures are logged so that 0 is
     * still returned.
     */
    public static int notifyLog(byte[] line) {
        try {
            SinkLog.writeLog(new String(line));
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return 0;
    }

    /**
     * Raw delay bytes are passed unchanged to the registered listener, if any.
     */
    public static int notifyDelay(byte[] line) {
        if (Session.getInstance().mirrorTransportDelayListener != null) {
            Session.getInstance().mirrorTransportDelayListener.onMirrorTransportDelayCallback(line);
        }
        return 0;
    }

    //createDeviceName转换
    public static String createDeviceName(String deviceId, String systemProperties) {
        char[] mac_arr = deviceId.toCharArray();
        try {
            //取出字节数组
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] md5_b_array = md.digest(systemProperties.getBytes());
            //字节数组转化成字符串
            StringBuilder builder = new StringBuilder();
            for (byte b : md5_b_array) {
                String temp;
                temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                builder.append(temp);
                if (builder.length() > 6) {
                    break;
                }
            }
            char[] md5_arr = builder.toString().toCharArray();
            if (mac_arr.length > 15 && md5_arr.length > 5) {
                mac_arr[0] = md5_arr[0];
                mac_arr[3] = md5_arr[1];
                mac_arr[6] = md5_arr[2];
                mac_arr[9] = md5_arr[3];
                mac_arr[12] = md5_arr[4];
                mac_arr[15] = md5_arr[5];
                deviceId = new String(mac_arr);
                return deviceId;
            } else {
                SinkLog.w(TAG, "mac or packagename is broken, use default mac");
                return deviceId;
            }
        } catch (NoSuchAlgorithmException e) {
            SinkLog.w(TAG, e);
        }
        return deviceId;
    }

    //mac和包名混合
    public static String createDeviceId(String deviceId, String systemProperties) {
        String result = deviceId.replace(":", "");
        String shaId = deviceId;
        byte[] deviceIdByte = result.getBytes();
        try {
            MessageDigest md5Digest = MessageDigest.getInstance("MD5");
            byte[] md5DigestByte = md5Digest.digest(systemProperties.getBytes());
            String mix = "";
            for (int index = 0; index < 12; index++) {
                mix = mix + Integer.toHexString((deviceIdByte[index] + md5DigestByte[index]) & 0xf);
            }
            // Inserts a colon after every two digits and drops the trailing one, turning 12 digits
            // into the form xx:xx:xx:xx:xx:xx.
            mix = mix.replaceAll("(.{2})", "$1:");
            mix = mix.substring(0, mix.length() - 1);
            shaId = mix;
            System.out.println(":" + shaId);
        } catch (Exception ex) {
            SinkLog.w(TAG, ex);
        }
        SinkLog.i(TAG, "createDeviceId deviceId:" + shaId);
        return shaId;
    }

    /**
     * Returns the first inParams index whose deviceName and regType both equal the event's. When
     * nothing matches, it returns 0, the main service index.
     */
    final int findServiceID(OutParameters out) {
        SinkLog.i(TAG, "findServiceID start out: " + System.identityHashCode(out));
        for (Map.Entry<Integer, InParameters> entry : mBridgeContext.inParams.entrySet()) {
            SinkLog.i(TAG, "in key: " + entry.getKey() + " value: " + entry.getValue());
            if (!TextUtils.equals(entry.getValue().deviceName, out.deviceName)) {
                continue;
            }
            if (!TextUtils.equals(entry.getValue().regType, out.regType)) {
                continue;
            }
            return entry.getKey();
        }
        SinkLog.i(TAG, "findServiceID end");
        return 0;
    }

    /**
     * Does nothing when the upgrade flag is set or no backup path is stored. Otherwise it copies
     * happyplay.dat to the backup when only the data file exists, or restores it from the backup
     * when only the backup exists. Both present or both absent leaves the files alone, and the
     * method always returns 0.
     */
    final int checkHpplayDat() {
        if (DeviceFeature.isUpgradeFlagSet()) {
            return 0;
        }
        String bakPath = mPreference.getBackupPath();
        SinkLog.i(TAG, "backupHpplayDat bakPath:" + bakPath);
        if (TextUtils.isEmpty(bakPath)) {
            return 0;
        }
        String datPath = ContextPath.jointPath(ContextPath.getPath("data_file"), "happyplay.dat");
        SinkLog.i(TAG, "backupHpplayDat datPath:" + datPath);
        try {
            File src = new File(datPath);
            File des = new File(bakPath);
            if (!des.exists() && src.exists()) {
                BPIFileUtil.copyFile(src, des);
                SinkLog.i(TAG, "backupHpplayDat backup dat");
            } else if (des.exists() && !src.exists()) {
                BPIFileUtil.copyFile(des, src);
                SinkLog.i(TAG, "backupHpplayDat recovery dat");
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return 0;
    }

    /**
     * Native entry points. The Java wrappers above resolve session IDs, choose the routing and
     * update state before calling them, and most of their int results are ignored.
     */
    private native void _finalize();

    private native int _initServer(InParameters in);

    private native int _startServer();

    private native int _publishService(InParameters in);

    private native int _changeDeviceName(String name);

    private native int _changeAuthMode(int mode, String pwd);

    private native int _changeTeleControlPort(int port);

    private native int _setMaxFps(int fps);

    private native int _setResolution(int width, int height);

    private native int _setVolume(String sessionID, int maxVolume, int currentVolume);

    private native int _setDuration(String sessionID, int duration);

    private native int _setCurrentPosition(String sessionID, int position);

    private native int _setInfo(String sessionID, int position, int duration);

    private native int _load(String sessionID);

    private native int _start(String sessionID);

    private native int _pause(String sessionID);

    final native int _stop(String sessionID, int type);

    private native int _stopServer();

    private native int _complete(String sessionID);

    private native int _seekStart(String sessionID, int from);

    private native int _seekComplete(String sessionID, int to);

    private native int _sendPassThroughData(String from, String content, int purpose);

    private native int _addBroadcastIp(String ip);

    private native int _removeBroadcastIp(String ip);

    private native int _clearBroadcastIp();

    private native String[] _getBroadcastIpList();

    private native int _setPreemptMode(int mode);

    private native void _setHisiDonglePlayerMode(int type);

    final native String _getPublishInfo(int type);

    private native String _getLelinkSoInfo(int type);
}
