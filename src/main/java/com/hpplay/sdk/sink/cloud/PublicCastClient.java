/*
 * Connects the device to the cloud long link and routes cloud cast messages to local handlers.
 * connect registers one shared message handler for every code in ACTION_CODES, plus a status
 * listener, on the ConnectState singleton. Incoming connect, url push, pass and stop-play messages
 * are parsed from JSON and passed to the CastReceiver, the preempt managers or the Session parser.
 * Connect and url push messages fill the sid, uid and url maps, and the send methods use those
 * maps to address status, connect and pass replies to a session's source uid. Pass content is
 * XOR-transformed with the app secret; encrypted url bodies are AES-CBC with the IV in their first
 * 16 bytes.
 */
package com.hpplay.sdk.sink.cloud;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.hpplay.common2.utils.EncryptUtil;
import com.hpplay.sdk.sink.bean.cloud.CIBNHeatBean;
import com.hpplay.sdk.sink.bean.cloud.CapbilityBean;
import com.hpplay.sdk.sink.bean.cloud.InteractiveBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastConnectBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastStatusBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUrlBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUserBean;
import com.hpplay.sdk.sink.bean.cloud.NetPassBean;
import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.PlaybackController;
import com.hpplay.sdk.sink.business.preempt.PreemptManager;
import com.hpplay.sdk.sink.business.preempt.PreemptProcessor;
import com.hpplay.sdk.sink.business.preempt.bean.InputPreemptBean;
import com.hpplay.sdk.sink.config.DeviceFeature;
import com.hpplay.sdk.sink.json.JsonWrapper;
import com.hpplay.sdk.sink.longlink.ConnectState;
import com.hpplay.sdk.sink.longlink.OnConnectListener;
import com.hpplay.sdk.sink.longlink.OnMessageListener;
import com.hpplay.sdk.sink.pass.NetCastPassSender;
import com.hpplay.sdk.sink.pass.Parser;
import com.hpplay.sdk.sink.pass.PassSession;
import com.hpplay.sdk.sink.pass.bean.PlayerInfoBean;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.ApUtil;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.XorCipher;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Single shared instance, built from the first Context passed to getInstance and dropped by
 * release.
 */
public class PublicCastClient {
    /**
     * Public codes used by sendConnectMessage and sendInteractive; neither is in ACTION_CODES, so
     * connect registers no listener for them.
     */
    public static final int ACTION_CONNECT = 0x20007ff;
    public static final int ACTION_INTERACTIVE = 0x20012ff;
    private static final String TAG = "IM_PublicCastClient";

    /**
     * Used only for outgoing status reports (start, pause, stop, error, progress) and not
     * registered as a listener action.
     */
    private static final int ACTION_STATUS = 0x20003ff;

    private static final int ACTION_PUSH = 0x20001ff;

    private static final int ACTION_MIRROR = 0x20002ff;

    private static final int ACTION_PLAY_CONTROL = 0x20004ff;

    private static final int ACTION_PLAY_STATE = 0x20005ff;
    private static final int ACTION_DURATION = 0x20006ff;
    private static final int ACTION_STOP = 0x20013ff;
    private static final int ACTION_ERROR = 0x20014ff;
    private static final int ACTION_START = 0x20015ff;
    private static final int ACTION_PASS = 0x20017ff;
    private static final int ACTION_PAUSE = 0x20018ff;
    private static final int ACTION_VOLUME = 0x20019ff;
    private static final int ACTION_SEEK = 0x20025ff;
    private static final int ACTION_MEDIA_INFO = 0x20030ff;
    private static final int ACTION_URL = 0x20031ff;

    /**
     * registerActionListeners attaches mMsgListener to every code in this array on each connect,
     * so a new inbound action has to be added here to be received.
     */
    private static final int[] ACTION_CODES = new int[]{ACTION_PUSH, ACTION_MIRROR, ACTION_PLAY_CONTROL, ACTION_PLAY_STATE
            , ACTION_DURATION, ACTION_STOP, ACTION_ERROR, ACTION_START, ACTION_PASS, ACTION_PAUSE, ACTION_VOLUME, ACTION_SEEK
            , ACTION_MEDIA_INFO, ACTION_URL};

