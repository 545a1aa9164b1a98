/*
 * Receives the result of a CIBN content-authorization HTTP request and turns it into a 3201
 * callback on the owning CIBNControl's listener. A completed request is parsed and mapped by
 * status. A failed request, or status 405, falls back to owner.onAuthResult with the owner's
 * failure policy. The originating request is kept so its requestID is echoed in every outcome.
 */
package com.hpplay.sdk.sink.control.cibn;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.control.ControlLog;
import com.hpplay.sdk.sink.control.bean.CIBNCastAuthResultBean;
import com.hpplay.sdk.sink.control.bean.CastAuthRequestBean;

class CIBNContentAuthListener implements AsyncHttpRequestListener {
    final CIBNControl owner;
    final CastAuthRequestBean request;

    CIBNContentAuthListener(CIBNControl ownNer, CastAuthRequestBean request) {
        owner = ownNer;
        this.request = request;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter httpParameter) {
        ControlLog.logInfo("CIBNControl", "checkContentAuth ,onRequestResult = " + httpParameter.out.result);
        // Cleared before any callback runs, so a new task stored by work the callback triggers is
        // not wiped out afterwards.
        owner.task = null;
        if (httpParameter.out.resultType == 0) {
            CIBNCastAuthResultBean result = CIBNCastAuthResultBean.parseJson(httpParameter.out.result);
            if (result != null && owner.listener != null) {
                ControlLog.logInfo("CIBNControl", "checkContentAuth, result status=" + result.status);
                switch (result.status) {
                    case 200:
                        result.isAllowCast = true;
                        result.requestId = request.requestID;
                        owner.listener.onCallback(3201,
                                2, result);
                        break;
                    case 405:
                        // 405 is handled like an unreachable server. With denyOnFailure false the
                        // cast is allowed; with true it is denied.
                        owner.onAuthResult(owner.denyOnFailure ? false : true, request.requestID);
                        break;
                    default:
                        // Any other status denies the cast, including 0 from an unparsable body.
                        result.isAllowCast = false;
                        result.requestId = request.requestID;
                        owner.listener.onCallback(3201,
                                2, result);
                        break;
                }
                return;
            }
        }
        ControlLog.logInfo("CIBNControl", "checkContentAuth , connect CIBN server is failed");
        owner.onAuthResult(owner.denyOnFailure ? false : true, request.requestID);
    }
}
