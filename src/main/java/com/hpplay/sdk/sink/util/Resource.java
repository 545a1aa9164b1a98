/*
 * Resolves localized UI texts, image asset URLs, decoded bitmaps and audio asset paths, all looked
 * up by the string constants declared here. A lazily created singleton holds four per-language
 * maps, and the static accessors first make sure that instance exists, then read whichever map
 * currentMap points to. A map is filled in two ways: reloadStrings schedules background scans of
 * the language folders under the hpplay asset directory, and registerStrings synchronously adds
 * built-in texts for the active language only. The language comes from a stored preference or from
 * the device locale, and refreshLanguage swaps maps and reloads only when that language actually
 * changes.
 */
package com.hpplay.sdk.sink.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.hpplay.common2.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.business.UiSession;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every public method is static, and the ones that need instance data reach it through
 * ensureInstance. Because the constructor and the instance field are private, no caller ever holds
 * the object itself.
 */
public class Resource {
    /**
     * Set by init and cleared by release. The getters recreate it on demand, so a null here only
     * means that the next access will build a fresh one.
     */
    private static Resource instance = null;
    /**
     * Asset manager taken from the construction context. reloadStrings uses it to list the hpplay
     * subfolders, and loadBitmap uses it to open image files.
     */
    AssetManager assets = null;
    /**
     * Top-level entry names under hpplay. reloadStrings matches them against en, zh, zhhk, ja and
     * audio, and ignores any other name.
     */
    private String[] languageDirs = null;
    /**
     * Image entries share the language maps with text entries. findImageUrl prefixes the caller's
     * key with this, so a lookup for MUSIC_BG reads the entry IMG_music_bg rather than a text
     * entry named music_bg.
     */
    private final String IMAGE_PREFIX = "IMG_";
    private final String ASSET_BASE_URL = "file:///android_asset";
    /**
     * Root asset folder. Each subfolder listed in languageDirs is addressed as this folder joined
     * with the subfolder's name.
     */
    private final String BASE_DIR = "hpplay";
    /**
     * One map per language, filled by reloadStrings and the asset scanners. ConcurrentHashMap is
     * used because the scanners write from worker threads while the UI reads.
     */
    private Map<String, String> enMap = new ConcurrentHashMap();
    private Map<String, String> zhMap = new ConcurrentHashMap();
    private Map<String, String> zhhkMap = new ConcurrentHashMap();

    /**
     * Built-in texts never land here through the shown calls. getLanguage turns 3 into 0, so
     * neither ensureLanguageMap nor refreshLanguage ever sets currentMap to this map, and only a
     * scan of a ja folder can fill it.
     */
    private Map<String, String> jaMap = new ConcurrentHashMap();

    /**
     * Always one of the four maps by identity, or null before the first ensureLanguageMap.
     * Comparisons elsewhere rely on reference identity, not equality.
     */
    private Map<String, String> currentMap;
    /**
     * Asset-relative audio folder, left empty until reloadStrings finds a non-empty audio
     * subfolder. reloadStrings never clears it, so once set it keeps its value across language
     * reloads.
     */
    private String audioPath = "";
    /**
     * The context given to init. ensureLanguageMap passes it to getLanguage when the map is first
     * chosen.
     */
    private Context context;

    /**
     * Keys used with getString. The stored map key is the constant's value, not its name, and the
     * two can differ: PLAY_SURFACE, for example, looks up set_play_surface.
     */
    public static final String KEY_NET_ERROR = "key_net_error";
    public static final String KEY_WIRED_NET = "key_wired_net";

    //播放页成员变量
    public static final String VIDEO_PLAY = "video_play";
    public static final String VIDEO_PAUSE = "video_pause";
    public static final String VIDEO_SEEK_FF = "video_seek_ff";
    public static final String VIDEO_SEEK_REW = "video_seek_rew";
    public static final String SET_ARROW_LEFT = "set_arrow_left";
    public static final String SET_ARROW_RIGHT = "set_arrow_right";
    public static final String LEFT_ARROW = "left_arrow";
    public static final String BLACK_USER_BG = "black_user_bg";
    public static final String LOAD_FAILED = "load_failed";
    public static final String PLAYER_CONTROLLER = "player_controller";
    public static final String VIDEO_ANCHOR = "video_anchor";
    public static final String MUSIC_BG = "music_bg";
    public static final String MUSIC_DEFAULT_ALBUM = "music_default_album";
    public static final String MUSIC_ALBUM_BG = "music_album_bg";
    public static final String PLAYER_MENU = "player_menu";
    public static final String MENU_SELECT = "menu_select";
    public static final String PAUSE_BACK = "pause_back";
    public static final String SOURCE = "source";
    public static final String SET_ARROW = "set_arrow";
    public static final String SET_FRAME = "set_frame";
    public static final String SET_RESOLUTION = "set_resolution";
    public static final String SET_HARASS_GLOBAL = "set_harass_global";
    public static final String SET_HARASS_LOCAL = "set_harass_local";
    public static final String SET_MIRROR_MODEL = "set_mirror_model";
    public static final String SET_MIRROR_RESET = "set_mirror_reset";
    public static final String SET_MIRROR_PIN = "set_mirror_pin";
    public static final String PAUSE = "pause";

    //手机授权操作
    public static final String CLOUD_DEVICE_MANAGER = "cloud_device_manager";
    public static final String LOCAL_DEVICE_MANAGER = "local_device_manager";
    public static final String SWITCH_LIST = "switch_list";
    public static final String LIST_NO_TIP = "list_no_tip";
    public static final String LIST_TIP = "list_tip";
    public static final String LIST_REJECT = "list_reject";
    public static final String ALLOW_DEVICES = "allow_devices";
    public static final String ALLOW_WHITE = "allow_white";
    public static final String NO_ALLOW_DEVICES = "no_allow_devices";
    public static final String REJECT_DEVICES = "reject_devices";
    public static final String TRANS_LIST = "trans_list";
    public static final String DELETE = "delete";
    public static final String CANCEL = "cancel";
    public static final String BACK_EXIT = "back_exit";
    public static final String HAS_DEVICE = "has_device";
    public static final String BLACK_TRY_CONNECT = "black_try_connect";
    public static final String BLACK_ENTER = "black_enter";
    public static final String CHECKDETAIL = "checkdetail";
    public static final String ALLOW = "allow";
    public static final String ALLOW_ONCE = "allow_once";
    public static final String ALL_INTERIM = "all_interim";
    public static final String REJECT = "reject";
    public static final String REJECT_ONCE = "reject_once";
    public static final String BLACK_REJECT = "black_reject";
    public static final String COMMON_CONNECT = "common_connect";
    public static final String ASK_CONNECT = "ask_connect";

    //播放相关
    public static final String MIRROR_PLAY_ERROR = "mirror_play_error";
    public static final String MIRROR_PLAY_UNSUPPORT = "mirror_play_unsupport";
    public static final String VIDEO_PLAY_ERROR = "video_play_error";
    public static final String LOADING_TIMEOUT = "loading_timeout";
    public static final String MUSIC_PLAY_ERROR = "music_play_error";
    public static final String AD = "ad";
    public static final String SECOND = "second";

    public static final String WHITE_NO_USE = "white_no_use";
    public static final String AUDIO_UNCONTROL = "audio_uncontrol";
    public static final String UNSUPPORTED_SEEK = "unsupported_seek";

    //播放器设置
    public static final String PLAYER_MENU_TXT = "player_menu_txt";
    public static final String PLAYER_SYSTEM = "player_system";
    public static final String PLAYER_BUILTIN = "player_lebo";
    public static final String PLAYER_CHANGE = "player_change";
    public static final String PLAYER_SETTING = "player_setting";
    /**
     * Not a map key. It is a token embedded in the TOAST_MIRROR_SET_CHOICE and
     * TOAST_URL_SET_CHOICE texts and in the two Chinese forms of TOAST_URL_SET_CHOICE_2.
     */
    public static final String PLAYER_SET_CHOICE_PLACEHOLDER = "_PLAYER_SET_CHOICE_";

    //关闭广告
    public static final String PAUSE_AD_TIP_1 = "pause_ad_tip_1";
    public static final String PAUSE_AD_TIP_2 = "pause_ad_tip_2";
    public static final String EXIT = "exit";
    public static final String SEE_MORE = "see_more";


    //镜像参数设置
    public static final String MIRROR_FENBIANLV = "mirror_fenbianlv";//分辨率设置
    public static final String MIRROR_ZUIDAZHENLV = "mirror_zuidazhenlv";//最大帧率设置
    public static final String SURFACE_TYPE = "surface_type";//显示类型
    public static final String SURFACE_AUTO_ADAPT = "surface_auto_adapt";//自适应
    public static final String SURFACE_AUTO_CHOOSE = "surface_auto_choose";//自动选择
    public static final String SURFACE_SURFACEVIEW = "surface_surfaceview";//标准模式
    public static final String SURFACE_GLSURFACEVIEW = "surface_glsurfaceview";//兼容模式
    public static final String SURFACE_SOFTDECODE = "surface_softdecode";//软解模式

    //镜像其他设置
    public static final String APP_BRAND = "lebotouping";
    public static final String PARTNER_APP_BRAND = "cibn_lebotouping";
    public static final String TECH_SUPPORT = "tech_support";
    public static final String PIN_CODE = "pin_code";

