/*
 * Requests a pairing code from the cloud pin code service and schedules periodic refreshes.
 * createPinCode stores the context and port, builds query parameters that include a JSON device
 * description, and starts an asynchronous HTTP task. The task's result goes to
 * NetCodeResultHandler, which calls startRefreshCode; the Handler callback is given this creator
 * for the refresh message. release cancels the task and any pending refresh and clears context and
 * port.
 */
package com.hpplay.sdk.sink.pincode;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.hpplay.common2.asyncmanager.AsyncHttpParameter;
import com.hpplay.common2.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.cloud.CloudUrls;
import com.hpplay.sdk.sink.config.SinkConfig;
import com.hpplay.sdk.sink.pincode.bean.DataBean;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.MacAddressUtil;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

public class NetCodeCreator extends BaseCodeCreator {
    private final String logTag = "NetCodeCreator";
    /**
     * The running request, kept so that release can cancel it.
     */
    private AsyncTask httpTask;
    Context context;
    int port = -1;
    private Handler handler;
    /**
     * Message code of the refresh. Each schedule first removes any queued one, so at most one
     * refresh is pending.
     */
    private final int refreshWhat = 1;


    /**
     * delay is in milliseconds, for example 60000 for one minute.
     */
    void startRefreshCode(int delay) {
        if (handler == null) {
            SinkLog.w(logTag, "startRefreshCode ignore");
            return;
        }
        SinkLog.i(logTag, "startRefreshCode " + delay);
        handler.removeMessages(refreshWhat);
        Message message = handler.obtainMessage(refreshWhat);
        handler.sendMessageDelayed(message, delay);
    }

    public NetCodeCreator() {
        handler = new Handler(new NetCodeRefreshCallback(this));
    }


    @Override
    public void createPinCode(Context context, int port) {
        // A null context or a non-positive port returns without calling the listener, so the
        // caller receives no error.
        if (context == null || port <= 0) {
            SinkLog.w(logTag, "createPinCode invalid input context:" + context + " port:" + port);
            return;
        }

        // Drops a pending refresh so that it doesn't overlap the new request.
        if (handler != null) {
            handler.removeMessages(refreshWhat);
        }

        this.context = context;
        this.port = port;
        SinkLog.i(logTag, "createPinCode");

        Session session = Session.getInstance();

        String domainName = DeviceUtils.getDomainName(context);

        final Map<String, String> params = new HashMap<String, String>();
        params.put("uid", session.getUid(context));
        params.put("appid", session.appId);
        params.put("token", session.token);

        DataBean bean = new DataBean();
        bean.ip = Session.getInstance().getIpAddress(context);
        // Every port field carries the same port except remote_port, which comes from preferences.
        bean.port = "" + port;
        bean.raop_port = "" + port;
        bean.airplay_port = "" + port;
        bean.mirror_port = "" + port;
        bean.link_port = "" + port;
        bean.agent_port = "" + port;
        bean.remote_port = "" + Preference.getInstance().getRemotePort();
        bean.mac = MacAddressUtil.getMacMd5(context);
        bean.version = SinkUtils.getSdkVersionString();
        bean.tmp = "" + System.currentTimeMillis();
        bean.hostname = domainName;
        bean.name = Preference.getInstance().getDeviceName();
        bean.extendStr = "";
        bean.uid = Session.getInstance().getUid(this.context);
        bean.a = Session.getInstance().appId;
        bean.pt = "2";

        // The device description travels as a JSON string inside the query parameters, next to
        // uid, appid, token and sdk_ver.
        params.put("data", bean.toJson().toString());
        params.put("sdk_ver", SinkUtils.getSdkVersionString());
        if (SinkConfig.isApk) {
            params.put("apk_ver", "" + SinkUtils.getVersionCode(this.context));
        }
        AsyncHttpParameter httpParameter = new AsyncHttpParameter(CloudUrls.PIN_CODE_URL,
                SinkUtils.mapToQuery(params));
        SinkLog.i(logTag, "requestUrl:" + httpParameter.in.requestUrl);
        httpParameter.in.requestMethod = 1;
        NetCodeResultHandler resultHandler = new NetCodeResultHandler(this);
        httpTask = AsyncManager.getInstance().exeHttpTask(
                httpParameter, resultHandler);
    }

    @Override
    public void release() {
        SinkLog.i(logTag, "release");
        if (httpTask != null) {
            httpTask.cancel(true);
            httpTask = null;
        }
        // context is cleared here, and NetCodeResultHandler checks it before scheduling a refresh
        // after a success.
        if (handler != null) {
            handler.removeMessages(refreshWhat);
            context = null;
            port = -1;
        }
    }
}
