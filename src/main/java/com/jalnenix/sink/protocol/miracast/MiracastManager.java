/*
 * Runs a Miracast sink as a single shared instance that bridges the app's cast interfaces to a WFD
 * client and a Wi-Fi P2P connection. startService starts a worker thread whose MiracastHandler
 * receives P2P events, WFD action-listener callbacks and requests from the public methods, so most
 * session work runs on that thread. A peer change reports onConnecting; a later setSurface
 * configures the client and polls for the peer's address before startSession initializes and
 * starts the session; established, play, idle and teardown callbacks then drive the cast callback.
 * mSessionInfo, mTearDownPending and mLock are shared between caller threads and the handler
 * thread. setContext and setCastCallback come before startService, and setSurface needs the
 * handler that startService creates.
 */
package com.jalnenix.sink.protocol.miracast;

import android.content.Context;
import android.graphics.Point;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.InputEvent;
import android.view.Surface;

import com.jalnenix.sink.protocol.ICastCallback;
import com.jalnenix.sink.protocol.ICastService;
import com.jalnenix.sink.protocol.ISessionCallback;
import com.jalnenix.sink.protocol.ISessionController;
import com.jalnenix.sink.protocol.SessionInfo;
import com.jalnenix.sink.protocol.miracast.connection.ConnectionFactory;
import com.jalnenix.sink.protocol.miracast.connection.IConnection;
import com.jalnenix.sink.protocol.miracast.connection.IDevice;
import com.jalnenix.sink.utils.Logger;
import com.qualcomm.wfd.WfdDevice;
import com.qualcomm.wfd.WfdEnums;
import com.qualcomm.wfd.WfdStatus;
import com.qualcomm.wfd.service.IWfdActionListener;

import java.util.ArrayList;
import java.util.Arrays;

public class MiracastManager implements ICastService, ISessionController {

    private static final String TAG = "MiracastManager";
    /**
     * Key passed to every cast and session callback; disconnect and the handler report under it
     * whatever key the caller gave.
     */
    public static final String MIRACAST_KEY = "miracast";

    /**
     * Handler message codes; the 200 offset keeps them apart from the small codes 0, 1, 4, 5 and
     * 11 that the handler treats as WFD listener callbacks.
     */
    public static final int WIFI_P2P_LOCAL_DEVICE_CHANGED = 200 + 1;
    public static final int WIFI_P2P_PEER_DEVICE_CHANGED  = 200 + 2;
    public static final int GET_PEER_WFDDEVICE            = 200 + 3;
    public static final int SURFACE_AVAILABLE             = 200 + 4;
    public static final int WFD_SEND_EVENT                = 200 + 5;
    public static final int WIFIP2P_DISCONNECTED          = 200 + 6;
    public static final int ACTIVE_TEARDOWN               = 200 + 7;
    public static final int WIFI_DISABLED                 = 200 + 8;

    /**
     * Bundle key that getNegotiatedResolution fills with an int array; onPlayCallback reads
     * element 1 as the cea bitmask.
     */
    private static final String NEG_RES = "negRes";

    private Context mContext;
    private ICastCallback mCastCallback;
    private WfdClient mWfdClient;
    private HandlerThread mProcessThread;
    private Handler mMiracastHandler;
    private Surface mSurface;

