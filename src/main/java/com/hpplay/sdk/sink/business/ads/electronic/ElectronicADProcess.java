/*
 * Fetches popup ads for the screen and shows each one as a small view over a host layout, then
 * handles remote-control clicks on them. requestAD hands the server reply to processData, which
 * turns each item into an EffectiveBean and posts a delayed show message to the handler. showAD
 * reports the impression, and addItemView places a control in a transparent full-screen container
 * and posts a delayed removal message. handleKeyEvent sends key events to those controls. A key-up
 * on a popup either opens a full-screen web page, which pauses the video patch ad until Back
 * closes the page, or shows a toast and pings a URL, and then clears all popups. requestAD must
 * run before any show, click or IM message, because those reports read adBean and outParameters.
 */
package com.hpplay.sdk.sink.business.ads.electronic;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.hpplay.common2.asyncmanager.AsyncHttpParameter;
import com.hpplay.common2.asyncmanager.AsyncManager;
import com.hpplay.common2.utils.DeviceUtil;
import com.hpplay.sdk.sink.bean.ADBean;
import com.hpplay.sdk.sink.bean.cloud.NetElectronicBean;
import com.hpplay.sdk.sink.business.ads.ADPresenter;
import com.hpplay.sdk.sink.business.ads.bean.EffectiveBean;
import com.hpplay.sdk.sink.business.ads.bridge.ProcessDataReport;
import com.hpplay.sdk.sink.business.ads.bridge.ProcessVideoPatchAD;
import com.hpplay.sdk.sink.business.ads.cloud.ADRequest;
import com.hpplay.sdk.sink.business.ads.controller.BaseADController;
import com.hpplay.sdk.sink.business.widget.SinkToastUtil;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明：弹窗广告流程
 */
