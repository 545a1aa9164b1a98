/*
 * Keeps the VIP rights known to this receiver: its own list, and per-uid lists for itself and for
 * sending devices, fetched from the cloud temporary-auth endpoint. A cast's details flow from
 * requestTemAuth into a SourceTemAuthBean and then into an HTTP query. The async response either
 * stores the sender's rights under its uid, triggers re-auth, or falls through to caching
 * preemption data for mirror casts. hasVipFeature searches every stored list, while
 * isReceiveContainFeature checks only the receiver's own list, which also gates that caching. All
 * state lives in one lazily created singleton.
 */
package com.hpplay.sdk.sink.business.enterprise;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.common2.asyncmanager.AsyncHttpParameter;
import com.hpplay.common2.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.common2.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.bean.cloud.VipAuthResultBean;
import com.hpplay.sdk.sink.business.preempt.PreemptManager;
import com.hpplay.sdk.sink.business.preempt.bean.CachedPreemptBean;
import com.hpplay.sdk.sink.business.preempt.bean.InputPreemptBean;
import com.hpplay.sdk.sink.cloud.CloudUrls;
import com.hpplay.sdk.sink.config.SinkConfig;
import com.hpplay.sdk.sink.json.JsonWrapper;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/*
企业版vip相关工具类,管理权益相关
 */
public class RightsManager {
    private static final String TAG = "RightsManager";
    private static final String PRO_VER = "1.0";
    /**
     * Keys of the map returned by SinkUtils.getSourceUuidAndTid; requestTemAuth reads the sender's
     * uuid, tid and session id through them.
     */
    public static final String sourceUuidKey = "source_uuid";
    public static final String sourceTidKey = "source_tid";
    public static final String sourceSessionKey = "source_session";
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile RightsManager instance = null;
    /**
     * Rights lists keyed by uid, created on first write. It holds both senders' temporary rights
     * and the receiver's own list under its uid. A null list may be stored, and hasVipFeature
     * skips it.
     */
    private Map<String/*uid*/, List<VipAuthResultBean.VipAuthDataEntity.AuthInfo>> vipInfoMap;
    /**
     * The receiver's own rights, replaced whole by setReceiveVipInfo; while null,
     * isReceiveContainFeature is false for every key.
     */
    private List<VipAuthResultBean.VipAuthDataEntity.AuthInfo> receiveVipInfo;

    public static RightsManager getInstance() {
        if (instance == null) {
            synchronized (RightsManager.class) {
                if (instance == null) {
                    instance = new RightsManager();
                }
            }
        }
        return instance;
    }

    private RightsManager() {
    }

    /**
     * Replaces any earlier list for the uid; an empty uid is logged and ignored, so nothing is
     * ever stored under it.
     */
    public void setSdkVipAuthInfo(String uid, List<VipAuthResultBean.VipAuthDataEntity.AuthInfo> vipInfo) {
        if (TextUtils.isEmpty(uid)) {
            SinkLog.i(TAG, "setSdkVipAuthInfo, uid is empty");
            return;
        }
        if (vipInfoMap == null) {
            vipInfoMap = new HashMap<>();
        }
        vipInfoMap.put(uid, vipInfo);
    }

    /**
     * Keeps the list as the receiver's own and also files it under uid, so hasVipFeature sees it
     * alongside senders' lists.
     */
    public void setReceiveVipInfo(String uid, List<VipAuthResultBean.VipAuthDataEntity.AuthInfo> vipInfo) {
        this.receiveVipInfo = vipInfo;
        setSdkVipAuthInfo(uid, vipInfo);
    }

    //清理投屏端的临时权益
    public void removeTemVipInfo(String uid) {
        if (TextUtils.isEmpty(uid)) {
            SinkLog.i(TAG, "removeTemVipInfo, uid is empty");
            return;
        }
        // Drops the uid's entry whether it came from a sender's temporary auth or from
        // setReceiveVipInfo; an unknown uid is only logged.
        if (vipInfoMap != null && vipInfoMap.containsKey(uid)) {
            vipInfoMap.remove(uid);
        } else {
            SinkLog.i(TAG, "removeTemVipInfo, mVipInfoMap is empty");
        }
    }

