/*
 * Gates USB mirror casts on the receiver's VIP rights. startCast remembers a cast's audio and
 * video parameters, then either starts it at once or asks the cloud for resource info through
 * UsbAuthRequestCallback. That callback stores the purchase entry and login address here and opens
 * a tip dialog. The dialog side reads the auth state and texts, may open a web view to buy or log
 * in, and finally calls startCastAfterPreempt or stop, both of which act on the given track and
 * its same-session partner. authState, the stored track parameters and the web view are single
 * fields, so each new cast replaces them.
 */
package com.hpplay.sdk.sink.business.enterprise;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.hpplay.sdk.sink.bean.cloud.VipResInfoBean;
import com.hpplay.sdk.sink.business.Dispatcher;
import com.hpplay.sdk.sink.business.TipActivity;
import com.hpplay.sdk.sink.business.view.VipAuthWebView;
import com.hpplay.sdk.sink.business.view.WebViewFinishListener;
import com.hpplay.sdk.sink.cloud.CastDataReport;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.cloud.VipResInfoRequest;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.ComponentTrigger;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.ViewUtils;

public class UsbRightsManager {
    private final String TAG = "UsbRightsManager";
    // 当前是否已经权益认证
    public static final int STATE_NONE = 0;
    public static final int STATE_CAST_BY_RIGHT = 1;  // 当前是否已经权益认证
    public static final int STATE_AUTH_BY_TRIAL = 2; // 当前是否已经权益认证
    public static final int BUY_VIP_DOMAIN = 1;
    public static final int LOGIN_DOMAIN = 2;

    /**
     * One value for the whole manager, set by the latest startCast that reaches a decision;
     * getAuthStateFor reports it only for a cast matching the stored video parameters.
     */
    private int authState = STATE_NONE;
    /**
     * Set by openVipWebView after the view is added, and cleared by UsbWebViewCloseListener when
     * the view is destroyed.
     */
    boolean vipWebViewShowing = false;
    /**
     * Filled by UsbAuthRequestCallback. While it is null, the dialog falls back to default text
     * and the purchase web view is refused.
     */
    VipResInfoBean.DataEntity usbMirrorEntity;
    String loginAddress; // 证书登录地址

    /**
     * -1 until set; any value of 0 or less makes startCast skip the trial path.
     */
    private int trialCount = -1; // UsbMirror试用次数

    /**
     * startCast and startCastAfterPreempt call it directly, while stop skips it when it is null.
     */
    private Dispatcher dispatcher;

    // Video和Audio的关键参数，通过sessionId来识别
    private OutParameters videoParameters;
    /**
     * Latest audio-track parameters, paired with videoParameters by sessionID in findSameCastInfo.
     */
    private OutParameters audioParameters;

