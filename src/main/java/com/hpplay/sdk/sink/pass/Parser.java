/*
 * Parses pass-through messages that reach the sink from a local cast connection or from the cloud,
 * and routes each one to SDK-level or app-level handling. parseMessage splits the raw text into a
 * describe header and a body and validates the header. It then hands the body to handleSDKMessage
 * or handleAPPMessage according to the header's handler value. Those methods switch on
 * manifestType, update per-key maps, call into Session, UiSession and the audio router, and reply
 * through one PassSender. The public getters read that state back (player and media info by uri,
 * staff and conference headers by source IP, connections by cuid, headers by pass session id), and
 * stop, clearAll and reset drop it in widening scope.
 */
package com.hpplay.sdk.sink.pass;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.sink.api.UploadLogBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUserBean;
import com.hpplay.sdk.sink.business.UiSession;
import com.hpplay.sdk.sink.business.audio.AudioDeviceInfo;
import com.hpplay.sdk.sink.business.audio.AudioRouter;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.config.DeviceFeature;
import com.hpplay.sdk.sink.config.SinkConfig;
import com.hpplay.sdk.sink.json.JsonConverter;
import com.hpplay.sdk.sink.json.JsonWrapper;
import com.hpplay.sdk.sink.middleware.playercontrol.PlayerActiveControl;
import com.hpplay.sdk.sink.pass.bean.AudioSecretBean;
import com.hpplay.sdk.sink.pass.bean.AudioSecretStatusBean;
import com.hpplay.sdk.sink.pass.bean.AudioSecretStopBean;
import com.hpplay.sdk.sink.pass.bean.BaseBean;
import com.hpplay.sdk.sink.pass.bean.ConferenceMultiMirrorDeviceBean;
import com.hpplay.sdk.sink.pass.bean.ConferenceMultiMirrorStateBean;
import com.hpplay.sdk.sink.pass.bean.ConferenceServiceInfo;
import com.hpplay.sdk.sink.pass.bean.ConnectBean;
import com.hpplay.sdk.sink.pass.bean.DanmakuBean;
import com.hpplay.sdk.sink.pass.bean.DanmakuPropertyBean;
import com.hpplay.sdk.sink.pass.bean.DataReportBean;
import com.hpplay.sdk.sink.pass.bean.DescribeBean;
import com.hpplay.sdk.sink.pass.bean.ErrorBean;
import com.hpplay.sdk.sink.pass.bean.FloatMirrorActionBean;
import com.hpplay.sdk.sink.pass.bean.FloatMirrorBean;
import com.hpplay.sdk.sink.pass.bean.MediaBean;
import com.hpplay.sdk.sink.pass.bean.MimeRateBean;
import com.hpplay.sdk.sink.pass.bean.PassLeboBean;
import com.hpplay.sdk.sink.pass.bean.PassThirdBean;
import com.hpplay.sdk.sink.pass.bean.PlayerInfoBean;
import com.hpplay.sdk.sink.pass.bean.ReverseControlBean;
import com.hpplay.sdk.sink.pass.bean.StaffBean;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.LocalCastInfo;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BPIFileUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * All state lives in plain HashMaps, and nothing in this class synchronizes access to them.
 */
public class Parser {
    private final String tag = "Parser";
    /**
     * Header of the latest audio-secret request (manifest 17 or 18) on a legacy device.
     * sendAudioSecretStop addresses its message with it and does nothing while it is null; reset
     * clears it.
     */
    private DescribeBean currentDescribe;
    private Context context;
    /**
     * Created once in the constructor and never reassigned, so every reply helper below goes
     * through the same instance; getSender exposes it.
     */
    private PassSender sender;
    private DanmakuListener danmakuListener;
    /**
     * Player info keyed by cast uri. An entry carries the raw header JSON text, loop mode, AES
     * info and media code that the getters below read.
     */
    private Map<String, PlayerInfoBean> playerInfoMap = new HashMap<>();
    /**
     * Media asset metadata keyed by uri, with name, actor and director URL-decoded where decoding
     * succeeded.
     */
    private Map<String, MediaBean> mediaMap = new HashMap<>();
    /**
     * Staff info keyed by the sender's source IP exactly as received; getStaffByIp and removeStaff
     * lowercase their argument before the lookup.
     */
    private Map<String, StaffBean> staffMap = new HashMap<>();
    /**
     * Header of the last accepted conference service-info message from each source IP, reused as
     * the reply header for multi-mirror state and device messages.
     */
    private Map<String, DescribeBean> conferenceDescribeMap = new HashMap<>();
    /**
     * Conference service infos keyed by device ip; a later entry with the same ip overwrites the
     * earlier one. Only sendMultiMirrorDevice reads it, and stop, clearAll and reset leave it
     * untouched.
     */
    private Map<String, ConferenceServiceInfo.ServiceInfo> serviceInfoMap = new HashMap<>();
    /**
     * Last header seen per pass session id from either handler, letting getCuByPassSessionId map a
     * session id back to its cuid.
     */
    private Map<String, DescribeBean> describeBySessionMap = new HashMap<>();
    /**
     * Pass sessions keyed by cuid, one per connect message; a reconnect under the same cuid
     * replaces the older session.
     */
    private Map<String, PassSession> connectionMap = new HashMap<>();

    /**
     * Keeps the context for building messages and creates the PassSender that all replies go
     * through.
     */
    public Parser(Context context) {
        this.context = context;
        this.sender = new PassSender(context);
    }

    /**
     * A null session is logged and dropped, so the map never holds null values; a null or empty
     * cuid is still accepted as a key, since HashMap allows it.
     */
    public void putConnection(String cuid, PassSession session) {
        if (session == null) {
            SinkLog.w(tag, "connect invalid input");
            return;
        }
        connectionMap.put(cuid, session);
    }