    private NetCastPassSender mPassSender;
    private static PublicCastClient instance;
    Context mContext;
    private String mSessionId;
    private String mConnectKey;
    /**
     * Shared long-link singleton; this class registers listeners on it and sends through it.
     */
    private ConnectState mConnection = ConnectState.getInstance();

    /**
     * Maps session id to source uid and is filled by both connect and url push messages;
     * sendMessage drops any message whose sid has no entry here.
     */
    private Map<String, String> mSidToUid = new HashMap<>();
    /**
     * Maps source uid to the latest connect bean, and a repeated connect for the same uid replaces
     * the old bean; sendPass refuses uids missing here.
     */
    private Map<String, NetCastUserBean> mUidToUserBean = new HashMap<>();
    /**
     * Raw duration per session as given to sendDuration; sendProgress reports it divided by 1000,
     * and disconnect does not clear it.
     */
    private Map<String, Integer> mDurations = new HashMap<>();
    /**
     * Last url push per session, read by getUri to attach the uri to every status report.
     */
    private Map<String, NetCastUrlBean> mUrlBeans = new HashMap<>();
    /**
     * Counts sendProgress calls that pass the pause and empty-session check; sendStart resets it
     * to 0.
     */
    private int mProgressCounter = 0;
    /**
     * Set by sendPause and cleared by sendStart; while it is true sendProgress sends nothing.
     */
    private boolean mPaused = false;

    /**
     * Without this receiver processPushMsg ignores the whole message, while processConnectMsg
     * skips only the callback.
     */
    CastReceiver mPublicCastListener;
    /**
     * Only connect and disconnect change this flag, and isConnected reports it.
     */
    private boolean mConnected = false;
    /**
     * One handler instance, built with this client, serves every registered action code.
     */
    private OnMessageListener mMsgListener = new PublicCastMessageHandler(this);
    private OnConnectListener mStatusListener = new PublicCastConnectListener(this);

    /**
     * Private, so instances come only through getInstance.
     */
    private PublicCastClient(Context context) {
        mContext = context;
        mPassSender = new NetCastPassSender(mContext);
    }

    /**
     * Processes a url push message, decrypting its body when it is encrypted.
     */
    final void processPushMsg(String msg) {
        SinkLog.i(TAG, "processPushMsg");
        // The outer bean carries the pass payload in pc, plus either the url fields in clear or an
        // AES body in sbody.
        NetCastUrlBean urlBean = JsonWrapper.fromJson(msg, NetCastUrlBean.class);
        if (urlBean != null && mPublicCastListener != null) {
            if (TextUtils.isEmpty(urlBean.pc)) {
                SinkLog.i(TAG, "onMsg Pass content is empty");
            } else {
                // Pass content is handled before the url, so it is processed even when the url
                // part later fails to decode.
                processPassMsg(urlBean.pc);
            }
            if (urlBean.isEncrypt()) {
                SinkLog.i(TAG, "onMsg aes encrypt");
                if (TextUtils.isEmpty(urlBean.sbody)) {
                    SinkLog.i(TAG, "url push encrypt error:sbody is empty");
                } else {
                    //decode
                    String decode = decodeAesData(urlBean.sbody);
                    if (TextUtils.isEmpty(decode)) {
                        SinkLog.i(TAG, "url push encrypt error:" + "data is empty");
                    } else {
                        // The decrypted text is itself a complete url bean in JSON; pushUrlCast
                        // drops it if it is null.
                        NetCastUrlBean realUrlBean = JsonWrapper.fromJson(decode, NetCastUrlBean.class);
                        pushUrlCast(realUrlBean);
                    }
                }
            } else {
                SinkLog.i(TAG, "onMsg not encrypt");
                pushUrlCast(urlBean);
            }
        } else {
            SinkLog.i(TAG, "urlBean is null or listener is null");
        }
    }

