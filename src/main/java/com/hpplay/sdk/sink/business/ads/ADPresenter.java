/*
 * Shows ads inside a container layout. showAD converts an engine record through fill, sets its
 * slot type, and asks the factory for a controller. It then gives the controller the listener,
 * adds it full size to the container, tracks it and shows it. release tears down every tracked
 * controller and removes it from the container. fill copies the engine fields into any ad record
 * type, so createADInfo and parseEffectiveBean yield the same values under two types.
 */
package com.hpplay.sdk.sink.business.ads;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.bean.ADBean;
import com.hpplay.sdk.sink.business.ads.bean.EffectiveBean;
import com.hpplay.sdk.sink.business.ads.controller.BaseADController;
import com.hpplay.sdk.sink.business.ads.model.ADInfo;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns an ad engine record into an ad record, lets the owning process build the controller for
 * it, and shows that controller full size in the container.
 */
public class ADPresenter {
    private static final String TAG = "AD_ADPresenter";
    private Context context;
    private RelativeLayout container;
    /**
     * Builds one controller per ad; fixed at construction.
     */
    private ADErrorCallback factory;
    /**
     * Handed to each controller as it is shown. If it is still null when showAD runs, that
     * controller gets null.
     */
    private ADErrorCallback listener;
    /**
     * Every controller added to the container, kept so that release can remove them all.
     */
    private List<BaseADController> controllers = new ArrayList<>();

    public ADPresenter(Context context, RelativeLayout container, ADErrorCallback factory) {
        this.context = context;
        this.container = container;
        this.factory = factory;
    }

    /**
     * setListener and setCallback both write the same field, so the later call wins.
     */
    public void setListener(ADErrorCallback listener) {
        this.listener = listener;
    }

    public void setCallback(ADErrorCallback callback) {
        this.listener = callback;
    }

    /**
     * A plain show always uses the main slot.
     */
    public boolean show(ADBean.DataBean data) {
        return showAD(data, true);
    }

    /**
     * Shows the record as the main ad (type 1000) or as a sub ad (type 1001). Returns false when
     * the process builds no controller for it.
     */
    public boolean showAD(ADBean.DataBean data, boolean main) {
        ADInfo info = createADInfo(data);
        // Set after fill, overwriting its 1000, so a sub ad is marked 1001 in all three type
        // fields.
        info.type = info.adType = info.slotType = main ? 1000 : 1001;
        // The factory sees the final slot type and the media type, and may return null for a kind
        // it cannot show.
        BaseADController controller = factory.createController(info);
        if (controller == null) {
            SinkLog.w(TAG, "showAD no controller for media type " + info.mediaType);
            return false;
        }
        // The record and the listener are set before the view is attached and show is called, so
        // both are in place from the start.
        controller.setEffectiveBean(info);
        controller.setListener(listener);
        // MATCH_PARENT on both axes makes each ad cover the whole container; several ads shown at
        // once stack in the order they were added.
        container.addView(controller, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        controllers.add(controller);
        controller.show();
        return true;
    }

    /**
     * The record comes back with slot type 1000; showAD overrides it afterwards.
     */
    public static ADInfo createADInfo(ADBean.DataBean data) {
        return fill(new ADInfo(), data);
    }

    public static EffectiveBean parseEffectiveBean(ADBean.DataBean data) {
        return fill(new EffectiveBean(), data);
    }

    /**
     * lse is the play length in seconds, pt the play mode (1 streams from surl), tpurl and tpurl2
     * the third-party show and end monitors, ise marks an interactive ad.
     */
    private static <T extends com.hpplay.sdk.sink.business.ads.bean.ADInfo> T fill(T info, ADBean.DataBean data) {
        info.type = info.adType = info.slotType = 1000;
        // The engine's session string goes into all three id fields alike.
        info.adId = info.ads = info.subAds = data.ads;
        info.cid = info.creativeId = data.cid;
        // Without a subCreative, creativeInfo and subCreativeId stay 0.
        if (data.subCreative != null) {
            info.creativeInfo = info.subCreativeId = data.subCreative.cid;
        }
        info.mediaType = data.t;
        // The one surl serves as both the source URL and the image URL, whichever the media type
        // needs.
        info.sourceUrl = info.imageUrl = data.surl;
        info.fileMd5 = data.md5;
        // Converts seconds to milliseconds: lse 15 gives a duration of 15000.
        info.duration = data.lse * 1000;
        info.cacheMode = info.playFlag = data.pt;
        // Only ise equal to 1 marks the ad interactive; any other value, including 0, leaves it
        // false.
        info.interactive = data.ise == 1;
        // Each pair of fields shares the same list object, so a change through one name shows
        // through the other.
        info.showReportUrls = info.pvUrls = data.tpurl;
        info.endReportUrls = info.endUrls = data.tpurl2;
        info.subType = data.subType;
        info.position = data.position;
        info.tip = data.tip;
        info.skipTime = data.skipTime;
        info.skipTip = data.skipTip;
        info.skipKeyType = data.skipKeyType;
        info.vipKeyType = data.vipKeyType;
        info.vipSkipUrl = data.vipSkipUrl;
        info.videoId = data.videoId;
        info.delayTime = data.delayTime;
        info.showTime = data.showTime;
        info.style = data.style;
        info.title = data.title;
        info.triggerKey = data.triggerKey;
        info.actionType = data.actionType;
        info.linkUrl = data.linkUrl;
        info.toastText = data.toastText;
        return info;
    }

    public void release() {
        SinkLog.i(TAG, "release");
        // Cleared first: a controller's end callback may release this presenter again.
        List<BaseADController> shown = new ArrayList<>(controllers);
        controllers.clear();
        for (BaseADController controller : shown) {
            // Each controller is released before its view is removed from the container.
            controller.release();
            container.removeView(controller);
        }
    }
}