    /**
     * Local-cast entry point: parses with type 1 and keeps the connection's session id and source
     * IP for replies and the per-IP maps.
     */
    public void dispatchPassThrough(LocalCastInfo info) {
        if (info == null) {
            SinkLog.w(tag, "parseByLocalCast invalid input");
            return;
        }
        this.parseMessage(1, info.sessionID, info.sourceIp, info.message);
    }

    /**
     * May be null, in which case danmaku property and danmaku messages are still parsed but
     * dropped.
     */
    public void setDanmakuListener(DanmakuListener danmakuListener) {
        this.danmakuListener = danmakuListener;
    }

    /**
     * Cloud entry point: type 2 with empty session id and IP. parseMessage later replaces the
     * session id with the header cuid, but the source IP stays empty for per-IP handlers such as
     * staff and conference messages.
     */
    public void parseCloudMessage(String result) {
        this.parseMessage(2, "", "", result);
    }

    /**
     * Expects frames of the form L[[[[[json separated by ]]]]]L. For example
     * L[[[[[{hdr}]]]]]LL[[[[[{body} splits into L[[[[[{hdr} and L[[[[[{body}, and each is then
     * stripped of its six-character prefix. Handling stops after the second frame, so extra frames
     * are ignored, and a message with only a header frame is validated but never dispatched.
     */
    private void parseMessage(int type, String sessionID, String sourceIP, String result) {
        if (TextUtils.isEmpty(result)) {
            SinkLog.i(tag, "parse invalid input");
            return;
        }
        // the first frame holds the describe header, the second one the body
        String[] messageArray = result.split("]]]]]L");
        // Local cast keeps the connection's session id, while cloud messages switch to the header
        // cuid. Both kinds therefore key describeBySessionMap and PassBean.passSessionID the same
        // way downstream.
        String passSessionID = sessionID;
        DescribeBean describeBean = null;
        for (int index = 0; index < messageArray.length; index++) {
            // An empty frame or one without the prefix aborts the whole message silently, even
            // when the header has already parsed.
            if (TextUtils.isEmpty(messageArray[index]) || (!messageArray[index].startsWith("L[[[[["))) {
                SinkLog.w(tag, "parse invalid msg at " + index);
                return;
            }
            if (index == 0) {
                describeBean = JsonWrapper.fromJson(messageArray[index].substring("L[[[[[".length()), DescribeBean.class);
                if (describeBean == null) {
                    SinkLog.w(tag, "parse describeBean failed");
                    return;
                }
                // A header without cuid is dropped silently; session storage, connection lookup
                // and the bridge sends all key on cuid.
                if (TextUtils.isEmpty(describeBean.cuid)) {
                    SinkLog.w(tag, "parse describeBean miss cuid");
                    return;
                }
                if (type == 2) {
                    passSessionID = describeBean.cuid;
                }
                // Only handler values 1 and 2 are accepted; any other value gets error code 5 back
                // before the body is read.
                if (describeBean.handler != 1 && describeBean.handler != 2) {
                    sendErrorMessage(describeBean, 5, "wrong handler");
                    return;
                }
            } else if (index == 1) {
                String body = messageArray[index].substring("L[[[[[".length());
                // Handler 2 goes to SDK handling, and handler 1, the only other value that reaches
                // this point, goes to app handling.
                if (describeBean == null || describeBean.handler != 2) {
                    handleAPPMessage(type, passSessionID, describeBean, body);
                } else {
                    handleSDKMessage(type, passSessionID, sourceIP, describeBean, body);
                }
                return;
            }
        }
    }

    /**
     * Returns the named member of a JSON object text as a string, or null when the text does not
     * parse. A missing key gives an empty string from optString, not null, and a nested object
     * comes back as its JSON text.
     */
    private String optJsonString(String object, String name) {
        String result = null;
        try {
            result = new JSONObject(object).optString(name);
        } catch (Exception e) {
            SinkLog.w(tag, "parseJSONItem failed, key: " + name + " " + e);
        }
        return result;
    }

