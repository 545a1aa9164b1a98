/*
 * Answers device-specific questions for a cast receiver, such as whether to reconfigure or drop
 * mirror frames, which low-latency, first-frame, decode, audio-usage and volume-stream values to
 * use, and which hardware quirks apply. It answers them by matching Build fields, system and
 * Settings properties, and the Session model, serial number and client type against fixed strings.
 * Many tunable decisions follow one precedence: first a Preference value set through the API, then
 * a PlayerConfigManager bean field where 1 forces on, 2 forces off and 0 falls through, and only
 * then hard-coded device rules, where the first match wins. Shared static state is small:
 * mirrorReconfigureType stays 0 until applyMirrorOptions copies the preference, hisenseEnabled is
 * computed at class load and changed by setHisenseStatus, and b2bState caches the first
 * isB2BHotelMode answer.
 */
package com.hpplay.sdk.sink.config;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.hpplay.common2.utils.DeviceUtil;
import com.hpplay.sdk.sink.bean.cloud.PlayerConfigBean;
import com.hpplay.sdk.sink.player.PlayerSelector;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.BuildConfigSupport;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.ApUtil;
import com.hpplay.sdk.sink.util.DeviceUtils;
import com.hpplay.sdk.sink.util.ReportInfo;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.io.DataOutputStream;

/**
 * Every member is static, so callers use the class directly, and the answers come from global
 * device state rather than from any instance.
 */
public class DeviceFeature {

    private static final String LOG_TAG = "Feature";

    /**
     * Vendor constants are matched against Build.MANUFACTURER, mostly ignoring case. VENDOR_TCL
     * and VENDOR_FFALCON are also searched for inside the model. Model constants are matched
     * against the Session model, except MODEL_LCD_65SUMTCCA, which isLcd65Model compares with
     * Build.MODEL.
     */
    public static final String VENDOR_XIAOMI = "xiaomi";
    public static final String VENDOR_LETV = "letv";
    public static final String PPTV_UPPER = "PPTV";
    public static final String VENDOR_PPTV = "pptv";
    public static final String VENDOR_QUALCOMM = "QUALCOMM";
    public static final String MODEL_Q3051 = "Q3051";
    public static final String MODEL_CE_3326 = "ce-3326";
    public static final String MODEL_VCE_3326 = "vce-3326";
    public static final String MODEL_LCD_SUFOC5A = "LCD_xxSUFOC5A";
    public static final String MODEL_LCD_65SUMTCCA = "Lcd_65sumtcca_b";
    public static final String MODEL_SKYWORTH_HI3751 = "Skyworth Hi3751V60064bit";
    public static final String VENDOR_ALLWINNER = "allwinner";
    public static final String VENDOR_TMALL = "tmall";
    public static final String MODEL_TX6 = "TX6";
    public static final String MODEL_MOLLY = "molly";

    public static final String MODEL_DB2116 = "DB2116";
    public static final String VENDOR_SUNNIWELL = "sunniwell";
    public static final String MODEL_EI65S2A = "EI65S2A";
    public static final String MODEL_L65EA_BOP111A_S = "L65EA-BOP111A-S";
    public static final String MODEL_KONKA_V811 = "KONKA Android TV V811";
    public static final String MODEL_KONKA_551 = "Konka Android TV 551";
    public static final String PRODUCT_PUPPY = "puppy";
    public static final String MODEL_R34A5 = "r34a5";
    public static final String PRODUCT_HACHI = "hachi";
    public static final String MODEL_XGIMI_TV = "XGIMI TV";
    public static final String MODEL_X4_40 = "X4-40";

    /**
     * isObeProduct matches this prefix against Build.PRODUCT case-sensitively, while XGIMI_NAME
     * and MOVIN_NAME are searched for in the upper-cased model.
     */
    public static final String PRODUCT_PREFIX_OBE = "OBE_";
    public static final String XGIMI_NAME = "XGIMI";
    public static final String MOVIN_NAME = "MOVIN";

    public static final String VENDOR_FENGMI = "fengmi";
    public static final String VENDOR_HISENSE = "hisense";
    public static final String VENDOR_SKYWORTHDIGITAL = "skyworthdigital";
    public static final String VENDOR_SKYWORTHDIGITALRT = "skyworthdigitalrt";
    public static final String VENDOR_CHANGHONG = "changhong";
    public static final String VENDOR_TCL = "tcl";
    public static final String VENDOR_FFALCON = "ffalcon";
    public static final String VENDOR_MTK = "mtk";
    public static final String VENDOR_SHARP = "sharp";
    public static final String VENDOR_PHICOMM = "phicomm";
    public static final String VENDOR_AMLOGIC = "amlogic";
    public static final String VENDOR_HISILICON = "Hisilicon";
    public static final String VENDOR_HAIER = "haier";
    public static final String MODEL_BAOFENG_TV = "BAOFENG_TV";
    public static final String VENDOR_FIBERHOME = "Fiberhome";
    public static final String MODEL_HRA962 = "HRA962";
    public static final String MODEL_I71S = "i71S";
    public static final String MODEL_Q2001 = "Q2001";
    public static final String MODEL_MS01K = "MS01K";
    public static final String MODEL_MS01KS = "MS01KS";
    public static final String VENDOR_TELECHIPS = "telechips";
    public static final String VENDOR_HUAWEI = "huawei";
    public static final String MODEL_TCL_MS918 = "TCL-CN-MS918-H8800S-UDM";
    public static final String MODEL_TCL_MS848C = "TCL-CN-MS848C-P8";

    public static final String CHANNEL_LEBO_APK = "leboapk";
    public static final String CHANNEL_FENGXING = "fengxing";
    public static final String CHANNEL_HISENSE = "hisense";
    public static final String CHANNEL_LETV = "letv";
    public static final String CHANNEL_KONKA = "konka";
    public static final String CHANNEL_HUASHU = "huashu";
    public static final String CHANNEL_REPORT_TEST = "reporttest";
    public static final String CHANNEL_YOUKU = "youku";
    public static final String CHANNEL_JYD = "jyd";
    public static final String CHANNEL_ZTE = "zte";
    public static final String CHANNEL_MI = "mi";
    public static final String CHANNEL_MIEX = "miex";
    public static final String CHANNEL_SKYWORTH_BOX = "skyworthbox";
    public static final String CHANNEL_AMLOGIC = "amlogic";
    public static final String CHANNEL_HISI = "hisi";
    public static final String CHANNEL_M202 = "m202";
    public static final String CHANNEL_TCL = "tcl";
    public static final String CHANNEL_TCL968 = "tcl968";
    public static final String CHANNEL_CHANGHONG = "changhong";
    public static final String CHANNEL_YUNCE = "yunce";
    public static final String CHANNEL_HENAN_YOUXIAN = "henanyouxian";
    public static final String CHANNEL_YUNOS = "yunos";
    public static final String CHANNEL_XIAOMI = "xiaomi";
    public static final String CHANNEL_ZTE_PRO = "ztepro";
    public static final String CHANNEL_PPTV = "pptv";
    public static final String CHANNEL_PPTV_BOX = "pptvbox";
    public static final String CHANNEL_HUALU = "hualu";
    public static final String CHANNEL_JCG_H3 = "jcgleboh3";
    public static final String CHANNEL_MGTV = "mgtv";
    public static final String GIMI_NAME = "GIMI";
    public static final String CHANNEL_GUANGQU = "guangqu";
    public static final String CHANNEL_JINSHAN_JINMEI = "jinshanjinmei";
    public static final String CHANNEL_GUANFANG = "guanfang";
    public static final String CHANNEL_SHUMASHIXUN = "shumashixun";
    public static final String PROJECT_TCL = "tcl";

    /**
     * getVolumeType returns 1, 2 and 3 as bare literals equal to these constants, so the literals
     * and these values must be kept equal by hand.
     */
    public static final int VOLUME_TYPE_MUSIC = 1;
    public static final int VOLUME_TYPE_RING = 2;
    public static final int VOLUME_TYPE_DEFAULT = 3;
    /**
     * getMirrorLowlatencyType returns literals equal to these values: 0 leaves the choice to the
     * player, 1 turns low latency on and 2 turns it off.
     */
    public static final int MIRROR_LOW_LATENCY_DEFAULT = 0;
    public static final int MIRROR_LOW_LATENCY_ON = 1;
    public static final int MIRROR_LOW_LATENCY_OFF = 2;
    /**
     * getDecodeType returns literals equal to these, after shifting a bean value of 1, 2 or 3 down
     * by one.
     */
    public static final int DECODE_TYPE_SOFTWARE = 0;
    public static final int DECODE_TYPE_HARDWARE = 1;
    public static final int DECODE_TYPE_4K = 2;
    /**
     * getFirstFrameOptimizeType returns these values. A bean value maps to one less than itself,
     * so bean 4 yields FIRST_FRAME_OPTIMIZE_ALL (3).
     */
    public static final int FIRST_FRAME_OPTIMIZE_NONE = 0;
    public static final int FIRST_FRAME_OPTIMIZE_IDR = 1;
    public static final int FIRST_FRAME_OPTIMIZE_IDR_EOS1 = 2;
    public static final int FIRST_FRAME_OPTIMIZE_ALL = 3;

