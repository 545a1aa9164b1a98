/*
 * Wraps the session's original IActiveControl so that playback events from an outside player are
 * filtered by the current cast key and forwarded to that inner control. The same events are
 * mirrored as numeric states into the reverse control and are used to drive ads. setDuration is
 * where a cast becomes prepared: it reports success, then loads the pause, back and scene ads.
 * pause shows the pause ad, start hides ads, and position updates feed scene progress. The per-key
 * values in reportStates keep the success, error and end reports from contradicting each other,
 * and updatePlayInfo must supply the current cast before key-checked calls take effect.
 */
package com.hpplay.sdk.sink.middleware;

import android.text.TextUtils;

import com.hpplay.sdk.sink.api.IActiveControl;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.multiple.IMultipleActiveControl;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.HashMap;
import java.util.Map;

public class OutsideActiveControl implements IMultipleActiveControl {

    private final String TAG = "AD_OutsideActiveControl";
    private OutsideADProcessor adProcessor; // 广告对象
    private IActiveControl innerControl;// 原始的active control
    public static final int STATE_IDLE = 0;
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_ERROR = 2;
    public static final int STATE_STOP = 3;
    /**
     * Maps each cast key to the last report sent, as STATE_* values. No entry is removed in this
     * class, so a key stays blocked for this object's lifetime once it is reported.
     */
    private Map<String, Integer> reportStates = new HashMap<>();
    private OutParameters playInfo = null;

    public OutsideActiveControl() {
        // Captures the active control present at construction; if Session's field is later
        // replaced, innerControl still refers to the old object.
        this.innerControl = Session.getInstance().protocolParams.activeControl;
    }

    public void updatePlayInfo(OutParameters castInfo) {
        SinkLog.i(TAG, "updatePlayInfo " + castInfo);
        this.playInfo = castInfo;
    }

    /**
     * Clears playInfo only when the key matches, so a late removal for an older cast does not drop
     * a newer one.
     */
    public void removePlayInfo(String key) {
        if (playInfo == null) {
            SinkLog.w(TAG, "removePlayInfo ignore, invalid outside playInfo here");
        } else if (!TextUtils.equals(playInfo.getKey(), key)) {
            SinkLog.w(TAG, "removePlayInfo ignore, unEqual key:" + key + "\n" + playInfo);
        } else {
            SinkLog.i(TAG, "removePlayInfo key: " + key);
            this.playInfo = null;
        }
    }


    public void setOutsideADProcessor(OutsideADProcessor adProcessor) {
        SinkLog.i(TAG, "setOutsideADProcessor adProcessor:" + adProcessor);
        this.adProcessor = adProcessor;
    }

    @Override
    public void start(String key) {
        // Ignores keys other than the current cast. After forwarding, it sets reverse state 3 and
        // hides both the pause ad and the back ad.
        if (!isCurrentKey(key)) {
            SinkLog.w(TAG, "start ignore " + key);
            return;
        }
        SinkLog.i(TAG, "start key:" + key + " " + innerControl);
        if (innerControl != null) {
            innerControl.start(key);
        }
        if (Session.getInstance().getReverseControl() != null) {
            Session.getInstance().getReverseControl().updateState(playInfo, 3);
        }
        if (adProcessor == null) {
            return;
        }
        adProcessor.dismissPauseAD();
        adProcessor.dismissBackAD();
    }

    @Override
    public void pause(String key) {
        // Records state 4, then dismisses the back ad before showing the pause ad.
        if (!isCurrentKey(key)) {
            SinkLog.w(TAG, "pause ignore " + key);
            return;
        }
        SinkLog.i(TAG, "pause key:" + key + " " + innerControl);
        if (innerControl != null) {
            innerControl.pause(key);
        }
        if (Session.getInstance().getReverseControl() != null) {
            Session.getInstance().getReverseControl().updateState(playInfo, 4);
        }
        if (adProcessor == null) {
            return;
        }
        adProcessor.dismissBackAD();
        adProcessor.showPauseAD();
    }

    @Override
    public void stop(String key, boolean isNeedSleep) {
        // reportEnd runs for every key before any check. With no playInfo set, stop is still
        // forwarded and the key is marked handled, although updateState then ignores the null
        // playInfo; with a playInfo, only its own key is acted on.
        SinkLog.i(TAG, "stop key: " + key + " forceStopConnect:" + isNeedSleep + " " + innerControl);
        reportEnd(key);
        if (playInfo == null || TextUtils.equals(key, playInfo.getKey())) {
            if (innerControl != null) {
                innerControl.stop(key, isNeedSleep);
            }
            if (Session.getInstance().getReverseControl() != null) {
                Session.getInstance().getReverseControl().updateState(playInfo, 6);
            }
            Session.getInstance().getStatusHelper().markCastHandled(key);
        } else {
            SinkLog.i(TAG, "stop ignore, key not equals:" + playInfo.getKey());
        }
    }

