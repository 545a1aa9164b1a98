/*
 * Plays pre-roll ads before the main video and lets the remote control skip them or open a VIP
 * purchase page. start shows a loading tip. It either requests ads through the session's
 * VideoPatchADRequest (handleInside) or takes the list already fetched, and processData hands it
 * to a single or combined PatchDispatcher. VideoPatchResultListener gives each result to
 * adDispatcher. Controller callbacks then track the main ad (type 1000) in playingController and
 * an overlay ad in subController. End events go through notifyAdEnd, which reports the 1000 and -1
 * endings once per start. The VIP web view pauses the ad; VipAuthWebViewListener resumes or
 * releases it when the page closes.
 */
package com.hpplay.sdk.sink.business.ads.bridge;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.bean.ADBean;
import com.hpplay.sdk.sink.business.UiSession;
import com.hpplay.sdk.sink.business.ads.ADPresenter;
import com.hpplay.sdk.sink.business.ads.bean.ADInfo;
import com.hpplay.sdk.sink.business.ads.bridge.front.CombinePatchDispatcher;
import com.hpplay.sdk.sink.business.ads.bridge.front.PatchDispatcher;
import com.hpplay.sdk.sink.business.ads.bridge.front.PatchResultListener;
import com.hpplay.sdk.sink.business.ads.bridge.front.SingleVideoPatch;
import com.hpplay.sdk.sink.business.ads.cloud.VideoPatchADRequest;
import com.hpplay.sdk.sink.business.ads.controller.BaseADController;
import com.hpplay.sdk.sink.business.ads.controller.video.VideoADController;
import com.hpplay.sdk.sink.business.ads.electronic.ElectronicADProcess;
import com.hpplay.sdk.sink.business.player.BasePlayer;
import com.hpplay.sdk.sink.business.view.VipAuthWebView;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.player.InfoListener;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.ViewUtils;

import java.util.List;

/**
 * 视频播放前的片头广告
 */
public class ProcessVideoPatchAD extends ProcessDataReport {
    private final String TAG = "AD_ProcessVideoPatchAD";
    private final int adType = 1;
    Context context;//context
    /**
     * Draws into a full-size child layout of container, created in the constructor; null after
     * release, which VideoPatchResultListener checks before showing.
     */
    ADPresenter adDispatcher;//广告的统一调度器
    VipAuthWebView vipWebView;//显示VIP授权的webView
    /**
     * The VIP web view is added to this outer layout directly, after the ad child layout, so it
     * sits above the ads.
     */
    RelativeLayout container = null;//用于存放广告及VIP授权页
    private BaseADController playingController;//当前正在播放的主contoller
    private BaseADController subController;//当前正在播放的子contoller
    private PatchDispatcher patchDispatcher;//多片头调度器
    /**
     * Set by notifyAdEnd and cleared by start; while false, key events are routed to the ad skip
     * and VIP handling.
     */
    private boolean adEnded = false;//广告结束，防止回调多次
    private InfoListener playerCallback = new VideoPatchPlayerListener(this);//广告播放器回调
    /**
     * Set when a VIP purchase is reported; if the VIP page is still open, release waits until the
     * page is destroyed.
     */
    boolean vipAuthNotified;//是否收到已购买vip的刷新通知