    /**
     * process connect message.
     */
    final void processConnectMsg(String msg) {
        SinkLog.i(TAG, "processConnectMsg");
        NetCastUserBean bean = JsonWrapper.fromJson(msg, NetCastUserBean.class);
        // The loop body runs exactly once, and every early exit is a return.
        do {
            // suid keys both maps and the preempt request, so without it nothing is stored.
            if (bean == null || TextUtils.isEmpty(bean.suid)) {
                SinkLog.w(TAG, "connect can not find user info or suid is empty ");
                return;
            }
            SinkLog.i(TAG, "onMsg connect, sourceUid: " + bean.suid + "  user id: " + bean.vuuid);
            if (!TextUtils.isEmpty(bean.sname)) {
                try {
                    // The sender name arrives URL-encoded; if decoding fails, the encoded form is
                    // kept.
                    bean.sname = URLDecoder.decode(bean.sname, "utf-8");
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
            // Stored before the listener runs, so lookups by sid or suid made inside
            // onReceiveConnect already find this bean.
            mSidToUid.put(bean.sid, bean.suid);
            mUidToUserBean.put(bean.suid, bean);
            if (mPublicCastListener != null) {
                SinkLog.i(TAG, "onMsg mPublicCastListener: " + mPublicCastListener);
                mPublicCastListener.onReceiveConnect(bean);
            }
            // A non-empty sm registers a PassSession under suid in the shared Parser.
            if (!TextUtils.isEmpty(bean.sm)) {
                SinkLog.i(TAG, "connect sm: " + bean.sm);
                PassSession session = new PassSession(bean.suid, 2, bean.sm);
                Session.getInstance().getParser(mContext).putConnection(bean.suid, session);
            }
            // The app id is mapped to a device type: type 101 is identified by sdid in the idfa
            // field, and every other type by mac.
            int sourceId = SinkUtils.toDeviceType(bean.app_id);
            InputPreemptBean inputPreemptBean = new InputPreemptBean(100, sourceId);
            inputPreemptBean.hid = bean.shid;
            if (sourceId == 101) {
                inputPreemptBean.idfa = bean.sdid;
            } else {
                inputPreemptBean.mac = bean.mac;
            }
            inputPreemptBean.addUid(bean.suid);
            inputPreemptBean.name = bean.sname;
            // The same request goes to PreemptManager first, then to PreemptProcessor, which also
            // receives the raw connect bean.
            PreemptManager.getInstance(mContext).preempt(inputPreemptBean);
            PreemptProcessor.getInstance(mContext).process(inputPreemptBean, bean);
        } while (false);
    }

    /**
     * process stop play msg
     */

    final void processStopPlayMsg(String msg) {
        CIBNHeatBean bean = JsonWrapper.fromJson(msg, CIBNHeatBean.class);
        // Only allowcast equal to 0 leads to a stop; any other value, or a message that does not
        // parse, is ignored.
        if (bean == null || bean.allowcast != 0) {
            SinkLog.w(TAG, "processStopPlayMsg,stop play,value is invalid");
            return;
        }
        PlayController playController = PlaybackController.getInstance().getPlayController();
        if (playController == null || playController.getPlayInfo() == null) {
            SinkLog.w(TAG, "processStopPlayMsg,stop play,playController is invalid");
            return;
        }
        // Player info is looked up by the urlID of the item playing now, so a stop can only target
        // the current item.
        PlayerInfoBean playerInfoBean =
                Session.getInstance().getParser(SinkUtils.getApplication()).getPlayerInfo(playController.getPlayInfo().urlID);
        // All three local media codes must be present for the comparison.
        if (playerInfoBean == null ||
                TextUtils.isEmpty(playerInfoBean.mediaCode) ||
                TextUtils.isEmpty(playerInfoBean.mediaScode) ||
                TextUtils.isEmpty(playerInfoBean.mediaCpcode)) {
            SinkLog.w(TAG, "processStopPlayMsg,stop play,playerInfoBean is invalid");
            return;
        }
        // All three codes must match, ignoring case: media_code abc matches a local ABC, but a
        // different series code leaves playback running.
        if (playerInfoBean.mediaCode.equalsIgnoreCase(bean.media_code) &&
                playerInfoBean.mediaScode.equalsIgnoreCase(bean.media_seriescode) &&
                playerInfoBean.mediaCpcode.equalsIgnoreCase(bean.media_cpcode)) {
            Session.getInstance().getControlClient().stopPlay(bean.reason);
        }
    }

    /**
     * desc:decode AES data
     */
    private String decodeAesData(String sBody) {
        SinkLog.i(TAG, "decodeAesData:" + sBody);
        String data = null;
        // The app secret's bytes in the platform default charset form the AES key; with no secret,
        // null is returned before any decoding.
        String key = Session.getInstance().appSecret;
        if (TextUtils.isEmpty(key)) {
            SinkLog.i(TAG, "decodeAesData error: key is empty");
            return data;
        }
        byte[] decodeBytes;
        try {
            // After Base64 decoding, the first 16 bytes are the IV and the rest is ciphertext; a
            // 48-byte input gives a 16-byte IV and 32 bytes to decrypt.
            decodeBytes = Base64.decode(sBody, Base64.DEFAULT);
        } catch (Exception e) {
            SinkLog.i(TAG, "decodeAesData error:sbody base64 decode error " + e);
            return null;
        }
        // Input shorter than 16 bytes cannot hold the IV and yields null; exactly 16 bytes passes
        // an empty ciphertext to decryptAES.
        if (decodeBytes != null && decodeBytes.length >= 16) {
            //16 byte
            byte[] iv = Arrays.copyOfRange(decodeBytes, 0, 16);
            //RESTOF BYTE
            byte[] content = Arrays.copyOfRange(decodeBytes, 16, decodeBytes.length);

            try {
                decodeBytes = EncryptUtil.decryptAES(content, key.getBytes(), "AES/CBC/PKCS5Padding", iv);
            } catch (Exception e) {
                SinkLog.i(TAG, "decodeAesData error:" + "decryptAES error " + e);
                return data;
            }
            if (decodeBytes == null) {
                SinkLog.i(TAG, "decodeAesData error:" + "decryptAES empty");
            } else {
                // Text is built with the platform default charset; a null result or a decrypt
                // exception yields null.
                data = new String(decodeBytes);
            }
            return data;
        } else {
            SinkLog.i(TAG, "decodeAesData error:decodeBytes is null or length less-than 16");
        }
        return data;
    }

    /**
     * Reverses sendPass encoding: XOR with the app secret, then URL-decode, parse as a JSON array
     * of strings, and hand each string to the shared Parser in array order.
     */
    final void processPassMsg(String passMsg) {
        SinkLog.i(TAG, "processPassMsg");
        if (TextUtils.isEmpty(passMsg)) {
            SinkLog.i(TAG, "processPassMsg error:data is empty");
            return;
        }
        String content = decodeXORData(passMsg);
        try {
            // If URL-decoding fails, the raw XOR output is used as is.
            content = URLDecoder.decode(content, "utf-8");
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        if (TextUtils.isEmpty(content)) {
            SinkLog.i(TAG, "processPassMsg error:decodeXORData is empty");
            return;
        }
        // An empty array or unparsable JSON stops here without reaching the parser.
        List<String> contentList = JsonWrapper.fromJson(content, ArrayList.class);
        if (contentList == null || contentList.isEmpty()) {
            SinkLog.i(TAG, "processPassMsg contentList is empty");
        } else {
            Parser parser = Session.getInstance().getParser(mContext);
            for (String str : contentList) {
                parser.parseCloudMessage(str);
            }
        }
    }

    //url-encode the data, then xor it with the app secret; null when encoding fails
    private String encodeXORData(String data) {
        // An empty secret is only logged; encoding continues.
        String key = Session.getInstance().appSecret;
        if (TextUtils.isEmpty(key)) {
            SinkLog.i(TAG, "encodeXORData appsecret is empty");
        }
        String encodeXORData = null;
        String urlEncodeData = null;
        try {
            // URL-encoding runs first and XOR second, the reverse of the order processPassMsg
            // undoes them.
            urlEncodeData = URLEncoder.encode(data, "utf-8");
            encodeXORData = XorCipher.xorWithKey(urlEncodeData, key);
        } catch (UnsupportedEncodingException e) {
            SinkLog.w(TAG, e);
        }
        return encodeXORData;
    }

    //decode data with xor using the app secret
    private String decodeXORData(String data) {
        String key = Session.getInstance().appSecret;
        if (TextUtils.isEmpty(key)) {
            SinkLog.i(TAG, "decodeXORData appsecret is empty");
        }
        // Returns the XorCipher result directly; processPassMsg then URL-decodes it.
        return XorCipher.xorTransform(data, key);
    }

    /**
     * Remembers the url cast for its session and hands it to the listener.
     */
    private void pushUrlCast(NetCastUrlBean urlBean) {
        if (urlBean == null) {
            SinkLog.i(TAG, "processPushMsg urlBean is null");
            return;
        }
        // Also records sid to suid, so a url push alone lets status reports reach the sender
        // without a prior connect message.
        mSidToUid.put(urlBean.sid, urlBean.suid);
        mUrlBeans.put(urlBean.sid, urlBean);
        // Both callers reach this only after processPushMsg has checked that the listener is set.
        mPublicCastListener.onReceiveUrlCast(urlBean);
    }

    /**
     * Creation is guarded by the class lock; a later call with another Context still returns the
     * first instance.
     */
    public static PublicCastClient getInstance(Context context) {
        synchronized (PublicCastClient.class) {
            if (instance == null) {
                instance = new PublicCastClient(context);
            }
        }
        return instance;
    }

    /**
     * When no instance exists, builds one from the application Context and throws if SinkUtils has
     * no application yet.
     */
    public static synchronized PublicCastClient getInstanceFromApplication() {
        synchronized (PublicCastClient.class) {
            if (instance == null) {
                Application app = SinkUtils.getApplication();
                if (app == null) {
                    throw new NullPointerException("must call method init first");
                }
                return PublicCastClient.getInstance(app);
            }
        }
        return instance;
    }

    /**
     * desc: Reconnect with the last session id and connect key
     */
    public void reconnect() {
        // Needs both values saved by an earlier connect; before any connect it only logs.
        if (!TextUtils.isEmpty(mSessionId) && !TextUtils.isEmpty(mConnectKey)) {
            SinkLog.i(TAG, "reconnect");
            connect(mSessionId, mConnectKey);
        } else {
            SinkLog.w(TAG, "reconnect ignore");
        }
    }

    /**
     * desc:Connect to cloud
     */
    public void connect(String sessionId, String connectKey) {
        // When the cloud config disables the cast service, isSessionOnline also calls disconnect,
        // clearing the sid and uid maps.
        if (!isSessionOnline()) {
            return;
        }
        // Saved only after the online check passes, so reconnect replays the last accepted
        // parameters.
        mSessionId = sessionId;
        mConnectKey = connectKey;
        SinkLog.i(TAG, "connect ");
        CapbilityBean sinkCapbilityBean = new CapbilityBean();
        try {
            String bssid = ApUtil.getBssid(mContext);
            if (!TextUtils.isEmpty(bssid)) {
                // The BSSID is URL-encoded into the capability JSON; any failure leaves bssid
                // unset without stopping the connect.
                sinkCapbilityBean.bssid = URLEncoder.encode(bssid, "utf-8");
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        sinkCapbilityBean.name = Preference.getInstance().getDeviceName();
        sinkCapbilityBean.fe = "11000000";
        sinkCapbilityBean.ver = "1.1";
        if (DeviceFeature.isUnsupportedY()) {
            sinkCapbilityBean.pol = "4";
            SinkLog.i(TAG, "connect support youme");
        }
        Session session = Session.getInstance();
        String message = sinkCapbilityBean.toJson().toString();
        // The uid becomes a string by concatenation, and the capability JSON is sent as the last
        // argument.
        mConnection.connect(sessionId, session.getUid(mContext) + "", session.appId, 60028, connectKey
                , message);
        // Listeners are registered after the connect call, and again on every connect or
        // reconnect.
        registerActionListeners();
        mConnection.setConnectListener(mStatusListener);
        mConnected = true;
        SinkLog.i(TAG, "connect ACTION_PUSH: " + ACTION_PUSH + "  ACTION_MIRROR: " + ACTION_MIRROR + "  ACTION_PLAY_CONTROL: "
                + ACTION_PLAY_CONTROL);
    }

    /**
     * Attaches the single mMsgListener to each code in ACTION_CODES.
     */
    private void registerActionListeners() {
        for (int index = 0, len = ACTION_CODES.length; index < len; index++) {
            int action = ACTION_CODES[index];
            mConnection.addMessageListener(action, mMsgListener);
        }
    }

    /**
     * Clears the sid and uid maps but keeps mUrlBeans, mDurations, mSessionId and mConnectKey, so
     * reconnect can still reuse the last connect parameters.
     */
    public void disconnect() {
        SinkLog.i(TAG, "disconnect");
        mConnection.disconnect();
        mConnected = false;
        mSidToUid.clear();
        mUidToUserBean.clear();
    }

    public boolean isConnected() {
        return mConnected;
    }

    /**
     * Returns the cloud config's cast-service flag; a false result also triggers a full
     * disconnect.
     */
    public boolean isSessionOnline() {
        Session session = Session.getInstance();
        if (!session.getCloudConfig().isCastServiceEnabled()) {
            disconnect();
            SinkLog.i(TAG, "cs 0 ");
            return false;
        } else {
            SinkLog.i(TAG, "cs 1 ");
        }
        return true;
    }

    public NetCastUserBean getUserBean(String castUid) {
        if (TextUtils.isEmpty(castUid)) {
            return null;
        }
        return mUidToUserBean.get(castUid);
    }

    /**
     * Two lookups, sid to uid and then uid to bean; a sid known only from a url push, with no
     * connect message, gives null.
     */
    public NetCastUserBean getUserBeanBySid(String sid) {
        if (TextUtils.isEmpty(sid)) {
            return null;
        }
        NetCastUserBean bean = null;
        String uid = mSidToUid.get(sid);
        bean = getUserBean(uid);
        return bean;
    }

    /**
     * Returns null when sid is null or no url push was seen for it, and status reports then carry
     * no uri.
     */
    private String getUri(String sid) {
        String uri = null;
        if (sid != null) {
            NetCastUrlBean urlBean = mUrlBeans.get(sid);
            if (urlBean != null) {
                uri = urlBean.uri;
            }
        }
        return uri;
    }

    /**
     * Routes by the sid's source uid; a null sid is dropped silently and an unknown sid with a
     * warning.
     */
    public void sendMessage(String sid, int action, String msg) {
        if (sid != null) {
            String uid = mSidToUid.get(sid);
            if (!TextUtils.isEmpty(uid)) {
                mConnection.send(action, msg, uid);
                return;
            } else {
                SinkLog.w(TAG, "sendMsg can not find cast user info");
            }
        }
    }

    /**
     * Sends straight to the given uid without checking that a connect message was seen.
     */
    public void sendMessageToUid(String uid, int action, String msg) {
        if (!TextUtils.isEmpty(uid)) {
            mConnection.send(action, msg, uid);
        } else {
            SinkLog.w(TAG, "sendMsg can not find cast user info");
        }
    }

    /**
     * Reports st 1, clears the pause flag and resets the progress counter, so the next
     * sendProgress call reports at once.
     */
    public void sendStart(String sessionID) {
        SinkLog.i(TAG, "sendStart sessionID: " + sessionID);
        NetCastStatusBean statusBean = new NetCastStatusBean();
        statusBean.sid = sessionID;
        statusBean.st = "1";
        statusBean.uri = getUri(sessionID);
        mPaused = false;
        sendMessage(sessionID, ACTION_STATUS, statusBean.toJson().toString());
        mProgressCounter = 0;
    }

    /**
     * Reports st 2 and silences sendProgress until the next sendStart.
     */
    public void sendPause(String sessionID) {
        SinkLog.i(TAG, "sendPause");
        mPaused = true;
        NetCastStatusBean statusBean = new NetCastStatusBean();
        statusBean.sid = sessionID;
        statusBean.st = "2";
        statusBean.uri = getUri(sessionID);
        sendMessage(sessionID, ACTION_STATUS, statusBean.toJson().toString());
    }

    public void sendStop(String sessionID, boolean normal) {
        SinkLog.i(TAG, "sendStop sessionID: " + sessionID);
        NetCastStatusBean statusBean = new NetCastStatusBean();
        statusBean.sid = sessionID;
        statusBean.st = "3";
        // std is 0 for a normal stop and 1 otherwise.
        statusBean.std = normal ? "0" : "1";
        statusBean.uri = getUri(sessionID);
        sendMessage(sessionID, ACTION_STATUS, statusBean.toJson().toString());
    }

    /**
     * Reports st 4 with the session's uri when one is known.
     */
    public void sendError(String sessionID) {
        SinkLog.i(TAG, "sendError");
        NetCastStatusBean statusBean = new NetCastStatusBean();
        statusBean.sid = sessionID;
        statusBean.st = "4";
        statusBean.uri = getUri(sessionID);
        sendMessage(sessionID, ACTION_STATUS, statusBean.toJson().toString());
    }

    /**
     * Returns false when the uid has no connect bean, XOR encoding yields nothing, or there is no
     * pass sender; true means the pass was handed to NetCastPassSender.
     */
    public boolean sendPass(String sourceUID, String msg) {
        SinkLog.i(TAG, "sendPass");
        do {
            if (mUidToUserBean.get(sourceUID) == null) {
                SinkLog.i(TAG, "sendPass sourceUid:" + sourceUID + " can not find cast user info");
                return false;
            }
            // Uses the same app secret XOR that processPassMsg reverses on incoming pass content.
            msg = encodeXORData(msg);
            if (TextUtils.isEmpty(msg)) {
                SinkLog.i(TAG, "sendPass encrypt xor data is empty");
                return false;
            }
            if (mPassSender == null) {
                SinkLog.i(TAG, "sendPass NetCastPassSender is null");
                return false;
            }
            NetPassBean netPassBean = new NetPassBean();
            netPassBean.pc = msg;
            mPassSender.send(sourceUID, ACTION_PASS, netPassBean.toJson().toString());
        } while (false);
        return true;
    }

    /**
     * Only stores the value; later progress reports send it.
     */
    public void sendDuration(String sessionID, int duration) {
        SinkLog.i(TAG, "sendDuration");
        mDurations.put(sessionID, duration);
    }

    public void sendProgress(String sessionID, int progress) {
        if (mPaused || TextUtils.isEmpty(sessionID)) {
            return;
        }
        // only every third progress update is reported
        if (mProgressCounter % 3 == 0) {
            // With the counter starting at 0, the 1st, 4th, 7th and later such calls after a start
            // are sent.
            NetCastStatusBean statusBean = new NetCastStatusBean();
            statusBean.sid = sessionID;
            statusBean.st = "0";
            // Both values use integer division by 1000: progress 65400 and a stored duration of
            // 180000 give period 65 and duration 180.
            statusBean.period = progress / 1000 + "";
            if (mDurations.containsKey(sessionID)) {
                statusBean.duration = mDurations.get(sessionID) / 1000 + "";
            }
            statusBean.uri = getUri(sessionID);
            sendMessage(sessionID, ACTION_STATUS, statusBean.toJson().toString());
        }
        // Incremented even on calls that send nothing, which is what spaces the reports three
        // apart.
        mProgressCounter++;
    }

    /**
     * Addressed through the bean's sid, so it is dropped unless that sid was seen in a connect or
     * url push message.
     */
    public void sendConnectMessage(NetCastConnectBean bean) {
        if (bean == null) {
            SinkLog.w(TAG, "sendConnectMessage,value is invalid");
            return;
        }
        SinkLog.i(TAG, "sendConnectMessage status: " + bean.st + " statusDetail: " + bean.std + " cm:" + bean.cm);
        sendMessage(bean.sid, ACTION_CONNECT, bean.toJson().toString());
    }

    public void sendInteractive(String sessionID, InteractiveBean interactiveBean) {
        SinkLog.i(TAG, "sendInteractive");
        if (interactiveBean != null) {
            // sessionID goes straight to the long link as the target, without the sid-to-uid
            // lookup that sendMessage uses.
            mConnection.send(ACTION_INTERACTIVE, interactiveBean.toJson().toString(), sessionID);
        }
    }

    public void setPublicCastListener(CastReceiver listener) {
        this.mPublicCastListener = listener;
    }

    /**
     * Clears only the static reference and does not call disconnect; the next getInstance builds a
     * new client.
     */
    public static void release() {
        SinkLog.i(TAG, "release");
        instance = null;
    }

    /**
     * Returns the live map rather than a copy, so caller changes affect getUserBean and sendPass.
     */
    public Map<String, NetCastUserBean> getUserBeanMap() {
        return mUidToUserBean;
    }
}
