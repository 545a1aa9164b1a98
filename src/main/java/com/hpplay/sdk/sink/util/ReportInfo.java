/*
 * Records playback statistics for cast sessions whose castType is 1 and writes each record to the
 * Android log under the CH_ER_COLLECT tag, but only after enableLog has been called. The public
 * report methods turn a session's mime type, protocol or playback state into a one-character code.
 * Private helpers then put that code in a field map, set the shared subClass and cache the app's
 * versionName. sendReport joins the fields as "key=value;" pairs into a pipe-separated record.
 * Every call reads and writes the same static fields.
 */
package com.hpplay.sdk.sink.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * 吓死你，其实是信息收集
 */
public class ReportInfo {

    public static final char STATE_ONE = '1';
    public static final char STATE_TWO = '2';
    public static final char STATE_THREE = '3';

    public static final char MODE_ONE = '1';
    public static final char MODE_TWO = '2';

    public static final char CODE_ONE = '1';
    public static final char CODE_TWO = '2';
    public static final char CODE_THREE = '3';
    public static final char CODE_FOUR = '4';

    public static final char LEVEL_ONE = '1';
    public static final char LEVEL_TWO = '2';
    public static final char LEVEL_THREE = '3';

    private static final String TAG = "CH_ER_COLLECT";
    private static final String KEY_VALUE_SEPARATOR = "=";
    private static final String PAIR_SEPARATOR = ";";
    private static final String SOURCE_NAME = "SmartAirPlay";

    private static final String KEY_TIME = "time";
    private static final String KEY_VALUE = "value";
    private static final String KEY_TYPE = "type";
    private static final String KEY_FROM = "from";

    /**
     * Value written to the "action" field: '0' for a type alone, '1' for a playback-state value,
     * '2' for a type with its source.
     */
    private static final char ACTION_TYPE = '0';
    private static final char ACTION_VALUE = '1';
    private static final char ACTION_FROM = '2';

    /**
     * The string "null" marks "not yet set". formatReportInfo and sendReport print it as-is if
     * nothing replaced it.
     */
    private static String subClass = "null";
    private static String versionName = "null";

    /**
     * Every public report method checks this first, so nothing is recorded until enableLog is
     * called.
     */
    private static boolean logEnabled = false;

    /**
     * Logs only when the state actually changes, so repeated calls are harmless.
     */
    public static void enableLog() {
        if (!logEnabled) {
            SinkLog.i("ReportInfo", "enableLog");
            logEnabled = true;
        }
    }

    public static void disableLog() {
        if (logEnabled) {
            SinkLog.i("ReportInfo", "disableLog");
            logEnabled = false;
        }
    }

    private static void setSubClass(String subClass1) {
        subClass = subClass1;
    }

    /**
     * Queries the package manager only while versionName is still "null". After one success the
     * value is cached for the process; if the package has no versionName, the lookup repeats on
     * later reports.
     */
    private static void loadVersionName(Context context) {
        if (versionName.equals("null") && context != null) {
            PackageManager pm = context.getPackageManager();
            try {
                PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                if (pi.versionName != null) {
                    versionName = pi.versionName;
                }
            } catch (PackageManager.NameNotFoundException e) {
                SinkLog.w(TAG, "setVersionNmae error " + e);
            }
        }
    }

    /**
     * Gives hour and minute on a 24-hour clock in the default time zone, for example "14:05" for
     * five past two in the afternoon.
     */
    private static String currentTime() {
        long time = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat(
                "HH:mm", Locale.ENGLISH);
        Date dateTime = new Date(time);
        return format.format(dateTime);
    }

    public static void reportCastMimeType(Context context, OutParameters outParameters) {
        // Unlike the other report methods, this one has no null check on outParameters.
        if (!logEnabled || outParameters.castType != 1) {
            return;
        }
        char mimeType;
        // Maps mime type 101 to '2', 102 to '1' and 103 to '3'; any other mime type is not
        // reported at all.
        switch (outParameters.mimeType) {
            case 101:
                mimeType = '2';
                break;
            case 102:
                mimeType = '1';
                break;
            case 103:
                mimeType = '3';
                break;
            default:
                return;
        }
        // Protocol 2 reports only the type. Protocol 5 also reports whether the URL seems to be on
        // the client's network, with '1' for local and '2' for other. Other protocols report
        // nothing.
        switch (outParameters.protocol) {
            case 2:
                reportTypeEvent(context, "" + mimeType);
                break;
            case 5:
                String clientIp = Session.getInstance().getIpAddress(context);
                if (isLocalUrl(outParameters.url, clientIp)) {
                    reportTypeWithSource(context, "" + mimeType, "" + '1');
                } else {
                    reportTypeWithSource(context, "" + mimeType, "" + '2');
                }
                break;
            default:
                break;
        }

    }