    public ProcessVideoPatchAD(Context context, RelativeLayout container) {
        super(context);
        this.context = context;
        this.container = container;
        RelativeLayout adContainer = new RelativeLayout(this.context);
        container.addView(adContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        adDispatcher = new ADPresenter(context, adContainer, this);
        adDispatcher.setCallback(this);
    }

    public VipAuthWebView getVipWebView() {
        return vipWebView;
    }

    /**
     * The loading tip is shown before the ad source is chosen so the screen is not blank while ads
     * are fetched; a null parameters shows the tip but fetches nothing.
     */
    public void start(OutParameters parameters) {
        start(parameters, adType);
        initLoadingView();//显示loading
        adEnded = false;
        if (parameters != null) {
            VideoPatchADRequest request = Session.getInstance().getVideoPatchRequest();
            // With handleInside a new request is sent and PlayController receives its result;
            // otherwise the ads already held by the shared request are used at once.
            if (parameters.handleInside) {
                request.setListener(new PlayController(this));
                request.requestVideoPatchAD(parameters, "1");
            } else {
                processData(request.getAdList(), parameters);
            }
        }
    }

    //根据adList创建调度器并执行
    void processData(List<ADBean.DataBean> adList, OutParameters parameters) {
        SinkLog.i(TAG, "processData");
        if (adList != null && adList.size() > 0) {
            // Several ads of one type go to CombinePatchDispatcher; a single ad or mixed types go
            // to SingleVideoPatch. An empty or null list creates no dispatcher, so
            // createController keeps returning null.
            boolean combine = isCombineAD(adList);
            if (!combine) {
                patchDispatcher = new SingleVideoPatch(context);
            } else {
                patchDispatcher = new CombinePatchDispatcher(context, parameters, 1);
            }
            PatchResultListener listener = new VideoPatchResultListener(this, parameters);
            patchDispatcher.start(adList, listener);
        }

    }

    private boolean isCombineAD(List<ADBean.DataBean> adBeanList) {
        if (adBeanList == null) {
            SinkLog.w(TAG, "isCombineAD invalid input");
            return false;
        }
        SinkLog.i(TAG, "isCombineAD bean size:" + adBeanList.size());
        // Example: types [3,3,3] on API 21 or later combine; [3,5] or a single ad do not; below
        // API 21 nothing combines.
        if (adBeanList.size() <= 1) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= 21) {
            int type = adBeanList.get(0).t;
            for (int i = 1; i < adBeanList.size(); i++) {
                if (adBeanList.get(i).t != type) {
                    SinkLog.w(TAG, "isCombineAD ad type not equal");
                    return false;
                }
            }
            return true;
        }
        SinkLog.w(TAG, "isCombineAD device no support");
        return false;
    }

    private void initLoadingView() {
        SinkLog.i(TAG, "initLoadingView");
        // No loading tip is shown when the player type is 2.
        if (BasePlayer.sPlayerType != 2) {
            String loadingTip = Resource.getString("player_loading_tip_casting");
            UiSession.getInstance().show(context, loadingTip, null);
        }
    }

    //刷新loading文字为，正在投射......
    public void updateLoadingTip() {
        // Only rewrites the title of a loading dialog that is on screen; it never opens one.
        if (UiSession.getInstance().isShowing() && UiSession.getInstance().getTitleView() != null) {
            UiSession.getInstance().getTitleView().setText(Resource.getString("player_loading_tip_casting"));
        }
    }

    final void notifyAdEnd(int result) {
        SinkLog.i(TAG, "playVideo type: " + result + "  mPlayInfo out: " + System.identityHashCode(outParameters));
        if (listener != null) {
            // Only results 1000 and -1 are deduplicated, so a second 1000 or -1 after the first is
            // dropped, while 1001 is passed on every time. When listener is null, adEnded stays
            // false.
            if (result == 1000 || result == -1) {
                if (adEnded) {
                    SinkLog.i(TAG, "playVideo ignore, ad end already call");
                    return;
                }
                adEnded = true;
            }
            listener.onADEnd(this, result);
        }
    }




    public void resume() {
        SinkLog.i(TAG, "resume " + playingController);
        if (playingController instanceof VideoADController) {
            ((VideoADController) playingController).resume();
        }
    }

    public void pause() {
        SinkLog.i(TAG, "pause " + playingController);
        if (playingController instanceof VideoADController) {
            ((VideoADController) playingController).pause();
        }
    }


    /**
     * Drops the overlay ad only when its position equals showPosition; other positions leave it
     * playing.
     */
    public void notifyShowElectronicAD(int showPosition) {
        if (subController == null) {
            SinkLog.i(TAG, "notifyShowElectronicAD ignore 1");
            return;
        }
        SinkLog.i(TAG, "notifyShowElectronicAD pos: " + showPosition);
        ADInfo adInfo = subController.getInfo();
        if (adInfo == null) {
            SinkLog.i(TAG, "notifyShowElectronicAD ignore 2");
            return;
        }
        if (adInfo.position == showPosition) {
            SinkLog.i(TAG, "notifyShowElectronicAD release sub ad");
            subController.release();
            subController = null;
        }
    }


