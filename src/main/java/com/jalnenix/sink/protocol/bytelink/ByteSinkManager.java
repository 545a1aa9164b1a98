/*
 * Adapts the ByteLinkSink library to the app's ICastService and ISessionController contracts as
 * one shared instance. Settings passed in before startService are stored in fields and handed to
 * the library there, so setContext, setAVSyncType, setRenderMode and setFrameLayout must come
 * first. The library reports through two listeners: server events are routed by castType into the
 * ICastListener methods, which build a SessionInfo under the fixed key "bytelink" and notify the
 * ICastCallback, while size changes go to the ISessionCallback. Mirror errors go straight to the
 * cast callback's onError.
 */
package com.jalnenix.sink.protocol.bytelink;

import android.content.Context;
import android.os.Bundle;
import android.view.InputEvent;
import android.view.Surface;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.byted.cast.sink.api.ByteLinkSink;
import com.byted.cast.sink.api.CastInfo;
import com.byted.cast.sink.api.ClientInfo;
import com.byted.cast.sink.api.IMirrorErrorListener;
import com.byted.cast.sink.api.IServerListener;
import com.byted.cast.sink.api.ServerInfo;
import com.jalnenix.sink.protocol.CastConstants;
import com.jalnenix.sink.protocol.ICastCallback;
import com.jalnenix.sink.protocol.ICastService;
import com.jalnenix.sink.protocol.ISessionCallback;
import com.jalnenix.sink.protocol.ISessionController;
import com.jalnenix.sink.protocol.SessionInfo;
import com.jalnenix.sink.utils.Logger;
import com.jalnenix.sink.utils.Utils;

public class ByteSinkManager implements ICastService, ISessionController, ICastListener {
    private final static String TAG = "ByteSinkManager";
    public final static String BYTELINK_KEY = "bytelink";

    /**
     * Refreshed on every setContext call; it is static, so the value is shared by all users of the
     * singleton.
     */
    private static boolean ENABLE_VIDEO_DUMP = false;

    /**
     * Created lazily by getInstance; the private constructor keeps every caller on this one
     * object.
     */
    private static ByteSinkManager sInstance;
    private ByteLinkSink mByteLinkSink;
    private ICastCallback mCastCallback;
    private ISessionCallback mSessionCallback;
    private Context mContext;
    private ViewGroup mContainer;
    /**
     * Rebuilt on each start or connected event, so it holds the latest snapshot handed to the cast
     * callback.
     */
    private SessionInfo mSessionInfo;
    private int mAVSyncType;
    private int mRenderMode;

    private ByteSinkManager() {
        init();
    }

    /**
     * Synchronized so that two threads calling at the same moment cannot each build an instance
     * and run init twice.
     */
    public static synchronized ByteSinkManager getInstance() {
        if (sInstance == null) {
            sInstance = new ByteSinkManager();
        }
        return sInstance;
    }

    private void init() {
        ByteLinkSink.setLogLevel(4);
    }

    @Override
    public void setContext(Context context) {
        mContext = context;
        ENABLE_VIDEO_DUMP = Utils.readProp("persist.easycastsink.video.dump");
    }

    @Override
    public void setAVSyncType(int type) {
        Logger.i(TAG, "setAVSyncType:" + type);
        mAVSyncType = type;
    }

    @Override
    public void setRenderMode(int mode) {
        Logger.i(TAG, "setRenderMode:" + mode);
        mRenderMode = mode;
    }

    @Override
    public void setFrameLayout(FrameLayout container) {
        mContainer = container;
    }

    @Override
    public void setAppIdAndSecret(String appId, String secret) {
    }

    @Override
    public void setMaxFps(int maxFps) {
    }

    @Override
    public void restartServer() {
    }

    @Override
    public void setEnableDirect(boolean enable) {

    }

    @Override
    public void setCastCallback(ICastCallback castCallback) {
        mCastCallback = castCallback;
    }

