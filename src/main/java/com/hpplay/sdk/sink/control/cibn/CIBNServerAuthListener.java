/*
 * Handles the CIBN service-authorization reply for CIBNControl. Status 200 reports that the
 * service can start, and any other parsed status reports that it cannot; both go out as callback
 * 3101. A 405 reply, a failed request or a missing listener falls back to
 * notifyServerStart(!denyOnFailure).
 */
package com.hpplay.sdk.sink.control.cibn;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.control.ControlLog;
import com.hpplay.sdk.sink.control.bean.ServerAuthResultBean;

class CIBNServerAuthListener implements AsyncHttpRequestListener {
    final CIBNControl owner;

    CIBNServerAuthListener(CIBNControl ownNer) {
        owner = ownNer;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter httpParameter) {
        ControlLog.logInfo("CIBNControl", "serverAuth onRequestResult = " + httpParameter.out.result);
        // The body is parsed only when resultType is 0; every other value takes the
        // connection-failure path. Example: with denyOnFailure false, an unreachable server still
        // yields notifyServerStart(true).
        if (httpParameter.out.resultType == 0) {
            ServerAuthResultBean result = ServerAuthResultBean.parseJson(httpParameter.out.result);
            if (result != null && owner.listener != null) {
                ControlLog.logInfo("CIBNControl", "serverAuth result status=" + result.status);
                switch (result.status) {
                    case 200:// 服务可使用
                        result.isStartServer = true;
                        owner.listener.onCallback(3101,
                                result);
                        break;
                    case 405:
                        owner.notifyServerStart(owner.denyOnFailure ? false : true);
                        break;
                    default:
                        result.isStartServer = false;
                        owner.listener.onCallback(3101,
                                result);
                        break;
                }
                return;
            }
        }
        ControlLog.logInfo("CIBNControl", "serverAuth,is connect cibn server fail");
        owner.notifyServerStart(owner.denyOnFailure ? false : true);
    }
}
