/*
 * Builds analytics reports for mirror, push, ad, login and UI events and sends them to the
 * CloudUrls endpoints through DataReport. A single instance per process reads the device and user
 * identity once when it is built, and each report method then fills a map of query fields keyed by
 * st and sn codes. sendHttpReport usually puts the buildBaseParams query in front of those fields,
 * records the last st, sn, s and uri, and hands a ReportBean to sendReport. A static switch read
 * from the cloud config gates every send. Login is limited to once per 24 hours and may start an
 * environment report on the AsyncManager executor. init should run before getInstance, although
 * getInstance can build the instance from the application.
 */
package com.hpplay.sdk.sink.cloud;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.hpplay.common2.asyncmanager.AsyncHttpParameter;
import com.hpplay.common2.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.common2.asyncmanager.AsyncManager;
import com.hpplay.common2.datareport.DataReport;
import com.hpplay.common2.datareport.ReportBean;
import com.hpplay.common2.utils.DeviceUtil;
import com.hpplay.common2.utils.LeboUtil;
import com.hpplay.sdk.sink.bean.PraDeviceInfo;
import com.hpplay.sdk.sink.mirror.MirrorEntrance;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.ApUtil;
import com.hpplay.sdk.sink.util.ArpMacTask;
import com.hpplay.sdk.sink.util.FormatUtils;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.stat.CastCallback;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The single instance lives in the static instance field and is built only by createInstance.
 * Every report method is an instance method, but all of them pass through the static reportEnabled
 * switch in sendReport.
 */
public class SinkDataReport {
    private static final String TAG = "SinkDataReport";

    /**
     * Set only by createInstance and cleared by release. getInstance reads it both inside and
     * outside the class lock.
     */
    private static SinkDataReport instance;
    /**
     * When built through init this is the application context, so holding it for the life of the
     * singleton does not keep an activity alive.
     */
    Context context;
    /**
     * Starts true and is rewritten by checkSwitch from the constructor and from refreshSwitch.
     * sendReport reads it before every send.
     */
    private static boolean reportEnabled = true;
    public static final int CODE_8 = 8;
    public static final int CODE_9 = 9;
    public static final int CODE_10 = 10;
    public static final int CODE_11 = 11;
    public static final int CODE_13 = 13;
    public static final int CODE_14 = 14;
    public static final int CODE_15 = 15;
    /**
     * Public, and appended raw as the as field by buildBaseParams. It starts empty, so base
     * queries carry "as=" with nothing after it until a caller assigns it.
     */
    public String asParam = "";
    /**
     * uid, sur and hostId are copied into every base query as u, sur and hid. sur also goes
     * directly into the sub-ad reports and buildDeviceInfo.
     */
    String uid = "";
    String sur = "";
    String hostId = "";
    /**
     * Sent as rsv in the base query. It holds the SDK version string set in the constructor.
     */
    private String reserved = "";
    /**
     * Sent as rav in the base query. It holds the app version code as text.
     */
    private String releaseVersion = "";
    /**
     * These four record the st, sn, s and uri of the most recent report. sendHttpReport writes
     * them from its params, and reportLogin sets them by hand.
     */
    private String lastStatus = "";
    private String lastSn = "";
    private String lastStatusData = "";
    private String lastUri = "";
    /**
     * 1024 * 1024 = 1,048,576. readSystemProperties compares it against the number of chars read,
     * not bytes.
     */
    private final int maxReadSize = 1024 * 1024;
    /**
     * Both singletons are captured once in the constructor and used by the login throttle and by
     * every base query.
     */
    Session session;
    Preference preference;
    /**
     * Holds only Connection: close. The same map object is handed by reference to every bean that
     * arrives without headers of its own.
     */
    private Map<String, String> requestHeaders = new HashMap<>();

    /**
     * Only the application context is passed on, so an activity can be given here.
     * DataReport.initDataReport runs on every call, even when an instance already exists, because
     * createInstance afterwards keeps the first instance.
     */
    public static SinkDataReport init(Context context) {
        SinkLog.i(TAG, "initDataReport");
        DataReport.initDataReport(context.getApplicationContext(), "YOUR_DATA_REPORT_APP_KEY");
        return createInstance(context.getApplicationContext());
    }

    /**
     * Creates the instance on demand from the application when init was never called. It throws
     * only if no application is available either.
     */
    public static SinkDataReport getInstance() {
        synchronized (SinkDataReport.class) {
            if (instance == null) {
                Application application = SinkUtils.getApplication();
                if (application != null) {
                    return init(application);
                }
                // Reached only when no instance exists and SinkUtils supplies no application
                // either.
                throw new NullPointerException("must call after initDataReport");
            }
        }
        // When an instance already exists, it is returned outside the lock.
        return instance;
    }

    /**
     * Only the reference is dropped, so the next getInstance builds a fresh instance and calls
     * DataReport.initDataReport again.
     */
    public static void release() {
        SinkLog.i(TAG, "release");
        instance = null;
    }

    /**
     * uid, sur and hostId are read once here. Callers must use refreshUid or refreshHostId after
     * they change, or reports carry stale values.
     */
    private SinkDataReport(Context context) {
        this.context = context;
        // reserved ends up as the rsv field of every base query.
        reserved = SinkUtils.getSdkVersionString();
        // The version code becomes text through concatenation with an empty string, e.g. 120
        // becomes "120", and is sent as rav.
        releaseVersion = "" + SinkUtils.getVersionCode(context);
        // Session is needed from here on, because sur and hostId are read from it in the next
        // lines.
        session = Session.getInstance();
        uid = LeboUtil.getUid(this.context) + "";
        sur = session.getUid(context) + "";
        hostId = session.getHid();
        // The preference store keeps the login time, the cached system info and the environment
        // report time used by the throttles below.
        preference = Preference.getInstance();
        // Every report asks the server to close the connection rather than keep it alive.
        requestHeaders.put("Connection", "close");
        // checkSwitch runs last, after session has been assigned, and sets the static switch that
        // every later send reads.
        checkSwitch();
    }

    /**
     * Re-reads both uid and sur. buildBaseParams and the reports that add sur themselves use the
     * new values from the next report onward.
     */
    public void refreshUid() {
        uid = LeboUtil.getUid(context) + "";
        sur = session.getUid(context) + "";
    }

    /**
     * hostId feeds hid in the base query and in buildDeviceInfo, so a new host id appears only
     * after this runs.
     */
    public void refreshHostId() {
        hostId = session.getHid();
    }

    /**
     * reportEnabled is static, so this switch applies to every report sent by any instance until
     * refreshSwitch runs again.
     */
    private void checkSwitch() {
        // Reads the cloud config from Session on every call, so refreshSwitch picks up a config
        // loaded after construction.
        if (Session.getInstance().getCloudConfig().isDataReportEnabled()) {
            reportEnabled = true;
        } else {
            reportEnabled = false;
            SinkLog.i(TAG, "checkSwitch false");
        }
    }

    /**
     * Public entry for re-reading the switch. Reports already handed to DataReport are not
     * recalled.
     */
    public void refreshSwitch() {
        checkSwitch();
    }

