/*
 * Sends playback events to third-party monitoring URLs registered per media uri. handleMonitor
 * stores a ThirdPartyMonitorBean under its uri. The start, stop, pause and resume calls become
 * event types 1 to 4 and look the bean up through the session's cloud flow. For the first monitor
 * whose sn matches the type, they fill the URL placeholders and fire an async HTTP request whose
 * reply is ignored.
 */
package com.hpplay.sdk.sink.cloud;

import android.text.TextUtils;

import com.hpplay.common2.asyncmanager.AsyncHttpParameter;
import com.hpplay.common2.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.common2.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.bean.cloud.ThirdPartyMonitorBean;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.MacAddressUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ThirdPartyDataReporter {
    private static final String tag = "ThirdPartyDataReport";
    /**
     * Matched against Monitor.sn to pick which monitor URL an event reports to.
     */
    private static final int TYPE_START = 1;
    private static final int TYPE_STOP = 2;
    private static final int TYPE_PAUSE = 3;
    private static final int TYPE_RESUME = 4;

    /**
     * Placeholders that buildUrl swaps for device and playback values in a monitor URL.
     */
    private static final String UID_KEY = "_UID_";
    private static final String HID_KEY = "_HID_";
    private static final String MAC_KEY = "_MAC_";
    private static final String TIME_KEY = "_TIME_";
    private static final String PROT_KEY = "_PROT_";
    private static final String MODEL_KEY = "_MODEL_";
    private static final String APPID_KEY = "_APPID_";
    private static final String POS_KEY = "_POS_";
    private static final String IP_KEY = "_IP_";

    /**
     * Keyed by media uri; a later bean for the same uri replaces the earlier one.
     */
    private Map<String, ThirdPartyMonitorBean> monitorMap = new HashMap<>();

    public ThirdPartyDataReporter() {
    }

    /**
     * Returns false for null, since handleMonitor never stores an empty or null key.
     */
    public boolean hasMonitor(String monitor) {
        return monitorMap.containsKey(monitor);
    }

    public ThirdPartyMonitorBean getMonitor(String monitor) {
        ThirdPartyMonitorBean thirdPartyMonitorBean = null;
        // A null or empty uri returns null without touching the map.
        if (TextUtils.isEmpty(monitor)) {
            SinkLog.i(tag, "getMonitor uri is empty");
        } else {
            thirdPartyMonitorBean = monitorMap.get(monitor);
        }
        return thirdPartyMonitorBean;
    }

    public void handleMonitor(ThirdPartyMonitorBean thirdPartyMonitorBean) {
        if (thirdPartyMonitorBean == null) {
            SinkLog.i(tag, "put ThirdPartyMonitorBean is null");
            return;
        }
        // Beans without a uri are dropped, so every stored key is non-empty.
        if (TextUtils.isEmpty(thirdPartyMonitorBean.uri)) {
            SinkLog.i(tag, "put uri is empty");
            return;
        }
        monitorMap.put(thirdPartyMonitorBean.uri, thirdPartyMonitorBean);
    }

    public void startFlow(String uri, int position) {
        // startFlow and stopFlow are plain aliases of onStart and onStop.
        onStart(uri, position);
    }

    public void stopFlow(String uri, int position) {
        onStop(uri, position);
    }

    public void onStart(String uri, int position) {
        SinkLog.i(tag, "onStart uri:" + uri);
        reportEvent(uri, position, TYPE_START);
    }

    public void onStop(String uri, int position) {
        SinkLog.i(tag, "onStop uri:" + uri);
        reportEvent(uri, position, TYPE_STOP);
    }

    public void onPause(String uri, int position) {
        SinkLog.i(tag, "onPause uri:" + uri);
        reportEvent(uri, position, TYPE_PAUSE);
    }

    public void onResume(String uri, int position) {
        SinkLog.i(tag, "onResume uri:" + uri);
        reportEvent(uri, position, TYPE_RESUME);
    }

    private void reportEvent(String uri, int position, int type) {
        // Reads through the session's cloud flow rather than this object's map, so the answer
        // depends on what that flow has registered.
        ThirdPartyMonitorBean thirdPartyMonitorBean = Session.getInstance().getCloudFlow().getMonitor(uri);
        if (thirdPartyMonitorBean == null || thirdPartyMonitorBean.monitors == null || thirdPartyMonitorBean.monitors.isEmpty()) {
            SinkLog.i(tag, "thridPartyMonitorBean is empty");
            return;
        }
        for (Iterator<ThirdPartyMonitorBean.Monitor> iterator = thirdPartyMonitorBean.monitors.iterator(); iterator.hasNext(); ) {
            ThirdPartyMonitorBean.Monitor monitor = iterator.next();
            // Stops at the first matching sn, so duplicate entries for one event type send only
            // one report.
            if (monitor.sn == type) {
                reportToServer(type, monitor.url, position);
                break;
            }
        }
    }

    /**
     * 上报到第三方服务器
     *
     * @param serviceNumber 服务编号 1:开始 2:结束 3:暂停 4:继续
     * @param url           第三方服务器url
     * @param position      当前已播放进度
     */
    private void reportToServer(int serviceNumber, String url, int position) {
        if (TextUtils.isEmpty(url)) {
            SinkLog.i(tag, "report3rdServer url is empty");
            return;
        }
        SinkLog.i(tag, "report3rdServer serviceNumber:" + serviceNumber + " url:" + url);
        AsyncHttpParameter parameter = new AsyncHttpParameter(buildUrl(url, position), null);
        // A fresh listener is made for each request; it ignores the reply, so a failed report is
        // lost.
        AsyncHttpRequestListener listener = new ThirdPartyReportListener(this);
        AsyncManager.getInstance().exeHttpTask(parameter, listener);
    }

    /**
     * 替换关键字
     */
    private String buildUrl(String url, int position) {
        // 终端标识 替换_UID_字符
        String reportUrl = url;
        Session session = Session.getInstance();
        // String.replace swaps every occurrence, so a placeholder repeated in the template gets
        // the same value each time.
        reportUrl = reportUrl.replace(UID_KEY, session.getUid(session.context));
        // 硬件标识 替换_HID_字符
        reportUrl = reportUrl.replace(HID_KEY, session.getHid());
        // mac地址 替换_MAC_字符
        reportUrl = reportUrl.replace(MAC_KEY, MacAddressUtil.getMac(session.context));
        // 时间戳 替换_TIME_字节
        long time = System.currentTimeMillis();
        // Example: a template ending in ?pos=_POS_&t=_TIME_ with position 30 becomes ?pos=30&t=
        // followed by the current epoch milliseconds.
        reportUrl = reportUrl.replace(TIME_KEY, String.valueOf(time));
        // 机型 替换_MODEL_字节
        reportUrl = reportUrl.replace(MODEL_KEY, session.getModel());
        // appid 替换_APPID_字节
        reportUrl = reportUrl.replace(APPID_KEY, session.appId);
        // 当前播放时间 替换_POS_字节
        reportUrl = reportUrl.replace(POS_KEY, String.valueOf(position));
        // 内网ip 替换_IP_字节
        reportUrl = reportUrl.replace(IP_KEY, Session.getInstance().getIpAddress(session.context));
        return reportUrl;
    }
}
