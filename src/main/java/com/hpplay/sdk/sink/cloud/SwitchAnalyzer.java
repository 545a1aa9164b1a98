/*
 * Holds the cloud feature switches and answers enable queries by combining them with local
 * Preference flags, the device upgrade value and the auth state. analyzeSwitch parses the switch
 * entity JSON, XOR-transforms its sw_list with the session's decodeKey, and parses the result into
 * the SwitchBean that every query reads; refresh swaps in a fresh bean. Most features paired with
 * a local flag stay on unless both sides are 0, while some cloud switches are opt-in and need
 * exactly 1. Queries such as data report, im, gslb and upgrade also return false whenever
 * DeviceFeature.getUpgradeValue() is non-zero.
 */
package com.hpplay.sdk.sink.cloud;

import android.text.TextUtils;

import com.hpplay.sdk.sink.bean.cloud.AuthSDKBean;
import com.hpplay.sdk.sink.bean.cloud.SwitchBean;
import com.hpplay.sdk.sink.config.DeviceFeature;
import com.hpplay.sdk.sink.config.SinkConfig;
import com.hpplay.sdk.sink.json.JsonWrapper;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.XorCipher;

public final class SwitchAnalyzer {
    private final String switchTag = "SWI";
    /**
     * Copied as text from the entity's ver on each parse that gets past the sw_list check; refresh
     * empties it.
     */
    public String switchVersion = "";
    /**
     * This class never leaves it null: the initializer, analyzeSwitch and refresh each install a
     * bean, so queries normally return the bean's own field values rather than their literal
     * fallbacks.
     */
    private SwitchBean switchBean = new SwitchBean();
    private Session session = Session.getInstance();
    private Preference preference = Preference.getInstance();

    public void init() {
    }

    /**
     * Returns false and keeps the current switches when the input is empty, unparsable, lacks
     * sw_list or fails to decode; returns true otherwise, even when the decoded text is not
     * SwitchBean JSON.
     */
    public boolean analyzeSwitch(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        AuthSDKBean.DataEntity.SwitchEntity switchEntity = JsonWrapper.fromJson(str, AuthSDKBean.DataEntity.SwitchEntity.class);
        if (switchEntity == null || TextUtils.isEmpty(switchEntity.sw_list)) {
            SinkLog.w(switchTag, "analyzeSwitch invalid sw data");
            return false;
        }
        // Set before decoding, so a decode failure below leaves this new version next to the
        // previous switchBean.
        switchVersion = switchEntity.ver + "";
        String transform;
        try {
            // Any exception from the transform is caught and reported as false, with switchBean
            // untouched.
            transform = XorCipher.xorTransform(switchEntity.sw_list, session.decodeKey);
        } catch (Exception e) {
            SinkLog.w(switchTag, "analyzeSwitch decode failed " + e);
            return false;
        }
        SinkLog.i(switchTag, "analyzeSwitch after: " + transform);
        // A null parse result is replaced by a default bean, so the old switches are discarded
        // even when the new text cannot be read.
        switchBean = JsonWrapper.fromJson(transform, SwitchBean.class);
        if (switchBean == null) {
            SinkLog.w(switchTag, "analyzeSwitch failed,create default SwitchBean");
            switchBean = new SwitchBean();
        }
        return true;
    }

    public final boolean isMirrorHeartEnabled() {
        // Only an enable value of exactly 1 counts; a missing mirrorheart entry means off.
        if (switchBean != null && switchBean.mirrorheart != null && switchBean.mirrorheart.enable == 1) {
            SinkLog.i(switchTag, "mh enable");
            return true;
        }
        return false;
    }

    public final int getMirrorHeartInterval() {
        // Returns -1 when there is no mirrorheart entry; otherwise returns the cloud interval as
        // sent, with no range check.
        if (switchBean != null && switchBean.mirrorheart != null) {
            return switchBean.mirrorheart.interval;
        }
        return -1;
    }

    public final boolean isYimHeartEnabled() {
        if (switchBean != null && switchBean.yimht != null && switchBean.yimht.enable == 1) {
            SinkLog.i(switchTag, "yim mh enable");
            return true;
        }
        return false;
    }

    public final int getYimHeartInterval() {
        // Returns 60 when there is no yimht entry, where the mirror heart getter returns -1.
        if (switchBean != null && switchBean.yimht != null) {
            return switchBean.yimht.interval;
        }
        return 60;
    }