    /**
     * Records the header for the session before anything else, so even a message that fails below
     * still updates getCuByPassSessionId. A case that leaves stringResult set triggers one error
     * reply at the end. That reply uses errorCode 2 unless the case chose another code, such as 3
     * for a missing uri or 1 for an unsupported type.
     */
    private void handleSDKMessage(int type, String sessionID, String sourceIP, DescribeBean describeBean, String body) {
        if (describeBean == null || TextUtils.isEmpty(body)) {
            SinkLog.i(tag, "handleSDKMessage invalid input");
            return;
        }
        describeBySessionMap.put(sessionID, describeBean);
        String stringResult = null;
        int errorCode = 2;
        switch (describeBean.manifestType) {
            // The uri is the map key, so player info without one is rejected; a second message for
            // the same uri replaces the first.
            case 1: {
                PlayerInfoBean playerInfoBean = JsonWrapper.fromJson(body, PlayerInfoBean.class);
                if (playerInfoBean == null) {
                    SinkLog.w(tag, "handleSDKMessage parse player info failed");
                    stringResult = "parse player info failed";
                    break;
                }
                if (TextUtils.isEmpty(playerInfoBean.uri)) {
                    SinkLog.w(tag, "handleSDKMessage parse player info miss uri");
                    stringResult = "parse player info miss uri";
                    errorCode = 3;
                    break;
                }
                // The header is kept as raw JSON text taken straight from the body, so
                // getPlayerHeader and getPlayerCuid can return or read it without a typed model.
                playerInfoBean.header = optJsonString(body,"header");
                SinkLog.i(tag, "parse player info header:" + playerInfoBean.header);
                playerInfoMap.put(playerInfoBean.uri, playerInfoBean);
            }
            break;
            case 2: {
                SinkLog.i(tag, "parse media asset,body: " + body);
                MediaBean mediaBean = JsonWrapper.fromJson(body, MediaBean.class);
                if (mediaBean == null) {
                    SinkLog.w(tag, "handleSDKMessage parse media asset failed");
                    stringResult = "parse media asset failed";
                    break;
                }
                if (TextUtils.isEmpty(mediaBean.uri)) {
                    SinkLog.w(tag, "handleSDKMessage parse media asset miss uri");
                    stringResult = "parse media asset miss uri";
                    errorCode = 3;
                    break;
                }
                // The three fields share one try block: if decoding name throws, actor and
                // director stay encoded, yet the asset is still stored below.
                try {
                    if (!TextUtils.isEmpty(mediaBean.name)) {
                        mediaBean.name = URLDecoder.decode(mediaBean.name, "utf-8");
                    }
                    if (!TextUtils.isEmpty(mediaBean.actor)) {
                        mediaBean.actor = URLDecoder.decode(mediaBean.actor, "utf-8");
                    }
                    if (!TextUtils.isEmpty(mediaBean.director)) {
                        mediaBean.director = URLDecoder.decode(mediaBean.director, "utf-8");
                    }
                } catch (Exception e) {
                    SinkLog.w(tag, "parse media asset,exception " + e);
                }
                mediaMap.put(mediaBean.uri, mediaBean);
            }
            break;
            case 4: {
                SinkLog.i(tag, "handleSDKMessage parse receive connect");
                ConnectBean connectBean = JsonWrapper.fromJson(body, ConnectBean.class);
                // An unparsable connect body is dropped with no error reply, unlike in most other
                // cases.
                if (connectBean == null) {
                    return;
                }
                if (!TextUtils.isEmpty(connectBean.sm)) {
                    SinkLog.i(tag, "handleSDKMessage connect sm: " + connectBean.sm);
                }
                // The session records its origin type (1 local, 2 cloud) and the sm value. It is
                // stored under the header cuid before the connect and decoder replies go out.
                PassSession passSession = new PassSession(sessionID, type, connectBean.sm);
                putConnection(describeBean.cuid, passSession);
                sendConnectMessage(describeBean);
                sendDecoderMessage(describeBean);
                // Rotation states 1 and 2 send mirror fix value 1. Any other state sends value 2
                // only when the cuid appears in the stored list, and sends nothing otherwise; the
                // loop stops at the first match, so a cuid listed twice gets one message.
                int rotationState = Preference.getInstance().getScreenRotationState();
                if (rotationState != 2 && rotationState != 1) {
                    String[] blackLists = Preference.getInstance().getBacklist();
                    if (blackLists != null) {
                        for (String blackList : blackLists) {
                            if (TextUtils.equals(blackList, describeBean.cuid)) {
                                sendMirrorFixMessage(describeBean, 2);
                                break;
                            }
                        }
                    }
                } else {
                    SinkLog.i(tag, "connect rotate tv origin screen");
                    sendMirrorFixMessage(describeBean, 1);
                }
            }
            break;
            case 5: {
                SinkLog.i(tag, "handleSDKMessage parse pass danmakuPropertyBean property");
                DanmakuPropertyBean danmakuPropertyBean = JsonWrapper.fromJson(body, DanmakuPropertyBean.class);
                if (danmakuPropertyBean == null) {
                    SinkLog.w(tag, "handleSDKMessage parse danmakuPropertyBean info failed");
                    stringResult = "parse danmakuPropertyBean info failed";
                    break;
                }
                if (danmakuListener != null) {
                    danmakuListener.onDamakuPropertyReceive(danmakuPropertyBean);
                }
            }
            break;
            case 6: {
                SinkLog.i(tag, "handleSDKMessage parse pass danmaku");
                DanmakuBean danmakuBean = JsonWrapper.fromJson(body, DanmakuBean.class);
                if (danmakuBean == null) {
                    SinkLog.w(tag, "handleSDKMessage parse danmaku info failed");
                    stringResult = "parse danmaku info failed";
                    break;
                }
                if (danmakuListener != null) {
                    danmakuListener.onDanmakuReceive(danmakuBean);
                }
            }
            break;
            case 7: {
                // Stamps the entry with arrival time and the header's cuid and session id, then
                // keys it by the raw source IP. Cloud messages carry an empty IP, so all cloud
                // staff share one entry.
                StaffBean staffBean = JsonWrapper.fromJson(body, StaffBean.class);
                if (staffBean == null) {
                    stringResult = "parse staff info failed";
                    break;
                }
                staffBean.timestamp = System.currentTimeMillis();
                staffBean.cuid = describeBean.cuid;
                staffBean.sessionID = describeBean.sessionID;
                staffBean.sourceIp = sourceIP;
                SinkLog.i(tag, "STAFF sourceIp:" + sourceIP);
                staffMap.put(sourceIP,staffBean);
            }
            break;
            case 8: {
                ConferenceServiceInfo conferenceServiceInfo = JsonWrapper.fromJson(body, ConferenceServiceInfo.class);
                // A missing or empty serviceInfos list counts as a parse failure. Only msgType 1
                // to 3 update the maps and reach the conference manager; other types get an error
                // reply naming the msgType.
                if (conferenceServiceInfo == null || conferenceServiceInfo.serviceInfos == null || conferenceServiceInfo.serviceInfos.isEmpty()) {
                    stringResult = "parse pin detail info failed";
                } else {
                    if (1 == conferenceServiceInfo.msgType
                            || 2 == conferenceServiceInfo.msgType
                            || 3 == conferenceServiceInfo.msgType) {
                        for (ConferenceServiceInfo.ServiceInfo deviceInfo : conferenceServiceInfo.serviceInfos) {
                            serviceInfoMap.put(deviceInfo.ip, deviceInfo);
                        }
                        // Stored by source IP so that later multi-mirror replies to that IP reuse
                        // this header.
                        conferenceDescribeMap.put(sourceIP, describeBean);
                        Session.getInstance().getConferenceManager().onServiceInfo(sourceIP, conferenceServiceInfo);
                    } else {
                        stringResult = "parse pin detail info failed:unSupport msgType:" + conferenceServiceInfo.msgType;
                    }
                }
            }
            break;
            case 10: {
                SinkLog.i(tag, "handleSDKMessage pass conference multi mirror device info");
                // Only the source IP is passed on; the body is not read.
                Session.getInstance().getConferenceManager().onMultiMirrorDeviceQuery(sourceIP);
            }
            break;
            case 11: {
                SinkLog.w(tag, "handleSDKMessage MANIFEST_REVERSECONTROL");
                ReverseControlBean reverseControlBean = JsonWrapper.fromJson(body, ReverseControlBean.class);
                if (reverseControlBean == null) {
                    break;
                }
                // Any running touch sender is stopped before it starts with the new ip and ports,
                // so only the latest target stays active. An unparsable body is ignored without a
                // reply.
                if (Session.getInstance().getTouchEventSender().isStarted()) {
                    Session.getInstance().getTouchEventSender().stop();
                }
                Session.getInstance().getTouchEventSender().start(reverseControlBean.ip, reverseControlBean.coreEventPort, reverseControlBean.moveEventPort);
            }
            break;
            case 12: {
                MimeRateBean rateBean = JsonConverter.fromJson(body, MimeRateBean.class);
                // Rates of zero or below count as parse failures. For a valid rate such as 1.5,
                // setRate(1.5f) returning 0 sends a positive reply; any other return value, or no
                // player control, sends a negative one, so the peer always hears back.
                if (rateBean == null || rateBean.rate <= 0) {
                    stringResult = "parse rate info failed";
                    break;
                }
                PlayerActiveControl playerActiveControl = Session.getInstance().getPlayerActiveControl();
                if (playerActiveControl == null) {
                    sendRateReplay(describeBean, rateBean, false);
                    break;
                }
                if (playerActiveControl.setRate((float) rateBean.rate) == 0) {
                    sendRateReplay(describeBean, rateBean, true);
                } else {
                    sendRateReplay(describeBean, rateBean, false);
                }
            }
            break;
            case 15: {
                SinkLog.w(tag, "handleSDKMessage player rate query");
                sendRateQueryReply(describeBean);
            }
            break;

            case 22: {
                // The body is only checked for parseability; the reply is built from the header
                // alone.
                if (BaseBean.formJson(body) == null) {
                    stringResult = "parse enterprise right query failed";
                    SinkLog.i(tag, stringResult);
                    break;
                }
                sendEnterpriseRightReply(describeBean);
            }
            break;
            case 20: {
                // Always answered as unsupported with code 1.
                stringResult = "Nonsupport message";
                errorCode = 1;
            }
            break;
            case 24: {
                // Only validated: a parsable body is accepted with no further action or reply, and
                // an unparsable one gets error code 2.
                if (FloatMirrorBean.formJson(body) == null) {
                    stringResult = "parse float mirror failed";
                    SinkLog.i(tag, stringResult);
                }
            }
            break;
            case 25: {
                FloatMirrorActionBean actionBean = FloatMirrorActionBean.formJson(body);
                if (actionBean == null) {
                    stringResult = "parse float mirror action failed";
                    SinkLog.i(tag, stringResult);
                    break;
                }
                // Action 0 calls checkPictureInPicture and action 1 calls enterPictureInPicture;
                // any other value is accepted with no effect and no reply.
                switch (actionBean.action) {
                    case 0:
                        UiSession.getInstance().checkPictureInPicture();
                        break;
                    case 1:
                        UiSession.getInstance().enterPictureInPicture();
                        break;
                }
            }
            break;
            // Manifest types 100 and 10000 have no SDK-level handling and are listed so that they
            // skip the unsupported-message reply.
            case 100: {
                SinkLog.i(tag, "handleSDKMessage sdk pass lebo msg ignore");
            }
            break;
            case 10000:
                SinkLog.w(tag, "handleSDKMessage parse pass msg ignore");
                break;
            // Manifest -1 carries an error report from the peer and never produces a reply of its
            // own.
            case -1: {
                handleErrorMessage(describeBean, body);
            }
            break;
            case 17: {
                // Audio-secret messages are handled only on legacy devices; on other devices they
                // are answered as unsupported.
                if (!DeviceFeature.isLegacyDevice()) {
                    stringResult = "Nonsupport message";
                    errorCode = 1;
                    break;
                }
                // Stored before the body is checked, so even a malformed request becomes the
                // target of a later sendAudioSecretStop.
                this.currentDescribe = describeBean;
                AudioSecretBean audioSecretBean = AudioSecretBean.formJson(body);
                if (audioSecretBean == null || (audioSecretBean.action != 0 && audioSecretBean.action != 1)) {
                    stringResult = "parse audio secret info failed";
                    break;
                }
                AudioRouter router = Session.getInstance().getAudioRouter();
                // Action 0 removes this cuid's device and ends there. Action 1 needs a positive
                // port, then registers the sender's IP and port and asks the router to create its
                // audio server. With no router, both actions do nothing and send no reply.
                if (audioSecretBean.action == 0) {
                    if (router != null) {
                        router.removeDevice(describeBean.cuid,context);
                    }
                    break;
                }
                if (audioSecretBean.port <= 0) {
                    stringResult = "parse audio secret info failed";
                    break;
                }
                AudioDeviceInfo device = new AudioDeviceInfo();
                device.cuid = describeBean.cuid;
                device.ip = sourceIP;
                device.port = audioSecretBean.port;
                if (router != null) {
                    router.addDevice(device);
                    router.createAudioServer();
                }
            }
            break;
            // Replies with the current audio-secret status, under the same legacy-device rule as
            // manifest 17.
            case 18: {
                if (!DeviceFeature.isLegacyDevice()) {
                    stringResult = "Nonsupport message";
                    errorCode = 1;
                    break;
                }
                this.currentDescribe = describeBean;
                sendAudioSecretStatus(describeBean);
            }
            break;
            case 21: {
                DataReportBean dataReportBean = DataReportBean.formJson(body);
                // A report needs at least one of euqid or eid. Its fields are copied into an
                // UploadLogBean marked isDrive false and handed to BPIFileUtil.
                if (dataReportBean == null || (TextUtils.isEmpty(dataReportBean.euqid) && TextUtils.isEmpty(dataReportBean.eid))) {
                    stringResult = "parse data report info failed";
                    SinkLog.i(tag, stringResult);
                } else {
                    UploadLogBean bean = new UploadLogBean();
                    bean.euqid = dataReportBean.euqid;
                    bean.errorId = dataReportBean.eid;
                    bean.isDrive = false;
                    bean.errorCode = dataReportBean.et;
                    BPIFileUtil.processUploadLogMsg(bean);
                }
            }
            break;
            default:
                // Any manifest type not listed above, including 13 and 19, is answered as
                // unsupported with code 1.
                SinkLog.w(tag, "handleSDKMessage parse nonsupport msg type: " + describeBean.manifestType);
                stringResult = "Nonsupport message";
                errorCode = 1;
                break;
        }
        // errorCode never drops below 1 in this method, so the outcome depends only on whether a
        // case set stringResult.
        if (errorCode > 0 && !TextUtils.isEmpty(stringResult)) {
            sendErrorMessage(describeBean, errorCode, stringResult);
        }
    }