    // 防骚扰
    public static final String PREEMPT_CLOUD = "preempt_cloud";
    public static final String PREEMPT_LOCAL = "preempt_local";
    public static final String PREEMPT_ENABLE = "preempt_enable";
    public static final String PREEMPT_LIST_CLOUD = "preempt_list_cloud";
    public static final String PREEMPT_LIST_LOCAL = "preempt_list_local";
    public static final String PREEMPT_OPEN = "preempt_open";
    public static final String PREEMPT_CLOSE = "preempt_close";

    //视频选择
    public static final String PLAY_SPEED = "play_speed";//播放速率
    public static final String PLAY_SPEED_CHANGE_SUCCEEDED = "play_speed_change_succeeded";
    public static final String PLAY_SPEED_CHANGE_FAILED = "play_speed_change_failed";
    public static final String ENTER_SHORT_VIDEO = "enter_short_video";
    public static final String EXIT_SHORT_VIDEO = "exit_short_video";
    public static final String UNSUPPORTED_4K = "unsupported_4k";
    public static final String MIRROR_RESET = "mirror_reset";
    public static final String MIRROR_RESET_OPEN = "mirror_reset_open";
    public static final String MIRROR_RESET_CLOSE = "mirror_reset_close";
    public static final String MIRROR_PIN = "mirror_pin";
    public static final String MIRROR_PIN_DISMISS = "mirror_pin_dismiss";
    public static final String MIRROR_PIN_AUTO_DISMISS = "mirror_pin_auto_dismiss";
    public static final String MIRROR_PIN_SHOWS = "mirror_pin_shows";

    //提示语
    public static final String TIP_SURFACE_TYPE = "tip_surface_type";
    public static final String TIP_RESOLUTION = "tip_resolution";
    public static final String TIP_MAX_FPS = "tip_max_fps";
    public static final String TIP_MIRROR_RESET = "tip_mirror_reset";
    public static final String TIP_MIRROR_PIN = "tip_mirror_pin";

    //弹窗文字
    public static final String TOAST_MIRROR_SET_CHOICE = "toast_mirror_set_choice";
    public static final String TOAST_URL_SET_CHOICE = "toast_url_set_choice";
    public static final String TOAST_URL_SET_CHOICE_2 = "toast_url_set_choice_2";

    //默认view文字
    public static final String PLAYER_LOADING_TIP_MENU = "player_loading_tip_menu";
    public static final String PLAYER_LOADING_TIP_CASTING = "player_loading_tip_casting";
    public static final String PLAYER_LOADING_TIP_LOADING = "player_loading_tip_loading";

    //大屏台其他
    public static final String AUTH_FAILED = "auth_failed";
    public static final String MEDIA_DEFAULT_TITLE = "media_default_title";
    public static final String FORBIDDEN_TOAST = "hisense_forbidden_toast";
    public static final String FORBIDDEN_TOAST_2 = "hisense_forbidden_toast_2";

    /**
     * CUSTOM_SCREEN_RATE, CUSTOM_AUTO_FIT, CUSTOM_FULL_SCREEN, CUSTOM_PLAYER_SET and
     * CUSTOM_SHOW_PROGRESS have built-in texts. The three CUSTOM_MENU_*_NORMAL keys,
     * CUSTOM_MENU_VERSION, SET_SPEED and LIGHT have none, so they resolve only through scanned
     * entries.
     */
    public static final String CUSTOM_SCREEN_RATE = "mi_screen_rate";
    public static final String CUSTOM_AUTO_FIT = "mi_auto_fit";
    public static final String CUSTOM_FULL_SCREEN = "mi_full_screen";
    public static final String CUSTOM_PLAYER_SET = "mi_player_set";
    public static final String CUSTOM_MENU_ASPECT_RATIO_NORMAL = "mi_menu_aspect_ratio_normal";
    public static final String CUSTOM_MENU_PROGRESS_NORMAL = "mi_menu_progress_normal";
    public static final String CUSTOM_SHOW_PROGRESS = "mi_show_progress";
    public static final String CUSTOM_MENU_SETTING_NORMAL = "mi_menu_setting_normal";
    public static final String OPEN = "open";
    public static final String CLOSE = "close";
    public static final String CUSTOM_MENU_VERSION = "mi_menu_version";
    public static final String VERSION = "version";
    public static final String TS = "ts";
    public static final String SET_SPEED = "set_speed";
    public static final String SET_RATE_TIP = "set_rate_tip";
    public static final String SET_RATE_FAILED = "set_rate_failed";
    public static final String LIGHT = "light";

    /**
     * None of these keys has a built-in text. The registered photo-saving texts use the
     * KEY_TIP_PHOTO_SAVE keys further down, not PHOTO_SAVE_OK or PHOTO_SAVE_FAIL.
     */
    public static final String VIP_FLAG = "vip_flag";
    public static final String WATERMARK = "watermark";
    public static final String SET_PLAY_DECODE = "set_play_decode";
    public static final String SET_PLAYER = "set_player";
    public static final String PLAY_SURFACE = "set_play_surface";
    public static final String PHOTO_SAVE_OK = "photo_save_ok";
    public static final String PHOTO_SAVE_FAIL = "photo_save_fail";

    /**
     * No built-in texts exist for these keys, so they resolve only through scanned entries or as
     * IMG_ image lookups.
     */
    public static final String DONGLE_VIDEO_ANCHOR = "skyworth_dongle_video_anchor";
    public static final String DONGLE_PAUSE = "skyworth_dongle_pause";
    public static final String DONGLE_PLAY = "skyworth_dongle_play";
    public static final String DONGLE_PLAYER_CONTROLLER_TOP = "skyworth_dongle_player_controller_top";
    public static final String DONGLE_PLAYER_CONTROLLER_BOTTOM = "skyworth_dongle_player_controller_bottom";
    public static final String DONGLE_4K_VIDEO = "skyworth_dongle_4k_video";

    /**
     * Placeholder tokens, not map keys. registerStrings concatenates KEY_TIME, KEY_NAME,
     * KEY_MEDIA, KEY_VERSION, KEY_TS and KEY_SET_RATE_TIP into texts, and the token stays
     * literally in the stored text.
     */
    public static final String KEY_IP = "__IP__";
    public static final String KEY_MAC = "__MAC__";
    public static final String KEY_TIME = "__TIME__";
    public static final String KEY_UID = "__UID__";
    public static final String KEY_VERSION = "__VERSION__";
    public static final String KEY_TS = "__TS__";
    public static final String KEY_SET_RATE_TIP = "__SET_RATE_TIP__";
    public static final String KEY_NAME = "__NAME__";
    public static final String KEY_MEDIA = "__MEDIA__";

    public static final String QUIT_SECRET_VOICE = "quit_secret_voice";
    public static final String REMAIN_EX_TIME = "remain_ex_time";
    public static final String BUY_VIP_BY_OK = "buy_vip_by_ok";
    public static final String BUY_NOW = "buy_now";
    public static final String DO_NOT_CONSIDER = "do_not_consider";

    // dialog
    public static final String HAVE_A_TASTE = "have_a_taste";
    public static final String EXISTING_ACCOUNTS = "existing_accounts";
    public static final String SIGN_IN_NOW = "sign_in_now";
    // USB镜像
    public static final String USB_MIRROR_DEFAULT_CONTENT = "usb_mirror_default_content";
    public static final String USB_MIRROR_REQUEST_ERROR = "usb_mirror_request_error";

    public static final String VIP_SKIP_AD = "vip_skip_ad";
    public static final String SOURCE_DEVICE_ANDROID = "source_device_android";
    public static final String SOURCE_DEVICE_APPLE = "source_device_apple";
    public static final String SOURCE_DEVICE_IOS = "source_device_ios";
    public static final String SOURCE_DEVICE_MAC = "source_device_mac";
    public static final String SOURCE_DEVICE_WINDOWS = "source_device_windows";
    public static final String SOURCE_DEVICE_UNKNOWN = "source_device_unknown";
    public static final String SOURCE_DEVICE_IS_MIRRORING = "source_device_is_mirroring";
    public static final String SOURCE_DEVICE_IS_PLAYING = "source_device_is_playing";


    public static final String ANDROID_PHONE = "android_phone";
    public static final String IOS_PHONE = "ios_phone";
    public static final String PC_CP = "pc_cp";
    public static final String MAC_CP = "mac_cp";

    /**
     * The 60 variant asks the user to lower the frame rate or clear memory, while the 30 variant
     * only asks to clear memory.
     */
    public static final String DE_WEAK_60 = "de_weak_60";
    public static final String DE_WEAK_30 = "de_weak_30";

    // loading
    public static final String TIMEOUT_LOADING_STEP_1 = "timeout_loading_step_1";
    public static final String TIMEOUT_LOADING_STEP_2 = "timeout_loading_step_2";

    // unsupported
    public static final String UNSUPPORTED_RESOLUTION = "unsupported_resolution";
    /**
     * UNSUPPORTED_RESOLUTION_2 differs from UNSUPPORTED_RESOLUTION only in its Chinese texts,
     * which also suggest soft decoding.
     */
    public static final String UNSUPPORTED_DECODE = "unsupported_decode";
    public static final String UNSUPPORTED_RESOLUTION_2 = "unsupported_resolution_2";