    /**
     * True only when no restriction or upgrade value blocks it, at least one of the local flag and
     * the cloud datareport switch is non-zero, and isAuthed() is false.
     */
    public final boolean isDataReportEnabled() {
        boolean enabled = false;
        if (isRestricted() && TextUtils.isEmpty(CloudUrls.DATA_REPORT_URL)) {
            SinkLog.i(switchTag, "dr tip a");
        } else if (DeviceFeature.getUpgradeValue() != 0) {
            SinkLog.i(switchTag, "dr return false");
        } else {
            boolean localEnabled = true;
            if (preference.getDataReportFlag() == 0) {
                SinkLog.i(switchTag, "dr disable");
                localEnabled = false;
            }
            // The cloud side counts as on unless the bean holds exactly 0.
            boolean cloudEnabled = !(switchBean != null && switchBean.datareport == 0);
            if (switchBean != null && switchBean.datareport == 0) {
                SinkLog.i(switchTag, "dr tip");
            }
            // Example: local flag 0, cloud datareport 1 and isAuthed false gives true; both at 0
            // gives false; isAuthed true gives false whatever the flags.
            if ((cloudEnabled || localEnabled) && !isAuthed()) {
                enabled = true;
            }
        }
        return enabled;
    }

    /**
     * Off only when the local flag and the cloud videologo are both 0, so local 0 with cloud 1
     * stays on; the mirror logo, mirror set, dlna and lelinkfp queries use the same rule.
     */
    public final boolean isVideoLogoEnabled() {
        boolean enabled = true;
        boolean localEnabled = true;
        if (preference.getVideoLogoFlag() == 0) {
            SinkLog.i(switchTag, "vlogo disable");
            localEnabled = false;
        }
        boolean cloudEnabled = !(switchBean != null && switchBean.videologo == 0);
        if (switchBean != null && switchBean.videologo == 0) {
            SinkLog.i(switchTag, "vlogo tip");
        }
        if (!localEnabled && !cloudEnabled) {
            enabled = false;
        }
        return enabled;
    }

    public final boolean isMirrorLogoEnabled() {
        boolean enabled = true;
        boolean localEnabled = true;
        if (preference.getMirrorLogoFlag() == 0) {
            SinkLog.i(switchTag, "mlogo disable");
            localEnabled = false;
        }
        boolean cloudEnabled = !(switchBean != null && switchBean.mirrorlogo == 0);
        if (switchBean != null && switchBean.mirrorlogo == 0) {
            SinkLog.i(switchTag, "mlogo tip");
        }
        if (!localEnabled && !cloudEnabled) {
            enabled = false;
        }
        return enabled;
    }

    public final boolean isMirrorSetEnabled() {
        boolean enabled = true;
        boolean localEnabled = true;
        if (preference.getMirrorSetFlag() == 0) {
            SinkLog.i(switchTag, "ms disable");
            localEnabled = false;
        }
        boolean cloudEnabled = !(switchBean != null && switchBean.mirrorset == 0);
        if (switchBean != null && switchBean.mirrorset == 0) {
            SinkLog.i(switchTag, "ms tip");
        }
        if (!localEnabled && !cloudEnabled) {
            enabled = false;
        }
        return enabled;
    }

    /**
     * Decided by the local flag alone; the cloud bean plays no part.
     */
    public final boolean isMirrorLogEnabled() {
        if (preference.getMirrorLogFlag() != 0) {
            return true;
        }
        SinkLog.i(switchTag, "ml disable");
        return false;
    }

    public final boolean isDlnaEnabled() {
        boolean enabled = true;
        boolean localEnabled = preference.isDlnaEnabled();
        if (!localEnabled) {
            SinkLog.i(switchTag, "dlna disable");
        }
        boolean cloudEnabled = !(switchBean != null && switchBean.dlna == 0);
        if (switchBean != null && switchBean.dlna == 0) {
            SinkLog.i(switchTag, "dlna tip");
        }
        if (!localEnabled && !cloudEnabled) {
            enabled = false;
        }
        return enabled;
    }

    public final boolean isLelinkFpEnabled() {
        boolean enabled = true;
        boolean localEnabled = preference.isLelinkFpEnabled();
        if (!localEnabled) {
            SinkLog.i(switchTag, "lefp disable");
        }
        boolean cloudEnabled = !(switchBean != null && switchBean.lelinkfp == 0);
        if (switchBean != null && switchBean.lelinkfp == 0) {
            SinkLog.i(switchTag, "lefp tip");
        }
        if (!localEnabled && !cloudEnabled) {
            enabled = false;
        }
        return enabled;
    }