    /**
     * Same structure as the SDK handler, but for handler 1 traffic. errorCode starts at -1, so
     * only paths that set both a positive code and a message send an error reply; success paths
     * and silent paths never do.
     */
    private void handleAPPMessage(int type, String sessionID, DescribeBean describeBean, String body) {
        if (describeBean == null || TextUtils.isEmpty(body)) {
            SinkLog.i(tag, "handleAPPMessage invalid input");
            return;
        }
        describeBySessionMap.put(sessionID, describeBean);
        Session session = Session.getInstance();
        int errorCode = -1;
        String stringResult = null;
        switch (describeBean.manifestType) {
            case 10000: {
                PassThirdBean passThirdBean = JsonWrapper.fromJson(body, PassThirdBean.class);
                if (passThirdBean == null) {
                    SinkLog.w(tag, "handleAPPMessage parse pass failed");
                    stringResult = "parse pass failed";
                    errorCode = 2;
                    break;
                }
                passThirdBean.data = optJsonString(body, "data");
                // optJsonString returns null only when the body itself does not parse. A body
                // without data yields an empty string and passes this check.
                if (passThirdBean.data == null) {
                    SinkLog.w(tag, "handleAPPMessage parse pass invalid data");
                    stringResult = "parse pass invalid data";
                    errorCode = 3;
                    break;
                }
                // The sender's appID must equal the sink's own session appId; otherwise error 4
                // goes back and the callback is skipped.
                if (!TextUtils.equals(session.appId, passThirdBean.appID)) {
                    SinkLog.w(tag, "handleAPPMessage parse pass unequal appID");
                    stringResult = "wrong appID";
                    errorCode = 4;
                    break;
                }
                SinkLog.w(tag, "handleAPPMessage parse pass msg to app, callback " + session.passCallback);
                // With no callback registered the message is accepted silently, without an error
                // reply.
                if (session.passCallback != null) {
                    PassBean passBean = new PassBean();
                    passBean.msg = passThirdBean.data.toString();
                    passBean.passSessionID = sessionID;
                    passBean.msgID = describeBean.id;
                    passBean.in = new PassBean.In();
                    passBean.in.sourceAppID = passThirdBean.appID;
                    passBean.in.handler = describeBean.handler;
                    session.passCallback.onReceivePassMessage(passBean);
                }
            }
            break;
            case 100: {
                PassLeboBean passLeboBean = JsonWrapper.fromJson(body, PassLeboBean.class);
                if (passLeboBean == null) {
                    SinkLog.w(tag, "handleAPPMessage, parse pass lebo failed");
                    stringResult = "parse pass lebo failed";
                    errorCode = 2;
                    break;
                }
                passLeboBean.data = optJsonString(body, "data");
                if (passLeboBean.data == null) {
                    SinkLog.w(tag, "handleAPPMessage, parse pass lebo invalid data");
                    stringResult = "parse pass lebo invalid data";
                    errorCode = 3;
                    break;
                }
                // Data is forwarded only when SinkConfig.isLeboApp is set. Unlike manifest 10000,
                // this path performs no appID check and sets no In block on the PassBean.
                if (SinkConfig.isLeboApp) {
                    if (session.passCallback != null) {
                        PassBean passBean = new PassBean();
                        passBean.msg = passLeboBean.data.toString();
                        passBean.passSessionID = sessionID;
                        passBean.msgID = describeBean.id;
                        session.passCallback.onReceivePassMessage(passBean);
                    }
                } else {
                    SinkLog.i(tag, "handleAPPMessage parse receiver is not lebo app");
                    stringResult = "receiver is not lebo app";
                    errorCode = 1;
                }
            }
            break;
            case -1: {
                handleErrorMessage(describeBean, body);
            }
            break;
            default:
                SinkLog.w(tag, "handleAPPMessage parse nonsupport msg type: " + describeBean.manifestType);
                stringResult = "Nonsupport message";
                errorCode = 1;
                break;
        }

        if (errorCode > 0 && !TextUtils.isEmpty(stringResult)) {
            sendErrorMessage(describeBean, errorCode, stringResult);
        }
    }