    @Override
    public void setDuration(String key, int progress) {
        // The key is marked prepared and success is reported before the key check, so a cast that
        // is not the current outside one still gets its connect report. The rest runs only for the
        // current key: state 2, then the pause, back and scene ads are loaded in that order, and
        // each failed load reports its own no-ad stop.
        SinkLog.i(TAG, "setDuration key:" + key + " " + innerControl);
        Session.getInstance().getStatusHelper().markCastPrepared(key);
        // 在校验key之前上报连接成功状态
        reportSuccess(key);
        if (!isCurrentKey(key)) {
            SinkLog.w(TAG, "setDuration ignore " + key);
            return;
        }
        SinkLog.i(TAG, "setDuration " + key);
        // 执行原始的setDuration
        if (innerControl != null) {
            innerControl.setDuration(key, progress);
        }
        if (Session.getInstance().getReverseControl() != null) {
            Session.getInstance().getReverseControl().updateState(playInfo, 2);
        }
        if (adProcessor == null) {
            return;
        }
        adProcessor.loadPauseAD();
        adProcessor.loadBackAD();
        adProcessor.loadSceneAD();
    }

    @Override
    public int getDuration(String key) {
        // Fixed at zero here, as is getCurrentPosition; neither the inner control nor the outside
        // player is queried.
        return 0;
    }

    @Override
    public int getCurrentPosition(String key) {
        return 0;
    }

    @Override
    public void setCurrentPosition(String key, int progress) {
        // Besides seeking the inner control, the same progress value drives the scene ad through
        // onSceneProgress.
        if (!isCurrentKey(key)) {
            SinkLog.w(TAG, "setCurrentPosition ignore " + key);
            return;
        }
        if (innerControl != null) {
            innerControl.setCurrentPosition(key, progress);
        } else {
            SinkLog.w(TAG, "setCurrentPosition invalid mInnerActiveControl, key:" + key);
        }
        if (adProcessor == null) {
            return;
        }
        adProcessor.onSceneProgress(progress);
    }

    @Override
    public void setInfo(String key, int what, int extra) {
        if (!isCurrentKey(key)) {
            SinkLog.w(TAG, "setInfo ignore " + key);
            return;
        }
        SinkLog.i(TAG, "setInfo key:" + key + " " + innerControl);
        if (innerControl != null) {
            innerControl.setInfo(key, what, extra);
        }
    }

    @Override
    public void setError(String key, int error, int value) {
        // Not key-checked and not forwarded to the inner control. It reports the failure at most
        // once per key and sets reverse state -1 for whatever playInfo is current.
        SinkLog.i(TAG, "setError " + innerControl);
        reportFailed(key);
        if (Session.getInstance().getReverseControl() != null) {
            Session.getInstance().getReverseControl().updateState(playInfo, -1);
        }
    }

    @Override
    public void complete(String key) {
        // Not key-checked. It reports the end, forwards the call, sets state 5 and marks the key
        // handled.
        SinkLog.i(TAG, "complete " + innerControl);
        reportEnd(key);
        if (innerControl != null) {
            innerControl.complete(key);
        }
        if (Session.getInstance().getReverseControl() != null) {
            Session.getInstance().getReverseControl().updateState(playInfo, 5);
        }
        Session.getInstance().getStatusHelper().markCastHandled(key);
    }

    @Override
    public void seekStart(String key, int progress) {
        if (!isCurrentKey(key)) {
            SinkLog.w(TAG, "seekStart ignore " + key);
            return;
        }
        SinkLog.i(TAG, "seekStart key:" + key + " " + innerControl);
        if (innerControl != null) {
            innerControl.seekStart(key, progress);
        }
    }

    @Override
    public void seekComplete(String key, int progress) {
        if (!isCurrentKey(key)) {
            SinkLog.w(TAG, "seekComplete ignore " + key);
            return;
        }
        SinkLog.i(TAG, "seekComplete key:" + key + " " + innerControl);
        if (innerControl != null) {
            innerControl.seekComplete(key, progress);
        }
    }

    @Override
    public void setPlayerVolume(String key, float volume) {
    }

    @Override
    public float getPlayerVolume(String key) {
        return 0;
    }

    @Override
    public void updateVolume(String volume) {
        SinkLog.i(TAG, "updateVolume " + innerControl);
        if (innerControl != null) {
            innerControl.updateVolume(volume);
        }
    }


