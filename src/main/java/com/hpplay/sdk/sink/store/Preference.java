/*
 * Wraps one private SharedPreferences file in a process-wide singleton and exposes it as typed
 * getter and setter pairs, all built on the gi/gl/gs/gb readers and the pi/pl/ps/pb writers. Many
 * getters share one key under different names, so a single setter changes all of them. A few
 * values are derived on read: the DLNA uuid, the port range, the resolution and the blacklist.
 * Writes go through apply, so readers of this instance see a value as soon as its setter returns,
 * while the file is written in the background.
 */
package com.hpplay.sdk.sink.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.hpplay.sdk.sink.util.SinkUtils;

import java.util.UUID;

/**
 * Every persisted setting of the sink, in one SharedPreferences file. Options set through the API
 * (setX) and the values the cloud hands down are read back by the getX of the same key; keys
 * nobody has written give the default.
 */
public class Preference {
    private static final String NAME = "hpplay_sink_preference";
    /**
     * Reset to null by release; the next getInstance then builds a fresh one from the application
     * context.
     */
    private static Preference sInstance;
    /**
     * Only getAppPackageName uses it; getResolution reads the display through the context passed
     * to it.
     */
    private final Context context;
    private final SharedPreferences sp;

    private Preference(Context context) {
        this.context = context;
        // Every instance opens the same named file, so values survive release and come back with
        // the next instance.
        sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only the first call since start or the last release takes effect; later contexts are
     * ignored.
     */
    public static synchronized void initialize(Context context) {
        if (sInstance == null) {
            sInstance = new Preference(context);
        }
    }

    /**
     * The store made by initialize, or one on the application context when used before that.
     */
    public static Preference getInstance() {
        // Checked without the lock, but initialize checks again under it, so racing first calls
        // still create one instance.
        if (sInstance == null) {
            initialize(SinkUtils.getApplication());
        }
        return sInstance;
    }

    /**
     * Drops only the reference; nothing is erased from the file.
     */
    public static synchronized void release() {
        sInstance = null;
    }

    /**
     * A key stored with a different type makes this throw ClassCastException, so each key must
     * keep one type across its setter and getters.
     */
    private int gi(String key, int def) {
        return sp.getInt(key, def);
    }

    private long gl(String key, long def) {
        return sp.getLong(key, def);
    }

    /**
     * Missing keys read as the empty string, unlike the three txt getters below, which read null.
     */
    private String gs(String key) {
        return sp.getString(key, "");
    }

    private boolean gb(String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    /**
     * Each setter opens its own editor, so two setter calls are two separate edits; only
     * setResolution and resetResolution change two keys in one edit.
     */
    private void pi(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    private void pl(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    private void ps(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    private void pb(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    // app identity and first start
    public void setAppKey(String appKey) { ps("app_key", appKey); }
    public void setAppSecret(String appSecret) { ps("app_secret", appSecret); }
    public void setCustomerId(String id) { ps("customer_id", id); }
    public void setAppInfo(String info) { ps("app_info", info); }
    public String getAppInfo() { return gs("app_info"); }
    /**
     * Comes from the context, not the file, so no setter changes it.
     */
    public String getAppPackageName() { return context.getPackageName(); }
    /** True until the first init with a valid MAC has finished (setNeedInit(false)). */
    public boolean isFirstInstall() { return gb("need_init", true); }
    public void setNeedInit(boolean needInit) { pb("need_init", needInit); }

    // names and identities
    public void setDeviceName(String name) { ps("device_name", name); }
    public String getDeviceName() { return gs("device_name"); }
    /**
     * Host and service names are the device name, so setDeviceName changes all three; while unset,
     * each reads empty.
     */
    public String getHostName() { return getDeviceName(); }
    public String getServiceName() { return getDeviceName(); }
    public void setDlnaName(String name) { ps("dlna_name", name); }
    public String getDlnaName() { return gs("dlna_name"); }
    /**
     * Stored under dlna_upc, the key getDlnaUpc reads.
     */
    public void setUpcInfo(String upc) { ps("dlna_upc", upc); }
    public String getDlnaUpc() { return gs("dlna_upc"); }

    /**
     * Generated on the first call that finds the key empty and then persisted, so later calls and
     * restarts return the same UUID until the key is removed.
     */
    public String getDlnaUuid(Context context) {
        String uuid = gs("dlna_uuid");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            ps("dlna_uuid", uuid);
        }
        return uuid;
    }

    public void setDeviceMac(String mac) { ps("device_mac", mac); }
    public String getDeviceMac() { return gs("device_mac"); }
    /**
     * Setter and getter names differ for uid, hid and reg time, but each pair shares one key.
     */
    public void setUid(String uid) { ps("server_uid", uid); }
    public String getServerUid() { return gs("server_uid"); }
    public void setHid(String hid) { ps("server_hid", hid); }
    public String getServerHid() { return gs("server_hid"); }
    public void setRegTime(String regTime) { ps("server_reg_time", regTime); }
    public String getServerRegTime() { return gs("server_reg_time"); }
    /**
     * fixed_device_uid is a separate key from server_uid, so writing one leaves the other
     * unchanged.
     */
    public void saveFixedDeviceUid(String uid) { ps("fixed_device_uid", uid); }
    public void setPreId(String preId) { ps("pre_id", preId); }
    public String getPreId() { return gs("pre_id"); }
    public void setBindStatus(int status) { pi("bind_status", status); }
    public int getBindStatus() { return gi("bind_status", 0); }
    public String getBindCode() { return gs("bind_code"); }
    public void setBlacklistFlag(int flag) { pi("blacklist_flag", flag); }
    public int getBlacklistFlag() { return gi("blacklist_flag", 0); }

    // permission (DID) licence
    public void setPermissionMode(int mode) { pi("permission_mode", mode); }
    public int getPermissionMode() { return gi("permission_mode", 0); }
    /**
     * getPermissionType reads did_type; setDidData and setPermissionDid both write permission_did,
     * so whichever runs last wins.
     */
    public void setDidType(int type) { pi("did_type", type); }
    public int getPermissionType() { return gi("did_type", 0); }
    public void setDidData(String did) { ps("permission_did", did); }
    public void setPermissionDid(String did) { ps("permission_did", did); }
    public String getPermissionDid() { return gs("permission_did"); }
    public void setPermissionSn(String sn) { ps("permission_sn", sn); }
    public String getPermissionSn() { return gs("permission_sn"); }
    /**
     * setBackPath writes backup_path, the key getBackupPath reads.
     */
    public void setBackPath(String path) { ps("backup_path", path); }
    public String getBackupPath() { return gs("backup_path"); }

    // cloud auth cache
    public void saveTid(String tid) { ps("tid", tid); }
    /**
     * Each save/getCached pair shares a key and keeps the raw string given, with no parsing here.
     */
    public String getCachedTid() { return gs("tid"); }
    public void saveServList(String list) { ps("serv_list", list); }
    public String getCachedServList() { return gs("serv_list"); }
    public void saveSwitch(String sw) { ps("switch", sw); }
    public String getCachedSwitch() { return gs("switch"); }
    public void saveDlnaConfig(String config) { ps("dlna_config", config); }
    /**
     * Returns the string saved by saveDlnaConfig.
     */
    public String getStoredValue() { return gs("dlna_config"); }
    public void saveWaterMark(String json) { ps("water_mark", json); }
    public void setImServer(String server) { ps("im_server", server); }
    public String getImServer() { return gs("im_server"); }
    /**
     * One slimit value backs getSourceDeviceLimit, getPreemptLimit and getMaxDeviceCount, so they
     * always agree; while unset they give -1, which is distinct from a stored 0.
     */
    public void setSlimit(int limit) { pi("slimit", limit); }
    public int getSourceDeviceLimit() { return gi("slimit", -1); }
    public int getPreemptLimit() { return gi("slimit", -1); }
    public int getMaxDeviceCount() { return gi("slimit", -1); }
    public void setJdpack(int jdpack) { pi("jdpack", jdpack); }
    /**
     * Read back by getDeviceSaveDays, 0 while unset.
     */
    public void setCyclean(int days) { pi("cyclean", days); }
    public int getDeviceSaveDays() { return gi("cyclean", 0); }
    /**
     * Stores 1 or 0 in an int key that another setter below fills with any value; both getters of
     * that key return whatever was written last, e.g. 2 after storing 2.
     */
    public void setCibnControlEnabled(boolean enabled) { pi("cibn_flag", enabled ? 1 : 0); }
    public int getCibnControlSwitch() { return gi("cibn_flag", 0); }
    public void setNativeCibnSwitch(int value) { pi("cibn_flag", value); }
    public int getCibnFlag() { return gi("cibn_flag", 0); }
    public void setControlServerFailed(boolean failed) { pb("control_server_failed", failed); }
    public void setCompanyAccount(String account) { ps("company_account", account); }
    public String getCompanyAccount() { return gs("company_account"); }
    public String getIv() { return gs("iv"); }
    public int getTc() { return gi("tc", 0); }
    /**
     * These three txt getters return null, not empty, while unset, so callers must check for null.
     */
    public String getLeboPlayTxt() { return sp.getString("lelinkfp_txt", null); }
    public void saveLelinkFpInfo(String info) { ps("lelinkfp_txt", info); }
    public String getLeboRaopTxt() { return sp.getString("raop_txt", null); }
    public void saveRaopInfo(String info) { ps("raop_txt", info); }
    public String getLelinkTxt() { return sp.getString("lelink_txt", null); }
    public void saveLelinkInfo(String info) { ps("lelink_txt", info); }

    // local switches (1 on, 0 off)
    public void setAdEnable(int flag) { pi("ad_flag", flag); }
    /**
     * Like the data report, logo and mirror-set flags, ad_flag reads 1 while unset, so these start
     * on until a 0 is written.
     */
    public int getAdFlag() { return gi("ad_flag", 1); }
    public void setAdTimeout(int timeout) { pi("ad_timeout", timeout); }
    /**
     * Ad timeout and retry count read 0 while unset.
     */
    public int getAdTimeout() { return gi("ad_timeout", 0); }
    public void setAdRetryNum(int num) { pi("ad_retry", num); }
    public int getAdRetryNum() { return gi("ad_retry", 0); }
    public int getAdvertisementInterval() { return gi("ad_interval", 0); }
    public void setDataReportEnable(int flag) { pi("data_report_flag", flag); }
    public int getDataReportFlag() { return gi("data_report_flag", 1); }
    public void setVideoLogoEnable(int flag) { pi("video_logo_flag", flag); }
    public int getVideoLogoFlag() { return gi("video_logo_flag", 1); }
    public void setMirrorLogoEnable(int flag) { pi("mirror_logo_flag", flag); }
    public int getMirrorLogoFlag() { return gi("mirror_logo_flag", 1); }
    public int getMirrorSetFlag() { return gi("mirror_set_flag", 1); }
    /**
     * log_write_flag backs both getLogWriteFlag and getMirrorLogFlag.
     */
    public void setLogCollect(int flag) { pi("log_write_flag", flag); }
    public int getLogWriteFlag() { return gi("log_write_flag", 0); }
    public int getMirrorLogFlag() { return gi("log_write_flag", 0); }
    public int getOptionFlag() { return gi("option_flag", 0); }
    public int getLocalSwitchValue() { return gi("local_switch", 0); }
    public int getBrSearchFlag() { return gi("br_search", 0); }
    /**
     * Reads true while auth_enabled is unset.
     */
    public boolean isAuthEnabled() { return gb("auth_enabled", true); }
    public void setDlnaEnable(int flag) { pi("dlna_flag", flag); }
    /**
     * Any non-zero value enables; unset reads 1, so only a stored 0 turns it off.
     */
    public boolean isDlnaEnabled() { return gi("dlna_flag", 1) != 0; }
    public void setLelinkFpEnable(int flag) { pi("lelinkfp_flag", flag); }
    public boolean isLelinkFpEnabled() { return gi("lelinkfp_flag", 1) != 0; }
    public void setLelinkFpAssistant(int mode) { pi("assistant_mode", mode); }
    public int getAssistantMode() { return gi("assistant_mode", 0); }
    public void setLelinkPlayer(boolean enabled) { pb("lelink_player", enabled); }
    /**
     * Stored as a boolean, true while unset.
     */
    public boolean isLelinkPlayerEnabled() { return gb("lelink_player", true); }
    public void setLelinkPlayerMode(int mode) { pi("lelink_player_mode", mode); }
    public void setMdnsEnable(int flag) { pi("mdns_enable", flag); }
    public int getMdnsEnable() { return gi("mdns_enable", 1); }
    public void setMultipleEnable(int flag) { pi("multiple_enable", flag); }
    /**
     * Only exactly 1 enables, unlike the != 0 checks above; e.g. a stored 2 reads false.
     */
    public boolean isMultipleEnabled() { return gi("multiple_enable", 0) == 1; }
    public void setMultipleSpeedEnable(int flag) { pi("multiple_speed", flag); }
    public void setKeyEventEnable(int mode) { pi("key_event_mode", mode); }
    /**
     * Key event mode reads 1 while unset.
     */
    public int getKeyEventMode() { return gi("key_event_mode", 1); }
    public void setHisenseSystemFlag(int flag) { pi("hisense_flag", flag); }
    public int getHisenseSetting() { return gi("hisense_flag", 0); }
    public void setChFeature(int type) { pi("ch_feature", type); }
    public void setSkyworthDongle4k(int state) { pi("dongle_4k_tips", state); }
    public int getDongle4KVideoTips() { return gi("dongle_4k_tips", 0); }
    public void setSkyworthDialogShowTime(long time) { pl("skyworth_dialog_time", time); }
    public long getSkyworthDialogShowTime() { return gl("skyworth_dialog_time", 0); }
    public void setCustomLaunch(int status) { pi("custom_launch", status); }
    public int getCustomLaunch() { return gi("custom_launch", 0); }
    public void setLanguage(int language) { pi("language", language); }
    /**
     * Unset reads -1, so a stored 0 can be told apart from no choice.
     */
    public int getLanguage() { return gi("language", -1); }
    public void setDomain(int domain) { pi("domain", domain); }
    public void setPopMode(int mode) { pi("pop_mode", mode); }
    public int getPopMode() { return gi("pop_mode", 0); }
    /**
     * rotation backs getRotation and getScreenRotationState alike; 0 while unset.
     */
    public void setRotateTvPlan(int plan) { pi("rotation", plan); }
    public int getRotation() { return gi("rotation", 0); }
    public int getScreenRotationState() { return gi("rotation", 0); }
    /**
     * Splits on commas; unset or empty gives null, not an empty array. E.g. "a,,b" gives {"a", "",
     * "b"}, while trailing empty items are dropped by split.
     */
    public String[] getBacklist() {
        String list = gs("black_list");
        return TextUtils.isEmpty(list) ? null : list.split(",");
    }

    // auth code, pin code, preemption
    public void setAuthMode(int mode) { pi("auth_mode", mode); }
    public int getAuthMode() { return gi("auth_mode", 0); }
    public void setAuthPassword(String password) { ps("auth_pwd", password); }
    public String getAuthPwd() { return gs("auth_pwd"); }
    public void setPinMode(int mode) { pi("pin_mode", mode); }
    /**
     * getPinMode and getPinCodeMode read the same key.
     */
    public int getPinMode() { return gi("pin_mode", 0); }
    public int getPinCodeMode() { return gi("pin_mode", 0); }
    /**
     * Defaults to 3 while pin_retry is unset.
     */
    public int getPinRetryCount() { return gi("pin_retry", 3); }
    public void setPinShowType(int type) { pi("pin_show_type", type); }
    /**
     * pin_show_type backs all three show-type getters.
     */
    public int getPinShowType() { return gi("pin_show_type", 0); }
    public int getPinCodeShowType() { return gi("pin_show_type", 0); }
    public int getMirrorPinShowType() { return gi("pin_show_type", 0); }
    /**
     * The type is part of the key, so each type keeps its own mode; e.g. setPreemptMode(2, 1)
     * writes preempt_mode_1 = 2, and getPreemptModel(0) still returns 0.
     */
    public void setPreemptMode(int mode, int type) { pi("preempt_mode_" + type, mode); }
    public int getPreemptModel(int type) { return gi("preempt_mode_" + type, 0); }
    /**
     * Same value as getPreemptModel for the same type.
     */
    public int getHarassMode(int type) { return getPreemptModel(type); }
    public void setHarassMenu(int state) { pi("harass_menu", state); }
    /**
     * Reads harass_menu, the key setHarassMenu writes.
     */
    public int getPreemptSwitch() { return gi("harass_menu", 0); }
    public void setPreemptShow(boolean show) { pb("preempt_show", show); }
    /**
     * preempt_show backs both this and isShowBlackUserTip; true while unset.
     */
    public boolean isPreemptViewShow() { return gb("preempt_show", true); }
    public boolean isShowBlackUserTip() { return gb("preempt_show", true); }
    public void setBlackTipInfo(String info) { ps("black_tip", info); }
    public String getBlackTipInfo() { return gs("black_tip"); }

    // ports and network
    public void setCastPort(int port) { pi("cast_port", port); }
    /**
     * setCastPort writes cast_port, read here; 0 while unset.
     */
    public int getPort() { return gi("cast_port", 0); }
    public int getPortMode() { return gi("port_mode", 0); }
    /**
     * getRemotePort and getHttpPort read the same http_port value.
     */
    public int getRemotePort() { return gi("http_port", 0); }
    public void setHttpPort(int port) { pi("http_port", port); }
    public int getHttpPort() { return gi("http_port", 0); }
    public void setTeleControlPort(int port) { pi("telecontrol_port", port); }
    public int getTeleControlPort() { return gi("telecontrol_port", 0); }
    /**
     * Alias of getTeleControlPort differing only in case.
     */
    public int getTelecontrolPort() { return getTeleControlPort(); }
    public void setServerPorts(String ports) { ps("server_ports", ports); }

    /** The "start-end" range saved with setServerPorts, every port of it; null when unset. */
    public int[] getPorts() {
        String range = gs("server_ports");
        // Unset reads the empty string, which has no dash, so null comes back.
        if (!range.contains("-")) {
            return null;
        }
        // Both sides must be integers, else parseInt throws NumberFormatException; e.g.
        // "52266-52270" gives 52266 to 52270.
        String[] split = range.split("-");
        int start = Integer.parseInt(split[0]);
        // Both ends are included, hence the + 1: five ports for 52266-52270. An end one below
        // start gives an empty array, and any lower end throws NegativeArraySizeException.
        int[] ports = new int[Integer.parseInt(split[1]) - start + 1];
        for (int i = 0; i < ports.length; i++) {
            ports[i] = start + i;
        }
        return ports;
    }

    /**
     * prefer_ap backs getPreferApMode and getNetworkType.
     */
    public void setPreferIp(int type) { pi("prefer_ap", type); }
    public int getPreferApMode() { return gi("prefer_ap", 0); }
    public int getNetworkType() { return gi("prefer_ap", 0); }
    public void setSockTimeOut(int timeOut) { pi("sock_timeout", timeOut); }
    /**
     * Reads the value setSockTimeOut writes; 0 while unset.
     */
    public int getSockWaitTimeOut() { return gi("sock_timeout", 0); }
    public void setBroadcastState(int state) { pi("broadcast_state", state); }
    public void setDlnaBroadcastInterval(int interval) { pi("dlna_broadcast_interval", interval); }
    public void saveNetDelay(long delay) { pl("net_delay", delay); }
    /**
     * net_delay is a long; 0 while unset.
     */
    public long getNetDelay() { return gl("net_delay", 0); }
    public int getNetworkDelayMode() { return gi("network_delay_mode", 0); }
    public int getWeakNetInterval() { return gi("weak_net_interval", 0); }
    /**
     * Reads loading_image_duration with default 3000, the key and default of
     * getLoadingImageDuration, so both always return the same value.
     */
    public int getHeartbeatInterval() { return gi("loading_image_duration", 3000); }
    public int getLogBaseState() { return gi("log_base_state", 0); }

    // mirror and player
    public void setResolution(int width, int height) {
        // One edit for both keys, so in-memory readers never see a new width beside an old height.
        sp.edit().putInt("width", width).putInt("height", height).apply();
    }

    public void resetResolution() {
        // With both keys gone, getResolution falls back to the screen size.
        sp.edit().remove("width").remove("height").apply();
    }

    /** The saved resolution, else the screen size in landscape. */
    public int[] getResolution(Context context) {
        int w = gi("width", 0);
        int h = gi("height", 0);
        // A missing or non-positive side discards both; e.g. a saved 1920 with no height falls
        // back to the display.
        if (w <= 0 || h <= 0) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // The larger side becomes the width: a 1080×1920 portrait display gives {1920, 1080}.
            w = Math.max(dm.widthPixels, dm.heightPixels);
            h = Math.min(dm.widthPixels, dm.heightPixels);
        }
        return new int[]{w, h};
    }

    public void setMaxFps(int fps) { pi("max_fps", fps); }
    /**
     * While unset, getMaxFps and getFps give 60 but getFrameRate gives 0; after setMaxFps(30) all
     * three give 30.
     */
    public int getMaxFps() { return gi("max_fps", 60); }
    public int getFps() { return getMaxFps(); }
    public int getFrameRate() { return gi("max_fps", 0); }
    public void setShowFps(boolean show) { pb("show_fps", show); }
    public boolean getShowFps() { return gb("show_fps", false); }
    public void setDisplayMode(int mode) { pi("display_mode", mode); }
    /**
     * display_mode backs getDisplayMode and getScreenMode; setDisplayModeExt writes a separate
     * key.
     */
    public int getDisplayMode() { return gi("display_mode", 0); }
    public int getScreenMode() { return gi("display_mode", 0); }
    public void setDisplayModeExt(int mode) { pi("display_mode_ext", mode); }
    /**
     * mirror_decoder backs getMirrorDecodeMode, getDecoderType and getMirrorMode alike.
     */
    public void setMirrorDecoder(int decoder) { pi("mirror_decoder", decoder); }
    public int getMirrorDecodeMode() { return gi("mirror_decoder", 0); }
    public int getDecoderType() { return gi("mirror_decoder", 0); }
    public int getMirrorMode() { return gi("mirror_decoder", 0); }
    public void setLowLatency(int lowLatency) { pi("low_latency", lowLatency); }
    public int getLowLatencySetting() { return gi("low_latency", 0); }
    public void setMirrorSync(int sync) { pi("mirror_sync", sync); }
    /**
     * Reads mirror_sync, the key setMirrorSync writes.
     */
    public int getAudioVideoSyncSetting() { return gi("mirror_sync", 0); }
    public void setResetPlayerWhenMirror(int reset) { pi("mirror_reset", reset); }
    /**
     * mirror_reset backs getForceResetMirrorPlayer and getMirrorResetType.
     */
    public int getForceResetMirrorPlayer() { return gi("mirror_reset", 0); }
    public int getMirrorResetType() { return gi("mirror_reset", 0); }
    public int getMirrorReconfigureSetting() { return gi("mirror_reconfigure", 0); }
    public void setFrameDropEnable(boolean enabled) { pb("mirror_drop", enabled); }
    /**
     * Stored as a boolean and returned as 1 or 0; unset gives 0.
     */
    public int getMirrorDropSetting() { return gb("mirror_drop", false) ? 1 : 0; }
    public void setFrameType(int type) { pi("frame_type", type); }
    public int getVideoFrameType() { return gi("frame_type", 0); }
    public void setFrameCacheMode(int mode) { pi("frame_cache_mode", mode); }
    /**
     * Unset reads 2000 rather than 0.
     */
    public int getFrameCacheMode() { return gi("frame_cache_mode", 2000); }
    public void setVideoFlag(int flag) { pi("video_flag", flag); }
    public void setAudioFlag(int flag) { pi("audio_flag", flag); }
    public void setMirrorSurfaceType(int type) { pi("mirror_surface", type); }
    /**
     * mirror_surface backs getMirrorSurfaceType and getSurfaceType; the video_surface key below is
     * separate and backs three getters of its own.
     */
    public int getMirrorSurfaceType() { return gi("mirror_surface", 0); }
    public int getSurfaceType() { return gi("mirror_surface", 0); }
    public int getLocalSurfaceType() { return gi("video_surface", 0); }
    public void setVideoSurfaceType(int type) { pi("video_surface", type); }
    public int getPushSurfaceType() { return gi("video_surface", 0); }
    public int getVideoRenderMode() { return gi("video_surface", 0); }
    public void setPlayerType(int type) { pi("player_type", type); }
    /**
     * player_type backs five getters, all 0 while unset; getForcedPlayerType reads a separate key.
     */
    public int getPlayerType() { return gi("player_type", 0); }
    public int getLocalPlayerType() { return gi("player_type", 0); }
    public int getPlayerChoice() { return gi("player_type", 0); }
    public int getCastPlayerType() { return gi("player_type", 0); }
    public int getVideoPlayerMode() { return gi("player_type", 0); }
    public int getForcedPlayerType() { return gi("forced_player_type", 0); }
    /**
     * Writes hevc, the key getHevcSetting reads.
     */
    public void setIjkH265MediaCodec(int value) { pi("hevc", value); }
    public int getHevcSetting() { return gi("hevc", 0); }
    public void setPlayerRetry(int retry) { pi("player_retry", retry); }
    /**
     * Reads player_retry, the key setPlayerRetry writes.
     */
    public int getRetryEnable() { return gi("player_retry", 0); }
    public void setVolumeType(int type) { pi("volume_type", type); }
    public int getVolumeTypeSetting() { return gi("volume_type", 0); }
    public void setAudioBufferSize(int size) { pi("audio_buffer", size); }
    public int getAudioBufferSize() { return gi("audio_buffer", 0); }
    public int getVideoBufferSize() { return gi("video_buffer", 0); }
    public void setAudioTimeOut(int timeout) { pi("audio_timeout", timeout); }
    public void setAudioDropframe(int drop) { pi("audio_dropframe", drop); }
    public void setMirrorMonitor(boolean monitor) { pb("mirror_monitor", monitor); }
    public void setMirrorLogoHide(boolean hide) { pb("mirror_logo_hide", hide); }
    /**
     * Reads mirror_logo_hide, the key setMirrorLogoHide writes; false while unset.
     */
    public boolean isHideMirrorWaterLogo() { return gb("mirror_logo_hide", false); }
    public boolean isWaterLogoFixed() { return gb("water_logo_fixed", false); }
    public void setDetailCastInfo(int show) { pi("detail_cast_info", show); }
    /**
     * Stored as an int; any non-zero value shows the info.
     */
    public boolean isShowMirrorInfo() { return gi("detail_cast_info", 0) != 0; }
    public void setMirrorSourceDeviceInfo(int mode) { pi("show_source_device", mode); }
    /**
     * Reads show_source_device, written by setMirrorSourceDeviceInfo.
     */
    public int getShowSourceDeviceMode() { return gi("show_source_device", 0); }
    public void setMirrorLoadingEnable(int type) { pi("mirror_loading", type); }
    /**
     * Reads mirror_loading, written by setMirrorLoadingEnable; 1 while unset.
     */
    public int getCastTipsState() { return gi("mirror_loading", 1); }
    public void setShowProgressWhenPaused(boolean show) { pb("progress_on_pause", show); }
    public boolean isKeepProgressOnPause() { return gb("progress_on_pause", false); }
    /**
     * Same boolean as isKeepProgressOnPause, returned as 1 or 0.
     */
    public int getShowProgress() { return gb("progress_on_pause", false) ? 1 : 0; }
    public boolean isShowSpeedBackground() { return gb("speed_background", false); }
    public int getUiStyle() { return gi("ui_style", 0); }
    public int getBoxType() { return gi("box_type", 0); }
    public boolean getB2bModeSetting() { return gb("b2b_mode", false); }
    public int getUsbSetting() { return gi("usb", 0); }
    public void setMusicUi(int mode) { pi("music_ui", mode); }
    public int getMusicUiMode() { return gi("music_ui", 0); }
    /**
     * Reads loading_image, the same path setLoadingImage stores and getLoadingImagePath returns.
     */
    public String getCoverPath() { return gs("loading_image"); }
    public boolean isCoverDisabled() { return gb("cover_disabled", false); }
    public void setLogoPath(String path) { ps("logo_path", path); }
    public void setLoadingImage(String path) { ps("loading_image", path); }
    public String getLoadingImagePath() { return gs("loading_image"); }
    public void setLoadingImgType(int type) { pi("loading_image_type", type); }
    public void setLoadingImageShown(boolean shown) { pb("loading_image_shown", shown); }
    public int getLoadingImageDuration() { return gi("loading_image_duration", 3000); }
    public void setPhotoSavePath(String path) { ps("photo_dir", path); }
    /**
     * Reads photo_dir, written by setPhotoSavePath.
     */
    public String getPhotoSaveDir() { return gs("photo_dir"); }
    public void setLogDir(String dir) { ps("log_dir", dir); }
    public String getLogDir() { return gs("log_dir"); }

    // report bookkeeping
    public void saveLoginTime() { pl("login_time", System.currentTimeMillis()); }
    /**
     * Epoch milliseconds written by saveLoginTime; 0 until the first save.
     */
    public long getLastLoginTime() { return gl("login_time", 0); }
    public void setLoginReportTime(long time) { pl("login_report_time", time); }
    public long getLoginReportTime() { return gl("login_report_time", 0); }
    public void setSystemInfo(String info) { ps("system_info", info); }
    public String getSystemInfo() { return gs("system_info"); }
    public void setSystemInfoTime(long time) { pl("system_info_time", time); }
    public long getSystemInfoTime() { return gl("system_info_time", 0); }
    public void setEnvReportTime(long time) { pl("env_report_time", time); }
    public long getEnvReportTime() { return gl("env_report_time", 0); }
    /**
     * Stores the call time in epoch milliseconds under lan_detect_time.
     */
    public void onLanDetectFinished() { pl("lan_detect_time", System.currentTimeMillis()); }
    public int getReportMode() { return gi("report_mode", 0); }
    /**
     * updateReportTime and updateReportDay each store the current epoch milliseconds under their
     * own key; both getters return 0 before the first update.
     */
    public void updateReportTime() { pl("report_time", System.currentTimeMillis()); }
    public long getReportTime() { return gl("report_time", 0); }
    public void updateReportDay() { pl("report_day", System.currentTimeMillis()); }
    public long getReportDay() { return gl("report_day", 0); }
}