    // true when the url contains the client address without its last segment
    private static boolean isLocalUrl(String url, String clientIp) {
        boolean isLocalUrl = false;
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(clientIp)) {
            return false;
        }

        try {
            int pointPos = clientIp.lastIndexOf(".");
            String ipHead = clientIp.substring(0, pointPos);
            isLocalUrl = url.contains(ipHead);
        } catch (Exception e) {
            SinkLog.w(TAG, "isLocalUrl error " + e);
        }
        return isLocalUrl;
    }

    public static void reportStart(Context context, OutParameters outParameters) {
        if (!logEnabled || outParameters == null || outParameters.castType != 1) {
            return;
        }
        // Start, pause, resume and stop send values '1' to '4' in that order.
        char value = '1';
        reportValueEvent(context, value + "");
    }

    public static void reportPause(Context context, OutParameters outParameters) {
        if (!logEnabled || outParameters == null || outParameters.castType != 1) {
            return;
        }
        char value = '2';
        reportValueEvent(context, value + "");
    }

    public static void reportResume(Context context, OutParameters outParameters) {
        if (!logEnabled || outParameters == null || outParameters.castType != 1) {
            return;
        }
        char value = '3';
        reportValueEvent(context, value + "");
    }

    public static void reportStop(Context context, OutParameters outParameters) {
        if (!logEnabled || outParameters == null || outParameters.castType != 1) {
            return;
        }
        char value = CODE_FOUR;
        reportValueEvent(context, value + "");
    }

    private static void reportTypeEvent(Context context, String type) {
        setSubClass(SOURCE_NAME);
        loadVersionName(context);
        Map<String, String> hashMap = new HashMap<String, String>();
        hashMap.put(KEY_TYPE, type);
        hashMap.put(KEY_TIME, currentTime());
        sendAction(ACTION_TYPE + "", hashMap);
    }

    private static void reportTypeWithSource(Context context, String type, String from) {
        setSubClass(SOURCE_NAME);
        loadVersionName(context);
        Map<String, String> hashMap = new HashMap<String, String>();
        hashMap.put(KEY_TYPE, type);
        hashMap.put(KEY_TIME, currentTime());
        hashMap.put(KEY_FROM, from);
        sendAction(ACTION_FROM + "", hashMap);
    }

    private static void reportValueEvent(Context context, String value) {
        setSubClass(SOURCE_NAME);
        loadVersionName(context);
        Map<String, String> hashMap = new HashMap<String, String>();
        hashMap.put(KEY_VALUE, value);
        sendAction(ACTION_VALUE + "", hashMap);
    }

    private static void sendAction(String action, Map<String, String> hashMap) {
        sendReport("action", action, hashMap);
    }

    private static void sendReport(String key, String value, Map<String, String> hashMap) {
        // Version and action always come first. The map entries follow in HashMap iteration order,
        // which is not fixed between keys.
        String pair = formatPair("version", versionName) + formatPair("action", value);
        if (hashMap != null) {
            Iterator iter = hashMap.entrySet().iterator();
            StringBuffer sb = new StringBuffer();
            sb.append(pair);
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                Object k = entry.getKey();
                Object v = entry.getValue();
                sb.append(formatPair((String) k, (String) v));
            }
            pair = sb.toString();
        }
        try {
            // Encoding to UTF-8 and decoding again gives the same text for well-formed strings.
            // Every Java platform must support UTF-8, so the catch below is not expected to run.
            String info = new String(formatReportInfo(key, pair).getBytes("UTF-8"), "UTF-8");
            Log.d(TAG, info);
        } catch (UnsupportedEncodingException e) {
            SinkLog.w(TAG, "reportInfo error " + e);
        }
    }

    private static String formatPair(String key, String value) {
        return key + KEY_VALUE_SEPARATOR + value + PAIR_SEPARATOR;
    }

    /**
     * A resume with version 3.1 produces
     * "reportType:action|saveType:append|sort:CH_APP|subClass:SmartAirPlay|reportInfo:version=3.1;action=1;value=3;".
     */
    private static String formatReportInfo(String key, String value) {
        return "reportType:" + key
                + "|saveType:append"
                + "|sort:CH_APP"
                + "|subClass:" + subClass
                + "|reportInfo:" + value;
    }
}