    /**
     * Only the login bean carries a listener. The other reports are sent without one.
     */
    public void reportLogin(AsyncHttpRequestListener listener) {
        SinkLog.i(TAG, "login");
        // If the stored time lies in the future, the difference is negative and also counts as
        // under 24 hours, so login stays skipped.
        long last = preference.getLastLoginTime();
        // Login is reported at most once per 24 hours. 24 * 3600 * 1000 = 86,400,000 ms, which
        // still fits in an int.
        if (System.currentTimeMillis() - last < 24 * 3600 * 1000) {
            SinkLog.i(TAG, "login ignore, between less than 24 hours");
            return;
        }
        // Both the wlan0 and eth0 addresses are collected. They go out as m and ml, with colons
        // removed and in upper case.
        String mac = DeviceUtil.getMac("wlan0");
        // Android reports this fixed address when the real MAC is hidden from apps, so it is sent
        // as empty rather than as a shared value every device would report.
        if ("02:00:00:00:00:00".equals(mac)) {
            mac = "";
        }
        String mac1 = DeviceUtil.getMac("eth0");
        if ("02:00:00:00:00:00".equals(mac1)) {
            mac1 = "";
        }
        // The login time is saved before the request goes out, so a failed send still blocks the
        // next login report for 24 hours.
        preference.saveLoginTime();
        // st=4 and sn=1 are written inline rather than through a params map. Only sln goes through
        // urlEncode. Example: a wlan0 address aa:bb:cc:dd:ee:ff is sent as m=AABBCCDDEEFF.
        String other = "&st=4&sn=1&m=" + SinkUtils.removeColons(mac).toUpperCase() + "&aid=" + DeviceUtil.getAndroidID(context) + "&cpuid=" + DeviceUtil.getCPUSerial() + "&sln=" + SinkUtils.urlEncode(DeviceUtil.getAndroidSerial()) + "&did=" + DeviceUtil.getAndroidDeviceID(context) + "&ml=" + SinkUtils.removeColons(mac1).toUpperCase();
        // Model, brand, board, serial, manufacturer, package and device type are joined without
        // any encoding step.
        String j = "&j=" + session.getModel() + "&br=" + Build.BRAND + "&bo=" + Build.BOARD + "&av=" + session.getSerialNumber() + "&f=" + Build.MANUFACTURER + "&pk=" + context.getPackageName() + "&cpu=" + session.getDeviceType();
        // sv also serves as the cache key for the next check. A change of SDK level, language or
        // network type makes it differ from the stored copy, which forces the long form.
        String sv = "&sv=" + Build.VERSION.SDK_INT + "&l=" + Locale.getDefault().getLanguage() + "&n=" + ApUtil.getNetworkType(context);

        ReportBean bean = new ReportBean();
        String preSV = preference.getSystemInfo();
        long preSVTime = preference.getSystemInfoTime();
        // Device details are only sent again when they changed or are older than 30 days
        if (TextUtils.equals(sv, preSV) && (System.currentTimeMillis() - preSVTime <= 30 * 3600 * 1000 * 24L)) {
            // Short form: the base fields plus other, without j or sv.
            bean.httpParameter = new AsyncHttpParameter(CloudUrls.LOGIN_URL, buildBaseParams() + other);
        } else {
            // Long form: j and sv are added, and the sv string just sent becomes the value the
            // next login compares against.
            bean.httpParameter = new AsyncHttpParameter(CloudUrls.LOGIN_URL, buildBaseParams() + other + j + sv);
            preference.setSystemInfo(sv);
            preference.setSystemInfoTime(-1L);
        }

        bean.listener = listener;
        // sendBean still checks the reportEnabled switch. While reporting is off, the login time
        // is saved but nothing is sent.
        sendBean(bean);
        // These record login as the last reported status. Login skips sendHttpReport, so it must
        // set them itself.
        lastStatus = "4";
        lastSn = "1";
        lastStatusData = "";
        lastUri = "";
        // The environment report is only considered after a login that was actually sent, not
        // after one skipped by the 24-hour check.
        scheduleRunnable();
    }

    /**
     * Carries only st 4 and sn 3 on top of the base fields, and goes to LOGOUT_URL.
     */
    public void reportLogout() {
        SinkLog.i(TAG, "logout");
        Map<String, String> params_s4_s3 = new HashMap<>();
        params_s4_s3.put("st", "4");
        params_s4_s3.put("sn", "3");
        reportWithParams(CloudUrls.LOGOUT_URL, params_s4_s3);
    }

    /**
     * Sent with st 10 and sn 1001 on every call. Unlike reportLogin, it leaves the login time and
     * the last-status fields untouched.
     */
    public void report(String error) {
        String mac = DeviceUtil.getMac("wlan0");
        if ("02:00:00:00:00:00".equals(mac)) {
            mac = "";
        }
        String mac1 = DeviceUtil.getMac("eth0");
        if ("02:00:00:00:00:00".equals(mac1)) {
            mac1 = "";
        }
        String other = "&st=10&sn=1001&m=" + SinkUtils.removeColons(mac).toUpperCase() + "&aid=" + DeviceUtil.getAndroidID(context) + "&cpuid=" + DeviceUtil.getCPUSerial() + "&sln=" + SinkUtils.urlEncode(DeviceUtil.getAndroidSerial()) + "&did=" + DeviceUtil.getAndroidDeviceID(context) + "&ml=" + SinkUtils.removeColons(mac1).toUpperCase();
        String j = "&j=" + session.getModel() + "&br=" + Build.BRAND + "&bo=" + Build.BOARD + "&av=" + session.getSerialNumber() + "&f=" + Build.MANUFACTURER + "&pk=" + context.getPackageName() + "&cpu=" + session.getDeviceType();
        String sv = "&sv=" + Build.VERSION.SDK_INT + "&l=" + Locale.getDefault().getLanguage() + "&n=" + ApUtil.getNetworkType(context);
        // error is appended without encoding. Like login, this goes to LOGIN_URL, but it is not
        // throttled.
        String et = "&et=" + error;
        ReportBean bean = new ReportBean();
        // Error reports always include the full device details, unlike login, which may send them
        // only when they change.
        bean.httpParameter = new AsyncHttpParameter(CloudUrls.LOGIN_URL, buildBaseParams() + other + j + sv + et);
        sendBean(bean);
    }

    /**
     * Runs the shared EnvReportTask on the AsyncManager executor. This method does not update the
     * env report time that isReportDue reads.
     */
    private void scheduleRunnable() {
        if (isReportDue()) {
            AsyncManager.getInstance().exeRunnable(runnable, null);
        }
    }

    // Due when never reported (0) or the last report is older than 180 days
    private boolean isReportDue() {
        // The branches give three outcomes. For example, a last report 200 days ago exceeds 180
        // days and returns true, while one 10 days ago returns false.
        long last = preference.getEnvReportTime();
        boolean result = true;
        if (last > 0) {
            // 180 days in ms is 15,552,000,000, so the literal is a long to avoid int overflow.
            if (System.currentTimeMillis() - last > 180L * 24 * 3600 * 1000) {
                result = true;
            } else {
                result = false;
            }
        } else if (last == 0) {
            result = true;
        } else {
            // A negative stored time makes the report never due, unlike 0, which means it was
            // never reported.
            result = false;
        }
        return result;
    }

    /**
     * Built once per instance, with this instance as its target, and reused for every scheduled
     * run. Field initialisers run before the constructor body.
     */
    private Runnable runnable = new EnvReportTask(this);