    /**
     * Logs every parsable error report but forwards only errorCode 4 to the app callback, tagged
     * with the header id as msgID. Other codes and unparsable bodies are only logged.
     */
    private void handleErrorMessage(DescribeBean describeBean, String body) {
        Session session = Session.getInstance();
        ErrorBean errorBean = JsonWrapper.fromJson(body, ErrorBean.class);
        if (errorBean != null) {
            SinkLog.w(tag, "handleErrorMessage parse receive error msg code: " +
                    errorBean.errorCode + " error:" + errorBean.error);
            if (errorBean.errorCode == 4 && session.passCallback != null) {
                PassErrorBean passBean = new PassErrorBean();
                passBean.msgID = describeBean.id;
                passBean.errorCode = errorBean.errorCode;
                passBean.errorMsg = errorBean.error;
                session.passCallback.onError(passBean);
            }
        } else {
            SinkLog.w(tag, "handleErrorMessage parse error msg failed ");
        }
    }

    /**
     * The reply helpers below share one pattern: log and skip when sender is null, otherwise
     * delegate to PassSender with the header that identifies the peer.
     */
    private void sendErrorMessage(DescribeBean describeBean, int errorCode, String stringResult) {
        if (sender == null) {
            SinkLog.w(tag, "sendErrorMessage invalid sender");
            return;
        }
        sender.sendErrorMessage(describeBean, errorCode, stringResult);
    }