    /**
     * Cloud-only: on unless the cloud mirror switch is 0.
     */
    public final boolean isMirrorEnabled() {
        boolean enabled = !(switchBean != null && switchBean.mirror == 0);
        if (switchBean != null && switchBean.mirror == 0) {
            SinkLog.i(switchTag, "m tip");
        }
        return enabled;
    }

    public final boolean isFixUpdateEnabled() {
        if (isRestricted() && TextUtils.isEmpty(CloudUrls.FIX_UPDATE_URL)) {
            return false;
        }
        if (DeviceFeature.getUpgradeValue() != 0) {
            SinkLog.i(switchTag, "hfe return false");
            return false;
        }
        // Opt-in: fixupdate must be exactly 1, and it is checked only after the restriction and
        // upgrade-value gates pass.
        return (switchBean == null || switchBean.fixupdate != 1) ? false : true;
    }

    public final boolean isImEnabled() {
        if (isRestricted() && TextUtils.isEmpty(CloudUrls.IM_URL)) {
            SinkLog.i(switchTag, "im tip a");
            return false;
        } else if (DeviceFeature.getUpgradeValue() != 0) {
            SinkLog.i(switchTag, "im return false");
            return false;
        } else {
            // There is no local flag here: the cloud im switch must be non-zero and isAuthed()
            // must be false.
            boolean cloudEnabled = !(switchBean != null && switchBean.im == 0);
            if (switchBean != null && switchBean.im == 0) {
                SinkLog.i(switchTag, "im tip");
            }
            return cloudEnabled && !isAuthed();
        }
    }

    /**
     * Reads no switch field; only restriction and the upgrade value can turn it off.
     */
    public final boolean isGslbEnabled() {
        if (isRestricted() && TextUtils.isEmpty(CloudUrls.GSLB_URL)) {
            SinkLog.i(switchTag, "gslb tip a");
            return false;
        } else if (DeviceFeature.getUpgradeValue() != 0) {
            SinkLog.i(switchTag, "gslb return false");
            return false;
        } else {
            return true;
        }
    }

    public final boolean isCastControlEnabled() {
        // Any restriction disables it at once, with no URL check, unlike the other
        // restriction-gated queries.
        if (isRestricted()) {
            return false;
        }
        if (DeviceFeature.getUpgradeValue() != 0) {
            SinkLog.i(switchTag, "cstc return false");
            return false;
        }
        return switchBean == null || switchBean.castControl != 0;
    }

    public final boolean isPcfgEnabled() {
        if (isRestricted() && TextUtils.isEmpty(CloudUrls.PCFG_URL)) {
            return false;
        }
        if (DeviceFeature.getUpgradeValue() != 0) {
            SinkLog.i(switchTag, "pcfg return false");
            return false;
        }
        return true;
    }

    public final boolean isConfigEnabled() {
        // Off only when restricted with an empty CONFIG_URL; the upgrade value is not consulted.
        return !isRestricted() || !TextUtils.isEmpty(CloudUrls.CONFIG_URL);
    }

    public final boolean isAdEnabled() {
        boolean enabled = true;
        // Restriction disables ads whatever the flags; otherwise the either-side rule of
        // isVideoLogoEnabled applies to the local ad flag and the cloud ad switch.
        if (isRestricted()) {
            return false;
        }
        boolean localEnabled = true;
        if (preference.getAdFlag() == 0) {
            SinkLog.i(switchTag, "ad disable");
            localEnabled = false;
        }
        boolean cloudEnabled = !(switchBean != null && switchBean.ad == 0);
        if (switchBean != null && switchBean.ad == 0) {
            SinkLog.i(switchTag, "ad tip");
        }
        if (!localEnabled && !cloudEnabled) {
            enabled = false;
        }
        return enabled;
    }

    public final boolean isKfcEnabled() {
        return switchBean == null || switchBean.kfc != 0;
    }

    public final boolean isLocalSwitchEnabled() {
        // Any non-zero stored value counts as on.
        return preference.getLocalSwitchValue() != 0;
    }

