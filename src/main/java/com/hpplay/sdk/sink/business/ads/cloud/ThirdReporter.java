/*
 * Sends ad monitoring pings to third-party URLs. Placeholder macros such as __IP__, __MAC__,
 * __UID__ and __CID__ in the given URL are replaced with session and ad values, and one async HTTP
 * request with a blank User-agent header is sent. reportShowAD serves both view start and view
 * end, and fills __DURATION__ only for the end report. reportToast fills only the id-related
 * macros. Each request's result goes to a ThirdReportListener that holds a reference back to this
 * reporter.
 */
package com.hpplay.sdk.sink.business.ads.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.common2.asyncmanager.AsyncHttpParameter;
import com.hpplay.common2.asyncmanager.AsyncManager;
import com.hpplay.common2.utils.DeviceUtil;
import com.hpplay.common2.utils.EncryptUtil;
import com.hpplay.sdk.sink.business.ads.bean.ADInfo;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于第三方上报的helper类
 */

public class ThirdReporter {

    private final String tag = "AD_ThirdReporter";
    private static final String IP_MACRO = "__IP__"; // 投屏设备ip
    private static final String MAC_MACRO = "__MAC__"; // mac地址的md5值
    private static final String DURATION_MACRO = "__DURATION__"; // 广告有效播放时长
    private static final String UID_MACRO = "__UID__";
    private static final String HID_MACRO = "__HID__";
    private static final String CID_MACRO = "__CID__";
    private static final String ADS_MACRO = "__ADS__";
    private static final String APPID_MACRO = "__APPID__";

    private static final int MAX_RETRY = 3;

    /**
     * Reset to 0 at each reportShowAD; ADRequest creates a new reporter for every report, so the
     * count is not shared between reports.
     */
    private int retryCount = 0;

    public ThirdReporter() {
    }

    /**
     * 上报展示url 包含展示和展示结束
     *
     */
    public void reportShowAD(Context context, ADInfo adInfo, String pvUrl, boolean hasDuration, int duration) {
        if (TextUtils.isEmpty(pvUrl)) {
            SinkLog.w(tag, "reportShowAD ignore,reason: monitor url is empty");
            return;
        }
        retryCount = 0;
        Session session = Session.getInstance();
        String reportUrl = pvUrl;
        // Each replacement works on the previous result, so the URL gathers substitutions macro by
        // macro.
        reportUrl = replaceMacro(IP_MACRO, Session.getInstance().getIpAddress(context), reportUrl);
        reportUrl = replaceMacro(MAC_MACRO, getMacMd5(context), reportUrl);
        String uid = session.getUid(context);
        reportUrl = replaceMacro(UID_MACRO, uid, reportUrl);
        reportUrl = replaceMacro(HID_MACRO, session.getHid(), reportUrl);
        reportUrl = replaceMacro(CID_MACRO, String.valueOf(adInfo.cid), reportUrl);
        reportUrl = replaceMacro(ADS_MACRO, adInfo.ads, reportUrl);
        reportUrl = replaceMacro(APPID_MACRO, session.appId, reportUrl);
        // Without a duration, __DURATION__ stays in the URL as literal text.
        if (hasDuration) {
            SinkLog.i(tag, "thirdReport duration: " + duration );
            reportUrl = replaceMacro(DURATION_MACRO, "" + duration, reportUrl);
        }

        sendReport(reportUrl);
    }

    /**
     * Unlike reportShowAD, this fills neither __IP__ nor __MAC__; those macros stay literal if
     * present.
     */
    public void reportToast(Context context, String toastUrl, int cid, String ads) {
        Session session = Session.getInstance();
        if (TextUtils.isEmpty(toastUrl)) {
            SinkLog.w(tag, "reportToast ignore,reason: monitor url is empty");
            return;
        }
        String reportUrl = toastUrl;
        String uid = session.getUid(context);
        reportUrl = replaceMacro(UID_MACRO, uid, reportUrl);
        reportUrl = replaceMacro(HID_MACRO, session.getHid(), reportUrl);
        reportUrl = replaceMacro(CID_MACRO, String.valueOf(cid), reportUrl);
        reportUrl = replaceMacro(ADS_MACRO, ads, reportUrl);
        reportUrl = replaceMacro(APPID_MACRO, session.appId, reportUrl);

        sendReport(reportUrl);
    }

    private void sendReport(String reportUrl) {
        SinkLog.i(tag, "reportShowAD pvMonitorUrl: " + reportUrl);
        AsyncHttpParameter parameter = new AsyncHttpParameter(reportUrl, null);
        // One attempt only; a failed ping is not retried here.
        parameter.in.tryCount = 1;
        Map<String, String> headerMap = new HashMap<>();
        // The User-agent header is sent as a single space.
        headerMap.put("User-agent", " ");
        parameter.in.requestHeaders = headerMap;
        ThirdReportListener listener = new ThirdReportListener(this);
        AsyncManager.getInstance().exeHttpTask(parameter, listener);
    }

    /**
     * Takes the active MAC without colons, upper-cases it, hashes it with MD5 and upper-cases the
     * hash. Returns an empty string when either the MAC or the hash is empty.
     */
    private String getMacMd5(Context context) {
        String mac = DeviceUtil.getActiveMacNoneColon(context);
        if (TextUtils.isEmpty(mac)) {
            return "";
        }
        String md5mac = EncryptUtil.md5EncryData(mac.toUpperCase());
        return TextUtils.isEmpty(md5mac) ? "" : md5mac.toUpperCase();

    }

    private String replaceMacro(String macro, String content, String path) {
        String macroPath = path;
        if (TextUtils.isEmpty(macro) || TextUtils.isEmpty(path) || TextUtils.equals(macro, content)) {
            return macroPath;
        }
        while (macroPath.contains(macro)) {
            macroPath = macroPath.replace(macro, content);
        }
        return macroPath;
    }
}