public class ElectronicADProcess extends ProcessDataReport implements ElectronicProcessor {
    /**
     * Log tag shared by every log line in this class.
     */
    private final String TAG = "AD_ProcessElectronicAD";
    /**
     * Compared with EffectiveBean.actionType: a match opens the landing-page web view on click.
     */
    private final int typeOne = 1;
    private final int typeTwo = 1;
    /**
     * actionType value that shows a toast and fires the filled-in linkUrl instead of opening a
     * page.
     */
    private final int typeThree = 2;
    private Context context;
    /**
     * Request bean given to requestAD; its ads field is attached to every report below, so it must
     * be set before popups show or are clicked.
     */
    ADBean.DataBean adBean;
    /**
     * Host layout that holds both adContainer and webView; release sets it to null.
     */
    RelativeLayout rootLayout;
    /**
     * Full-screen transparent layer that holds the popup controls; releaseLayout sets it to null,
     * and addItemView then ignores later popups.
     */
    private RelativeLayout adContainer;
    /**
     * Non-null only while a landing page opened by a click is on screen; while it is set, Back
     * closes it.
     */
    private ElectronicWebView webView;
    /**
     * Items parsed from the last successful request; handleIMMessage does nothing while this is
     * null or empty.
     */
    private List<EffectiveBean> effectiveBeans;
    private OutParameters outParameters;
    /**
     * Screen-scaled edge offsets used by addItemView to place popups on the left, right and
     * bottom.
     */
    private int leftMargin = SinkUtils.scale(20);
    private int rightMargin = SinkUtils.scale(20);
    private int topMargin = SinkUtils.scale(66);
    private int bottomMargin = SinkUtils.scale(80);
    /**
     * Handler(Callback) binds to the Looper of the thread that builds this object, so show and
     * remove both run on that thread; release sets it to null, which stops new messages being
     * posted.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                // The delay here comes from the item's delayTime set in processData.
                case 1://展示弹窗
                    EffectiveBean effectiveBean = (EffectiveBean) message.obj;
                    if (effectiveBean != null) {
                        showAD(effectiveBean);
                    }
                    break;
                // Posted by addItemView showTime seconds after a popup appears; the message
                // carries that one controller.
                case 2://删除弹窗信息
                    Object controller = message.obj;
                    if (controller instanceof ElectronicADControl) {
                        releaseChildView((ElectronicADControl) controller);
                    }
                    break;
            }
            // Returning false lets Handler fall through to its own handleMessage, which is not
            // overridden here.
            return false;
        }
    });

    /**
     * The container is created and attached here so popups have a place to go; rootlayout must not
     * be null, or addView throws.
     */
    public ElectronicADProcess(Context context, RelativeLayout rootlayout) {
        super(context);
        this.context = context;
        this.rootLayout = rootlayout;
        adContainer = new RelativeLayout(context);
        adContainer.setBackgroundColor(Color.TRANSPARENT);
        // MATCH_PARENT lets the parent-alignment rules in addItemView resolve against the whole
        // host layout.
        rootlayout.addView(adContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 请求广告信息
     */
    public void requestAD(OutParameters outParameters, ADBean.DataBean bean) {
        // Passes the session parameters and slot code 11, the same code used in this class's
        // reports.
        super.init(outParameters, 11);
        SinkLog.i(TAG, "requestAD");
        adBean = bean;
        this.outParameters = outParameters;
        // With null outParameters no request is sent, but adBean is still stored.
        if (outParameters != null) {
            ElectronicADRequest request = new ElectronicADRequest(context);
            request.setListener(new ADRequest.ADRequestListener() {
                @Override
                public void requestSuccess(List<ADBean.DataBean> dataBeans, OutParameters outParameters, ADBean.DataBean bean) {
                    processData(dataBeans, outParameters, bean);
                }

                @Override
                public void requestFailed(int errType, String errorMsg) {
                    SinkLog.w(TAG, "requestFailed errType:" + errType + " errorMsg:" + errorMsg);
                }
            });
            // Success goes to processData; a failure is only logged, so no popup is scheduled.
            request.requestAd(outParameters, bean, "1");
        }
    }

    /**
     * 解析广告数据
     */
    public void processData(List<ADBean.DataBean> list, OutParameters outParameters, ADBean.DataBean bean) {
        SinkLog.i(TAG, "processData");
        if (list != null && !list.isEmpty()) {
            // Each call replaces the list, but messages already queued from an earlier batch stay
            // pending.
            effectiveBeans = new ArrayList<EffectiveBean>();
            StringBuilder sbAID = new StringBuilder();
            StringBuilder sbCreativeId = new StringBuilder();
            for (ADBean.DataBean dataBean : list) {
                EffectiveBean effectiveBean = ADPresenter.parseEffectiveBean(dataBean);
                // Ids are joined with a trailing comma; for example, adIds a and b give "a,b,".
                sbAID.append(effectiveBean.adId).append(",");
                sbCreativeId.append(effectiveBean.creativeId).append(",");
                effectiveBeans.add(effectiveBean);
                if (handler != null) {
                    Message msg = handler.obtainMessage(1);
                    msg.obj = effectiveBean;
                    // delayTime is in seconds; delayTime 5 posts the show 5000 ms after parsing.
                    // Each item is timed on its own, so several popups can be on screen at once.
                    handler.sendMessageDelayed(msg, effectiveBean.delayTime * 1000);
                }
            }
            // One request report covers the whole batch, with the joined id strings.
            SinkDataReport.getInstance().reportRequest(outParameters, adBean.ads, sbAID.toString(), "11", sbCreativeId.toString(), 0, true, true, "");
        } else {
            // Empty or null list: a failure report is sent, with the cid from bean.subCreative or
            // 0 when it is absent; bean must not be null here.
            int cid = 0;
            if (bean.subCreative != null) {
                cid = bean.subCreative.cid;
            }
            SinkDataReport.getInstance().reportRequest(outParameters, adBean.ads, "", "11", "", cid, true, false, "208009");
        }
    }

    /**
     * 开始播放子广告，清除相应控件
     *
     * @param media_type
     */
    public void notifyShowSubAD(int media_type) {
        // Removes only the popups whose tag equals media_type; addItemView sets that tag from
        // mediaType.
        if (rootLayout != null && adContainer != null) {
            SinkLog.w(TAG, "notifyShowSubAD pos:" + media_type);
            int childCount = adContainer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = adContainer.getChildAt(i);
                if (childView != null) {
                    Object tag = childView.getTag();
                    if (tag instanceof Integer) {
                        Integer i_tag = (Integer) tag;
                        if (i_tag == media_type) {
                            try {
                                adContainer.removeView(childView);
                            } catch (Exception e) {
                                SinkLog.w(TAG, e);
                            }
                        }
                    }
                }
            }

        } else {
            SinkLog.w(TAG, "notifyShowSubAD ignore");
        }
    }

    /**
     * 真正开始展示弹窗
     */
    final void showAD(EffectiveBean effectiveBean) {
        if (effectiveBean == null) {
            SinkLog.i(TAG, "showAD EffectiveBean is null!");
            return;
        }
        // showTime is the on-screen time in seconds; an item with zero or less is dropped before
        // any report or view.
        if (effectiveBean.showTime <= 0) {
            SinkLog.i(TAG, "showAD error,jtime <=0");
            return;
        }
        SinkLog.i(TAG, "showAD");
        // The show report and each pvUrl ping are sent before the view is added.
        SinkDataReport.getInstance().reportShow(outParameters, adBean.ads, effectiveBean.adId, "11", effectiveBean.creativeId, effectiveBean.subCreativeId, true, "", true);
        if (effectiveBean.pvUrls != null) {
            for (String pvUrl : effectiveBean.pvUrls) {
                ADRequest.reportShowAD(context, effectiveBean, pvUrl);
            }
        }
        addItemView(effectiveBean);
    }

    /**
     * 添加控件
     *
     * @param effectiveBean
     */
    private void addItemView(EffectiveBean effectiveBean) {
        // Delayed show messages that arrive after release or releaseLayout land here and are
        // dropped.
        if (context == null || rootLayout == null || handler == null || adContainer == null) {
            SinkLog.w(TAG, "addItemView ignore, show be released");
            return;
        }
        SinkLog.i(TAG, "addItemView");
        // The listener forwards to this class's onADStart and onADEnd, which only log.
        final BaseADController controller = new ElectronicADControl(context);
        controller.setADControlListener(new BaseADController.ADControlListener() {
            @Override
            public void onADStart(final BaseADController controller) {
                ElectronicADProcess.this.onADStart(controller);
            }

            @Override
            public void onADEnd(final BaseADController controller, int status) {
                ElectronicADProcess.this.onADEnd(controller, status);
            }
        });
        controller.setEffectiveBean(effectiveBean);
        // The Integer tag lets notifyShowSubAD find popups by mediaType.
        controller.setTag(effectiveBean.mediaType);
        // Fixed scaled 600x360 box; mediaType picks its position.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(SinkUtils.scale(600), SinkUtils.scale(360));
        // 4 and 6 sit 440 scaled units up from the bottom on the left and right; 7, 8 and 9 sit
        // bottomMargin up on the left, centre and right. Any other value adds no rules, so
        // RelativeLayout puts the box at the top-left.
        switch (effectiveBean.mediaType) {
            case 4:  //左下
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.leftMargin = leftMargin;
                layoutParams.bottomMargin = SinkUtils.scale(440);
                break;
            case 6: //右下
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.rightMargin = rightMargin;
                layoutParams.bottomMargin = SinkUtils.scale(440);
                break;
            case 7:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.leftMargin = leftMargin;
                layoutParams.bottomMargin = bottomMargin;
                break;
            case 8:    //下边
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.bottomMargin = bottomMargin;
                break;
            case 9:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.rightMargin = rightMargin;
                layoutParams.bottomMargin = bottomMargin;
                break;
            default:
                break;
        }
        adContainer.addView(controller, layoutParams);
        controller.show();
        // Schedules removal of this one popup; showTime 10 removes it 10000 ms after it appears.
        Message msg = handler.obtainMessage(2);
        msg.obj = controller;
        handler.sendMessageDelayed(msg, effectiveBean.showTime * 1000);
        // Tells the video patch ad which position is now taken; skipped when the bridge has no
        // patch ad.
        ProcessVideoPatchAD processVideoPatchAD = Session.getInstance().getAdBridge().getVideoPatchAd();
        if (processVideoPatchAD == null) {
            SinkLog.w(TAG, "invalid ProcessVideoPatchAD");
            return;
        }
        processVideoPatchAD.notifyShowElectronicAD(effectiveBean.mediaType);
    }

    @Override
    public void onADPatch(BaseADController controller, int updateType) {
    }

    /**
     * 处理KEY事件
     */
    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        // Popups are checked in container order, and the first one that handles the event consumes
        // it, whether down or up; only key-up leads to an action.
        List<ElectronicADControl> childControls = getChildControls();
        if (childControls != null && childControls.size() > 0) {
            for (ElectronicADControl childControl : childControls) {
                if (childControl.isKeyHandled(event)) {
                    handleElectronicAction(action, childControl.getEffectiveBean());
                    return true;
                }
            }
        }

        SinkLog.i(TAG, "keyCode:" + keyCode + " action:" + action);
        // Back is handled only on key-up and only while a landing page is open; otherwise false is
        // returned so the caller handles the key.
        if (action == KeyEvent.ACTION_UP) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK://触发关闭
                    if (webView != null) {
                        closeWebView();
                        return true;
                    }
                    break;
            }
        }
        return false;
    }

    /**
     * Expects webView to be set, as handleKeyEvent checks. Sends end pings with status 0 and an
     * end report, removes the page, then resumes the video patch ad that was paused when the page
     * opened.
     */
    public void closeWebView() {
        EffectiveBean effectiveBean = (EffectiveBean) webView.getAdInfo();
        if (effectiveBean != null) {
            for (String s : effectiveBean.endUrls) {
                ADRequest.reportEndAD(context, effectiveBean, s, 0);
            }
        }
        SinkDataReport.getInstance().reportEnd(outParameters, adBean.ads, webView.getAdInfo().adId, "11", webView.getAdInfo().creativeId, true, "");
        rootLayout.removeView(webView);
        webView = null;
        ProcessVideoPatchAD processVideoPatchAD = Session.getInstance().getAdBridge().getVideoPatchAd();
        if (processVideoPatchAD != null) {
            processVideoPatchAD.resume();
        }
    }

    /**
     * 处理不同点击行为
     *
     * @param action
     * @param effectiveBean
     */
    private void handleElectronicAction(int action, EffectiveBean effectiveBean) {
        int actionType = effectiveBean.actionType;
        SinkLog.i(TAG, "handleElectronicAction action:" + action + " actionType:" + actionType);
        if (action == KeyEvent.ACTION_UP) {
            // Opens a page only when none is open. An empty linkUrl returns before the clearing
            // step below, so the popups stay on screen.
            if (actionType == typeOne) {
                if (webView == null) {
                    if (TextUtils.isEmpty(effectiveBean.linkUrl)) {
                        SinkLog.w(TAG, "init ElectronicADWebView error: loadUrl is empty");
                        return;
                    }
                    // Any exception while building or attaching the page returns before the pause,
                    // the click report and the popup clearing.
                    try {
                        ViewUtils.prepareWebView();
                        webView = new ElectronicWebView(context, adBean.ads, effectiveBean);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        rootLayout.addView(webView, params);
                    } catch (Exception e) {
                        SinkLog.w(TAG, "handleElectronicAction,Exception: " + e);
                        return;
                    }
                    // The video patch ad is paused while the page covers the screen; closeWebView
                    // resumes it.
                    ProcessVideoPatchAD processVideoPatchAD = Session.getInstance().getAdBridge().getVideoPatchAd();
                    if (processVideoPatchAD != null) {
                        processVideoPatchAD.pause();
                    }
                    SinkDataReport.getInstance().reportClick(outParameters, adBean.ads, effectiveBean.adId, "1", effectiveBean.creativeId, true, "");
                }
            } else if (actionType == typeThree) {
                // actionType 2 shows toastText, then fills the macro tokens in linkUrl and fires
                // it through AsyncManager with no listener.
                SinkToastUtil.showMessage(context, effectiveBean.toastText, Toast.LENGTH_SHORT);
                Session session = Session.getInstance();
                String toastUrl = effectiveBean.linkUrl;
                // Each replaceParam swaps one token; for example, __AMID__ becomes the creativeId
                // as text and __ADPOS__ becomes "11".
                toastUrl = SinkUtils.replaceParam("__AMID__", String.valueOf(effectiveBean.creativeId), toastUrl);
                toastUrl = SinkUtils.replaceParam("__ADS__", adBean.ads, toastUrl);
                // The MAC comes from getMacAddress and is empty when unavailable.
                toastUrl = SinkUtils.replaceParam("__M_MAC__", getMacAddress(context), toastUrl);
                toastUrl = SinkUtils.replaceParam("__ADPOS__", String.valueOf(11), toastUrl);
                toastUrl = SinkUtils.replaceParam("__APPID__", session.appId, toastUrl);
                toastUrl = SinkUtils.replaceParam("__UID__", session.getUid(context), toastUrl);
                toastUrl = SinkUtils.replaceParam("__HID__", session.getHid(), toastUrl);
                toastUrl = SinkUtils.replaceParam("__SUB_ADS__", effectiveBean.adId, toastUrl);
                SinkLog.i(TAG, "handleElectronicAction toast url:" + toastUrl);
                AsyncHttpParameter parameter = new AsyncHttpParameter(toastUrl, null);
                AsyncManager.getInstance().exeHttpTask(parameter, null);
                ProcessDataReport.reportToast(context, effectiveBean);
                SinkDataReport.getInstance().reportClick(outParameters, adBean.ads, effectiveBean.adId, "1", effectiveBean.creativeId, true, "");

            }
            // 点击完之后，移除弹窗消息，移除弹窗控件
            if (handler != null) {
                // Any key-up on a popup, whatever its actionType, drops every pending show and
                // remove message, so popups of this batch that have not yet appeared are never
                // shown.
                handler.removeMessages(1);
                handler.removeMessages(2);
            }
            // releaseLayout sets adContainer to null, so addItemView ignores anything later on
            // this instance.
            releaseLayout();
        }


    }

    /**
     * Returns the colonless MAC in upper case, or "" when it is null or empty, so the URL fill
     * never gets null.
     */
    private String getMacAddress(Context context) {
        String mac = DeviceUtil.getMacNoneColon(context);
        if (TextUtils.isEmpty(mac)) {
            mac = "";
        } else {
            mac = mac.toUpperCase();
        }
        return mac;
    }

    /**
     * Returns null rather than an empty list when the container is gone or has no children;
     * callers check both.
     */
    private List<ElectronicADControl> getChildControls() {
        List<ElectronicADControl> controls = null;
        if (rootLayout != null && adContainer != null) {
            int childCount = adContainer.getChildCount();
            if (childCount > 0) {
                controls = new ArrayList<ElectronicADControl>();
                for (int i = 0; i < childCount; i++) {
                    View childView = adContainer.getChildAt(i);
                    if (childView instanceof ElectronicADControl) {
                        controls.add((ElectronicADControl) childView);
                    }
                }
            }
        }
        return controls;
    }

    /**
     * The first popup on screen, or null when none is shown.
     */
    public ElectronicADControl getElectronicControl() {
        // Container order decides which popup counts as first.
        List<ElectronicADControl> controls = getChildControls();
        return controls != null && !controls.isEmpty() ? controls.get(0) : null;
    }

    /**
     * Acts only after popups have loaded, and only when the message uid matches this device's uid
     * and its ads matches adBean.ads; it then reports the receipt and toasts the text.
     */
    public void handleIMMessage(NetElectronicBean bean) {
        SinkLog.i(TAG, "handleIMMessage");
        if (effectiveBeans == null || effectiveBeans.isEmpty()) {
            SinkLog.i(TAG, "handleIMMessage mEffectiveBeans is empty");
            return;
        }
        Session session = Session.getInstance();
        String uid = session.getUid(context);
        // TextUtils.equals treats two nulls as equal.
        if (!TextUtils.equals(uid, bean.u)) {
            SinkLog.i(TAG, "handleIMMessage error: not same uid");//校验uid
            return;
        }
        if (!TextUtils.equals(adBean.ads, bean.ads)) {
            SinkLog.i(TAG, "handleIMMessage error: not same adSessionId");//广告id
            return;
        }
        SinkDataReport.getInstance().reportElectronicImReceive(outParameters, adBean.ads, bean.sa, "1", bean.creativeid, true, "");
        SinkToastUtil.showMessage(context, bean.text, Toast.LENGTH_SHORT);
    }

    /**
     * Reached from the delayed remove message; removes only the given popup.
     */
    private void releaseChildView(ElectronicADControl controlView) {
        SinkLog.i(TAG, "releaseElectronicChildView");
        adContainer.removeView(controlView);
    }

    /**
     * 释放所有弹窗
     */
    private void releaseLayout() {
        // Calls onADEnd for each popup, then detaches the container and sets it to null; a second
        // call only logs.
        SinkLog.i(TAG, "releaseElectronicLayout");
        if (adContainer != null) {
            int childCount = adContainer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = adContainer.getChildAt(i);
                if (childView instanceof ElectronicADControl) {
                    onADEnd((ElectronicADControl) childView, 0);
                }
            }
            rootLayout.removeView(adContainer);
            adContainer = null;
        }
    }

    /**
     * releaseLayout runs first while rootLayout is still set. The page is then detached and
     * released, and the handler is cleared last so pending show messages cannot fire.
     */
    public void release() {
        SinkLog.i(TAG, "release");
        releaseLayout();
        if (rootLayout != null) {
            rootLayout.removeView(adContainer);
            rootLayout.removeView(webView);
            rootLayout = null;
        }

        if (webView != null) {
            webView.release();
            webView = null;
        }
        if (handler != null) {
            // A null token removes every pending show and remove message.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }


    /**
     * Controllers are built directly in addItemView, not through this factory.
     */
    @Override
    public BaseADController createController(com.hpplay.sdk.sink.business.ads.bean.ADInfo effectiveBean) {
        return null;
    }

    @Override
    public void onADStart(BaseADController controller) {
        SinkLog.i(TAG, "onADStart");
    }

    @Override
    public void onADLoad(BaseADController controller) {
        SinkLog.i(TAG, "onADStart");
    }

    /**
     * Only logs; releaseLayout's calls for each popup end here.
     */
    @Override
    public void onADEnd(BaseADController controller, int status) {
        SinkLog.i(TAG, "onADEnd");
    }
}