    /**
     * Same effect as setReceiveVipInfo.
     */
    public void updateAuthInfo(String uid, List<VipAuthResultBean.VipAuthDataEntity.AuthInfo> vipInfo) {
        setReceiveVipInfo(uid, vipInfo);
    }

    /**
     * Saves the source device of the cast that comes from this uid.
     */
    public void saveSourceDevice(String sourceUid) {
        // Uses the first cast session whose sender uid matches, with null matching null. The bean
        // built from it has no uuid, tid or session id, which the private overload never reads.
        // With no match, nothing is cached.
        for (OutParameters out : Session.getInstance().protocolParams.castSessions.values()) {
            if (TextUtils.equals(out.sourceUid, sourceUid)) {
                saveSourceDevice(buildTemAuthBean(out));
                return;
            }
        }
    }

    public void requestTemAuth(OutParameters playInfo, Context context) {
        if (null == playInfo) {
            SinkLog.w(TAG, "requestTemAuth,playInfo is invalid");
            return;
        }
        // castType 2 with mimeType 101 is the audio track of a mirror cast; it is skipped so it
        // sends no request of its own.
        if (2 == playInfo.castType && 101 == playInfo.mimeType) {
            SinkLog.i(TAG, "requestTemAuth,mirror audio not request tem auth");
            return;
        }
        SourceTemAuthBean temAuthBean = buildTemAuthBean(playInfo);
        HashMap<String, String> map = SinkUtils.getSourceUuidAndTid(playInfo);
        if (map != null) {
            temAuthBean.sourceUuid = map.get(RightsManager.sourceUuidKey);
            temAuthBean.sourceTid = map.get(RightsManager.sourceTidKey);
            temAuthBean.sourceSessionId = map.get(RightsManager.sourceSessionKey);
        } else {
            SinkLog.w(TAG, "requestTemAuth, sourceUuid,sourceTid,sourceSessionId is invalid");
        }
        // Falls back to the cast's realSessionID when the map is missing or has no session id.
        if (TextUtils.isEmpty(temAuthBean.sourceSessionId)) {
            temAuthBean.sourceSessionId = playInfo.realSessionID;
        }
        requestSourceVipInfo(temAuthBean, context);
    }

    /**
     * Copies the sender fields that the request and the preemption cache use. sourceId is set only
     * when sourceDeviceType is 101 and stays unset otherwise. uuid, tid and session id are left
     * for the caller to fill.
     */
    private SourceTemAuthBean buildTemAuthBean(OutParameters playInfo) {
        SourceTemAuthBean temAuthBean = new SourceTemAuthBean();
        temAuthBean.sourceHid = playInfo.sourceHID;
        temAuthBean.sourceMac = playInfo.sourceMac;
        if (playInfo.sourceDeviceType == 101) {
            temAuthBean.sourceId = playInfo.sourceID;
        }
        temAuthBean.sourceUid = playInfo.sourceUid;
        temAuthBean.sourceIp = playInfo.sourceIp;
        temAuthBean.castType = playInfo.castType;
        temAuthBean.protocol = playInfo.protocol;
        temAuthBean.sourceChannel = playInfo.sourceChannel;
        temAuthBean.sourceDeviceName = playInfo.sourceDeviceName;
        return temAuthBean;
    }