    @Override
    public void onADLoad(BaseADController controller) {
        super.onADLoad(controller);
        int type = controller.getType();
        if (listener != null) {
            listener.onADLoad(this, type);
        }
    }

    @Override
    public void onADStart(BaseADController controller) {
        super.onADStart(controller);
        int type = controller.getType();
        SinkLog.i(TAG, "onADStart " + type);
        // A type 1000 start replaces the loading tip with the main ad and makes it the controller
        // that key handling and pause/resume act on.
        if (type == 1000) {//片头广告开始
            //1.关闭flash或停止loading，显示片头
            UiSession.getInstance().dismiss();
            UiSession.getInstance().dismissMiCover(context);
            playingController = controller;
        } else {//浮层广告开始
            subController = controller;
            // Any other type is treated as an overlay ad, and the electronic ad process is told
            // its position.
            ElectronicADProcess electronicAD = Session.getInstance().getAdBridge().getElectronicAD();
            ADInfo adInfo = controller.getInfo();
            if (electronicAD != null) {
                electronicAD.notifyShowSubAD(adInfo.position);
            }
        }
        if (listener != null) {
            listener.onADStart(this, type);
        }
    }

    @Override
    public void onADPatch(BaseADController controller, int patch) {
        SinkLog.i(TAG, "onADPatch:" + patch);
        if (patchDispatcher != null) {
            // Patch events go to the dispatcher, which decides how to move between ads; before
            // processData there is none and the event is ignored.
            patchDispatcher.onPatch(controller, patch);
        }
    }

    @Override
    public void onADError(BaseADController controller, String errorCode) {
        super.onADError(controller, errorCode);
    }

    @Override
    public void onADEnd(BaseADController controller, int code) {
        super.onADEnd(controller, code);
        int type = controller.getType();
        // Only 1000 and 1001 endings reach notifyAdEnd, and the type itself is the result code
        // passed on.
        if (type != 1000 && type != 1001) {
            SinkLog.w(TAG, "onADEnd invalid ad type " + type);
            return;
        }
        notifyAdEnd(controller.getType());
    }

    @Override
    public BaseADController createController(ADInfo info) {
        if (patchDispatcher == null) {
            return null;
        }
        // Controllers come from the current patch dispatcher; video controllers also get
        // playerCallback so player events reach VideoPatchPlayerListener.
        BaseADController controller = patchDispatcher.createController(info);
        if (controller instanceof VideoADController) {
            ((VideoADController) controller).setPlayerCallback(playerCallback);
        }
        return controller;
    }

    @Override
    public boolean onKeyEvent(KeyEvent event) {
        // After the ad has ended, keys follow the default handling.
        if (adEnded) {
            return super.onKeyEvent(event);
        }

        //在片尾和播放器之间有一段间隙，可能有遥控不灵的问题，在这段间隙中不能点击日志上传，pairing菜单等功能
        if ((event.getKeyCode() == KeyEvent.KEYCODE_MENU)
                || handleKeyEvent(event)) {
            return true;
        }
        return super.onKeyEvent(event);
    }

