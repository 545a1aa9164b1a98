/*
 * Shared constants of the sink SDK: intent actions, package and library file names, codes and
 * limits, plus FEATURE_LIST, the one value built at run time from config and device checks. Most
 * fields are compile-time constants, which the Java compiler copies into every class that reads
 * them, so changing one means rebuilding those classes, and reading such a field does not
 * initialize this class. Reading FEATURE_LIST does initialize it, and runs the three builders in
 * the order the list is written.
 */
package com.hpplay.sdk.sink.util;

import com.hpplay.sdk.sink.config.SinkConfig;
import com.hpplay.sdk.sink.config.DeviceFeature;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class SinkConstants {
    private static final java.lang.String TAG = "Constants";
    /**
     * FEATURE_LIST is written with literal ',' and ';' rather than these fields, so editing them
     * does not change its format.
     */
    private static final java.lang.String ITEM_SEPARATOR = ",";
    private static final java.lang.String GROUP_SEPARATOR = ";";

    /**
     * Broadcast intent action strings; each must match the other side character for character,
     * because intents are matched by exact action.
     */
    public static final java.lang.String SCREENSAVER_CANCEL_ACTION = "com.jamdeo.intent.SCREENSAVER_CANCEL";
    /**
     * A second spelling of the cancel action, kept beside the first.
     */
    public static final java.lang.String SCREENSAVER_CANCEL_ACTION_ALT = "com.jamdeo.screensaver.intent.SCREENSAVER_CANCEL";
    public static final java.lang.String SCREENSAVER_INPUT_EVENT_ACTION = "com.jamdeo.intent.screensaver.INPUT_EVENT";
    public static final java.lang.String HISENSE_MEDIA_PUSH_ACTION = "com.zalmevik.MEDIA_PUSH";
    public static final java.lang.String HISENSE_SET_MOTO_SPIN_ACTION = "com.zalmevik.set_moto_spin";
    public static final java.lang.String HISENSE_MOTO_STOP_ACTION = "com.zalmevik.moto_stop";
    public static final java.lang.String KEYLAB_MEDIA_PUSH_ACTION = "com.keylab.speech.MEDIA_PUSH";
    public static final java.lang.String KEYLAB_MEDIA_PULL_ACTION = "com.keylab.speech.MEDIA_PULL";
    /**
     * A package name, not an action.
     */
    public static final java.lang.String KEYLAB_VIDAA_PACKAGE = "com.keylab.speech.core.vidaa";
    public static final java.lang.String HISENSE_MEDIA_PUSH_STATUS_ACTION = "com.zalmevik.media_push.status";
    public static final java.lang.String PPTV_VOLUME_CHANGED_ACTION = "com.pptv.VOLUME_CHANGED_ACTION";
    public static final java.lang.String MULTISCREEN_VOLUME_CONTROL_ACTION = "android.multiscreen.volumecontrol";
    public static final java.lang.String MULTISCREEN_VOLUME_REPLY_ACTION = "android.multiscreen.volumereply";
    public static final java.lang.String SHARP_VOICE_VOLUME_ACTION = "com.sharp.intent.action.voicecontrol.volume";

    /**
     * Package and component names; HAPPYPLAY_AW_AIRPLAY_SERVICE is a fully qualified class inside
     * HAPPYPLAY_AW_PACKAGE.
     */
    public static final java.lang.String HAPPYPLAY_AW_PACKAGE = "com.hpplay.happyplay.aw";
    public static final java.lang.String HAPPYPLAY_ENT_PACKAGE = "com.hpplay.happyplay.ent";
    public static final java.lang.String HAPPYPLAY_AW_AIRPLAY_SERVICE = "com.hpplay.happyplay.aw.AirPlayService";
    public static final java.lang.String LEBO_START_SERVICE_ACTION = "android.intent.action.START_LEBO_SERVICE";
    public static final java.lang.String LEBO_START_RECEIVER_ACTION = "android.intent.action.START_LEBO_RECEIVER";
    @Deprecated
    public static final java.lang.String HAPPYPLAY_START_ACTIVITY = "com.hpplay.happyplay.aw.app.StartActivity";

    /**
     * Each *_LIB_NAME is the name System.loadLibrary takes, and the matching *_SO_NAME is the file
     * on disk, "lib" + name + ".so"; for example lbffmpeg becomes liblbffmpeg.so, so rename both
     * together.
     */
    public static final java.lang.String FFMPEG_LIB_NAME = "lbffmpeg";
    public static final java.lang.String SDL_LIB_NAME = "lbsdl";
    public static final java.lang.String PLAYER_LIB_NAME = "lbplayer";
    public static final java.lang.String FFMPEG_SO_NAME = "liblbffmpeg.so";
    public static final java.lang.String SDL_SO_NAME = "liblbsdl.so";
    public static final java.lang.String PLAYER_SO_NAME = "liblbplayer.so";
    /**
     * FLAG_ONE, TYPE_ONE, PRIORITY_ONE and the other *_ONE fields all equal 1; pick among them by
     * name, not by value.
     */
    public static final int FLAG_ONE = 1;
    /**
     * Several version strings repeat the same text under different names, so equal values must not
     * be taken as interchangeable meanings when one is changed.
     */
    public static final java.lang.String VERSION_STRING_2_0 = "2.0";
    public static final java.lang.String VERSION_STRING_3_0 = "3.0";
    public static final java.lang.String VERSION_STRING_1_0 = "1.0";
    public static final java.lang.String VERSION_STRING_1_1 = "1.1";
    /**
     * Same text as VERSION_STRING_2_0; equals() on the values cannot tell the two apart.
     */
    public static final java.lang.String VERSION_STRING_2_0_B = "2.0";
    public static final java.lang.String VERSION_STRING_2_1 = "2.1";
    public static final java.lang.String VERSION_STRING_1_0_B = "1.0";
    public static final java.lang.String VERSION_STRING_1_1_B = "1.1";
    public static final java.lang.String VERSION_STRING_1_0_C = "1.0";
    /**
     * These masks are eight-character strings, not numeric values.
     */
    public static final java.lang.String FLAG_MASK_11000000 = "11000000";
    /**
     * Compare masks with equals(), because the same text built at run time is a different String
     * object.
     */
    public static final java.lang.String FLAG_MASK_10000000 = "10000000";
    public static final java.lang.String FLAG_MASK_11100000 = "11100000";
    /**
     * Same pattern as the player libraries: a name, a lib-prefixed .so file and a .dat file.
     */
    public static final java.lang.String USBSERVER_NAME = "usbserver";
    public static final java.lang.String SFF_TRANSCODER_NAME = "sfftranscoder";
    public static final java.lang.String USBSERVER_SO_NAME = "libusbserver.so";
    public static final java.lang.String SFF_TRANSCODER_SO_NAME = "libsfftranscoder.so";
    public static final java.lang.String USBSERVER_DATA_FILE = "usbserver.dat";
    public static final java.lang.String SFF_TRANSCODER_DATA_FILE = "sfftranscoder.dat";
    /**
     * Kept as text; ordering by String.compareTo would put "10.0" before "4.1", so parse them
     * before comparing versions.
     */
    public static final java.lang.String ANDROID_VERSION_4_1 = "4.1";
    public static final java.lang.String ANDROID_VERSION_5_1 = "5.1";
    public static final java.lang.String AUTH_TOKEN = "ygp73gbu";
    public static final java.lang.String PERFORMANCE_MODE = "performance";
    /**
     * Opaque product codes, matched as exact text.
     */
    public static final java.lang.String TV_ZYW_APK_TPSX = "TV_ZYW_APK_TPSX";
    public static final java.lang.String TV_VIPZYW_QY_SQGM = "TV_VIPZYW_QY_SQGM";
    public static final java.lang.String LBSY_TVSDK_ALL = "LBSY_TVSDK_ALL";
    public static final java.lang.String LBSY_TVSDK_MIRROR = "LBSY_TVSDK_MIRROR";
    public static final int TYPE_FOUR = 4;
    /**
     * All seven are false compile-time constants, so the compiler drops code guarded by an if on
     * one of them from the reading class; flipping one needs a rebuild of those readers.
     */
    public static final boolean FLAG_DISABLED_1 = false;
    public static final boolean FLAG_DISABLED_2 = false;
    public static final boolean FLAG_DISABLED_3 = false;
    public static final boolean FLAG_DISABLED_4 = false;
    public static final boolean FLAG_DISABLED_5 = false;
    public static final boolean FLAG_DISABLED_6 = false;
    public static final boolean FLAG_DISABLED_7 = false;
    /**
     * -1 marks absence, distinct from the many constants that equal 0.
     */
    public static final int NO_VALUE = -1;
    public static final int MODE_TWO = 2;
    public static final java.lang.String TV_ZYW_SDK_TPSX = "TV_ZYW_SDK_TPSX";
    public static final java.lang.String LBSY_TVSDK_VIDEO = "LBSY_TVSDK_VIDEO";
    public static final java.lang.String LBSY_TVSDK_MUSIC = "LBSY_TVSDK_MUSIC";
    public static final java.lang.String LBSY_TVSDK_PIC = "LBSY_TVSDK_PIC";
    public static final java.lang.String TCL_STORAGE_ACTION = "com.tcl.storage.source";
    public static final java.lang.String HAPPYPLAY_STORAGE_ACTION = "com.hpplay.happyplay.aw.storage.source";
    public static final java.lang.String AVIT_SCREEN_SWITCH_REPLAY_ACTION = "com.avit.broadcast.screen.switch.replay";
    public static final java.lang.String CHANGHONG_MIRRORING_ACTION = "com.changhong.airplay.mirroring";
    public static final java.lang.String AVIT_SCREEN_SWITCH_ACTION = "com.avit.broadcast.screen.switch";
    public static final java.lang.String CREATE_SURFACEVIEW_ACTION = "com.hpplay.happyplay.aw.createsurfaceview";
    public static final java.lang.String DESTROY_SURFACEVIEW_ACTION = "com.hpplay.happyplay.aw.destorysurfaceview";
    /**
     * A fully qualified class name, in the form ApiSupport.findClassByName accepts.
     */
    public static final java.lang.String TPV_INPUT_MGR_CLASS = "com.tpv.tv.tvmanager.tpvtvinputmgr.TpvTvInputMgr";
    public static final java.lang.String TPV_SOURCE_CHANGE_ACTION = "com.tpv.xmic.SOURCECHANGE";
    /**
     * A storage key string, not an intent action.
     */
    public static final java.lang.String INPUT_SOURCE_STORAGE_KEY = "E_INPUT_SOURCE_STORAGE";
    /**
     * TYPE_ZERO, DEFAULT_VALUE, PRIORITY_ZERO, CATEGORY_ZERO and MODE_ZERO all equal 0, so the
     * value alone cannot show which one a caller meant.
     */
    public static final int TYPE_ZERO = 0;
    public static final int DEFAULT_VALUE = 0;
    public static final int PRIORITY_ZERO = 0;
    public static final int PRIORITY_ONE = 1;
    public static final int PRIORITY_TWO = 2;
    public static final int PRIORITY_THREE = 3;
    public static final int PRIORITY_FOUR = 4;
    public static final int CATEGORY_ZERO = 0;
    public static final int CATEGORY_ONE = 1;
    public static final int CATEGORY_TWO = 2;
    public static final int MODE_ZERO = 0;
    public static final int MODE_ONE = 1;
    public static final int DEFAULT_MODE_13 = 13;
    /**
     * These data file names pair with the .so names above by base name, for example lbffmpeg.dat
     * with liblbffmpeg.so.
     */
    public static final java.lang.String FFMPEG_DATA_FILE = "lbffmpeg.dat";
    public static final java.lang.String PLAYER_DATA_FILE = "lbplayer.dat";
    public static final java.lang.String SDL_DATA_FILE = "lbsdl.dat";
    public static final java.lang.String ZEGO_DATA_FILE = "zego.dat";
    public static final java.lang.String YOUME_DATA_FILE = "youme.dat";
    public static final java.lang.String DING_DATA_FILE = "ding.dat";
    /**
     * Three states in the order 0, 1, 2; STATE_IDLE below repeats 0.
     */
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_ACTIVE = 1;
    public static final int STATUS_PAUSED = 2;
    public static final int CODE_100 = 100;
    public static final int CODE_101 = 101;
    public static final int LEVEL_NONE = 0;
    public static final int LEVEL_ONE = 1;
    public static final int LEVEL_TWO = 2;
    /**
     * SWITCH_OFF and SWITCH_ON follow the convention of 0 for off and 1 for on.
     */
    public static final int SWITCH_OFF = 0;
    public static final int SWITCH_ON = 1;
    /**
     * Same text as VERSION_STRING_2_1.
     */
    public static final java.lang.String VERSION_STRING_2_1_B = "2.1";
    /**
     * 2344 is used as given; its origin is not stated here.
     */
    public static final int BUFFER_SIZE = 2344;
    public static final int STATE_IDLE = 0;
    /**
     * MAX_RETRY_COUNT (2) and RETRY_LIMIT (3) are separate limits with different values.
     */
    public static final int MAX_RETRY_COUNT = 2;
    public static final int FRAME_RATE_MAX = 15;
    public static final int RETRY_LIMIT = 3;
    /**
     * Standard HTTP status codes: 401 Unauthorized, 404 Not Found, 410 Gone.
     */
    public static final int ERROR_CODE_UNAUTHORIZED = 401;
    public static final int ERROR_CODE_NOT_FOUND = 404;
    public static final int ERROR_CODE_GONE = 410;
    public static final java.lang.String PRODUCT_ADQTP = "VIPZYW_TV_ADQTP";
    public static final java.lang.String PRODUCT_TPFSR_YX = "TV_TPFSR_YX";
    public static final java.lang.String PRODUCT_USBMIRROR = "VIPZYW_TV_USBMIRROR";
    public static final java.lang.String PRODUCT_XSPEEDPLAY = "VIPZYW_TV_XSPEEDPLAY";
    public static final java.lang.String PRODUCT_TV_LOGIN = "TV_LOGIN";
    /**
     * A separate literal, not built from the PRODUCT_ fields: it lists ADQTP, XSPEEDPLAY,
     * USBMIRROR and TV_LOGIN in that order, leaves out PRODUCT_TPFSR_YX, and must be edited by
     * hand when a code changes.
     */
    public static final java.lang.String PRODUCT_LIST = "VIPZYW_TV_ADQTP,VIPZYW_TV_XSPEEDPLAY,VIPZYW_TV_USBMIRROR,TV_LOGIN";
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    /**
     * In milliseconds: 15 s and 5 s.
     */
    public static final int TIMEOUT_LONG_MS = 15000;
    public static final int TIMEOUT_SHORT_MS = 5000;
    public static final int OPTION_ZERO = 0;
    public static final int OPTION_TWO = 2;
    public static final int OPTION_ONE = 1;
    public static final int SIGNAL_NONE = 0;
    public static final int SIGNAL_ONE = 1;
    public static final int SIGNAL_TWO = 2;
    /**
     * Frames per second; FRAME_RATE_MAX above is a separate maximum of 15.
     */
    public static final int DEFAULT_FPS_60 = 60;
    public static final int DEFAULT_FPS_30 = 30;

    /**
     * Evaluated once during class initialization, because FEATURE_LIST is a static final field
     * built from it; later config changes do not update the list.
     */
    private static String buildMultiMirrorFeature() {
        // The feature id is passed through unchanged; enabling it adds entries 9 and 10.
        boolean isMultiMirror = SinkConfig.getInstance().isFeatureEnabled(393268);
        // The log line records the value that went into FEATURE_LIST.
        SinkLog.i(TAG, "getSupportMultiMirrorSM isMultiMirror:" + isMultiMirror);
        // Every fragment ends with ';' so it can be concatenated directly; empty means the entries
        // are omitted, not set to zero.
        return isMultiMirror ? "9,1;10,1;" : "";
    }

    /**
     * Runs inside the static initializer like the other builders: an exception here fails class
     * initialization with ExceptionInInitializerError, and later uses of SinkConstants then throw
     * NoClassDefFoundError.
     */
    private static String buildMirrorFeature() {
        // Entries 17 to 19 appear only on devices DeviceFeature reports as legacy.
        return DeviceFeature.isLegacyDevice() ? "17,1;18,1;19,1;" : "";
    }

    /**
     * Example: with legacy and live both true and multi-mirror off, the list reads
     * "...16,1;17,1;18,1;19,1;20,1;21,1;...", with the mirror entries always before the live one.
     */
    private static String buildLiveFeature() {
        // Entry 20 appears only when live is supported.
        return DeviceFeature.isLiveSupported() ? "20,1;" : "";
    }

    /**
     * Format is "id,value;" repeated, with ITEM_SEPARATOR between id and value and GROUP_SEPARATOR
     * after each pair. Entry 11 never appears, and 9, 10 and 17 to 20 are conditional, so the ids
     * are not contiguous. Because this is computed in the static initializer, touching any
     * constant in this class that is not a compile-time constant triggers the SinkConfig and
     * DeviceFeature calls. For example, with every option off the list jumps from "8,1;" straight
     * to "12,1;".
     */
    public static final java.lang.String FEATURE_LIST = "-1,1;1,3;2,1;3,2;4,7;5,1;6,1;7,1;8,1;"
            + buildMultiMirrorFeature()
            + "12,1;13,1;14,1;15,1;16,1;"
            + buildMirrorFeature() + buildLiveFeature()
            + "21,1;22,1;23,1;24,1;25,1;100,1;10000,1;";
}