    /**
     * Entry point for library server events: start, stop and error are only logged, and the rest
     * are forwarded into the ICastListener methods of the enclosing manager.
     */
    private IServerListener mServerListener = new IServerListener() {
        @Override
        public void onStart(int type, ServerInfo info) {
            Logger.d(TAG, "server started, devicename:" + info.deviceName + ", port:" + info.serverPort);
        }

        @Override
        public void onStop(int type) {
            Logger.d(TAG, "server stopped.");
        }

        @Override
        public void onError(int type, int what, int extra) {
            Logger.d(TAG, "onError, serviceId:" + type + ", what:" + what + ", extra:" + extra);
        }

        @Override
        public void onCast(int type, CastInfo castInfo) {
            Logger.d(TAG, "onCast, id:" + type + ", castType:" + castInfo.castType + ", infoType:" + castInfo.infoType);
            // castType 100 leads to onCastStart, 101 to onCast, 102 to onCastStop and 103 to
            // onSizeChanged; any other value is logged and dropped.
            switch (castInfo.castType) {
                case 100:
                    onCastStart(castInfo);
                    break;
                case 101:
                    // Qualified with ByteSinkManager.this because the anonymous listener's own
                    // onCast(int, CastInfo) would otherwise shadow the one-argument method; the
                    // same holds for onConnect below.
                    ByteSinkManager.this.onCast(castInfo);
                    break;
                case 102:
                    onCastStop(castInfo);
                    break;
                case 103:
                    onSizeChanged(castInfo);
                    break;
            }
        }

        @Override
        public void onConnect(int type, ClientInfo client) {
            Logger.d(TAG, "onConnect, id:" + type);
            // ByteSinkManager does not override onConnect, so this reaches the empty ICastListener
            // default and the app gets no callback on connect.
            ByteSinkManager.this.onConnect(client);
        }

        @Override
        public void onDisconnect(int type, ClientInfo client) {
            Logger.d(TAG, "onDisconnect, id:" + type);
            ByteSinkManager.this.onDisConnect(client);
        }
    };

    /**
     * Every bytelink session maps to key "bytelink", the ByteLink protocol, mirror mode and video
     * type; only rotation is copied from the event, and the incoming mimeType is logged but not
     * applied.
     */
    private SessionInfo castInfo2SessionInfo(CastInfo castInfo) {
        SessionInfo ret = new SessionInfo();
        ret.mKey = BYTELINK_KEY;
        ret.mProtocol = CastConstants.PROTOCOL_BYTELINK;
        ret.mMode = CastConstants.MODE_MIRROR;
        Logger.d(TAG, "castInfo2SessionInfo, castInfo.mimeType:" + castInfo.mimeType);
        ret.mMimeType = CastConstants.MIME_TYPE_VIDEO;
        ret.mRotation = castInfo.rotation;
        return ret;
    }

    @Override
    public void onDisConnect(ClientInfo client) {
        Logger.d(TAG, "onCastStop:");
        if (mCastCallback != null) {
            // Every disconnect is reported with the normal reason; the client info is not
            // consulted.
            mCastCallback.onDisconnect(BYTELINK_KEY, CastConstants.DISCONNECT_REASON_NORMAL);
        }
    }

    @Override
    public void onCastStart(CastInfo castInfo) {
        // Replaces any previous snapshot, so onConnecting and the later onConnected each receive a
        // separately built object.
        mSessionInfo = castInfo2SessionInfo(castInfo);
        Logger.d(TAG, "onCastStart, sessionInfo:" + mSessionInfo);
        if (mCastCallback != null) {
            mCastCallback.onConnecting(BYTELINK_KEY, mSessionInfo);
        }
    }

    @Override
    public void onCastStop(CastInfo castInfo) {
        Logger.d(TAG, "onCastStop:");

    }

    @Override
    public void onCast(CastInfo castInfo) {
        Logger.i(TAG, "onCast, key:" + castInfo.key + ", mimeType:" + castInfo.mimeType + ", castType:" + castInfo.castType);
        mSessionInfo = castInfo2SessionInfo(castInfo);
        Logger.d(TAG, "onCast, sessionInfo:" + mSessionInfo);
        if (mCastCallback != null) {
            mCastCallback.onConnected(BYTELINK_KEY, mSessionInfo);
        }
    }

