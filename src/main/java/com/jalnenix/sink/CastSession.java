/*
 * Pairs one source's SessionInfo with the protocol's ISessionController. Each playback, volume,
 * input and surface call reads mInfo.mKey at call time, passes it to the controller and returns
 * the controller's result unchanged. The owner must call setSessionController before any control
 * call. release drops the controller, and updateCastInfo can swap the info at any point.
 */
package com.jalnenix.sink;

import android.content.Context;
import android.os.Bundle;
import android.view.InputEvent;
import android.view.Surface;
import android.widget.FrameLayout;

import com.jalnenix.sink.protocol.ISessionController;
import com.jalnenix.sink.protocol.SessionInfo;
import com.jalnenix.sink.utils.Logger;

/**
 * One connected source. Every control call goes to the protocol's session controller under this
 * session's key.
 */
class CastSession {
    private static final String TAG = "CastSession";
    private final Context mContext;
    /**
     * Replaced whole by updateCastInfo, so calls after an update address the new info's key.
     */
    private SessionInfo mInfo;
    /**
     * Every forwarding method dereferences this without a check, so it must be set, and not yet
     * released, whenever they run.
     */
    private ISessionController mController;
    private int mSourceWidth;
    private int mSourceHeight;

    CastSession(SessionInfo info, Context context) {
        mInfo = info;
        mContext = context;
    }

    void init() {
        Logger.i(TAG, "init " + mInfo);
    }

    void setSessionController(ISessionController controller) {
        mController = controller;
    }

    void updateCastInfo(SessionInfo info) {
        mInfo = info;
    }

    CastInfo getCastInfo() {
        // Built from whichever info is current at the moment of the call.
        return new CastInfo(mInfo);
    }

    void release() {
        // Only the controller is dropped; mInfo stays, so getCastInfo still works afterwards.
        Logger.i(TAG, "release " + mInfo.mKey);
        mController = null;
    }

    int play() {
        return mController.play(mInfo.mKey);
    }

    int pause() {
        return mController.pause(mInfo.mKey);
    }

    int stop() {
        return mController.stop(mInfo.mKey);
    }

    int seek(int msec) {
        return mController.seek(mInfo.mKey, msec);
    }

    int adjustVolume(boolean isIncrease) {
        return mController.adjustVolume(mInfo.mKey, isIncrease);
    }

    int setVolume(int value) {
        return mController.setVolume(mInfo.mKey, value);
    }

    int muteAudio(boolean mute) {
        return mController.muteAudio(mInfo.mKey, mute);
    }

    boolean isMute(String key) {
        // Uses the key passed in, not this session's own key.
        return mController.isMute(key);
    }

    int getPosition() {
        return mController.getPosition(mInfo.mKey);
    }

    int getDuration() {
        return mController.getDuration(mInfo.mKey);
    }

    int getVolume() {
        return mController.getVolume(mInfo.mKey);
    }

    int sendEvent(InputEvent event) {
        return mController.sendEvent(mInfo.mKey, event);
    }

    void setSurface(Surface surface) {
        mController.setSurface(mInfo.mKey, surface);
    }

    void setSurfaceProp(Bundle prop) {
        mController.setSurfaceProp(mInfo.mKey, prop);
    }

    void setFrameLayout(FrameLayout layout) {
        mController.setFrameLayout(mInfo.mKey, layout);
    }

    void setActivityContext(Context context) {
        mController.setActivityContext(mInfo.mKey, context);
    }

    void setSourceSize(int width, int height) {
        Logger.d(TAG, "setSourceSize " + width + "x" + height);
        mSourceWidth = width;
        mSourceHeight = height;
    }
}