    public static final String IJK_DECODE_FAILED = "ijk_decode_failed";

    /**
     * Its value equals the literal key passed to addString in registerStrings, so both refer to
     * one entry.
     */
    public static final String CAST_FP_ASSISTANT = "lelink_fp_assistant";
    public static final String PLAY_DECODE_SOFT = "play_decode_soft";
    public static final String PLAY_DECODE_HARD = "play_decode_hard";
    public static final String PLAY_SURFACE_TEXTURE = "play_surface_texture";
    public static final String PLAY_PLAYER_DECODE = "play_player_decode";
    public static final String PLAY_PLAYER_MODE = "play_player_mode";
    public static final String CHANGE_SOFT = "change_soft";
    public static final String SCREEN_DEVICE_MANAGER = "screen_device_manager";
    public static final String NON_VIP_FREE_DEVICE = "non_vip_free_device";
    public static final String DELETE_TIP = "delete_tip";

    /**
     * The KEY_ prefix is part of the stored key string itself. It is unrelated to the IMG_ prefix
     * that findImageUrl adds for images.
     */
    public static final String KEY_OPEN_APP_TIP = "KEY_open_app_tip";
    public static final String KEY_OPEN_VIP_TIP = "KEY_open_vip_tip";
    public static final String KEY_BUY_ENTERPRISE_VIP = "KEY_buy_enterprise_vip";
    public static final String KEY_ENTERPRISE_DEVICE_MANAGER = "KEY_enterprise_device_manager";
    public static final String KEY_CONFIRM = "KEY_confirm";
    public static final String KEY_CANNOT_GO_MARKET = "KEY_cannot_go_market";
    public static final String KEY_OPEN_CLIENT_APK = "KEY_open_lebo_apk";
    public static final String KEY_DELETE_DEV = "KEY_delete_dev";
    public static final String KEY_EHID_ENCRYPT_FAIL_TITLE = "KEY_ehid_encrypt_fail_title";
    public static final String KEY_EHID_ENCRYPT_FAIL_TIP = "KEY_ehid_encrypt_fail_tip";
    public static final String KEY_EHID_ENCRYPT_FAIL_BUTTON = "KEY_ehid_encrypt_fail_button";
    public static final String KEY_TIP_PHOTO_SAVE = "KEY_tip_photo_save";
    public static final String KEY_TIP_PHOTO_SAVE_OK = "KEY_tip_photo_save_ok";
    public static final String KEY_TIP_PHOTO_SAVE_FAIL = "KEY_tip_photo_save_fail";
    public static final String KEY_TIP_PHOTO_SAVE_SHORT = "KEY_tip_photo_save_short";
    public static final String KEY_TIP_PHOTO_SAVE_SAVING = "KEY_tip_photo_save_saving";

    public static final String PARTNER_APP_AUTH_FAILED = "cibn_app_auth_failed";
    public static final String PARTNER_CONTENT_AUTH_FAILED = "cibn_content_auth_failed";

    /**
     * The list of language folders is read once, here. Assets added later are not seen, and a
     * listing failure leaves languageDirs null, which means only built-in strings load.
     */
    private Resource(Context context) {
        this.context = context;
        // getAssets is read once here, and the same manager then serves both the folder listings
        // in reloadStrings and the file opens in loadBitmap.
        assets = context.getAssets();
        try {
            languageDirs = assets.list(BASE_DIR);
        } catch (Exception e) {
            SinkLog.w(LOG_TAG, e);
        }
        // The preference read inside getLanguage sits outside its try block, so a failure there
        // propagates out of this constructor and leaves instance null. On success, the first
        // getString after init finds texts already registered.
        ensureLanguageMap();
    }

    /**
     * Synchronized so concurrent first calls create only one instance. Later calls with a
     * different context are ignored while an instance exists.
     */
    public static synchronized void init(Context context) {
        SinkLog.i(LOG_TAG, "initInstance Resource");
        if (instance == null) {
            instance = new Resource(context);
        }
    }

    /**
     * Re-creates the instance from the application context after release() or before an explicit
     * init. The instance can still be null if construction fails, so callers check again.
     */
    private static void ensureInstance() {
        // This method is not synchronized itself, but init is. Two threads racing here at worst
        // both call init, and the second call then sees the instance and creates nothing.
        if (instance == null) {
            // SinkUtils.getApplication supplies the context when no caller has called init.
            Resource.init(SinkUtils.getApplication());
        }
    }

    /**
     * Returns "" only when there is no instance; a missing key returns null from getLocalString.
     */
    public static String getString(String key) {
        ensureInstance();
        if (instance == null) {
            SinkLog.w(LOG_TAG, "getString failed, key:" + key);
            // Unlike the image, bitmap and file getters, which return null here, this one returns
            // an empty string.
            return "";
        }
        return instance.getLocalString(key);
    }

    public static String getImageUrl(String key) {
        ensureInstance();
        if (instance == null) {
            return null;
        }
        return instance.findImageUrl(key);
    }

    /**
     * Returns exactly what getImageUrl returns; no separate path form is computed. getImage
     * behaves the same way.
     */
    public static String getImagePath(String key) {
        return getImageUrl(key);
    }

    public static String getImage(String key) {
        return getImageUrl(key);
    }

    /**
     * Same as refreshLanguage: a null context is ignored, and the maps reload only on a real
     * language change.
     */
    public static void reload(Context context) {
        refreshLanguage(context);
    }

    /**
     * Same result as adjustByLanguage; for example, 24 becomes 21 in English.
     */
    public static int adjustTextSize(Context context, int value) {
        return adjustByLanguage(context, value);
    }

    /**
     * Each call reopens and decodes the asset. Nothing is cached, so repeated calls return
     * distinct bitmaps.
     */
    public static Bitmap getBitmap(String key) {
        ensureInstance();
        if (instance == null) {
            return null;
        }
        return instance.loadBitmap(key);
    }

    /**
     * Returns null when no instance exists or when the image could not be found or decoded.
     */
    public static Drawable getDrawable(String key) {
        ensureInstance();
        if (instance == null) {
            return null;
        }
        return instance.loadDrawable(key);
    }

    /**
     * Returns the asset path for the key inside the audio folder. It returns null if no audio
     * folder was found during reload.
     */
    public static String getFilePath(String key) {
        ensureInstance();
        if (instance == null) {
            return null;
        }
        return instance.getAudioPath(key);
    }

    /**
     * A null context is ignored. Otherwise the language is re-resolved and applied, which reloads
     * strings only if it differs from the current one.
     */
    public static void refreshLanguage(Context context) {
        if (context == null) {
            return;
        }
        ensureInstance();
        if (instance == null) {
            return;
        }
        // The language is recomputed from the preference and the locale on every call, so changes
        // to either are picked up here.
        int language = getLanguage(context);
        instance.setLocalLanguage(language);
    }

    /**
     * Resolution order is the stored preference first; the device locale is used only when the
     * preference is -1. The codes are 0 English, 1 Simplified Chinese, 2 Traditional Chinese
     * (locale zh with country HK or TW), and 3 Japanese. A locale lookup failure falls back to 0.
     */
    public static int getLanguage(Context context) {
        // -1 means no stored choice. Any other stored value skips the locale lookup entirely, even
        // a value outside 0 to 3.
        int language = Preference.getInstance().getLanguage();
        if (language == -1) {
            try {
                // The configuration's locale supplies the language and country. An exception here,
                // such as one from a null context, is caught below and yields English.
                Configuration cfg = context.getResources().getConfiguration();
                String l = cfg.locale.getLanguage();
                String country = cfg.locale.getCountry();
                // The test uses endsWith, so any language code ending in zh matches. zh with
                // country TW gives 2, and zh with country CN gives 1.
                if (l.endsWith("zh")) {
                    // Country codes are compared case-sensitively, so only the exact upper-case HK
                    // and TW select Traditional Chinese.
                    if (country.equals("HK") || country.equals("TW")) {
                        language = 2;
                    } else {
                        language = 1;
                    }
                } else if (l.endsWith("ja")) {
                    // A ja_JP locale yields 3 here, which the switch below then reduces to 0.
                    language = 3;
                } else {
                    language = 0;
                }
            } catch (Exception e) {
                SinkLog.w(LOG_TAG, e);
                language = 0;
            }
        }

        // Case 3 intentionally falls through to the valid cases after possibly downgrading to 0.
        // Because isJapaneseSupported returns false, a stored or locale value of 3 always ends up
        // as 0. Any other value becomes 1.
        switch (language) {
            case 3:
                if (!isJapaneseSupported()) {
                    language = 0;
                }
            case 0:
            case 1:
            case 2:
                break;
            // Reached only for stored preference values other than -1 through 3, because the
            // locale path yields only 0 to 3.
            default:
                SinkLog.e(LOG_TAG, "no crash, never should be here, language:" + 1);
                language = 1;
                break;
        }
        SinkLog.i(LOG_TAG, "getLanguage language:" + language);
        return language;
    }

    public static boolean isJapaneseSupported() {
        // getLanguage consults this flag, and so do all its callers through it: getLanguageCode,
        // adjustByLanguage, ensureLanguageMap and refreshLanguage. None of them ever selects
        // Japanese.
        return false;
    }

