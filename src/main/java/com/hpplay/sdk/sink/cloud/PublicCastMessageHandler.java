/*
 * Dispatches IM messages for a PublicCastClient by action code. Each case parses the JSON body
 * into its bean and forwards it to the client, the client's cast listener or a session component:
 * mirror and playback commands, connect, push and pass messages, auth and VIP login events, ad and
 * monitor data, stop-play control, company rights and remote log upload requests. Unknown actions
 * are only logged. A failed parse usually drops the message, but some cases act anyway, as noted
 * on each.
 */
package com.hpplay.sdk.sink.cloud;

import android.text.TextUtils;

import com.hpplay.logwriter.LogWriter;
import com.hpplay.sdk.sink.api.UploadLogBean;
import com.hpplay.sdk.sink.bean.cloud.IMUploadLogBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastCommandBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastControlBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastMirrorBean;
import com.hpplay.sdk.sink.bean.cloud.NetElectronicBean;
import com.hpplay.sdk.sink.bean.cloud.NetPassBean;
import com.hpplay.sdk.sink.bean.cloud.NetVipAuth;
import com.hpplay.sdk.sink.bean.cloud.ThirdPartyMonitorBean;
import com.hpplay.sdk.sink.bean.cloud.VipCompanyRightBean;
import com.hpplay.sdk.sink.business.ads.electronic.ElectronicProcessor;
import com.hpplay.sdk.sink.feature.IBusinessCallback;
import com.hpplay.sdk.sink.im.IMMessageListener;
import com.hpplay.sdk.sink.json.JsonWrapper;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BPIFileUtil;

class PublicCastMessageHandler extends IMMessageListener {

    final PublicCastClient client;

    PublicCastMessageHandler(PublicCastClient client) {

        this.client = client;
    }

