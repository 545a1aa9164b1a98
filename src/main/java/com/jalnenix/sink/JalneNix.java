/*
 * Runs one cast receiver service per protocol and keeps one CastSession per connection key on top
 * of them. startListen turns a protocol bitmask into services built by CastServiceFactory, and
 * each service is wired to mCastCallback. That callback creates a session on onConnecting,
 * refreshes it on onConnected and removes it on onDisconnect, and it also takes and drops a Wi-Fi
 * lock per key. App calls such as play, seek or setSurface look the session up by key and delegate
 * to it, while remote commands coming back through each session's controller are relayed by
 * mSessionCallback to the app's SessionControlCallback. App id, direct mode and frame layout are
 * copied into a service only when it is created, so they must be set before startListen.
 */
package com.jalnenix.sink;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.InputEvent;
import android.view.Surface;
import android.widget.FrameLayout;

import com.jalnenix.sink.protocol.ICastCallback;
import com.jalnenix.sink.protocol.ICastService;
import com.jalnenix.sink.protocol.ISessionCallback;
import com.jalnenix.sink.protocol.ISessionController;
import com.jalnenix.sink.protocol.SessionInfo;
import com.jalnenix.sink.utils.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class JalneNix {

    /**
     * Protocol ids are distinct bits, so startListen and stopListen can take several at once, e.g.
     * PROTOCOL_MIRACAST | PROTOCOL_BYTELINK = 5; the single ids are also the keys of
     * mCastServices.
     */
    public static final int PROTOCOL_MIRACAST = 1;
    public static final int PROTOCOL_LEBO = 1 << 1;
    public static final int PROTOCOL_BYTELINK = 1 << 2;
    public static final int PROTOCOL_INVALID = -1;
    public static final int MODE_MIRROR = 1;
    public static final int MODE_PUSH = 1 << 1;
    public static final int MIME_TYPE_VIDEO = 1;
    public static final int MIME_TYPE_AUDIO = 2;
    public static final int MIME_TYPE_PHOTO = 3;

    /**
     * Values for the mode argument of setRenderMode, which passes them to the service unchanged.
     */
    public static final int RENDER_SURFACE = 0;
    public static final int RENDER_EGL_SURFACE = 1;

    /**
     * Values for the syncType argument of setAVSyncType, which passes them to the service
     * unchanged.
     */
    public static final int SYNC_LOW_LATENCY = 0;   //低延时
    public static final int SYNC_NORMAL = 1;        //传统模式

    public static final int MIME_TYPE_INVALID = -1;
    public static final int MODE_INVALID = -1;
    private static final String TAG = "JalneNix";

    /**
     * Handed to each service when startSingleListen creates it; changing it later does not reach
     * services already running.
     */
    private boolean mDirect = false;

    /**
     * App listener for service and connection events; it may be null, since every call site checks
     * it first.
     */
    private CastCallback mCallback;

    /**
     * Receives the remote playback commands relayed by mSessionCallback; while it is null those
     * commands are dropped.
     */
    private SessionControlCallback mControlCallback;

    private Context mContext;

    /**
     * Holds at most one service per protocol id; an entry lives from creation in startSingleListen
     * until stopSingleListen or stopListenAll removes it.
     */
    private SparseArray<ICastService> mCastServices = new SparseArray<>();
    /**
     * Sessions keyed by the connection key from ICastCallback, added in onConnecting and removed
     * in onDisconnect or release; the wrapper synchronizes each single get, put and remove, and
     * the linked map keeps insertion order for iteration.
     */
    private Map<String, CastSession> mSessionsMap = Collections.synchronizedMap(new LinkedHashMap<String, CastSession>());
    /**
     * Per-device switches; this class only reads BOSTON_DARWIN_VERSION, to choose the frame-rate
     * cap for PROTOCOL_LEBO.
     */
    private final BusinessInfo mBusinessInfo = new BusinessInfo();

    /**
     * Bridges service connection events into the session map and then into the app's CastCallback.
     */
    private ICastCallback mCastCallback = new ICastCallback() {
        @Override
        public void onServiceStart() {
            Logger.i(TAG, "onServiceStart");
            if (mCallback != null) {
                mCallback.onServiceStart();
            }
        }

        @Override
        public void onConnecting(String key, SessionInfo castInfo) {
            Logger.i(TAG, "onConnecting(), sessionKey: " + key);
            // The lock is taken before the duplicate check, so it is acquired even for a key that
            // already has a session.
            CastWifiManager.getInstance(mContext).acquireWifiLock(key);

            CastSession castSession = mSessionsMap.get(key);
            if (castSession != null) {
                Logger.w(TAG, "onConnecting(), already connected, sessionKey: " + key);
                return;
            }

            // The service is found by the protocol carried in the session info, so a connection
            // for a protocol that is no longer in mCastServices gets no session and the app is not
            // told.
            ICastService castService = mCastServices.get(castInfo.mProtocol);
            if (castService == null) {
                Logger.w(TAG, "onConnecting(), can't find cast Service, sessionKey: " + key);
                return;
            }

            // The session is stored before the app is notified, so the app can already call
            // setSurface or getCastInfo with this key from inside onConnecting.
            castSession = createCastSession(castService, castInfo, mContext);
            mSessionsMap.put(key, castSession);
            if (mCallback != null) {
                mCallback.onConnecting(key);
            }
        }

        @Override
        public void onConnected(String key, SessionInfo castInfo) {
            Logger.i(TAG, "onConnected(), sessionKey: " + key);
            CastSession castSession = mSessionsMap.get(key);
            if (castSession == null) {
                Logger.w(TAG, "onConnected(), can't find CastSession, sessionKey: " + key);
                return;
            }

            // Refreshes the session's info with what the service reports at connect time, so later
            // getCastInfo calls return it.
            castSession.updateCastInfo(castInfo);

            if (mCallback != null) {
                mCallback.onConnected(key, castInfo);
            }

        }

        @Override
        public void onError(String key, int error) {
            Logger.i(TAG, "onError(), sessionKey: " + key);
            // Only the lock is released here; the session stays in the map until onDisconnect
            // removes it.
            CastWifiManager.getInstance(mContext).releaseWifiLock(key);

            CastSession castSession = mSessionsMap.get(key);
            if (castSession == null) {
                Logger.w(TAG, "onError(), can't find CastSession, sessionKey: " + key);
                return;
            }

            if (mCallback != null) {
                mCallback.onError(key, error);
            }

        }

        @Override
        public void onDisconnect(String key, int error) {
            Logger.i(TAG, "onDisconnect(), sessionKey: " + key);
            CastWifiManager.getInstance(mContext).releaseWifiLock(key);

            CastSession castSession = mSessionsMap.get(key);
            if (castSession == null) {
                Logger.w(TAG, "onDisconnect(), can't find CastSession, sessionKey: " + key);
                return;
            }

            // The app is notified before the session is released and removed, so getCastInfo still
            // works for this key inside onDisconnect.
            if (mCallback != null) {
                mCallback.onDisconnect(key, error);
            }

            onReleaseSession(key);
        }
    };

    /**
     * Relays commands arriving through each session's controller to mControlCallback;
     * createCastSession registers it once per session key.
     */
    private ISessionCallback mSessionCallback = new ISessionCallback() {
        @Override
        public void onPlay(String key) {
            if (mControlCallback != null) {
                mControlCallback.onPlay(key);
            }
        }

        @Override
        public void onPause(String key) {
            if (mControlCallback != null) {
                mControlCallback.onPause(key);
            }
        }

        @Override
        public void onStop(String key) {
            if (mControlCallback != null) {
                mControlCallback.onStop(key);
            }

        }

        @Override
        public void onSetVolume(String key, int volume) {
            if (mControlCallback != null) {
                mControlCallback.onSetVolume(key, volume);
            }
        }

        @Override
        public void onSeekTo(String key, int position) {
            if (mControlCallback != null) {
                mControlCallback.onSeekTo(key, position);
            }
        }

        @Override
        public void onMuteAudio(String key, boolean mute) {
            // Only muting is relayed, and it is mapped to a volume of 0; an unmute request (mute
            // false) is not passed on.
            if (mControlCallback != null && mute) {
                mControlCallback.onSetVolume(key, 0);
            }
        }

        @Override
        public void onInputEvent(String key, InputEvent inputEvent) {
            if (mControlCallback != null) {
                mControlCallback.onInputEvent(key, inputEvent);
            }
        }

        @Override
        public void onVideoSizeChanged(String key, int width, int height) {
            Logger.i(TAG, "onVideoSizeChanged(), sessionKey: " + key + ", width/height: " + width + "/" + height);
            if (mControlCallback != null) {
                mControlCallback.onVideoSizeChanged(key, width, height);
            }
            // The new size is also stored on the session, whether or not a control callback is
            // set.
            setSourceSize(key, width, height);
        }
    };

    private FrameLayout mFrameLayout;

    private String mAppId;
    private String mAppSecret;

    /**
     * Only keeps the context for Wi-Fi locks, services and sessions; nothing listens until
     * startListen.
     */
    public JalneNix(Context context) {
        Logger.i(TAG, "new JalneNix, releaseTime: 20201021-231247, commit id is: c6912b5");

        mContext = context;
    }

    //对于某些特殊的设备来设置特殊的业务能力的开关
    public void setBusinessInfo(String key, int value) {
        Logger.i(TAG, "setBusinessInfo key:" + key + " " + value);
        mBusinessInfo.setInfo(key, value);
        // Setting BOSTON_DARWIN_VERSION recomputes the PROTOCOL_LEBO cap: a value of 0 gives 30,
        // any other value gives 60, e.g. value 2 yields setMaxFps(PROTOCOL_LEBO, 60). If that
        // service is not created yet, setMaxFps only logs, and startSingleListen applies the cap
        // later when it creates it.
        if (BusinessInfo.BOSTON_DARWIN_VERSION.equals(key)) {
            if (mBusinessInfo.isBostonDc30Fps()) {
                setMaxFps(PROTOCOL_LEBO, 30);
            } else {
                setMaxFps(PROTOCOL_LEBO, 60);
            }
        }
    }

    public void acquireWifiLock() {
        // A null key marks an app-level lock, separate from the per-session locks keyed by
        // connection in mCastCallback.
        CastWifiManager.getInstance(mContext).acquireWifiLock(null);
    }

    public void releaseWifiLock() {
        CastWifiManager.getInstance(mContext).releaseWifiLock(null);
    }

    /**
     * 用于字节投屏时，传入的layout
     */
    public void setFrameLayoutForByte(FrameLayout frameLayout) {
        // Read only when startSingleListen creates a service, so it must be set before startListen
        // to take effect.
        mFrameLayout = frameLayout;
    }

    /**
     * 设置连接的连接,内部自动管理投屏的状态
     *
     * @param callback 回调接口
     */
    public void setCallback(CastCallback callback) {
        Logger.i(TAG, "setCallback()");
        mCallback =  callback;
    }

    public void setAppIdAndSecret(String appId, String appSecret) {
        // Copied into each service at creation in startSingleListen; services already running keep
        // the values they got.
        mAppId = appId;
        mAppSecret = appSecret;
    }

    public void setEnableDirect(boolean enable) {
        mDirect = enable;
    }

    /**
     * 设置内部用于控制Session的回调
     * 该回调需要应用业务方根据播放数据去执行
     */
    public void setSessionControlCallback(SessionControlCallback controlCallback) {
        Logger.i(TAG, "setSessionControlCallback()");
        mControlCallback = controlCallback;
    }

    /**
     * @return 0
     */
    public int init() {
        // Does no setup and always returns 0; services are created by startListen instead.
        Logger.i(TAG, "init()");
        return 0;
    }

    /**
     * 释放所有投屏服务
     */
    public void release() {
        Logger.i(TAG, "release()");
        // Sessions are released and cleared first, then stopListenAll stops and forgets every
        // service.
        for (Map.Entry<String, CastSession> entry : mSessionsMap.entrySet()) {
            entry.getValue().release();
        }
        mSessionsMap.clear();
        stopListenAll();
    }

    /**
     * 开始监听
     *
     * @param protocol     根据UI上选择的投屏能力投屏协议, 按位选择 '|' 表示
     * @param receiverName 播放时显示的名称
     */
    public boolean startListen(int protocol, String receiverName) {
        Logger.i(TAG, "startListen(), protocol: " + protocol + ", name: " + receiverName);

        // Each set bit starts its protocol and unknown bits are ignored; e.g. protocol 3 starts
        // MIRACAST and LEBO but not BYTELINK. The result is true even if the factory returned null
        // for a protocol.
        if ((protocol & PROTOCOL_MIRACAST) != 0) {
            startSingleListen(PROTOCOL_MIRACAST, receiverName);
        }

        if ((protocol & PROTOCOL_LEBO) != 0) {
            startSingleListen(PROTOCOL_LEBO, receiverName);
        }


        if ((protocol & PROTOCOL_BYTELINK) != 0) {
            startSingleListen(PROTOCOL_BYTELINK, receiverName);
        }

        return true;
    }

    public void setMaxFps(int protocol, int max) {
        // protocol is a single id here, not a mask: a value such as 3 matches no key, so the call
        // only logs a warning.
        if (mCastServices.indexOfKey(protocol) < 0) {
            Logger.w(TAG, "setMaxFps, use wrong protocol:" + protocol);
            return;
        }
        mCastServices.get(protocol).setMaxFps(max);
    }

    /**
     * @param protocol 对乐播设置
     * @param syncType 同步模式
     */
    public void setAVSyncType(int protocol, int syncType) {
        // Same exact-id lookup as setMaxFps; the setting is dropped if that protocol has no
        // service yet.
        if (mCastServices.indexOfKey(protocol) < 0) {
            Logger.w(TAG, "setAVSyncType, use wrong protocol:" + protocol);
            return;
        }
        mCastServices.get(protocol).setAVSyncType(syncType);
    }

    /**
     * 为乐播设置渲染模式
     *
     * @param protocol 只能设置乐播 PROTOCOL_LEBO
     * @param mode     RENDER_SURFACE/RENDER_EGL_SURFACE
     */
    public void setRenderMode(int protocol, int mode) {
        // Same exact-id lookup as setMaxFps; the mode is dropped if that protocol has no service
        // yet.
        if (mCastServices.indexOfKey(protocol) < 0) {
            Logger.w(TAG, "setRenderMode, use wrong protocol:" + protocol);
            return;
        }
        mCastServices.get(protocol).setRenderMode(mode);
    }

    public void restartServer(int protocol) {
        // Delegates to the service only; this method leaves mSessionsMap untouched.
        if (mCastServices.indexOfKey(protocol) < 0) {
            Logger.w(TAG, "restartServer, use wrong protocol:" + protocol);
            return;
        }
        mCastServices.get(protocol).restartServer();
    }


    private void startSingleListen(int protocol, String receiverName) {
        // An existing service is kept as is, so a second startListen with the same bit neither
        // restarts it nor applies a new receiverName or new settings.
        if (mCastServices.indexOfKey(protocol) < 0) {
            ICastService castService = CastServiceFactory.createCastService(protocol);
            if (castService == null) {
                return;
            }
            // The service is stored before the setMaxFps call below, because setMaxFps looks it up
            // in mCastServices and would otherwise only log.
            mCastServices.put(protocol, castService);
            // Callback and settings are all handed over before startService, so the service has
            // them from the moment it starts listening.
            castService.setCastCallback(mCastCallback);
            castService.setContext(mContext);
            castService.setAppIdAndSecret(mAppId, mAppSecret);
            castService.setEnableDirect(mDirect);
            castService.setFrameLayout(mFrameLayout);

            if (PROTOCOL_LEBO == protocol) {
                if (mBusinessInfo.isBostonDc30Fps()) {
                    setMaxFps(PROTOCOL_LEBO, 30);
                } else {
                    setMaxFps(PROTOCOL_LEBO, 60);
                }
            }

            castService.startService(receiverName);
        }
    }

    /**
     * 停止所有监听
     */
    public void stopListenAll() {
        Logger.i(TAG, "stopListenAll()");
        // Stops every service by index, then clears the array in one step so the indices stay
        // valid during the loop.
        int size = mCastServices.size();
        for (int i = 0; i < size; i++) {
            Logger.d(TAG, "stop Service " + mCastServices.keyAt(i));
            mCastServices.valueAt(i).stopService();
        }

        mCastServices.clear();
    }

    /**
     * 停止监听
     */
    public boolean stopListen(int protocol) {
        Logger.i(TAG, "stopListen(), protocol: " + protocol);

        if ((protocol & PROTOCOL_MIRACAST) != 0) {
            stopSingleListen(PROTOCOL_MIRACAST);
        }

        if ((protocol & PROTOCOL_LEBO) != 0) {
            stopSingleListen(PROTOCOL_LEBO);
        }

        if ((protocol & PROTOCOL_BYTELINK) != 0) {
            stopSingleListen(PROTOCOL_BYTELINK);
        }

        return true;
    }

    private void stopSingleListen(int protocol) {
        if (mCastServices.indexOfKey(protocol) < 0) {
            return;
        }

        ICastService castService = mCastServices.get(protocol);
        // Removed from the array before stopping, so an onConnecting raised during stopService
        // finds no service for this protocol and creates no session.
        mCastServices.delete(protocol);
        castService.stopService();
    }

    /**
     * 断开当前连接的设备
     *
     * @param key 唯一标识Session的key
     */
    public int disconnect(String key) {
        Logger.i(TAG, "disconnect(), sessionKey: " + key);
        CastSession session = mSessionsMap.get(key);
        // An unknown key returns 0; otherwise the service's result is returned, and the session
        // itself is only removed later when onDisconnect arrives.
        if (session == null) {
            return 0;
        }

        int protocol = session.getCastInfo().mProtocol;
        ICastService castService = mCastServices.get(protocol);

        return castService.disconnect(key);
    }


    /**
     * 获取投屏的数据信息
     *
     * @param key 唯一标识的投屏Session
     * @return CastInfo类型的数据，如果Session不存在，返回null
     */
    public CastInfo getCastInfo(String key) {
        // Returns null when the key has no session, e.g. once onDisconnect has removed it.
        CastSession session = mSessionsMap.get(key);
        if (session == null) {
            return null;
        }

        return session.getCastInfo();
    }

    // release key session
    private void onReleaseSession(String sessionKey) {
        Logger.d(TAG, "onReleaseSession " + sessionKey);
        CastSession session = mSessionsMap.get(sessionKey);
        if (session == null) {
            Logger.e(TAG, "onReleaseSession can't find session  key " + sessionKey);
            return;
        }

        // The session is released before it leaves the map.
        session.release();


        mSessionsMap.remove(sessionKey);
    }


    public int play(String sessionKey) {
        Logger.i(TAG, "play(), sessionKey: " + sessionKey);
        // Playback controls return -1 for an unknown key and otherwise whatever the session
        // returns.
        CastSession session = mSessionsMap.get(sessionKey);
        if (session == null) {
            Logger.e(TAG, "play invalid key " + sessionKey);
            return -1;
        }

        return session.play();
    }

    public int pause(String sessionKey) {
        Logger.i(TAG, "pause(), sessionKey: " + sessionKey);
        CastSession session = mSessionsMap.get(sessionKey);
        if (session == null) {
            Logger.e(TAG, "pause invalid key " + sessionKey);
            return -1;
        }

        return session.pause();
    }

    public int stop(String sessionKey) {
        Logger.i(TAG, "stop(), sessionKey: " + sessionKey);
        CastSession session = mSessionsMap.get(sessionKey);
        if (session == null) {
            Logger.e(TAG, "stop invalid key " + sessionKey);
            return -1;
        }
        return session.stop();
    }

    public int seek(String sessionKey, int msec) {
        Logger.i(TAG, "seek(), sessionKey: " + sessionKey + ", position: " + msec);
        CastSession session = mSessionsMap.get(sessionKey);
        if (session == null) {
            Logger.e(TAG, "seek invalid key " + sessionKey);
            return -1;
        }
        return session.seek(msec);
    }

    public int adjustVolume(String sessionKey, boolean isIncrease) {
        Logger.i(TAG, "adjustVolume(), sessionKey: " + sessionKey + ", raise: " + isIncrease);
        CastSession session = mSessionsMap.get(sessionKey);
        if (session == null) {
            Logger.e(TAG, "adjustVolume invalid key " + sessionKey);
            return -1;
        }
        return session.adjustVolume(isIncrease);
    }

    public int setVolume(String sessionKey, int value) {
        Logger.i(TAG, "setVolume(), sessionKey: " + sessionKey + ", volume: " + value);
        CastSession session = mSessionsMap.get(sessionKey);
        if (session == null) {
            Logger.e(TAG, "setVolume invalid key " + sessionKey);
            return -1;
        }
        return session.setVolume(value);
    }

    public int muteAudio(String sessionKey, boolean mute) {
        Logger.i(TAG, "muteAudio(), sessionKey: " + sessionKey + ", mute: " + mute);

        CastSession session = mSessionsMap.get(sessionKey);
        if (session == null) {
            Logger.e(TAG, "muteAudio invalid key " + sessionKey);
            return -1;
        }
        return session.muteAudio(mute);
    }

    public boolean isMute(String sessionKey) {
        // An unknown key reads as not muted.
        CastSession session = mSessionsMap.get(sessionKey);
        if (session == null) {
            Logger.e(TAG, "isMute invalid key " + sessionKey);
            return false;
        }
        return session.isMute(sessionKey);
    }

    public int getPosition(String sessionKey) {
        CastSession session = mSessionsMap.get(sessionKey);
        if (session == null) {
            Logger.e(TAG, "getPosition invalid key " + sessionKey);
            return -1;
        }
        return session.getPosition();

    }

    public int getDuration(String sessionKey) {
        CastSession session = mSessionsMap.get(sessionKey);
        if (session == null) {
            Logger.e(TAG, "getDuration invalid key " + sessionKey);
            return -1;
        }
        return session.getDuration();

    }

    public int getVolume(String sessionKey) {
        CastSession session = mSessionsMap.get(sessionKey);
        if (session == null) {
            Logger.e(TAG, "getDuration invalid key " + sessionKey);
            return -1;
        }

        return session.getVolume();
    }

    public int sendEvent(String sessionKey, InputEvent event) {
        CastSession session = mSessionsMap.get(sessionKey);
        if (session == null) {
            Logger.e(TAG, "sendEvent invalid key " + sessionKey);
            return -1;
        }

        return session.sendEvent(event);
    }

    public void setSurface(String sessionKey, Surface surface) {
        Logger.i(TAG, "setSurface(), sessionKey: " + sessionKey);
        // For an unknown key this surface setter only logs and does nothing.
        CastSession session = mSessionsMap.get(sessionKey);
        if (session == null) {
            Logger.e(TAG, "setSurface invalid key " + sessionKey);
            return;
        }
        session.setSurface(surface);
    }

    public void setSurfaceProperty(String sessionKey, Bundle surfaceProp) {
        Logger.i(TAG, "setSurfaceProperty(), sessionKey: " + sessionKey);
        CastSession session = mSessionsMap.get(sessionKey);
        if (session == null) {
            Logger.e(TAG, "setSurfaceProperty invalid key " + sessionKey);
            return;
        }
        session.setSurfaceProp(surfaceProp);
    }

    public void setSurfaceLayout(String sessionKey, FrameLayout frameLayout) {
        Logger.i(TAG, "setSurfaceLayout(), sessionKey: " + sessionKey);
        CastSession session = mSessionsMap.get(sessionKey);
        if (session == null) {
            Logger.e(TAG, "setFrameLayout invalid key " + sessionKey);
            return;
        }
        session.setFrameLayout(frameLayout);

    }

    public void setActivityContext(String sessionKey, Context context) {
        Logger.i(TAG, "setActivityContext(), sessionKey: " + sessionKey);
        CastSession session = mSessionsMap.get(sessionKey);
        if (session == null) {
            Logger.e(TAG, "setActivityContext invalid key " + sessionKey);
            return;
        }
        session.setActivityContext(context);
    }

    /**
     * Builds and initialises the session, then links it to the service's controller;
     * mSessionCallback is registered under castInfo.mKey, which the relayed commands carry back as
     * their key.
     */
    private CastSession createCastSession(ICastService castService, SessionInfo castInfo, Context context) {
        CastSession session = new CastSession(castInfo, context);
        session.init();
        ISessionController controller = castService.getSessionController();
        controller.setSessionCallback(castInfo.mKey, mSessionCallback);
        session.setSessionController(controller);

        return session;
    }

    private void setSourceSize(String sessionKey, int sourceWidth, int sourceHeight) {
        // Stores the source size on the session; an unknown key only logs.
        CastSession session = mSessionsMap.get(sessionKey);
        if (session == null) {
            Logger.e(TAG, "setSourceSize invalid key " + sessionKey);
            return;
        }
        session.setSourceSize(sourceWidth, sourceHeight);
    }

    /**
     * App view of connection events: onConnecting reaches it only for a key without a session, and
     * onConnected, onError and onDisconnect only for a key that has one.
     */
    public interface CastCallback {
        void onServiceStart();

        void onConnecting(String sessionKey);

        void onConnected(String sessionKey, SessionInfo castInfo);

        void onError(String key, int error);

        void onDisconnect(String sessionKey, int error);
    }

    /**
     * Commands from the remote sender that the app carries out on its own player; a mute arrives
     * as onSetVolume(key, 0).
     */
    public interface SessionControlCallback {

        void onPlay(String sessionKey);

        void onPause(String sessionKey);

        void onStop(String sessionKey);

        void onSetVolume(String sessionKey, int volume);

        void onSeekTo(String sessionKey, int ms);

        void onInputEvent(String sessionKey, InputEvent event);


        void onVideoSizeChanged(String sessionKey, int width, int height);


    }

    /**
     * Packs surface placement and screen geometry into the Bundle taken by setSurfaceProperty; any
     * field never set stays 0.
     */
    public static class SurfacePropBuilder {
        private static final String SCREEN_PROP_KEY = "wfd_screen_prop";
        private static final String SURFACE_PROP_KEY = "wfd_surface_prop";
        private static final String SURFACE_SIZE_KEY = "gl_output_surface_size";

        private int mSurfaceWidth;
        private int mSurfaceHeight;

        private int mLeftInScreen;      //位置信息
        private int mTopInScreen;

        private int mScreenWidth;
        private int mScreenHeight;
        private int mOrientation;

        public SurfacePropBuilder() {

        }

        public SurfacePropBuilder setSurfaceSize(int surfaceWidth, int surfaceHeight) {
            mSurfaceWidth = surfaceWidth;
            mSurfaceHeight = surfaceHeight;
            return this;
        }

        public SurfacePropBuilder setLocationInScreen(int left, int top) {
            mLeftInScreen = left;
            mTopInScreen = top;
            return this;
        }

        public SurfacePropBuilder setScreenSize(int screenWidth, int screenHeight) {
            mScreenWidth = screenWidth;
            mScreenHeight = screenHeight;
            return this;
        }

        public SurfacePropBuilder setOrientation(int orientation) {
            mOrientation = orientation;
            return this;
        }

        public Bundle build() {
            // Right and bottom are derived from location plus size, e.g. location (100, 50),
            // surface 1280x720 and orientation 1 give {100, 50, 1380, 770, 1}.
            int[] rect = new int[5];    // left = rect[0], top = rect[1], right = rect[2], bottom = rect[3], transform = rect[4]
            rect[0] = mLeftInScreen;
            rect[1] = mTopInScreen;
            rect[2] = mLeftInScreen + mSurfaceWidth;
            rect[3] = mTopInScreen + mSurfaceHeight;
            rect[4] = mOrientation;

            // 1 is only the initial capacity; three int arrays end up in the bundle.
            Bundle bundle = new Bundle(1);
            bundle.putIntArray(SURFACE_PROP_KEY, rect);

            // Screen size is stored with the same orientation as rect[4], as {width, height,
            // orientation}.
            int[] screenProp = new int[3];
            screenProp[0] = mScreenWidth;
            screenProp[1] = mScreenHeight;
            screenProp[2] = mOrientation;
            bundle.putIntArray(SCREEN_PROP_KEY, screenProp);
            bundle.putIntArray(SURFACE_SIZE_KEY, new int[]{mSurfaceWidth, mSurfaceHeight});
            Logger.d(TAG, " " + bundle.toString());
            return bundle;
        }
    }

    /**
     * Named integer switches filled through setBusinessInfo; setInfo is package-private, so only
     * this package can change them.
     */
    public static class BusinessInfo {
        public static final String BOSTON_DARWIN_VERSION = "BOSTON_DARWIN_VERSION";

        final Map<String, Integer> mInfo;

        BusinessInfo() {
            mInfo = new HashMap<>();
        }

        void setInfo(String key, int value) {
            mInfo.put(key, value);
        }

        /**
         * A missing entry counts the same as 0, so a device that never sets the key gets the 30
         * fps cap.
         */
        private boolean isBostonDc30Fps() {
            Integer integer = mInfo.get(BOSTON_DARWIN_VERSION);
            return integer == null || integer == 0;
        }
    }

}
