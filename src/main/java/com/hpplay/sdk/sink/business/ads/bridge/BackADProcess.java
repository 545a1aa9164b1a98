/*
 * Runs a full-screen stay ad over the given layout. start asks the ad service for data,
 * onRequestAD keeps the first valid ad and its background colour, and showAD later hands that ad
 * to an ADPresenter inside a hidden BackADView. The presenter reports back through the controller
 * callbacks, which style the media, apply the colour, reveal the view for the ad with ID 1000 and
 * forward each stage to the outer adCallback. onKeyEvent lets the remote drive the exit and
 * see-more buttons: Back opens a fetched ad or closes a shown one, and confirm clicks whichever
 * button has focus. showAD does nothing until a request has produced ad data.
 */
package com.hpplay.sdk.sink.business.ads.bridge;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.bean.ADBean;
import com.hpplay.sdk.sink.bean.ADRequestBean;
import com.hpplay.sdk.sink.business.ads.ADCallback;
import com.hpplay.sdk.sink.business.ads.ADPresenter;
import com.hpplay.sdk.sink.business.ads.cloud.ADRequest;
import com.hpplay.sdk.sink.business.ads.controller.BaseADController;
import com.hpplay.sdk.sink.business.ads.controller.QRADController;
import com.hpplay.sdk.sink.business.ads.controller.pic.PicADController;
import com.hpplay.sdk.sink.business.ads.controller.video.VideoADController;
import com.hpplay.sdk.sink.business.ads.bean.ADInfo;
import com.hpplay.sdk.sink.business.ads.view.BackADView;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.util.List;

/**
 * Description: BackAD业务
 */
public class BackADProcess extends ProcessDataReport implements ADCallback {

    private final String tag = "ProcessBackAD";

    /**
     * Ad slot type 3 is passed to both initReport and the request bean built in start.
     */
    private final int adType = 3;

    private Context context;
    private RelativeLayout container;

    private OutParameters parameters;
    /**
     * Full-screen overlay created once in the constructor and kept attached to container, so
     * visibility alone decides whether it is on screen.
     */
    BackADView backView;

    /**
     * Created lazily by showAD and set back to null by dismiss, so null means no ad is on screen;
     * onKeyEvent uses this to tell a fetched ad from a shown one.
     */
    private ADPresenter adController;

    /**
     * First valid ad from the last successful request; dismiss keeps it, so the same ad can be
     * shown again later.
     */
    private ADBean.DataBean adData;
    /**
     * Colour string from the ad's brgb field, applied in onADStart; it stays null when the ad
     * gives none, which selects the dark default colour.
     */
    private String backgroundColor;

    private ADRequest adRequest;
    /**
     * Ad types that getValidADs accepts when it filters the response.
     */
    private List<Integer> adTypes = CreateUtils.getBackADTypes();

    private Button leftButton;
    private Button rightButton;

    /**
     * Stays -1 until a close is recorded; onKeyEvent sets 1 when Back closes the ad, and callers
     * may set other values through setDismissReason.
     */
    int dismissReason = -1;

    /**
     * Adds the overlay to parent at full size but hidden, so showing it later is only a visibility
     * change. Both buttons share clickListener, which is already set here because field
     * initialisers run before the constructor body.
     */
    public BackADProcess(Context context, RelativeLayout parent) {
        super(context);
        this.context = context;
        container = parent;
        backView = new BackADView(this.context);
        backView.setClickable(true);
        container.addView(backView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        backView.setVisibility(View.GONE);
        leftButton = backView.getExitButton();
        rightButton = backView.getSeeMoreButton();
        leftButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);
    }

    /**
     * 开始停留广告业务，通过广告接口请求数据
     *
     * @param parameters
     */
    public void start(OutParameters parameters) {
        // Report setup comes first so the request and every later callback are tied to these
        // parameters.
        super.initReport(parameters, adType);
        this.parameters = parameters;
        adRequest = new ADRequest(context);
        // This object receives onRequestAD, so the response handling below runs once the request
        // completes.
        adRequest.setCallback(this);
        ADRequestBean bean = CreateUtils.createAdRequestBean(parameters, "3", adType);
        adRequest.requestAD(bean);
    }