    /**
     * For English (0), the value is reduced by 3. For the other languages it is returned
     * unchanged; for example, 20 stays 20 for Chinese but becomes 17 for English.
     */
    public static int adjustByLanguage(Context context, int value) {
        // getLanguage returns only 0, 1 or 2, so in practice only English reaches the default
        // branch.
        switch (getLanguage(context)) {
            case 1:
            case 2:
            case 3:
                return value;
            default:
                return value - 3;
        }
    }

    /**
     * Returns "en", "zh", "zhhk" or "ja", matching the asset folder names used in reloadStrings.
     * It never returns "ja" while Japanese is unsupported, since getLanguage maps 3 to 0.
     */
    public static String getLanguageCode(Context context) {
        // The result depends only on getLanguage. ensureInstance is called only for its side
        // effect of creating the singleton.
        ensureInstance();
        switch (getLanguage(context)) {
            case 0:
                return "en";
            case 1:
                return "zh";
            case 2:
                return "zhhk";
            case 3:
                return "ja";
            default:
                return "";
        }
    }

    /**
     * Drops the instance without synchronization. The next static access recreates it through
     * ensureInstance.
     */
    public static void release() {
        SinkLog.i(LOG_TAG, "release");
        // Dropping the reference discards all maps and the audio path. The next access repeats the
        // asset listing, the language choice and the string registration.
        instance = null;
    }

    /**
     * Returns null, not an empty string, when the key is missing. The warning names the active map
     * and its size to help tell an unloaded map from an absent key. The "" return happens only in
     * the static getString when there is no instance.
     */
    private String getLocalString(String key) {
        // After this call currentMap is set, because getLanguage only returns codes that
        // ensureLanguageMap assigns to a map.
        ensureLanguageMap();
        // ConcurrentHashMap rejects a null key, so getString(null) throws NullPointerException
        // from this call.
        String s = currentMap.get(key);

        // isEmpty treats null and an empty text alike. For example, HAS_DEVICE registers an empty
        // English text, so in English this logs a warning and getString returns the empty string.
        if (TextUtils.isEmpty(s)) {
            String stringMap = "invalid map";
            if (currentMap == enMap) {
                stringMap = "enMap " + currentMap.size();
            } else if (currentMap == zhMap) {
                stringMap = "zhMap " + currentMap.size();
            } else if (currentMap == zhhkMap) {
                stringMap = "zhhkMap " + currentMap.size();
            } else if (currentMap == jaMap) {
                stringMap = "jaMap " + currentMap.size();
            }
            SinkLog.w(LOG_TAG, "getLocalString " + key + " failed, " + stringMap);
        }
        return s;
    }

    /**
     * Looks up the image under the "IMG_" prefixed key, for example "IMG_music_bg" for MUSIC_BG.
     * If the active language has no such image, it falls back to the English map. The result is
     * null when neither map has the key.
     */
    private String findImageUrl(String key) {
        ensureLanguageMap();
        String key2 = IMAGE_PREFIX + key;
        String path = currentMap.get(key2);
        // An empty string counts as missing, the same as null, so an empty entry also falls back
        // to English.
        if (TextUtils.isEmpty(path)) {
            // enMap can hold scanned images even while another language is active, because
            // reloadStrings schedules every non-empty language folder, not only the active one.
            path = enMap.get(key2);
        }
        return path;
    }

    private Bitmap loadBitmap(String key) {
        Bitmap bitmap = null;
        String url = findImageUrl(key);
        // A missing URL, including one that a scan still running has not yet added, yields null
        // without touching the asset manager.
        if (TextUtils.isEmpty(url)) {
            SinkLog.i(LOG_TAG, "getLocalImageBitmap ignore");
        } else {
            try {
                // The URL must start with the asset base URL and a slash. A string shorter than
                // that makes substring throw, which the catch below turns into a null result.
                String realUrl = url.substring(ASSET_BASE_URL.length() + 1, url.length());
                // AssetManager.open takes a path relative to the assets root, which is why the URL
                // prefix is removed first.
                InputStream is = assets.open(realUrl);
                // decodeStream returns null for data it cannot decode, so a non-image file also
                // gives a null bitmap.
                bitmap = BitmapFactory.decodeStream(is);
                // The stream is closed only when decoding returns normally. If open or decode
                // throws, the exception is logged and null is returned.
                is.close();
            } catch (Exception e) {
                SinkLog.w(LOG_TAG, e);
            }
        }
        return bitmap;
    }

    private Drawable loadDrawable(String key) {
        Bitmap bitmap = loadBitmap(key);
        if (bitmap != null) {
            // A new drawable wraps a freshly decoded bitmap on every call, so callers never share
            // drawables.
            return new BitmapDrawable(bitmap);
        }
        return null;
    }

    private String getAudioPath(String key) {
        String audioFile = null;
        // audioPath stays empty when reloadStrings found no non-empty audio folder or the asset
        // listing failed, and the result is then null.
        if (!TextUtils.isEmpty(audioPath)) {
            // The key is appended as a file name below the audio folder, with no check that such a
            // file exists.
            audioFile = ContextPath.jointPath(audioPath, key);
        }
        return audioFile;
    }

    /**
     * Switching replaces currentMap before comparing, but the comparison uses the value captured
     * beforehand. On a real change, the strings are reloaded into the new map and the play
     * controller is told to refresh its text. An unknown language code leaves currentMap
     * unchanged, yet it still counts as a change and triggers a reload.
     */
    private void setLocalLanguage(int language) {
        int currentLanguage = currentLanguage();
        // For example, switching from Simplified Chinese (1) to English (0): currentLanguage is 1,
        // currentMap becomes enMap, and since 0 differs from 1 the strings reload. Calling again
        // with 0 finds 0 equal to 0 and does nothing.
        switch (language) {
            case 0:
                currentMap = enMap;
                break;
            case 1:
                currentMap = zhMap;
                break;
            case 2:
                currentMap = zhhkMap;
                break;
            case 3:
                currentMap = jaMap;
                break;
            default:
                break;
        }
        if (language != currentLanguage) {
            SinkLog.i(LOG_TAG, "setLocalLanguage change language " + currentLanguage + " to " + language);
            // reloadStrings clears all four maps, including entries from earlier scans. Right
            // after this call the maps may therefore hold only the built-in texts until the
            // scheduled scans add their entries.
            reloadStrings();
            // The controller is fetched twice. The first fetch only checks that one exists; with
            // no active controller, no refresh is sent.
            if (UiSession.getInstance().getPlayController() != null) {
                UiSession.getInstance().getPlayController().onLanguageChanged();
            }
        }
    }

    /**
     * Maps the identity of currentMap back to a language code from 0 to 3. It returns -1 only if
     * currentMap matches none of the four maps.
     */
    private int currentLanguage() {
        if (currentMap == null) {
            // ensureLanguageMap also fills the map, so asking for the current language on a fresh
            // instance performs the full first load.
            ensureLanguageMap();
        }
        return currentMap == enMap ? 0 :
                currentMap == zhMap ? 1 :
                        currentMap == zhhkMap ? 2 :
                                currentMap == jaMap ? 3 : -1;
    }

    /**
     * Lazily picks the map on first use and fills it. Later calls do nothing while currentMap is
     * set, so a language change must go through setLocalLanguage.
     */
    private void ensureLanguageMap() {
        if (currentMap == null) {
            // Uses the context stored at construction, not any context a caller later passes to
            // refreshLanguage.
            int language = getLanguage(context);
            switch (language) {
                case 0:
                    currentMap = enMap;
                    break;
                case 1:
                    currentMap = zhMap;
                    break;
                case 2:
                    currentMap = zhhkMap;
                    break;
                case 3:
                    currentMap = jaMap;
                    break;
                default:
                    break;
            }
            SinkLog.i(LOG_TAG, "checkLanguage init language map " + language);
            reloadStrings();
        }
    }

    /**
     * Clears all four maps, then schedules the asset scans, then registers built-in strings for
     * the active language only. Image scanning runs asynchronously, so image keys may not be
     * present right after this returns. Built-in strings are added synchronously and can be read
     * immediately.
     */
    private void reloadStrings() {
        SinkLog.i(LOG_TAG, "init");
        // All four maps are cleared, not just the active one. Otherwise a map that is no longer
        // current would keep the built-in texts registered for the previous language.
        enMap.clear();
        zhMap.clear();
        zhhkMap.clear();
        jaMap.clear();
        if (languageDirs != null && languageDirs.length > 0) {
            for (int i = 0; i < languageDirs.length; ++i) {
                // For example, with languageDirs of audio, en and zh, two scans are scheduled, one
                // into enMap and one into zhMap, and audioPath is set. A folder named fr would be
                // skipped.
                String dir = languageDirs[i];
                try {
                    // A language folder is loaded only if it has at least one entry; an empty
                    // folder is skipped. The audio folder only records its path here, and its
                    // files are joined to that path later by getAudioPath.
                    if (assets.list(ContextPath.jointPath(BASE_DIR, dir)).length > 0) {
                        if ("en".equals(dir)) {
                            loadLanguageFolder(ContextPath.jointPath(BASE_DIR, dir), enMap);
                        } else if ("zh".equals(dir)) {
                            loadLanguageFolder(ContextPath.jointPath(BASE_DIR, dir), zhMap);
                        } else if ("zhhk".equals(dir)) {
                            loadLanguageFolder(ContextPath.jointPath(BASE_DIR, dir), zhhkMap);
                        } else if ("ja".equals(dir)) {
                            loadLanguageFolder(ContextPath.jointPath(BASE_DIR, dir), jaMap);
                        } else if ("audio".equals(dir)) {
                            audioPath = ContextPath.jointPath(BASE_DIR, dir);
                        }
                    }
                } catch (Exception e) {
                    SinkLog.w(LOG_TAG, e);
                }
            }
        }

        // Runs after the scanners are scheduled and after currentMap is set, because addString
        // decides the target map from currentMap. Calling it before currentMap is assigned would
        // log an error for every key and store nothing.
        registerStrings();
    }