    /**
     * These spell out the values isMirrorReconfigure switches on for mirrorReconfigureType. The
     * switch itself uses the literals 0, 1 and 2.
     */
    private static final int RECONFIGURE_DEFAULT = 0;
    private static final int RECONFIGURE_OPEN = 1;
    private static final int RECONFIGURE_CLOSE = 2;
    /**
     * getMirrorAudioVideoSync returns 1 only when the preference is exactly 1, and 0 for every
     * other value.
     */
    private static final int AV_SYNC_ENABLE = 1;
    private static final int AV_SYNC_DISABLE = 0;
    private static final int USER_VOLUME_TYPE_NONE = 0;
    private static final int USER_VOLUME_TYPE_MUSIC = 1;
    private static final int USER_VOLUME_TYPE_RING = 2;
    private static final int USER_VOLUME_TYPE_DEFAULT = 3;
    /**
     * Naming of the tri-state convention used by the bean switches below: 1 forces the feature on,
     * 2 forces it off and 0 leaves the decision to device rules.
     */
    private static final int CONFIG_ON = 1;
    private static final int CONFIG_OFF = 2;
    private static final int CONFIG_AUTO = 0;


    /**
     * Read only by isMirrorReconfigure. It stays 0, the device-rule path, until applyMirrorOptions
     * or loadMirrorReconfigureType copies the preference in, so an API setting made before that
     * call is not yet honoured.
     */
    private static int mirrorReconfigureType = 0;

    /**
     * Evaluated once, when the class initializes, through isHisenseOrVidaa, so Preference must be
     * readable at that moment. partnerTvEnabled copies this value at the same time and does not
     * follow later changes made through setHisenseStatus or by direct assignment.
     */
    public static boolean hisenseEnabled = isHisenseOrVidaa();
    /** Hisense (jamdeo) TVs: the screensaver is cancelled before the SDK shows anything. */
    public static boolean partnerTvEnabled = hisenseEnabled;
    /** Whether the audio player broadcasts its state to the host app's package. */
    public static boolean mediaBroadcastEnabled = false;

    // cached B2B detection: -1 not checked yet, 1 B2B, 0 not B2B
    private static int b2bState = -1;

    /**
     * Reads the build-time flag SinkConfig.hisenseMode. It is independent of hisenseEnabled, which
     * is detected at runtime.
     */
    public static boolean isHisenseBuild() {
        return SinkConfig.hisenseMode;
    }


    // returns 1 to enable low latency, 2 to disable it, 0 for the default behaviour
    public static int getMirrorLowlatencyType() {
        int type = 0;
        // The API preference wins first, with its values swapped against the return codes:
        // preference 0 returns 2 (off) and preference 1 returns 1 (on). Any other stored value
        // falls through to the device rules.
        switch (Preference.getInstance().getLowLatencySetting()) {
            case 0:
                SinkLog.i(LOG_TAG, "getMirrorLowlatencyType OFF by api");
                return 2;
            case 1:
                SinkLog.i(LOG_TAG, "getMirrorLowlatencyType ON by api");
                return 1;
        }
        // The serial number is lower-cased and treated as the decoder name for the PlayerSelector
        // prefix tests below, so it must be non-null here.
        String codecName = Session.getInstance().getSerialNumber().toLowerCase();
        if (isChanghongLegacy()) {
            SinkLog.i(LOG_TAG, "getMirrorLowlatencyType is ChangHongMstar648Machine on");
            return 1;
        } else if (VENDOR_HISENSE.equalsIgnoreCase(Build.MANUFACTURER)) {
            String hisifopisupport = SystemPropertiesReader.get("ro.his.tv.hisifopi_support");
            if (codecName.startsWith(PlayerSelector.DECODER_HISI) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M && "1".equals(hisifopisupport)) {
                SinkLog.i(LOG_TAG, "getMirrorLowlatencyType hisi cpu support on");
                return 1;
            } else if (isMtk9652()) {
                SinkLog.i(LOG_TAG, "getMirrorLowlatencyType mtk9652 lowlatency off");
                return 2;
            }
        }
        String model = Session.getInstance().getModel();
        SinkLog.i(LOG_TAG, "getMirrorLowlatencyType  codecName : " + codecName + "  version: " + Build.VERSION.SDK_INT
                + "  model: " + model + "  m: "+Build.MANUFACTURER);
        // Order matters. A VENDOR_HISENSE HiSilicon device on API 22 whose property is not "1"
        // skips the earlier branch, then matches the API-below-26 test here and gets 2 (off)
        // rather than the default 0.
        if (MODEL_MS01K.equalsIgnoreCase(model) || MODEL_MS01KS.equalsIgnoreCase(model)) {
            SinkLog.i(LOG_TAG, "getMirrorLowlatencyType is " + model);
            return 1;
        } else if (codecName.startsWith(PlayerSelector.DECODER_HISI) && Build.VERSION.SDK_INT < 26) {
            SinkLog.i(LOG_TAG, "getMirrorLowlatencyType is hisi ver < 26 off");
            return 2;
        } else if (isChanghong638()) {
            SinkLog.i(LOG_TAG, "getMirrorLowlatencyType changhong 638 on");
            return 1;
        } else if (codecName.startsWith(PlayerSelector.DECODER_MS_AVC)) {
            String mstarModel = SystemPropertiesReader.get("ro.cvte.model");
            if (mstarModel != null && mstarModel.contains("MSD658")) {
                SinkLog.i(LOG_TAG, "getMirrorLowlatencyType cvte658 need off");
                return 2;
            }
        }
        // type is never reassigned, so any device that no rule matched gets
        // MIRROR_LOW_LATENCY_DEFAULT.
        return type;
    }

    /**
     * Returns whether the mirror decoder may be reconfigured in place. The API value stored in
     * mirrorReconfigureType is checked first, then the bean's mr value, and only then the decoder
     * and model rules.
     */
    public static boolean isMirrorReconfigure(Context context) {
        boolean enable;
        switch (mirrorReconfigureType) {
            case 0:
                break;
            case 1:
                SinkLog.i(LOG_TAG, "isMirrorReconfigure reset open by api ");
                return true;
            case 2:
                SinkLog.i(LOG_TAG, "isMirrorReconfigure reset close by api ");
                return false;
        }
        PlayerConfigBean.DataEntity configBean = PlayerConfigManager.getInstance().getConfigBean();
        if (configBean != null) {
            switch (configBean.mr) {
                case 0:
                    break;
                case 1:
                    return true;
                case 2:
                    return false;
            }
        }
        // The device rules start from enabled and only turn it off, so an unknown decoder keeps
        // reconfiguration on.
        enable = true;
        String name = Session.getInstance().getSerialNumber();
        String model = Session.getInstance().getModel();
        // An empty serial number skips every rule below and leaves reconfiguration enabled.
        if (TextUtils.isEmpty(name)) {
            SinkLog.i(LOG_TAG, "isMirrorReconfigure name is empty");
        } else {
            SinkLog.i(LOG_TAG, "isMirrorReconfigure  name : " + name + "  version: " + Build.VERSION.SDK_INT + "  model: " + model + "  m: "+Build.MANUFACTURER);
            name = name.toLowerCase();
            // Disables reconfiguration for MTK decoders on VENDOR_HISENSE, for MS decoders on
            // VENDOR_HISENSE up to API 19, for the exact Amlogic awesome codec below API 21, and
            // for HiSilicon decoders below API 24 or on VENDOR_CHANGHONG at API 26. It also
            // disables it for Amlogic decoders on a fixed list of models and for one further model
            // on any decoder.
            if (((name.startsWith(PlayerSelector.DECODER_MTK_AVC)
                    || (name.startsWith(PlayerSelector.DECODER_MS_AVC) && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT))
                    && VENDOR_HISENSE.equalsIgnoreCase(Build.MANUFACTURER))
                    ||
                    (PlayerSelector.CODEC_AMLOGIC_AVC_AWESOME.equalsIgnoreCase(name) && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                    || (name.startsWith(PlayerSelector.DECODER_HISI) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || (VENDOR_CHANGHONG.equalsIgnoreCase(Build.MANUFACTURER) &&  Build.VERSION.SDK_INT == Build.VERSION_CODES.O)))
                    || (name.startsWith(PlayerSelector.DECODER_AMLOGIC_AVC) && ("MiBOX3S".equalsIgnoreCase(model)
                    || "MiTV4A".equalsIgnoreCase(model) || "MiBOX4".equalsIgnoreCase(model)
                    || "MiBOX4C".equalsIgnoreCase(model) || "AOSP on p331".equalsIgnoreCase(model)))
                    || "17tv 55i2".equalsIgnoreCase(model)){
                enable = false;
            } else if (MODEL_Q3051.equalsIgnoreCase(model)) {
                enable = false;
            } else if (!isChanghongZlm97() && !isMtk5861()) {
                if (name.startsWith(PlayerSelector.DECODER_MS_AVC) && VENDOR_HISENSE.equalsIgnoreCase(Build.MANUFACTURER) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    enable = false;
                } else if (name.startsWith(PlayerSelector.DECODER_MS_AVC) && !TextUtils.isEmpty(Build.MANUFACTURER) && Build.MANUFACTURER.toLowerCase().startsWith(VENDOR_CHANGHONG) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    enable = false;
                } else {
                    // The client type is read only on this late path. A match on MODEL_TCL_MS848C
                    // turns reconfiguration off only for MS decoders.
                    String clientType = Session.getInstance().getClientType(context);
                    if (name.startsWith(PlayerSelector.DECODER_MS_AVC) && !TextUtils.isEmpty(clientType) && TextUtils.equals(clientType, MODEL_TCL_MS848C)) {
                        enable = false;
                    } else if (name.startsWith(PlayerSelector.DECODER_AMLOGIC_AVC)
                            || name.startsWith(PlayerSelector.DECODER_NO_RECONFIGURE) || name.startsWith(PlayerSelector.DECODER_ACTION)
                            || name.startsWith(PlayerSelector.DECODER_RTK) || name.startsWith(PlayerSelector.DECODER_REALTEK)
                            || name.startsWith(PlayerSelector.DECODER_HISI)) {
                        enable = false;
                    }
                }
            }

        }
        return enable;
    }

