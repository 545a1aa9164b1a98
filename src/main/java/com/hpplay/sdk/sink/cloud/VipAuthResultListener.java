/*
 * Parses the JSON reply of a VIP auth request and turns it into calls on the owning VipAuthSDK,
 * using that SDK's session and context for follow-up work. For a 200 reply with data and a passing
 * sign, the raw result goes to notifyRights, the USB limit is taken from authinfo, RightsManager
 * is updated under the session uid, and handleAuthResult runs last. The other statuses log out,
 * request a fresh auth, or reset rights.
 */
package com.hpplay.sdk.sink.cloud;

import android.text.TextUtils;

import com.hpplay.common2.asyncmanager.AsyncHttpParameter;
import com.hpplay.common2.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.bean.cloud.VipAuthResultBean;
import com.hpplay.sdk.sink.business.enterprise.RightsManager;
import com.hpplay.sdk.sink.json.JsonWrapper;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;

/**
 * Handles the VIP auth response. A resultType of 2 means cancelled and 0 means success; any other
 * type is ignored.
 */
class VipAuthResultListener implements AsyncHttpRequestListener {
    /**
     * The owning SDK. Every outcome of the reply is delivered through its methods, and its session
     * and context are read here.
     */
    final VipAuthSDK sdk;

    VipAuthResultListener(final VipAuthSDK owner) {
        sdk = owner;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter asyncHttpParameter) {
        SinkLog.i("VipAuthSDK", "onRequestResult = " + asyncHttpParameter.out.result);
        if (asyncHttpParameter.out.resultType == 2) {
            SinkLog.w("VipAuthSDK", "onRequestResult cancel request");
        } else if (asyncHttpParameter.out.resultType == 0) {
            VipAuthResultBean vipAuthResultBean = (JsonWrapper.fromJson(asyncHttpParameter.out.result, VipAuthResultBean.class));
            if (vipAuthResultBean != null) {
                // A 404 status logs out, reports VIP status 2 and clears rights.
                if (vipAuthResultBean.status == 404) {
                    sdk.logout();
                    sdk.callBackVipStatus(2);
                    sdk.resetRights();
                    return;
                } else if (vipAuthResultBean.status == 401 || vipAuthResultBean.status == 410) {
                    // A 401 or 410 asks the session's auth SDK to authenticate again and returns
                    // without resetting rights, so the current rights stay until a later reply.
                    sdk.session.getAuthSdk().requestAuth();
                    return;
                }
            }
            // A null bean from unparsable JSON, a status outside 200, 404, 401 and 410, or a 200
            // without data falls to the else branch and resets rights. For example, status 500
            // leads to resetRights.
            if (vipAuthResultBean != null && vipAuthResultBean.status == 200 && vipAuthResultBean.data != null) {
                // The sign must match one of two computed signatures over stime and the result
                // without its sign. Otherwise rights are reset.
                if (TextUtils.isEmpty(vipAuthResultBean.data.sign) || (!vipAuthResultBean.data.sign.equalsIgnoreCase(SinkUtils.getVipAuthInfoSign(sdk.context, vipAuthResultBean.data.stime, asyncHttpParameter.out.result)) && !vipAuthResultBean.data.sign.equalsIgnoreCase(SinkUtils.getVipAuthInfoSignFromList(sdk.context, vipAuthResultBean.data.stime, asyncHttpParameter.out.result)))) {
                    SinkLog.i("VipAuthSDK", "vipAuth sign not pass ");
                    sdk.resetRights();
                } else {
                    sdk.notifyRights(asyncHttpParameter.out.result);
                    if (vipAuthResultBean.data.authinfo != null) {
                        for (VipAuthResultBean.VipAuthDataEntity.AuthInfo next : vipAuthResultBean.data.authinfo) {
                            // Only the first LEBO_USBJX entry sets the USB limit time.
                            if (next.key.equals("LEBO_USBJX")) {
                                sdk.session.getBusinessKit().setUsbLimitTime(next.limitTime);
                                break;
                            }
                        }
                    }
                    // The authinfo list is passed as it is, even when it is null.
                    RightsManager.getInstance().updateAuthInfo(sdk.session.getUid(sdk.context), vipAuthResultBean.data.authinfo);
                    sdk.handleAuthResult(vipAuthResultBean.data);
                }
            } else {
                SinkLog.i("VipAuthSDK", "onRequestResult data is illegal argument");
                sdk.resetRights();
            }
        }
    }
}