    private void sendConnectMessage(DescribeBean describeBean) {
        if (sender == null) {
            SinkLog.w(tag, "sendConnectMessage invalid sender");
            return;
        }
        sender.sendConnectMessage(describeBean);
    }

    /**
     * The cuid argument serves as the key into both staffMap and conferenceDescribeMap. Either
     * lookup may return null, and the result is passed to the sender unchanged.
     */
    public void sendMultiMirrorState(String cuid, ConferenceMultiMirrorStateBean bean, int state) {
        if (sender == null) {
            SinkLog.w(tag, "sendMultiMirrorStateMessage invalid sender");
            return;
        }
        StaffBean staffBean = staffMap.get(cuid);
        DescribeBean describeBean = getConferenceDescribe(cuid);
        sender.sendMultiMirrorStateMessage(state, describeBean, bean, staffBean);
    }

    public void sendMultiMirrorDevice(String cuid, ConferenceMultiMirrorDeviceBean bean) {
        if (sender == null) {
            SinkLog.w(tag, "sendMultiMirrorDeviceMessage invalid sender");
            return;
        }
        // bean and bean.data must be non-null. Each item whose ip matches a stored service info
        // gets that entry's pinCode and name before sending; items with no match go out unchanged.
        for (ConferenceMultiMirrorDeviceBean.ConferenceMultiMirrorDeviceItem item : bean.data) {
            ConferenceServiceInfo.ServiceInfo deviceInfo = serviceInfoMap.get(item.ip);
            if (deviceInfo != null && !TextUtils.isEmpty(item.ip) && !TextUtils.isEmpty(deviceInfo.ip) && TextUtils.equals(item.ip, deviceInfo.ip)) {
                item.pinCode = deviceInfo.pinCode;
                item.name = deviceInfo.name;
            }
        }
        DescribeBean describeBean = getConferenceDescribe(cuid);
        sender.sendMultiMirrorDeviceMessage(describeBean, bean);
    }

    private void sendDecoderMessage(DescribeBean describeBean) {
        if (sender == null) {
            SinkLog.w(tag, "sendDecoderMessage invalid sender");
            return;
        }
        sender.sendDecoderMessage(describeBean);
    }

    /**
     * Builds a fresh header through MessageCreator from the session id in outParameters, addresses
     * it to sourceUid and sends a mirror fix with arg1. An empty sourceUid sends nothing, and
     * outParameters must not be null.
     */
    public void parse(Context context, OutParameters outParameters, int arg1) {
        if (TextUtils.isEmpty(outParameters.sourceUid)) {
            SinkLog.w(tag, "sendMirrorFixMessage ignore, invalid cuid");
            return;
        }
        DescribeBean describeBean = MessageCreator.createDescribeBean(context, outParameters.sessionID, 13, 1, 2);
        describeBean.cuid = outParameters.sourceUid;
        sendMirrorFixMessage(describeBean, arg1);
    }

    private void sendMirrorFixMessage(DescribeBean describeBean, int arg1) {
        if (sender == null) {
            SinkLog.w(tag, "sendMirrorFixMessage invalid sender");
            return;
        }
        sender.sendMirrorFullMessage(describeBean, arg1);
    }

    /**
     * Public entry that delegates to handleUploadLog.
     */
    public void uploadLog(UploadLogBean uploadLogBean) {
        handleUploadLog(uploadLogBean);
    }

    /**
     * Sends one upload-log message to each distinct source uid known from the session device table
     * and from the cloud user map. tempList gives a uid present in both sources a single message,
     * and empty uids are skipped; nothing is sent when both sources are empty.
     */
    public void handleUploadLog(UploadLogBean uploadLogBean) {
        List<String> tempList = new ArrayList<>();
        if (Session.getInstance().deviceBeans != null && Session.getInstance().deviceBeans.size() > 0) {
            Set<String> keySet = Session.getInstance().deviceBeans.keySet();
            for (String sourceUid : keySet) {
                if (!TextUtils.isEmpty(sourceUid) && !tempList.contains(sourceUid)) {
                    sendUploadLogToCuid(context, sourceUid, "", uploadLogBean);
                    tempList.add(sourceUid);
                }
            }
        }
        Map<String, NetCastUserBean> netCastUserBeans = PublicCastClient.getInstanceFromApplication().getUserBeanMap();
        if (netCastUserBeans != null && netCastUserBeans.size() > 0) {
            Set<String> keySet = netCastUserBeans.keySet();
            for (String sourceUid : keySet) {
                if (!TextUtils.isEmpty(sourceUid) && !tempList.contains(sourceUid)) {
                    sendUploadLogToCuid(context, sourceUid, "", uploadLogBean);
                    tempList.add(sourceUid);
                }
            }
        }
    }

