/*
 * Reports cast starts and stops to ServerTaskManager and to Session's conference, pairing each
 * stop with an earlier start. Stop reason and detail are set beforehand and are never reset, so
 * the setters must run before dispatchStop. The notify and extra set methods are aliases for these
 * calls.
 */
package com.hpplay.sdk.sink.middleware;

import android.text.TextUtils;

import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.ApiSupport;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StatusDispatcher {
    private final String tag;
    /**
     * Parameters of starts not yet stopped, in start order.
     */
    private List<OutParameters> dispatchedParameters;
    private int stopReason;
    private int stopDetail;
    /** starts dispatched, and stops that matched no recorded start */
    private int dispatchCount;
    /**
     * Counts stops with non-null parameters that matched no recorded start.
     */
    private int dropCount;

    public StatusDispatcher() {
        tag = "StatusDispatcher";
        dispatchedParameters = new ArrayList<>();
    }

    public void dispatchStart(OutParameters parameters) {
        SinkLog.i(tag, "startCast status callback TYPE_START 000");
        dispatchedParameters.add(parameters);
        dispatchCount++;
        CastInfo castInfo = CreateUtils.createCastInfo(parameters, 100);
        Session.getInstance().getConference().onCastStart(parameters);
        // The assignment is guarded by a reflective check for a startInfo field of the expected
        // nested type on CastInfo.
        if (ApiSupport.findFiledByName(CastInfo.class, "startInfo", "class com.hpplay.sdk.sink.api.CastInfo$StartInfo")) {
            castInfo.startInfo = new CastInfo.StartInfo();
        }
        ServerTaskManager.getInstance().onCast(0, castInfo);
    }

    public void dispatchStop(OutParameters parameters) {
        SinkLog.i(tag, "dispatchStop");
        boolean finded = false;
        Iterator<OutParameters> iterator = dispatchedParameters.iterator();
        while (iterator.hasNext()) {
            OutParameters sessionParameters = iterator.next();
            if (sessionParameters == null) {
                continue;
            }
            // TextUtils.equals treats two nulls as equal, so null keys or session IDs on both
            // sides also match. Only the earliest match is removed because of the break.
            if (TextUtils.equals(sessionParameters.getKey(), parameters.getKey())
                    || TextUtils.equals(sessionParameters.sessionID, parameters.sessionID)) {
                CastInfo castInfo = CreateUtils.createCastInfo(parameters, 102);
                if (ApiSupport.findFiledByName(CastInfo.class, "stopInfo", "class com.hpplay.sdk.sink.api.CastInfo$StopInfo")) {
                    castInfo.stopInfo = new CastInfo.StopInfo();
                    // A reason of 100 is reported to the listener as 1; other reasons pass
                    // unchanged.
                    if (stopReason == 100) {
                        castInfo.stopInfo.stopReason = 1;
                    } else {
                        castInfo.stopInfo.stopReason = stopReason;
                    }
                    castInfo.stopInfo.stopDetail = stopDetail;
                }
                ServerTaskManager.getInstance().onCast(0, castInfo);
                finded = true;
                iterator.remove();
                break;
            }
        }
        // An unmatched stop is counted as dropped and is reported only when the reason is 100,
        // again as 1.
        if (!finded && parameters != null) {
            dropCount++;
            if (stopReason == 100) {
                CastInfo castInfo = CreateUtils.createCastInfo(parameters, 102);
                if (ApiSupport.findFiledByName(CastInfo.class, "stopInfo", "class com.hpplay.sdk.sink.api.CastInfo$StopInfo")) {
                    castInfo.stopInfo = new CastInfo.StopInfo();
                    castInfo.stopInfo.stopReason = 1;
                    castInfo.stopInfo.stopDetail = stopDetail;
                }
                ServerTaskManager.getInstance().onCast(0, castInfo);
                SinkLog.i(tag, "dispatchStop empty force close");
            }
        }
        // The conference hears every stop, matched or not, with the raw reason, so 100 stays 100
        // here.
        Session.getInstance().getConference().onCastStop(parameters, stopReason);
    }

    public void setStopReason(int stopReason) {
        SinkLog.i(tag, "setStopReason reason: " + stopReason);
        this.stopReason = stopReason;
    }

    public int getStopReason() {
        return stopReason;
    }

    public void setStopDetail(int detail) {
        SinkLog.i(tag, "setStopDetail detail: " + detail);
        this.stopDetail = detail;
    }

    public int getStopDetail() {
        return stopDetail;
    }

    public void notifyStart(OutParameters parameters) {
        dispatchStart(parameters);
    }

    public void notifyStop(OutParameters parameters) {
        dispatchStop(parameters);
    }

    public void setStatus(int reason) {
        setStopReason(reason);
    }

    public void setStopStatus(int reason) {
        setStopReason(reason);
    }

    public void setState(int reason) {
        setStopReason(reason);
    }

    public void setProgress(int detail) {
        setStopDetail(detail);
    }

    public void setErrorCode(int detail) {
        setStopDetail(detail);
    }

    public void setStopSubReason(int detail) {
        setStopDetail(detail);
    }

    /**
     * Counts dispatchStart calls only.
     */
    public int getDispatchCount() {
        return dispatchCount;
    }

    public int getDropCount() {
        return dropCount;
    }
}