    /**
     * Sends the sender's identity, together with this receiver's uid, appid and token, as a query
     * string to the temporary-auth URL through AsyncManager. The listener below then decides
     * whether to keep rights, re-authenticate or cache preemption data.
     */
    private void requestSourceVipInfo(SourceTemAuthBean temAuthBean, Context context) {
        if (null == temAuthBean) {
            SinkLog.w(TAG, "requestSourceVipInfo sourceTemAuthBean is null");
            return;
        }
        Map<String, String> parameter = new HashMap<>();
        Session session = Session.getInstance();
        parameter.put("uid", session.getUid(context));
        parameter.put("appid", session.appId);
        parameter.put("token", session.token);
        parameter.put("suid", temAuthBean.sourceUid);
        parameter.put("stid", temAuthBean.sourceTid);
        parameter.put("uuid", temAuthBean.sourceUuid);
        parameter.put("ssid", temAuthBean.sourceSessionId);
        parameter.put("sappid", temAuthBean.sourceChannel);
        parameter.put("st", "" + temAuthBean.castType);
        parameter.put("pro_ver", PRO_VER);
        parameter.put("sdk_ver", SinkUtils.getSdkVersionString());
        // apk_ver is added only in the APK build.
        if (SinkConfig.IS_APK) {
            parameter.put("apk_ver", "" + SinkUtils.getVersionCode(context));
        }
        SinkLog.i(TAG, "requestSourceVipInfo " + CloudUrls.SOURCE_TEM_AUTH_URL);
        AsyncHttpParameter httpParameter = new AsyncHttpParameter(CloudUrls.SOURCE_TEM_AUTH_URL, SinkUtils.mapToQuery(parameter));
        httpParameter.in.requestMethod = 1;
        AsyncHttpRequestListener requestListener = new AsyncHttpRequestListener() {
            @Override
            public void onRequestResult(AsyncHttpParameter asyncHttpParameter) {
                SinkLog.i(TAG, "requestSourceVipInfo result: " + asyncHttpParameter.out.result);
                // A cancelled request (resultType 2) stores nothing and caches nothing.
                if (asyncHttpParameter.out.resultType == 2) {
                    SinkLog.i(TAG, "onRequestResult,cancel request");
                    return;
                }
                // A body that fails to parse gives null, which skips both rights branches below
                // and still reaches saveSourceDevice.
                VipAuthResultBean sourceAuthResultBean = JsonWrapper.fromJson(asyncHttpParameter.out.result, VipAuthResultBean.class);
                // Status 410 means the token has expired. The SDK re-authenticates, and this
                // response caches no preemption data.
                if (sourceAuthResultBean != null && sourceAuthResultBean.status == 410) {
                    SinkLog.w(TAG, "requestSourceVipInfo,token expired");
                    Session.getInstance().getAuthSdk().reAuth();
                } else {
                    if (sourceAuthResultBean != null && sourceAuthResultBean.data != null && sourceAuthResultBean.data.authinfo != null && sourceAuthResultBean.data.authinfo.size() > 0) {
                        // 签名为空或校验通过时才记录临时权益
                        if (TextUtils.isEmpty(sourceAuthResultBean.data.sign)
                                || sourceAuthResultBean.data.sign.equalsIgnoreCase(SinkUtils.getAuthSign(context, sourceAuthResultBean.data.stime, asyncHttpParameter.out.result))
                                || sourceAuthResultBean.data.sign.equalsIgnoreCase(SinkUtils.getAuthSignCompat(context, sourceAuthResultBean.data.stime, asyncHttpParameter.out.result))) {
                            // Rights are stored under the sender's uid before the key scan, so
                            // hasVipFeature and getSourceVipInfo see them even when the scan
                            // returns early.
                            setSdkVipAuthInfo(temAuthBean.sourceUid, sourceAuthResultBean.data.authinfo);
                            for (VipAuthResultBean.VipAuthDataEntity.AuthInfo cell : sourceAuthResultBean.data.authinfo) {
                                // Holding this key ends the handler before saveSourceDevice, so
                                // that sender's preemption data is not cached.
                                if ("LEBO_BZME".equalsIgnoreCase(cell.key)) {
                                    return;
                                }
                            }
                        } else {
                            SinkLog.e(TAG, "no crash,temAuth sign not pass ");
                        }
                    }
                    // Reached when the response has no rights, fails the signature check, or has
                    // rights without the key above.
                    saveSourceDevice(temAuthBean);
                }
            }
        };
        AsyncManager.getInstance().exeHttpTaskWithoutParallel(httpParameter, requestListener);
    }

    //非企业会员时缓存投屏端设备的抢占信息
    private void saveSourceDevice(SourceTemAuthBean sourceTemAuthBean) {
        // The receiver's own rights decide here: while it holds this key, no sender's preemption
        // data is cached.
        if (isReceiveContainFeature("LEBO_QYHY")) {
            SinkLog.i(TAG, "saveSourceDevice,is company vip");
            return;
        }
        // Only mirror casts, as judged by SinkUtils.isMirrorCastType from castType and protocol,
        // are cached.
        if (!SinkUtils.isMirrorCastType(sourceTemAuthBean.castType, sourceTemAuthBean.protocol)) {
            return;
        }
        SinkLog.i(TAG, "saveSourceDevice,sourceUid," + sourceTemAuthBean.sourceUid);
        CachedPreemptBean cachedPreemptBean = createCachedPreemptBean(sourceTemAuthBean);
        if (cachedPreemptBean == null) {
            SinkLog.w(TAG, "saveSourceDevice,cachedPreemptBean is invalid");
            return;
        }
        JSONObject jsonObject = cachedPreemptBean.toJson();
        if (jsonObject == null) {
            SinkLog.w(TAG, "saveSourceDevice,jsonObject is invalid");
            return;
        }
        // Stored as JSON text keyed by the sender's uid.
        Session.getInstance().getBusinessHelper().putCachedPreempt(sourceTemAuthBean.sourceUid, jsonObject.toString());
    }

