/*
 * Static helpers shared across the sink: screen-size state and scaling from a 1920x1080 design,
 * app and sender identities, url and header formatting, and the signatures of cloud replies.
 * screenWidth and screenHeight are global mutable state, and every scaling and fitting helper
 * reads them, so setScreenSize or getScreenWidth must run before those give real sizes. Sender
 * lookups try the LAN device beans in Session first and fall back to the cloud user beans of
 * PublicCastClient. The signature helpers strip the reply's own "sign" member and hash the
 * remaining text with the reply time and an app credential.
 */
package com.hpplay.sdk.sink.util;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;

import com.hpplay.common2.utils.DeviceUtil;
import com.hpplay.common2.utils.EncryptUtil;
import com.hpplay.sdk.sink.bean.LelinkDeviceBean;
import com.hpplay.sdk.sink.bean.PraDeviceInfo;
import com.hpplay.sdk.sink.bean.cloud.NetCastUserBean;
import com.hpplay.sdk.sink.bean.cloud.WaterMarkBean;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.nativeloader.LibLoader;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.IjkUpgrade;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Shared helpers of the BU: screen size and scaling of the 1920x1080 design, app and source
 * identities, url and map formatting, and the signatures of cloud replies.
 */
public class SinkUtils {
    private static final String TAG = "SinkUtils";
    private static final float DESIGN_WIDTH = 1920f;
    private static final float DESIGN_HEIGHT = 1080f;
    /**
     * Matches a host that starts with a loopback, 10.x, 192.168.x or 172.16 to 172.31 prefix, or
     * that is exactly "localhost".
     */
    private static final Pattern LAN_HOST = Pattern.compile(
            "^(127\\.|10\\.|192\\.168\\.|172\\.(1[6-9]|2[0-9]|3[01])\\.|localhost$).*");
    /**
     * Loaded in this order, each from IjkUpgrade.dirPath as "lib" + name + ".so", e.g.
     * liblbsdl.so.
     */
    private static final String[] IJK_LIBS = {"lbsdl", "lbffmpeg", "lbplayer"};
    /**
     * Becomes true only after all three libraries load in one pass; until then every call tries
     * again.
     */
    private static boolean nativeLoaded;

    /** The API version, e.g. "60028". */
    public static String sdkVersion = String.valueOf(BuildConfig.mVersionInt);
    /** Size of the area the SDK draws in (the screen, or the app's container in outside mode). */
    public static int screenWidth;
    public static int screenHeight;
    /** Measured size of the player activity's root view. */
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;

    // ---- screen and scaling

    /**
     * Reads the display size into screenWidth/screenHeight.
     */
    public static int getScreenWidth(Context context) {
        // Also overwrites the shared size, so a later call replaces a size given to setScreenSize.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        setScreenSize(dm.widthPixels, dm.heightPixels);
        return screenWidth;
    }

    public static void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public static boolean isPortrait() {
        return screenHeight > screenWidth;
    }

    /**
     * Fits the design inside the screen whatever its orientation: the longer side is compared to
     * 1920 and the shorter to 1080, and the smaller factor wins. For 1280x800 that is min(0.667,
     * 0.741) = 0.667. A portrait 1080x1920 screen gives 1. Before any size is set the result is 1,
     * so design sizes pass through unchanged.
     */
    private static float ratio() {
        if (screenWidth <= 0 || screenHeight <= 0) {
            return 1f;
        }
        return Math.min(Math.max(screenWidth, screenHeight) / DESIGN_WIDTH, Math.min(screenWidth, screenHeight) / DESIGN_HEIGHT);
    }

    /** A size of the 1920x1080 design in pixels of the current screen. */
    public static int scaleToScreenInt(int designPx) {
        // For example, on a 1280x720 screen the ratio is 0.667, so a 30 px design size becomes 20.
        return Math.round(designPx * ratio());
    }

    public static int scale(int designPx) {
        return scaleToScreenInt(designPx);
    }

    public static int scaleSize(int designPx) {
        return scaleToScreenInt(designPx);
    }

    /** A percentage of the screen width in pixels. */
    public static int scaleToScreen(float percentOfWidth) {
        // Uses the longer side whatever the orientation, so 50 on a 1080x1920 portrait screen
        // gives 960.
        return Math.round(Math.max(screenWidth, screenHeight) * percentOfWidth / 100f);
    }