    /**
     * Builds a header with an empty session id, targets the given cuid and passes it to the
     * sender.
     */
    private void sendUploadLogToCuid(Context context, String cuid, String sessionID, UploadLogBean uploadLogBean) {
        if (TextUtils.isEmpty(cuid)) {
            SinkLog.w(tag, "sendUploadLogMessage ignore, invalid cuid");
            return;
        }
        DescribeBean describeBean = MessageCreator.createDescribeBean(context, sessionID, 21, 1, 2);
        describeBean.cuid = cuid;
        sendUploadLogMessage(describeBean, uploadLogBean);
    }

    private void sendUploadLogMessage(DescribeBean describeBean, UploadLogBean uploadLogBean) {
        if (sender == null) {
            SinkLog.w(tag, "sendUploadLogMessage invalid sender");
            return;
        }
        sender.sendUploadLogMessage(describeBean, uploadLogBean);
    }


    private void sendRateReplay(DescribeBean describeBean, MimeRateBean rateBean, boolean result) {
        if (sender == null) {
            SinkLog.w(tag, "sendRateReplayMessage invalid sender");
            return;
        }
        sender.sendRateReplayMessage(describeBean, rateBean, result);
    }

    private void sendRateQueryReply(DescribeBean describeBean) {
        if (sender == null) {
            SinkLog.w(tag, "sendRateQueryReplyMessage invalid sender");
            return;
        }
        sender.sendRateQueryReplyMessage(describeBean);
    }


    private void sendEnterpriseRightReply(DescribeBean describeBean) {
        if (sender == null) {
            SinkLog.w(tag, "sendEnterpriseRightQueryReplyMessage invalid sender");
            return;
        }
        sender.sendEnterpriseRightUpdateMessage(describeBean);
    }

    /**
     * Reports status 1 when the router says audio secret is open and 0 otherwise, plus the max and
     * current connection counts. The message goes straight through the protocol bridge rather than
     * PassSender, carrying the request's session id and id. The bridge must be non-null, and
     * without a router nothing is sent, not even an error.
     */
    private void sendAudioSecretStatus(DescribeBean describeBean) {
        AudioRouter audioRouter = Session.getInstance().getAudioRouter();
        if (audioRouter == null) {
            SinkLog.w(tag, "sendAudioSecretStatusMessage ignore");
            return;
        }
        Bridge bridge = Session.getInstance().protocolParams.bridge;
        AudioSecretStatusBean messageBean = new AudioSecretStatusBean();
        if (audioRouter.isAudioSecretOpen()) {
            messageBean.status = 1;
        } else {
            messageBean.status = 0;
        }
        messageBean.maxConnections = audioRouter.getMaxConnectDevice();
        messageBean.currentConnection = audioRouter.getCurrentConnectDevice();
        String message = MessageCreator.getAudioSecretStatusMessage(context, describeBean.sessionID, describeBean.id, messageBean);
        int result = bridge.sendPassThroughData(describeBean.cuid, message, 18);
        SinkLog.i(tag, "sendAudioSecretStatusMessage result: " + result);
    }

    /**
     * Addressed to the cuid of the last audio-secret request, while the cuid passed in travels
     * inside the message body. Nothing is sent until such a request has been seen since the last
     * reset.
     */
    public void sendAudioSecretStop(String cuid) {
        if (currentDescribe == null) {
            return;
        }
        Bridge bridge = Session.getInstance().protocolParams.bridge;
        AudioSecretStopBean messageBean = new AudioSecretStopBean();
        messageBean.cuid = cuid;
        String message = MessageCreator.getAudioSecretStopMessage(context, currentDescribe.sessionID, currentDescribe.id, messageBean);
        int result = bridge.sendPassThroughData(currentDescribe.cuid, message, 19);
        SinkLog.i(tag, "sendAudioSecretStopMessage result: " + result);
    }

    /**
     * Alias of getPassSession.
     */
    public PassSession findPassSession(String cuid) {
        return getPassSession(cuid);
    }

    /**
     * An empty cuid returns null without touching the map; otherwise the result is the session
     * from the last connect for that cuid, or null.
     */
    public PassSession getPassSession(String cuid) {
        if (TextUtils.isEmpty(cuid)) {
            SinkLog.w(tag, "getPassSessionID invalid input");
            return null;
        }
        return connectionMap.get(cuid);
    }

    /**
     * Looks up the last header recorded for the pass session id. For cloud traffic that id is the
     * cuid itself, so the result equals the input.
     */
    public String getCuByPassSessionId(String sessionID) {
        if (TextUtils.isEmpty(sessionID)) {
            SinkLog.w(tag, "getPassSessionBeanBySessionID invalid input");
            return null;
        }
        DescribeBean describeBean = describeBySessionMap.get(sessionID);
        if (describeBean == null) {
            SinkLog.w(tag, "getPassSessionBeanBySessionID has no valid bean");
            return null;
        }
        return describeBean.cuid;
    }