    private IWfdActionListener mWfdActionListener;
    private IConnection mConnection;
    private WfdDevice mPeerWfdDevice;
    /**
     * Set to primary sink and audio-video in startService, and handed to the client in
     * onSurfaceAvailable.
     */
    private WfdEnums.WFDDeviceType mLocalDeviceType;
    private WfdEnums.AVPlaybackMode mPlaybackMode;
    /**
     * Counts peer-lookup attempts; reset only in disconnectMiracast, not when a lookup succeeds.
     */
    private int mGetPeerDeviceCount = 0;
    private String mLocalDeviceInfo = "";
    private Bundle mSurfProp;
    /**
     * Eagerly built; the private constructor leaves getInstance as the only way to reach it.
     */
    private static MiracastManager sInstance = new MiracastManager();
    /**
     * Monitor stopService waits on and the teardown branch of the handler notifies.
     */
    private Object mLock = new Object();
    /**
     * True only while stopService waits; tells the teardown branch to wake it and skip creating a
     * new session.
     */
    private boolean mTearDownPending = false;
    /**
     * Set when a peer change arrives during an active session; the teardown branch then replays
     * WIFI_P2P_PEER_DEVICE_CHANGED so the new peer gets connected.
     */
    private boolean mHasPendingPeerConnecting = false;
    private ISessionCallback mSessionCallback;
    /**
     * Non-null from onConnecting until a disconnect is reported; the teardown branch uses it to
     * report onDisconnect only once.
     */
    private SessionInfo mSessionInfo;

    private MiracastManager() {
    }

    public static MiracastManager getInstance() {
        return sInstance;
    }

    @Override
    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Returns 0 even when already running. The thread must exist before the handler and the
     * handler before the connection, because the connection posts its P2P events to it;
     * bindService runs last and leads to onWfdServiceBound.
     */
    @Override
    public int startService(String key) {
        Logger.i(TAG, "startService(), name: " + key);

        if (mProcessThread != null && mProcessThread.isAlive()) {
            Logger.i(TAG, "miracast already started, return.");
            return 0;
        }

        mProcessThread = new HandlerThread("HandlerThread:MiracastManager");
        mProcessThread.start();

        mMiracastHandler = new MiracastHandler(mProcessThread.getLooper());

        mConnection = new ConnectionFactory(mContext, mMiracastHandler)
                .createConnection(IDevice.DeviceType.WIFI_P2P);
        mConnection.initialize(key);

        mLocalDeviceType = WfdEnums.WFDDeviceType.PRIMARY_SINK;
        mPlaybackMode = WfdEnums.AVPlaybackMode.AUDIO_VIDEO;

        mWfdClient = new WfdClient(mContext, this);
        mWfdClient.bindService();

        return 0;
    }

