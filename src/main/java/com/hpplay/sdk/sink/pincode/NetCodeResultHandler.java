/*
 * Interprets the pin code HTTP response for a NetCodeCreator. It reports a code or an error to the
 * owner's listener and chooses the delay of the next refresh through startRefreshCode. Every error
 * reported here carries type 1, the network type.
 */
package com.hpplay.sdk.sink.pincode;

import android.text.TextUtils;

import com.hpplay.common2.asyncmanager.AsyncHttpParameter;
import com.hpplay.common2.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.json.JsonWrapper;
import com.hpplay.sdk.sink.pincode.bean.PinCodeBean;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class NetCodeResultHandler implements AsyncHttpRequestListener {
    final NetCodeCreator owner;

    NetCodeResultHandler(NetCodeCreator owner) {
        this.owner = owner;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter asyncHttpParameter) {
        // A null body counts as a failed request: error 10000, then a retry after one minute.
        if (asyncHttpParameter.out.result == null) {
            SinkLog.i("NetCodeCreator", "createPinCode failed, result is null");
            if (owner.listener != null) {
                owner.listener.onError(10000, -1, 1);
            }
            owner.startRefreshCode(60 * 1000);
        } else {
            SinkLog.i("NetCodeCreator", "result:" + asyncHttpParameter.out.result);
            // 2: 请求已取消
            if (asyncHttpParameter.out.resultType == 2) {
                SinkLog.i("NetCodeCreator", "createPinCode task cancel");
                return;
            }

            // 0: 请求成功
            if (asyncHttpParameter.out.resultType == 0) {
                PinCodeBean bean = JsonWrapper.fromJson(asyncHttpParameter.out.result, PinCodeBean.class);
                if (bean != null) {
                    if (bean.status == 200) {
                        if (bean.data != null && !TextUtils.isEmpty(bean.data.code)) {
                            String code = bean.data.code;
                            // The success path schedules a refresh only when a listener is set and
                            // the creator still has a context.
                            if (owner.listener != null) {
                                owner.listener.onSuccess(code, 1);
                                if (owner.context != null) {
                                    // Refreshes one minute before the code expires, but never
                                    // sooner than one minute: codeTime 10 gives 9 minutes, and
                                    // codeTime 1 or 0 gives 1.
                                    int min = Math.max(1, bean.data.codeTime - 1);
                                    owner.startRefreshCode(min * 60 * 1000);
                                } else {
                                    SinkLog.w("NetCodeCreator", "already release,context is null ");
                                }
                                return;
                            }
                        }
                        // Status 200 without a usable code reports error 10001 with the server
                        // status, then retries in five minutes.
                        if (owner.listener != null) {
                            owner.listener.onError(10001, bean.status, 1);
                            SinkLog.i("NetCodeCreator", "createPinCode refresh has no valid code");
                            owner.startRefreshCode(5 * 60 * 1000);
                            return;
                        }
                    } else if (bean.status == 401 || bean.status == 410) {
                        Session.getInstance().getAuthSdk().refreshToken();
                        SinkLog.i("NetCodeCreator", "createPinCode fail token timeout!");
                        owner.startRefreshCode(30 * 1000);
                        return;
                    }
                    // Any other status reports 10001 with server code -1 and retries in five
                    // minutes.
                    if (owner.listener != null) {
                        owner.listener.onError(10001, -1, 1);
                        SinkLog.i("NetCodeCreator", "createPinCode refresh status invalid");
                        owner.startRefreshCode(5 * 60 * 1000);
                        return;
                    }
                }
            }

            // Reached for an unparseable body or a result type other than 0 or 2: error 10000,
            // then a one-minute retry.
            if (owner.listener != null) {
                owner.listener.onError(10000, -1, 1);
                SinkLog.i("NetCodeCreator", "createPinCode refresh request failed");
                owner.startRefreshCode(60 * 1000);
                return;
            }
        }
    }
}
