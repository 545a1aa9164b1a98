/*
 * Handles the Hpplay content-authorization reply, and it only ever denies. A cast is rejected when
 * the call completed, data is present, status is 200 and allowcast is false. Every other outcome
 * allows the cast through owner.onAuthResult, except in mirror mode, where the allow was sent
 * before the request.
 */
package com.hpplay.sdk.sink.control.hpplay;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.common.log.LeLog;
import com.hpplay.sdk.sink.control.bean.CastAuthRequestBean;
import com.hpplay.sdk.sink.control.bean.HpplayCastAuthResultBean;

class HpplayContentAuthListener implements AsyncHttpRequestListener {
    final HpplayControl owner;
    final CastAuthRequestBean request;

    HpplayContentAuthListener(HpplayControl ownNer, CastAuthRequestBean request) {
        owner = ownNer;
        this.request = request;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter httpParameter) {
        // resultType 2 returns with no callback at all; the log treats it as a cancelled request.
        if (httpParameter.out.resultType == 2) {
            LeLog.w("HpplayControl", "CastControl cancel request");
            return;
        }
        LeLog.i("HpplayControl", "contentAuth result: " + httpParameter.out.result);
        if (httpParameter.out.resultType == 0) {
            HpplayCastAuthResultBean result = HpplayCastAuthResultBean.parseJson(httpParameter.out.result);
            if (result != null && result.data != null && result.status == 200 && !result.data.allowcast) {
                if (owner.listener != null) {
                    result.isAllowCast = false;
                    result.requestId = request.requestID;
                    owner.listener.onCallback(3201,
                            1, result);
                    return;
                }
            }
        }
        // mirrorMode is read from the owner at reply time. A denial above still reaches the
        // listener in mirror mode, after the early allow.
        if (owner.mirrorMode) {
            LeLog.i("HpplayControl", "contentAuth,is mirror not callback same result");
        } else owner.onAuthResult(true, request.requestID);
    }
}
