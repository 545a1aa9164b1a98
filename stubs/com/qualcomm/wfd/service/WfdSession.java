// Stand-in for a session of the Qualcomm Wi-Fi Display system service (vendor code). It keeps the
// session state and reports each change through the registered IWfdActionListener. No RTSP source
// exists on the host, so the source side is driven by play(ceaMask) and teardown().
package com.qualcomm.wfd.service;

import android.os.Bundle;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

import com.qualcomm.wfd.WfdDevice;
import com.qualcomm.wfd.WfdEnums.ErrorType;
import com.qualcomm.wfd.WfdEnums.SessionState;
import com.qualcomm.wfd.WfdStatus;

public class WfdSession {
    private final int mId;
    private IWfdActionListener mListener;
    private SessionState mState = SessionState.INVALID;
    private WfdDevice mLocalDevice;
    private WfdDevice mPeerDevice;
    private Surface mSurface;
    private Bundle mSurfaceProp;
    private int mPlaybackMode;
    private int mDeviceType;
    private int mCeaMask;
    private boolean mAudioPaused;

    WfdSession(int id) {
        mId = id;
    }

    private void setState(SessionState state) {
        IWfdActionListener listener;
        synchronized (this) {
            mState = state;
            listener = mListener;
        }
        if (listener != null) {
            listener.onStateUpdate(state.ordinal(), mId);
        }
    }

    public synchronized int init(IWfdActionListener listener, WfdDevice localDevice) {
        if (mListener != null) {
            return ErrorType.ALREADY_INITIALIZED.getCode();
        }
        mListener = listener;
        mLocalDevice = localDevice;
        setState(SessionState.IDLE);
        return 0;
    }

    public int startWfdSession(WfdDevice peer) {
        synchronized (this) {
            if (mListener == null) {
                return ErrorType.NOT_INITIALIZED.getCode();
            }
            if (peer == null || peer.ipAddress == null) {
                return ErrorType.INVALID_ARG.getCode();
            }
            mPeerDevice = peer;
        }
        setState(SessionState.ESTABLISHED);
        return 0;
    }

    /**
     * Source side: the source starts streaming in the negotiated CEA mode(s).
     */
    public void play(int ceaMask) {
        synchronized (this) {
            if (mPeerDevice == null) {
                return;
            }
            mCeaMask = ceaMask;
        }
        setState(SessionState.PLAY);
    }

    /**
     * Ends the session from either side; the listener hears TEARING_DOWN.
     */
    public int teardown() {
        synchronized (this) {
            if (mState == SessionState.INVALID || mState == SessionState.TEARING_DOWN) {
                return ErrorType.NOT_INITIALIZED.getCode();
            }
            mPeerDevice = null;
            mCeaMask = 0;
        }
        setState(SessionState.TEARING_DOWN);
        return 0;
    }

    public synchronized void deinit() {
        mListener = null;
        mLocalDevice = null;
        mPeerDevice = null;
        mSurface = null;
        mState = SessionState.INVALID;
    }

    public synchronized void unregisterListener(IWfdActionListener listener) {
        if (mListener == listener) {
            mListener = null;
        }
    }

    public synchronized WfdStatus getStatus() {
        WfdStatus status = new WfdStatus();
        status.state = mState.ordinal();
        return status;
    }

    public synchronized void setSurface(Surface surface) {
        mSurface = surface;
    }

    public synchronized void setAvPlaybackMode(int mode) {
        mPlaybackMode = mode;
    }

    public synchronized void setDeviceType(int type) {
        mDeviceType = type;
    }

    /**
     * Fills "negRes" with {type, CEA mask, VESA mask, HH mask}; an error code while nothing is playing.
     */
    public synchronized int getNegotiatedResolution(Bundle bundle) {
        if (mState != SessionState.PLAY) {
            return ErrorType.NOT_INITIALIZED.getCode();
        }
        bundle.putIntArray("negRes", new int[]{0, mCeaMask, 0, 0});
        return 0;
    }

    public synchronized void setSurfacePropEx(Bundle prop) {
        mSurfaceProp = prop;
    }

    public void sendEvent(InputEvent event) {
        IWfdActionListener listener;
        synchronized (this) {
            if (mState != SessionState.PLAY) {
                return;
            }
            listener = mListener;
        }
        int action = event instanceof KeyEvent ? ((KeyEvent) event).getAction() : ((MotionEvent) event).getAction();
        if (listener != null) {
            listener.notifyEvent(action, mId);
        }
    }

    public synchronized boolean isMute() {
        return mAudioPaused;
    }

    public synchronized void audioPause() {
        mAudioPaused = true;
    }

    public synchronized void audioResume() {
        mAudioPaused = false;
    }
}
