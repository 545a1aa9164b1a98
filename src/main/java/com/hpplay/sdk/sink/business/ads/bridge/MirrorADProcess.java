/*
 * Places up to two side ads beside a portrait video. start requests mirror ads, onRequestAD gives
 * the first valid ad to the left slot and the second to the right, and adjustToVideoSize sizes
 * both slot containers to the gap between the displayed video and the screen edges. A slot is
 * visible only while a stored video size is portrait and the slot has data; each slot's
 * ADPresenter is created on first show and afterwards only hidden or shown. The controller
 * callbacks forward each stage to the outer adCallback, and release frees the request and both
 * presenters. start must run first because it builds the containers the other methods use.
 */
package com.hpplay.sdk.sink.business.ads.bridge;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.hpplay.common2.utils.LeLog;
import com.hpplay.sdk.sink.bean.ADBean;
import com.hpplay.sdk.sink.bean.ADRequestBean;
import com.hpplay.sdk.sink.business.ads.ADCallback;
import com.hpplay.sdk.sink.business.ads.ADErrorCallback;
import com.hpplay.sdk.sink.business.ads.ADPresenter;
import com.hpplay.sdk.sink.business.ads.cloud.ADRequest;
import com.hpplay.sdk.sink.business.ads.controller.BaseADController;
import com.hpplay.sdk.sink.business.ads.controller.QRADController;
import com.hpplay.sdk.sink.business.ads.controller.pic.PicADController;
import com.hpplay.sdk.sink.business.ads.controller.video.VideoADController;
import com.hpplay.sdk.sink.business.ads.bean.ADInfo;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.util.List;

/**
 * Description: MirrorAD业务
 */
public class MirrorADProcess extends ProcessDataReport implements ADErrorCallback, ADCallback {

    private final String tag = "AD_ProcessMirrorAD";

    /**
     * Slot IDs are compile-time constants, which lets showSlotAD use them as case labels.
     */
    private final int leftSlot = 1;
    private final int rightSlot = 2;
    /**
     * Passed to initReport; the request bean in requestAD is built from its own literal values.
     */
    private final int adType = 6;

    private Context context;
    private RelativeLayout parentLayout;

    private OutParameters parameters;

    /**
     * Created by initContainers during start and null before that; setSlotVisible and
     * adjustToVideoSize skip null containers.
     */
    private RelativeLayout leftContainer;
    private RelativeLayout rightContainer;
    /**
     * One presenter per slot, created on first show and cleared only by release.
     */
    private ADPresenter leftAD;
    private ADPresenter rightAD;

    private ADBean.DataBean leftData;
    private ADBean.DataBean rightData;

    /**
     * Displayed video size from the last valid adjustToVideoSize call; both stay 0 until then,
     * which keeps both slots hidden.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Last portrait size used to set container widths, so repeat calls with the same size skip the
     * relayout.
     */
    private int lastWidth;
    private int lastHeight;

    private ADRequest adRequest;
    /**
     * Valid ads from the last response; index 0 feeds the left slot and index 1 the right, and any
     * others are unused.
     */
    private List<ADBean.DataBean> mirrorAds;
    private List<Integer> adTypes = CreateUtils.getMirrorADTypes();

    public MirrorADProcess(Context context, RelativeLayout parent) {
        super(context);
        this.context = context;
        parentLayout = parent;
    }

    /**
     * 开始镜像广告业务，通过广告接口请求数据
     *
     * @param parameters
     */
    public void start(OutParameters parameters) {
        super.initReport(parameters, adType);
        this.parameters = parameters;
        requestAD();
    }

    /**
     * The containers are added before the request so the response can place ads in them.
     */
    private void requestAD() {
        initContainers();
        adRequest = new ADRequest(context);
        adRequest.setCallback(this);
        ADRequestBean bean = CreateUtils.createAdRequestBean(parameters, "6", 3);
        adRequest.requestAD(bean);
    }

