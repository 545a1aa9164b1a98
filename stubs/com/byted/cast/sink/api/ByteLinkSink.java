// Stand-in for com.byted.cast.sink.api.ByteLinkSink, the receiver of the ByteLink cast SDK (another
// company's closed SDK with native code, not served by any registry). The sink keeps its settings and
// listeners; with no ByteLink network stack on the host, cast events come in through the device-side
// notify* methods (for a test acting as the sender).
package com.byted.cast.sink.api;

import android.content.Context;
import android.view.ViewGroup;

public class ByteLinkSink {
    private static int sLogLevel;
    private static ByteLinkSink sInstance;

    private Context mContext;
    private ViewGroup mContainer;
    private int mAVSyncType;
    private int mRenderMode;
    private IServerListener mServerListener;
    private IMirrorErrorListener mMirrorErrorListener;
    private ServerInfo mServerInfo;

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    public static synchronized ByteLinkSink getInstance() {
        if (sInstance == null) {
            sInstance = new ByteLinkSink();
        }
        return sInstance;
    }

    public void setAVSyncType(int type) {
        mAVSyncType = type;
    }

    public void setRenderMode(int mode) {
        mRenderMode = mode;
    }

    public void init(Context context, ViewGroup container) {
        mContext = context;
        mContainer = container;
    }

    public void setServerListener(IServerListener listener) {
        mServerListener = listener;
    }

    public void setMirrorErrorListener(IMirrorErrorListener listener) {
        mMirrorErrorListener = listener;
    }

    public void startServer(String deviceName) {
        mServerInfo = new ServerInfo();
        mServerInfo.deviceName = deviceName;
        if (mServerListener != null) {
            mServerListener.onStart(0, mServerInfo);
        }
    }

    public void stopServer() {
        if (mServerInfo != null && mServerListener != null) {
            mServerListener.onStop(0);
        }
        mServerInfo = null;
    }

    public void destroy() {
        mServerListener = null;
        mMirrorErrorListener = null;
        mContainer = null;
        mContext = null;
    }

    // Device side: events of a sender, delivered only while the server runs.

    public void notifyConnect(ClientInfo client) {
        if (mServerInfo != null && mServerListener != null) {
            mServerListener.onConnect(0, client);
        }
    }

    public void notifyCast(CastInfo info) {
        if (mServerInfo != null && mServerListener != null) {
            mServerListener.onCast(0, info);
        }
    }

    public void notifyDisconnect(ClientInfo client) {
        if (mServerInfo != null && mServerListener != null) {
            mServerListener.onDisconnect(0, client);
        }
    }

    public void notifyMirrorError(int what, int extra) {
        if (mServerInfo != null && mMirrorErrorListener != null) {
            mMirrorErrorListener.onMirrorError(what, extra);
        }
    }
}
