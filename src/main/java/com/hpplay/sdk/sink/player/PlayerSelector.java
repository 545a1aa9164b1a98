/*
 * Chooses how received media is played and shown on this device: which numeric player type to use,
 * whether decoded video goes to a GL surface, whether the ffmpeg-backed player is used instead of
 * the system player, and how incoming URLs are rewritten. Each decision runs through the same
 * layered order: a mime or user override from Preference, then the cloud PlayerConfigManager
 * entry, then device checks against Build fields and the Session model and serial values, then a
 * default. Every method is static and holds no state of its own. isIjkMediaPlayer calls
 * normalizeUrl itself, so the OutParameters URL is rewritten before any URL rule is tested.
 */
package com.hpplay.sdk.sink.player;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.hpplay.common2.utils.DeviceUtil;
import com.hpplay.sdk.sink.bean.cloud.PlayerConfigBean;
import com.hpplay.sdk.sink.config.DeviceFeature;
import com.hpplay.sdk.sink.config.PlayerConfigManager;
import com.hpplay.sdk.sink.nativeloader.LibLoader;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.io.File;

public class PlayerSelector {
    private static final String TAG = "PlayerType";

    private static final String CUSTOM_SCHEME = "customscheme://";
    private static final String STREAMING_SCHEME = "streaming://";
    private static final String WCVIDEO_SCHEME = "wcvideo://";
    private static final String WCPLAYERSTREAM_SCHEME = "wcplayerstream://";
    private static final String RTDATA_SCHEME = "RTDATA://";
    private static final String HTTP_SCHEME = "http://";
    private static final String LOCALHOST_IP_SUFFIX = "://127.0.0.1";
    private static final String LOCALHOST_SUFFIX = "://localhost";
    /**
     * Compared with Session.getClientType in isPreferGLSurfaceViewMirror, not with Build.MODEL.
     */
    public static final String TCL_MODEL = "TCL-CN-MS848C-P5";
    public static final String ROWA_MODEL = "ROWA-CN-MS828-UX1600-CUD";
    /**
     * The decoder names are lowercased once at class load, so callers can compare them with
     * equalsIgnoreCase or with a lowercased value via equals, as isIjkMediaPlayer does for
     * DECODER_MTK_AVC.
     */
    public static final String DECODER_MTK_AVC = "omx.mtk.video.decoder.avc".toLowerCase();
    public static final String DECODER_HISI = "OMX.hisi.video.decoder".toLowerCase();
    public static final String DECODER_MS_AVC = "OMX.MS.AVC.Decoder".toLowerCase();
    public static final String DECODER_AMLOGIC_AVC = "OMX.amlogic.avc.decoder".toLowerCase();
    public static final String DECODER_AMLOGIC_AVC_AWESOME = "OMX.amlogic.avc.decoder.awesome".toLowerCase();
    public static final String DECODER_QCOM_AVC = "OMX.qcom.video.decoder.avc".toLowerCase();
    public static final String DECODER_REALTEK = "OMX.realtek.video.dec".toLowerCase();
    public static final String DECODER_RTK = "OMX.RTK.video.decoder".toLowerCase();
    public static final String DECODER_ROCKCHIP_AVC = "OMX.rk.video_decoder.avc".toLowerCase();
    public static final String DECODER_HANTRO = "OMX.hantro.81x0.video.decoder".toLowerCase();
    public static final String DECODER_ACTION = "OMX.Action.Video.Decoder".toLowerCase();
    public static final String DECODER_GOOGLE_PREFIX = "OMX.google.".toLowerCase();
    public static final String DECODER_ALLWINNER_AVC = "OMX.allwinner.video.decoder.avc".toLowerCase();
    /**
     * Aliases that share the values of the constants above.
     */
    public static final String CODEC_ALLWINNER_AVC = DECODER_ALLWINNER_AVC, CODEC_AMLOGIC_AVC_AWESOME = DECODER_AMLOGIC_AVC_AWESOME, DECODER_NO_RECONFIGURE = DECODER_HANTRO;