    /**
     * The largest size with the video's aspect that fits the screen (with width and height swapped
     * when swapScreen).
     */
    public static int[] calculateDisplaySize(boolean swapScreen, int videoWidth, int videoHeight, OutParameters out) {
        // Swapping fits the video to the screen as it will be after a 90 degree turn.
        int w = swapScreen ? screenHeight : screenWidth;
        int h = swapScreen ? screenWidth : screenHeight;
        // With an unknown video size the whole area is returned.
        if (videoWidth <= 0 || videoHeight <= 0) {
            return new int[]{w, h};
        }
        // Compares the two aspect ratios by cross-multiplying in long, which avoids both division
        // and int overflow. A 2560x1080 video on 1920x1080 has 2764800 > 2073600, so it is wider
        // and fills the width: {1920, 810}. A 640x480 video gives 691200 <= 921600, so it fills
        // the height: {1440, 1080}.
        if ((long) videoWidth * h > (long) videoHeight * w) {
            return new int[]{w, (int) ((long) w * videoHeight / videoWidth)};
        }
        return new int[]{(int) ((long) h * videoWidth / videoHeight), h};
    }

    /**
     * @return the on-screen size of a video, or null when its size is unknown
     */
    public static int[] getDisplaySize(Context context, int videoWidth, int videoHeight, OutParameters out) {
        // Unlike calculateDisplaySize, an unknown video size gives null here rather than the whole
        // screen.
        if (videoWidth <= 0 || videoHeight <= 0) {
            return null;
        }
        return calculateDisplaySize(false, videoWidth, videoHeight, out);
    }

    public static int generateViewId() {
        return View.generateViewId();
    }