    public void setDispatcher(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void startCast(Context context, OutParameters outParameter) {
        // 101 is the audio track and 102 the video track, as in reportEnd; other mime types are
        // not stored.
        if (outParameter.mimeType == 101) {
            audioParameters = outParameter;
        } else if (outParameter.mimeType == 102) {
            videoParameters = outParameter;
        }

        // usb_mirror可用
        if(RightsManager.getInstance().isReceiveContainFeature("LEBO_USBJX")) {
            // 校验通过, 尝试次数
            if (getTrialCount() > 0) {
                // A positive trial count sends even a cast that holds the feature through the auth
                // dialog, marked as trial.
                authState = STATE_AUTH_BY_TRIAL;
                SinkLog.i(TAG, "startCast usb auth by trial");
                startUsbMirrorAuth(context, outParameter);
            } else {
                // With no trial count left, the cast plays directly and USB mirror use is
                // reported.
                authState = STATE_CAST_BY_RIGHT;
                SinkDataReport.getInstance().reportUsbMirrorUsing();
                SinkLog.i(TAG, "startCast usb cast by right");
                dispatcher.startCastAfterPreempt(outParameter);
            }
        } else { // 不可用则都弹框, 首先校验一下此次投屏是否是videoParameters
            // Without the feature, only the video track opens the dialog. The audio track waits
            // and is started or stopped together with its video partner.
            if (outParameter.mimeType == 102) {
                SinkLog.i(TAG, "startCast usb auth by reject");
                authState = STATE_NONE;
                startUsbMirrorAuth(context, outParameter);
            }
        }
    }

    /**
     * Starts the given track and then its same-session partner, so one confirmation resumes both
     * audio and video; null is ignored.
     */
    public void startCastAfterPreempt(OutParameters outParameters) {
        if (outParameters == null) {
            SinkLog.i(TAG, "startCastAfterPreempt ignore");
            return;
        }
        dispatcher.startCastAfterPreempt(outParameters);
        OutParameters sameCastInfo = findSameCastInfo(outParameters);
        if (sameCastInfo != null) {
            dispatcher.startCastAfterPreempt(sameCastInfo);
        }
    }

    // 查询auth逻辑下某一路参数
    public int getAuthStateFor(OutParameters outParameters) {
        // Returns authState only when the cast has the stored video's sessionID and the same
        // protocol, and that protocol is 102. Any other cast, or no stored video, gets STATE_NONE.
        if (outParameters != null) {
            if (videoParameters != null) {
                if(TextUtils.equals(outParameters.sessionID, videoParameters.sessionID)) {
                    if (outParameters.protocol == videoParameters.protocol) {
                        if (outParameters.protocol == 102) {
                            return authState;
                        }
                    }
                }
            }

        }
        return STATE_NONE;
    }

    /**
     * Asks for both resources in one request. The callback then shows the dialog or, on failure,
     * stops the cast.
     */
    public void startUsbMirrorAuth(Context context, OutParameters outParameter) {
        SinkLog.i(TAG, "start usbMirrorAuth vipresinfo cloud config");
        VipResInfoRequest request = new VipResInfoRequest(context);
        request.setCallback(new UsbAuthRequestCallback(this, context, outParameter));
        request.requestResInfo("VIPZYW_TV_USBMIRROR,TV_LOGIN");
    }

    // The auth state of a cast, under the names its callers use: 2 means it plays on trial.
    public int getCastMode(OutParameters outParameters) {
        return getAuthStateFor(outParameters);
    }

    public int getTrialState(OutParameters outParameters) {
        return getAuthStateFor(outParameters);
    }

    public int getCancelType(OutParameters outParameters) {
        return getAuthStateFor(outParameters);
    }

    public int getCastType(OutParameters outParameters) {
        return getAuthStateFor(outParameters);
    }

    /**
     * Alias of startCastAfterPreempt, so the paired track starts too.
     */
    public void handleCast(OutParameters outParameters) {
        startCastAfterPreempt(outParameters);
    }

    public String getUsbAuthTip() {
        return getUsbDialogContent();
    }

    // The trial allowance: minutes of trial play; -1 when there is none.
    public long getTrialMinutes() {
        return getTrialCount();
    }

    public long getUsbTrialTime() {
        return getTrialCount();
    }

    public boolean showWebView(Context context, ViewGroup viewGroup, int domainType, WebViewFinishListener listener) {
        return openVipWebView(context, viewGroup, domainType, listener);
    }

    public boolean isWebViewShowing() {
        return isVipWebViewShowing();
    }

    public boolean isH5ViewShowing() {
        return isVipWebViewShowing();
    }

    public void dispatchWebViewKeyEvent(KeyEvent keyEvent) {
        onKeyEvent(keyEvent);
    }

    /**
     * Trial allowance granted by the VIP rights (0 when reset).
     */
    public void setUsbLimitTime(long limitTime) {
        setTrialCount((int) limitTime);
    }

    public void setTrialCount(int count) {
        trialCount = count;
    }

    public int getTrialCount() {
        return trialCount;
    }

    // 唤起dialog
    final void showTrailDialog(Context context, OutParameters outParameters) {
        // 唤起消息确认栏
        SinkLog.i(TAG, "showTrailDialog");
        // Audio casts open no dialog. The extras carry type 5, the VIP login state and the cast as
        // a Bundle for TipActivity; FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity
        // start it.
        if (outParameters.mimeType != 101) {
            Intent tipIntent = new Intent(context, TipActivity.class);
            tipIntent.putExtra("type", 5);
            tipIntent.putExtra("isLogin",
                    Session.getInstance().getVipAuthSdk().isLogin());
            tipIntent.putExtra("playInfo", outParameters.toBundle());
            tipIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentTrigger.startActivitySafe(context, tipIntent);
        }
    }

    /**
     * Text from the cloud entry when present, otherwise the bundled default string.
     */
    public String getUsbDialogContent() {
        String dialogC;
        // 内容需要调用云控的返回, 如果没有会default
        if (usbMirrorEntity == null) {
            dialogC = Resource.getString("usb_mirror_default_content");
        } else {
            dialogC = usbMirrorEntity.context;
        }
        return dialogC;
    }

    /**
     * Null until a cloud entry has arrived.
     */
    public String getUsbDialogBuyUrl() {
        String dialogU;
        // 内容需要调用云控的返回
        if (usbMirrorEntity == null) {
            SinkLog.i(TAG, "getUsbDialogBuyUrl datas id is emtpy");
            dialogU = null;
        } else {
            dialogU = usbMirrorEntity.url;
        }
        return dialogU;
    }

    public String getLoginAddress() {
        return loginAddress;
    }

    // 打开购买授权页面
    public boolean openVipWebView(Context context, ViewGroup viewGroup, int domainType, WebViewFinishListener listener) {
        String url;
        if (domainType == BUY_VIP_DOMAIN) {
            if (usbMirrorEntity == null) {
                SinkLog.w(TAG, "open vip webview failed, mUsbMirrorDataEntity is null");
                return false;
            }
            if (TextUtils.isEmpty(usbMirrorEntity.url)) {
                SinkLog.w(TAG, "open vip webview failed, web url is empty");
                return false;
            }
            url = usbMirrorEntity.url;
        } else {
            if (TextUtils.isEmpty(loginAddress)) {
                SinkLog.w(TAG, "open vip webview failed, mLoginAddress is empty");
                return false;
            }
            url = loginAddress;
        }

        // 创建webView
        try {
            ViewUtils.prepareWebView();
            webView = new VipAuthWebView(context, url, true,
                    2);
            // The close listener removes the view, clears this manager's webView and showing flag,
            // and then tells the caller's listener.
            webView.setCallback(new UsbWebViewCloseListener(this, viewGroup, listener));
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            viewGroup.addView(webView, params);
        } catch (Exception e) {
            SinkLog.w(TAG, "jump2UsbVipWeb,Exception: " + e);
            return false;
        }
        // Set only after the view is in the layout, so a failed attempt leaves isVipWebViewShowing
        // false.
        vipWebViewShowing = true;
        return true;
    }
    /**
     * The open web view, read and cleared by UsbWebViewCloseListener; null before the first open
     * and after close.
     */
    VipAuthWebView webView;
    // dialog为了接受back键
    public void onKeyEvent(KeyEvent keyEvent) {
        webView.handleBackKey(keyEvent);
    }

    public boolean isVipWebViewShowing() {
        return vipWebViewShowing;
    }

    // 停止投屏，主要发送stopPlay和reportEnd
    public void stop(OutParameters outParameters) {
        SinkLog.i(TAG, "stop " + outParameters);
        // Both tracks' pending cast tasks run through the dispatcher first, when one is set.
        if (null != dispatcher) {
            dispatcher.runCastTask(outParameters);
            OutParameters sameCastInfo = findSameCastInfo(outParameters);
            if (sameCastInfo != null) {
                dispatcher.runCastTask(sameCastInfo);
            }
        }
        // run stop
        Session session = Session.getInstance();
        // Each track is recorded in stoppedParameters under its key before castController stops
        // it, and end reports go out last.
        session.protocolParams.stoppedParameters.put(outParameters.getKey(), outParameters);
        OutParameters sameCastInfo = findSameCastInfo(outParameters);
        if (sameCastInfo != null) {
            session.protocolParams.stoppedParameters.put(sameCastInfo.getKey(), sameCastInfo);
        }
        session.protocolParams.castController.stop(outParameters.getKey(), false);
        if (sameCastInfo != null) {
            SinkLog.i(TAG, "stop mSameCastInfo  " + sameCastInfo.getKey());
            session.protocolParams.castController.stop(sameCastInfo.getKey(), false);
        }

        // end report
        reportEnd(outParameters);

        if (sameCastInfo != null) {
            reportEnd(sameCastInfo);
        }
    }

    /**
     * Audio ends with reportAudioEnd and video with reportVideoEnd using zero or empty figures;
     * other mime types are not reported.
     */
    private void reportEnd(OutParameters outParameters) {
        if (outParameters == null) {
            SinkLog.i(TAG, "reportEnd ignore, invalid input");
            return;
        }
        SinkLog.i(TAG, "reportEnd");
        switch (outParameters.mimeType) {
            case 101:
                SinkLog.i(TAG, "reportEnd MIMETYPE_AUDIO");
                CastDataReport.reportAudioEnd(outParameters);
                break;
            case 102:
                SinkLog.i(TAG, "reportEnd MIMETYPE_VIDEO");
                CastDataReport.reportVideoEnd(outParameters, 0, 0, "", 0L, 0L);
                break;
        }
    }

    /**
     * Pairs a track with the stored other track of the same session: audio (101) looks for
     * videoParameters, any other mime type for audioParameters. For example, audio with sessionID
     * s1 returns videoParameters when their sessionID is also s1, and null otherwise.
     */
    private OutParameters findSameCastInfo(OutParameters outParameters) {
        OutParameters sameCastInfo = null;
        if (outParameters.mimeType == 101) {  // 当前是音轨，则找到video参数
            if (videoParameters != null && TextUtils.equals(videoParameters.sessionID, outParameters.sessionID)) {
                sameCastInfo = videoParameters;
            }
        } else {  // 当前是视轨，则找到音频参数
            if (audioParameters != null && TextUtils.equals(audioParameters.sessionID, outParameters.sessionID)) {
                sameCastInfo = audioParameters;
            }
        }
        return sameCastInfo;
    }
}