    /**
     * True only when all four match together: the Session model, Build.MANUFACTURER, the Session
     * serial value equal to DECODER_REALTEK, and API level exactly 19. getPlayerType then returns
     * 34.
     */
    private static boolean isRealtekSunniwell() {
        boolean realtek_sunniwell = false;
        String model = Session.getInstance().getModel();
        String serial = Session.getInstance().getSerialNumber();
        if ("DB2116".equalsIgnoreCase(model)
                && "sunniwell".equalsIgnoreCase(Build.MANUFACTURER)
                && PlayerSelector.DECODER_REALTEK.equalsIgnoreCase(serial)
                && android.os.Build.VERSION.SDK_INT == 19) {
            realtek_sunniwell = true;
            SinkLog.i(TAG, "realtek android 19 sunniwell soft decoder");
        }
        return realtek_sunniwell;
    }

    /**
     * @return player type
     */
    public static int getPlayerType(Context context, OutParameters parameters) {
        // The mime value 101 wins over every override and config below, including the forced
        // player type.
        if (parameters.mimeType == 101) {
            return 35;
        }
        // Only the forced values 1, 3 and 4 are acted on; any other value falls through to the
        // next rule.
        int forcedType = Preference.getInstance().getForcedPlayerType();
        switch (forcedType) {
            case 1:
                SinkLog.i(TAG, "getPlayerType system a ");
                return 31;
            case 3:
                SinkLog.i(TAG, "getPlayerType hisi a ");
                return 55;
            case 4:
                // Forced value 4 returns a native type only if the device supports the native
                // player and the matching library file exists; otherwise the break lets the normal
                // selection run.
                if (DeviceFeature.supportsNativePlayer(context)) {
                    int playerType = getNativeLibPlayerType();
                    if (playerType != -1) {
                        SinkLog.i(TAG, "getPlayerType all winner a ");
                        return playerType;
                    }
                }
                break;
        }


        // A mirror decode mode of 4 chooses 34 before the cloud config is consulted.
        if (4 == Preference.getInstance().getMirrorDecodeMode()) {
            SinkLog.i(TAG, "getPlayerType softdecoder");
            return 34;
        }

        PlayerConfigBean.DataEntity dataEntity = PlayerConfigManager.getInstance().getPlayerConfig();
        if (dataEntity != null) {
            // Only the listed mpt values are accepted from the cloud config; any other value, such
            // as 0 when unset, is ignored and device checks follow.
            switch (dataEntity.mpt) {
                case 31:
                case 34:
                case 41:
                case 42:
                case 55:
                    SinkLog.i(TAG, "getPlayerType s " + dataEntity.mpt);
                    return dataEntity.mpt;
            }
        }

        // Device rules are checked in order and the first match returns, so the native-library
        // probe below is reached only when none apply.
        if (DeviceFeature.isChanghongHisi551()) {
            return 31;
        }
        if ("Hisilicon".equalsIgnoreCase(Build.MANUFACTURER)
                && "V6".equals(Session.getInstance().getModel())) {
            return 31;
        }

        boolean preferSoftDecoder = isRealtekSunniwell();
        if (preferSoftDecoder) {
            return 34;
        }

        if (DeviceFeature.isAllwinnerAwesome19()) {
            return 31;
        }

        // With native support but no library file found, 31 is returned instead of falling back to
        // getMirrorPlayerType; that method is used only when native support is absent.
        if (DeviceFeature.supportsNativePlayer(context)) {
            int playerType = getNativeLibPlayerType();
            if (playerType == -1) {
                return 31;
            } else {
                return playerType;
            }
        } else {
            return getMirrorPlayerType(context);
        }
    }

