/*
 * Applies CIBN policy to service startup and to casts. handleServerAuth and handleCastAuth either
 * answer at once or send an HTTP request to the CIBN URL carried in the request bean, calling
 * release() and then storing the new task. CIBNServerAuthListener and CIBNContentAuthListener read
 * listener and denyOnFailure back from this object to finish the decision. Every cast answer
 * reaches the listener as callback 3201 with 2.
 */
package com.hpplay.sdk.sink.control.cibn;

import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.control.BaseControl;
import com.hpplay.sdk.sink.control.ControlLog;
import com.hpplay.sdk.sink.control.ControlUtils;
import com.hpplay.sdk.sink.control.bean.CIBNCastAuthResultBean;
import com.hpplay.sdk.sink.control.bean.CastAuthRequestBean;
import com.hpplay.sdk.sink.control.bean.ServerAuthRequestBean;

/**
 * @description cibn的管控
 */

public class CIBNControl extends BaseControl {
    private final String tag2 = "CIBNControl";
    /**
     * When false, a failed CIBN request or a 405 reply lets the service start or the cast through.
     * When true, it blocks them.
     */
    public boolean denyOnFailure = false;
    /**
     * When true, casts whose playUrl ControlUtils.isLocalNet judges local are also checked with
     * the server. Otherwise such casts are allowed directly.
     */
    public boolean localControlOn = false;

    @Override
    public void handleServerAuth(ServerAuthRequestBean request) {
        ControlLog.logInfo(tag2, "checkServerAuth");
        if (started) requestServerAuth(request);
        else {
            ControlLog.logInfo(tag2, "checkServerAuth, cibn control off");
            notifyServerStart(true);
        }
    }

    private void requestServerAuth(ServerAuthRequestBean request) {
        // An invalid URL returns without calling notifyServerStart or the listener, so this
        // request gets no answer.
        if (request == null || TextUtils.isEmpty(request.appAuthUrl)) {
            ControlLog.logWarn(tag2, "app auth url is invalid");
            return;
        }
        release();
        String url = request.appAuthUrl;
        ControlLog.logInfo(tag2, "checkServerAuth url = " + url);
        AsyncHttpParameter parameter = new AsyncHttpParameter(url, "");
        parameter.in.requestMethod = 0;
        CIBNServerAuthListener serverAuthListener = new CIBNServerAuthListener(this);
        task = AsyncManager.getInstance().exeHttpTask(parameter, serverAuthListener);
    }


    @Override
    public void handleCastAuth(CastAuthRequestBean request) {
        ControlLog.logInfo(tag2, "checkContentAuth");
        // Casts with castType 2, and every cast while the control is not started, skip the server
        // and are allowed. request must be non-null, because castType is read before any check.
        if (started && request.castType != 2) {
            if (!ControlUtils.isLocalNet(request.playUrl, clientId)) {
                ControlLog.logInfo(tag2, "checkContentAuth,extra net, play url auth");
                requestContentAuth(request);
                return;
            }
            if (localControlOn) {
                ControlLog.logInfo(tag2, "checkContentAuth,local net, play url auth");
                requestContentAuth(request);
                return;
            }
        }
        ControlLog.logInfo(tag2, "checkContentAuth, isControlOn " + started +
                " ,isCIBNLocalControlOn " + localControlOn +
                " ,castType " + request.castType);
        onAuthResult(true, request.requestID);
    }

    private void requestContentAuth(CastAuthRequestBean request) {
        // An empty cibnUrl returns with no callback at all, unlike the bypass path in
        // handleCastAuth, which always answers.
        if (request == null || TextUtils.isEmpty(request.cibnUrl)) {
            ControlLog.logWarn(tag2, "checkContentAuth,invalid value");
            return;
        }
        release();
        String url = request.cibnUrl;
        ControlLog.logInfo(tag2, "contentAuth url = " + url);
        AsyncHttpParameter parameter = new AsyncHttpParameter(url, "");
        parameter.in.requestMethod = 0;
        CIBNContentAuthListener contentAuthListener = new CIBNContentAuthListener(this, request);
        task = AsyncManager.getInstance().exeHttpTask(parameter, contentAuthListener);
    }

    @Override
    public void onAuthResult(boolean isAllow, String requestID) {
        if (listener != null) {
            CIBNCastAuthResultBean result = new CIBNCastAuthResultBean();
            result.isAllowCast = isAllow;
            result.requestId = requestID;
            listener.onCallback(3201, 2, result);
        }
    }
}
