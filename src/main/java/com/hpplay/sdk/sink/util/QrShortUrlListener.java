/*
 * Handles the short-URL response for CreateUtils.notifyQrReady by parsing the JSON body. On
 * success session.qrListener gets the short URL; status 401 or 410 triggers re-authentication
 * instead; any other result gets the long URL. The session and long URL are captured at
 * construction.
 */
package com.hpplay.sdk.sink.util;

import android.text.TextUtils;

import com.hpplay.common2.asyncmanager.AsyncHttpParameter;
import com.hpplay.common2.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.bean.cloud.ShortUrlBean;
import com.hpplay.sdk.sink.json.JsonWrapper;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

final class QrShortUrlListener implements AsyncHttpRequestListener {

    final Session session;
    final String longUrl;

    QrShortUrlListener(Session session, String longUrl) {
        this.session = session;
        this.longUrl = longUrl;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter httpParameter) {
        SinkLog.i("CreateUtils", "notifyQRReady onRequestResult:" + httpParameter.out);
        // resultType 2 is logged as a cancelled request, and no listener is called.
        if (httpParameter.out.resultType == 2) {
            SinkLog.w("CreateUtils", "notifyQRReady cancel request");
        } else {
            // The listener is read when the response arrives; if it is null by then, nothing is
            // delivered.
            if (session.qrListener == null) {
                SinkLog.i("CreateUtils", "notifyQRReady qrListener is null");
            } else {
                ShortUrlBean shortUrlBean = null;
                if (httpParameter.out.result != null) {
                    shortUrlBean = JsonWrapper.fromJson(httpParameter.out.result, ShortUrlBean.class);
                }
                // Success needs status 200 and a non-empty data.shorturl. A null body leaves
                // shortUrlBean null and falls through to the long URL.
                if (shortUrlBean != null && shortUrlBean.status == 200 &&
                        shortUrlBean.data != null && !TextUtils.isEmpty(shortUrlBean.data.shorturl)) {
                    SinkLog.i("CreateUtils", "notifyQRReady callback shortUrl to caller");
                    session.qrListener.onQRReady(shortUrlBean.data.shorturl);

                } else if (shortUrlBean != null &&
                        (shortUrlBean.status == 401 || shortUrlBean.status == 410)) {
                    // On 401 or 410 only reAuth is called, and no URL reaches the listener.
                    Session.getInstance().getAuthSdk().reAuth();

                } else {
                    SinkLog.i("CreateUtils", "notifyQRReady callback longUrl to caller");
                    session.qrListener.onQRReady(longUrl);
                }
            }
        }
    }
}