    /**
     * Blocks the caller until any active WFD session is torn down on the handler thread, then
     * unbinds the client and stops the thread; returns 0 in every path.
     */
    @Override
    public int stopService() {
        Logger.i(TAG, "stopService(), before...");

        if (mProcessThread == null) {
            Logger.i(TAG, "miracast already stopped, return.");
            return 0;
        }

        // Released first so no new P2P events arrive while shutting down.
        mConnection.release();

        mMiracastHandler.removeCallbacksAndMessages(null);

        // With mode INVALID there is no session to end, so it goes straight to unbinding.
        if (WfdClient.getWfdMode() != WfdClient.WfdMode.INVALID) {
            synchronized (mLock) {
                mTearDownPending = true;
                // Sent while holding mLock; wait releases the lock, letting the handler thread
                // take it to notify.
                mMiracastHandler.sendEmptyMessage(ACTIVE_TEARDOWN);
                // The loop rechecks the flag after every wake-up; an interrupt is printed and the
                // wait goes on.
                while (mTearDownPending) {
                    try {
                        mLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        mWfdClient.unbindService();
        mWfdClient = null;

        Logger.d(TAG, "stopService(), after wait");

        // Drops anything queued while waiting so it cannot touch the client after it was nulled.
        mMiracastHandler.removeCallbacksAndMessages(null);

        // quitSafely lets already-due messages finish, and join makes sure the thread has ended
        // before its fields are cleared.
        mProcessThread.quitSafely();
        try {
            mProcessThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mProcessThread = null;
        mMiracastHandler = null;

        Logger.i(TAG, "stopService(), done...");
        return 0;
    }

    /**
     * Ignores the key and reports onDisconnect at once; clearing mSessionInfo first keeps the
     * teardown branch from reporting a second disconnect.
     */
    @Override
    public int disconnect(String key) {
        if (mWfdClient != null) {
            mWfdClient.teardown();
        }
        mSessionInfo = null;
        mCastCallback.onDisconnect(MIRACAST_KEY, 1);
        return 0;
    }

    /**
     * Creates the WFD session once the client is bound; the session is initialized later in
     * startSession.
     */
    public void onWfdServiceBound() {
        Logger.d(TAG, "onWfdServiceBound(), createWfdSession");
        mWfdClient.createWfdSession();
    }

    /**
     * Needs startService first, because the handler is null before it; the surface is applied on
     * the handler thread.
     */
    @Override
    public void setSurface(String key, Surface surface) {
        mSurface = surface;
        Message msg = mMiracastHandler.obtainMessage(SURFACE_AVAILABLE);
        mMiracastHandler.sendMessage(msg);
    }

    @Override
    public void setSurfaceProp(String key, Bundle surfaceProp) {
        // Stored only; applied to the client when the idle callback arrives.
        mSurfProp = surfaceProp;
    }

    /**
     * A key other than the miracast key is only logged; the callback is stored anyway.
     */
    @Override
    public void setSessionCallback(String key, ISessionCallback callback) {
        if (!MIRACAST_KEY.equals(key)) {
            Logger.d(TAG, "setSessionCallback invalid key " + key);
        }
        mSessionCallback = callback;
    }

    /**
     * Start a WFD Session, including
     *     wfdClient.init
     *     wfdClient.startWfdSession
     */
    private void startSession() {
        Logger.i(TAG, "startSession()");

        // The local WFD device comes from the P2P connection's own device; mPeerWfdDevice was
        // filled by onGetPeerWfdDevice.
        WfdDevice localDevice = mConnection.getSelfDevice().convertDeviceToWfdDevice();
        Logger.d(TAG, "Local device " + localDevice.ipAddress + ":" + localDevice.rtspPort
                + ", type: " + localDevice.deviceType + ", net: " + localDevice.netType);
        Logger.d(TAG, "Peer device " + mPeerWfdDevice.ipAddress + ":" + mPeerWfdDevice.rtspPort
                + ", type: " + mPeerWfdDevice.deviceType + ", net: " + mPeerWfdDevice.netType);

        // The listener delivers WFD callbacks as messages to the handler under the numeric codes
        // handled there.
        mWfdActionListener = WfdClient.createActionListener(mMiracastHandler);
        localDevice.extSupport = 1;
        int ret = mWfdClient.init(mWfdActionListener, localDevice);
        // ALREADY_INITIALIZED counts as success, so a repeated startSession still goes on to start
        // the session.
        if ((ret == 0)
            || (ret == WfdEnums.ErrorType.ALREADY_INITIALIZED.getCode())) {
            /* Initialized successfully */
        } else {
            Logger.e(TAG, "init session failed:" + ret);
            mCastCallback.onError(MIRACAST_KEY, ret);
            return;
        }

        // Returns after init without reporting an error to the cast callback.
        if (mPeerWfdDevice.ipAddress == null) {
            Logger.e(TAG, "peer ipaddress is null");
            return;
        }

        mPeerWfdDevice.extSupport = 0;

        ret = mWfdClient.startWfdSession(mPeerWfdDevice);
        // A timeout reports -1 and any other negative result -2; both post code 0 so the same
        // release-and-recreate path as a teardown callback runs. A non-negative result is success,
        // and onConnected follows with the established callback.
        if (ret == WfdEnums.ErrorType.OPERATION_TIMED_OUT.getCode()) {
            /* Start session timed out */
            Logger.d(TAG, "start session timeout");
            mCastCallback.onError(MIRACAST_KEY, -1);
            // teardown callback
            mMiracastHandler.sendEmptyMessage(0);
        } else if (ret < 0) {
            /* Other error while starting the session */
            Logger.e(TAG, "Failed to start session:" + ret);
            mCastCallback.onError(MIRACAST_KEY, -2);
            // teardown callback
            mMiracastHandler.sendEmptyMessage(0);
        } else {
            /* Session started successfully */
            Logger.d(TAG, "start session successfully");
        }
    }

    @Override
    public boolean isMute(String key) {
        // Without a client the sink reports not muted.
        if (mWfdClient != null) {
            return mWfdClient.isMute();
        }
        return false;
    }

    @Override
    public int setVolume(String key, int volume) {
        // No-op that still returns 0.
        Logger.e(TAG, "setVolume(), miracast cannot support set volume.");
        return 0;
    }

    @Override
    public int muteAudio(String key, boolean mute) {
        // Mute maps to pausing the audio stream and unmute to resuming it; with no client nothing
        // happens and 0 is still returned.
        if (mWfdClient != null) {
            Logger.d(TAG, "muteAudio " + mute);
            if (mute) {
                mWfdClient.audioPause();
            } else {
                mWfdClient.audioResume();
            }
        }
        return 0;
    }

    @Override
    public int sendEvent(String key, InputEvent event) {
        // Queued so the client sends the event on the handler thread.
        Message msg = mMiracastHandler.obtainMessage(WFD_SEND_EVENT, event);
        mMiracastHandler.sendMessage(msg);
        return 0;
    }

    private void getPeerWfdDevice(int delayMs) {
        Message msg = mMiracastHandler.obtainMessage(GET_PEER_WFDDEVICE);
        mMiracastHandler.sendMessageDelayed(msg, delayMs);
    }

    /**
     * Polls until a peer with an IP address is known, then starts the session. The first peer is
     * counted from 1 and retried every 500 ms while the count is under 120, so at most 120
     * attempts spanning 119 × 500 ms = 59.5 s.
     */
    private void onGetPeerWfdDevice() {
        mGetPeerDeviceCount++;
        if (mConnection.getPeerDevices().size() > 0) {
            // Only the first peer is used; with an empty list the device from an earlier lookup
            // stays in place.
            mPeerWfdDevice = mConnection.getPeerDevices().get(0).convertDeviceToWfdDevice();
        }
        if (mPeerWfdDevice == null || mPeerWfdDevice.ipAddress == null) {
            Logger.w(TAG, "failed to get mPeerWfdDevice:" + mGetPeerDeviceCount);
            if (mPeerWfdDevice == null || mPeerWfdDevice.ipAddress == null) {
                if (mGetPeerDeviceCount < 120) {
                    getPeerWfdDevice(500);
                } else {
                    Logger.w(TAG, "Can't get peer device info after 60s");
                }
            }
            return;
        }
        Logger.d(TAG, "got peer device info, ipaddr:" + mPeerWfdDevice.ipAddress
            + "will startSession");
        startSession();
    }

    /**
     * Applies surface, playback mode ordinal and device type to the client before the peer lookup
     * starts with no delay.
     */
    private void onSurfaceAvailable() {
        Logger.i(TAG, "onSurfaceAvailable(): setSurface: " + mSurface);

        mWfdClient.setSurface(mSurface);
        mWfdClient.setAvPlaybackMode(mPlaybackMode.ordinal());
        mWfdClient.setDeviceType(mLocalDeviceType.getCode());

        getPeerWfdDevice(0);
    }

    /**
     * Returns the index of the highest set bit: 0x20 gives 31 - 26 = 5, 0x60 gives 6, and 0 gives
     * 0.
     */
    private static int log2nlz(int bits) {
        if( bits == 0 )
            return 0;
        return 31 - Integer.numberOfLeadingZeros( bits );
    }

    /**
     * Maps a cea bitmask to a size by its highest set bit, which is also the table index: 0x80
     * gives bit 7 and 1920x1080, 0x60 gives bit 6 and 1280x720, and 0 gives entry 0 and 640x480.
     * Bits 17 to 26 map to 3840x2160 or 4096x2160.
     */
    private Point getMiracastSize(int cea) {
        class ResMap {
            ResMap(int bit, int w, int h) {
                this.bit = bit;
                this.width = w;
                this.height = h;
            }
            int bit;
            int width;
            int height;
        }
        ArrayList<ResMap> reses = new ArrayList<>(
            Arrays.asList(
            new ResMap(0, 640, 480), /* 0x1 : 640x480 */
            new ResMap(1, 720, 480), /* 0x2 : 720x480 */
            new ResMap(2, 720, 480), /* 0x4 : 720x480 */
            new ResMap(3, 720, 576), /* 0x8 : 720x576 */
            new ResMap(4, 720, 576), /* 0x10 : 720x576 */
            new ResMap(5, 1280, 720), /* 0x20 : 1280x720 */
            new ResMap(6, 1280, 720), /* 0x40 : 1280x720 */
            new ResMap(7, 1920, 1080), /* 0x80 : 1920x1080 */
            new ResMap(8, 1920, 1080), /* 0x100 : 1920x1080 */
            new ResMap(9, 1920, 1080), /* 0x200 : 1920x1080 */
            new ResMap(10, 1280, 720), /* 0x400 : 1280x720 */
            new ResMap(11, 1280, 720), /* 0x800 : 1280x720 */
            new ResMap(12, 1920, 1080), /* 0x1000 : 1920x1080 */
            new ResMap(13, 1920, 1080), /* 0x2000 : 1920x1080 */
            new ResMap(14, 1920, 1080), /* 0x4000 : 1920x1080 */
            new ResMap(15, 1280, 720), /* 0x8000 : 1280x720 */
            new ResMap(16, 1920, 1080), /* 0x10000 : 1920x1080 */
            // extended here.
            new ResMap(17, 3840, 2160),
            new ResMap(18, 3840, 2160),
            new ResMap(19, 3840, 2160),
            new ResMap(20, 3840, 2160),
            new ResMap(21, 3840, 2160),
            new ResMap(22, 4096, 2160),
            new ResMap(23, 4096, 2160),
            new ResMap(24, 4096, 2160),
            new ResMap(25, 4096, 2160),
            new ResMap(26, 4096, 2160)
            ));
        ResMap r = reses.get(log2nlz(cea));
        Point pt = new Point();
        pt.x = r.width;
        pt.y = r.height;
        return pt;
    }

    /**
     * Runs on the play callback: reads the negotiated resolution and reports its size through the
     * session callback; a nonzero result from the client only logs and returns.
     */
    private void onPlayCallback() {
        int[] resolution;
        Bundle bl = new Bundle(1);
        if (mWfdClient.getNegotiatedResolution(bl) != 0) {
            Logger.d(TAG, "can not get resolution");
            return;
        }
        resolution = bl.getIntArray(NEG_RES);
        Point ms = getMiracastSize(resolution[1]);
        Logger.d(TAG, "miracast size, w:" + ms.x + ", h:" + ms.y + ", cea:" + resolution[1]);
        // A size that arrives before setSessionCallback is only logged.
        ISessionCallback sessionCallback = mSessionCallback;
        if (sessionCallback != null) {
            sessionCallback.onVideoSizeChanged(MIRACAST_KEY, ms.x, ms.y);
        }
    }

    /**
     * Reports onDisconnect before teardown and clears mSessionInfo, so the teardown branch that
     * follows does not report again; the reset count gives the next lookup all 120 attempts.
     */
    private void disconnectMiracast() {
        mGetPeerDeviceCount = 0;
        mSessionInfo = null;
        mCastCallback.onDisconnect(MIRACAST_KEY, 1);
        if (mWfdClient != null) {
            mWfdClient.teardown();
        }
    }

    /**
     * Runs on the worker thread. Codes 0, 1, 4, 5 and 11 are handled as WFD listener callbacks,
     * the named codes come from this class and the P2P connection, and anything else is only
     * logged.
     */
    class MiracastHandler extends Handler {

        public MiracastHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Logger.d(TAG, "handleMessage(), message: " + msg.what);
            switch (msg.what) {
                // A lost P2P link and disabled Wi-Fi take the same disconnect path.
                case WIFIP2P_DISCONNECTED:
                    Logger.d(TAG, "WIFIP2P_DISCONNECTED");
                    disconnectMiracast();
                    break;
                case WIFI_DISABLED:
                    Logger.d(TAG, "WIFI_DISABLED");
                    Logger.d(TAG, "WIFIP2P_DISCONNECTED");
                    disconnectMiracast();
                    break;
                case WFD_SEND_EVENT:
                    // obj is the InputEvent queued by sendEvent.
                    InputEvent ev = (InputEvent)msg.obj;
                    mWfdClient.sendEvent(ev);
                    break;
                case 0: // teardown callback
                    Logger.d(TAG, "TEARDOWN_CALLBACK");

                    /*
                     * Release the current session and create a new one
                     */
                    if (mWfdClient != null) {
                        // Detach the surface, drop the listener and deinit before marking the mode
                        // INVALID; a later stopService sees INVALID and skips its teardown.
                        mWfdClient.setSurface(null);
                        mWfdClient.unregisterListener(mWfdActionListener);
                        mWfdActionListener = null;
                        Logger.d(TAG, "WfdSession deinit() before");
                        mWfdClient.deinit();
                        WfdClient.setWfdMode(WfdClient.WfdMode.INVALID);
                        Logger.d(TAG, "WfdSession deinit() done");
                        // A teardown the sink did not report yet (the source ended the cast, or it
                        // made way for a pending peer): the app still holds the session.
                        if (mSessionInfo != null) {
                            mSessionInfo = null;
                            mCastCallback.onDisconnect(MIRACAST_KEY, 1);
                        }

                        // Wakes stopService only for a teardown it started, and ends here: the
                        // woken stopService unbinds and drops the client, so no fresh session is
                        // made. A teardown caused by the peer skips the notify.
                        if (mTearDownPending) {
                            mTearDownPending = false;
                            Logger.d(TAG, "notify main thread");
                            synchronized (mLock) {
                                mLock.notifyAll();
                            }
                            break;
                        }
                        // A fresh session lets the next peer connect without rebinding the
                        // service.
                        mWfdClient.createWfdSession();

                        // With peers still linked, a pending peer is connected by replaying the
                        // change message; otherwise the P2P link is dropped.
                        if (mConnection.getPeerDevices().size() > 0) {
                            if (mHasPendingPeerConnecting) {
                                /*
                                 * Simulate onReceive broadcast
                                 */
                                mMiracastHandler.sendEmptyMessage(WIFI_P2P_PEER_DEVICE_CHANGED);
                            } else {
                                mConnection.disconnect();
                            }
                        }
                    }
                    break;
                case 11: // idle callback
                    Logger.d(TAG, "IDLE_CALLBACK");
                    // Surface properties from setSurfaceProp are applied once the session is idle;
                    // if none were set, nothing is done.
                    if (mSurfProp != null) {
                        Logger.d(TAG, "IDLE_CALLBACK, will setSurfacePropEx");
                        mWfdClient.setSurfacePropEx(mSurfProp);
                    }
                    break;
                case 1: // play callback
                    onPlayCallback();
                    break;
                case 4: // established callback
                    Logger.d(TAG, "ESTABLISHED_CALLBACK");
                    // Reports the SessionInfo built when the peer change was accepted.
                    mCastCallback.onConnected(MIRACAST_KEY, mSessionInfo);
                    break;
                case 5: // UIBC action completed
                    // arg1 is only logged.
                    Logger.d(TAG, "UIBC_ACTION_COMPLETED in miracast:" + msg.arg1);
                    break;
                case GET_PEER_WFDDEVICE:
                    onGetPeerWfdDevice();
                    break;
                case SURFACE_AVAILABLE:
                    onSurfaceAvailable();
                    break;
                case ACTIVE_TEARDOWN:
                    Logger.d(TAG, "ACTIVE_TEARDOWN");
                    // Posted by stopService; the teardown callback that follows clears
                    // mTearDownPending and wakes it.
                    mWfdClient.teardown();
                    break;
                case WIFI_P2P_PEER_DEVICE_CHANGED: {
                    // A null status reports error -1 and returns from handleMessage.
                    WfdStatus wfdStatus = mWfdClient.getStatus();
                    if (wfdStatus == null) {
                        /* Cannot get wfdStatus, maybe WfdSession is not initialized yet. */
                        Logger.e(TAG, "wfdStatus is NULL, WfdSession is not ready.");
                        mCastCallback.onError(MIRACAST_KEY, -1);
                        return;
                    }
                    Logger.d(TAG, "WIFI_P2P_PEER_DEVICE_CHANGED, wfdStatus:" + wfdStatus.state);

                    /* A new session is prepared only when no session is active;
                     * otherwise the active one is torn down first.
                     */
                    if (wfdStatus.state == WfdEnums.SessionState.INVALID.ordinal()
                        || wfdStatus.state == WfdEnums.SessionState.TEARING_DOWN.ordinal()) {
                        Logger.d(TAG, "WfdStatus is INVALID, prepare to connect");
                        if (wfdStatus.state == WfdEnums.SessionState.TEARING_DOWN.ordinal()) {
                            mWfdClient.createWfdSession();
                        }
                        mSessionInfo = new SessionInfo();
                        mSessionInfo.mProtocol = 1;
                        mSessionInfo.mKey = MIRACAST_KEY;
                        mSessionInfo.mMode = 1;
                        mSessionInfo.mMimeType = 1;
                        mCastCallback.onConnecting(MIRACAST_KEY, mSessionInfo);
                        mHasPendingPeerConnecting = false;
                    } else if (mConnection.getPeerDevices().size() == 1
                               && mWfdClient != null) {
                        Logger.d(TAG, "teardown(), PendingPeerConnecting.");
                        mHasPendingPeerConnecting = true;
                        mWfdClient.teardown();
                    }
                    break;
                }
                case WIFI_P2P_LOCAL_DEVICE_CHANGED: {
                    // obj is the local WifiP2pDevice; its name is stored and logged only when it
                    // changes.
                    WifiP2pDevice localDevice = (WifiP2pDevice)msg.obj;
                    if (!mLocalDeviceInfo.equals(localDevice.deviceName)) {
                        mLocalDeviceInfo = localDevice.deviceName;
                        Logger.d(TAG, "local device info " + mLocalDeviceInfo);
                    }
                    break;
                }
                default:
                    Logger.d(TAG, "not handle message " + msg.what);
                    break;
            }
        }
    }

    @Override
    public ISessionController getSessionController() {
        // The manager is its own session controller.
        return this;
    }

    @Override
    public SessionInfo getSessionInfo(String key) {
        // Returns null for every key; session details reach the app only through callbacks.
        return null;
    }

    /**
     * Playback controls through getVolume are no-ops that return 0.
     */
    @Override
    public int play(String key) {
        return 0;
    }

    @Override
    public int pause(String key) {
        return 0;
    }

    @Override
    public int adjustVolume(String key, boolean direction) {
        return 0;
    }

    @Override
    public int stop(String key) {
        return 0;
    }

    @Override
    public int seek(String key, int time) {
        return 0;
    }

    @Override
    public int getPosition(String key) {
        return 0;
    }

    @Override
    public int getDuration(String key) {
        return 0;
    }

    @Override
    public int getVolume(String key) {
        return 0;
    }

    @Override
    public void setCastCallback(ICastCallback callback) {
        // Used without null checks by disconnect, startSession and the handler, so it is set
        // before the service starts.
        mCastCallback = callback;
    }

    /**
     * These settings are accepted and ignored.
     */
    @Override
    public void setMaxFps(int fps) {
    }

    @Override
    public void restartServer() {
    }

    @Override
    public void setAppIdAndSecret(String appId, String secret) {
    }

    @Override
    public void setEnableDirect(boolean enable) {
    }
}
