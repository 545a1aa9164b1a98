/*
 * Runs a pause ad over the given layout. start requests data, onRequestAD keeps the first valid ad
 * and its background colour, and showAD passes that ad to an ADPresenter inside a hidden
 * PauseADView. The controller callbacks style the media, apply the colour, reveal the view for the
 * ad with ID 1000 and forward each stage to the outer adCallback. While the view is shown, Back
 * closes it; dismiss and release free the presenter and the request. showAD does nothing until a
 * request has produced ad data.
 */
package com.hpplay.sdk.sink.business.ads.bridge;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.hpplay.sdk.sink.business.ads.view.PauseADView;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.util.List;

/**
 * Description: PauseAD业务
 */
public class PauseADProcess extends ProcessDataReport implements ADCallback {

    private final String tag = "AD_ProcessPauseAD";

    /**
     * Type 2 goes to initReport; the request bean in start is built from its own literal values.
     */
    private final int adType = 2;

    private Context context;
    private RelativeLayout container;

    private OutParameters parameters;
    private PauseADView pauseView;

    /**
     * Made lazily by showAD and cleared by dismiss, so it exists only while an ad is being shown.
     */
    private ADPresenter adPresenter;

    /**
     * First valid ad of the last response; dismiss keeps it, so showAD can run again with it.
     */
    private ADBean.DataBean adData;
    /**
     * The brgb value of that ad, or null, applied in onADStart.
     */
    private String backgroundColor;

    private ADRequest adRequest;
    private List<Integer> adTypes = CreateUtils.getPauseADTypes();

    /**
     * The view is attached once at full size and hidden, so showing it later only changes
     * visibility.
     */
    public PauseADProcess(Context context, RelativeLayout parent) {
        super(context);
        this.context = context;
        container = parent;
        pauseView = new PauseADView(this.context);
        pauseView.setClickable(true);
        container.addView(pauseView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pauseView.setVisibility(View.GONE);
    }

    /**
     * 开始暂停广告业务，通过广告接口请求数据
     *
     * @param parameters
     */
    public void start(OutParameters parameters) {
        super.initReport(parameters, adType);
        this.parameters = parameters;
        // This object is the request callback, so the response arrives in onRequestAD.
        adRequest = new ADRequest(context);
        adRequest.setCallback(this);
        ADRequestBean bean = CreateUtils.createAdRequestBean(parameters, "2", 3);
        adRequest.requestAD(bean);
    }

    /**
     * 开始播放暂停广告
     */
    public void showAD() {
        if (adData != null) {
            SinkLog.i(tag, "showAD");
            if (adPresenter == null) {
                adPresenter = new ADPresenter(context, pauseView.getRootLayout(), this);
                adPresenter.setListener(this);
            }
            // The view is shown transparent first, and onADStart sets the real colour. A refused
            // ad is dismissed at once so no empty overlay is left on screen.
            if (adPresenter.showAD(adData, true)) {
                //设置广告背景色
                pauseView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                //显示广告
                pauseView.setVisibility(View.VISIBLE);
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
        // Can run when nothing is shown, because a null presenter is skipped.
        pauseView.hide();
        pauseView.setVisibility(View.GONE);
        if (adPresenter != null) {
            adPresenter.release();
            adPresenter = null;
        }
    }

    public boolean isShowing() {
        // Needs the view both attached to a parent and in the VISIBLE state.
        return pauseView != null && pauseView.getParent() != null && pauseView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onRequestAD(String url, String request, ADBean bean) {
        SinkLog.i(tag, "onRequestAD");
        //requestAD OK
        boolean hasValidAD = false;
        List<ADBean.DataBean> adList = adRequest.getValidADs(bean, adTypes);
        // Only types in adTypes count, and the first is used; a missing brgb leaves the earlier
        // colour as it was.
        if (adList != null && adList.size() > 0) {
            adData = adList.get(0);
            if (adData != null && !TextUtils.isEmpty(adData.brgb)) {
                SinkLog.i(tag, "onRequestAD mADBean.brgb=" + adData.brgb);
                backgroundColor = adData.brgb;
            }
            hasValidAD = true;
        }
        SinkLog.i(tag, "onRequestAD" + " hasValidAD: " + hasValidAD);
        // With no usable ad, the result is reported and the outer callback gets -1 as the ID,
        // since no controller exists yet.
        if (!hasValidAD) {
            SinkDataReport.getInstance().reportAdRequest(parameters, "", "2", 0, 0, false);
            if (adCallback != null) {
                adCallback.onADEnd(this, -1);
            }
        }
    }

    private boolean loaded = false;

    @Override
    public void onADLoad(BaseADController controller) {
        int adId = controller.getADId();
        // The base load report happens once per instance and only for the ad with ID 1000.
        if (!loaded && adId == 1000) {
            loaded = true;
            super.onADLoad(controller);
        }
        if (controller instanceof PicADController) {
            ((PicADController) controller).setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else if (controller instanceof QRADController) {
            // QR codes get 22 units of padding on each side, scaled to the screen.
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
        if (pauseView != null) {
            // No brgb gives the dark default. An unreadable brgb makes Color.parseColor throw
            // IllegalArgumentException, which also falls back to that default.
            if (TextUtils.isEmpty(backgroundColor)) {
                pauseView.setBackgroundColor(Color.parseColor("#FF303030"));
            } else {
                try {
                    pauseView.setBackgroundColor(Color.parseColor(backgroundColor));
                } catch (Exception e) {
                    SinkLog.w(tag, "onRequestAD color value invalid " + e);
                    pauseView.setBackgroundColor(Color.parseColor("#FF303030"));
                }
            }
            // Only the ad with ID 1000 shows the view, and no button takes focus here.
            if (controller != null && controller.getADId() == 1000) {
                pauseView.show();
            }
        } else {
            SinkLog.w(tag, "onADStart mADView is null");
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
        super.onADEnd(controller, code);
        // Any ending closes the overlay before the outer callback is told.
        dismiss();
        if (adCallback != null) {
            adCallback.onADEnd(this, controller.getADId());
        }
    }

    @Override
    public BaseADController createController(ADInfo adInfo) {
        // 1 is a picture, 2 a video and 3 with subType 1 a QR code; other values, including 3 with
        // other subtypes, give null.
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
        dismiss();
        if (adRequest != null) {
            adRequest.release();
            adRequest = null;
        }
    }

    @Override
    public boolean onKeyEvent(KeyEvent event) {
        boolean consume = false;
        // Only Back is handled, and only while shown: it closes on key up and consumes the down
        // press too, so neither half reaches the base class. Every other key goes to the base
        // class.
        if (isShowing()) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        dismiss();
                    }
                    consume = true;
                    break;

            }
        }
        if (!consume) {
            consume = super.onKeyEvent(event);
        }
        return consume;
    }
}