    @Override
    public void onSizeChanged(CastInfo castInfo) {
        // sizeInfo is read before any check, so this path expects the library to fill it for
        // size-change events.
        Logger.d(TAG, "onSizeChanged, w:" + castInfo.sizeInfo.width + ", h:" + castInfo.sizeInfo.height);
        // A size change that arrives before setSessionCallback is only logged.
        ISessionCallback sessionCallback = mSessionCallback;
        if (sessionCallback != null) {
            sessionCallback.onVideoSizeChanged(BYTELINK_KEY, castInfo.sizeInfo.width, castInfo.sizeInfo.height);
        }
    }

    private IMirrorErrorListener mMirrorErrorListener = new IMirrorErrorListener() {
        @Override
        public void onMirrorError(int what, int extra) {
            Logger.e(TAG, "mirror error, what:" + what + ", extra:" + extra);
            if (mCastCallback != null) {
                // Only the library's what code is forwarded; extra appears in the log line alone.
                mCastCallback.onError(BYTELINK_KEY, what);
            }
        }
    };

    @Override
    public int startService(String key) {
        Logger.i(TAG, "startService:" + key);
        // Stored settings are applied before init, and both listeners are attached before
        // startServer, so events raised while the server starts have a receiver.
        mByteLinkSink = ByteLinkSink.getInstance();
        mByteLinkSink.setAVSyncType(mAVSyncType);
        mByteLinkSink.setRenderMode(mRenderMode);
        mByteLinkSink.init(mContext, mContainer);

        mByteLinkSink.setServerListener(mServerListener);
        mByteLinkSink.setMirrorErrorListener(mMirrorErrorListener);
        mByteLinkSink.startServer(key);
        return 0;
    }

    @Override
    public int stopService() {
        // Expects startService to have run first, since mByteLinkSink is only assigned there.
        mByteLinkSink.stopServer();
        mByteLinkSink.destroy();
        return 0;
    }

    @Override
    public ISessionController getSessionController() {
        // The manager serves as its own session controller, so session calls reach this same
        // singleton.
        return this;
    }

    @Override
    public int disconnect(String key) {
        return 0;
    }

    @Override
    public SessionInfo getSessionInfo(String key) {
        return null;
    }

    @Override
    public boolean isMute(String key) {
        return false;
    }

    @Override
    public int getDuration(String key) {
        return 0;
    }

    @Override
    public int getPosition(String key) {
        return 0;
    }

    @Override
    public int getVolume(String key) {
        return 0;
    }

    @Override
    public int adjustVolume(String key, boolean raise) {
        return 0;
    }

    @Override
    public int setVolume(String key, int volume) {
        return 0;
    }

    @Override
    public int muteAudio(String key, boolean mute) {
        return 0;
    }

    @Override
    public int play(String key) {
        return 0;
    }

    @Override
    public int pause(String key) {
        return 0;
    }

    @Override
    public int stop(String key) {
        return 0;
    }

    @Override
    public int seek(String key, int position) {
        return 0;
    }

    @Override
    public void setSessionCallback(String key, ISessionCallback sessionCallback) {
        // A mismatched key only triggers a warning; the callback is stored anyway, since there is
        // a single session slot.
        if (!BYTELINK_KEY.equals(key)) {
            Logger.w(TAG, "setSessionCallback invalid key:" + key);
        }
        mSessionCallback = sessionCallback;
    }

    @Override
    public void setSurface(String key, Surface surface) {

    }

    @Override
    public void setSurfaceProp(String key, Bundle prop) {
    }

    @Override
    public void setFrameLayout(String key, FrameLayout layout) {
    }

    @Override
    public void setActivityContext(String key, Context context) {
    }

    @Override
    public int sendEvent(String key, InputEvent event) {
        return 0;
    }
}