    /**
     * Snapshots the current InputPreemptBean from PreemptManager and stamps it with a key and an
     * update time. Returns null when there is no input bean or no auth bean. The key has the form
     * time-netType-random: a time of 1000, netType 2 and Math.random() of 0.25 give
     * "1000-2-250000". The random part lies in 0 to 999999.
     */
    private CachedPreemptBean createCachedPreemptBean(SourceTemAuthBean sourceTemAuthBean) {
        CachedPreemptBean cachedPreemptBean = null;
        InputPreemptBean inputPreemptBean = PreemptManager.getInstance(SinkUtils.getApplication()).getInputPreemptBean();
        if (inputPreemptBean != null && sourceTemAuthBean != null) {
            SinkLog.i(TAG, "getCachedPreemptBean, inputPreemptBean sourceUid: " + inputPreemptBean.uids + "  sourceUid:" + sourceTemAuthBean.sourceUid);
            cachedPreemptBean = new CachedPreemptBean();
            cachedPreemptBean.copy(inputPreemptBean);
            cachedPreemptBean.key = System.currentTimeMillis() + "-" + inputPreemptBean.netType + "-" + (int) (Math.random() * 1000000d);
            cachedPreemptBean.updateTime = System.currentTimeMillis();
        }
        return cachedPreemptBean;
    }


    /**
     * Returns the stored list for uid itself, or null for an empty uid, an empty map or a uid with
     * no entry.
     */
    public List<VipAuthResultBean.VipAuthDataEntity.AuthInfo> getSourceVipInfo
            (String uid) {
        if (TextUtils.isEmpty(uid)) {
            SinkLog.w(TAG, "getSourceVipInfo, sourceUid is empty");
            return null;
        }
        List<VipAuthResultBean.VipAuthDataEntity.AuthInfo> vipInfo =
                null;
        if (vipInfoMap == null || vipInfoMap.size() == 0) {
            SinkLog.w(TAG, "getSourceVipInfo, mVipInfoMap is empty");
        } else {
            vipInfo = vipInfoMap.get(uid);
        }
        return vipInfo;
    }

    /**
     * True when any stored list, sender's or receiver's, has an entry whose key equals vipFeature
     * ignoring case; an empty key or an empty map gives false.
     */
    public boolean hasVipFeature(String vipFeature) {
        if (TextUtils.isEmpty(vipFeature)) {
            SinkLog.w(TAG, "hasVipFeature,featureKey is invalid");
            return false;
        }
        if (vipInfoMap == null || vipInfoMap.size() <= 0) {
            return false;
        }
        Collection<List<VipAuthResultBean.VipAuthDataEntity.AuthInfo>> allVipLisrt = vipInfoMap.values();
        if (allVipLisrt == null) {
            return false;
        }
        for (List<VipAuthResultBean.VipAuthDataEntity.AuthInfo> vipList : allVipLisrt) {
            if (vipList != null && vipList.size() > 0) {
                for (VipAuthResultBean.VipAuthDataEntity.AuthInfo vipInfo : vipList) {
                    if (vipFeature.equalsIgnoreCase(vipInfo.key)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Unlike hasVipFeature, looks only at the receiver's own list from setReceiveVipInfo, again
     * ignoring case.
     */
    public boolean isReceiveContainFeature(String vipFeature) {
        if (TextUtils.isEmpty(vipFeature)) {
            SinkLog.w(TAG, "isReceiveContainFeature,featureKey is invalid");
            return false;
        }
        if (receiveVipInfo != null) {
            for (VipAuthResultBean.VipAuthDataEntity.AuthInfo vipInfo : receiveVipInfo) {
                if (vipFeature.equalsIgnoreCase(vipInfo.key)) {
                    return true;
                }
            }
        }
        return false;
    }

}