    /**
     * 开始播放停留广告
     */
    public void showAD() {
        if (adData != null) {
            SinkLog.i(tag, "showAD");
            // The presenter is reused while it exists; it draws into the view's root layout and
            // uses this object both as controller factory and as listener.
            if (adController == null) {
                adController = new ADPresenter(context, backView.getRootLayout(), this);
                adController.setListener(this);
            }
            // The view is made visible but transparent here; the real colour and the call to
            // show() wait for onADStart. When the presenter refuses the ad, dismiss resets state
            // so a later Back can try again.
            if (adController.showAD(adData, true)) {
                //设置广告背景色
                backView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                //显示广告
                backView.setVisibility(View.VISIBLE);
            } else {
                SinkLog.i(tag, "showAD failed, there has valid main ad");
                dismiss();
            }

        }
    }

    /**
     * 停止广告
     */
    public void dismiss() {
        // The view is hidden before the presenter is released; clearing adController lets
        // onKeyEvent treat held adData as not yet shown.
        backView.hide();
        backView.setVisibility(View.GONE);
        if (adController != null) {
            adController.release();
            adController = null;
        }
    }

    public boolean isShowing() {
        // Being visible is not enough: the view must also still be attached to a parent.
        return backView != null && backView.getParent() != null && backView.getVisibility() == View.VISIBLE;
    }

    public void setDismissReason(int reason) {
        dismissReason = reason;
    }

    public int getDismissReason() {
        return dismissReason;
    }

    // 退出与查看更多按钮的点击处理
    private View.OnClickListener clickListener = new BackADClickListener(this);

    private boolean paused;

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isPaused() {
        return paused;
    }

    @Override
    public void onRequestAD(String url, String request, ADBean bean) {
        SinkLog.i(tag, "onRequestAD");
        //requestAD OK
        boolean hasValidAD = false;
        // Only ads whose type is in adTypes count; when there are several, just the first is used.
        List<ADBean.DataBean> adList = adRequest.getValidADs(bean, adTypes);
        if (adList != null && adList.size() > 0) {
            adData = adList.get(0);
            // An empty or missing brgb leaves any earlier colour in place.
            if (adData != null && !TextUtils.isEmpty(adData.brgb)) {
                SinkLog.i(tag, "onRequestAD mADBean.brgb=" + adData.brgb);
                backgroundColor = adData.brgb;
            }
            hasValidAD = true;
        }
        SinkLog.i(tag, "onRequestAD" + " hasValidAD: " + hasValidAD);
        // With no usable ad, the empty request is reported and the outer callback gets -1 as the
        // ad ID, since no controller exists to supply one.
        if (!hasValidAD) {
            SinkDataReport.getInstance().reportAdRequest(parameters, "", "3", 0, 0, false);
            if (adCallback != null) {
                adCallback.onADEnd(this, -1);
            }
        }
    }

    private boolean loaded = false;

