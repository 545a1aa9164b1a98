/*
 * Builds the framed text strings sent as pass-through messages. Each public builder gets a
 * DescribeBean header from createDescribeBean, choosing the type code, manifest version and
 * handler version. It then joins PREFIX, the header JSON, SUFFIX, PREFIX, the body JSON and
 * SUFFIX, so every message holds two framed JSON parts, header first. Builders that take a
 * business or message ID replace the generated header id with it, so a reply carries the ID of the
 * request it answers. Builders that check their bean return null and log a warning on null input;
 * the others need a non-null bean.
 */
package com.hpplay.sdk.sink.pass;

import android.content.Context;

import com.hpplay.sdk.sink.pass.bean.AudioSecretStatusBean;
import com.hpplay.sdk.sink.pass.bean.AudioSecretStopBean;
import com.hpplay.sdk.sink.pass.bean.ConferenceMultiMirrorDeviceBean;
import com.hpplay.sdk.sink.pass.bean.ConferenceMultiMirrorStateBean;
import com.hpplay.sdk.sink.pass.bean.ConnectBean;
import com.hpplay.sdk.sink.pass.bean.DataReportBean;
import com.hpplay.sdk.sink.pass.bean.DescribeBean;
import com.hpplay.sdk.sink.pass.bean.EnterpriseRightBean;
import com.hpplay.sdk.sink.pass.bean.ErrorBean;
import com.hpplay.sdk.sink.pass.bean.HarassBean;
import com.hpplay.sdk.sink.pass.bean.MimeRateBean;
import com.hpplay.sdk.sink.pass.bean.MirrorFullBean;
import com.hpplay.sdk.sink.pass.bean.PassDecoderBean;
import com.hpplay.sdk.sink.pass.bean.PassLeboBean;
import com.hpplay.sdk.sink.pass.bean.PassThirdBean;
import com.hpplay.sdk.sink.pass.bean.PlayerRateBean;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class MessageCreator {
    private static final String TAG = "Creator";

    /**
     * Error reply with header type ERROR_TYPE, the manifest version carried by errorBean itself,
     * and handler version 2. Returns null when errorBean is null.
     */
    public static String getErrorMessage(Context context, String sessionID, String bussinessID, ErrorBean errorBean) {
        String msg = null;
        if (errorBean == null) {
            SinkLog.w(TAG, "getErrorMessage invalid input");
        } else {
            DescribeBean describeBean = createDescribeBean(context, sessionID, PassConstants.ERROR_TYPE, errorBean.manifestVer, PassConstants.HANDLER_VER_2);
            // Replaces the session-plus-time id made by createDescribeBean with the caller's
            // business ID, so the header echoes the request being answered. A null bussinessID is
            // stored as it is.
            describeBean.id = bussinessID;
            // The two frames sit back to back with no separator, for example
            // L[[[[[{header}]]]]]LL[[[[[{body}]]]]]L.
            msg = PassConstants.PREFIX +
                    describeBean.toJson().toString() +
                    PassConstants.SUFFIX +
                    PassConstants.PREFIX +
                    errorBean.toJson().toString() +
                    PassConstants.SUFFIX;
        }
        return msg;
    }

    /**
     * Like the error builder, this takes the manifest version from the bean. It keeps the
     * generated header id because no business ID is passed.
     */
    public static String getHarassMessage(Context context, String sessionID, HarassBean harassBean) {
        String msg = null;
        if (harassBean == null) {
            SinkLog.w(TAG, "getHarassMessage invalid input");
        } else {
            DescribeBean describeBean = createDescribeBean(context, sessionID, PassConstants.HARASS_TYPE, harassBean.manifestVer, PassConstants.HANDLER_VER_2);
            msg = PassConstants.PREFIX +
                    describeBean.toJson().toString() +
                    PassConstants.SUFFIX +
                    PassConstants.PREFIX +
                    harassBean.toJson().toString() +
                    PassConstants.SUFFIX;
        }
        return msg;
    }

    /**
     * Uses the fixed CONNECT_MANIFEST_VER (7) instead of a version from the bean, and sets the
     * header id to bussinessID.
     */
    public static String getPassConnectMessage(Context context, String sessionID, String bussinessID, ConnectBean connectBean) {
        String msg = null;
        if (connectBean == null) {
            SinkLog.w(TAG, "getPassConnectMessage invalid input");
        } else {
            DescribeBean describeBean = createDescribeBean(context, sessionID, PassConstants.CONNECT_TYPE, PassConstants.CONNECT_MANIFEST_VER, PassConstants.HANDLER_VER_2);
            describeBean.id = bussinessID;
            msg = PassConstants.PREFIX +
                    describeBean.toJson().toString() +
                    PassConstants.SUFFIX +
                    PassConstants.PREFIX +
                    connectBean.toJson().toString() +
                    PassConstants.SUFFIX;
        }
        return msg;
    }

    /**
     * State message under STATE_TYPE (9). The header id stays the generated sessionID-plus-time
     * value.
     */
    public static String getMultiMirrorStateMessage(Context context, String sessionID, ConferenceMultiMirrorStateBean conferenceMultiMirrorStateBean) {
        String msg = null;
        if (conferenceMultiMirrorStateBean == null) {
            SinkLog.w(TAG, "getMultiMirrorStateMessage invalid input");
        } else {
            DescribeBean describeBean = createDescribeBean(context, sessionID, PassConstants.STATE_TYPE, PassConstants.STATE_VERSION, PassConstants.HANDLER_VER_2);
            msg = PassConstants.PREFIX +
                    describeBean.toJson().toString() +
                    PassConstants.SUFFIX +
                    PassConstants.PREFIX +
                    conferenceMultiMirrorStateBean.toJson().toString() +
                    PassConstants.SUFFIX;
        }
        return msg;
    }

    /**
     * Device message under MULTI_DEVICE_TYPE (10). Returns null and logs a warning when the bean
     * is null.
     */
    public static String getMultiMirrorDeviceMessage(Context context, String sessionID, ConferenceMultiMirrorDeviceBean conferenceMultiMirrorDeviceBean) {
        String msg = null;
        if (conferenceMultiMirrorDeviceBean == null) {
            SinkLog.w(TAG, "getMultiMirrorStateMessage invalid input");
        } else {
            DescribeBean describeBean = createDescribeBean(context, sessionID, PassConstants.MULTI_DEVICE_TYPE, PassConstants.MULTI_DEVICE_MANIFEST_VER, PassConstants.HANDLER_VER_2);
            msg = PassConstants.PREFIX +
                    describeBean.toJson().toString() +
                    PassConstants.SUFFIX +
                    PassConstants.PREFIX +
                    conferenceMultiMirrorDeviceBean.toJson().toString() +
                    PassConstants.SUFFIX;
        }
        return msg;
    }

    /**
     * Has no null check, so passDecoderBean must be non-null or the toJson call throws
     * NullPointerException. The same holds for the five builders after this one.
     */
    public static String getDecoderMessage(Context context, String sessionID, PassDecoderBean passDecoderBean) {
        // String concatenation turns toJson's result into text through its toString, as the
        // explicit calls in the builders above do. A null result would appear as "null".
        String msg = PassConstants.PREFIX +
                createDescribeBean(context, sessionID, PassConstants.DECODER_TYPE, PassConstants.DECODER_MANIFEST_VER, PassConstants.HANDLER_VER_2).toJson().toString() +
                PassConstants.SUFFIX +
                PassConstants.PREFIX +
                passDecoderBean.toJson() +
                PassConstants.SUFFIX;
        return msg;
    }

    /**
     * Mirror-full message (type 13), built the same way as the decoder message with the generated
     * header id.
     */
    public static String getMirrorFullMessage(Context context, String sessionID, MirrorFullBean mirrorFullBean) {
        String msg = PassConstants.PREFIX +
                createDescribeBean(context, sessionID, PassConstants.MIRROR_FULL_TYPE, PassConstants.MIRROR_FULL_MANIFEST_VER, PassConstants.HANDLER_VER_2).toJson().toString() +
                PassConstants.SUFFIX +
                PassConstants.PREFIX +
                mirrorFullBean.toJson() +
                PassConstants.SUFFIX;
        return msg;
    }

    /**
     * Data report (type 21) whose body holds the fields PassSender copies from an upload-log
     * request.
     */
    public static String getDataReportMessage(Context context, String sessionID, DataReportBean reportBean) {
        String msg = PassConstants.PREFIX +
                createDescribeBean(context, sessionID, PassConstants.DATA_REPORT_TYPE, PassConstants.DATA_REPORT_VERSION, PassConstants.HANDLER_VER_2).toJson().toString() +
                PassConstants.SUFFIX +
                PassConstants.PREFIX +
                reportBean.toJson() +
                PassConstants.SUFFIX;
        return msg;
    }

    /**
     * Rate replay (type 12). PassSender sets the bean's error field before calling this.
     */
    public static String getRateReplayMessage(Context context, String sessionID, MimeRateBean mimeRateBean) {
        String msg = PassConstants.PREFIX +
                createDescribeBean(context, sessionID, PassConstants.RATE_REPLAY_TYPE, PassConstants.RATE_REPLAY_VERSION, PassConstants.HANDLER_VER_2).toJson().toString() +
                PassConstants.SUFFIX +
                PassConstants.PREFIX +
                mimeRateBean.toJson() +
                PassConstants.SUFFIX;
        return msg;
    }

    /**
     * Rate query reply (type 16), framed the same way with handler version 2.
     */
    public static String getRateQueryMessage(Context context, String sessionID, PlayerRateBean playerRateBean) {
        String msg = PassConstants.PREFIX +
                createDescribeBean(context, sessionID, PassConstants.RATE_QUERY_TYPE, PassConstants.RATE_QUERY_VERSION, PassConstants.HANDLER_VER_2).toJson().toString() +
                PassConstants.SUFFIX +
                PassConstants.PREFIX +
                playerRateBean.toJson() +
                PassConstants.SUFFIX;
        return msg;
    }

    /**
     * Enterprise right update (type 23). This is the one builder here that passes HANDLER_VER_1
     * rather than HANDLER_VER_2.
     */
    public static String getEnterpriseRightMessage(Context context, String sessionID, EnterpriseRightBean enterpriseRightBean) {
        String msg = PassConstants.PREFIX +
                createDescribeBean(context, sessionID, PassConstants.ENTERPRISE_RIGHT_TYPE, PassConstants.ENTERPRISE_RIGHT_VERSION, PassConstants.HANDLER_VER_1).toJson().toString() +
                PassConstants.SUFFIX +
                PassConstants.PREFIX +
                enterpriseRightBean.toJson() +
                PassConstants.SUFFIX;
        return msg;
    }

    /**
     * Audio secret status (type 18), answered under the caller's business ID. A null bean gives a
     * null message.
     */
    public static String getAudioSecretStatusMessage(Context context, String sessionID, String bussinessID, AudioSecretStatusBean statusBean) {
        String msg = null;
        if (statusBean == null) {
            SinkLog.w(TAG, "getAudioSecretStatusMessage invalid input");
        } else {
            DescribeBean describeBean = createDescribeBean(context, sessionID, PassConstants.AUDIO_SECRET_STATUS_TYPE, PassConstants.AUDIO_SECRET_STATUS_VERSION, PassConstants.HANDLER_VER_2);
            describeBean.id = bussinessID;
            msg = PassConstants.PREFIX +
                    describeBean.toJson().toString() +
                    PassConstants.SUFFIX +
                    PassConstants.PREFIX +
                    statusBean.toJson().toString() +
                    PassConstants.SUFFIX;
        }
        return msg;
    }

    /**
     * Audio secret stop (type 19), with the same shape and null handling as the status builder.
     */
    public static String getAudioSecretStopMessage(Context context, String sessionID, String bussinessID, AudioSecretStopBean stopBean) {
        String msg = null;
        if (stopBean == null) {
            SinkLog.w(TAG, "getAudioSecretStopMessage invalid input");
        } else {
            DescribeBean describeBean = createDescribeBean(context, sessionID, PassConstants.AUDIO_SECRET_STOP_TYPE, PassConstants.AUDIO_SECRET_STOP_VERSION, PassConstants.HANDLER_VER_2);
            describeBean.id = bussinessID;
            msg = PassConstants.PREFIX +
                    describeBean.toJson().toString() +
                    PassConstants.SUFFIX +
                    PassConstants.PREFIX +
                    stopBean.toJson().toString() +
                    PassConstants.SUFFIX;
        }
        return msg;
    }

    /**
     * Needs both passBean and passBean.in. The header handler is copied from passBean.in.handler,
     * so the reply uses the handler version the incoming message declared rather than a constant.
     */
    public static String getPassThirdMessage(Context context, PassBean passBean) {
        String msg = null;
        if(passBean == null || passBean.in == null){
            SinkLog.w(TAG, "getPassThirdMessage invalid input");
        } else {
            // The session ID passed here is empty, so the header's sessionID field is empty. The
            // generated id is then replaced by passBean.msgID.
            DescribeBean describeBean = createDescribeBean(context, "", PassConstants.THIRD_MSG_TYPE, PassConstants.THIRD_VERSION, passBean.in.handler);
            describeBean.id = passBean.msgID;
            // The body pairs the source app ID from passBean.in with the raw payload passBean.msg.
            PassThirdBean passThirdBean = new PassThirdBean();
            passThirdBean.appID = passBean.in.sourceAppID;
            passThirdBean.data = passBean.msg;

            msg = PassConstants.PREFIX +
                    describeBean.toJson().toString() +
                    PassConstants.SUFFIX +
                    PassConstants.PREFIX +
                    passThirdBean.toJson().toString() +
                    PassConstants.SUFFIX;
        }
        return msg;
    }

    /**
     * Same steps as the third-party builder, but under LEBO_MSG_TYPE (100). The body holds only
     * the payload, with no app ID.
     */
    public static String getPassLeboMessage(Context context, PassBean passBean) {
        String msg = null;
        if(passBean == null || passBean.in == null){
            SinkLog.w(TAG, "getPassLeboMessage invalid input");
        } else {
            DescribeBean describeBean = createDescribeBean(context, "", PassConstants.LEBO_MSG_TYPE, PassConstants.LEBO_VERSION, passBean.in.handler);
            describeBean.id = passBean.msgID;

            PassLeboBean passLeboBean = new PassLeboBean();
            passLeboBean.data = passBean.msg;

            msg = PassConstants.PREFIX +
                    describeBean.toJson().toString() +
                    PassConstants.SUFFIX +
                    PassConstants.PREFIX +
                    passLeboBean.toJson().toString() +
                    PassConstants.SUFFIX;
        }
        return msg;
    }

    /**
     * Fills the header every builder uses. It sets version PASS_VERSION, an id of sessionID + " -"
     * + current millis (sessionID "s1" at 1700 ms gives "s1 -1700"), the type code in
     * manifestType, subscribe set to PASS_NONE, and the uid the Session singleton reports for
     * context.
     */
    public static DescribeBean createDescribeBean(Context context, String sessionID, int command, int manifestVer, int handler) {
        Session session = Session.getInstance();
        DescribeBean describeBean = new DescribeBean();
        describeBean.ver = PassConstants.PASS_VERSION;
        // The millisecond timestamp makes ids differ across messages of one session, but two
        // headers built in the same millisecond get the same id.
        describeBean.id = sessionID + " -" + System.currentTimeMillis();
        describeBean.manifestType = command;
        describeBean.manifestVer = manifestVer;
        describeBean.handler = handler;
        describeBean.subscribe = PassConstants.PASS_NONE;
        describeBean.sessionID = sessionID;

        // The uid is read at build time, so each header reflects whatever uid the Session holds at
        // that moment.
        describeBean.uid = session.getUid(context);
        return describeBean;
    }

}