    /**
     * Both containers start as wrap-content and hidden. The right one is pinned to the parent's
     * right edge; the left one, with no rule, sits at the top left.
     */
    private void initContainers() {
        SinkLog.i(tag, "initMirrorAD");
        leftContainer = new RelativeLayout(context);
        RelativeLayout.LayoutParams leftParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        parentLayout.addView(leftContainer, leftParam);
        rightContainer = new RelativeLayout(context);
        RelativeLayout.LayoutParams rightParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rightParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        parentLayout.addView(rightContainer, rightParam);

        leftContainer.setVisibility(View.GONE);
        rightContainer.setVisibility(View.GONE);
    }

    /**
     * Parameters are the source video size; SinkUtils.getDisplaySize maps them to the size drawn
     * on screen, which replaces them from here on. Non-positive input skips resizing and re-checks
     * the slots with the stored size, while a failed mapping returns without touching the slots.
     */
    public void adjustToVideoSize(int videoWidth, int videoHeight) {
        if (videoWidth > 0 && videoHeight > 0) {
            int[] size = SinkUtils.getDisplaySize(context, videoWidth, videoHeight, parameters);
            if (size == null || size.length != 2) {
                SinkLog.w(tag, "showAD change video size to screen size failed");
                return;
            }
            videoWidth = size[0];
            videoHeight = size[1];
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            // Each side gets half the horizontal gap: on a screen 1920 wide with video shown 1080
            // wide, (1920 - 1080) / 2 = 420 per side. Landscape sizes leave widths alone because
            // showSlot hides the slots then.
            if (videoWidth <= videoHeight) {
                if (lastWidth != videoWidth || lastHeight != videoHeight) {
                    if (leftContainer != null) {
                        ViewGroup.LayoutParams param = leftContainer.getLayoutParams();
                        param.width = (SinkUtils.screenWidth - videoWidth) / 2;
                        leftContainer.setLayoutParams(param);
                    }
                    if (rightContainer != null) {
                        ViewGroup.LayoutParams param = rightContainer.getLayoutParams();
                        param.width = (SinkUtils.screenWidth - videoWidth) / 2;
                        rightContainer.setLayoutParams(param);
                    }
                }
            }
            if (videoWidth <= videoHeight) {
                lastWidth = videoWidth;
                lastHeight = videoHeight;
            }
        }
        showSlot(leftSlot, leftContainer, leftData);
        showSlot(rightSlot, rightContainer, rightData);
    }

    /**
     * Shows the slot only when a video size is stored, that size is portrait (width not greater
     * than height) and data exists; any other case hides it.
     */
    private void showSlot(int slot, RelativeLayout container, ADBean.DataBean data) {
        if (videoWidth > 0 && videoHeight > 0 && data != null) {
            if (videoWidth <= videoHeight) {
                setSlotVisible(true, slot, container, data);
            } else {
                setSlotVisible(false, slot, container, data);
            }
        } else {
            setSlotVisible(false, slot, container, data);
        }
    }

