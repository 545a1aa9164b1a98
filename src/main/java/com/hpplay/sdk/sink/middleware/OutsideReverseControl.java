/*
 * Sits between the session and an injected outside IReverseControl. Start, pause, stop, duration,
 * position and seek requests go to the outside control, and successful start and pause, as well as
 * stop, are mirrored into the session's active control for the current cast, with the pause and
 * back ads shown or hidden to match. A per-key map of numeric player states, reset by
 * updatePlayInfo and written through updateState, lets stop act only once per cast. onCast passes
 * casts to the server listener but holds infoType 101 casts back as a delayed Handler message
 * while the UI session is busy.
 */
package com.hpplay.sdk.sink.middleware;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.api.IReverseControl;
import com.hpplay.sdk.sink.api.IServerListener;
import com.hpplay.sdk.sink.business.UiSession;
import com.hpplay.sdk.sink.business.enterprise.RightsManager;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.FormatUtils;

import java.util.HashMap;
import java.util.Map;

public class OutsideReverseControl implements IReverseControl {
    private final String TAG = "AD_OutsideReverseControl";
    IServerListener mApiServerListener;
    private IReverseControl outsideControl;
    private OutsideADProcessor adProcessor;//广告控制器
    private final int castMessageWhat = 1;
    private final long delayMillis = 200;
    private final int maxAttempts = 10;
    private OutParameters playInfo = null;
    CastInfo delayedCast = null;
    private Map<String, Integer> stateMap = new HashMap<>();


    /**
     * 设置IApiServerListener
     */
    public void setServerListener(IServerListener serverListener) {
        // Takes effect only while no listener is set, so the first non-null listener is kept;
        // onCast falls back to ServerTaskManager's listener when none was given.
        SinkLog.i(TAG, "setServerListener:" + serverListener);
        if (mApiServerListener == null) {
            mApiServerListener = serverListener;
        }
    }

    /**
     * Delayed casts are posted as castMessageWhat messages with arg1 0, arg2 the code and obj the
     * CastInfo, and are handled by ReverseCastHandlerCallback, which receives this object.
     */
    Handler handler = new Handler(new ReverseCastHandlerCallback(this));

    public void onCast(int code, CastInfo castInfo) {
        if (mApiServerListener == null) {
            SinkLog.i(TAG, "onCast mApiServerListener : " + mApiServerListener);
            mApiServerListener = ServerTaskManager.getInstance().getServerListener();
        }
        if (mApiServerListener == null) {
            SinkLog.i(TAG, "onCast mApiServerListener : " + mApiServerListener);
        } else {
            // Casts with any infoType other than 101 go straight to the listener.
            if (castInfo.infoType == 101) {
                int uiState = UiSession.getInstance().getState();
                // 界面空闲或处于状态4时直接投屏，否则延迟投屏
                if (uiState == 0 || uiState == 4) {
                    SinkLog.i(TAG, "onCast");
                    mApiServerListener.onCast(code, castInfo);
                    // A direct cast cancels any pending delayed cast, so the older cast cannot be
                    // delivered after it.
                    if (handler != null && delayedCast != null) {
                        handler.removeMessages(castMessageWhat);
                    }
                    delayedCast = null;
                    // Mime type 103 and cast type 2 are passed on without marking the cast
                    // started.
                    if (castInfo.mimeType == 103) {
                        SinkLog.i(TAG, "ep ignore 1");
                    } else if (castInfo.castType == 2) {
                        SinkLog.i(TAG, "ep ignore 2");
                    } else {
                        Session.getInstance().getStatusHelper().markCastStarted(castInfo.key);
                    }
                } else {
                    if (handler == null) {
                        SinkLog.w(TAG, "onCast ignore,invalid handler");
                    } else {
                        SinkLog.i(TAG, "onCast delay " + delayMillis);
                        // At most one delayed cast is pending: the previous message is removed
                        // before the new one is queued, and delayedCast records the new one so
                        // stop can cancel it.
                        handler.removeMessages(castMessageWhat);
                        Message message = handler.obtainMessage(castMessageWhat, 0, code, castInfo);
                        handler.sendMessageDelayed(message, delayMillis);
                        delayedCast = castInfo;
                    }
                }
            } else {
                mApiServerListener.onCast(code, castInfo);
            }
        }
    }

    /**
     * 注入原始的ApiReverseControl
     */
    public void setOutsideReverseControl(IReverseControl apiReverseControl) {
        SinkLog.i(TAG, "setOutsideReverseControl");
        this.outsideControl = apiReverseControl;
    }

    public void removeOutsideReverseControl() {
        SinkLog.i(TAG, "removeOutsideReverseControl");
        this.outsideControl = null;
    }

    /**
     * 注入广告控制器
     */
    public void setOutsideADProcessor(OutsideADProcessor outsideADProcessor) {
        this.adProcessor = outsideADProcessor;
    }