    public final boolean isLepEnabled() {
        boolean localEnabled = preference.isLelinkPlayerEnabled();
        if (!localEnabled) {
            SinkLog.i(switchTag, "lep disable by a");
        }
        boolean cloudEnabled = !(switchBean != null && switchBean.lelinkplayer == 0);
        // Either the local player preference or a cloud lelinkplayer other than 0 keeps it on;
        // only both off disables it.
        if (localEnabled || cloudEnabled) {
            return true;
        }
        SinkLog.i(switchTag, "lep disable");
        return false;
    }

    public final boolean isAuthEnabled() {
        return preference.isAuthEnabled();
    }

    public final boolean isPlayTimeoutEnabled() {
        if (switchBean != null && switchBean.playTimeOut != null && switchBean.playTimeOut.enable == 1) {
            SinkLog.i(switchTag, "pt enable");
            return true;
        }
        return false;
    }

    /**
     * Returns 90 when there is no playTimeOut entry, and returns the value whether or not
     * isPlayTimeoutEnabled is true.
     */
    public final int getPlayTimeout() {
        if (switchBean != null && switchBean.playTimeOut != null) {
            return switchBean.playTimeOut.timeOut;
        }
        return 90;
    }

    public final boolean isOptionEnabled() {
        // Only a stored flag of exactly 1 counts; any other value is off.
        return preference.getOptionFlag() == 1;
    }

    /**
     * Returns null when the cloud sent no invalidDev entry, so callers must handle null.
     */
    public final SwitchBean.InvalidDevBean getInvalidDev() {
        if (switchBean != null) {
            return switchBean.invalidDev;
        }
        return null;
    }

    public final boolean isSdeEnabled() {
        // Any restriction disables it before the upgrade value is checked.
        if (isRestricted()) {
            return false;
        }
        if (DeviceFeature.getUpgradeValue() != 0) {
            SinkLog.i(switchTag, "sde return false");
            return false;
        }
        return true;
    }

    public final boolean isRestricted() {
        return false;
    }

    /**
     * Auth state comes from the session's AuthSDK; true turns off data report and im, and
     * isBlocked returns it as is.
     */
    private boolean isAuthed() {
        return Session.getInstance().getAuthSdk().isAuthed();
    }

    public final boolean isCibnControlEnabled() {
        // Needs both sides: a missing cibn_Bk entry counts as cloud-on, but a local CIBN flag of 0
        // always disables it.
        return ((switchBean == null || switchBean.cibn_Bk == null || switchBean.cibn_Bk.enable != 0) &&
                Preference.getInstance().getCibnFlag() != 0);
    }

    public final boolean isCibnLocalControlEnabled() {
        return switchBean == null || switchBean.CIBNLocalControl != 0;
    }

    public final boolean isCibnServerFailControlEnabled() {
        return switchBean == null || switchBean.CIBNFailControl != 0;
    }

    public boolean isYimEnabled() {
        if (switchBean == null || switchBean.yim != 0) {
            return true;
        }
        SinkLog.i(switchTag, "yim disable");
        return false;
    }

    public final boolean isMsShowEnabled() {
        return switchBean == null || switchBean.msshow != 0;
    }

    public final boolean isUsbEnabled() {
        // Opt-in: only a usb value of exactly 1 turns it on.
        return switchBean != null && switchBean.usb == 1;
    }

    public boolean isBrSearchEnabled() {
        // Either an opt-in cloud brsearch of 1 or a local flag of 1 turns it on.
        return (switchBean != null && switchBean.brsearch == 1) || Preference.getInstance().getBrSearchFlag() == 1;
    }

    public int getSearchLimit() {
        // The 5 fallback applies only to a null bean; otherwise slimit is returned as sent, even
        // 0.
        return switchBean != null ? switchBean.slimit : 5;
    }

    public final boolean isReserved() {
        return false;
    }

    public final boolean isAppFlagEnabled() {
        return SinkConfig.APP_FLAG;
    }

    public final int getDlsValue() {
        if (switchBean != null) {
            return switchBean.dls;
        }
        return 1;
    }

    public final boolean hasBindCode() {
        // A null or an empty stored bind code both count as none.
        return !TextUtils.isEmpty(Preference.getInstance().getBindCode());
    }

    public final boolean isADEnabled() {
        // Pure alias of isAdEnabled; the other methods below that only return another query
        // likewise add no checks.
        return isAdEnabled();
    }

    public final boolean isVideoPatchAdEnabled() {
        return isAdEnabled();
    }