    public static void setBackgroundDrawable(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    public static void setBackgroundBitmap(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    public static void setBackgroundBitmap(View view, Bitmap bitmap) {
        view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
    }

    public static boolean isConfirmKey(KeyEvent event) {
        int code = event.getKeyCode();
        return code == KeyEvent.KEYCODE_DPAD_CENTER || code == KeyEvent.KEYCODE_ENTER
                || code == KeyEvent.KEYCODE_NUMPAD_ENTER;
    }

    public static int compareFloat(float a, float b) {
        // Values closer than 1e-6 count as equal, so 0.1f + 0.2f and 0.3f compare as 0. Otherwise
        // the result is -1 or 1, as with a comparator.
        return Math.abs(a - b) < 1e-6f ? 0 : (a < b ? -1 : 1);
    }

    // ---- app identity

    public static Application getApplication() {
        try {
            // Asks the platform for the current Application by reflection, so no Context is
            // needed; any failure is logged and gives null.
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            return null;
        }
    }

    public static String getSdkVersionString() {
        return BuildConfig.mVersion;
    }

    private static PackageInfo packageInfo(Context context) throws Exception {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    public static int getVersionCode(Context context) {
        try {
            // Any failure to read the package, including a null context, is logged and gives 0.
            return packageInfo(context).versionCode;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            // On failure the result is "" rather than null.
            return packageInfo(context).versionName;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            return "";
        }
    }

    /** The app key given to init. */
    public static String getSessionKey() {
        return Session.getInstance().appKey;
    }

    /** The app secret given to init. */
    public static String getUserId() {
        return Session.getInstance().appSecret;
    }

    public static String getAppId() {
        return Session.getInstance().appId;
    }

    /** The app id of the sender with this uid, "" when unknown. */
    public static String getAppId(String sourceUid) {
        // A null uid skips the LAN lookup, but the cloud lookup below still runs with it.
        LelinkDeviceBean device = sourceUid == null ? null : Session.getInstance().deviceBeans.get(sourceUid);
        if (device != null) {
            return device.appID;
        }
        NetCastUserBean user = PublicCastClient.getInstanceFromApplication().getUserBean(sourceUid);
        return user == null ? "" : user.app_id;
    }

    public static String getDeviceId(Context context) {
        return DeviceUtil.getAndroidID(context);
    }

    public static void logDeviceInfo(Context context) {
        SinkLog.i(TAG, "device " + Build.MANUFACTURER + "/" + Build.BRAND + "/" + Build.MODEL + "/" + Build.BOARD
                + " sdk " + Build.VERSION.SDK_INT + " screen " + screenWidth + "x" + screenHeight
                + " app " + context.getPackageName() + " " + getVersionName(context) + " bu " + getSdkVersionString());
    }

    /**
     * Loads the IJK player libraries once they are downloaded.
     */
    public static synchronized boolean loadNativeLibs(Context context) {
        // Only runs while not yet loaded and once the ffmpeg library is present on disk; otherwise
        // it returns the flag as it stands.
        if (!nativeLoaded && LibLoader.isFfmpegExists(context)) {
            boolean all = true;
            for (String lib : IJK_LIBS) {
                // Uses &= rather than &&, so every library is still attempted after one fails, but
                // the flag stays false.
                all &= LibLoader.loadSo(new File(IjkUpgrade.dirPath, "lib" + lib + ".so").getPath(), context, lib);
            }
            nativeLoaded = all;
        }
        return nativeLoaded;
    }

    /**
     * How mirror frames are handled: MirrorPlayer.MIRROR_FRAME_*, chosen by the app's frame
     * callback, its frame type (1001 H264, 1000 YUV, 0 none) and audio mode (2000 PCM, 2001 AAC).
     */
    public static int getFrameHandleType() {
        // Without an app frame callback frames are never handed out, whatever the preferences say.
        if (Session.getInstance().frameCallback == null) {
            return 0;
        }
        int frame = Preference.getInstance().getVideoFrameType();
        boolean aac = Preference.getInstance().getFrameCacheMode() == 2001;
        // H264 gives 1 with PCM and 3 with AAC, YUV gives 2 or 4, and any other frame type gives
        // 0, or 5 when the audio mode is AAC.
        if (frame == 1001) {
            return aac ? 3 : 1;
        }
        if (frame == 1000) {
            return aac ? 4 : 2;
        }
        return aac ? 5 : 0;
    }

    // ---- casts and their sources

    private static String sourceDeviceId(OutParameters out) {
        String id = null;
        LelinkDeviceBean device = out.sourceUid == null ? null : Session.getInstance().deviceBeans.get(out.sourceUid);
        if (device != null) {
            id = device.uuid;
        } else {
            NetCastUserBean user = PublicCastClient.getInstanceFromApplication().getUserBean(out.sourceUid);
            if (user != null) {
                id = user.sdid;
            }
        }
        return TextUtils.isEmpty(id) ? out.sourceID : id;
    }

    /**
     * Gives the same value as getDongleSourceId; both resolve through sourceDeviceId.
     */
    public static String getPhoneSourceId(OutParameters out) {
        return sourceDeviceId(out);
    }

    public static String getDongleSourceId(OutParameters out) {
        return sourceDeviceId(out);
    }

    public static String getVuuid(String sourceUid) {
        // An empty or null uid gives "" without any lookup.
        if (TextUtils.isEmpty(sourceUid)) {
            return "";
        }
        LelinkDeviceBean device = Session.getInstance().deviceBeans.get(sourceUid);
        if (device != null) {
            return device.vuuid;
        }
        NetCastUserBean user = PublicCastClient.getInstanceFromApplication().getUserBean(sourceUid);
        return user == null ? "" : user.vuuid;
    }

    /**
     * The sender's uuid and session for the rights request (RightsManager keys); null when the
     * sender is unknown.
     */
    public static HashMap<String, String> getSourceUuidAndTid(OutParameters out) {
        String uuid = sourceDeviceId(out);
        // No request data is built when even out.sourceID is empty.
        if (TextUtils.isEmpty(uuid)) {
            return null;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("source_uuid", uuid);
        map.put("source_session", getRealOrSessionId(out));
        return map;
    }

    public static String getRealOrSessionId(OutParameters out) {
        // Prefers the real session id and falls back to sessionID when it is null or empty.
        return TextUtils.isEmpty(out.realSessionID) ? out.sessionID : out.realSessionID;
    }

    /** Whether key is out's key, or a key of the same session. */
    public static boolean matchesSession(String key, OutParameters out) {
        if (key == null || out == null) {
            return false;
        }
        // The key matches either exactly, or through the session id that
        // OutParameters.covertSessionID derives from it; an empty derived session never matches.
        String session = OutParameters.covertSessionID(key);
        return key.equals(out.getKey()) || (!TextUtils.isEmpty(session) && session.equals(out.sessionID));
    }

    /** The video and audio of one mirror: same protocol, session and sender. */
    public static boolean isDuplicateParameters(OutParameters a, OutParameters b) {
        // TextUtils.equals treats two nulls as equal, so two parameters that both lack a session
        // id and a source ip still pair up.
        return a != null && b != null && a.protocol == b.protocol && TextUtils.equals(a.sessionID, b.sessionID)
                && TextUtils.equals(a.sourceIp, b.sourceIp);
    }

    public static boolean isMirrorCastType(int castType, int protocol) {
        return castType == Bridge.CASTTYPE_MIRROR;
    }

    /** A url cast known to the cloud (it has a url id). */
    public static boolean isCastUrlCached(OutParameters out) {
        return out != null && out.castType == 1 && !TextUtils.isEmpty(out.urlID);
    }

    /** Media from the sender's own network: a file, or a loopback or private LAN host. */
    public static boolean isLocalUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Absolute paths and file: urls count as local without a host check.
        if (url.startsWith("/") || url.startsWith("file:")) {
            return true;
        }
        String host = Uri.parse(url).getHost();
        return host != null && LAN_HOST.matcher(host).matches();
    }

    /** The sender platform (Bridge.DEVICE_*) named by a sender app id. */
    public static int toDeviceType(String appId) {
        // Lower-cased with Locale.US, so "IOS" matches. The checks run in this order and the first
        // hit wins, so an id containing both "android" and "web" is Android. A null id gives
        // DEVICE_UNKNOWN.
        String id = appId == null ? "" : appId.toLowerCase(Locale.US);
        if (id.contains("android")) {
            return Bridge.DEVICE_ANDROID;
        } else if (id.contains("ios") || id.contains("iphone")) {
            return Bridge.DEVICE_IOS;
        } else if (id.contains("mac")) {
            return Bridge.DEVICE_MAC;
        } else if (id.contains("pc") || id.contains("windows")) {
            return Bridge.DEVICE_PC;
        } else if (id.contains("h5") || id.contains("web")) {
            return Bridge.DEVICE_H5;
        }
        return Bridge.DEVICE_UNKNOWN;
    }

    /**
     * Request headers for a url cast: the sender's User-Agent and the "Name: value" lines it sent.
     */
    public static Map<String, String> getVideoHeaders(Context context, OutParameters out) {
        Map<String, String> headers = new HashMap<>();
        if (!TextUtils.isEmpty(out.userAgent)) {
            headers.put("User-Agent", out.userAgent);
        }
        // The raw header block is decoded as UTF-8 and split on LF or CRLF. Each line splits at
        // its first colon, so values keep any later colons. Lines with no colon, or one at the
        // start, are dropped. A later line with the same name overwrites an earlier one, including
        // the User-Agent put above. "Range: bytes=0-" becomes Range -> "bytes=0-".
        if (out.header != null) {
            for (String line : new String(out.header, Charset.forName("UTF-8")).split("\r?\n")) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                }
            }
        }
        return headers;
    }

    /**
     * The cloud watermark for a cast: entries are mirror, video, audio, photo in that order.
     */
    public static WaterMarkBean.DataEntity.MarkBean getWaterMarkBean(int castType, int mimeType) {
        WaterMarkBean mark = Session.getInstance().waterMark;
        // A missing watermark or entry list gives null, so the caller draws no mark.
        if (mark == null || mark.data == null || mark.data.makes == null) {
            return null;
        }
        // castType 2 takes entry 0 whatever the mime type; otherwise mimeType 102 takes 1, 101
        // takes 2 and every other value takes 3. An index past the end of the list gives null.
        int index = castType == 2 ? 0 : mimeType == 102 ? 1 : mimeType == 101 ? 2 : 3;
        return index < mark.data.makes.size() ? mark.data.makes.get(index) : null;
    }

    /** File name of a downloaded watermark logo. */
    public static String getWaterMarkName(WaterMarkBean.DataEntity.MarkBean mark) {
        // The name is a hash of the logo url, so one url always maps to one file name; no logo
        // gives "".
        return mark == null || TextUtils.isEmpty(mark.logoUrl) ? "" : EncryptUtil.md5EncryData(mark.logoUrl);
    }

    /**
     * ips (mode 2) or MACs without colons (mode 1) of the LAN devices, comma separated.
     */
    public static String joinDeviceInfo(List<PraDeviceInfo> devices, int mode) {
        StringBuilder sb = new StringBuilder();
        // Any mode other than 1 gives ips. A MAC "AA:BB:CC:00:11:22" becomes "AABBCC001122", and
        // entries are joined with commas and no spaces.
        for (PraDeviceInfo info : devices) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(mode == 1 ? removeColons(info.mac) : info.ip);
        }
        return sb.toString();
    }