    /**
     * This must run before isMirrorReconfigure if the API setting is to take effect.
     * loadMirrorReconfigureType does the same work.
     */
    public static void applyMirrorOptions(){
        mirrorReconfigureType = Preference.getInstance().getMirrorReconfigureSetting();
    }

    /**
     * The mirror-drop preference value 1 switches SinkConfig logging, reporting and ReportInfo
     * logging on together, and any other value switches all three off. changePreemptMode only acts
     * while reportEnabled is true.
     */
    public static void applyLogSetting() {
        if (Preference.getInstance().getMirrorDropSetting() == 1) {
            SinkConfig.logEnabled = true;
            SinkConfig.reportEnabled = true;
            ReportInfo.enableLog();
        } else {
            SinkConfig.logEnabled = false;
            SinkConfig.reportEnabled = false;
            ReportInfo.disableLog();
        }
    }

    /**
     * Only the bean's md values 1 and 2 override here. Without an override, frames are dropped by
     * default, and only a few device rules turn dropping off.
     */
    public static boolean isDropMirrorFrame() {
        PlayerConfigBean.DataEntity configBean = PlayerConfigManager.getInstance().getConfigBean();
        if (configBean != null) {
            switch (configBean.md) {
                case 1:
                    return true;
                case 2:
                    return false;
            }
        }
        String name = Session.getInstance().getSerialNumber();
        String model = Session.getInstance().getModel();
        // An empty serial number only logs, then falls out to the default return of true.
        if (TextUtils.isEmpty(name)) {
            SinkLog.i(LOG_TAG, "isDropMirrorFrame name is empty");
        } else if (VENDOR_HISENSE.equalsIgnoreCase(Build.MANUFACTURER) && "HZ55U8AC".equals(model) && name.toLowerCase().startsWith(PlayerSelector.DECODER_HISI)) {
            return false;
        } else if (VENDOR_XIAOMI.equalsIgnoreCase(Build.MANUFACTURER) && name.toLowerCase().startsWith(PlayerSelector.DECODER_MTK_AVC)) {
            return false;
        } else if (MODEL_Q3051.equalsIgnoreCase(model)) {
            return false;
        }
        return true;
    }

