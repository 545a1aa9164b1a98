/*
 * Gates each cast behind two remote verdicts, kind 1 (乐播) and kind 2 (CIBN), which it trades with
 * a ControlEntrance that it registers itself with as the callback. start pushes switches from the
 * cloud config and sends a server auth request. That answer returns through onCallback as action
 * 3101 and either enables the server task or shows a tip. requestControl and prepareControl each
 * send one request keyed by playInfo.getKey(). Action 3201 results fill one map per kind, and
 * startCast plays or rejects the current cast only once both maps hold its key. stop clears both
 * maps and the current cast.
 */
package com.hpplay.sdk.sink.control;

import android.content.Intent;
import android.text.TextUtils;

import com.hpplay.common2.utils.DeviceUtil;
import com.hpplay.sdk.sink.bean.LelinkDeviceBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUserBean;
import com.hpplay.sdk.sink.business.TipActivity;
import com.hpplay.sdk.sink.business.UiSession;
import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.player.AudioPlayerWrapper;
import com.hpplay.sdk.sink.cloud.CloudUrls;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.config.SinkConfig;
import com.hpplay.sdk.sink.control.bean.CIBNCastAuthResultBean;
import com.hpplay.sdk.sink.control.bean.CastAuthRequestBean;
import com.hpplay.sdk.sink.control.bean.HpplayCastAuthResultBean;
import com.hpplay.sdk.sink.control.bean.ServerAuthRequestBean;
import com.hpplay.sdk.sink.control.bean.ServerAuthResultBean;
import com.hpplay.sdk.sink.pass.bean.PlayerInfoBean;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.ComponentTrigger;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ControlManager implements ControlListener {
    private static final String TAG = "ControlManager";
    /**
     * An absent key means no answer has arrived yet: startCast then waits, canCast allows and
     * isAllowCast refuses.
     */
    private Map<String, Boolean> mCibnAllowMap = new HashMap<>();//key playInfo key,value 是否允许播放
    /**
     * Kind 1 verdicts per request key, with the same absent-key rules as the CIBN map.
     */
    private Map<String, Boolean> mHpplayAllowMap = new HashMap<>();
    /**
     * The cast that startCast and showCastReject act on; setCurrentPlayInfo keeps it when a
     * request comes in with the same key.
     */
    private OutParameters mCurrentPlayInfo;
    /**
     * Holds the last value passed to reportDuration, which reportPrepared sends as the kind 1
     * time; buildCastUrlParams reads it as milliseconds.
     */
    private int mDuration;
    private ControlEntrance mMessageSender;
    /**
     * Latest parsed kind 2 result; startCast reads its msg as the rejection reason.
     */
    private CIBNCastAuthResultBean mCibnAuthResult;
    /**
     * Latest parsed kind 1 result; startCast reads its loop count and reason from it.
     */
    private HpplayCastAuthResultBean mHpplayAuthResult;

    /**
     * Any class other than Session makes this throw. Option 1301 registers this object, so results
     * come back to onCallback; the log switch then starts at 0.
     */
    public ControlManager(Class<?> cls) throws Exception {
        if (cls != Session.class) {
            throw new Exception("construct only call in Session");
        }
        mMessageSender = new ControlEntrance();
        mMessageSender.setOption(1301, this);
        setCIBNControlLogSwitch(0);
    }

    /**
     * 后台服务开启 逻辑
     */
    public void start() {
        // Each switch goes out as 1 or 0 from the cloud config before action 2101 sends the server
        // auth request.
        SinkLog.i(TAG, "controlStartServer");
        //设置开关
        setCIBNControlSwitch(Session.getInstance().getCloudConfig().isCibnControlEnabled() ? 1 : 0);
        setCIBNLocalControlSwitch(Session.getInstance().getCloudConfig().isCibnLocalControlEnabled() ? 1 : 0);
        setCIBNServerFailControlSwitch(Session.getInstance().getCloudConfig().isCibnServerFailControlEnabled() ? 1 : 0);
        //服务端认证
        ServerAuthRequestBean authRequestBean = new ServerAuthRequestBean();
        Map<String, String> map = new HashMap<>();
        map.put("appid", Session.getInstance().appId);
        map.put("ver", SinkUtils.getVersionName(Session.getInstance().context) + "");
        // mapToQuery turns appid and ver into the query appended to SERVER_AUTH_URL.
        String serverAuthUrl = CloudUrls.SERVER_AUTH_URL + SinkUtils.mapToQuery(map);
        authRequestBean.appAuthUrl = serverAuthUrl;
        mMessageSender.performAction(2101, authRequestBean);
    }

    /**
     * 设置乐播控制相关开关
     */
    public void setHpplayControlSwitch() {
        int switchValue = Session.getInstance().getCloudConfig().isHpplayControlEnabled() ? 1 : 0;
        SinkLog.i(TAG, "setHpplayControlSwitch,switchValue " + switchValue);
        mMessageSender.setOption(1101, switchValue);
    }

    /**
     * 设置CIBN控制相关开关
     */
    private void setCIBNControlSwitch(int switchValue) {
        SinkLog.i(TAG, "setCIBNControlSwitch,switchValue " + switchValue);
        mMessageSender.setOption(1201, switchValue);
    }

    /**
     * 设置CIBN本地控制相关开关
     */
    private void setCIBNLocalControlSwitch(int switchValue) {
        SinkLog.i(TAG, "setCIBNLocalControlSwitch,switchValue " + switchValue);
        mMessageSender.setOption(1202, switchValue);
    }

    private void setCIBNServerFailControlSwitch(int switchValue) {
        SinkLog.i(TAG, "setCIBNServerFailControlSwitch,switchValue " + switchValue);
        mMessageSender.setOption(1203, switchValue);
    }

    /**
     * 后台服务停止
     */
    public void stop() {
        SinkLog.i(TAG, "cancelControlStartServer");
        // Action 2102 carries an empty bean. Once the current cast is cleared, startCast and
        // showCastReject return early until a new request sets one.
        mMessageSender.performAction(2102, new ServerAuthRequestBean());
        if (mHpplayAllowMap != null) {
            mHpplayAllowMap.clear();
        }
        if (mCibnAllowMap != null) {
            mCibnAllowMap.clear();
        }
        mCurrentPlayInfo = null;
    }

    /**
     * CIBN鉴权 后的播放 逻辑
     */
    public void requestControl(OutParameters playInfo) {
        SinkLog.i(TAG, "CIBNControlCast");
        if (playInfo == null) {
            SinkLog.w(TAG, "CIBNControlCast,value is invalid");
            return;
        }
        // Clearing here keeps startCast from using an earlier cast's CIBN message if this
        // request's result never parses.
        mCibnAuthResult = null;
        CastAuthRequestBean castAuthRequestBean = buildCastAuthRequest(false, playInfo, 0);
        setCurrentPlayInfo(playInfo);
        //发送鉴权请求，类型 2 为CIBN
        mMessageSender.performAction(2201, castAuthRequestBean, 2);
    }

    /**
     * 乐播鉴权 后的播放 逻辑
     */
    public void prepareControl(OutParameters playInfo, int time) {
        SinkLog.i(TAG, "hpplayControlCast");
        if (playInfo == null) {
            SinkLog.w(TAG, "hpplayControlCast,value is invalid");
            return;
        }
        mHpplayAuthResult = null;
        CastAuthRequestBean castAuthRequestBean = buildCastAuthRequest(true, playInfo, time);
        setCurrentPlayInfo(playInfo);
        //发送鉴权请求，类型 1 为乐播
        mMessageSender.performAction(2201, castAuthRequestBean, 1);
    }

    /**
     * A playInfo whose non-empty key matches the current one, ignoring case, leaves the stored
     * object in place. An empty key or a different key replaces it.
     */
    private void setCurrentPlayInfo(OutParameters playInfo) {
        if (playInfo == null) {
            SinkLog.w(TAG, "setCurrentPlayInfo,value invalid");
            return;
        }
        if (!TextUtils.isEmpty(playInfo.getKey()) && mCurrentPlayInfo != null && playInfo.getKey().equalsIgnoreCase(mCurrentPlayInfo.getKey())) {
            SinkLog.w(TAG, "setCurrentPlayInfo, the same requestId");
        } else {
            mCurrentPlayInfo = playInfo;
        }
    }

    /**
     * Both kinds carry url, key, mime type and cast type. Kind 1 adds the fixed auth URL and a
     * query string of device and media fields. Kind 2 gets a complete CIBN URL and an empty param.
     */
    private CastAuthRequestBean buildCastAuthRequest(boolean isHpplay, OutParameters playInfo, int time) {
        CastAuthRequestBean castAuthRequestBean = new CastAuthRequestBean();
        castAuthRequestBean.playUrl = playInfo.url;
        castAuthRequestBean.requestID = playInfo.getKey();
        castAuthRequestBean.mimeType = playInfo.mimeType;
        castAuthRequestBean.castType = playInfo.castType;
        if (isHpplay) {
            castAuthRequestBean.hpplayUrl = CloudUrls.HPPLAY_AUTH_URL;
            castAuthRequestBean.param = buildCastUrlParams(playInfo, time);
        } else {
            castAuthRequestBean.cibnUrl = buildCibnUrl(playInfo);
            castAuthRequestBean.param = "";
        }
        return castAuthRequestBean;
    }

    /**
     * 取消已有单次鉴权
     */
    public void releaseControl(OutParameters playInfo) {
        SinkLog.i(TAG, "cancelCast");
        CastAuthRequestBean castAuthRequestBean = new CastAuthRequestBean();
        // playInfo must not be null here. Action 2202 cancels by request ID only; any verdict
        // already stored in the allow maps stays.
        castAuthRequestBean.requestID = playInfo.getKey();
        mMessageSender.performAction(2202, castAuthRequestBean);
    }

    /**
     * 接收结果回调
     */
    @Override
    public void onCallback(int action, Object... object) {
        // Action 3101 carries a ServerAuthResultBean in object[0]. Action 3201 carries the kind (1
        // or 2) in object[0] and its result in object[1], so arrays shorter than two are dropped.
        // Other actions and kinds are ignored.
        SinkLog.i(TAG, "callback: " + action);
        switch (action) {
            case 3101:
                handleServerAuthResult(object);
                break;
            case 3201:
                if (object == null || object.length <= 1) {
                    return;
                }
                int type = getObjValue(object[0], Integer.class);
                switch (type) {
                    case 1:
                        handleHpplayResult(object);
                        break;
                    case 2:
                        handleCibnResult(object);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 鉴权回调处理
     */
    private void handleCibnResult(Object... object) {
        // A result of another class turns into null through getObjValue and is only logged.
        // Nothing is stored, so startCast keeps waiting.
        mCibnAuthResult = getObjValue(object[1], CIBNCastAuthResultBean.class);
        if (mCibnAuthResult == null) {
            SinkLog.w(TAG, "callbackCIBNContent,values is null");
        } else {
            SinkLog.i(TAG, "callbackCIBNContent,requestId=" + mCibnAuthResult.requestId + " isAllowCast:" + mCibnAuthResult.isAllowCast);
            // The verdict is stored under the request ID that the result reports. startCast looks
            // it up by the current cast's key, so a late result for an earlier cast is kept but
            // starts nothing.
            mCibnAllowMap.put(mCibnAuthResult.requestId, mCibnAuthResult.isAllowCast);
            startCast();
        }
    }

    /**
     * 鉴权回调处理
     */
    private void handleHpplayResult(Object... object) {
        mHpplayAuthResult = getObjValue(object[1], HpplayCastAuthResultBean.class);
        if (mHpplayAuthResult == null) {
            SinkLog.w(TAG, "callbackHpplayContent,values is null");
        } else {
            SinkLog.i(TAG, "callbackHpplayContent,requestId=" + mHpplayAuthResult.requestId + " isAllowCast:" + mHpplayAuthResult.isAllowCast);
            mHpplayAllowMap.put(mHpplayAuthResult.requestId, mHpplayAuthResult.isAllowCast);
            startCast();
        }
    }

    /**
     * Returns until both maps hold the current key, so whichever result arrives second triggers
     * the decision. If both allow, the play controller (with the loop count) and the audio player
     * start, whichever exist. Otherwise the reason comes from the CIBN msg when CIBN refused,
     * checked first, or else from the 乐播 reason. For example, CIBN true and 乐播 false with reason
     * "x" rejects with "x". A missing reason falls back to the default text in showCastReject.
     */
    private void startCast() {
        if (mCurrentPlayInfo == null) {
            SinkLog.w(TAG, "startCast,mCurrentPlayInfo is invalid");
            return;
        }
        if (mCibnAllowMap.get(mCurrentPlayInfo.getKey()) == null || mHpplayAllowMap.get(mCurrentPlayInfo.getKey()) == null) {
            return;
        }
        boolean isCibnAllowCast = mCibnAllowMap.get(mCurrentPlayInfo.getKey());
        boolean isHpplayAllowCast = mHpplayAllowMap.get(mCurrentPlayInfo.getKey());
        SinkLog.i(TAG, "startCast isCibnAllowCast " + isCibnAllowCast + " ,isHpplayAllowCast " + isHpplayAllowCast);
        if (isCibnAllowCast && isHpplayAllowCast) {
            PlayController playController = UiSession.getInstance().getPlayController();
            if (playController != null) {
                int loopTime = 0;
                // Only a positive loop value is used; zero, negative or missing data gives 0.
                if (mHpplayAuthResult != null && mHpplayAuthResult.data != null && mHpplayAuthResult.data.loop > 0) {
                    loopTime = Integer.valueOf(mHpplayAuthResult.data.loop);
                }
                SinkLog.i(TAG, "PlayController,start cast");
                playController.startByCastControl(mCurrentPlayInfo, loopTime);
            }
            AudioPlayerWrapper audioPlayer = Session.getInstance().getAudioPlayer();
            if (audioPlayer != null) {
                SinkLog.i(TAG, "AudioPlayerWrapper,start cast");
                audioPlayer.startFromCastControl(mCurrentPlayInfo);
            }
        } else {
            String reason = null;
            if (!isCibnAllowCast) {
                if (mCibnAuthResult != null && !TextUtils.isEmpty(mCibnAuthResult.msg)) {
                    reason = mCibnAuthResult.msg;
                }
            } else {
                if (mHpplayAuthResult != null && mHpplayAuthResult.data != null && !TextUtils.isEmpty(mHpplayAuthResult.data.reason)) {
                    reason = mHpplayAuthResult.data.reason;
                }
            }
            showCastReject(reason);
        }
    }

    /** The cloud withdrew the right to play the current media: stop it and show reason. */
    public void stopPlay(String reason) {
        showCastReject(reason);
    }

    /** Both authorisations for a cast whose length is not known. */
    public void requestCast(OutParameters playInfo) {
        // Kind 1 is sent first, with time 0, then kind 2; results may still arrive in either
        // order.
        prepareControl(playInfo, 0);
        requestControl(playInfo);
    }

    /** A cast the app plays itself (outside mode) is authorised like an inside one. */
    public void notifyCast(OutParameters playInfo) {
        requestCast(playInfo);
    }

    /** State 0: a new cast of this key starts, so earlier verdicts for it no longer count. */
    public void updateCastState(OutParameters playInfo, int state) {
        // Other states only update the current cast. For state 0, removing both verdicts makes
        // startCast wait for fresh answers.
        if (state == 0) {
            mCibnAllowMap.remove(playInfo.getKey());
            mHpplayAllowMap.remove(playInfo.getKey());
        }
        setCurrentPlayInfo(playInfo);
    }

    public void reportDuration(OutParameters playInfo, int duration) {
        // Only the number is kept; playInfo is not used, so the next reportPrepared uses it
        // whichever cast it belongs to.
        mDuration = duration;
    }

    /** An audio cast is prepared: authorise it with the duration just reported. */
    public void reportPrepared(OutParameters playInfo) {
        // Needs reportDuration first; otherwise the time is 0 or a duration left from before.
        prepareControl(playInfo, mDuration);
        requestControl(playInfo);
    }

    /** Refused only when a verdict for this key says no; pending or unknown casts may go on. */
    public boolean canCast(OutParameters playInfo) {
        // A pending kind counts as yes. For example, 乐播 true with CIBN absent returns true, and
        // either kind false returns false.
        Boolean cibn = mCibnAllowMap.get(playInfo.getKey());
        Boolean hpplay = mHpplayAllowMap.get(playInfo.getKey());
        return (cibn == null || cibn) && (hpplay == null || hpplay);
    }

    public boolean allowCast(OutParameters playInfo) {
        return canCast(playInfo);
    }

    /** Stops the control; stop already releases both handlers. */
    public void release() {
        stop();
    }

    /**
     * Stops the current cast through castHandler, then opens TipActivity with type 4.
     * FLAG_ACTIVITY_NEW_TASK is needed because the start uses the application context, not an
     * activity.
     */
    public void showCastReject(String reason) {
        if (mCurrentPlayInfo == null) {
            SinkLog.w(TAG, "showCastReject,mCurrentPlayInfo is invalid");
            return;
        }
        if (TextUtils.isEmpty(reason)) {
            // An empty or null reason is replaced by the resource string cibn_content_auth_failed.
            reason = Resource.getString("cibn_content_auth_failed");
        }
        Session.getInstance().protocolParams.castHandler.stop(mCurrentPlayInfo.getKey(), true);
        Intent intent = new Intent(SinkUtils.getApplication(),
                TipActivity.class);
        intent.putExtra("type", 4);
        intent.putExtra("reason", reason);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentTrigger.startActivitySafe(SinkUtils.getApplication(), intent);
    }

    /**
     * 服务端鉴权回调处理
     */
    private void handleServerAuthResult(Object... object) {
        // On success the server task is enabled, the stored failure flag is cleared, the task is
        // triggered and the device IP goes out through option 1401. A null bean or isStartServer
        // false disables the task, reports error codes through onError and shows a tip with the
        // server msg or cibn_app_auth_failed.
        ServerAuthResultBean authResultBean = getObjValue(object[0], ServerAuthResultBean.class);
        if (authResultBean != null && authResultBean.isStartServer) {
            SinkLog.i(TAG, "control server,isStartServer true ");
            ServerTaskManager.getInstance().taskEnabled = true;
            Preference.getInstance().setControlServerFailed(false);
            ServerTaskManager.getInstance().trigTask();
            setDeviceIp(Session.getInstance().getIpAddress(SinkUtils.getApplication()));
        } else {
            SinkLog.i(TAG, "control server can not start");
            ServerTaskManager.getInstance().taskEnabled = false;
            ServerTaskManager.getInstance().onError(0, 204, -2007);

            Intent intent = new Intent(SinkUtils.getApplication(),
                    TipActivity.class);
            intent.putExtra("type", 4);
            String reason = (authResultBean != null && !TextUtils.isEmpty(authResultBean.msg)) ? authResultBean.msg : Resource.getString("cibn_app_auth_failed");
            intent.putExtra("reason", reason);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentTrigger.startActivitySafe(SinkUtils.getApplication(), intent);
        }
    }

    /**
     * Class.cast returns null for null input and throws on a mismatch; both cases give null here,
     * so callers must check for null.
     */
    private <T> T getObjValue(Object object, Class<T> claz) {
        T value = null;
        try {
            value = claz.cast(object);
        } catch (Exception e) {
            SinkLog.w(TAG, "getObjValue failed " + e);
        }
        return value;
    }

    /**
     * The time argument is in milliseconds and is sent as whole seconds, so 125500 becomes "125".
     * Source device fields come from deviceBeans by sourceUid, or else from the PublicCastClient
     * user bean; both are tried only when deviceBeans is non-empty. Any field still empty falls
     * back to playInfo.sourceMac or sourceID.
     */
    private String buildCastUrlParams(OutParameters playInfo, int time) {
        Session instance = Session.getInstance();
        Map<String, String> params = new HashMap<>();
        params.put("appid", instance.appId);
        params.put("mac", DeviceUtil.getMacNoneColon(SinkUtils.getApplication()));
        params.put("uid", instance.getUid(SinkUtils.getApplication()));
        params.put("hid", instance.getHid());
        params.put("tid", instance.tid);
        params.put("protocol", playInfo.protocol + "");
        params.put("url", playInfo.url);
        if (!TextUtils.isEmpty(playInfo.urlID)) {
            // mi is added only when urlID is set and the parser finds a media ID; if encoding
            // fails, mi is left out.
            String mediaId = instance.getParser(SinkUtils.getApplication()).getMediaId(playInfo.urlID);
            if (!TextUtils.isEmpty(mediaId)) {
                try {
                    params.put("mi", URLEncoder.encode(mediaId, "utf-8"));
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        }
        long mediaDuration = time;
        params.put("mdr", String.valueOf(TimeUnit.MILLISECONDS.toSeconds(mediaDuration)));
        params.put("casttype", String.valueOf(playInfo.castType));
        // realSessionID is used when it is non-empty; otherwise sessionID.
        params.put("s", !TextUtils.isEmpty(playInfo.realSessionID) ? playInfo.realSessionID : playInfo.sessionID);
        // mimetype is sent only for castType 1.
        if (1 == playInfo.castType) {
            params.put("mimetype", String.valueOf(playInfo.mimeType));
        }
        params.put("version", "3.0");
        params.put("sdk_ver", SinkUtils.getSdkVersionString());
        String macAddress = "";
        String oidfa = "";
        String outId = "";
        String deviceId = "";
        if (Session.getInstance().deviceBeans != null && Session.getInstance().deviceBeans.size() > 0) {
            LelinkDeviceBean deviceBean = null;
            if (!TextUtils.isEmpty(playInfo.sourceUid)) {
                deviceBean = Session.getInstance().deviceBeans.get(playInfo.sourceUid);
            }
            if (deviceBean != null) {
                macAddress = deviceBean.mac;
                oidfa = deviceBean.s_oaid;
                outId = deviceBean.uuid;
                // uuid fills both imei and idfa; in the user-bean branch sdid does the same.
                deviceId = deviceBean.uuid;
            } else {
                NetCastUserBean userBean = PublicCastClient.getInstanceFromApplication().getUserBean(playInfo.sourceUid);
                if (userBean != null) {
                    macAddress = userBean.mac;
                    oidfa = userBean.s_oaid;
                    outId = userBean.sdid;
                    deviceId = userBean.sdid;
                }
            }
        }
        params.put("m_mac", TextUtils.isEmpty(macAddress) ? playInfo.sourceMac : macAddress);
        params.put("oaid", TextUtils.isEmpty(oidfa) ? playInfo.sourceID : oidfa);
        params.put("imei", TextUtils.isEmpty(outId) ? playInfo.sourceID : outId);
        params.put("idfa", TextUtils.isEmpty(deviceId) ? playInfo.sourceID : deviceId);

        // apk_ver is added only when SinkConfig.isApk is set.
        if (SinkConfig.isApk) {
            params.put("apk_ver", SinkUtils.getVersionCode(SinkUtils.getApplication()) + "");
        }
        return SinkUtils.mapToQuery(params);
    }

    //构造CIBN鉴权地址
    private String buildCibnUrl(OutParameters outParams) {
        Map<String, String> params = new HashMap<>();
        // sappid is added only for a non-empty sourceUid, while suid is always put.
        if (!TextUtils.isEmpty(outParams.sourceUid)) {
            params.put("sappid", SinkUtils.getAppId(outParams.sourceUid));
        }
        params.put("rappid", Session.getInstance().appId);
        params.put("suid", outParams.sourceUid);
        params.put("ruid", Session.getInstance().getUid(SinkUtils.getApplication()));
        params.put("url", outParams.url);
        // Without player info for urlID, the three media codes go out as empty strings.
        PlayerInfoBean playerInfo = Session.getInstance().getParser(SinkUtils.getApplication()).getPlayerInfo(outParams.urlID);
        params.put("media_code", playerInfo == null ? "" : playerInfo.mediaCode);
        params.put("media_seriescode", playerInfo == null ? "" : playerInfo.mediaScode);
        params.put("media_cpcode", playerInfo == null ? "" : playerInfo.mediaCpcode);
        return CloudUrls.CIBN_AUTH_URL + SinkUtils.mapToQuery(params);
    }

    /**
     * 判断TV端是否允许投放 playInfo为空时允许
     */
    public boolean isAllowCast(OutParameters playInfo) {
        if (playInfo == null) {
            SinkLog.w(TAG, "isAllowCast,playInfo is invalid");
            return true;
        }
        // Stricter than canCast: a pending verdict returns false. True needs both keys present and
        // both values true.
        boolean cibnAllow = mCibnAllowMap.get(playInfo.getKey()) == null ? false : true;
        boolean hpplayAllow = mHpplayAllowMap.get(playInfo.getKey()) == null ? false : true;
        if (cibnAllow && hpplayAllow) {
            return (mCibnAllowMap.get(playInfo.getKey()) && mHpplayAllowMap.get(playInfo.getKey()));
        } else {
            return false;
        }
    }

    /**
     * 设置本机IP
     */
    public void setDeviceIp(String deviceIp) {
        SinkLog.i(TAG, "setDeviceIp,ip " + deviceIp);
        // Called after a successful server auth in handleServerAuthResult.
        mMessageSender.setOption(1401, deviceIp);
    }
    /**
     * 设置CIBN控制日志开关
     */
    public void setCIBNControlLogSwitch(int switchValue) {
        SinkLog.i(TAG, "setCIBNControlLogSwitch,switchValue " + switchValue);
        // The constructor sends 0 here.
        mMessageSender.setOption(1402, switchValue);
    }
}