    /**
     * Later addString calls for the same key overwrite earlier ones, so the last registration of a
     * key is the one that takes effect. For example, VIDEO_PLAY_ERROR ends up as "Video playback
     * failed".
     */
    private void registerStrings() {
        // Order matters only for keys registered more than once, where the last call wins.
        addString(KEY_NET_ERROR, "Network error", "网络错误", "網絡錯誤", "ネットワークエラ");
        addString(KEY_WIRED_NET, "Wired network", "有线网络", "有線網絡", "有線LAN");

        //镜像参数设置
        addString(MIRROR_FENBIANLV, "Mirroring resolution", "镜像分辨率", "鏡像分辨率", "ミラーリング解像度");
        addString(MIRROR_ZUIDAZHENLV, "Max frame rate", "最大帧率", "最大幀率", "最大フレームレート");
        addString(SURFACE_TYPE, "Mirroring mode", "镜像模式", "鏡像模式", "ミラーリングモード");
        addString(SURFACE_AUTO_ADAPT, "Adaptive", "自适应", "自適應", "アダプティブ");
        addString(SURFACE_AUTO_CHOOSE, "Auto select", "自动选择", "自動選擇", "自動選択");
        addString(SURFACE_SURFACEVIEW, "Normal mode", "标准模式", "標準模式", "標準モード");
        addString(SURFACE_GLSURFACEVIEW, "Compatibility mode", "兼容模式", "兼容模式", "コンパチビリティモード");
        addString(SURFACE_SOFTDECODE, "SoftDecode mode", "软解", "軟解", "ソフトソリューション");

        //镜像其他设置
        addString(CLOUD_DEVICE_MANAGER, "Cloud casting device management", "云投屏设备管理", "雲投屏設備管理", "クラウドキャスティングデバイス管理");
        addString(LOCAL_DEVICE_MANAGER, "LAN casting device managementt", "局域网投屏设备管理", "局域網投屏設備管理", "ローカルネットワークキャスティングデバイス管理");
        addString(SWITCH_LIST, "Select the device, and press Left or Right to move it", "选中设备后，按左、右方向键可移动设备", "選中設備後，按左、右方向鍵可移動設備", "デバイスを選択した後、左と右ボタンを押してデバイスを移動することができます。");
        addString(LIST_NO_TIP, "No prompt when the listed device is being connected", "该列表中的设备连接时不提示", "該列表中的設備連接時不提示", "リストにあるデバイスが接続されている時、提示は表示されません。");
        addString(LIST_TIP, "A prompt appears when the listed device is being connected next time", "该列表中的设备下次连接会弹框提示", "該列表中的設備下次連接會彈框提示", "次回から、リストにあるデバイスが接続されている時、提示は表示されます。");
        addString(LIST_REJECT, "Connecting the listed device is prohibited", "该列表中的设备被禁止连接", "該列表中的設備被禁止連接<", "リストにあるデバイスの接続が禁止されています。");
        addString(ALLOW_DEVICES, "Always allowed device", "始终允许的设备", "始終允許的設備", "常に許可されたデバイス");
        addString(ALLOW_WHITE, "Always allow", "始终允许", "始終允許", "常に許可");
        addString(NO_ALLOW_DEVICES, "Temporary requester", "临时请求投屏的设备", "臨時請求投屏的設備", "一時的にキャスティングをリクエストするデバイス");
        addString(REJECT_DEVICES, "Blacklisted device", "黑名单设备", "黑名單設備", "ブラックリストデバイス");
        addString(TRANS_LIST, "Press Left or Right to move the device to other list", "按左、右方向键可移动设备到其他列表", "按左、右方向鍵可移動設備到其他列表", "左と右ボタンを押して、デバイスを他のリストに移動することができます。");
        addString(DELETE, "Delete", "删除", "刪除", "削除する");
        addString(CANCEL, "Cancel", "取消", "取消", "キャンセル");
        addString(BACK_EXIT, "Press again to exit", "再按一次退出投屏", "再按一次退出投屏", "戻るボタンをもう一度押して、ミラーリングを退出します。");
        addString(HAS_DEVICE, "", "有设备", "有設備", "設備がある");
        // Only the Japanese text of this key carries the KEY_NAME token.
        addString(BLACK_TRY_CONNECT, "is trying to connect, which has been blacklisted", "尝试连接，该设备已被加入黑名单，", "嘗試連接，該設備已被加入黑名單，", "ブラックリスト化された" + KEY_NAME + "が接続しようとしています。");
        // The backslash escapes put literal double quotes inside the stored text.
        addString(BLACK_ENTER, "\" OK key \"", "\"确认键\"", "\"確認鍵\"", "\"OKボタン\"");
        addString(CHECKDETAIL, "View details", "查看详情", "查看詳情", "詳細を見る");
        addString(ALLOW, "Allow", "允许", "允許", "許可");
        addString(ALLOW_ONCE, "Allow this time", "本次允许", "本次允許", "今回のみ許可");
        addString(ALL_INTERIM, "Allow this time", "临时允许", "臨時允許", "一時的に許可");
        addString(REJECT, "Refuse", "不允许", "不允許", "許可しない");
        addString(REJECT_ONCE, "Refuse this time", "本次不允许", "本次不允許", "今回は許可しない");
        addString(BLACK_REJECT, "Add to blacklist", "加入黑名单", "加入黑名單", "ブラックリストに追加");
        addString(COMMON_CONNECT, "A new device ", "有一台新设备", "有壹臺新設備", "新しいデバイス");
        // KEY_TIME is a placeholder left in the text, and callers substitute it at display time.
        // The same applies to KEY_NAME, KEY_MEDIA, KEY_VERSION, KEY_TS, KEY_SET_RATE_TIP and
        // PLAYER_SET_CHOICE_PLACEHOLDER.
        addString(ASK_CONNECT, "requests connecting your device " + KEY_TIME + "S", "请求连接您的设备 （" + KEY_TIME + "S）", "請求連接您的設備 （" + KEY_TIME + "S）", "(" + KEY_TIME + "S)に接続するリクエスト");

        //播放相关
        addString(MIRROR_PLAY_ERROR, "Mirroring failed", "镜像失败", "鏡像失敗", "ミラーリングに失敗しました。");
        addString(MIRROR_PLAY_UNSUPPORT, "Mirroring is not supported. Use a device with at least a quad-core processor", "您的设备不支持镜像，建议更换4核以上设备", "您的電視不支持鏡像，建議更換4核以上設備", "ご利用の端末はミラーリング機能をサポートされていません。4コア以上のデバイスに切り替えてください。");
        addString(VIDEO_PLAY_ERROR, "Video play failed", "视频播放失败", "視頻播放失敗", "動画の再生に失敗しました。");
        addString(LOADING_TIMEOUT, "Loading timeout", "加载超时", "加載超時", "加力");
        addString(MUSIC_PLAY_ERROR, "Audio play failed", "音频播放失败", "音頻播放失敗", "オーディオの再生に失敗しました。");
        addString(AD, "AD", "广告", "廣告", "広告");
        addString(SECOND, "second", "秒", "秒", "");

        // Re-registering replaces the earlier entries, so MUSIC_PLAY_ERROR likewise ends up as
        // Audio playback failed in English.
        addString(VIDEO_PLAY_ERROR, "Video playback failed", "视频播放失败", "視頻播放失敗", "動画の再生に失敗しました。");
        addString(MUSIC_PLAY_ERROR, "Audio playback failed", "音频播放失败", "音頻播放失敗", "オーディオの再生に失敗しました。");

        addString(WHITE_NO_USE, "Dear users, due to policy control, mirroring function is disabled temporarily. Continue to follow us and use the mirroring function when it becomes available", "尊敬的用户，由于政策管控原因，镜像功能暂时关闭，请随时关注Lumora投屏并使用镜像功能", "尊敬的用戶，由於政策管控原因，鏡像功能暫時關閉，請隨時關注Lumora投屏並使用鏡像功能", "ポリシーによる制限あるため、しばらくの間ミラーリング機能をオフにします。");

        addString(AUDIO_UNCONTROL, "The current music does not support this operation", "当前音乐不支持此操作", "當前音樂不支持此操作", "当音楽ではこの機能はサポートされていません。");
        addString(UNSUPPORTED_SEEK, "The video progress cannot be adjusted", "该视频不支持进度调节", "該視頻不支持進度調節", "当動画では時間制御の機能はサポートされていません。");

        // 播放器设置
        addString(PLAYER_MENU_TXT, "Menu", "菜单", "選單", "メニュー");
        addString(PLAYER_SYSTEM, "Player 1", "播放器1", "播放機1", "プレイヤー1");
        addString(PLAYER_BUILTIN, "Player 2", "播放器2", "播放機2", "プレイヤー2");
        addString(PLAYER_CHANGE, "If blank screen occurs, switch to another player", "若遇黑屏，可通过切换播放器解决", "若遇黑屏，可通過切換播放機解決", "黒画面が発生した場合、プレイヤーを切り替えてみてください。");

        addString(PAUSE_AD_TIP_1, "Press Back", "按返回键", "按返回鍵", "戻るボタンを押す");
        addString(PAUSE_AD_TIP_2, "Disable Ad", "关闭广告", "關閉廣告", "広告を消す");

        addString(EXIT, "Exit", "退出", "退出", "退出する");
        addString(SEE_MORE, "Stay", "再看看", "再看看", "退出しない");

        addString(APP_BRAND, "Lumora", "Lumora投屏", "Lumora投屏", "Lumora");

        addString(TECH_SUPPORT, "Technical support", "技术支持", "技術支援", "Technical Support");
        addString(PIN_CODE, "Casting code", "投屏码", "投屏碼", "キャスティングコード");

        // 防骚扰
        addString(PREEMPT_CLOUD, "Cloud\nanti-disturbance", "云投屏防骚扰", "雲投屏防騷擾", "クラウドキャスト妨害防止");
        addString(PREEMPT_LOCAL, "LAN\nanti-disturbance", "局域网投屏防骚扰", "局域網投屏防騷擾", "ローカルネット妨害防止");
        addString(PREEMPT_ENABLE, "Enable", "是否开启", "是否開啟", "オンにしますか？");
        addString(PREEMPT_LIST_CLOUD, "Cloud casting device\nmanagement", "云投屏设备管理", "雲投屏設備管理", "クラウドキャスティングデバイス管理");
        addString(PREEMPT_LIST_LOCAL, "LAN casting device\nmanagement", "局域网投屏设备管理", "局域網投屏設備管理", "ローカルネットワークキャスティングデバイス管理");
        addString(PREEMPT_OPEN, "Yes", "是", "是", "はい");
        addString(PREEMPT_CLOSE, "No", "否", "否", "いいえ");

        addString(PLAYER_SETTING, "Video player", "视频播放器", "視頻播放器", "動画プレイヤー");

        // 视频选择
        addString(PLAY_SPEED, "Multi-speed", "倍速播放", "倍速播放", "倍速再生");
        addString(ENTER_SHORT_VIDEO, "A short video is casted, which has been switched to loop playback mode", "当前投屏为短视频，已切换为循环播放", "當前投屏為短視頻，已切換為循環播放", "ミラーリング中のショート動画をリピート再生に切り替えました。");
        addString(EXIT_SHORT_VIDEO, "Switched to normal playback mode", "已切换回普通播放", "已切換回普通播放", "標準再生に戻しました。");

        addString(UNSUPPORTED_4K, "The current device does not support 4K video playing. Switch definition, and then cast the video", "当前设备不支持4K视频播放，可切换清晰度后投屏", "當前設備不支持4K視頻播放，可切換清晰度後投屏", "ご利用の端末は4K動画の再生をサポートされていません。解像度を切り替えた後で再試行してください。");

        addString(MIRROR_RESET, "Force rotation", "强制镜像旋转", "強制鏡像旋轉", "強制画面回転");
        addString(MIRROR_RESET_OPEN, "Force", "强制", "強制", "強制");
        addString(MIRROR_RESET_CLOSE, "Not force", "不强制", "不強制", "非強制");

        addString(TIP_SURFACE_TYPE, "If blank screen or delay occurs during mirroring, try to switch the mode", "镜像过程中，若遇黑屏、延时等画面异常，可尝试切换模式", "鏡像過程中，若遇黑屏、延時等畫面異常，可嘗試切換模式", "ミラーリング中、黒画面、遅延などの画面異常が発生した場合、モードを切り替えてみてください。");
        addString(TIP_RESOLUTION, "A higher resolution indicates clearer pictures", "分辨率越高，画面越清晰", "分辨率越高，畫面越清晰", "解像度が高ければ高いほど、画像は鮮明できれいに見えます。");
        addString(TIP_MAX_FPS, "Increase the max. frame rate when the LAN status is good, and lower it when not", "若您的局域网状态好，可提高最大帧率，反之降低", "若您的局域網狀態好，可提高最大幀率，反之降低", "ローカルネットワークの状態が良ければ、最大フレームレートを上げることができます。");
        addString(TIP_MIRROR_RESET, "When the mirrored pictures in landscape mode are abnormal on TV, try to switch the mode", "当您镜像的横屏画面在电视显示异常时，可尝试切换模式", "當您鏡像的橫屏畫面在電視顯示異常時，可嘗試切換模式", "デバイスに利用端末の横画面をミラーリングする時、表示異常が発生した場合、モードを切り替えてみてください。");

        // MIRROR_RESET_OPEN and MIRROR_RESET_CLOSE are registered a second time here. Only the
        // Japanese text of the close option differs, and it replaces the earlier one.
        addString(MIRROR_RESET_OPEN, "Force", "强制", "強制", "強制");
        addString(MIRROR_RESET_CLOSE, "Not force", "不强制", "不強制", "不強制");
        addString(MIRROR_PIN, "Cast screen code when mirroring", "镜像时投屏码", "鏡像時投屏碼", "镜像时投屏码");
        addString(MIRROR_PIN_DISMISS, "Don't show", "不显示", "不顯示", "不显示");
        addString(MIRROR_PIN_AUTO_DISMISS, "Show only 15 seconds", "仅显示15秒", "僅顯示15秒", "仅显示15秒");
        addString(MIRROR_PIN_SHOWS, "Always show", "始终显示", "始終顯示", "始终显示");
        // The four tip keys are registered again here with different Japanese texts, and these
        // later calls decide what the Japanese map holds.
        addString(TIP_SURFACE_TYPE, "If blank screen or delay occurs during mirroring, try to switch the mode", "镜像过程中，若遇黑屏、延时等画面异常，可尝试切换模式", "鏡像過程中，若遇黑屏、延時等畫面異常，可嘗試切換模式", "镜像过程中，若遇黑屏、延时等画面异常，可尝试切换模式");
        addString(TIP_RESOLUTION, "A higher resolution indicates clearer pictures", "分辨率越高，画面越清晰", "分辨率越高，畫面越清晰", "分辨率越高，画面越清晰");
        addString(TIP_MAX_FPS, "Increase the max. frame rate when the LAN status is good, and lower it when not", "若您的局域网状态好，可提高最大帧率，反之降低", "若您的局域網狀態好，可提高最大幀率，反之降低", "若您的局域网状态好，可提高最大帧率，反之降低");
        addString(TIP_MIRROR_RESET, "When the mirrored pictures in landscape mode are abnormal on TV, try to switch the mode", "当您镜像的横屏画面在电视显示异常时，可尝试切换模式", "當您鏡像的橫屏畫面在電視顯示異常時，可嘗試切換模式", "当您镜像的横屏画面在电视显示异常时，可尝试切换模式");
        addString(TIP_MIRROR_PIN, "Whether the cast code displays the option", "投屏码是否显示选项", "投屏碼是否顯示選項", "投屏码是否显示选项");
        // The token sits at a different position in each language, so it has to be found by search
        // rather than by position.
        addString(TOAST_MIRROR_SET_CHOICE, PLAYER_SET_CHOICE_PLACEHOLDER + " is selected, which takes effect at the next mirroring", "已选择" + PLAYER_SET_CHOICE_PLACEHOLDER + "，下次镜像生效", "已選擇" + PLAYER_SET_CHOICE_PLACEHOLDER + "，下次鏡像生效", PLAYER_SET_CHOICE_PLACEHOLDER + "を選択しました。次回のミラーリングから有効となります。");
        addString(TOAST_URL_SET_CHOICE, PLAYER_SET_CHOICE_PLACEHOLDER + " is enabled to play", "已使用" + PLAYER_SET_CHOICE_PLACEHOLDER + "开始播放", "已使用" + PLAYER_SET_CHOICE_PLACEHOLDER + "開始播放", PLAYER_SET_CHOICE_PLACEHOLDER + "を利用し、再生を始めます。");
        addString(TOAST_URL_SET_CHOICE_2, "The player is selected automatically to play", "已" + PLAYER_SET_CHOICE_PLACEHOLDER + "播放器开始播放", "已" + PLAYER_SET_CHOICE_PLACEHOLDER + "播放器開始播放", "プレイヤーを自動的に選択し、再生をはじめました。");

        addString(PLAYER_LOADING_TIP_MENU, "Press Menu to set the player", "按【菜单键】进入播放器设置", "按【菜單鍵】進入播放器設置", "メニューボタンを押して、プレイヤー設定ページに移動します。");
        addString(PLAYER_LOADING_TIP_CASTING, "Casting...", "正在投屏…", "正在投屏…", "キャスティング中…");
        addString(PLAYER_LOADING_TIP_LOADING, "Loading...", "加载中…", "加載中…", "ローディング中…");

        addString(AUTH_FAILED, "Server authentication failed", "服务器认证失败", "服務器認證失敗", "サーバー認証に失敗しました。");
        addString(MEDIA_DEFAULT_TITLE, "Unknown audio name", "未知音频名称", "未知音頻名稱", "不明のオーディオ");

        //大屏台其他
        addString(FORBIDDEN_TOAST, "Sorry.Your operation is not supported now. Try again later", "抱歉，当前情境下不支持您的操作，请稍后重试", "抱歉，當前情境下不支持您的操作，請稍後重試", "操作はサポートされていません。しばらく待ってから再試行してください。");
        addString(FORBIDDEN_TOAST_2, "Cannot cast during a call", "通话中，无法进行投屏", "通話中，無法進行投屏", "通話中にキャスティングできません。");

        addString(CUSTOM_SCREEN_RATE, "Aspect ratio", "画面比例", "畫面比例", "画面比率");
        addString(CUSTOM_AUTO_FIT, "Adaptive", "自适应", "自適應", "アダプティブ");
        addString(CUSTOM_FULL_SCREEN, "Stretched to full screen", "全屏拉伸", "全屏拉伸", "全幅に引き延ばす");
        addString(CUSTOM_PLAYER_SET, "Playback settings", "播放设置", "播放設置", "再生設定");
        addString(CUSTOM_SHOW_PROGRESS, "Display playback progress", "显示播放进度", "顯示播放進度", "再生進行状況を表示");

        addString(OPEN, "On", "开", "開", "オン");
        addString(CLOSE, "Off", "关", "關", "オフ");
        addString(VERSION, "Version(" + KEY_VERSION + ")", "版本(" + KEY_VERSION + ")", "版本(" + KEY_VERSION + ")", "バージョン(" + KEY_VERSION + ")");
        // No space follows the token in English, so replacing KEY_TS with 5 gives 5seconds later,
        // with a trailing space.
        addString(TS, KEY_TS + "seconds later ", KEY_TS + "秒后", KEY_TS + "秒後", KEY_TS + "秒後");
        // Replacing KEY_SET_RATE_TIP with 1.5 gives Play rate: 1.5x in English.
        addString(SET_RATE_TIP, "Play rate: " + KEY_SET_RATE_TIP + "x", "播放速率：" + KEY_SET_RATE_TIP + "x", "播放速率：" + KEY_SET_RATE_TIP + "x", "再生速度:" + KEY_SET_RATE_TIP + "x");
        addString(SET_RATE_FAILED, "Set play rate failed", "播放速率设置失败", "播放速率設置失敗", "プレイレートの設定に失敗しました。");
        addString(PARTNER_APP_AUTH_FAILED, "Application Auth failed", "应用审核不通过", "應用稽核不通過", "アプリケーションのレビューに失敗しました");
        addString(PARTNER_CONTENT_AUTH_FAILED, "Check failed. Please cast the screen and try again", "播放内容播控认证失败无法播放，请投屏重试", "播放內容播控認證失敗無法播放，請投屏重試", "再生コントロールで再生コンテンツを再生できませんでした。画面をキャストして、もう一度お試しください");

        // diversion
        addString(QUIT_SECRET_VOICE, "Secrets has exited", "秘听已退出", "秘聽已退出", "秘密はすでに終了しました");

        // VIP免广
        addString(VIP_SKIP_AD, "VIP has skipped ad", "会员尊享，已为您跳过投屏启动广告", "會員尊享，已為您跳過投屏啟動廣告", "メンバーの楽しみ、あなたのための広告を開始するために画面をスキップしました");

        // 镜像来源设备
        addString(SOURCE_DEVICE_ANDROID, "android phone", "安卓手机", "安卓手機", "Android携帯");
        addString(SOURCE_DEVICE_APPLE, "apple device", "苹果设备", "蘋果設備", "アップル・デバイス");
        addString(SOURCE_DEVICE_IOS, "iphone", "苹果手机", "蘋果手機", "iphone");
        addString(SOURCE_DEVICE_MAC, "macbook", "苹果电脑", "蘋果電腦", "アップルコンピューター");
        addString(SOURCE_DEVICE_WINDOWS, "microsoft computer", "微软电脑", "微軟電腦", "マイクロソフトコンピューター");
        addString(SOURCE_DEVICE_UNKNOWN, "unknown device", "未知设备", "未知設備", "不明なデバイス");
        addString(SOURCE_DEVICE_IS_MIRRORING, "is mirroring", "正在镜像中", "正在鏡像中", "ミラーリング");
        // The two tokens appear in different orders across languages: media before name in English
        // and Japanese, name before media in both Chinese texts.
        addString(SOURCE_DEVICE_IS_PLAYING, "Received a cast from " + KEY_MEDIA + " on " + KEY_NAME, "接收到来自" + KEY_NAME + "上" + KEY_MEDIA + "的投屏请求", "接收到來自" + KEY_NAME + "上" + KEY_MEDIA + "的投屏請求", KEY_MEDIA + " on " + KEY_NAME + " からスクリーンリクエストを受信しました");

        // diversion
        addString(QUIT_SECRET_VOICE, "Secrets has exited", "秘听已退出", "秘聽已退出", "秘密はすでに終了しました");

        addString(REMAIN_EX_TIME, "Length of experience remaining", "剩余体验时长", "剩余體驗時長", "残りの体験は長いです");
        addString(BUY_VIP_BY_OK, "Press OK to buy now", "按OK键立即购买", "按OK鍵立即購買", "OKボタンを押してすぐ買います");
        addString(BUY_NOW, "Buy now", "立即购买", "立即購買", "即座に買う");
        addString(DO_NOT_CONSIDER, "Don't consider", "暂不考虑", "暫不考慮", "しばらく見合わせる");
        addString(HAVE_A_TASTE, "Have a taste", "体验一下", "體驗壹下", "体験してみます");
        addString(EXISTING_ACCOUNTS, "Existing accounts", "已有账户", "已有賬戶", "既存のアカウント");
        addString(SIGN_IN_NOW, "Sign in now", "立即登录", "立即登錄", "すぐに登録します");

        // USB镜像
        addString(USB_MIRROR_DEFAULT_CONTENT, "Buy members and enjoy ultra-low latency usb limited cast screens", "购买会员，畅享超低延时USB有线投屏", "購買會員，暢享超低延時USB有線投屏", "会員を購入して、超低延長USBケーブルのスクリーンショットをお楽しみください");
        addString(USB_MIRROR_REQUEST_ERROR, "Service is abnormal,please try again later", "服务异常,请稍后重试", "服務異常,請稍後重試", "サービスが異常です。後でやり直してください");

        // These texts use format specifiers (%s and %d) and must be passed through String.format
        // by the caller.
        addString(PLAY_SPEED_CHANGE_SUCCEEDED, "the video has been switched to %s speed ", "当前视频已切换至%s倍速播放", "當前視頻已切換至%s倍速播放", "現在の動画は％sの速度の再生に切り替えられました");
        addString(PLAY_SPEED_CHANGE_FAILED, "%s speed switching failed, please try again", "%s倍速播放切换失败，请重新尝试", "%s倍速播放切換失敗，請重新嘗試", "％s倍速再生の切り替えに失敗しました。もう一度お試しくださいた");

        addString(ANDROID_PHONE, "Android Phone", "安卓手机", "安卓手機", "アンドロイド");
        addString(IOS_PHONE, "iPhone", "苹果手机", "蘋果手機", "iPhone");
        addString(PC_CP, "PC", "微软电脑", "微軟電腦", "マイクロソフトコンピュータ");
        addString(MAC_CP, "Mac", "苹果电脑", "蘋果電腦", "アップルコンピュータ");
        addString(DE_WEAK_60, "mirror bad,use 30fps and clear system memory", "检测到当前镜像效果不佳，请尝试降低帧率或清理系统内存", "檢測到當前鏡像效果不佳，請嘗試降低幀率或清理系統內存", "mirror bad,use 30fps and clear system memory");
        addString(DE_WEAK_30, "mirror bad,clear system memory", "检测到当前镜像效果不佳，请尝试清理系统内存", "檢測到當前鏡像效果不佳，請嘗試清理系統內存", "mirror bad,clear system memory");

        // loading
        addString(TIMEOUT_LOADING_STEP_1, "Is working to load,please wait", "正在努力加载中，请稍候", "正在努力加載中，請稍候", "頑張ってロードしますので、少々お待ちください");
        addString(TIMEOUT_LOADING_STEP_2, "Loading,check if the net work is working or re-casting", "正在加载中，请检查网络是否正常或重新投屏", "正在加載中，請檢查網絡是否正常或重新投屏", "ロード中です。ネットワークが正常かどうか確認してください");

        // unsupported
        addString(UNSUPPORTED_RESOLUTION, "Device does not support,please reduce the video resolution", "设备不支持，请降低视频分辨率", "設備不支持，請降低視頻分辨率", "デバイスがサポートされていません。ビデオの解像度を下げてください");
        addString(UNSUPPORTED_DECODE, "Device does not support,please switch video source", "设备不支持，请切换视频源", "設備不支持，請切換視頻源", "デバイスがサポートされていません。ビデオソースを切り替えてください");
        addString(UNSUPPORTED_RESOLUTION_2, "Device does not support,please reduce the video resolution", "设备不支持，请降低视频分辨率或尝试软解", "設備不支持，請降低視頻分辨率或嘗試軟解", "デバイスがサポートされていません。ビデオの解像度を下げてください");

        addString(IJK_DECODE_FAILED, "Failed to play,press the menu key or the down key to enter the setting,and try to switch the player manually", "播放失败，按菜单键或下键进入设置，尝试手动切换播放器", "播放失敗，按選單鍵或下鍵進入設定，嘗試手動切換播放機", "再生に失敗しました。メニューキーまたは下キーを押して設定に入り、プレーヤーを手動で切り替えてみます");

        // The key literal equals CAST_FP_ASSISTANT's value, so getString(CAST_FP_ASSISTANT)
        // returns this text.
        addString("lelink_fp_assistant", "Screen casting assistant on", "已开启苹果投屏助手，按遥控器返回键断开或者在设置中关闭该模式", "已開啟蘋果投屏助手，按遙控器返回鍵斷開或者在設置中關閉該模式", "スクリーンキャスティングアシスタント");

        addString(PLAY_DECODE_HARD, "Hard player", "硬解播放器", "硬解播放器", "ハードソリューションプレーヤー");
        addString(PLAY_DECODE_SOFT, "Soft player", "软解播放器", "軟解播放器", "ソフトプレーヤー");
        addString(PLAY_PLAYER_DECODE, "Decode player", "解码播放器", "解碼播放器", "デコードプレーヤー");
        addString(PLAY_SURFACE_TEXTURE, "Expansion mode", "拓展模式", "拓展模式", "拡張モード");
        addString(PLAY_PLAYER_MODE, "Video play mode", "视频播放模式", "視頻播放模式", "ビデオ再生モード");
        addString(CHANGE_SOFT, "Hard decode failed,change to soft decode", "硬解失败，尝试切换软解", "硬解失敗，嘗試切換軟解", "ハード解に失敗し、ソフト解を切り替えてみました");

        addString(PARTNER_APP_BRAND, "NorvexLumora", "NorvexLumora投屏", "NorvexLumora投屏", "NorvexLumora");

        addString(SCREEN_DEVICE_MANAGER, "Casting device management", "投屏设备管理", "投屏設備管理", "スクリーン設備管理");

        addString(NON_VIP_FREE_DEVICE, "Non-member free projection screen equipment", "非会员免费投屏设备", "非會員免費投屏設備", "会員以外は無料");
        addString(DELETE_TIP, "Select the device, and press OK to remove it", "选中设备后，按确认键可移除设备", "選中設備後，按確認鍵可移動設備", "デバイスを選択したら、確認キーを押してデバイスを脱着できる");

        // The %d is filled by String.format. With 3, the English text begins: Personal free
        // casting devices have reached a maximum of 3.
        addString(KEY_OPEN_APP_TIP, "Personal free casting devices have reached a maximum of %d.\nPlease open the Lumora to remove devices or purchase authorization", "个人免费投屏%d台已到上限\n请打开Lumora投屏客户端，剔除原有设备或购买授权", "個人免費投屏%d臺已到上限\n請打開Lumora投屏客戶端，剔除原有設備或購買授權", "個人無料のスクリーン設備は%d台まで\nアプリを開き、既存の機器や購入許可を取り除いてください");
        addString(KEY_OPEN_VIP_TIP, "Personal free casting devices have reached a maximum of %d.\nPlease go to the casting device management to kick out the casting device or purchase enterprise authorization", "个人免费投屏%d台已到上限\n请到设备管理中踢除投屏设备或购买企业授权", "個人免費投屏%d臺已到上限\n請到設備管理中踢除投屏設備或購買企業授權", "個人無料のスクリーン設備は%d台まで\n設備管理には投屏設備を蹴除するか、企業のライセンスを購入してください");
        addString(KEY_BUY_ENTERPRISE_VIP, "Purchase VIP", "购买会员", "購買會員", "会員を購入する");
        addString(KEY_ENTERPRISE_DEVICE_MANAGER, "Management of equipment", "管理设备", "管理設備", "設備を管理する");
        addString(KEY_CONFIRM, "Confirm", "确认", "確認", "确认");

        addString(KEY_CANNOT_GO_MARKET, "Unable to go to the app store", "无法跳转到应用商店", "無法跳轉到應用商店", "アプリストアへの移行はできません");

        // 弹窗
        addString(KEY_OPEN_CLIENT_APK, "Open Lumora", "打开Lumora投屏", "打開Lumora投屏", "スクリーンを開きましょう");
        addString(KEY_DELETE_DEV, "Remove devices", "立即剔除设备", "立即剔除設備", "直ちに設備を取り除く");

        // 照片保存
        addString(KEY_TIP_PHOTO_SAVE, "Long press【OK】to save the photo", "长按【确定键】保存照片", "長按【確定鍵】保存照片", "写真を保存するには、[OK]を長押ししします");
        addString(KEY_TIP_PHOTO_SAVE_OK, "Successfully saved to album", "已保存到相册", "已保存到相冊", "アルハ\u3099ムに保存しました");
        addString(KEY_TIP_PHOTO_SAVE_FAIL, "Failed to save photo, please try again", "照片保存失败，请重试", "照片保存失敗，請重試", "写真を保存て\u3099きませんて\u3099した，もう一度お試しくた\u3099さい");
        addString(KEY_TIP_PHOTO_SAVE_SHORT, "Lack of memory, please try again after cleaning the folder", "内存不足，建议清理文件夹后重试", "內存不足，建議清理文件夾後重試", "メモリか\u3099不足しています。フォルタ\u3099 をクリーンアップ\u309aして再試行することを");
        addString(KEY_TIP_PHOTO_SAVE_SAVING, "saving...", "正在保存到相册", "正在保存到相冊", "節約");

        // 正版授权
        addString(KEY_EHID_ENCRYPT_FAIL_TITLE, "Tips", "提示", "提示", "促す");
        addString(KEY_EHID_ENCRYPT_FAIL_TIP, "This TV authorization file has expired,\n please unbind it on the Lumora mobile APP, and then re-bind", "本电视授权文件已失效,\n请在Lumora手机APP上解绑后,重新进行绑定", "本電視授權文件已失效,\n請在Lumora手機APP上解綁後,重新進行綁定", "このTV認証ファイルの有効期限が切れています。\nLumoraモバイルアプリでバインドを解除してから、再度バインドしてください");
        addString(KEY_EHID_ENCRYPT_FAIL_BUTTON, "I know", "我知道了", "我知道了", "知っている");
    }