    /**
     * Returns how aggressively the first mirror frame is pushed out. Bean mffo values 1 to 4 map
     * to 0 to 3, and anything else falls through to the platform and device rules.
     */
    public static int getFirstFrameOptimizeType() {
        PlayerConfigBean.DataEntity configBean = PlayerConfigManager.getInstance().getConfigBean();
        if (configBean != null) {
            SinkLog.i(LOG_TAG, "getFirstFrameOptimizeType " + configBean.mffo);
            switch (configBean.mffo) {
                case 0:
                    break;
                case 1:
                    return 0;
                case 2:
                    return 1;
                case 3:
                    return 2;
                case 4:
                    return 3;
            }
        }
        // Below API 19 no optimisation applies, and the method returns 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            SinkLog.i(LOG_TAG, "getFirstFrameOptimizeType under 19 non support");
        } else {
            String name = Session.getInstance().getSerialNumber();
            // The two exclusions here apply only to API 19 exactly, one for the exact Amlogic
            // awesome codec and one for an rk30board hardware property, and both end at the final
            // return of 0.
            if (PlayerSelector.CODEC_AMLOGIC_AVC_AWESOME.equalsIgnoreCase(name) && Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                SinkLog.i(LOG_TAG, "getFirstFrameOptimizeType CODEC_AMLOGIC_AWESOME 19 non support");
            } else if ("rk30board".equalsIgnoreCase(SystemPropertiesReader.get("ro.hardware")) && Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                SinkLog.i(LOG_TAG, "getFirstFrameOptimizeType rk30board 19 non support");
            } else {
                String model = Session.getInstance().getModel();
                // One model on VENDOR_XIAOMI at API 23 gets IDR plus EOS handling (2) instead of
                // the full set.
                if ("MiBOX3S".equals(model) && VENDOR_XIAOMI.equalsIgnoreCase(Build.MANUFACTURER) && Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                    SinkLog.i(LOG_TAG, "getFirstFrameOptimizeType MiBOX3S 23 FIRST_FRAME_OPTIMIZE_IDR_EOS1");
                    return 2;
                } else if ("MBOX".equalsIgnoreCase(model) && PlayerSelector.CODEC_ALLWINNER_AVC.equalsIgnoreCase(name) && Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
                    SinkLog.i(LOG_TAG, "T9SMINI(MBOX) CODEC_AMLOGIC_AWESOME 28 no support");
                } else if (PlayerSelector.CODEC_ALLWINNER_AVC.equalsIgnoreCase(name) && VENDOR_SKYWORTHDIGITALRT.equalsIgnoreCase(Build.MANUFACTURER)) {
                    SinkLog.i(LOG_TAG, "getFirstFrameOptimizeType CODEC_ALLWINNER non support");
                } else if (MODEL_Q3051.equalsIgnoreCase(model)) {
                    SinkLog.i(LOG_TAG, "getFirstFrameOptimizeType MODEL_Q3051 non support");
                } else if ("Hi3751V620".equals(SystemPropertiesReader.get("ro.build.TPV.SCALER")) && "ANDROID7.0".equals(SystemPropertiesReader.get("ro.build.TPV.OS"))) {
                    SinkLog.i(LOG_TAG, "getFirstFrameOptimizeType Hi3751V620 non support");
                } else if (isChanghong638()) {
                    SinkLog.i(LOG_TAG, "getFirstFrameOptimizeType chanhong 638 FIRST_FRAME_OPTIMIZE_IDR");
                    return 1;
                } else {
                    // Any API 19+ device that reaches here with no exclusion gets
                    // FIRST_FRAME_OPTIMIZE_ALL.
                    return 3;
                }
            }

        }
        // Reached by every branch that only logs non-support, so all of them mean
        // FIRST_FRAME_OPTIMIZE_NONE.
        return 0;
    }

    /**
     * Without a bean override, frame compensation is on only below API 19.
     */
    public static boolean isFrameCompensation() {
        PlayerConfigBean.DataEntity configBean = PlayerConfigManager.getInstance().getConfigBean();
        if (configBean != null) {
            switch (configBean.mfc) {
                case 0:
                    break;
                case 1:
                    return true;
                case 2:
                    return false;
            }
        }
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
    }

    public static int getPlayerUsageType(OutParameters outParameters) {
        if (outParameters != null && outParameters.protocol == 103 && outParameters.mimeType == 102) {

        }
        // The bean mpu value 1 forces AudioAttributes.USAGE_MEDIA and 2 forces USAGE_UNKNOWN.
        // Anything else continues to the device rules.
        PlayerConfigBean.DataEntity configBean = PlayerConfigManager.getInstance().getConfigBean();
        if (configBean != null) {
            switch (configBean.mpu) {
                case 0:
                    break;
                case 1:
                    return AudioAttributes.USAGE_MEDIA;
                case 2:
                    return AudioAttributes.USAGE_UNKNOWN;
            }
        }
        int usage = AudioAttributes.USAGE_MEDIA;
        String name = Session.getInstance().getSerialNumber();
        String model = Session.getInstance().getModel();
        // An empty serial number or MODEL_Q3051 makes the usage unknown before the decoder test
        // runs.
        if (TextUtils.isEmpty(name)) {
            usage = AudioAttributes.USAGE_UNKNOWN;
        } else if (MODEL_Q3051.equals(model)) {
            usage = AudioAttributes.USAGE_UNKNOWN;
        } else if (!(name.toLowerCase().startsWith(PlayerSelector.CODEC_ALLWINNER_AVC) && ("PX600".equals(model) || "PX510".equals(model)) && VENDOR_HISENSE.equalsIgnoreCase(Build.MANUFACTURER)) &&
                !(name.toLowerCase().startsWith(PlayerSelector.CODEC_ALLWINNER_AVC) && Build.VERSION.SDK_INT < Build.VERSION_CODES.N)) {
            usage = AudioAttributes.USAGE_UNKNOWN;
        }
        return usage;
    }

    /**
     * The Settings.System integer airplay_service_protected defaults to 0 when absent, so only an
     * explicit 1 counts. keepServiceSticky relies on this.
     */
    public static boolean isProtectedEnable(Context context) {
        if (Settings.System.getInt(context.getContentResolver(), "airplay_service_protected", 0) == 1) {
            SinkLog.i(LOG_TAG, "protectedEnable");
            return true;
        } else {
            return false;
        }
    }

    /**
     * outParameters must be non-null. It is dereferenced both when the bean exists and in the
     * device rules.
     */
    public static int getDecodeType(OutParameters outParameters) {
        int decodeType = 0;
        String model = Session.getInstance().getModel();
        PlayerConfigBean.DataEntity configBean = PlayerConfigManager.getInstance().getConfigBean();
        if (configBean != null) {
            int dt = 0;
            // playerChoice selects which bean field to consult: 2 reads ps and 3 reads ms. Other
            // choices leave dt at 0 and fall through.
            switch (outParameters.playerChoice) {
                case 2:
                    dt = configBean.ps;
                    break;
                case 3:
                    dt = configBean.ms;
                    break;
            }
            // The bean value is shifted down by one: 1 gives software (0), 2 gives hardware (1)
            // and 3 gives 4K (2).
            switch (dt) {
                case 0:
                    break;
                case 1:
                    return 0;
                case 2:
                    return 1;
                case 3:
                    return 2;
            }
        }
        // ro.product.device MTK5507 or MTK5508, like an mt5861 device, always gets DECODE_TYPE_4K.
        String productDevice = SystemPropertiesReader.get("ro.product.device");
        if ("MTK5507".equalsIgnoreCase(productDevice) || "MTK5508".equalsIgnoreCase(productDevice)) {
            return 2;
        } else if (isMtk5861()){
            return 2;
        } else if (outParameters.castType == 2
                && "MagicBox1s_Plus".equalsIgnoreCase(model) && outParameters.protocol == 3) {
            return 1;
        } else {
            return decodeType;
        }
    }

    /**
     * Returns a volume stream code where 1 is music, 2 is ring and 3 is default. A non-zero API
     * preference is returned as is, without any range check.
     */
    public static int getVolumeType(Context context) {
        int apiVolumeType = Preference.getInstance().getVolumeTypeSetting();
        if (apiVolumeType != 0) {
            SinkLog.i(LOG_TAG, "getVolumeType api set VolumeType:" + apiVolumeType);
            return apiVolumeType;
        }
        PlayerConfigBean.DataEntity configBean = PlayerConfigManager.getInstance().getConfigBean();
        if (configBean != null) {
            // Bean vt values 1 to 3 are returned directly, and 0 or any other value falls through
            // to the device list.
            switch (configBean.vt) {
                case 0:
                    break;
                case 1:
                case 2:
                case 3:
                    return configBean.vt;
            }
        }
        int volumeType;
        String model = Session.getInstance().getModel();
        SinkLog.i(LOG_TAG, "getVolumeType  model:" + model + " mf:" + Build.MANUFACTURER);
        // The first matching device rule wins. A VENDOR_XIAOMI manufacturer gets music except on
        // API 23, where it continues down the list and can still match a model rule.
        if (!TextUtils.isEmpty(Build.MANUFACTURER) && Build.MANUFACTURER.toLowerCase().startsWith(VENDOR_XIAOMI)&& Build.VERSION.SDK_INT != Build.VERSION_CODES.M) {
            volumeType = 1;
        } else if (isTclDevice(context)) {
            volumeType = 1;
        } else if (!TextUtils.isEmpty(Build.MANUFACTURER) && Build.MANUFACTURER.toLowerCase().startsWith(VENDOR_CHANGHONG)) {
            volumeType = 1;
        } else if (isLetv()) {
            volumeType = 1;
        } else if (VENDOR_TMALL.equalsIgnoreCase(Build.MANUFACTURER)) {
            volumeType = 1;
        } else if ("q201".equalsIgnoreCase(model)) {
            volumeType = 1;
        } else if (!TextUtils.isEmpty(Build.MANUFACTURER) && Build.MANUFACTURER.toLowerCase().startsWith(VENDOR_SKYWORTHDIGITAL)
                && (MODEL_Q2001.equalsIgnoreCase(model) || "MA001".equalsIgnoreCase(model) || "Q0101".equalsIgnoreCase(model))) {
            volumeType = 1;
        } else if (!TextUtils.isEmpty(Build.MANUFACTURER) && Build.MANUFACTURER.toLowerCase().startsWith(VENDOR_ALLWINNER) && "INPHIC_I9H".equalsIgnoreCase(model)) {
            volumeType = 1;
        } else if ("mibox3s".equalsIgnoreCase(model)) {
            volumeType = 1;
        } else if ("we30c".equalsIgnoreCase(model)) {
            volumeType = 1;
        } else if ("LC-xxBEL7H".equalsIgnoreCase(model)) {
            volumeType = 1;
        } else if ("65OLED873_96".equalsIgnoreCase(model)) {
            volumeType = 1;
        } else if (model.contains(MODEL_BAOFENG_TV)) {
            volumeType = 1;
        } else if ("MiTV3S-43".equalsIgnoreCase(model)) {
            volumeType = 1;
        } else if (MODEL_EI65S2A.equalsIgnoreCase(model)) {
            volumeType = 1;
        } else if (MODEL_L65EA_BOP111A_S.equalsIgnoreCase(model)) {
            volumeType = 1;
        } else if ("Sony".equalsIgnoreCase(Build.MANUFACTURER)) {
            volumeType = 1;
        } else if (Build.MANUFACTURER.contains(VENDOR_HAIER) || Build.MANUFACTURER.contains(MODEL_HRA962)) {
            volumeType = 1;
        } else if (MODEL_XGIMI_TV.toLowerCase().equalsIgnoreCase(model) || "Xgimi".toLowerCase().equalsIgnoreCase(Build.BRAND)) {
            volumeType = 1;
        } else if (MODEL_KONKA_V811.toLowerCase().equalsIgnoreCase(model) || MODEL_KONKA_551.toLowerCase().equalsIgnoreCase(model)) {
            volumeType = 1;
        } else if (VENDOR_TELECHIPS.equals(Build.MANUFACTURER)) {
            volumeType = 1;
        } else if ("KONKA Android TV V810".equalsIgnoreCase(model)) {
            volumeType = 1;
        } else if (MODEL_R34A5.equalsIgnoreCase(SystemPropertiesReader.get("ro.build.product"))) {
            SinkLog.i(LOG_TAG, "cetv r34a5 voulume use volume_music");
            volumeType = 1;
        } else if (isHi3798Mv310()) {
            volumeType = 1;
        } else if ((Session.getInstance().getSerialNumber().toLowerCase().startsWith(PlayerSelector.DECODER_HISI)) && Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains(VENDOR_HUAWEI)) {
            volumeType = 1;
        } else if (Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains(VENDOR_PPTV)) {
            volumeType = 1;
        } else if (isObeProduct()) {
            volumeType = 1;
        } else if (Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains(VENDOR_FENGMI)) {
            volumeType = 1;
        } else if (isSharpLcdModel()) {
            volumeType = 2;
        } else {
            volumeType = 3;
        }
        return volumeType;
    }

    public static boolean isQualcomm(){
        // Both sides are lower-cased, so the manufacturer only has to contain the vendor word in
        // any case.
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains(VENDOR_QUALCOMM.toLowerCase());
    }

    /**
     * This uses the Session model and calls equalsIgnoreCase on it, so that model must be
     * non-null.
     */
    public static boolean isSharpLcdModel() {
        boolean enable = false;
        String model = Session.getInstance().getModel();
        if (isSharpManufacturer() && model.equalsIgnoreCase(MODEL_LCD_SUFOC5A)) {
            enable = true;
        }
        return enable;
    }

    /**
     * Unlike isSharpLcdModel, this compares the raw Build.MODEL rather than the Session model.
     */
    public static boolean isLcd65Model() {
        boolean enable = false;
        String model = Build.MODEL;
        if (isSharpManufacturer() && model.equalsIgnoreCase(MODEL_LCD_65SUMTCCA)) {
            enable = true;
        }
        return enable;
    }

    /**
     * True only when BuildConfigSupport's free-mode feature value is exactly 1.
     */
    public static boolean isUpgradeFlagSet() {
        if (BuildConfigSupport.getFeatureIsFreeMode() == 1) {
            return true;
        }
        return false;
    }

    /**
     * setGpuGovernor acts only when this value is non-zero.
     */
    public static int getUpgradeValue() {
        return BuildConfigSupport.getFeatureIsConference();
    }

    /**
     * A client type equal to MODEL_TCL_MS918, a Gimi CC unit or the API-19 allwinner awesome codec
     * each select the lower resolution.
     */
    public static boolean isUserLowerPix(Context context) {
        String clientType = Session.getInstance().getClientType(context);
        if (TextUtils.equals(clientType, MODEL_TCL_MS918)) {
            SinkLog.i(LOG_TAG, "isUserLowerPix tcl " + clientType);
            return true;
        } else if (isGimiCc() || isAllwinnerAwesome19()) {
            return true;
        }
        return false;
    }

    /**
     * isGimiCc is checked first, so a device that would also match the second rule still gets 60.
     * Any other device gets 0.
     */
    public static int getForbiddenCastStatus() {
        int temp = 0;

        if (isGimiCc()) {
            temp = 60;
        } else if (isMtk5861() || Session.getInstance().getModel().equalsIgnoreCase(MODEL_SKYWORTH_HI3751)) {
            temp = 30;
        }
        return temp;
    }

    /**
     * Writes the render mode to mstar.render.planar only on Gimi CC units. It catches Exception
     * and then Throwable, so no failure from the property write reaches the caller.
     */
    public static void setMstarRenderModel(int renderModel) {
        if (isGimiCc()) {
            SinkLog.i(LOG_TAG, "setMstarRenderModel " + renderModel);
            try {
                DeviceUtils.setSystemProperty("mstar.render.planar", renderModel);
            } catch (Exception e) {
                SinkLog.w(LOG_TAG, e);
            } catch (Throwable e) {
                SinkLog.w(LOG_TAG, e);
            }
        }
    }

    /**
     * dream_state defaults to -1 when absent, so only 1 reports dreaming. A read failure is logged
     * and treated as not dreaming.
     */
    public static boolean isScreenSaverDreaming(Context context) {
        if (isHisenseOrVidaa()) {
            try {
                int value = Settings.System.getInt(context.getContentResolver(), "dream_state", -1);
                SinkLog.i(LOG_TAG, "isHisenseSceenSaveDreaming value: " + value);
                return value == 1;
            } catch (Exception e) {
                SinkLog.w(LOG_TAG, e);
            }

        }
        return false;
    }

    public static boolean isHisenseManufacturer() {
        return VENDOR_HISENSE.equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * The bean spl value overrides. Otherwise the system player loops for every model except three
     * listed ones.
     */
    public static boolean isSystemPlayerLooping() {
        PlayerConfigBean.DataEntity configBean = PlayerConfigManager.getInstance().getConfigBean();
        if (configBean != null) {
            switch (configBean.spl) {
                case 0:
                    break;
                case 1:
                    return true;
                case 2:
                    return false;
            }
        }
        boolean isSystemPlayer = true;
        String model = Session.getInstance().getModel();
        if ("M330".equalsIgnoreCase(model)) {
            isSystemPlayer = false;
        } else if ("ZIDOO_X6 Pro".equalsIgnoreCase(model)) {
            isSystemPlayer = false;
        } else if ("BRAVIA 4K GB ATV3".equalsIgnoreCase(model)) {
            isSystemPlayer = false;
        } else {
            SinkLog.i(LOG_TAG, "isSystemPlayerLooping model:" + model);
        }
        return isSystemPlayer;
    }

    /**
     * Any non-empty client type counts as this vendor. It is checked last, after the manufacturer,
     * model and one exact model string. The model is lower-cased before its emptiness check, so it
     * must be non-null.
     */
    public static boolean isTclDevice(Context context) {
        String model = Session.getInstance().getModel();
        if (!TextUtils.isEmpty(Build.MANUFACTURER)
                && (Build.MANUFACTURER.toLowerCase().contains(VENDOR_TCL) || model.toLowerCase().contains(VENDOR_FFALCON))) {
            return true;
        } else if (!TextUtils.isEmpty(model)
                && (model.toLowerCase().contains(VENDOR_TCL) || model.toLowerCase().contains(VENDOR_FFALCON))) {
            return true;
        } else if ("UO-CN-T920-T1".equalsIgnoreCase(model)) {
            return true;
        } else {
            String clientType = Session.getInstance().getClientType(context);
            if (!TextUtils.isEmpty(clientType)) {
                SinkLog.i(LOG_TAG, "isTCLDevice clientType:" + clientType);
                return true;
            }
        }
        return false;
    }

    /**
     * This requires the isChanghong manufacturer and a ro.build.firmwaretag starting with
     * zlm75his, in any case. A missing tag means false.
     */
    private static boolean isChanghongMtk5510() {
        boolean was = false;
        if (isChanghong()) {
            String tag = SystemPropertiesReader.get("ro.build.firmwaretag");
            if (tag != null && tag.toLowerCase().startsWith("zlm75his")) {
                was = true;
                SinkLog.i(LOG_TAG, "changhong mtk5510");
            }
        }
        return was;
    }

    public static boolean isChanghongHisi551() {
        boolean was = false;
        if (isChanghong()) {
            String tag = SystemPropertiesReader.get("ro.build.firmwaretag");
            if (tag != null && tag.toLowerCase().startsWith("zlh74gi")) {
                was = true;
                SinkLog.i(LOG_TAG, "changhong hisi551");
            }
        }
        return was;
    }

    /**
     * This tests only the firmware tag and no manufacturer. isChanghongLegacy adds the
     * manufacturer check.
     */
    private static boolean isChanghongZls73() {
        boolean was = false;
        String tag = SystemPropertiesReader.get("ro.build.firmwaretag");
        if (tag != null && tag.toLowerCase().startsWith("zls73gih")) {
            was = true;
        }
        return was;
    }

    /**
     * All three must hold: an isChanghong-style manufacturer, API below 21 and a zls73gih firmware
     * tag.
     */
    public static boolean isChanghongLegacy() {
        return !TextUtils.isEmpty(Build.MANUFACTURER) && Build.MANUFACTURER.toLowerCase().startsWith(VENDOR_CHANGHONG)
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && isChanghongZls73();
    }

    /**
     * Reads ro.product.series through DeviceUtil.getProperty rather than SystemPropertiesReader.
     * The comparison ignores case.
     */
    public static boolean isMtk9652() {
        String verson = DeviceUtil.getProperty("ro.product.series");
        return "MTK9652".equalsIgnoreCase(verson);
    }

    /**
     * The same pattern as isChanghong plus a zls59gi firmware tag prefix, with the manufacturer
     * test written inline.
     */
    public static boolean isChanghongZls59() {
        if (!TextUtils.isEmpty(Build.MANUFACTURER) && Build.MANUFACTURER.toLowerCase().startsWith(VENDOR_CHANGHONG)) {
            String tag = SystemPropertiesReader.get("ro.build.firmwaretag");
            if (tag != null && tag.toLowerCase().startsWith("zls59gi")) {
                return true;
            }
        }
        return false;
    }

    /**
     * isMirrorReconfigure uses this to skip its later decoder prefix list.
     */
    public static boolean isChanghongZlm97() {
        boolean was = false;
        if (isChanghong()) {
            String tag = SystemPropertiesReader.get("ro.build.firmwaretag");
            if (tag != null && tag.toLowerCase().startsWith("zlm97gi")) {
                was = true;
                SinkLog.i(LOG_TAG, "changhong zlm97gi");
            }
        }
        return was;
    }

    public static boolean isLetv() {
        boolean result = false;
        if (VENDOR_LETV.equalsIgnoreCase(Build.MANUFACTURER)) {
            result = true;
            SinkLog.i(LOG_TAG, "isLETV " + result);
        }
        return result;
    }

    /**
     * Applies only when Session.protocolParams.devices is empty and the app is not in the
     * foreground. In that state, a mtk5510 board or an isHisenseOrVidaa device makes audio
     * playback wait.
     */
    public static boolean isAudioPlayWaitActivity(Context context) {
        boolean was = false;
        if (Session.getInstance().protocolParams.devices.size() <= 0 && !DeviceUtils.isAppInForeground(context)) {
            if (isChanghongMtk5510()) {
                was = true;
                SinkLog.i(LOG_TAG, "isAudioPlayWaitActivity ch " + was);
            } else if (isHisenseOrVidaa()) {
                was = true;
                SinkLog.i(LOG_TAG, "isAudioPlayWaitActivity hisense " + was);
            }
        }
        return was;
    }

    /**
     * True when the active package contains one of four fixed package names. Errors while reading
     * the active package are logged and give false.
     */
    public static boolean isMusicPlayDelay(Context context) {
        if (isChanghong()) {
            try {
                String pkm = DeviceUtils.getActivePackageName(context);
                if (pkm != null && (pkm.contains("com.changhong.mmp.imageplayer")
                        || pkm.contains("com.changhong.tvos.dtv")
                        || pkm.contains("com.changhong.tvap.atv.activity")
                        || pkm.contains("com.changhong.mmp.fileexplorer"))) {
                    SinkLog.i(LOG_TAG, "isMusicPlayDelay delay:" + pkm);
                    return true;
                }
            } catch (Exception e) {
                SinkLog.w(LOG_TAG, e);
            }
        }
        return false;
    }

    /**
     * This is a prefix test on the lower-cased manufacturer, so any manufacturer beginning with
     * the vendor word matches.
     */
    public static boolean isChanghong() {
        return !TextUtils.isEmpty(Build.MANUFACTURER) && Build.MANUFACTURER.toLowerCase().startsWith(VENDOR_CHANGHONG);
    }

    /**
     * No manufacturer check is made. Any build whose firmware tag starts with zls58gi matches.
     */
    public static boolean isChanghong638() {
        boolean result = false;
        String tag = SystemPropertiesReader.get("ro.build.firmwaretag");
        if (tag != null && tag.toLowerCase().startsWith("zls58gi")) {
            result = true;
            SinkLog.i(LOG_TAG, "isChangHong638");
        }
        return result;
    }

    /**
     * Does nothing unless reporting was enabled by applyLogSetting. getInt without a default
     * throws when the setting is absent, and that exception is caught and logged, so the preempt
     * modes stay unchanged.
     */
    public static void changePreemptMode(Context context) {
        if (SinkConfig.reportEnabled) {
            try {
                int value = Settings.System.getInt(context.getContentResolver(), "persist.push_authorization");
                // Value 1 sets mode 2 and value 0 sets mode 0, each for both keys 100 and 101. Any
                // other value changes nothing.
                if (value == 1) {
                    SinkLog.i(LOG_TAG, "changeCHPreemptModel open");
                    Preference.getInstance().setPreemptMode(2, 100);
                    Preference.getInstance().setPreemptMode(2, 101);
                } else if (value == 0) {
                    SinkLog.i(LOG_TAG, "changeCHPreemptModel close");
                    Preference.getInstance().setPreemptMode(0, 100);
                    Preference.getInstance().setPreemptMode(0, 101);
                }
            } catch (Exception e) {
                SinkLog.w(LOG_TAG, e);
            }
        }
    }

    /**
     * && binds tighter than ||, so the three alternatives are: a VENDOR_HISENSE manufacturer, one
     * specific Build.BRAND together with a non-empty ro.product.vidaa.version, or the API Hisense
     * preference set to 1.
     */
    public static boolean isHisenseOrVidaa() {
        return VENDOR_HISENSE.equalsIgnoreCase(Build.MANUFACTURER)
                || "Panasonic".equals(Build.BRAND) && !TextUtils.isEmpty(SystemPropertiesReader.get("ro.product.vidaa.version"))
                || Preference.getInstance().getHisenseSetting() == 1;
    }


    /**
     * This only updates hisenseEnabled. partnerTvEnabled keeps the value it took at class load.
     */
    public static void setHisenseStatus(boolean enabled) {
        SinkLog.i(LOG_TAG, "setHisense status:" + enabled);
        if (hisenseEnabled != enabled) {
            hisenseEnabled = enabled;
        }
    }

    /**
     * Returns 1 while an isHisenseOrVidaa device reports sys.jamdeo.tv.scanning as "true".
     * Otherwise, on any device, it returns 3 when Bridge.checkCastReady is not 200 and 0 when it
     * is.
     */
    public static int getForbiddenCastStatusCode() {
        if (isHisenseOrVidaa()) {
            String scan = DeviceUtil.getProperty("sys.jamdeo.tv.scanning");
            SinkLog.i(LOG_TAG, "forbiddenCast scanning:" + scan);
            if (!TextUtils.isEmpty(scan) && "true".equals(scan)) {
                return 1;
            }
        }

        if (Bridge.checkCastReady() != 200) {
            return 3;
        } else {
            return 0;
        }
    }

    /**
     * Only types 1 and 2 have toast strings. Any other type, including 0 and 3, yields the empty
     * string.
     */
    public static String getForbiddenToast(int fType) {
        String toast = "";
        switch (fType) {
            case 1:
                toast = Resource.getString("hisense_forbidden_toast");
                break;
            case 2:
                toast = Resource.getString("hisense_forbidden_toast_2");
                break;
        }
        return toast;
    }

    /**
     * Reads the provisioned flag from the Secure table with a default of 1. Only an explicit 0,
     * meaning setup is not finished, filters the cast.
     */
    public static boolean isBootNavigationFiltered(Context context) {
        if (isHisenseOrVidaa()) {
            int isFinished = Settings.Secure.getInt(context.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
            SinkLog.i(LOG_TAG, "isBootNavigation filter cast:" + (isFinished == 0));
            return isFinished == 0;
        }
        return false;
    }


    /**
     * The system property is read on every call, so this answer can change while the app runs. It
     * also drives useLongRestartDelay and isLayerDialogForced.
     */
    public static boolean isHisenseBox() {
        if (isHisenseOrVidaa()) {
            String tvBoxStatus = DeviceUtil.getProperty("sys.tvbox.state");
            SinkLog.i(LOG_TAG, "isTVBox tvBoxStatus:" + tvBoxStatus);
            return "1".equals(tvBoxStatus);
        }
        return false;
    }


    /**
     * True only when sys.wifi.fake_standby.mode equals "true", ignoring case.
     */
    public static boolean isHisenseBoxV2() {
        if (isHisenseOrVidaa()) {
            String fakeStandbyMode = DeviceUtil.getProperty("sys.wifi.fake_standby.mode");
            SinkLog.i(LOG_TAG, "isFakeStandbyMode fakeStandbyMode:" + fakeStandbyMode);
            return "true".equalsIgnoreCase(fakeStandbyMode);
        }
        return false;
    }

    public static int getAdvertisementInterval() {
        String name = Session.getInstance().getSerialNumber();
        String model = Session.getInstance().getModel();
        SinkLog.i(LOG_TAG, "isSendAdvertisement");
        int res = 0;
        // Returns 15 only for the exact CODEC_ALLWINNER_AVC decoder on VENDOR_SKYWORTHDIGITALRT
        // with model MODEL_Q2001. Every other device uses the stored preference.
        if (PlayerSelector.CODEC_ALLWINNER_AVC.equalsIgnoreCase(name)
                && VENDOR_SKYWORTHDIGITALRT.equalsIgnoreCase(Build.MANUFACTURER) && MODEL_Q2001.equals(model)) {
            SinkLog.i(LOG_TAG, "isSendAdvertisement Q2001 send ssdp Advertisement every 15s");
            res = 15;
        } else {
            res = Preference.getInstance().getAdvertisementInterval();
        }
        return res;
    }

    /**
     * Both the model and the host package must match exactly. Either alone is not enough.
     */
    public static boolean isEvizen(Context context) {
        String packageName = context.getPackageName();
        String model = Session.getInstance().getModel();
        SinkLog.i(LOG_TAG, "isEvizen packageName:" + packageName + " model:" + model);
        return "PPR03A".equals(model) && "com.evizen.projection".equals(packageName);
    }

    /**
     * The result is computed once and cached in b2bState, so later changes to the properties are
     * not seen while the class stays loaded.
     */
    public static boolean isB2BHotelMode(Context context) {
        if (b2bState == 1) {
            return true;
        } else if (b2bState == 0) {
            return false;
        }
        String hotelMenuMode = DeviceUtil.getProperty("persist.sys.hotel_menu_mode");
        // The switch value is lower-cased before comparison. For example, hotel_menu_mode "1" with
        // the switch set to "OFF" becomes "off", gives true, and caches 1.
        String multiScreenSwitch = DeviceUtil.getProperty("persist.B2B.multiscreen.switch").toLowerCase();
        boolean isB2B = "1".equals(hotelMenuMode)
                && ("off".equals(multiScreenSwitch) || TextUtils.isEmpty(multiScreenSwitch));
        SinkLog.i(LOG_TAG, "persist.sys.hotel_menu_mode: " + hotelMenuMode);
        SinkLog.i(LOG_TAG, "persist.B2B.multiscreen.switch: " + multiScreenSwitch);
        SinkLog.i(LOG_TAG, "isB2B: " + isB2B);
        b2bState = isB2B ? 1 : 0;
        return isB2B;
    }

    /**
     * Any non-empty ro.B2B.product.name counts, whatever its value.
     */
    public static boolean isHisenseShangxian() {
        boolean ret = false;
        String shangxian = DeviceUtil.getProperty("ro.B2B.product.name");
        if (!TextUtils.isEmpty(shangxian)) {
            ret = true;
        }
        SinkLog.i(LOG_TAG, "isHisenseShangxian ret: " + ret);
        return ret;
    }

    /**
     * This requires isGimi and an xgimi.product.name that contains bennet in any case.
     */
    public static boolean isGimiCc() {
        if (isGimi()) {
            String name = DeviceUtil.getProperty("xgimi.product.name");
            SinkLog.i(LOG_TAG, "isGIMICC " + name);
            if (!TextUtils.isEmpty(name) && name.toLowerCase().contains("bennet")) {
                return true;
            }
        }
        return false;
    }

    /**
     * All three must hold: a manufacturer containing softwinner, a decoder equal to
     * CODEC_ALLWINNER_AVC ignoring case, and API 19 exactly.
     */
    public static boolean isAllwinnerAwesome19() {
        String codec = Session.getInstance().getSerialNumber();
        String mf = Build.MANUFACTURER;
        if (!TextUtils.isEmpty(mf) && mf.toLowerCase().contains("softwinner") && PlayerSelector.CODEC_ALLWINNER_AVC.equalsIgnoreCase(codec) && Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            return true;
        }
        return false;
    }




    /**
     * A null context gives false before any lookup. A matching model counts as new only when the
     * music stream's maximum volume is exactly 100.
     */
    public static boolean isNewGimi(Context context) {
        if (context == null) {
            SinkLog.w(LOG_TAG, "isNewGIMI,value is null");
            return false;
        }
        String model = Session.getInstance().getModel();
        if (!TextUtils.isEmpty(model) && (model.toUpperCase().contains(XGIMI_NAME) || model.toUpperCase().contains(MOVIN_NAME))) {
            AudioManager am = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            if (am != null && am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) == 100) {
                SinkLog.i(LOG_TAG, "isNewGIMI true,max volume is 100");
                return true;
            }
        }

        return false;
    }

    /**
     * Matches the upper-cased Session model containing XGIMI_NAME or MOVIN_NAME. An empty model
     * gives false.
     */
    public static boolean isGimi() {
        boolean isGIMI = false;
        String model = Session.getInstance().getModel();
        if (!TextUtils.isEmpty(model) && (model.toUpperCase().contains(XGIMI_NAME) || model.toUpperCase().contains(MOVIN_NAME))) {
            isGIMI = true;
            SinkLog.i(LOG_TAG, "isGIMI " + isGIMI);
        }
        return isGIMI;
    }


    /**
     * Both the manufacturer and the Session model are compared ignoring case.
     */
    public static boolean isMtk5861() {
        String model = Session.getInstance().getModel();
        return VENDOR_MTK.equalsIgnoreCase(Build.MANUFACTURER)
                && "mt5861".equalsIgnoreCase(model);
    }

    /**
     * The puppy test on Build.PRODUCT is case-sensitive, while hachi is matched in lower case
     * against the product, the manufacturer and the model.
     */
    public static boolean isPuppyProduct() {
        String model = Session.getInstance().getModel();
        if (Build.PRODUCT.contains(PRODUCT_PUPPY)) {
            return true;
        } else if (Build.PRODUCT.toLowerCase().contains(PRODUCT_HACHI) || Build.MANUFACTURER.toLowerCase().contains(PRODUCT_HACHI)
                || model.toLowerCase().contains(PRODUCT_HACHI)) {
            SinkLog.i(LOG_TAG, "isPuppyProduct return true");
            return true;
        } else {
            return false;
        }

    }


    public static boolean isObeProduct() {
        return Build.PRODUCT.startsWith(PRODUCT_PREFIX_OBE);
    }


    /**
     * Requires the B2B preference and excludes any product that isPuppyProduct matches.
     */
    public static boolean isBlCapable() {
        return !isPuppyProduct() && Preference.getInstance().getB2bModeSetting();
    }


    /**
     * Both PlayerSelector.isAllWinner and the exact package name must match.
     */
    public static boolean isHappyPlayPackage(Context context) {
        String packageName = context.getPackageName();
        return PlayerSelector.isAllWinner() && packageName.equals("com.hpplay.happyplay.aw");
    }

    public static boolean isMirrorUsbEnable() {
        SinkLog.i(LOG_TAG, "isMirrorUsbEnable : 0, model:" + Session.getInstance().getModel());
        // True only for a Session model equal to MODEL_VCE_3326 ignoring case. MODEL_CE_3326 does
        // not match.
        return MODEL_VCE_3326.equalsIgnoreCase(Session.getInstance().getModel());
    }

    public static int getDefaultBitrate() {
        return 6000;
    }

    /**
     * A null OutParameters or URL gives false. Otherwise videoDecoder 1 or 2 decides first, then
     * the bean ph value, then the device exclusions. Every remaining device uses hardware AVC.
     */
    public static boolean useAvcMediaCodec(OutParameters out) {
        if (out != null && out.url != null) {
            if (out.videoDecoder == 1) {
                SinkLog.i(LOG_TAG, "isSupportHardwareCodec user choose hard");
                return true;
            } else if (out.videoDecoder == 2) {
                SinkLog.i(LOG_TAG, "isSupportHardwareCodec user choose soft");
                return false;
            }
            PlayerConfigBean.DataEntity dataEntity = PlayerConfigManager.getInstance().getConfigBean();
            if (dataEntity != null) {
                switch (dataEntity.ph) {
                    case 0:
                        break;
                    case 1:
                        return true;
                    case 2:
                        return false;
                }
            }
            if (isHi3798Mv310()) {
                return false;
            } else if (VENDOR_SUNNIWELL.equalsIgnoreCase(Build.MANUFACTURER) && MODEL_DB2116.equalsIgnoreCase(Session.getInstance().getModel()) && Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                SinkLog.i(LOG_TAG, "isSupportHardwareCodec,DB2116 box use ijk soft decode");
                return false;
            }
            String model = Session.getInstance().getModel();
            // On one VENDOR_HISENSE model, a URL containing a specific host string is sent to
            // software decoding.
            if (VENDOR_HISENSE.equalsIgnoreCase(Build.MANUFACTURER) && "Vision_TV".equalsIgnoreCase(model) && out.url.contains("xfanread.com")) {
                SinkLog.i(LOG_TAG, "xfanread Vision_TV");
                return false;
            }
            SinkLog.i(LOG_TAG, "isSupportHardwareCodec=true model=" + model);
            return true;
        }
        return false;
    }


    /**
     * The precedence is: videoDecoder, then the HEVC preference (0 auto, 1 force on, 2 force off),
     * then bean ph2, then models forced on, then the Hi3798MV310 exclusion, and last the resource
     * cache and API level.
     */
    public static boolean useHevcMediaCodec(Context context, OutParameters out) {
        if (out != null && out.url != null) {
            if (out.videoDecoder == 1) {
                SinkLog.i(LOG_TAG, "isSupportHevcHardwareCodec user choose hard");
                return true;
            } else if (out.videoDecoder == 2) {
                SinkLog.i(LOG_TAG, "isSupportHevcHardwareCodec user choose soft");
                return false;
            }
            int hevcSetting = Preference.getInstance().getHevcSetting();
            switch (hevcSetting) {
                case 0:
                    SinkLog.i(LOG_TAG, "auto probe h265 mediacodec");
                    break;
                case 1:
                    SinkLog.i(LOG_TAG, "force enable h265 mediacodec");
                    return true;
                case 2:
                    SinkLog.i(LOG_TAG, "force disable h265 mediacodec");
                    return  false;
            }
            PlayerConfigBean.DataEntity dataEntity = PlayerConfigManager.getInstance().getConfigBean();
            if (dataEntity != null) {
                switch (dataEntity.ph2) {
                    case 0:
                        break;
                    case 1:
                        return true;
                    case 2:
                        return false;
                }
            }
            String model = Session.getInstance().getModel();
            if (!TextUtils.isEmpty(model) && model.startsWith("Konka Android TV")) {
                return true;
            }
            if (Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().startsWith(VENDOR_PPTV)) {
                return true;
            }
            if ("MiTV4A".equals(model) || "MiTV-ANSP0".equals(model)) {
                return true;
            }
            // A client type equal to MODEL_TCL_MS848C, ignoring case, forces hardware HEVC before
            // the Hi3798MV310 check is reached.
            String client = Session.getInstance().getClientType(context);
            if (client != null && client.equalsIgnoreCase(MODEL_TCL_MS848C)) {
                return true;
            }
            if (isHi3798Mv310()) {
                return false;
            } else if (Session.getInstance().getResourceCache().isCached()) {
                SinkLog.i(LOG_TAG, "isSupportHevcHardwareCodec");
                return true;
            } else {

                // The fallback enables hardware HEVC only up to API 21, plus two named models. For
                // example, an unlisted API 28 device with nothing cached returns false.
                boolean isSupport = Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP;
                if (model.equals(MODEL_X4_40)) {
                    isSupport = true;
                }
                if (model.equals(MODEL_XGIMI_TV)) {
                    isSupport = true;
                }
                SinkLog.i(LOG_TAG, "isSupportHevcHardwareCodec=" + isSupport + " model=" + model);
                return isSupport;
            }
        }
        return false;

    }

    /**
     * This requires isHisenseOrVidaa and a Session model ending in S7E, a case-sensitive match.
     */
    public static boolean isS7eModel() {
        return isHisenseOrVidaa() && Session.getInstance().getModel().endsWith("S7E");
    }

    public static boolean isFeatureRestricted() {
        return false;
    }

    /**
     * Requires an allwinner manufacturer and the model MODEL_TX6 or MODEL_MOLLY, both ignoring
     * case.
     */
    public static boolean isTxOrMollyAllwinner() {
        boolean enable = false;
        if (VENDOR_ALLWINNER.equalsIgnoreCase(Build.MANUFACTURER)) {
            String model = Session.getInstance().getModel();
            if (model.equalsIgnoreCase(MODEL_TX6) || model.equalsIgnoreCase(MODEL_MOLLY)) {
                enable = true;
            }
        }
        return enable;
    }

    /**
     * Acts only when getUpgradeValue is non-zero on a TX6 or molly allwinner device. Type 100
     * selects performance and 102 selects simple_ondemand, and any other type returns without
     * running anything.
     */
    public static void setGpuGovernor(int type) {
        if (getUpgradeValue() != 0 && isTxOrMollyAllwinner()) {
            String value;
            if (100 == type) {
                value = "performance";
            } else if (102 == type) {
                value = "simple_ondemand";
            } else {
                return;
            }
            SinkLog.i(LOG_TAG, "setGovernor type :" + type);
            // The governor name is echoed into the GPU devfreq governor file through a root shell.
            // shellExecute's exit code is not checked here.
            String s = "echo " + value + " > /sys/class/devfreq/gpu/governor ";
            SinkLog.i(LOG_TAG, "setGovernor: " + s);
            shellExecute(s);
        }
    }

    /**
     * Opens an su process, writes the command and then exit, each flushed, and waits for the shell
     * to finish. The result is the exit code, or -1 if anything throws before it is read.
     */
    private static int shellExecute(String cmd) {
        SinkLog.i(LOG_TAG, "shellExecute command: " + cmd);
        DataOutputStream outs = null;
        int result = -1;
        try {
            Process suProcess = Runtime.getRuntime().exec("su");
            outs = new DataOutputStream(suProcess.getOutputStream());
            SinkLog.i(LOG_TAG, cmd);
            outs.writeBytes(cmd + "\n");
            outs.flush();
            outs.writeBytes("exit\n");
            outs.flush();
            suProcess.waitFor();
            result = suProcess.exitValue();
            // The process is destroyed only on the success path. The finally block only closes the
            // output stream.
            DeviceUtil.destroyProcess(suProcess);
        } catch (Exception e) {
            SinkLog.w(LOG_TAG, e);
        } finally {
            try {
                if (outs != null) {
                    outs.close();
                }
            } catch (Exception e) {
                SinkLog.w(LOG_TAG, e);
            }
        }
        SinkLog.i(LOG_TAG, "shellExecute result: " + result);
        return result;
    }

    public static boolean isSharpManufacturer() {
        return "sharp".equalsIgnoreCase(Build.MANUFACTURER);

    }

    /**
     * This is an exact, case-sensitive match on the Session model. Several methods rely on it to
     * turn hardware decoding off or to pick the music stream.
     */
    public static boolean isHi3798Mv310() {
        String model = Session.getInstance().getModel();
        return "Hi3798MV310".equals(model);
    }

    public static boolean isCustomLaunchDisabled() {
        return false;
    }

    /**
     * True only when the USB preference is exactly 1.
     */
    public static boolean isAutoCastEnabled() {
        return Preference.getInstance().getUsbSetting() == 1;
    }

    /**
     * Reads ro.factory.name instead of Build.MANUFACTURER and compares it ignoring case.
     */
    public static boolean isSunniwellFactory() {
        String manufacturers = DeviceUtil.getProperty("ro.factory.name");
        return VENDOR_SUNNIWELL.equalsIgnoreCase(manufacturers);
    }

    public static boolean isLinQiHmd() {
        return "LinQi".equalsIgnoreCase(Build.MANUFACTURER) && "LIVIQ HMD870".equalsIgnoreCase(Session.getInstance().getModel());
    }

    /**
     * Both parts return constant false, so this returns false for every device.
     */
    public static final boolean isLegacyDevice() {
        return isBlockedDevice()
            || isBlockedModel()
            ;
    }

    public static final boolean isBlockedDevice() {
        return false;
    }

    public static final boolean isBlockedModel() {
        return false;
    }

    public static boolean isUnsupportedY() {
        return false;
    }

    /**
     * Mirroring needs API 16 or later and an available MediaCodec.
     */
    public static boolean isAndroidMirrorSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && DeviceUtils.isMediaCodecAvailable()
                ;
    }

    /**
     * The cloud USB gate is checked first. After that, && binds tighter than ||, so each of the
     * three model groups disables USB on its own.
     */
    public static boolean isUsbEnabled() {
        if (!Session.getInstance().getCloudConfig().isUsbSupported()) {
            SinkLog.i(LOG_TAG, "usb disable");
            return false;
        }

        String model = Session.getInstance().getModel();
        if ("HUAWEI".equals(Build.MANUFACTURER) && "M330".equals(model)
                || "mstar".equalsIgnoreCase(Build.MANUFACTURER) && ("x5".equalsIgnoreCase(model) || "x8".equalsIgnoreCase(model) || "x10".equalsIgnoreCase(model))
                || "X4-55".equals(model) && isLetv()
        ) {
            return false;
        }

        return true;
    }

    /**
     * Unlike the other checks, the manufacturer is compared case-sensitively. All five conditions
     * must hold, including DeviceUtils.isRestricted being false.
     */
    public static boolean isVidaaMtk5882() {
        String modelType = Session.getInstance().getModel();
        return "Hisense".equals(Build.MANUFACTURER)
                && "VIDAA_TV".equals(modelType)
                && "MTK5507".equals(DeviceUtil.getProperty("ro.product.device"))
                && "mt5882".equals(Build.BOARD)
                && !DeviceUtils.isRestricted()
                ;
    }

    /**
     * Menu animation is off on isHisenseOrVidaa devices, on the LinQi headset, and on one
     * case-sensitive manufacturer and product pair.
     */
    public static boolean isMenuAnimationEnabled() {
        return !isHisenseOrVidaa()
                && !isLinQiHmd()
                && !("ChangHong".equals(Build.MANUFACTURER) && "hisi551_SEC".equals(Build.PRODUCT))
                ;
    }

    public static int getMirrorAudioVideoSync() {
        switch (Preference.getInstance().getAudioVideoSyncSetting()) {
            case 0:
                SinkLog.i(LOG_TAG, "getMirrorAudioVideoSync DISABLE");
                return 0;
            case 1:
                SinkLog.i(LOG_TAG, "getMirrorAudioVideoSync ENABLE");
                return 1;
        }
        return 0;
    }

    /**
     * Reaches the TPV input manager by reflection. Any failure, such as an absent class, a missing
     * method or a null result that cannot be unboxed, is logged and returns -1.
     */
    public static int getCurInputSource(Context context) {
        int sourceid = -1;
        try {
            Class tvmanager = Class.forName("com.tpv.tv.tvmanager.tpvtvinputmgr.TpvTvInputMgr");
            Object tvinputmanager = tvmanager.getMethod("getInstance", Context.class).invoke(tvmanager, context);
            sourceid = (Integer) tvmanager.getMethod("getCurInputSource").invoke(tvinputmanager);
        } catch (Exception e) {
            SinkLog.W(LOG_TAG, "getCurInputSource " + e);
        }
        return sourceid;
    }


    public static boolean isMultipleMode() {
        return Preference.getInstance().isMultipleEnabled();
    }

    /**
     * Multiple-screen mode is the only switch for dispatch, audio focus and audio binding alike.
     */
    public static boolean isMultiDispatchEnabled() {
        return isMultipleMode();
    }

    /** Single-mirror (pop) mode: the app's pop-mode option is on and multiple-screen mode is not. */
    public static boolean isSingleMirrorMode() {
        return !isMultipleMode() && Preference.getInstance().getPopMode() == 1;
    }

    /**
     * The same work as applyMirrorOptions.
     */
    public static void loadMirrorReconfigureType() {
        applyMirrorOptions();
    }

    public static boolean isNewXgimi(Context context) {
        return isNewGimi(context);
    }

    /** Hisense custom-launch UIs show the player over a black background only while loading. */
    public static boolean needsBackgroundSwitch() {
        return hisenseEnabled;
    }

    /** A device serving its own hotspot learns of address changes from Wi-Fi state broadcasts. */
    public static boolean useWifiStateBroadcast() {
        // Without an application context this returns false.
        Context context = SinkUtils.getApplication();
        return context != null && ApUtil.isApEnabled(context);
    }

    /** The native (Lelink) player may be chosen when the cloud allows it. */
    public static boolean supportsNativePlayer(Context context) {
        return Session.getInstance().getCloudConfig().isLepEnabled();
    }

    /** Hisense TVs answer android.multiscreen.volumecontrol with android.multiscreen.volumereply. */
    public static boolean supportVolumeReply() {
        return hisenseEnabled;
    }

    /** Players of multiple-screen mode play together and do not take audio focus. */
    public static boolean isAudioFocusSkipped() {
        return isMultipleMode();
    }

    /** In multiple-screen mode each audio cast has its own player, so none is bound here. */
    public static boolean isAudioBindingDisabled() {
        return isMultipleMode();
    }

    /**
     * Each of these follows hisenseEnabled, so a later setHisenseStatus call changes their
     * answers.
     */
    public static boolean delayRestartServer() {
        return hisenseEnabled;
    }

    public static boolean useLongRestartDelay() {
        return isHisenseBox();
    }

    public static boolean needLongPictureStopDelay() {
        return hisenseEnabled;
    }

    /** HiSilicon 3798MV310 boxes route cast audio through libsample_audio_cast. */
    public static boolean needLoadAudioCastLib() {
        return isHi3798Mv310();
    }

    /**
     * This and isDelayStartMusic apply the same firmware test, so both change together.
     */
    public static boolean needDelayedAudioStart() {
        return isChanghongMtk5510();
    }

    public static boolean isDelayStartMusic() {
        return isChanghongMtk5510();
    }

    /**
     * Decided only by isVidaaMtk5882.
     */
    public static boolean needDelayStartApp(Context context) {
        return isVidaaMtk5882();
    }

    /** Sticky unless the system already protects the cast service. */
    public static boolean keepServiceSticky() {
        // A null application context keeps the service sticky.
        Context context = SinkUtils.getApplication();
        return context == null || !isProtectedEnable(context);
    }

    public static boolean isScaleAnimationDisabled() {
        return isChanghongLegacy();
    }

    /** Live casting is not offered by this receiver. */
    public static boolean isLiveSupported() {
        return false;
    }

    /** The loading dialog is a window layer only where the SDK does not draw inside. */
    public static boolean isLayerDialogForced() {
        return isHisenseBox();
    }

    /** IJK takes SPS/PPS from the stream itself (0). */
    public static int getSpsPpsUsage(OutParameters out) {
        return 0;
    }
}