    @Override
    public void onADLoad(BaseADController controller) {
        int adId = controller.getADId();
        // The base load report fires only once per instance and only for the ad with ID 1000;
        // loads with other IDs are still styled and forwarded below.
        if (!loaded && adId == 1000) {
            loaded = true;
            super.onADLoad(controller);
        }
        if (controller instanceof PicADController) {
            ((PicADController) controller).setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else if (controller instanceof QRADController) {
            // QR codes get equal padding on every side, 22 units scaled to the screen.
            int pad = SinkUtils.scaleToScreenInt(22);
            ((QRADController) controller).setQRPadding(pad, pad, pad, pad);
        }
        if (adCallback != null) {
            adCallback.onADLoad(this, adId);
        }
    }

    @Override
    public void onADStart(BaseADController controller) {
        super.onADStart(controller);
        if (backView != null) {
            // No brgb gives the dark default. A brgb that Color.parseColor cannot read throws
            // IllegalArgumentException, which is caught so the same default is used.
            if (TextUtils.isEmpty(backgroundColor)) {
                backView.setBackgroundColor(Color.parseColor("#FF303030"));
            } else {
                try {
                    backView.setBackgroundColor(Color.parseColor(backgroundColor));
                } catch (Exception e) {
                    SinkLog.w(tag, "onRequestAD color value invalid " + e);
                    backView.setBackgroundColor(Color.parseColor("#FF303030"));
                }
            }
            // Only the ad with ID 1000 moves focus to the exit button and shows the view, so
            // remote keys start on exit.
            if (controller != null && controller.getADId() == 1000) {
                backView.focusExitButton();
                backView.show();
            }
        } else {
            SinkLog.w(tag, "onRequestAD mADView is null");
        }
        if (adCallback != null && controller != null) {
            adCallback.onADStart(this, controller.getADId());
        }
    }

    @Override
    public void onADPatch(BaseADController controller, int currentTime) {

    }

    @Override
    public void onADEnd(BaseADController controller, int code) {
        // Any ending closes the whole overlay; then the outer callback gets the controller's ID.
        super.onADEnd(controller, code);
        dismiss();
        if (adCallback != null) {
            adCallback.onADEnd(this, controller.getADId());
        }
    }

    @Override
    public BaseADController createController(ADInfo adInfo) {
        // mediaType 1 is a picture, 2 a video, and 3 with subType 1 a QR code. Case 3 with any
        // other subType falls out of the switch and returns null, as does every other value.
        switch (adInfo.mediaType) {
            case 1:
                return new PicADController(context);
            case 2:
                return new VideoADController(context);
            case 3:
                if (adInfo.subType == 1) {
                    return new QRADController(context);
                }
        }
        return null;
    }

    public void release() {
        SinkLog.i(tag, "release");
        // dismiss runs first, so the presenter is freed before the request object.
        dismiss();
        if (adRequest != null) {
            adRequest.release();
            adRequest = null;
        }
    }

    @Override
    public boolean onKeyEvent(KeyEvent event) {
        int action = event.getAction();
        boolean consume = false;
        int keycode = event.getKeyCode();
        // Confirm while showing is consumed on both key down and key up, but only key up clicks
        // the focused button; with neither button focused, nothing is clicked.
        if (SinkUtils.isConfirmKey(event) && isShowing()) {
            if (action == KeyEvent.ACTION_UP)
                if (leftButton.hasFocus()) {
                    leftButton.performClick();
                } else if (rightButton.hasFocus()) {
                    rightButton.performClick();
                }
            consume = true;
        } else {
            switch (keycode) {
                case KeyEvent.KEYCODE_BACK:
                    // Back has two roles: with ad data held but no presenter it opens the ad, and
                    // while the view is shown it closes it with reason 1. Both act on key up and
                    // consume the down press too, so that half never reaches super.
                    if (adData != null && adController == null) {
                        if (action == KeyEvent.ACTION_UP) {
                            showAD();
                        }
                        consume = true;
                    } else if (isShowing()) {
                        if (action == KeyEvent.ACTION_UP) {
                            dismissReason = 1;
                            dismiss();
                        }
                        consume = true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Up and down are swallowed while showing, so focus cannot leave the two
                    // buttons.
                    if (isShowing()) {
                        consume = true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // Left and right toggle focus between the buttons on key up; with neither
                    // focused, focus goes to the exit button.
                    if (isShowing()) {
                        if (action == KeyEvent.ACTION_UP) {
                            if (leftButton.hasFocus()) {
                                rightButton.requestFocus();
                            } else {
                                leftButton.requestFocus();
                            }
                        }
                        consume = true;
                    }
                    break;
            }
            // Keys not handled above fall through to the base class.
            if (!consume) {
                consume = super.onKeyEvent(event);
            }
        }
        return consume;
    }
}
