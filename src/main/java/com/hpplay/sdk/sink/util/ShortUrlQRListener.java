/*
 * Handles the HTTP reply to a short-URL request and reports a URL to the session's
 * miniProgramQRListener. A valid short URL with status 200 is delivered as is. An auth failure
 * triggers re-authentication with no callback. Any other outcome, including an unparsable body,
 * hands back the original long URL. A resultType of 2 or a missing listener ends silently.
 */
package com.hpplay.sdk.sink.util;

import android.text.TextUtils;

import com.hpplay.common2.asyncmanager.AsyncHttpParameter;
import com.hpplay.common2.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.bean.cloud.ShortUrlBean;
import com.hpplay.sdk.sink.json.JsonWrapper;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

final class ShortUrlQRListener implements AsyncHttpRequestListener {

    final Session session;
    final String longUrl;

    ShortUrlQRListener(Session session, String longUrl) {
        this.session = session;
        this.longUrl = longUrl;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter parameter) {
        SinkLog.i("CreateUtils", "notifyMiniProgramQRReady onRequestResult:" + parameter.out);
        // resultType 2: request was cancelled
        if (parameter.out.resultType == 2) {
            SinkLog.w("CreateUtils", "notifyMiniProgramQRReady cancel request");
            return;
        }
        if (session.miniProgramQRListener == null) {
            SinkLog.i("CreateUtils", "notifyQRReady miniProgramQRListener is null");
            return;
        }

        ShortUrlBean shortUrlBean = null;
        if (parameter.out.result != null) {
            shortUrlBean = JsonWrapper.fromJson(parameter.out.result, ShortUrlBean.class);
        }
        if (shortUrlBean != null && shortUrlBean.status == 200
                && shortUrlBean.data != null
                && !TextUtils.isEmpty(shortUrlBean.data.shorturl)) {
            SinkLog.i("CreateUtils", "notifyMiniProgramQRReady callback shortUrl to caller");
            session.miniProgramQRListener.onMiniProgramQRReady(shortUrlBean.data.shorturl);
            return;
        }

        // Status 401 or 410 asks the auth SDK to re-authenticate and returns without calling the
        // listener, so no URL is delivered for this reply.
        if (shortUrlBean != null && (shortUrlBean.status == 401 || shortUrlBean.status == 410)) {
            Session.getInstance().getAuthSdk().reAuth();
            return;
        }

        SinkLog.i("CreateUtils", "notifyMiniProgramQRReady callback longUrl to caller");
        session.miniProgramQRListener.onMiniProgramQRReady(longUrl);
    }
}