    private boolean isCurrentKey(String key) {
        // False when no cast has been set or the key differs. TextUtils.equals treats two nulls as
        // equal, so a null key matches a playInfo whose key is null.
        boolean result = false;
        if (playInfo == null) {
            SinkLog.w(TAG, "checkCast failed, invalid Outside PlayInfo");
        } else if (!TextUtils.equals(playInfo.getKey(), key)) {
            SinkLog.w(TAG, "checkCast key not equal current playInfo,key: " + key + " \n " + playInfo);
        } else {
            result = true;
        }
        return result;
    }

    /***
     * 画面连接成功时候，上报重连成功
     */
    private void reportSuccess(String key) {
        // Example: the first setDuration for key k stores STATE_IDLE, finds k's OutParameters with
        // mimeType 101, 102 or 103, stores STATE_SUCCESS and reports. A second setDuration sees 1
        // >= STATE_SUCCESS and returns. With no OutParameters or an unknown mime type the state
        // stays IDLE, so a later call tries again.
        boolean isReportedSuccess = false;
        Integer state = reportStates.get(key);
        if (state == null) {
            reportStates.put(key, STATE_IDLE);
        } else {
            if (state >= STATE_SUCCESS) {
                SinkLog.i(TAG, "reportSuccess ignore,should be reported");
                return;
            }
        }
        OutParameters reportBean = Session.getInstance().outParameters.get(key);
        if (reportBean == null) {
            SinkLog.i(TAG, "reportSuccess ignore, can not find reportBean");
            return;
        }
        switch (reportBean.mimeType) {
            case 101:
                isReportedSuccess = true;
                break;
            case 102:
                isReportedSuccess = true;
                break;
            case 103:
                isReportedSuccess = true;
                break;
            default:
                SinkLog.i(TAG, "reportSuccess ignore, unknown mime type");
                break;
        }
        if (isReportedSuccess) {
            reportStates.put(key, STATE_SUCCESS);
            SinkDataReport.getInstance().reportPushSuccess(reportBean, "");
        }
    }

    /**
     * 出现错误的时候需要上报错误码
     */
    private void reportFailed(String key) {
        // Skipped once success, error or end is stored. isReportedError starts true and only the
        // default branch clears it; each known mime type sends its own code string.
        boolean isReportedError = true;
        String code = "";
        Integer state = reportStates.get(key);
        if (state == null) {
            reportStates.put(key, STATE_IDLE);
        } else {
            if (state >= STATE_SUCCESS) {
                SinkLog.i(TAG, "reportFailed ignore,should be reported");
                return;
            }
        }
        OutParameters reportBean = Session.getInstance().outParameters.get(key);
        if (reportBean == null) {
            SinkLog.i(TAG, "reportFailed ignore, can not find reportBean");
            return;
        }

        switch (reportBean.mimeType) {
            case 101:
                code = "100103100";
                break;
            case 102:
                code = "100103001";
                break;
            case 103:
                code = "100103200";
                break;
            default:
                SinkLog.i(TAG, "reportFailed ignore, unknown mime type");
                isReportedError = false;
                break;
        }
        if (isReportedError) {
            reportStates.put(key, STATE_ERROR);
            SinkDataReport.getInstance().reportPushError(reportBean, code);
        }
    }

    /***
     * 画面停止时候，上报链接结束
     */
    private void reportEnd(String key) {
        // The threshold is STATE_ERROR, so an end report can still follow a success. For example,
        // success (1) followed by stop sends the end report and stores 3, while after an error (2)
        // or an earlier end (3) nothing is sent, so stop followed by complete reports only once.
        boolean isReportedEnd = false;
        Integer state = reportStates.get(key);
        if (state == null) {
            reportStates.put(key, STATE_IDLE);
        } else {
            if (state >= STATE_ERROR) {
                SinkLog.i(TAG, "reportEnd ignore,should be reported");
                return;
            }
        }
        OutParameters reportBean = Session.getInstance().outParameters.get(key);
        if (reportBean == null) {
            SinkLog.i(TAG, "reportEnd ignore, can not find reportBean");
            return;
        }

        switch (reportBean.mimeType) {
            case 101:
                isReportedEnd = true;
                break;
            case 102:
                isReportedEnd = true;
                break;
            case 103:
                isReportedEnd = true;
                break;
            default:
                SinkLog.i(TAG, "reportEnd ignore, unknown mime type");
                break;
        }
        if (isReportedEnd) {
            reportStates.put(key, STATE_STOP);
            SinkDataReport.getInstance().reportPushEnd(reportBean, 0L, 0L, 0, 0);
        }
    }
}