    public void updatePlayInfo(OutParameters sessionBean) {
        SinkLog.i(TAG, "updatePlayInfo playInfo:" + sessionBean);
        this.playInfo = sessionBean;
        SinkLog.i(TAG, "updatePlayInfo clear state map");
        // Clearing the map drops the states of earlier casts. The new cast starts at state 0,
        // which also puts its key in the map so stop can act on it; with null, stop returns false.
        stateMap.clear();
        if (sessionBean != null) {
            updateState(sessionBean, 0);
        }
    }

    public void updateState(OutParameters castInfo, int state) {
        if (castInfo != null) {
            SinkLog.i(TAG, "updateState key:" + castInfo.getKey() + " to state:" + FormatUtils.formatPlayerState(state));
            stateMap.put(castInfo.getKey(), state);
        }
    }

    @Override
    public boolean start() {
        // Session state changes only when the outside control exists and reports success; without
        // an outside control, start returns false and does nothing else.
        boolean result = false;
        if (outsideControl != null) {
            result = outsideControl.start();
        }
        SinkLog.i(TAG, "start " + result + " /" + outsideControl);
        if (!result) {
            return result;
        }
        if (playInfo != null) {
            SinkLog.i(TAG, "insert start command for third player");
            Session.getInstance().protocolParams.activeControl.start(playInfo.getKey());
            updateState(playInfo, 3);
        } else {
            SinkLog.i(TAG, "start, there has no valid playInfo");
        }
        // 收起广告
        if (adProcessor == null) {
            return result;
        }
        adProcessor.dismissPauseAD();
        adProcessor.dismissBackAD();

        return result;
    }

    @Override
    public boolean pause() {
        return pause(true);
    }

    /**
     * With showAd false the outside player and the session are paused, but neither the pause ad
     * nor the back ad is touched.
     */
    public boolean pause(boolean showAd) {
        boolean result = false;
        if (outsideControl != null) {
            result = outsideControl.pause();
        }
        SinkLog.i(TAG, "pause " + result + " ad:" + showAd + " /" + outsideControl);
        if (!result) {
            return result;
        }
        if (playInfo != null) {
            SinkLog.i(TAG, "insert pause command for third player");
            Session.getInstance().protocolParams.activeControl.pause(playInfo.getKey());
            updateState(playInfo, 4);
        } else {
            SinkLog.i(TAG, "pause, there has no valid playInfo");
        }

        if (!showAd || adProcessor == null) {
            return result;
        }

        adProcessor.dismissBackAD();
        adProcessor.showPauseAD();

        return result;
    }


    @Override
    public boolean stop() {
        SinkLog.i(TAG, "stop " + outsideControl);
        // Unlike start and pause, stop runs the session side first without asking the outside
        // control. It needs a playInfo whose key is in stateMap with a state below 6; it then
        // stops the active control, marks the key handled and sets state 6, so a repeated stop
        // returns false.
        if (playInfo != null && stateMap.containsKey(playInfo.getKey())) {
            int state = stateMap.get(playInfo.getKey());
            if (state >= 6) {
                SinkLog.w(TAG, "stop outside ignore, key: " + playInfo.getKey() + " already stopped");
                return false;
            }
            SinkLog.i(TAG, "insert stop command for third player " + playInfo.getKey());
            Session.getInstance().protocolParams.activeControl.stop(playInfo.getKey(), false);
            Session.getInstance().getStatusHelper().markCastHandled(playInfo.getKey());
            updateState(playInfo, 6);
        } else {
            SinkLog.w(TAG, "stop outside ignore,invalid PlayInfo:" + playInfo);
            return false;
        }
        boolean result = false;
        // 移除尚未执行的延迟投屏
        if (delayedCast != null && handler != null && TextUtils.equals(playInfo.getKey(), delayedCast.key)) {
            SinkLog.i(TAG, "stop rm delay cast " + delayedCast.key);
            handler.removeMessages(castMessageWhat);
        }
        if (outsideControl != null) {
            result = outsideControl.stop();
        } else {
            RightsManager.getInstance().saveSourceDevice(playInfo.sourceUid);
        }
        return result;
    }

    @Override
    public int getDuration() {
        // Returns 0 when no outside control is injected, as getCurrentPosition does.
        int result = 0;
        SinkLog.i(TAG, "getDuration " + outsideControl);
        if (outsideControl != null) {
            result = outsideControl.getDuration();
        }
        return result;
    }

    @Override
    public int getCurrentPosition() {
        int result = 0;
        SinkLog.d(TAG, "getCurrentPosition " + outsideControl);
        if (outsideControl != null) {
            result = outsideControl.getCurrentPosition();
        }
        return result;
    }

    @Override
    public void seekTo(int progress) {
        SinkLog.i(TAG, "seekTo " + outsideControl);
        if (outsideControl != null) {
            outsideControl.seekTo(progress);
        }
    }
}