    /**
     * Reads the output of getprop, stopping after about 1 MB.
     */
    final String readSystemProperties() {
        Process process = null;
        BufferedReader reader = null;
        String values = null;
        try {
            // getprop without arguments prints the whole system property list.
            process = Runtime.getRuntime().exec("getprop");
            // No charset is given, so the platform default charset decodes the output.
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            StringBuilder builder = new StringBuilder();
            // Reads up to 4096 chars per call. At end of stream read returns -1, and the loop also
            // stops on 0.
            char[] buffer = new char[4096];
            int read;
            int totalRead = 0;
            while ((read = reader.read(buffer)) > 0) {
                // The size is checked before appending, so the result can exceed maxReadSize by up
                // to one buffer (4096 chars) before reading stops.
                if (totalRead > maxReadSize) {
                    SinkLog.i(TAG, "stop read stream, more than 1M");
                    break;
                }
                builder.append(buffer, 0, read);
                totalRead += read;
            }
            reader.close();
            // On success the whole collected text is returned, and this can be empty if getprop
            // printed nothing.
            values = builder.toString();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            // Any failure to run or read getprop yields an empty string rather than null.
            values = "";
        }
        // The process is destroyed whether or not reading succeeded. process may still be null if
        // exec itself threw.
        try {
            DeviceUtil.destroyProcess(process);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return values;
    }

    /**
     * ls holds the current wall-clock time in ms as text. action goes into s unchanged, and
     * connected becomes sta 1 or 0. The report goes to CONNECT_URL.
     */
    public void reportCloudConnect(String action, boolean connected) {
        SinkLog.i(TAG, "onCloudConnect ");
        Map<String, String> params_s4_s406 = new HashMap<>();
        params_s4_s406.put("st", "4");
        params_s4_s406.put("sn", "406");
        String current = System.currentTimeMillis() + "";
        params_s4_s406.put("ls", current);
        params_s4_s406.put("s", action);
        params_s4_s406.put("sta", connected ? "1" : "0");
        reportWithParams(CloudUrls.CONNECT_URL, params_s4_s406);
    }

    /**
     * 镜像上报方法
     */
    public void reportMirrorReceive(OutParameters playInfo, String serverSn, String roomID) {
        // A null playInfo is logged and the report dropped before any of its fields are read.
        if (playInfo == null) {
            SinkLog.w(TAG, "onMirrorReceive empty playInfo");
            return;
        }
        SinkLog.i(TAG, "onMirrorReceive");
        Map<String, String> params_s2_s3 = new HashMap<>();
        params_s2_s3.put("st", "2");
        params_s2_s3.put("sn", "3");
        // s comes from encodePlayInfo, and uri comes from urlID, which also fills mci when the
        // protocol is 103.
        params_s2_s3.put("s", encodePlayInfo(playInfo));
        params_s2_s3.put("ks", playInfo.getKey());
        params_s2_s3.put("uri", playInfo.urlID);
        params_s2_s3.put("se", playInfo.getSubSession());
        String current = System.currentTimeMillis() + "";
        params_s2_s3.put("ls", current);
        // p is the mapped protocol code. For example, protocol 103 is sent as p=7.
        params_s2_s3.put("p", mapProtocolCode(playInfo.protocol));
        params_s2_s3.put("mt", playInfo.mimeType + "");
        params_s2_s3.put("dt", playInfo.sourceDeviceType + "");
        // A failure to read the BSSID drops only the bid field and does not stop the report.
        try {
            String bssid = ApUtil.getBssid(context);
            params_s2_s3.put("bid", stripColons(bssid).toUpperCase());
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        // cm is the MAC the source reported, while arpm comes from looking up the source IP, so
        // the two can differ. stripColons turns a null or empty value from either into "".
        params_s2_s3.put("cm", stripColons(playInfo.sourceMac).toUpperCase());
        params_s2_s3.put("arpm", stripColons(ArpMacTask.getMacByIp(playInfo.sourceIp)).toUpperCase());
        params_s2_s3.put("clip", playInfo.sourceIp);
        params_s2_s3.put("pt", playInfo.castHandleType + "");
        // The raw protocol number 103 is compared here, not the mapped code 7.
        if (playInfo.protocol == 103) {
            params_s2_s3.put("lnb", roomID);
            SinkLog.i(TAG, "onMirrorReceive roomID " + roomID);
            params_s2_s3.put("mci", playInfo.urlID);
        }
        // lbid carries serverSn exactly as passed in.
        params_s2_s3.put("lbid", serverSn);
        reportWithParams(CloudUrls.MIRROR_URL, params_s2_s3);
    }

    /**
     * There is no null guard here, so callers must pass a non-null playInfo. approx is sent as lt,
     * and sta is always 1.
     */
    public void reportMirrorDecodeFirst(OutParameters playInfo, int approx) {
        SinkLog.i(TAG, "performance onMirrorDecodeFirst " + approx);
        Map<String, String> params_s2_s90 = new HashMap<>();
        params_s2_s90.put("st", "2");
        params_s2_s90.put("sn", "90");
        params_s2_s90.put("s", encodePlayInfo(playInfo));
        params_s2_s90.put("ks", playInfo.getKey());
        params_s2_s90.put("uri", playInfo.urlID);
        params_s2_s90.put("se", playInfo.getSubSession());
        String current = System.currentTimeMillis() + "";
        params_s2_s90.put("ls", current);
        params_s2_s90.put("lt", approx + "");
        params_s2_s90.put("p", mapProtocolCode(playInfo.protocol));
        params_s2_s90.put("mt", playInfo.mimeType + "");
        params_s2_s90.put("sta", "1");
        params_s2_s90.put("pt", playInfo.castHandleType + "");
        if (playInfo.protocol == 103) {
            params_s2_s90.put("mci", playInfo.urlID);
        }
        reportWithParams(CloudUrls.MIRROR_URL, params_s2_s90);
    }

    /**
     * duration is sent as fp and sourceConnectTime as sr. Both the mirror report and the auth
     * event go through the base-field path.
     */
    public void reportMirrorSuccess(OutParameters playInfo, int duration, String sourceConnectTime, String serverSn) {
        if (playInfo == null) {
            SinkLog.w(TAG, "onMirrorSuccess empty playInfo");
            return;
        }
        SinkLog.i(TAG, "onMirrorSuccess");
        Map<String, String> params_s2_s100 = new HashMap<>();
        params_s2_s100.put("st", "2");
        params_s2_s100.put("sn", "100");
        params_s2_s100.put("s", encodePlayInfo(playInfo));
        params_s2_s100.put("ks", playInfo.getKey());
        params_s2_s100.put("uri", playInfo.urlID);
        params_s2_s100.put("se", playInfo.getSubSession());
        String current = System.currentTimeMillis() + "";
        params_s2_s100.put("ls", current);
        params_s2_s100.put("p", mapProtocolCode(playInfo.protocol));
        params_s2_s100.put("mt", playInfo.mimeType + "");
        params_s2_s100.put("fp", duration + "");
        params_s2_s100.put("sr", sourceConnectTime);
        params_s2_s100.put("sta", "1");
        params_s2_s100.put("pt", playInfo.castHandleType + "");
        if (playInfo.protocol == 103) {
            params_s2_s100.put("mci", playInfo.urlID);
        }
        params_s2_s100.put("lbid", serverSn);
        params_s2_s100.put("dt", playInfo.sourceDeviceType + "");
        reportWithParams(CloudUrls.MIRROR_URL, params_s2_s100);
        // Every successful mirror is also followed by a separate auth-success event (st 612, sn
        // 1).
        reportAuthSuccess();
    }

    /**
     * Only st and sn are set, so the event carries the base fields and no play details.
     */
    private void reportAuthSuccess() {
        Map<String, String> params_s612_s1 = new HashMap<>();
        params_s612_s1.put("st", "612");
        params_s612_s1.put("sn", "1");
        reportWithParams(CloudUrls.EVENT_URL, params_s612_s1);
    }

    /**
     * This uses the same st/sn as reportMirrorSuccess (2/100). Only sta=2 and et tell a failure
     * apart from a success.
     */
    public void reportMirrorError(OutParameters playInfo, int duration, String error, String serverSn) {
        if (playInfo == null) {
            SinkLog.w(TAG, "onMirrorError empty playInfo");
            return;
        }
        SinkLog.i(TAG, "onMirrorError");
        Map<String, String> params_s2_s100 = new HashMap<>();
        params_s2_s100.put("st", "2");
        params_s2_s100.put("sn", "100");
        params_s2_s100.put("s", encodePlayInfo(playInfo));
        params_s2_s100.put("ks", playInfo.getKey());
        params_s2_s100.put("uri", playInfo.urlID);
        params_s2_s100.put("se", playInfo.getSubSession());
        String current = System.currentTimeMillis() + "";
        params_s2_s100.put("ls", current);
        params_s2_s100.put("p", mapProtocolCode(playInfo.protocol));
        params_s2_s100.put("mt", playInfo.mimeType + "");
        params_s2_s100.put("fp", duration + "");
        params_s2_s100.put("sta", "2");
        // error is placed in the map as given, next to sta 2.
        params_s2_s100.put("et", error);
        params_s2_s100.put("pt", playInfo.castHandleType + "");
        if (playInfo.protocol == 103) {
            params_s2_s100.put("mci", playInfo.urlID);
        }
        params_s2_s100.put("lbid", serverSn);
        params_s2_s100.put("dt", playInfo.sourceDeviceType + "");
        reportWithParams(CloudUrls.MIRROR_URL, params_s2_s100);
    }

    /**
     * 镜像结束上报
     */
    public void reportMirrorEnd(OutParameters playInfo, int flow, int quality, String scrcpy, long maxBackUsage,
                                long minBackUsage, int errorCode, int errorExtra, String serverSn) {
        if (playInfo == null) {
            SinkLog.w(TAG, "onMirrorEnd empty playInfo");
            return;
        }
        // errorCode and errorExtra are passed to printStopReason here and are also sent below as
        // etc and etp.
        FormatUtils.printStopReason(errorCode, errorExtra);
        SinkLog.i(TAG, "onMirrorEnd");
        Map<String, String> params_s2_s102 = new HashMap<>();
        params_s2_s102.put("st", "2");
        params_s2_s102.put("sn", "102");
        params_s2_s102.put("s", encodePlayInfo(playInfo));
        params_s2_s102.put("ks", playInfo.getKey());
        params_s2_s102.put("uri", playInfo.urlID);
        params_s2_s102.put("se", playInfo.getSubSession());
        String current = System.currentTimeMillis() + "";
        params_s2_s102.put("ls", current);
        params_s2_s102.put("p", mapProtocolCode(playInfo.protocol));
        params_s2_s102.put("mt", playInfo.mimeType + "");
        params_s2_s102.put("cm", stripColons(playInfo.sourceMac).toUpperCase());
        // flow is sent as nd, quality as cd, scrcpy as acd, and the max and min back usage as ab
        // and mab.
        params_s2_s102.put("nd", flow + "");
        params_s2_s102.put("cd", quality + "");
        params_s2_s102.put("acd", scrcpy);
        params_s2_s102.put("ab", maxBackUsage + "");
        params_s2_s102.put("mab", minBackUsage + "");
        params_s2_s102.put("pt", playInfo.castHandleType + "");
        params_s2_s102.put("etc", errorCode + "");
        params_s2_s102.put("etp", errorExtra + "");
        if (playInfo.protocol == 103) {
            params_s2_s102.put("mci", playInfo.urlID);
        }
        params_s2_s102.put("lbid", serverSn);
        params_s2_s102.put("dt", playInfo.sourceDeviceType + "");
        reportWithParams(CloudUrls.MIRROR_URL, params_s2_s102);
    }

    /**
     * The alive report carries no ls, p, se or lbid field, unlike the receive, success and end
     * reports. It goes to MIRROR_ALIVE_URL.
     */
    public void reportMirrorAlive(OutParameters playInfo, CastCallback statInfo, int videoFps, int width,
                                  int height, int bitRate) {
        if (playInfo == null) {
            SinkLog.w(TAG, "onMirrorAlive empty playInfo");
            return;
        }
        Map<String, String> params_s2_s101 = new HashMap<>();
        params_s2_s101.put("st", "2");
        params_s2_s101.put("sn", "101");
        params_s2_s101.put("s", encodePlayInfo(playInfo));
        params_s2_s101.put("ks", playInfo.getKey());
        params_s2_s101.put("uri", playInfo.urlID);
        params_s2_s101.put("mt", playInfo.mimeType + "");
        // Without statInfo, the ab, mab and mib fields are simply left out of the alive report.
        if (statInfo != null) {
            params_s2_s101.put("ab", statInfo.getAverage() + "");
            params_s2_s101.put("mab", statInfo.getMax() + "");
            params_s2_s101.put("mib", statInfo.getMin() + "");
        }
        // videoFps is sent as lag. The size is sent as sr; for example, 1920 and 1080 give
        // "1920X1080", with an upper-case X.
        params_s2_s101.put("lag", videoFps + "");
        params_s2_s101.put("sr", width + "X" + height);
        params_s2_s101.put("bi", bitRate + "");
        reportWithParams(CloudUrls.MIRROR_ALIVE_URL, params_s2_s101);
    }

    /**
     * et is only attached on disconnect. A connect report never carries an error even if one is
     * passed.
     */
    public void reportConnectState(boolean isConnect, String error) {
        Map<String, String> params_s7_s801 = new HashMap<>();
        params_s7_s801.put("st", "7");
        params_s7_s801.put("sn", "801");
        // ls records when the connect state was reported, in wall-clock ms.
        String current = System.currentTimeMillis() + "";
        params_s7_s801.put("ls", current);
        params_s7_s801.put("sta", isConnect ? "1" : "0");
        if (!isConnect) {
            params_s7_s801.put("et", error);
        }
        reportWithParams(CloudUrls.CONNECT_URL, params_s7_s801);
    }

    /**
     * Same shape as reportMirrorAlive, but with sn 301, an extra fp from statInfo, mci set for
     * every protocol, and a cb field.
     */
    public void reportYimMirrorAlive(OutParameters playInfo, CastCallback statInfo, int videoFps, int width,
                                     int height, int bitRate) {
        if (playInfo == null) {
            SinkLog.w(TAG, "onYimMirrorAlive empty playInfo");
            return;
        }
        Map<String, String> params_s2_s301 = new HashMap<>();
        params_s2_s301.put("st", "2");
        params_s2_s301.put("sn", "301");
        params_s2_s301.put("s", encodePlayInfo(playInfo));
        params_s2_s301.put("ks", playInfo.getKey());
        params_s2_s301.put("uri", playInfo.urlID);
        params_s2_s301.put("mt", playInfo.mimeType + "");
        if (statInfo != null) {
            params_s2_s301.put("ab", statInfo.getAverage() + "");
            params_s2_s301.put("mab", statInfo.getMax() + "");
            params_s2_s301.put("mib", statInfo.getMin() + "");
            // fp is added only when statInfo is present, like ab, mab and mib.
            params_s2_s301.put("fp", statInfo.getFps() + "");
        }
        params_s2_s301.put("lag", videoFps + "");
        params_s2_s301.put("sr", width + "X" + height);
        params_s2_s301.put("mci", playInfo.urlID);
        params_s2_s301.put("bi", bitRate + "");
        // The cb field carries the value returned by getFrameSize for this plugin and mime type,
        // even though the local variable is named fps.
        long fps = MirrorEntrance.getInstance().getFrameSize(playInfo.plugin, playInfo.mimeType);
        SinkLog.i(TAG, "onYimMirrorAlive " + playInfo.mimeType + "/" + fps);
        params_s2_s301.put("cb", fps + "");
        reportWithParams(CloudUrls.MIRROR_ALIVE_URL, params_s2_s301);
    }

    /**
     * A null playInfo is logged and dropped. Otherwise the report goes through the base-field path
     * to PUSH_URL.
     */
    public void reportPushReceive(OutParameters playInfo, String serverSn) {
        if (playInfo == null) {
            SinkLog.w(TAG, "onPushReceive empty playInfo");
            return;
        }
        SinkLog.i(TAG, "onPushReceive");
        Map<String, String> params_s1_s3 = new HashMap<>();
        params_s1_s3.put("st", "1");
        params_s1_s3.put("sn", "3");
        params_s1_s3.put("s", encodePlayInfo(playInfo));
        params_s1_s3.put("ks", playInfo.getKey());
        String current = System.currentTimeMillis() + "";
        params_s1_s3.put("ls", current);
        params_s1_s3.put("uri", playInfo.urlID);
        params_s1_s3.put("p", mapProtocolCode(playInfo.protocol));
        params_s1_s3.put("mt", playInfo.mimeType + "");
        params_s1_s3.put("dt", playInfo.sourceDeviceType + "");
        try {
            String bssid = ApUtil.getBssid(context);
            // As in the mirror receive report, a failure to read the BSSID drops only bid.
            params_s1_s3.put("bid", stripColons(bssid).toUpperCase());
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        params_s1_s3.put("cm", stripColons(playInfo.sourceMac).toUpperCase());
        params_s1_s3.put("arpm", stripColons(ArpMacTask.getMacByIp(playInfo.sourceIp)).toUpperCase());
        params_s1_s3.put("clip", playInfo.sourceIp);
        try {
            // If encoding fails, the i field is left out and the rest of the report is still sent.
            params_s1_s3.put("i", URLEncoder.encode(playInfo.url, "utf-8"));
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        // ua is placed in the map without the URLEncoder step that i goes through.
        params_s1_s3.put("ua", playInfo.userAgent);
        params_s1_s3.put("pt", playInfo.castHandleType + "");
        params_s1_s3.put("lbid", serverSn);
        reportWithParams(CloudUrls.PUSH_URL, params_s1_s3);
    }

    /**
     * sta is fixed at 1 and sourceConnectTime is sent as sr. vd is added only for a non-empty
     * media title.
     */
    public void reportPushSuccess(OutParameters playInfo, String sourceConnectTime) {
        if (playInfo == null) {
            SinkLog.w(TAG, "onPushSuccess empty playInfo");
            return;
        }
        SinkLog.i(TAG, "onPushSuccess");
        Map<String, String> params_s1_s100 = new HashMap<>();
        params_s1_s100.put("st", "1");
        params_s1_s100.put("sn", "100");
        params_s1_s100.put("s", encodePlayInfo(playInfo));
        params_s1_s100.put("ks", playInfo.getKey());
        String current = System.currentTimeMillis() + "";
        params_s1_s100.put("ls", current);
        params_s1_s100.put("uri", playInfo.urlID);
        params_s1_s100.put("p", mapProtocolCode(playInfo.protocol));
        params_s1_s100.put("sta", "1");
        params_s1_s100.put("sr", sourceConnectTime);
        params_s1_s100.put("pt", playInfo.castHandleType + "");
        if (!TextUtils.isEmpty(playInfo.mediaTitle)) {
            try {
                int length = playInfo.mediaTitle.length();
                // The title is cut to 200 chars before encoding, so the encoded vd value can be
                // longer than 200.
                length = length > 200 ? 200 : length;
                String value = playInfo.mediaTitle.substring(0, length);
                params_s1_s100.put("vd", URLEncoder.encode(value, "utf-8"));
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        reportWithParams(CloudUrls.PUSH_URL, params_s1_s100);
    }

    /**
     * This shares st/sn 1/100 with reportPushSuccess. sta=2 marks the error.
     */
    public void reportPushError(OutParameters playInfo, String error) {
        if (playInfo == null) {
            SinkLog.w(TAG, "onPushError empty playInfo");
            return;
        }
        SinkLog.i(TAG, "onPushError");
        Map<String, String> params_s1_s100 = new HashMap<>();
        params_s1_s100.put("st", "1");
        params_s1_s100.put("sn", "100");
        params_s1_s100.put("s", encodePlayInfo(playInfo));
        params_s1_s100.put("ks", playInfo.getKey());
        String current = System.currentTimeMillis() + "";
        params_s1_s100.put("ls", current);
        params_s1_s100.put("uri", playInfo.urlID);
        params_s1_s100.put("p", mapProtocolCode(playInfo.protocol));
        params_s1_s100.put("sta", "2");
        params_s1_s100.put("et", error);
        params_s1_s100.put("pt", playInfo.castHandleType + "");
        // The vd handling matches reportPushSuccess: a title over 200 chars is cut, then UTF-8
        // URL-encoded, and an encoding failure drops only vd.
        if (!TextUtils.isEmpty(playInfo.mediaTitle)) {
            try {
                int length = playInfo.mediaTitle.length();
                length = length > 200 ? 200 : length;
                String value = playInfo.mediaTitle.substring(0, length);
                params_s1_s100.put("vd", URLEncoder.encode(value, "utf-8"));
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        reportWithParams(CloudUrls.PUSH_URL, params_s1_s100);
    }

    /**
     * Carries no mt, sta or lbid field. ab and mab hold the back-usage values, and etc and etp
     * hold the stop codes.
     */
    public void reportPushEnd(OutParameters playInfo, long maxBackUsage, long minBackUsage, int errorCode,
                              int errorExtra) {
        if (playInfo == null) {
            SinkLog.w(TAG, "onPushEnd empty playInfo");
            return;
        }
        FormatUtils.printStopReason(errorCode, errorExtra);
        SinkLog.i(TAG, "onPushEnd");
        Map<String, String> params_s1_s102 = new HashMap<>();
        params_s1_s102.put("st", "1");
        params_s1_s102.put("sn", "102");
        params_s1_s102.put("s", encodePlayInfo(playInfo));
        params_s1_s102.put("ks", playInfo.getKey());
        String current = System.currentTimeMillis() + "";
        params_s1_s102.put("ls", current);
        params_s1_s102.put("uri", playInfo.urlID);
        params_s1_s102.put("p", mapProtocolCode(playInfo.protocol));
        params_s1_s102.put("ab", maxBackUsage + "");
        params_s1_s102.put("mab", minBackUsage + "");
        params_s1_s102.put("etc", errorCode + "");
        params_s1_s102.put("etp", errorExtra + "");
        params_s1_s102.put("pt", playInfo.castHandleType + "");
        reportWithParams(CloudUrls.PUSH_URL, params_s1_s102);
    }

    /**
     * The task runs on the AsyncManager executor, not on the calling thread.
     */
    public void reportAdAsync(final boolean boot, final int dateTime) {
        // A new DeviceInfoReportTask is built for each call, unlike the single EnvReportTask held
        // in the runnable field. boot and dateTime are handed only to that task.
        Runnable runnable = new DeviceInfoReportTask(this, boot, dateTime);
        AsyncManager.getInstance().exeRunnable(runnable, null);
    }

    /**
     * ips and ms both come from the same list with different joinDeviceInfo modes (2 and 1). A
     * BSSID or SSID failure omits only that field.
     */
    public Map<String, String> buildDeviceInfo(List<PraDeviceInfo> ips) {
        // The map is returned, not sent. No base fields are added, so tid, u, sc, hid, sur and v
        // are put in by hand, with v fixed at 2.1.
        Map<String, String> params_st202_sn0 = new HashMap<>();
        params_st202_sn0.put("st", "202");
        params_st202_sn0.put("sn", "0");
        params_st202_sn0.put("tid", session.tid);
        params_st202_sn0.put("u", uid);
        params_st202_sn0.put("sc", session.appId);
        params_st202_sn0.put("hid", hostId);
        // The same list yields two strings, through modes 2 and 1 of joinDeviceInfo.
        params_st202_sn0.put("ips", SinkUtils.joinDeviceInfo(ips, 2));
        params_st202_sn0.put("ms", SinkUtils.joinDeviceInfo(ips, 1));
        params_st202_sn0.put("sur", sur);
        params_st202_sn0.put("v", "2.1");
        try {
            params_st202_sn0.put("bssid", stripColons(ApUtil.getBssid(context)).toUpperCase());
        } catch (Exception e) {
            SinkLog.w(TAG, "bssid falied " + e);
        }
        try {
            // The SSID is URL-encoded here, while the BSSID only has its colons removed.
            params_st202_sn0.put("bss_wifi", URLEncoder.encode(ApUtil.getSsid(context), "UTF-8"));
        } catch (Exception e) {
            SinkLog.w(TAG, "bss_wifi falied " + e);
        }
        return params_st202_sn0;
    }

    public void reportAdRequest(OutParameters playInfo, String ads, String adPlacement, int mainAdId,
                                int subAdId, boolean itc) {
        // Shortcut for a successful request: sta is true and et is null, and reportAdRequestDetail
        // then leaves et out.
        reportAdRequestDetail(playInfo, ads, adPlacement, mainAdId, subAdId, itc, true, null);
    }

    public void reportAdRequestDetail(OutParameters playInfo, String ads,
                                      String adPlacement, int mainAdId, int subAdId, boolean itc,
                                      boolean sta, String et) {
        if (playInfo == null) {
            SinkLog.w(TAG, "onADRequestComplete empty playInfo");
            return;
        }
        SinkLog.i(TAG, "onADRequestComplete adPos: " + adPlacement + "  " + et);
        Map<String, String> params_s100_s3 = new HashMap<>();
        params_s100_s3.put("st", "100");
        params_s100_s3.put("sn", "3");
        params_s100_s3.put("s", encodePlayInfo(playInfo));
        params_s100_s3.put("uri", playInfo.urlID);
        params_s100_s3.put("amid", mainAdId + "");
        params_s100_s3.put("subamid", subAdId + "");
        params_s100_s3.put("ads", ads);
        // getBssid is not wrapped in a try here, so an exception from it reaches the caller and
        // nothing is sent.
        params_s100_s3.put("bssid", stripColons(ApUtil.getBssid(context)).toUpperCase());
        // mac comes from getActiveMacNoneColon, whereas the electronic ad reports use
        // getMacNoneColon.
        params_s100_s3.put("mac", DeviceUtil.getActiveMacNoneColon(context).toUpperCase());
        params_s100_s3.put("m_mac", stripColons(playInfo.sourceMac).toUpperCase());
        params_s100_s3.put("adpos", adPlacement);
        params_s100_s3.put("im", SinkUtils.getPhoneSourceId(playInfo));
        params_s100_s3.put("id", SinkUtils.getDongleSourceId(playInfo));
        params_s100_s3.put("itc", itc ? "1" : "0");
        // apv is fixed at 5.1 in each ad report in this class, separate from the v of 2.1.
        params_s100_s3.put("apv", "5.1");
        params_s100_s3.put("sta", sta ? "1" : "0");
        // et is only sent when sta is false.
        if (!sta) {
            params_s100_s3.put("et", et);
        }
        params_s100_s3.put("arid", DeviceUtil.getAndroidID(context));
        reportWithParams(CloudUrls.AD_URL, params_s100_s3);
    }

    /**
     * Goes to AD_URL with the base fields. The caller supplies both sta and et, and cst is placed
     * as given.
     */
    public void reportMainAdShown(OutParameters playInfo, String ads,
                                  String adPlacement, int mainAdId, int subAdId, boolean sta, String et, boolean itc, String cst) {
        if (playInfo == null) {
            SinkLog.w(TAG, "onMainADShown empty playInfo");
            return;
        }
        SinkLog.i(TAG, "onMainADShown " + sta);
        Map<String, String> params_s100_s100 = new HashMap<>();
        params_s100_s100.put("st", "100");
        params_s100_s100.put("sn", "100");
        params_s100_s100.put("s", encodePlayInfo(playInfo));
        params_s100_s100.put("amid", mainAdId + "");
        params_s100_s100.put("subamid", subAdId + "");
        params_s100_s100.put("ads", ads);
        params_s100_s100.put("uri", playInfo.urlID);
        params_s100_s100.put("sta", sta ? "1" : "0");
        // Unlike the other ad reports, et is sent here even when sta is true.
        params_s100_s100.put("et", et);
        params_s100_s100.put("adpos", adPlacement);
        params_s100_s100.put("itc", itc ? "1" : "0");
        params_s100_s100.put("apv", "5.1");
        params_s100_s100.put("arid", DeviceUtil.getAndroidID(context));
        params_s100_s100.put("cst", cst);
        reportWithParams(CloudUrls.AD_URL, params_s100_s100);
        // A shown main ad also triggers an asynchronous device-info report with boot set to true
        // and the main ad id passed as dateTime.
        reportAdAsync(true, mainAdId);
    }

    /**
     * sta is fixed at 1 and playDuration is sent as dr. No et field is sent.
     */
    public void reportMainAdEnd(OutParameters playInfo, String ads, String adPlacement, int mainAdId,
                                int subAdId, int playDuration, boolean itc) {
        if (playInfo == null) {
            SinkLog.w(TAG, "onMainADEnd empty playInfo");
            return;
        }
        SinkLog.i(TAG, "onMainADEnd ");
        Map<String, String> params_s100_s102 = new HashMap<>();
        params_s100_s102.put("st", "100");
        params_s100_s102.put("sn", "102");
        params_s100_s102.put("s", encodePlayInfo(playInfo));
        params_s100_s102.put("dr", playDuration + "");
        params_s100_s102.put("amid", mainAdId + "");
        params_s100_s102.put("subamid", subAdId + "");
        params_s100_s102.put("ads", ads);
        params_s100_s102.put("uri", playInfo.urlID);
        params_s100_s102.put("sta", "1");
        params_s100_s102.put("adpos", adPlacement);
        params_s100_s102.put("itc", itc ? "1" : "0");
        params_s100_s102.put("apv", "5.1");
        params_s100_s102.put("arid", DeviceUtil.getAndroidID(context));
        reportWithParams(CloudUrls.AD_URL, params_s100_s102);
    }

    /**
     * A null playInfo returns without logging. With appendBase false, tid, u and hid never reach
     * SUB_AD_URL from this report.
     */
    public void reportSubAdShown(OutParameters playInfo, String ads,
                                 String adPlacement, int mainAdId, int subAdId, boolean sta, String et,
                                 boolean itc) {
        if (playInfo == null) {
            return;
        }
        SinkLog.i(TAG, "onSubADShown");
        Map<String, String> params_s100_s105 = new HashMap<>();
        params_s100_s105.put("st", "100");
        params_s100_s105.put("sn", "105");
        params_s100_s105.put("sc", session.appId);
        params_s100_s105.put("amid", mainAdId + "");
        params_s100_s105.put("subamid", subAdId + "");
        params_s100_s105.put("ads", ads);
        params_s100_s105.put("mac", DeviceUtil.getActiveMacNoneColon(context).toUpperCase());
        params_s100_s105.put("m_mac", stripColons(playInfo.sourceMac).toUpperCase());
        params_s100_s105.put("adpos", adPlacement);
        params_s100_s105.put("im", SinkUtils.getPhoneSourceId(playInfo));
        params_s100_s105.put("id", SinkUtils.getDongleSourceId(playInfo));
        params_s100_s105.put("itc", itc ? "1" : "0");
        params_s100_s105.put("sta", sta ? "1" : "0");
        if (!sta) {
            params_s100_s105.put("et", et);
        }
        params_s100_s105.put("apv", "5.1");
        params_s100_s105.put("sur", sur);
        params_s100_s105.put("v", "2.1");
        params_s100_s105.put("arid", DeviceUtil.getAndroidID(context));
        sendHttpReport(CloudUrls.SUB_AD_URL, params_s100_s105, false);
    }

    /**
     * Passes every argument straight through to reportElectronicAdRequest, in the same order.
     */
    public void reportRequest(OutParameters playInfo, String ads, String adSize, String adPlacement,
                              String posCode, int videoCount, boolean itc, boolean sta, String et) {
        reportElectronicAdRequest(playInfo, ads, adSize, adPlacement, posCode, videoCount, itc, sta, et);
    }

    /**
     * posCode is sent as amid, videoCount as subamid and adSize as sa. Unlike the other electronic
     * ad reports, this one goes through reportWithParams, so the base fields are included.
     */
    public void reportElectronicAdRequest(OutParameters playInfo, String ads, String adSize, String adPlacement,
                                          String posCode, int videoCount, boolean itc, boolean sta, String et) {
        if (playInfo == null) {
            SinkLog.w(TAG, "onElectronicADRequestComplete empty playInfo");
            return;
        }
        SinkLog.i(TAG, "onElectronicADRequestComplete adPos: " + adPlacement + "  " + et);
        Map<String, String> params_s100_s3 = new HashMap<>();
        params_s100_s3.put("st", "100");
        params_s100_s3.put("sn", "3");
        params_s100_s3.put("s", encodePlayInfo(playInfo));
        params_s100_s3.put("uri", playInfo.urlID);
        params_s100_s3.put("amid", posCode);
        params_s100_s3.put("subamid", videoCount + "");
        params_s100_s3.put("ads", ads);
        params_s100_s3.put("sa", adSize);
        params_s100_s3.put("bssid", stripColons(ApUtil.getBssid(context)).toUpperCase());
        params_s100_s3.put("mac", DeviceUtil.getMacNoneColon(context).toUpperCase());
        params_s100_s3.put("m_mac", stripColons(playInfo.sourceMac).toUpperCase());
        params_s100_s3.put("adpos", adPlacement);
        params_s100_s3.put("im", SinkUtils.getPhoneSourceId(playInfo));
        params_s100_s3.put("id", SinkUtils.getDongleSourceId(playInfo));
        params_s100_s3.put("itc", itc ? "1" : "0");
        params_s100_s3.put("apv", "5.1");
        params_s100_s3.put("sta", sta ? "1" : "0");
        if (!sta) {
            params_s100_s3.put("et", et);
        }
        params_s100_s3.put("arid", DeviceUtil.getAndroidID(context));
        reportWithParams(CloudUrls.SUB_AD_URL, params_s100_s3);
    }

    /**
     * Uses the same st and sn (100 and 100) as reportMainAdShown, but is sent to SUB_AD_URL
     * without base fields. Here posCode is an int, not a String.
     */
    public void reportShow(OutParameters playInfo, String ads,
                                        String adSize, String adPlacement, int posCode, int videoCount, boolean sta, String et,
                                        boolean itc) {
        if (playInfo == null) {
            return;
        }
        SinkLog.i(TAG, "onElectronicADShown");
        Map<String, String> params_s100_s100 = new HashMap<>();
        params_s100_s100.put("st", "100");
        params_s100_s100.put("sn", "100");
        params_s100_s100.put("sc", session.appId);
        params_s100_s100.put("amid", posCode + "");
        params_s100_s100.put("subamid", videoCount + "");
        params_s100_s100.put("ads", ads);
        params_s100_s100.put("sa", adSize);
        params_s100_s100.put("mac", DeviceUtil.getMacNoneColon(context).toUpperCase());
        params_s100_s100.put("m_mac", stripColons(playInfo.sourceMac).toUpperCase());
        params_s100_s100.put("adpos", adPlacement);
        params_s100_s100.put("im", SinkUtils.getPhoneSourceId(playInfo));
        params_s100_s100.put("id", SinkUtils.getDongleSourceId(playInfo));
        params_s100_s100.put("itc", itc ? "1" : "0");
        params_s100_s100.put("sta", sta ? "1" : "0");
        if (!sta) {
            params_s100_s100.put("et", et);
        }
        params_s100_s100.put("apv", "5.1");
        params_s100_s100.put("sur", sur);
        params_s100_s100.put("v", "2.1");
        params_s100_s100.put("arid", DeviceUtil.getAndroidID(context));
        sendHttpReport(CloudUrls.SUB_AD_URL, params_s100_s100, false);
    }

    /**
     * subamid is sent as an empty string and itc is fixed at 0, whatever the ad state.
     */
    public void reportEnd(OutParameters playInfo, String ads, String adSize,
                                      String adPlacement, int posCode, boolean sta, String et) {
        if (playInfo == null) {
            return;
        }
        SinkLog.i(TAG, "onElectronicADEnd");
        Map<String, String> params_s100_s102 = new HashMap<>();
        params_s100_s102.put("st", "100");
        params_s100_s102.put("sn", "102");
        params_s100_s102.put("sc", session.appId);
        params_s100_s102.put("amid", posCode + "");
        params_s100_s102.put("subamid", "");
        params_s100_s102.put("ads", ads);
        params_s100_s102.put("sa", adSize);
        params_s100_s102.put("mac", DeviceUtil.getMacNoneColon(context).toUpperCase());
        params_s100_s102.put("m_mac", stripColons(playInfo.sourceMac).toUpperCase());
        params_s100_s102.put("adpos", adPlacement);
        params_s100_s102.put("im", SinkUtils.getPhoneSourceId(playInfo));
        params_s100_s102.put("id", SinkUtils.getDongleSourceId(playInfo));
        params_s100_s102.put("itc", "0");
        params_s100_s102.put("sta", sta ? "1" : "0");
        if (!sta) {
            params_s100_s102.put("et", et);
        }
        params_s100_s102.put("apv", "5.1");
        params_s100_s102.put("sur", sur);
        params_s100_s102.put("v", "2.1");
        params_s100_s102.put("arid", DeviceUtil.getAndroidID(context));
        sendHttpReport(CloudUrls.SUB_AD_URL, params_s100_s102, false);
    }

    /**
     * The map name refers to sn 100, but the report carries sn 201. itc is fixed at 0 and subamid
     * is empty.
     */
    public void reportClick(OutParameters playInfo, String ads, String adSize,
                                         String adPlacement, int posCode, boolean sta, String et) {
        if (playInfo == null) {
            return;
        }
        SinkLog.i(TAG, "onElectronicKeyClick");
        Map<String, String> params_s100_s100 = new HashMap<>();
        params_s100_s100.put("st", "100");
        params_s100_s100.put("sn", "201");
        params_s100_s100.put("sc", session.appId);
        params_s100_s100.put("amid", posCode + "");
        params_s100_s100.put("subamid", "");
        params_s100_s100.put("ads", ads);
        params_s100_s100.put("sa", adSize);
        params_s100_s100.put("mac", DeviceUtil.getMacNoneColon(context).toUpperCase());
        params_s100_s100.put("m_mac", stripColons(playInfo.sourceMac).toUpperCase());
        params_s100_s100.put("adpos", adPlacement);
        params_s100_s100.put("im", SinkUtils.getPhoneSourceId(playInfo));
        params_s100_s100.put("id", SinkUtils.getDongleSourceId(playInfo));
        params_s100_s100.put("itc", "0");
        params_s100_s100.put("sta", sta ? "1" : "0");
        if (!sta) {
            params_s100_s100.put("et", et);
        }
        params_s100_s100.put("apv", "5.1");
        params_s100_s100.put("sur", sur);
        params_s100_s100.put("v", "2.1");
        params_s100_s100.put("arid", DeviceUtil.getAndroidID(context));
        sendHttpReport(CloudUrls.SUB_AD_URL, params_s100_s100, false);
    }

    /**
     * sn is 214 and itc is fixed at 1. posCode is a String concatenated with "", so a null posCode
     * is sent as the text "null".
     */
    public void reportElectronicImReceive(OutParameters playInfo, String ads,
                                          String adPlacement, String adSize, String posCode, boolean sta, String et) {
        if (playInfo == null) {
            return;
        }
        SinkLog.i(TAG, "onElectronicIMReceive");
        Map<String, String> params_s100_s100 = new HashMap<>();
        params_s100_s100.put("st", "100");
        params_s100_s100.put("sn", "214");
        params_s100_s100.put("sc", session.appId);
        params_s100_s100.put("amid", posCode + "");
        params_s100_s100.put("subamid", "");
        params_s100_s100.put("ads", ads);
        params_s100_s100.put("sa", adSize);
        params_s100_s100.put("mac", DeviceUtil.getMacNoneColon(context).toUpperCase());
        params_s100_s100.put("m_mac", stripColons(playInfo.sourceMac).toUpperCase());
        params_s100_s100.put("adpos", adPlacement);
        params_s100_s100.put("im", SinkUtils.getPhoneSourceId(playInfo));
        params_s100_s100.put("id", SinkUtils.getDongleSourceId(playInfo));
        params_s100_s100.put("itc", "1");
        params_s100_s100.put("sta", sta ? "1" : "0");
        if (!sta) {
            params_s100_s100.put("et", et);
        }
        params_s100_s100.put("apv", "5.1");
        params_s100_s100.put("sur", sur);
        params_s100_s100.put("v", "2.1");
        params_s100_s100.put("arid", DeviceUtil.getAndroidID(context));
        sendHttpReport(CloudUrls.SUB_AD_URL, params_s100_s100, false);
    }

    /**
     * Like the other event reports below, this adds only st and sn to the base fields and goes to
     * EVENT_URL.
     */
    public void reportShowBuyVipPage() {
        SinkLog.i(TAG, "onShowBuyVipPage");
        Map<String, String> params_s611_s1 = new HashMap<>();
        params_s611_s1.put("st", "611");
        params_s611_s1.put("sn", "1");
        reportWithParams(CloudUrls.EVENT_URL, params_s611_s1);
    }

    /**
     * st 608 is shared with reportBuyVipPageLoadSuccess: sn 10 marks the load failure and sn 11
     * the success.
     */
    public void reportBuyVipPageLoadFail() {
        SinkLog.i(TAG, "onBuyVipPageLoadFail");
        Map<String, String> params_s608_s10 = new HashMap<>();
        params_s608_s10.put("st", "608");
        params_s608_s10.put("sn", "10");
        reportWithParams(CloudUrls.EVENT_URL, params_s608_s10);
    }

    public void reportBuyVipPageLoadSuccess() {
        SinkLog.i(TAG, "onBuyVipPageLoadSuccess");
        Map<String, String> params_s608_s11 = new HashMap<>();
        params_s608_s11.put("st", "608");
        params_s608_s11.put("sn", "11");
        reportWithParams(CloudUrls.EVENT_URL, params_s608_s11);
    }

    /**
     * The only report with st 610. It carries sn 1 and no other fields.
     */
    public void reportVipAccountLogout() {
        SinkLog.i(TAG, "onVipAccountIsLogouted");
        Map<String, String> params_s610_s1 = new HashMap<>();
        params_s610_s1.put("st", "610");
        params_s610_s1.put("sn", "1");
        reportWithParams(CloudUrls.EVENT_URL, params_s610_s1);
    }

    /**
     * st 609 groups the player, rate and harass events, and sn 1 marks entering the player.
     */
    public void reportEnterVideoPlayer() {
        SinkLog.i(TAG, "onEnterVideoPlayerReceive");
        Map<String, String> params_s609_s1 = new HashMap<>();
        params_s609_s1.put("st", "609");
        params_s609_s1.put("sn", "1");
        reportWithParams(CloudUrls.EVENT_URL, params_s609_s1);
    }

    /**
     * Only player types 1 and 2 are reported, as sn 11 and 12. Any other type is logged and
     * dropped.
     */
    public void reportPlayerTypeChange(int type) {
        SinkLog.i(TAG, "onChangeVideoPlayerReceive");
        if (type == 1 || type == 2) {
            Map<String, String> params_s609_s11 = new HashMap<>();
            params_s609_s11.put("st", "609");
            if (type == 1) {
                params_s609_s11.put("sn", "11");
            } else if (type == 2) {
                params_s609_s11.put("sn", "12");
            }
            reportWithParams(CloudUrls.EVENT_URL, params_s609_s11);
        } else {
            SinkLog.i(TAG, "onChangeVideoPlayerReceive,playerType invalid");
        }
    }

    public void reportEnterRate() {
        SinkLog.i(TAG, "onEnterRateReceive");
        Map<String, String> params_s609_s2 = new HashMap<>();
        params_s609_s2.put("st", "609");
        params_s609_s2.put("sn", "2");
        reportWithParams(CloudUrls.EVENT_URL, params_s609_s2);
    }

    /**
     * mapRateCode decides the sn. For example, "1.25" becomes sn 24 under st 609, and an unmatched
     * rate sends nothing.
     */
    public void reportPlayRate(String playerRate) {
        SinkLog.i(TAG, "onChangeRateReceive");
        String result = mapRateCode(playerRate);
        if (result == null) {
            SinkLog.i(TAG, "onChangeRateReceive dataReport is null, playerRate is " + playerRate);
            return;
        }
        Map<String, String> params_s609_s21 = new HashMap<>();
        params_s609_s21.put("st", "609");
        params_s609_s21.put("sn", result);
        reportWithParams(CloudUrls.EVENT_URL, params_s609_s21);
    }

    /**
     * sn 3 marks the cloud harass menu. A mode change then uses 31 or 32 through
     * mapCloudHarassMode.
     */
    public void reportCloudHarassMenuShow() {
        SinkLog.i(TAG, "onEnterCloudHarassReceive");
        Map<String, String> params_s609_s3 = new HashMap<>();
        params_s609_s3.put("st", "609");
        params_s609_s3.put("sn", "3");
        reportWithParams(CloudUrls.EVENT_URL, params_s609_s3);
    }

    public void reportCloudHarassChange(String harassMode) {
        SinkLog.i(TAG, "onChangeCloudHarassReceive");
        // The mode is parsed inside the mapper, so a non-numeric string throws here before any
        // report is built.
        String result = mapCloudHarassMode(harassMode);
        if (result == null) {
            SinkLog.i(TAG, "onChangeCloudHarassReceive dataReport is null, harassMode is " + harassMode);
            return;
        }
        Map<String, String> params_s609_s31 = new HashMap<>();
        params_s609_s31.put("st", "609");
        params_s609_s31.put("sn", result);
        reportWithParams(CloudUrls.EVENT_URL, params_s609_s31);
    }

    /**
     * sn 4 marks the local harass menu. Mode changes use 41 or 42.
     */
    public void reportLocalHarassMenuShow() {
        SinkLog.i(TAG, "onEnterLocalHarassReceive");
        Map<String, String> params_s609_s4 = new HashMap<>();
        params_s609_s4.put("st", "609");
        params_s609_s4.put("sn", "4");
        reportWithParams(CloudUrls.EVENT_URL, params_s609_s4);
    }

    /**
     * 上报弹窗相关事件
     *
     * @param event
     */
    public void reportDialogEvent(int event) {
        // event is sent as sn without checks, under st 607, the same st as the USB mirror events.
        SinkLog.i(TAG, "onReportDialogEvent " + event);
        Map<String, String> params_s607_s37 = new HashMap<>();
        params_s607_s37.put("st", "607");
        params_s607_s37.put("sn", String.valueOf(event));
        reportWithParams(CloudUrls.EVENT_URL, params_s607_s37);
    }

    public void reportLocalHarassChange(String harassMode) {
        SinkLog.i(TAG, "onChangeLocalHarassReceive");
        // For example, "2" becomes sn 41 and "0" becomes sn 42. Any other number returns null,
        // which is logged here.
        String result = mapLocalHarassMode(harassMode);
        if (result == null) {
            SinkLog.i(TAG, "onChangeLocalHarassReceive dataReport is null, harassMode is " + harassMode);
            return;
        }
        Map<String, String> params_s609_s41 = new HashMap<>();
        params_s609_s41.put("st", "609");
        params_s609_s41.put("sn", result);
        reportWithParams(CloudUrls.EVENT_URL, params_s609_s41);
    }

    /**
     * st 607 with sn 50. The VIP and trial variants use 51 and 54, and cancel and login use 55 and
     * 56.
     */
    public void reportUsbMirrorUsing() {
        SinkLog.i(TAG, "onUsbMirrorUsing");
        Map<String, String> params_s607_s50 = new HashMap<>();
        params_s607_s50.put("st", "607");
        params_s607_s50.put("sn", "50");
        reportWithParams(CloudUrls.EVENT_URL, params_s607_s50);
    }

    public void reportUsbMirrorVipUsing() {
        SinkLog.i(TAG, "onUsbMirrorVipUsing");
        Map<String, String> params_s607_s51 = new HashMap<>();
        params_s607_s51.put("st", "607");
        params_s607_s51.put("sn", "51");
        reportWithParams(CloudUrls.EVENT_URL, params_s607_s51);
    }

    public void reportUsbMirrorTrialUsing() {
        SinkLog.i(TAG, "onUsbMirrorTrialUsing");
        Map<String, String> params_s607_s54 = new HashMap<>();
        params_s607_s54.put("st", "607");
        params_s607_s54.put("sn", "54");
        reportWithParams(CloudUrls.EVENT_URL, params_s607_s54);
    }

    /**
     * Shares st 607 with the USB mirror events and uses sn 55.
     */
    public void reportCancel() {
        SinkLog.i(TAG, "onUsbMirrorClickCancel");
        Map<String, String> params_s607_s55 = new HashMap<>();
        params_s607_s55.put("st", "607");
        params_s607_s55.put("sn", "55");
        reportWithParams(CloudUrls.EVENT_URL, params_s607_s55);
    }

    public void reportUsbMirrorClickLogin() {
        SinkLog.i(TAG, "onUsbMirrorClickLogin");
        Map<String, String> params_s607_s56 = new HashMap<>();
        params_s607_s56.put("st", "607");
        params_s607_s56.put("sn", "56");
        reportWithParams(CloudUrls.EVENT_URL, params_s607_s56);
    }

    /** Account dialog: login confirmed, then the buy page is opened. */
    public void reportConfirm() {
        reportUsbMirrorClickLogin();
    }

    /**
     * Sends the same st 611, sn 4 event as reportUsbMirrorClickBuy.
     */
    public void reportJump() {
        reportUsbMirrorClickBuy();
    }

    /**
     * st 611 is also used by reportShowBuyVipPage, with sn 1.
     */
    public void reportUsbMirrorClickBuy() {
        SinkLog.i(TAG, "onUsbMirrorClickBuy");
        Map<String, String> params_s611_s4 = new HashMap<>();
        params_s611_s4.put("st", "611");
        params_s611_s4.put("sn", "4");
        reportWithParams(CloudUrls.EVENT_URL, params_s611_s4);
    }

    /**
     * sn is passed through unchecked under st 612, the same st used by reportAuthSuccess.
     */
    public void reportEnterpriseAuth(int sn) {
        SinkLog.i(TAG, "onEnterpriseAuthReport sn：" + sn);
        Map<String, String> params_s612_s3X = new HashMap<>();
        params_s612_s3X.put("st", "612");
        params_s612_s3X.put("sn", sn + "");
        reportWithParams(CloudUrls.EVENT_URL, params_s612_s3X);
    }

    /**
     * Integer.valueOf throws NumberFormatException for a non-numeric or null mode. Modes other
     * than 0 and 2 return null, so no report is sent.
     */
    private String mapLocalHarassMode(String harassMode) {
        // Example: "2" is parsed to 2, which maps to "41". "5" is parsed to 5, which matches
        // neither branch and gives null.
        int mode = Integer.valueOf(harassMode);
        String result = null;
        if (mode == 0) {
            result = "42";
        } else if (mode == 2) {
            result = "41";
        }
        return result;
    }

    /**
     * This has the same parsing rules as mapLocalHarassMode. Only modes 0 and 2 map to a code.
     */
    private String mapCloudHarassMode(String harassMode) {
        // Example: "0" gives "32" and "2" gives "31". The caller skips the report for any other
        // result.
        int mode = Integer.valueOf(harassMode);
        String result = null;
        if (mode == 0) {
            result = "32";
        } else if (mode == 2) {
            result = "31";
        }
        return result;
    }

    /**
     * Only these exact strings match, so "1" or "1.00" returns null and the caller skips the
     * report. A null rate throws from the switch.
     */
    private String mapRateCode(String playerRate) {
        String result = null;
        // A switch on a String compares with equals. For example, "0.75" gives 22 and "2.0" gives
        // 26.
        switch (playerRate) {
            case "0.5":
                result = "21";
                break;
            case "0.75":
                result = "22";
                break;
            case "1.0":
                result = "23";
                break;
            case "1.25":
                result = "24";
                break;
            case "1.5":
                result = "25";
                break;
            case "2.0":
                result = "26";
                break;
        }
        return result;
    }

    /**
     * The values are appended as they are, without URL encoding. Example:
     * tid=T&u=U&sur=S&v=2.1&a=1001&as=...&rav=R.
     */
    public String buildBaseParams() {
        StringBuilder value = new StringBuilder();
        // The field order is fixed: tid, u, sur, v, a, as, sc, rsv, hid, rav. There is no leading
        // &, so callers put one in before appending more fields.
        value.append("tid=").append(session.tid).append("&u=").append(uid).append(
                "&sur=").append(sur).append("&v=").append("2.1").append("&a=1001").append(
                "&as=").append(asParam).append("&sc=").append(session.appId).append("&rsv=").append(reserved).append(
                "&hid=").append(hostId).append("&rav=").append(releaseVersion);
        return value.toString();
    }

    /**
     * Null or empty input gives "", so callers can call toUpperCase on the result without a null
     * check.
     */
    final String stripColons(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        // For example, AA:BB:CC becomes AABBCC. Only colons are removed, so other separators such
        // as dashes stay.
        return value.replace(":", "");
    }

    /**
     * Unlisted protocols are reported as "-1". 103 is also the value that adds the mci (and, on
     * receive, lnb) fields in the mirror reports.
     */
    private String mapProtocolCode(int protocol) {
        String code;
        // Examples: 3 maps to 1, 100 maps to 4, 102 stays 102, and 50 is not listed, so it gives
        // -1.
        switch (protocol) {
            case 2:
                code = "2";
                break;
            case 3:
                code = "1";
                break;
            case 5:
                code = "3";
                break;
            case 6:
                code = "5";
                break;
            case 7:
                code = "6";
                break;
            case 100:
                code = "4";
                break;
            case 102:
                code = "102";
                break;
            case 103:
                code = "7";
                break;
            case 104:
                code = "9";
                break;
            default:
                code = "-1";
                break;
        }
        return code;
    }

    /**
     * The s field of every play report comes from getRealOrSessionId.
     */
    private String encodePlayInfo(OutParameters playInfo) {
        return SinkUtils.getRealOrSessionId(playInfo);
    }

    /**
     * Each report here that needs the base fields goes through this wrapper with appendBase true.
     */
    private void reportWithParams(String uri, Map<String, String> params) {
        sendHttpReport(uri, params, true);
    }

    /**
     * With appendBase false, the query omits the tid, u, v and other base fields. The sub-ad
     * reports rely on this and add sc, sur and v themselves.
     */
    void sendHttpReport(String uri, Map<String, String> params, boolean appendBase) {
        ReportBean bean = new ReportBean();
        if (appendBase) {
            // A single & joins the base fields to the event fields, since buildBaseParams ends
            // with rav and has no trailing separator.
            bean.httpParameter = new AsyncHttpParameter(uri, buildBaseParams() + "&" + SinkUtils.mapToQuery(
                    params));
        } else {
            bean.httpParameter = new AsyncHttpParameter(uri, SinkUtils.mapToQuery(params));
        }
        // The last-status fields take whatever the params hold, so keys missing from an event,
        // such as s or uri, become null here.
        if (params != null) {
            // The last-status fields are updated before sendReport checks the switch, so they
            // change even when nothing is sent.
            lastStatus = params.get("st");
            lastSn = params.get("sn");
            lastStatusData = params.get("s");
            lastUri = params.get("uri");
        }
        sendBean(bean);
    }

    /**
     * The first context to arrive wins. Later calls return the existing instance and ignore their
     * argument.
     */
    private static synchronized SinkDataReport createInstance(Context context) {
        // The method is already static synchronized, so this block takes the same class lock
        // again, which is allowed because the lock is reentrant.
        synchronized (SinkDataReport.class) {
            if (instance == null) {
                instance = new SinkDataReport(context);
            }
        }
        return instance;
    }

    /**
     * Every path here passes forceSend false, and sendBean is the only shown caller of sendReport.
     */
    private void sendBean(ReportBean bean) {
        sendReport(bean, false);
    }

    private void sendReport(ReportBean bean, boolean forceSend) {
        // While reporting is disabled, reports are dropped without queuing or logging.
        if (reportEnabled) {
            // A bean without its own headers shares the single requestHeaders map of this
            // instance. A bean with headers only gets Connection: close added.
            if (bean.httpParameter.in.requestHeaders == null) {
                bean.httpParameter.in.requestHeaders = requestHeaders;
            } else {
                bean.httpParameter.in.requestHeaders.put("Connection", "close");
            }
            // encryptVersion is set to 2.1 on every bean that passes the switch, including login
            // and error reports.
            bean.encryptVersion = "2.1";
            // forceSend is passed to DataReport unchanged, after the headers and encryptVersion
            // have been set.
            DataReport.onDataReport(bean, forceSend);
        }
    }
}