    @Override
    public void onMsg(long action, String msg) {
        // Lets the base listener run its own handling before dispatch.
        super.onMsg(action, msg);

        // Logs only the body length, or 0 for a null body, not the content.
        SinkLog.i("IM_PublicCastClient", "onMsg action: " + Long.toHexString(action) + " msg:" + (msg == null ? 0 : msg.length()));
        // The cast keeps the low 32 bits of the action, so only those bits select the case.
        switch ((int) action) {
            // Mirror cast: forwarded only when the client has a listener; the bean may still be
            // null if parsing failed.
            case 33555199: {
                SinkLog.i("IM_PublicCastClient", "onMsg mirror");
                NetCastMirrorBean netCastMirrorBean = JsonWrapper.fromJson(msg, NetCastMirrorBean.class);
                if (client.mPublicCastListener != null) {
                    client.mPublicCastListener.onReceiveMirrorCast(netCastMirrorBean);
                }
            }
            break;
            // Playback command, forwarded the same way as the mirror cast.
            case 33555711: {
                SinkLog.i("IM_PublicCastClient", "onMsg play control");
                NetCastCommandBean netCastCommandBean = JsonWrapper.fromJson(msg, NetCastCommandBean.class);
                if (client.mPublicCastListener != null) {
                    client.mPublicCastListener.onReceiveCommend(netCastCommandBean);
                }
            }
            break;
            // Connect message: the raw body is left to the client to parse.
            case 33555967: {
                SinkLog.i("IM_PublicCastClient", "performance cloud msg connect");
                client.processConnectMsg(msg);
            }
            break;
            // Auth notice: the body is ignored, the auth SDK is only told a message came.
            case 33556223: {
                Session.getInstance().getAuthSdk().onAuthMessage();
            }
            break;
            // Push message, handed to the client unparsed.
            case 33554943: {
                SinkLog.i("IM_PublicCastClient", "onMsg push");
                client.processPushMsg(msg);
            }
            break;
            // Business event: the raw body goes to the registered callback with event code 1, or
            // is dropped with a log line.
            case 33559551: {
                IBusinessCallback businessCallback = Session.getInstance().businessCallback;
                if (businessCallback != null) {
                    businessCallback.onActionEvent(1, msg);

                } else {
                    SinkLog.i("IM_PublicCastClient", "onMsg businessCallback is null");
                }
            }
            break;
            // Pass-through message: only its pc field reaches the client.
            case 33560575: {
                NetPassBean netPassBean = JsonWrapper.fromJson(msg, NetPassBean.class);
                if (netPassBean != null) {
                    client.processPassMsg(netPassBean.pc);
                }
            }
            break;
            // VIP auth: returning here has the same effect as break since nothing follows the
            // switch.
            case 33560831: {
                NetVipAuth netVipAuth = JsonWrapper.fromJson(msg, NetVipAuth.class);
                if (netVipAuth == null) {
                    SinkLog.i("IM_PublicCastClient", "onMsg netVipAuth parse error");
                    return;
                }
                // A message uuid that is empty passes; a non-empty one must match the VIP SDK's
                // uuid ignoring case, or the message is dropped.
                if (!TextUtils.isEmpty(netVipAuth.uuid) && Session.getInstance().getVipAuthSdk() != null
                        && !netVipAuth.uuid.equalsIgnoreCase(Session.getInstance().getVipAuthSdk().getUuid())) {
                    SinkLog.i("IM_PublicCastClient", "onMsg ACTION_VIP_AUTH, uuid is invalid");
                    return;
                }
                // Type 3 is a forced logout: stored login info is cleared, status 1 is reported to
                // listeners and a logout is sent to the data report.
                if (netVipAuth.type == 3) {
                    SinkLog.i("IM_PublicCastClient", "onMsg ACTION_VIP_AUTH, logout kick");
                    Session.getInstance().getVipAuthSdk().clearLoginInfo();
                    Session.getInstance().getVipAuthSdk().notifyLoginStatus(1);
                    SinkDataReport.getInstance().reportVipAccountLogout();
                }
            }
            break;
            // Ad electronic message, passed on only if the ad bridge currently has an
            // ElectronicProcessor.
            case 33561087: {
                NetElectronicBean electronicBean = JsonWrapper.fromJson(msg, NetElectronicBean.class);
                if (electronicBean != null) {
                    ElectronicProcessor electronicProcess = Session.getInstance().getAdBridge().getElectronicProcessor();
                    if (electronicProcess != null) {
                        electronicProcess.handleIMMessage(electronicBean);
                    }
                }
            }
            break;
            // Monitor data goes to the cloud flow even when parsing yields null.
            case 33560063: {
                ThirdPartyMonitorBean bean = JsonWrapper.fromJson(msg, ThirdPartyMonitorBean.class);
                Session.getInstance().getCloudFlow().handleMonitor(bean);
            }
            break;
            // Stop-play request, handed to the client unparsed.
            case 33564159: {
                SinkLog.i("IM_PublicCastClient", "onMsg,stop play");
                client.processStopPlayMsg(msg);
            }
            break;
            // Cast control: playback stops, with the given reason, only when allowcast is 0; any
            // other value is ignored.
            case 33559807: {
                SinkLog.i("IM_PublicCastClient", "onMsg,hpplay control,stop play");
                NetCastControlBean controlBean = JsonWrapper.fromJson(msg, NetCastControlBean.class);
                if (controlBean != null) {
                    if (controlBean.allowcast == 0) {
                        Session.getInstance().getControlClient().stopPlay(controlBean.reason);
                    }
                }
            }
            break;
            // Company rights: ehid is stored only when present, but VIP info is refreshed in every
            // case, including a failed parse.
            case 33567231: {
                SinkLog.i("IM_PublicCastClient", "onMsg company rights");
                VipCompanyRightBean bean = VipCompanyRightBean.parseJson(msg);
                if (bean != null && !TextUtils.isEmpty(bean.ehid)) {
                    Session.getInstance().getBusinessHelper().setEhid(bean.ehid);
                }
                Session.getInstance().getVipAuthSdk().refreshVipInfo();
            }
            break;
            // Log upload runs only with a parsed bean, a non-empty eid and log collection already
            // active; et and eid map to errorCode and errorId, and isDrive marks the upload as
            // server-driven.
            case 33566975: {
                SinkLog.i("IM_PublicCastClient", "onMsg upload log");
                IMUploadLogBean uploadLogBean = JsonWrapper.fromJson(msg, IMUploadLogBean.class);
                if (uploadLogBean != null && !TextUtils.isEmpty(uploadLogBean.eid) &&
                        LogWriter.getInstance().isStartCollectLog()) {
                    UploadLogBean bean = new UploadLogBean();
                    bean.errorCode = uploadLogBean.et;
                    bean.errorId = uploadLogBean.eid;
                    bean.isDrive = true;
                    Session.getInstance().getParser(client.mContext).uploadLog(bean);
                    BPIFileUtil.processUploadLogMsg(bean);
                }

            }
            break;
            // Unknown actions end here after the log line above.
            default: {
            }
        }
    }
}