    /**
     * Checks one library file per API level under the "lib" path from ContextPath: API 19 and up
     * looks only for libhpplayvideo19.so (42), lower levels only for libhpplayvideo.so (41).
     * Returns -1 when that file is absent, which callers treat as no native player.
     */
    private static int getNativeLibPlayerType() {
        int type = -1;
        String libPath;
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            libPath = ContextPath.jointPath(ContextPath.getPath("lib"), "libhpplayvideo19.so");
            if (new File(libPath).exists()) {
                return 42;
            }
        } else {
            libPath = ContextPath.jointPath(ContextPath.getPath("lib"), "libhpplayvideo.so");
            if (new File(libPath).exists()) {
                return 41;
            }
        }
        return type;
    }


    /**
     * Defaults to 31; 55 is possible only on API 23 (M) or lower, when the fixed system library
     * path exists and the device is not the excluded model and serial pair. Above M the result is
     * always 31.
     */
    private static int getMirrorPlayerType(Context context) {
        int type = 31;
        if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            String model = Session.getInstance().getModel();
            String clientName = Session.getInstance().getSerialNumber();
            if (!("hi3751".equalsIgnoreCase(model) && DECODER_HISI.equalsIgnoreCase(clientName))) {
                if (new File("/system/lib/libskyplaymirror.so").exists()) {
                    type = 55;
                }
            }
        }
        return type;
    }

    /**
     * Decides by init rc files, and only below API 21; from 21 on it always returns false. The
     * files are tested in the order sun5i, sun6i, sun7i, sun8i, sun9i, sun4i and the first one
     * that exists decides, so a device with several of them is judged by the earliest.
     */
    public static boolean isAllWinner() {
        if (Build.VERSION.SDK_INT < 21) {
            if (new File("/init.sun5i.rc").exists()) {
                return false;
            } else if (new File("/init.sun6i.rc").exists()) {
                // For this file the result is false only when the firmware prefix is in the list
                // and ro.sw.version is exactly "NULL"; e.g. firmware "v0.85" with version "NULL"
                // gives false, while the same firmware with any other version gives true.
                String firmware = DeviceUtil.getProperty("ro.product.firmware");
                String version = DeviceUtil.getProperty("ro.sw.version");
                //硬解版本列表
                if (firmware.startsWith("v0.1") || firmware.startsWith("v0.2")
                        || firmware.startsWith("v0.42") || firmware.startsWith("v0.4")
                        || firmware.startsWith("v0.8")) {
                    if (version.equals("NULL")) {
                        return false;
                    }
                }
                return true;
            } else if (new File("/init.sun7i.rc").exists()) {
                String firmware = DeviceUtil.getProperty("ro.product.firmware");
                String version = DeviceUtil.getProperty("ro.sw.version");
                // Listed prefixes give false only with version "NULL"; any firmware starting
                // "v4.4" gives false whatever the version; all other firmware gives true.
                if (firmware.startsWith("v1.2") || firmware.startsWith("v1.1")
                        || firmware.startsWith("v1.0") || firmware.startsWith("v0.9")
                        || firmware.startsWith("v0.8") || firmware.startsWith("v0.82")
                        || firmware.startsWith("v0.6") || firmware.startsWith("v0.4")
                        || firmware.startsWith("v0.2")) {
                    if (version.equals("NULL")) {//硬解版本列表
                        return false;
                    }
                } else if (firmware.startsWith("v4.4")) {//硬解版本列表
                    return false;
                }
                return true;
            } else if (new File("/init.sun8i.rc").exists()) {
                return true;
            } else if (new File("/init.sun9i.rc").exists()) {
                return true;
            } else if (new File("/init.sun4i.rc").exists()) {
                return false;
            }
        }
        return false;
    }

    /**
     * @return true使用GLSurface
     */
    private static boolean isPreferGLSurfaceViewSystemPlayer() {
        // Decides only at the device step of isDecoderGLSurface for format 1, after the preference
        // and cloud config have not settled the result.
        String model = Session.getInstance().getModel();
        if ("Konka Android TV 2969".equalsIgnoreCase(model)
                && Build.VERSION.SDK_INT == 19) {
            SinkLog.i(TAG, "isPreferGLSurfaceViewSystemPlayer Konka Android TV 2969");
            return true;
        }
        return false;
    }

    /**
     * @return true使用GLSurface
     */
    private static boolean isPreferGLSurfaceViewIjkPlayer() {
        // Device list for format 2 in isDecoderGLSurface; each entry needs the model and exact API
        // level to match, and the second also needs the manufacturer.
        boolean result = false;
        String model = Session.getInstance().getModel();
        if ("Konka Android TV 2969".equalsIgnoreCase(model)
                && Build.VERSION.SDK_INT == 19) {
            result = true;
            SinkLog.i(TAG, "isPreferGLSurfaceViewIjkPlayer Konka Android TV 2969");
        } else if ("amlogic".equalsIgnoreCase(Build.MANUFACTURER)
                && "L6_H".equalsIgnoreCase(model)
                && Build.VERSION.SDK_INT == 22) {
            result = true;
            SinkLog.i(TAG, "isPreferGLSurfaceViewIjkPlayer L6_H");
        }
        return result;
    }

    /**
     * @return true使用GLSurface
     */
    private static boolean isPreferGLSurfaceViewMirror(Context context) {
        // An if/else chain where the first matching device rule sets true, so rule order only
        // affects which log line appears. Device identity comes from mixed sources: the Session
        // model and serial, Build.MODEL, Build.MANUFACTURER, a system property, and DeviceFeature
        // checks.
        boolean result = false;
        String model = Session.getInstance().getModel();
        String clientName = Session.getInstance().getSerialNumber();
        if (isAllWinner()) {
            SinkLog.i(TAG, "isPreferGLSurfaceViewMirror is all winner");
            result = true;
        } else if (DECODER_ROCKCHIP_AVC.equalsIgnoreCase(clientName)
                && Build.VERSION.SDK_INT == 22) {
            result = true;
        } else if (TextUtils.equals("HZ32E35A", DeviceUtil.getProperty("ro.product.hisense.model"))) {
            result = true;
            SinkLog.i(TAG, "isPreferGLSurfaceViewMirror HZ32E35A");
        } else if (TextUtils.equals("43Q5N", model) && !TextUtils.isEmpty(Build.MANUFACTURER) &&
                Build.MANUFACTURER.toLowerCase().contains("changhong")) {
            result = true;
            SinkLog.i(TAG, "isPreferGLSurfaceViewMirror changhong 43Q5N");
        } else if (DeviceFeature.isChanghongLegacy()) {
            result = true;
            SinkLog.i(TAG, "isPreferGLSurfaceViewMirror is ChangHongMstar648Machine");
        } else if (DeviceFeature.isChanghongZls59()) {
            result = true;
        } else {
            // The client type is looked up only when every earlier rule fails.
            String clientType = Session.getInstance().getClientType(context);
            if (TextUtils.equals(clientType, TCL_MODEL)
                    || TextUtils.equals(clientType, ROWA_MODEL)) {
                result = true;
                SinkLog.i(TAG, "isPreferGLSurfaceViewMirror tcl " + clientType);
            } else if ("Hi3798CV200".equalsIgnoreCase(Build.MODEL)
                    && clientName.toLowerCase().startsWith(DECODER_HISI)) {
                result = true;
                SinkLog.i(TAG, "isPreferGLSurfaceViewMirror  Hi3798CV200 true");
            } else if ("haier".equalsIgnoreCase(Build.MANUFACTURER)
                    && "Haier_T962_4GenS".equalsIgnoreCase(model)
                    && Build.VERSION.SDK_INT == 22) {
                SinkLog.i(TAG, "isPreferGLSurfaceViewMirror Haier_T962_4GenS");
                result = true;
            } else if (DeviceFeature.isChanghong638()) {
                result = true;
                SinkLog.i(TAG, "isPreferGLSurfaceViewMirror changhong 638 on");
            } else if (TextUtils.equals("X4-40C", model) && !TextUtils.isEmpty(Build.MANUFACTURER) &&
                    Build.MANUFACTURER.toLowerCase().contains("mstar semiconductor,inc.")
                    && Build.VERSION.SDK_INT <= 19) {
                result = true;
                SinkLog.i(TAG, "isPreferGLSurfaceViewMirror letv X4-40C");
            } else if ("MiBOX1S".equalsIgnoreCase(model)) {
                result = true;
                SinkLog.i(TAG, "isPreferGLSurfaceView MiBOX1S");
            } else {
                SinkLog.i(TAG, "isPreferGLSurfaceView return false");
            }
        }
        return result;
    }

    /**
     * format picks the rule set: 1 uses the spv cloud field and the system-player device list, 2
     * uses pv and the second list, 3 uses the mirror decode preference, mv and the mirror list.
     * Any other format skips the device lists and reaches the final overrides, which give true
     * unless one of them sets false.
     */
    public static boolean isDecoderGLSurface(Context context, int format, int mime) {
        boolean decoderGLSurface = true;
        // Without GL renderer support the answer is false before any preference is read.
        if (!GlSurfaceRenderer.isSupported()) {
            return false;
        }

        int spv;
        // Format 3 reads the mirror decode mode; every other format, including 1 and 2, reads the
        // video render mode.
        switch (format) {
            case 3:
                spv = Preference.getInstance().getMirrorDecodeMode();
                break;
            default:
                spv = Preference.getInstance().getVideoRenderMode();
                break;
        }
        // 1 forces false and 2 forces true; any other value leaves the choice to the cloud config
        // and device rules.
        switch (spv) {
            case 1:
                return false;
            case 2:
                return true;
        }

        PlayerConfigBean.DataEntity dataEntity = PlayerConfigManager.getInstance().getPlayerConfig();
        if (dataEntity != null) {
            int pv = 0;
            // pv stays 0 for a format other than 1 to 3 or for an unset field, so the switch below
            // ignores it and falls through.
            switch (format) {
                case 1:
                    pv = dataEntity.spv;
                    break;
                case 2:
                    pv = dataEntity.pv;
                    break;
                case 3:
                    pv = dataEntity.mv;
                    break;
            }
            switch (pv) {
                case 1:
                    return false;
                case 2:
                    return true;
            }
        }

        // A device not on the list for its format ends with false here; a listed one still passes
        // through the overrides below.
        switch (format) {
            case 1:
                if (!isPreferGLSurfaceViewSystemPlayer()) {
                    return false;
                }
                break;
            case 2:
                if (!isPreferGLSurfaceViewIjkPlayer()) {
                    return false;
                }
                break;
            case 3:
                if (!isPreferGLSurfaceViewMirror(context)) {
                    return false;
                }
                break;
        }

        // decoderGLSurface starts true, so the first two branches keep true and only stop later
        // branches from setting false; the remaining matches set false.
        String clientName = Session.getInstance().getSerialNumber();
        String model = Session.getInstance().getModel();
        if (Build.VERSION.SDK_INT <= 19 && "hi3751".equalsIgnoreCase(Build.HARDWARE) && clientName.toLowerCase().contains(DECODER_HISI)) {
            decoderGLSurface = true;
            SinkLog.i(TAG, "isDecoderGLSurface hi3751");
        } else if (mime == 104 && model.equalsIgnoreCase("WTV43K1") && Build.MANUFACTURER.contains("Whaley Technology")) {
            decoderGLSurface = true;
            SinkLog.i(TAG, "isDecoderGLSurface Whaley WTV43K1");
        } else if (DECODER_RTK.equalsIgnoreCase(clientName)) {
            decoderGLSurface = false;
            SinkLog.i(TAG, "isDecoderGLSurface RTK");
        } else if ("AOSP on p331".equalsIgnoreCase(model)) {
            decoderGLSurface = false;
            SinkLog.i(TAG, "isDecoderGLSurface AOSP on p331");
        } else if ("ZIDOO_X6 Pro".equalsIgnoreCase(model)) {
            decoderGLSurface = false;
            SinkLog.i(TAG, "isDecoderGLSurface ZIDOO_X6 Pro");
        } else if ("Q0101".equalsIgnoreCase(model)) {
            decoderGLSurface = false;
            SinkLog.i(TAG, "isDecoderGLSurface Q0101");
        }
        return decoderGLSurface;
    }

    public static void normalizeUrl(OutParameters parameters) {
        if (!TextUtils.isEmpty(parameters.url) && !parameters.isAD) {
            if (parameters.url.startsWith(CUSTOM_SCHEME)) {
                parameters.url = parameters.url.replace(CUSTOM_SCHEME, HTTP_SCHEME);
            }

            if (parameters.url.startsWith(STREAMING_SCHEME)) {
                parameters.url = parameters.url.replace(STREAMING_SCHEME, HTTP_SCHEME);
            }

            if (parameters.url.startsWith(WCVIDEO_SCHEME)) {
                parameters.url = parameters.url.replace(WCVIDEO_SCHEME, HTTP_SCHEME);
            }

            if (parameters.url.startsWith(WCPLAYERSTREAM_SCHEME)) {
                parameters.url = parameters.url.replace(WCPLAYERSTREAM_SCHEME, HTTP_SCHEME);
            }
            if (parameters.url.startsWith(RTDATA_SCHEME)) {
                parameters.url = parameters.url.replace(RTDATA_SCHEME, HTTP_SCHEME);
            }
            // The port and path after the host are kept, because only the "://host" text is
            // replaced.
            String hostIP = "://" + parameters.sourceIp;
            if (parameters.url.contains(LOCALHOST_IP_SUFFIX)) {
                parameters.url = parameters.url.replace(LOCALHOST_IP_SUFFIX, hostIP);
            }
            if (parameters.url.contains(LOCALHOST_SUFFIX)) {
                parameters.url = parameters.url.replace(LOCALHOST_SUFFIX, hostIP);
            }
        }
    }

    /**
     * Returns true to use the ffmpeg-backed player and false for the system player. Within the
     * default branch, return ends the choice at once while break keeps the ijkFlag value set so
     * far; both reach the caller with the same value. Has the side effect of normalizing
     * parameters.url.
     */
    public static boolean isIjkMediaPlayer(Context context, OutParameters parameters) {
        boolean ijkFlag = false;
        PlayerSelector.normalizeUrl(parameters);
        // A missing ffmpeg library forces false, ahead of an explicit playerChoice.
        if (!LibLoader.isFfmpegExists(context)) {
            ijkFlag = false;
            SinkLog.i(TAG, "load ijk fail, have to use system player");
        } else if (DeviceFeature.isHi3798Mv310()) {
            ijkFlag = false;
        } else if ((!PlayerRate.isRateSupported() && parameters.playSpeed > 0.0F)) {
            SinkLog.i(TAG, "isIjkMediaPlayer playSpeed: " + parameters.playSpeed);
            ijkFlag = true;
        } else {
            switch (parameters.playerChoice) {
                case 1:
                    ijkFlag = false;
                    SinkLog.w(TAG, "isIjkMediaPlayer playerChoice system");
                    break;
                case 2:
                    ijkFlag = true;
                    SinkLog.w(TAG, "isIjkMediaPlayer playerChoice lebo");
                    break;

                default:
                    // Ads always use the system player in the default branch.
                    if (parameters.isAD) {
                        return false;
                    }

                    // Auth info for this urlID with argument 1 selects true before the local-URL,
                    // preference and cloud rules.
                    if (Session.getInstance().getParser(context).getAuthInfo(parameters.urlID, 1) != null) {
                        SinkLog.i(TAG, "isIjkMediaPlayer aes");
                        return true;
                    }

                    //资源在本地
                    if (SinkUtils.isLocalUrl(parameters.url)){
                        // Local URLs return at once: false on the DeviceFeature.isChanghong638
                        // device, true elsewhere.
                        if(DeviceFeature.isChanghong638()){
                            ijkFlag = false;
                            SinkLog.i(TAG, "isIjkMediaPlayer changhong 638 system player");
                            return ijkFlag;
                        }else{
                            ijkFlag = true;
                            SinkLog.i(TAG, "isIjkMediaPlayer isLocalURL");
                            return ijkFlag;
                        }
                    }
                    
                    // For protocol 2, a URL containing handle_master.m3u8 selects true.
                    if (parameters.protocol == 2 && (parameters.url.contains("handle_master.m3u8"))) {
                        ijkFlag = true;
                        SinkLog.i(TAG, "isIjkMediaPlayer yutube url:" + parameters.url);
                        return ijkFlag;
                    }

                    // Video player mode 1 breaks with ijkFlag still false, skipping every later
                    // rule; mode 2 breaks with true.
                    if (1 == Preference.getInstance().getVideoPlayerMode()) {
                        break;
                    }

                    if (2 == Preference.getInstance().getVideoPlayerMode()) {
                        ijkFlag = true;
                        break;
                    }

                    // Any non-empty header map selects true.
                    if (parameters.headers != null && parameters.headers.size() > 0) {
                        ijkFlag = true;
                        SinkLog.i(TAG, "isIjkMediaPlayer url header");
                        break;
                    }

                    PlayerConfigBean.DataEntity dataEntity = PlayerConfigManager.getInstance().getPlayerConfig();
                    if (dataEntity != null) {
                        // A cloud pt of 1 or 2 decides; any other value falls through to the
                        // device rules.
                        switch (dataEntity.pt) {
                            case 1:
                                return false;
                            case 2:
                                return true;
                        }
                    }

                    Session session = Session.getInstance();
                    String clientName = session.getSerialNumber();
                    String model = session.getModel();
                    SinkLog.i(TAG, "isIjkMediaPlayer codec: " + clientName);
                    // The lowercased serial value is compared by equals, which works only because
                    // DECODER_MTK_AVC is stored in lower case.
                    if (clientName.toLowerCase().equals(DECODER_MTK_AVC) && Build.VERSION.SDK_INT < 21) {
                        ijkFlag = false;
                        SinkLog.i(TAG, "mtk use system player");
                        break;
                    }

                    // This rule sets false but does not break, so a later device rule or isIjkUrl
                    // can still set true.
                    if ("hisense".equalsIgnoreCase(Build.MANUFACTURER)) {
                        ijkFlag = false;
                        SinkLog.i(TAG, "hisense platform");
                    }

                    if ("sharp".equalsIgnoreCase(Build.MANUFACTURER)
                            && "LCD-xxGAE7A".equalsIgnoreCase(model)
                            && parameters.url.contains("iqiyi.com")) {
                        ijkFlag = true;
                        SinkLog.i(TAG, "SHARP LCD-xxGAE7A");
                        break;
                    }

                    if ("phicomm".equalsIgnoreCase(Build.MANUFACTURER) && parameters.url.contains("qq.com")) {
                        ijkFlag = false;
                        SinkLog.i(TAG, "isIjkMediaPlayer phicomm");
                        break;
                    }

                    if("17TV 55i2".equalsIgnoreCase(model)){
                        ijkFlag = true;
                        SinkLog.i(TAG, "isIjkMediaPlayer 17TV 55i2");
                        break;
                    }

                    if ("MiBOX4".equalsIgnoreCase(model)) {
                        ijkFlag = true;
                        return ijkFlag;
                    }

                    if ("Hisilicon".equalsIgnoreCase(Build.MANUFACTURER) &&
                            "EGREAT_A5_CN".equalsIgnoreCase(model) && Build.VERSION.SDK_INT == 22) {
                        ijkFlag = true;
                        SinkLog.i(TAG, "isIjkMediaPlayer EGREAT_A5_CN");
                        break;
                    }

                    if ("WP20E2A".equalsIgnoreCase(model)) {
                        ijkFlag = true;
                        SinkLog.i(TAG, "isIjkMediaPlayer WP20E2A");
                        break;
                    }

                    if ("MiBOX1S".equalsIgnoreCase(model)) {
                        ijkFlag = true;
                        SinkLog.i(TAG, "isIjkMediaPlayer MiBOX1S");
                        break;
                    }

                    if (Build.VERSION.SDK_INT <= 19 && "hi3751".equalsIgnoreCase(Build.HARDWARE)
                            && clientName.toLowerCase().contains(DECODER_HISI)) {
                        ijkFlag = false;
                        SinkLog.i(TAG, "isIjkMediaPlayer hi3751");
                        break;
                    }

                    /*
                     * 下列条件，为特殊url
                     */
                    if(isIjkUrl(parameters.url)){
                        // Reached only when no earlier rule ended the branch; a URL outside
                        // isIjkUrl keeps the current ijkFlag value.
                        ijkFlag = true;
                        SinkLog.i(TAG, "isIjkMediaPlayer ijk");
                    }
                    break;
            }
        }
        return ijkFlag;
    }

    private static boolean isIjkUrl(String url) {
        return url.startsWith("https://") ||
                url.startsWith("rtmp://") ||
                url.startsWith("http://") && (
                        url.contains("acfun.cn") ||
                                url.contains("acgvideo.com") ||
                                url.contains("17sysj.com") ||
                                url.contains("d.pcs.baidu.com") ||
                                url.contains("huya.com") ||
                                url.contains("shortv.cdp.qq.com") ||
                                url.contains(".flv") ||
                                url.contains("piccc.cdn.51touxiang.com")
                ) ||
                url.contains(".concat");
    }
}
