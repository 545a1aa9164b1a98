/*
 * Sends replies and notices to a peer over the pass-through channel. Each send method fills a body
 * bean, has MessageCreator frame it with a header, and hands the string to dispatchPassThrough.
 * That method forwards the message, the peer's cuid and the type code to the passThroughSender in
 * the Session singleton's protocol parameters. Replies are addressed with the cuid and session ID
 * of the incoming DescribeBean. The Context given to the constructor is passed on only to
 * MessageCreator.
 */
package com.hpplay.sdk.sink.pass;

import android.content.Context;

import com.hpplay.sdk.sink.api.UploadLogBean;
import com.hpplay.sdk.sink.pass.bean.ConferenceMultiMirrorDeviceBean;
import com.hpplay.sdk.sink.pass.bean.ConferenceMultiMirrorStateBean;
import com.hpplay.sdk.sink.pass.bean.ConnectBean;
import com.hpplay.sdk.sink.pass.bean.DataReportBean;
import com.hpplay.sdk.sink.pass.bean.DescribeBean;
import com.hpplay.sdk.sink.pass.bean.EnterpriseRightBean;
import com.hpplay.sdk.sink.pass.bean.ErrorBean;
import com.hpplay.sdk.sink.pass.bean.MimeRateBean;
import com.hpplay.sdk.sink.pass.bean.MirrorFullBean;
import com.hpplay.sdk.sink.pass.bean.PassDecoderBean;
import com.hpplay.sdk.sink.pass.bean.PlayerRateBean;
import com.hpplay.sdk.sink.pass.bean.StaffBean;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class PassSender {
    private static final String TAG = "PassSender";

    private Context context;

    public PassSender(Context c) {
        context = c;
    }

    /**
     * describeBean must be non-null. Its id becomes the business ID, so the peer sees the id of
     * the failing request. ErrorBean's manifestVer keeps whatever its constructor sets, and
     * getErrorMessage copies it into the header.
     */
    public void sendErrorMessage(DescribeBean describeBean, int errorCode, String error) {
        String msg;
        ErrorBean bean = new ErrorBean();
        bean.errorCode = errorCode;
        bean.error = error;
        msg = MessageCreator.getErrorMessage(context, describeBean.sessionID, describeBean.id, bean);

        dispatchPassThrough(describeBean.cuid, msg, PassConstants.ERROR_TYPE);
    }

    /**
     * Replies with a freshly built ConnectBean, so the body holds only that bean's default fields.
     * describeBean must be non-null.
     */
    public void sendConnectMessage(DescribeBean describeBean) {
        ConnectBean bean = new ConnectBean();
        String connectPassThrough = MessageCreator.getPassConnectMessage(context, describeBean.sessionID, describeBean.id, bean);
        int result = dispatchPassThrough(describeBean.cuid, connectPassThrough, PassConstants.CONNECT_TYPE);
        SinkLog.i(TAG, "sendConnectMessage result: " + result);
    }

    /**
     * Only one of staffBean or describeBean is read, chosen by role, so the other may be null.
     */
    public void sendMultiMirrorStateMessage(int role, DescribeBean describeBean,
                                            ConferenceMultiMirrorStateBean conferenceMultiMirrorStateBean, StaffBean staffBean) {
        String cuid = null;
        String sessionID = null;
        // role 1 addresses the staff's session, any other role the describing session
        if (role == 1) {
            if (staffBean == null) {
                SinkLog.w(TAG, "sendMultiMirrorStateMessage parse error staffBean failed ");
                return;
            }
            cuid = staffBean.cuid;
            sessionID = staffBean.sessionID;
        } else {
            if (describeBean == null) {
                SinkLog.w(TAG, "sendMultiMirrorStateMessage parse error describeBean failed ");
                return;
            }

            cuid = describeBean.cuid;
            sessionID = describeBean.sessionID;
        }

        // A null conferenceMultiMirrorStateBean makes the message null, and that null is still
        // dispatched.
        String message = MessageCreator.getMultiMirrorStateMessage(context, sessionID, conferenceMultiMirrorStateBean);
        int result = dispatchPassThrough(cuid, message, PassConstants.STATE_TYPE);
        SinkLog.i(TAG, "sendMultiMirrorStateMessage result: " + result);
    }

    /**
     * Only describeBean is checked. A null device bean reaches MessageCreator, which returns null,
     * and that null is still dispatched.
     */
    public void sendMultiMirrorDeviceMessage(DescribeBean describeBean, ConferenceMultiMirrorDeviceBean conferenceMultiMirrorDeviceBean) {
        if (describeBean == null) {
            SinkLog.w(TAG, "sendMultiMirrorDeviceMessage parse error describeBean failed ");
            return;
        }
        String message = MessageCreator.getMultiMirrorDeviceMessage(context, describeBean.sessionID, conferenceMultiMirrorDeviceBean);
        int result = dispatchPassThrough(describeBean.cuid, message, PassConstants.MULTI_DEVICE_TYPE);
        SinkLog.i(TAG, "sendMultiMirrorDeviceMessage result: " + result);
    }

    /**
     * Sends a fresh PassDecoderBean; describeBean must be non-null.
     */
    public void sendDecoderMessage(DescribeBean describeBean) {
        PassDecoderBean bean = new PassDecoderBean();
        String msg = MessageCreator.getDecoderMessage(context, describeBean.sessionID, bean);
        int result = dispatchPassThrough(describeBean.cuid, msg, PassConstants.DECODER_TYPE);
        SinkLog.i(TAG, "sendDecoderMessage result: " + result);

    }

    /**
     * The size argument is carried in the body's mirror field. describeBean must be non-null.
     */
    public void sendMirrorFullMessage(DescribeBean describeBean, int size) {
        MirrorFullBean bean = new MirrorFullBean();
        bean.mirror = size;
        String msg = MessageCreator.getMirrorFullMessage(context, describeBean.sessionID, bean);
        int result = dispatchPassThrough(describeBean.cuid, msg, PassConstants.MIRROR_FULL_TYPE);
        SinkLog.i(TAG, "sendMirrorFixMessage result: " + result);
    }

    /**
     * Copies the request's errorCode, errorId and euqid into the report fields et, eid and euqid.
     * Both uploadLogBean and describeBean must be non-null.
     */
    public void sendUploadLogMessage(DescribeBean describeBean, UploadLogBean uploadLogBean) {
        DataReportBean bean = new DataReportBean();
        bean.et = uploadLogBean.errorCode;
        bean.eid = uploadLogBean.errorId;
        bean.euqid = uploadLogBean.euqid;
        String message = MessageCreator.getDataReportMessage(context, describeBean.sessionID, bean);
        int result = dispatchPassThrough(describeBean.cuid, message, PassConstants.DATA_REPORT_TYPE);
        SinkLog.i(TAG, "sendUploadLogMessage result: " + result);
    }

    /**
     * Changes the caller's bean before sending: a true result sets error 0 and a false result sets
     * -1.
     */
    public void sendRateReplayMessage(DescribeBean describeBean, MimeRateBean bean, boolean result) {
        if (result) {
            bean.error = 0;
        } else {
            bean.error = -1;
        }
        String msg = MessageCreator.getRateReplayMessage(context, describeBean.sessionID, bean);
        int rst = dispatchPassThrough(describeBean.cuid, msg, PassConstants.RATE_REPLAY_TYPE);
        SinkLog.i(TAG, "sendRateReplayMessage result: " + rst);
    }

    /**
     * Replies with a fresh PlayerRateBean, whose fields come from its own constructor.
     */
    public void sendRateQueryReplyMessage(DescribeBean describeBean) {
        PlayerRateBean bean = new PlayerRateBean();
        String msg = MessageCreator.getRateQueryMessage(context, describeBean.sessionID, bean);
        int result = dispatchPassThrough(describeBean.cuid, msg, PassConstants.RATE_QUERY_TYPE);
        SinkLog.i(TAG, "sendRateQueryReplyMessage result: " + result);

    }


    /**
     * Returns without sending when describeBean is null. The body is built from the peer's cuid,
     * and the full message is logged with the result.
     */
    public void sendEnterpriseRightUpdateMessage(DescribeBean describeBean) {
        if (describeBean == null) {
            SinkLog.w(TAG, "sendEnterpriseRightUpdateMessage,value is invalid");
            return;
        }
        EnterpriseRightBean bean = new EnterpriseRightBean(describeBean.cuid);
        String msg = MessageCreator.getEnterpriseRightMessage(context, describeBean.sessionID, bean);
        int result = dispatchPassThrough(describeBean.cuid, msg, PassConstants.ENTERPRISE_RIGHT_TYPE);
        SinkLog.i(TAG, "sendEnterpriseRightUpdateMessage result: " + result + "  msg："+msg);
    }

    /**
     * Looks up the sender on every call, so it uses whichever passThroughSender the Session holds
     * at that moment, and returns its int result unchanged. A null protocolParams or
     * passThroughSender throws NullPointerException.
     */
    private int dispatchPassThrough(String cuid, String msg, int msgType) {
        return Session.getInstance().protocolParams.passThroughSender.sendPassThroughData(cuid, msg, msgType);
    }
}