    // ---- strings and maps

    public static String removeColons(String value) {
        return value == null ? "" : value.replace(":", "");
    }

    public static String urlEncode(String value) {
        try {
            // URLEncoder form-encodes, so "a b&c" becomes "a+b%26c". A null value becomes "", and
            // an encoding failure returns the value unencoded.
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    public static String replaceParam(String key, String value, String url) {
        // Replaces every literal occurrence of key with the encoded value; replaceParam("{id}", "a
        // b", "x?id={id}") gives "x?id=a+b". A null value empties the placeholder.
        return url == null ? null : url.replace(key, value == null ? "" : urlEncode(value));
    }

    /** "k1=v1&k2=v2"; the callers encode the values that need it. */
    public static String mapToQuery(Map<String, ?> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            // Entries appear in the map's own iteration order, and a null value gives "k=".
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(entry.getKey()).append('=')
                        .append(entry.getValue() == null ? "" : entry.getValue().toString());
            }
        }
        return sb.toString();
    }

    public static String mapToJson(Map<String, ?> map) {
        return new JSONObject(map).toString();
    }

    /** value cut to at most maxBytes UTF-8 bytes, without splitting a character. */
    public static String truncateToBytes(String value, int maxBytes) {
        if (value == null) {
            return null;
        }
        Charset utf8 = Charset.forName("UTF-8");
        int end = value.length();
        // Each step re-encodes the whole prefix and drops one char. When that would leave a
        // surrogate pair split, it drops the high surrogate as well. For "a" + U+1F600 (5 bytes)
        // with maxBytes 4, end goes 3 -> 2, the char at 2 is the low surrogate, so end becomes 1
        // and "a" is returned. A maxBytes of 0 yields "".
        while (value.substring(0, end).getBytes(utf8).length > maxBytes) {
            end--;
            if (end > 0 && Character.isLowSurrogate(value.charAt(end))) {
                end--;
            }
        }
        return value.substring(0, end);
    }