    /**
     * Stores only the text for the active language: exactly one of the four maps gets the entry,
     * chosen by identity of currentMap. The other three maps stay without built-in strings until a
     * language switch reloads them. If currentMap is null, nothing is stored and an error is
     * logged.
     */
    private void addString(String key, String en, String zh, String zhhk, String ja) {
        // ConcurrentHashMap rejects null keys and values, so a null text for the active language
        // throws here. The catch logs it, and the key stays absent.
        try {
            if (currentMap == zhMap) {
                zhMap.put(key, zh);
            } else if (currentMap == enMap) {
                enMap.put(key, en);
            } else if (currentMap == zhhkMap) {
                zhhkMap.put(key, zhhk);
            } else if (currentMap == jaMap) {
                jaMap.put(key, ja);
            } else {
                SinkLog.e(LOG_TAG, "no crash, addString invalid string map, never should be here");
            }
        } catch (Exception e) {
            SinkLog.w(LOG_TAG, "addString failed", e);
        }
    }

    /**
     * Hands the folder to an AssetImageScanner on the async manager and returns at once. The
     * scanner writes into the given map from another thread, which is why the maps are
     * ConcurrentHashMaps.
     */
    private void loadLanguageFolder(String dir, Map<String, String> map) {
        // A null folder is ignored and schedules nothing.
        if (dir == null) {
            return;
        }
        // The scanner receives this instance together with the folder and the target map, so its
        // writes go straight into that language's map.
        AssetImageScanner imageScanner = new AssetImageScanner(this, dir, map);
        AsyncManager.getInstance().exeRunnable(imageScanner, null);
    }