    /**
     * True for any stored player info whose body parsed as a JSON object, even one without a
     * header key, because the header is then an empty string rather than null.
     */
    public boolean hasPlayerHeader(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }
        PlayerInfoBean playerInfoBean = playerInfoMap.get(uri);
        return playerInfoBean != null && playerInfoBean.header != null;
    }

    public PlayerInfoBean getPlayerInfo(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        return playerInfoMap.get(uri);
    }

    /**
     * Returns the raw header text, which can be an empty string; see hasPlayerHeader.
     */
    public String getPlayerHeader(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        PlayerInfoBean playerInfoBean = playerInfoMap.get(uri);
        return playerInfoBean == null || playerInfoBean.header == null ? null : playerInfoBean.header.toString();
    }

    /**
     * Returns -1 for an empty uri or unknown player info; otherwise the stored loopMode as parsed.
     */
    public int getLoopMode(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return -1;
        }
        PlayerInfoBean playerInfoBean = playerInfoMap.get(uri);
        return playerInfoBean == null ? -1 : playerInfoBean.loopMode;
    }

    /**
     * Serializes the stored asset through MediaBean.toJson, so decoded fields come back decoded.
     */
    public String getMediaJson(String uri) {
        MediaBean mediaBean = getMediaBean(uri);
        return mediaBean != null ? mediaBean.toJson().toString() : null;
    }

    public MediaBean getMediaBean(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        return mediaMap.get(uri);
    }

    /**
     * Empty input returns null; otherwise the IP is lowercased before the lookup.
     */
    public StaffBean getStaffByIp(String sourceIp) {
        return TextUtils.isEmpty(sourceIp) ? null : staffMap.get(sourceIp.toLowerCase());
    }

    public void removeStaff(String sourceIp) {
        if (!TextUtils.isEmpty(sourceIp)) {
            staffMap.remove(sourceIp.toLowerCase());
        }
    }

    /**
     * Returns the AES info whatever its mode or key; getAuthInfo is the stricter variant.
     */
    public PlayerInfoBean.AesBean getAesBean(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        PlayerInfoBean playerInfoBean = playerInfoMap.get(uri);
        return playerInfoBean != null ? playerInfoBean.aes : null;
    }

    /**
     * Overload that delegates to getAuthInfo.
     */
    public PlayerInfoBean.AesBean getAesBean(String uri, int mode) {
        return getAuthInfo(uri, mode);
    }

    /**
     * Returns the AES info only when its mode equals the requested one and its key is non-empty.
     * For example, a stored mode 1 requested with mode 2 gives null, as does a matching mode with
     * an empty key.
     */
    public PlayerInfoBean.AesBean getAuthInfo(String uri, int mode) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        PlayerInfoBean playerInfoBean = playerInfoMap.get(uri);
        if (playerInfoBean != null) {
            PlayerInfoBean.AesBean aesBean = playerInfoBean.aes;
            if (aesBean != null && mode == aesBean.mode) {
                if (TextUtils.isEmpty(aesBean.key)) {
                    return null;
                }
                return aesBean;
            }
            return null;
        }
        return null;
    }

    public DescribeBean getConferenceDescribe(String sourceIp) {
        if (TextUtils.isEmpty(sourceIp)) {
            return null;
        }
        return conferenceDescribeMap.get(sourceIp);
    }

    /**
     * Unlike the other getters, this has no empty-uri guard; HashMap.get accepts null and empty
     * keys and returns null when absent.
     */
    public PlayerInfoBean findPlayerInfo(String uri) {
        if (playerInfoMap != null) {
            return playerInfoMap.get(uri);
        }
        return null;
    }

    /**
     * Alias of getPlayerCuid.
     */
    public String getSuid(String uri) {
        return getPlayerCuid(uri);
    }

    /** CIBN media code of the cast uri, sent as the media id. */
    public String getMediaId(String uri) {
        PlayerInfoBean playerInfoBean = findPlayerInfo(uri);
        return playerInfoBean != null ? playerInfoBean.mediaCode : null;
    }

    /**
     * Reads the cuid member from the stored header JSON text. Returns null when there is no header
     * or it does not parse, and an empty string when the header has no cuid.
     */
    public String getPlayerCuid(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        PlayerInfoBean playerInfoBean = findPlayerInfo(uri);
        if (playerInfoBean != null && playerInfoBean.header != null) {
            return optJsonString(playerInfoBean.header.toString(), "cuid");
        }
        return null;
    }

    public PassSender getSender() {
        return sender;
    }

    /**
     * Forgets one cast uri in both uri-keyed maps.
     */
    public void removePlayerAndMedia(String uri) {
        if (!TextUtils.isEmpty(uri)) {
            playerInfoMap.remove(uri);
            mediaMap.remove(uri);
        }
    }

    /**
     * Drops every conference reply header, so multi-mirror replies find no header until new
     * service info arrives.
     */
    public void clearConferenceDescribes() {
        if (conferenceDescribeMap != null) {
            conferenceDescribeMap.clear();
        }
    }

    /** A cast stopped: drop the player and media info that came with it. */
    public void stop() {
        playerInfoMap.clear();
        mediaMap.clear();
    }

    /**
     * Widest reset: everything clearAll drops plus connections, session-to-header mappings and the
     * audio-secret target. Only serviceInfoMap and the danmaku listener survive.
     */
    public void reset() {
        clearAll();
        connectionMap.clear();
        describeBySessionMap.clear();
        currentDescribe = null;
    }

    /**
     * Clears the uri-keyed and IP-keyed maps but keeps connections and session mappings, so
     * connected peers stay addressable.
     */
    public void clearAll() {
        if (playerInfoMap != null) {
            playerInfoMap.clear();
        }
        if (mediaMap != null) {
            mediaMap.clear();
        }
        if (staffMap != null) {
            staffMap.clear();
        }
        if (conferenceDescribeMap != null) {
            conferenceDescribeMap.clear();
        }
    }
}