    public static String getLineSeparator() {
        return System.getProperty("line.separator");
    }

    public static String parseHexAsDecimal(int value) {
        // For 255 this gives "0xff(255)".
        return "0x" + Integer.toHexString(value) + "(" + value + ")";
    }

    public static String getOptionName(int option) {
        return "option " + parseHexAsDecimal(option);
    }

    public static String getActionName(int action) {
        return "action " + parseHexAsDecimal(action);
    }

    /** Logs the number of live casts at a step of the cast flow. */
    public static void traceSession(String step) {
        Session session = Session.getInstance();
        // Counts the Session's source parameters and its protocol cast sessions at this step.
        SinkLog.i(TAG, "traceSession " + step + " sources: " + session.outParameters.size()
                + " sessions: " + session.protocolParams.castSessions.size());
    }

    // ---- signatures of cloud replies: md5 of the reply time, the reply without its own sign and the app secret

    private static String sign(String stime, String result) {
        // Hashes the reply time, the reply with its sign taken out, and the value of getUserId,
        // concatenated in that order with no separators.
        return EncryptUtil.md5EncryData(stime + unsigned(result) + getUserId());
    }

    /** The reply as it was signed: its "sign" member taken out, with the comma that joined it. */
    private static String unsigned(String result) {
        // The first alternative removes a sign followed by a comma, as in {"a":1,"sign":"x","b":2}
        // -> {"a":1,"b":2}. The second removes a last sign with the comma before it, as in
        // {"a":1,"sign":"x"} -> {"a":1}. Only the first sign member is removed.
        return result.replaceFirst("\"sign\":\"[^\"]*\",|,?\"sign\":\"[^\"]*\"", "");
    }

    public static String getVipAuthInfoSign(Context context, String stime, String result) {
        return sign(stime, result);
    }

    /** The same signature over the reply with the appKey in place of the secret. */
    public static String getVipAuthInfoSignFromList(Context context, String stime, String result) {
        // Same hash input as sign, but it ends with the value of getSessionKey.
        return EncryptUtil.md5EncryData(stime + unsigned(result) + getSessionKey());
    }

    public static String getAuthSign(Context context, String stime, String result) {
        return sign(stime, result);
    }

    public static String getAuthSignCompat(Context context, String stime, String result) {
        // Produces exactly the getVipAuthInfoSignFromList hash.
        return getVipAuthInfoSignFromList(context, stime, result);
    }
}