    /** Opt-in: ads must play in the SDK's own player, not the app's. */
    public final boolean isInnerADPlayerRequired() {
        return switchBean != null && switchBean.innerad == 1;
    }

    /** A device the cloud rejected (401/402) gets no reverse control, ads or outside player. */
    public final boolean isBlocked() {
        return isAuthed();
    }

    public final boolean isPhotoSaveEnabled() {
        return switchBean == null || switchBean.photosave != 0;
    }

    public final boolean isMirrorMenuEnabled() {
        return isMirrorSetEnabled();
    }

    public final boolean isMenuEnabled() {
        return switchBean == null || switchBean.menu != 0;
    }

    /** The loading tip mentions the menu key only where there is a menu. */
    public final boolean isMediaMenuTipEnabled() {
        return isMenuEnabled();
    }

    public final boolean isMirrorMenuTipEnabled() {
        return isMirrorMenuEnabled();
    }

    public final boolean isMirrorLoadingEnabled() {
        return switchBean == null || switchBean.mirrorloading != 0;
    }

    /** The player names the media source only when media source lookup is on. */
    public final boolean isSourceInfoEnabled() {
        return isMediaSourceEnabled();
    }

    public final boolean isPlaySpeedEnabled() {
        return switchBean == null || switchBean.playspeed != 0;
    }

    public final boolean isShortUrlEnabled() {
        return !isRestricted() || !TextUtils.isEmpty(CloudUrls.SHORT_URL);
    }

    public final boolean isMediaSourceEnabled() {
        return !isRestricted() || !TextUtils.isEmpty(CloudUrls.VIDEO_SOURCE_URL);
    }

    public final boolean isMonitorEnabled() {
        return switchBean == null || switchBean.monitor != 0;
    }

    public final boolean isDlnaMonitorEnabled() {
        // Needs both the cloud monitor switch and the dlna query, so turning off either one stops
        // DLNA monitoring.
        return isMonitorEnabled() && isDlnaEnabled();
    }

    public final boolean isLelinkMonitorEnabled() {
        return isMonitorEnabled();
    }

    /** Opt-in: the enterprise tip needs eptip 1; its delay in s is eptime. */
    public final boolean isEpTipEnabled() {
        return switchBean != null && switchBean.eptip == 1;
    }

    public final int getEpTipTime() {
        // Returns eptime as sent, or 0 for a null bean, whether or not isEpTipEnabled is true.
        return switchBean != null ? switchBean.eptime : 0;
    }

    public final boolean isHpplayControlEnabled() {
        return isCastControlEnabled();
    }

    public final boolean isLogoEnabled() {
        return isVideoLogoEnabled();
    }

    public final boolean isMirrorAllowed() {
        return isMirrorEnabled();
    }

    public final boolean isHandleUrlInside() {
        return switchBean == null || switchBean.urlinside != 0;
    }

    public final boolean isUsbSupported() {
        return isUsbEnabled();
    }

    public final boolean isBroadcastEnabled() {
        return isBrSearchEnabled();
    }

    public final int getLelinkSwitch() {
        return getDlsValue();
    }

    public final boolean isGslbValid() {
        // Stricter than isGslbEnabled: it also needs a non-empty GSLB_URL even when unrestricted.
        return isGslbEnabled() && !TextUtils.isEmpty(CloudUrls.GSLB_URL);
    }

    public final boolean isUpgradeEnabled() {
        // Same gates as isPcfgEnabled, checked against UPGRADE_URL.
        if (isRestricted() && TextUtils.isEmpty(CloudUrls.UPGRADE_URL)) {
            return false;
        }
        if (DeviceFeature.getUpgradeValue() != 0) {
            SinkLog.i(switchTag, "upg return false");
            return false;
        }
        return true;
    }

    public final boolean isCastServiceEnabled() {
        return isImEnabled();
    }

    /** Opt-in switches: LAN detection and waking the partner app. */
    public final boolean isLanDetectEnabled() {
        return switchBean != null && switchBean.lan == 1;
    }

    public final boolean isWakeupEnabled() {
        return switchBean != null && switchBean.wakeup == 1;
    }

    /** Drops the switches of the previous domain until the next auth reply. */
    public void refresh() {
        switchVersion = "";
        switchBean = new SwitchBean();
    }

    public SwitchBean getSwitchBean() {
        // Returns the live bean, not a copy, so changes made through it affect every query until
        // the next parse or refresh.
        return switchBean;
    }

}
