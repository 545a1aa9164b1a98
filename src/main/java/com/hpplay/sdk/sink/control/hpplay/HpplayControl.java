/*
 * Decides Hpplay cast authorization; service authorization does nothing here. handleCastAuth
 * allows the cast at once when the control is not started. Otherwise it sends the request's param
 * to hpplayUrl and lets HpplayContentAuthListener finish the decision, reading mirrorMode back
 * from this object. Every answer reaches the listener as callback 3201 with 1.
 */
package com.hpplay.sdk.sink.control.hpplay;

import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.log.LeLog;
import com.hpplay.sdk.sink.control.BaseControl;
import com.hpplay.sdk.sink.control.bean.CastAuthRequestBean;
import com.hpplay.sdk.sink.control.bean.HpplayCastAuthResultBean;
import com.hpplay.sdk.sink.control.bean.ServerAuthRequestBean;

/**
 * @description 投放内容的管控
 */

public class HpplayControl extends BaseControl {
    private final String tag = "HpplayControl";
    /**
     * Set for castType 2 and read by the listener, telling it the allow has already been
     * delivered.
     */
    boolean mirrorMode = false;

    @Override
    public void handleServerAuth(ServerAuthRequestBean request) {
    }

    @Override
    public void handleCastAuth(CastAuthRequestBean request) {
        LeLog.i(tag, "checkContentAuth");
        // Must be reset for each cast. Left true from an earlier mirror cast, it would make the
        // listener skip this cast's allow.
        mirrorMode = false;
        if (!started) {
            LeLog.i(tag, "checkContentAuth, isControlOn false");
            onAuthResult(true, request.requestID);
            return;
        }
        if (request.castType == 2) {
            mirrorMode = true;
            // 镜像先直接放行，之后仍发起鉴权请求
            onAuthResult(true, request.requestID);
        }
        requestContentAuth(request);
    }

    private void requestContentAuth(CastAuthRequestBean request) {
        // Invalid input returns silently. For a non-mirror cast, the listener then never hears
        // about this requestID.
        if (request == null || TextUtils.isEmpty(request.hpplayUrl)) {
            LeLog.i(tag, "contentAuth,invalid value");
            return;
        }
        release();
        String url = request.hpplayUrl;
        AsyncHttpParameter parameter = new AsyncHttpParameter(url
                , request.param);
        LeLog.i(tag, "CastMgr  url: " + url + "?" + request.param);
        parameter.in.requestMethod = 1;
        parameter.in.readTimeout = 2000;
        parameter.in.connectTimeout = 2000;
        HpplayContentAuthListener utils = new HpplayContentAuthListener(this, request);
        task = AsyncManager.getInstance().exeHttpTask(parameter, utils);
    }

    @Override
    public void onAuthResult(boolean isAllow, String requestID) {
        if (listener != null) {
            HpplayCastAuthResultBean result = new HpplayCastAuthResultBean();
            result.isAllowCast = isAllow;
            result.requestId = requestID;
            listener.onCallback(3201,
                    1, result);
        }
    }
}