    /**
     * Returns the name without its last extension, for example "a.b.png" becomes "a.b". A
     * non-empty name with no dot throws StringIndexOutOfBoundsException, because lastIndexOf
     * returns -1.
     */
    final String stripExtension(String s) {
        return TextUtils.isEmpty(s) ? "" : s.substring(0, s.lastIndexOf('.'));
    }

    /**
     * Matches by lowercase suffix only, so a name like "X.PNG" is not treated as an image.
     */
    final boolean isImageFile(String s) {
        // Null, empty and other suffixes such as .txt or .jpeg return false, while icon.webp
        // returns true.
        return !TextUtils.isEmpty(s) && (s.endsWith(".png") || s.endsWith(".jpg")
                || s.endsWith(".webp") || s.endsWith(".gif") || s.endsWith(".bmp"));
    }

    /**
     * Logs each key of the given map with its value, one line per entry. Each key is converted
     * with toString before the lookup.
     */
    private void printMap(Map map) {
        Iterator it = map.keySet().iterator();
        while (it.hasNext()) {
            Object o = it.next();
            String key = o.toString();
            SinkLog.i(LOG_TAG, "printMap " + key + " = " + map.get(key));
        }
    }

    /**
     * Tag for every SinkLog call in this class. Being static, it serves the static accessors as
     * well as the instance methods.
     */
    private static final String LOG_TAG = "Resource";
}
