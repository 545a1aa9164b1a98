/*
 * Wraps the WFD service and one WfdSession for MiracastManager. The required order is bindService,
 * createWfdSession, init with a listener from createActionListener, then startWfdSession; the
 * other session calls need that session to exist. Session events become handler messages, so they
 * are handled on the handler's thread. The static WfdMode is shared by every instance.
 */
package com.jalnenix.sink.protocol.miracast;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.InputEvent;
import android.view.Surface;

import com.jalnenix.sink.utils.Logger;
import com.qualcomm.wfd.WfdDevice;
import com.qualcomm.wfd.WfdEnums;
import com.qualcomm.wfd.WfdStatus;
import com.qualcomm.wfd.service.IWfdActionListener;
import com.qualcomm.wfd.service.WfdService;
import com.qualcomm.wfd.service.WfdSession;

/**
 * Client of the WFD system service: binds it, holds the current WFD session and forwards the
 * manager's calls to it. Session events reach the manager as handler messages (see
 * createActionListener).
 */
public class WfdClient {
    private static final String TAG = "WfdClient";

    public enum WfdMode {
        INVALID, SINK
    }

    /**
     * SINK from a successful startWfdSession until the teardown callback resets it.
     */
    private static volatile WfdMode sWfdMode = WfdMode.INVALID;

    private final Context mContext;
    private final MiracastManager mManager;
    private WfdService mService;
    /**
     * Null until createWfdSession and again after unbindService; only teardown, getStatus and
     * isMute check for null.
     */
    private WfdSession mSession;

    public WfdClient(Context context, MiracastManager manager) {
        mContext = context;
        mManager = manager;
    }

    public void bindService() {
        // mService is assigned before onWfdServiceBound runs, so the manager can create a session
        // from inside that callback.
        mService = WfdService.bind(mContext);
        Logger.d(TAG, "bindService(), bound");
        mManager.onWfdServiceBound();
    }

    public void unbindService() {
        if (mService != null) {
            mService.unbind();
        }
        // Both references are dropped even when no service was bound, so bindService and
        // createWfdSession must run again before any further session call.
        mService = null;
        mSession = null;
    }

    public static WfdMode getWfdMode() {
        return sWfdMode;
    }

    public static void setWfdMode(WfdMode mode) {
        // Because the field is volatile, getWfdMode sees writes made from any thread.
        sWfdMode = mode;
    }

    /**
     * Turns session events into messages for the handler: 0 teardown, 1 play, 4 established, 11 idle,
     * and 5 UIBC action completed with the event in arg1.
     */
    public static IWfdActionListener createActionListener(final Handler handler) {
        return new IWfdActionListener() {
            @Override
            public void onStateUpdate(int newState, int sessionId) {
                Logger.d(TAG, "onStateUpdate, state: " + newState + ", session: " + sessionId);
                // newState is used as an ordinal of SessionState, so a value outside its range
                // throws; states not listed send no message.
                switch (WfdEnums.SessionState.values()[newState]) {
                    case TEARING_DOWN:
                        handler.sendEmptyMessage(0);
                        break;
                    case PLAY:
                        handler.sendEmptyMessage(1);
                        break;
                    case ESTABLISHED:
                        handler.sendEmptyMessage(4);
                        break;
                    case IDLE:
                        handler.sendEmptyMessage(11);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void notifyEvent(int event, int sessionId) {
                // The session id is dropped; only the event code travels, in arg1.
                handler.obtainMessage(5, event, 0).sendToTarget();
            }
        };
    }

    public void createWfdSession() {
        mSession = mService.createSession();
    }

    public int init(IWfdActionListener listener, WfdDevice localDevice) {
        return mSession.init(listener, localDevice);
    }

    public int startWfdSession(WfdDevice peer) {
        int ret = mSession.startWfdSession(peer);
        // A negative result leaves the mode unchanged.
        if (ret >= 0) {
            sWfdMode = WfdMode.SINK;
        }
        return ret;
    }

    public void teardown() {
        if (mSession != null) {
            mSession.teardown();
        }
    }

    public void deinit() {
        mSession.deinit();
    }

    public void unregisterListener(IWfdActionListener listener) {
        mSession.unregisterListener(listener);
    }

    public WfdStatus getStatus() {
        // Returns null when there is no session, so callers must check.
        return mSession == null ? null : mSession.getStatus();
    }

    public void setSurface(Surface surface) {
        mSession.setSurface(surface);
    }

    public void setAvPlaybackMode(int mode) {
        mSession.setAvPlaybackMode(mode);
    }

    public void setDeviceType(int type) {
        mSession.setDeviceType(type);
    }

    public int getNegotiatedResolution(Bundle bundle) {
        return mSession.getNegotiatedResolution(bundle);
    }

    public void setSurfacePropEx(Bundle prop) {
        mSession.setSurfacePropEx(prop);
    }

    public void sendEvent(InputEvent event) {
        mSession.sendEvent(event);
    }

    public boolean isMute() {
        return mSession != null && mSession.isMute();
    }

    public void audioPause() {
        mSession.audioPause();
    }

    public void audioResume() {
        mSession.audioResume();
    }
}