    public boolean handleKeyEvent(KeyEvent event) {
        boolean isHandled = false;
        if (adDispatcher == null) {
            return isHandled;
        }
        //如果有广告正在播放
        if (playingController != null) {
            int keyCode = event.getKeyCode();
            ADInfo adBean = playingController.getInfo();
            if (adBean == null) {
                return isHandled;
            }
            // While the VIP page is open it gets every key, and the ad key bindings are not
            // checked.
            if (vipWebView != null) {
                isHandled = vipWebView.handleBackKey(event);
            } else {
                // Keys map to codes 1 to 6 (up, down, left, right, confirm, back), matching
                // keyName and the key types in ADInfo.
                if (SinkUtils.isConfirmKey(event)) {
                    if (handleVipAndSkipAdKeyEvent(event, adBean, 5)) {
                        isHandled = true;
                    }
                } else {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_UP:
                            if (handleVipAndSkipAdKeyEvent(event, adBean, 1)) {
                                isHandled = true;
                            }
                            break;
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            if (handleVipAndSkipAdKeyEvent(event, adBean, 2)) {
                                isHandled = true;
                            }
                            break;
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            if (handleVipAndSkipAdKeyEvent(event, adBean, 3)) {
                                isHandled = true;
                            }
                            break;
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            if (handleVipAndSkipAdKeyEvent(event, adBean, 4)) {
                                isHandled = true;
                            }
                            break;
                        case KeyEvent.KEYCODE_BACK:
                            if (handleVipAndSkipAdKeyEvent(event, adBean, 6)) {
                                isHandled = true;
                            }
                            break;
                    }
                }
            }
        }
        return isHandled;
    }

    //计费信息
    public boolean handleVipAndSkipAdKeyEvent(KeyEvent keyEvent, ADInfo adInfo, int key) {
        boolean isHandled = false;
        boolean canSkip = playingController.isSkipped();
        SinkLog.i(TAG, "handleVipAndSkipAdKeyEvent canSkip:" + canSkip);
        int action = keyEvent.getAction();
        // A key matching skipKeyType is consumed on both press and release, and only the release
        // opens the VIP page, so one click opens it once.
        if (adInfo.skipKeyType == key) {
            isHandled = true;
            if (action == KeyEvent.ACTION_UP) {
                openVipWebView();
                SinkDataReport.getInstance().reportShowBuyVipPage();
            }
            SinkLog.i(TAG, "handleVipAndSkipAdKeyEvent interrupt " + keyName(key) + " by vip skip");
        } else if (adInfo.vipKeyType == key && canSkip) {
            isHandled = true;
            if (action == KeyEvent.ACTION_UP) {
                release();
            }
            SinkLog.i(TAG, "handleVipAndSkipAdKeyEvent interrupt " + keyName(key));
        }
        return isHandled;
    }


    public String keyName(int code) {
        if (code == 1) {
            return "KEY_UP";
        } else if (code == 2) {
            return "KEY_DOWN";
        } else if (code == 3) {
            return "KEY_LEFT";
        } else if (code == 4) {
            return "KEY_RIGHT";
        } else if (code == 5) {
            return "KEY_CENTER";
        } else if (code == 6) {
            return "KEY_BACK";
        }
        return "unknow";
    }

    public void notifyRefreshVipAuthUI() {
        vipAuthNotified = true;
        if (vipWebView != null) {
            SinkLog.i(TAG, "notifyRefreshVipAuthUI VipAuthWebView not null");
        } else {
            SinkLog.i(TAG, "notifyRefreshVipAuthUI VipAuthWebView is null,release");
            release();
        }
    }

    private void openVipWebView() {
        SinkLog.i(TAG, "openVipWebView");
        ADInfo adInfo = playingController.getInfo();
        // Without a vipSkipUrl no page is opened and the ad keeps playing.
        if (adInfo == null || TextUtils.isEmpty(adInfo.vipSkipUrl)) {
            SinkLog.i(TAG, "openVipAuthWebView effectiveBean vipSkipUrl is empty");
            return;
        }
        try {
            ViewUtils.ensureReady();
            vipWebView = new VipAuthWebView(context, adInfo.vipSkipUrl, String.valueOf(adInfo.videoId));
            vipWebView.setCallback(new VipAuthWebViewListener(this));
            ViewGroup.LayoutParams webParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            container.addView(vipWebView, webParams);
        } catch (Exception e) {
            SinkLog.w(TAG, "openVipWebView,Exception: " + e);
            return;
        }
        // Pausing happens only after the page was added; if adding threw, the method returned
        // above and the ad keeps playing.
        pause();
    }


    /**
     * adDispatcher and listener are cleared, so late results are ignored and notifyAdEnd reports
     * nothing afterwards.
     */
    public void release() {
        SinkLog.i(TAG, "release");
        if (adDispatcher != null) {
            adDispatcher.release();
            adDispatcher = null;
        }
        UiSession.getInstance().dismiss();
        listener = null;
        // 广告由第三方播放器播放时不取消请求
        if (outParameters != null && !outParameters.handleInside) {
            SinkLog.i(TAG, "release with unCall cancelRequest,because play ad in third player");
        } else {
            Session.getInstance().getVideoPatchRequest().interruptRequest();
        }
    }


}