    /**
     * The ad is started before the container becomes visible; a null container means start has not
     * run, and nothing happens.
     */
    private void setSlotVisible(boolean needShow, int slot, RelativeLayout container, ADBean.DataBean data) {
        if (container != null) {
            if (needShow) {
                showSlotAD(slot, container, data);
                container.setVisibility(View.VISIBLE);
            } else {
                container.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Setup runs only when the slot has no presenter yet, so later calls do nothing here and the
     * container keeps the size set here or by adjustToVideoSize. The container gets the side width
     * and the full screen height before the presenter is made; a refused ad is only logged and the
     * presenter is kept.
     */
    private void showSlotAD(int slot, RelativeLayout container, ADBean.DataBean data) {
        switch (slot) {
            case leftSlot:
                if (leftAD == null) {
                    LeLog.i(tag, "showAD left");
                    ViewGroup.LayoutParams param = container.getLayoutParams();
                    param.width = (SinkUtils.screenWidth - videoWidth) / 2;
                    param.height = SinkUtils.screenHeight;
                    container.setLayoutParams(param);
                    leftAD = new ADPresenter(context, container, this);
                    leftAD.setListener(this);
                    if (!leftAD.showAD(data, true)) {
                        SinkLog.i(tag, "showAD failed, there has valid left main ad");
                    }
                }
                break;
            case rightSlot:
                if (rightAD == null) {
                    LeLog.i(tag, "showAD right");
                    ViewGroup.LayoutParams param = container.getLayoutParams();
                    param.width = (SinkUtils.screenWidth - videoWidth) / 2;
                    param.height = SinkUtils.screenHeight;
                    container.setLayoutParams(param);
                    rightAD = new ADPresenter(context, container, this);
                    rightAD.setListener(this);
                    if (!rightAD.showAD(data, true)) {
                        SinkLog.i(tag, "showAD failed, there has valid left main ad");
                    }
                }
                break;
        }
    }

    public boolean isRightVisible() {
        return rightContainer != null && rightContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Playing is judged by the right slot alone; the left slot's state is not checked.
     */
    public boolean isPlaying() {
        return isRightVisible();
    }

    @Override
    public void onRequestAD(String url, String request, ADBean bean) {
        //requestAD OK
        boolean hasValidAD = false;
        // Only types in adTypes count, and a single valid ad fills just the left slot. The slots
        // appear at once if a portrait size is already stored; otherwise they wait for
        // adjustToVideoSize.
        mirrorAds = adRequest.getValidADs(bean, adTypes);
        if (mirrorAds != null && mirrorAds.size() > 0) {
            leftData = mirrorAds.get(0);
            showSlot(leftSlot, leftContainer, leftData);
            SinkLog.i(tag, "onRequestAD ad size: " + mirrorAds.size());
            if (mirrorAds.size() > 1) {
                rightData = mirrorAds.get(1);
                showSlot(rightSlot, rightContainer, rightData);
            }
            hasValidAD = true;
        }
        // An empty result is reported to the data service; no end callback is sent to adCallback
        // here.
        if (!hasValidAD) {
            SinkDataReport.getInstance().reportAdRequest(parameters, "", "6", 0, 0, false);
        }
    }

    @Override
    public void onADLoad(BaseADController controller) {
        super.onADLoad(controller);
        // Picture ads in the side slots have their overlay hidden.
        if (controller instanceof PicADController) {
            ((PicADController) controller).setOverlayVisible(false);
        }
        if (adCallback != null) {
            adCallback.onADLoad(this, controller.getADId());
        }
    }

    @Override
    public void onADStart(BaseADController controller) {
        super.onADStart(controller);
        if (adCallback != null) {
            adCallback.onADStart(this, controller.getADId());
        }
    }

    @Override
    public void onADPatch(BaseADController controller, int currentTime) {

    }

    @Override
    public void onADError(BaseADController controller, String msg) {
        super.onADError(controller, msg);
    }

    @Override
    public void onADEnd(BaseADController controller, int code) {
        // Ending an ad neither hides its slot nor releases its presenter; only the outer callback
        // is told.
        super.onADEnd(controller, code);
        if (adCallback != null) {
            adCallback.onADEnd(this, controller.getADId());
        }
    }

    @Override
    public BaseADController createController(ADInfo adInfo) {
        // Picture for mediaType 1, video for 2, QR for 3 with subType 1; case 3 with another
        // subType and all other values give null.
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

    /**
     * Frees the request and both presenters while the containers stay in the parent. Because the
     * presenters become null, a later showSlot with stored data would create new ones.
     */
    public void release() {
        if (adRequest != null) {
            adRequest.release();
            adRequest = null;
        }
        if (leftAD != null) {
            leftAD.release();
            leftAD = null;
        }
        if (rightAD != null) {
            rightAD.release();
            rightAD = null;
        }
    }

}
