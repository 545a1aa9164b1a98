/*
 * Base for ad processors that turns controller-level ad events into data reports. init stores the
 * output parameters and the processor's ad type. The four ADErrorCallback overrides forward to
 * static report methods. Each report method branches on the controller's own ad type: -1 only logs
 * a warning, 1000 goes to the main-ad reports of SinkDataReport, and other types go to sub-ad
 * reports or none. Start and end also send tracking URLs through ADRequest. The log tag is static,
 * so init on any instance renames it for all of them.
 */
package com.hpplay.sdk.sink.business.ads.bridge;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.hpplay.sdk.sink.bean.cloud.InteractiveBean;
import com.hpplay.sdk.sink.business.ads.ADErrorCallback;
import com.hpplay.sdk.sink.business.ads.bean.ADInfo;
import com.hpplay.sdk.sink.business.ads.cloud.ADRequest;
import com.hpplay.sdk.sink.business.ads.controller.BaseADController;
import com.hpplay.sdk.sink.business.ads.controller.video.VideoADController;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public abstract class ProcessDataReport extends ADBridgeBase implements ADErrorCallback {
    /**
     * Shared by every instance and overwritten by each init call, so logs carry the ad type of the
     * most recently initialised processor.
     */
    private static String tag = "AD_ProcessDataReport";
    protected OutParameters parameters;
    protected ADCallback adCallback, listener;
    private Context context;
    /**
     * Stays 0 until init runs, and is reported as a string, so reports sent before init carry "0".
     */
    private int adType = 0;

    public ProcessDataReport(Context context) {
        this.context = context;
    }

    /**
     * Must run before any ad event; otherwise the reports receive a null parameters object and
     * type 0.
     */
    public void init(OutParameters out, int adType) {
        parameters = out;
        this.adType = adType;
        tag = "AD_ProcessDataReport " + adType + " ";
    }

    public int getAdType() {
        return adType;
    }

    public void setCallback(ADCallback callback) {
        // Both fields end up referencing the same callback.
        this.adCallback = listener = callback;
    }

    public boolean onKeyEvent(KeyEvent event) {
        // By default no key events are consumed; subclasses can return true to claim one.
        return false;
    }

    @Override
    public void onADLoad(BaseADController adController) {
        reportLoad(parameters, adType, adController);
    }

    @Override
    public void onADStart(BaseADController adController) {
        reportStart(context, parameters, adType, adController);
    }

    @Override
    public void onADError(BaseADController adController, String errorCode) {
        reportError(parameters, adType, adController, errorCode);
    }

    @Override
    public void onADEnd(BaseADController adController, int duration) {
        reportEnd(context, parameters, adType, adController, duration);
    }

    public static void reportLoad(OutParameters parameters, int adType, BaseADController adController) {
        SinkLog.i(tag, "reportADLoad");
        ADInfo mADInfo = adController.getADInfo();
        int type = adController.getAdType();
        // The controller's type selects the branch, while the processor's adType is the value
        // reported. For example, controller type 1000 with init type 5 reports a request with "5".
        if (type == -1) {
            SinkLog.w(tag, "onADLoad adType -1,never should be here");
        } else if (type == 1000) {
            SinkLog.i(tag, "onADLoad main");
            // getADInfo must return non-null whenever the type is 1000, because its fields are
            // read directly.
            SinkDataReport.getInstance().reportAdRequest(parameters, mADInfo.adId, adType + "", mADInfo.creativeId, mADInfo.creativeInfo, mADInfo.interactive);
        } else {
            SinkLog.i(tag, "onADLoad sub");
        }
    }

    public static void reportStart(Context context, OutParameters parameters, int adType, BaseADController adController) {
        SinkLog.i(tag, "reportSuccess");
        ADInfo mADInfo = adController.getADInfo();
        int type = adController.getAdType();
        if (type == -1) {
            SinkLog.w(tag, "onADStart adType -1,never should be here");
        } else {
            if (type == 1000) {
                SinkLog.i(tag, "onADStart main");
                String extParams = null;
                // Only video controllers add the video type as extra parameters; every other
                // controller reports null.
                if (adController instanceof VideoADController) {
                    VideoADController videoADController = (VideoADController) adController;
                    if (videoADController != null) {
                        extParams = videoADController.getVideoType();
                    }
                }
                SinkDataReport.getInstance().reportMainAdShown(parameters, mADInfo.adId, adType + "", mADInfo.creativeId, mADInfo.creativeInfo, true, "", mADInfo.interactive, extParams);
                // Interactive ads are also sent to the source device as an InteractiveBean, but
                // only when a non-empty sourceUid is known.
                if (mADInfo.interactive) {
                    if (parameters != null && !TextUtils.isEmpty(parameters.sourceUid)) {
                        Session s = Session.getInstance();
                        InteractiveBean bean = new InteractiveBean();
                        bean.ads = mADInfo.adId;
                        bean.appid = s.appId;
                        bean.creativeid = mADInfo.creativeId + "";
                        bean.hid = s.getHid();
                        bean.u = "" + s.getUid(context);
                        PublicCastClient.getInstanceFromApplication().sendInteractive(parameters.sourceUid, bean);
                    } else {
                        SinkLog.i(tag, "onADLoad has no source uid");
                    }
                }
            } else if (mADInfo.slotType == 1001) {
                SinkLog.i(tag, "onADStart sub");
                SinkDataReport.getInstance().reportSubAdShown(parameters, mADInfo.adId, adType + "", mADInfo.creativeId, mADInfo.creativeInfo, true, "", mADInfo.interactive);
            }
            // The single showReportUrl is hit first, then each entry of the list when the list is
            // non-null.
            ADRequest.reportShowAD(context, mADInfo, mADInfo.showReportUrl);
            if (mADInfo.showReportUrls != null) {
                for (String url : mADInfo.showReportUrls) {
                    ADRequest.reportShowAD(context, mADInfo, url);
                }
            }
        }
    }

    public static void reportError(OutParameters parameters, int adType, BaseADController adController, String errorCode) {
        SinkLog.i(tag, "reportError");
        ADInfo mADInfo = adController.getADInfo();
        int type = adController.getAdType();
        if (type == -1) {
            SinkLog.w(tag, "onADError adType -1,never should be here");
        } else if (type == 1000) {
            SinkLog.i(tag, "onADError main");
            String extParams = null;
            if (adController instanceof VideoADController) {
                VideoADController videoADController = (VideoADController) adController;
                if (videoADController != null) {
                    extParams = videoADController.getVideoType();
                }
            }
            // Uses the same main-ad shown report as a start, with success false and the error code
            // filled in.
            SinkDataReport.getInstance().reportMainAdShown(parameters, mADInfo.adId, adType + "", mADInfo.creativeId, mADInfo.creativeInfo, false, errorCode, mADInfo.interactive, extParams);
        } else {
            // Unlike reportStart, sub-ad failures are reported for every type other than -1 and
            // 1000, without a slotType check.
            SinkDataReport.getInstance().reportSubAdShown(parameters, mADInfo.adId, adType + "", mADInfo.creativeId, mADInfo.creativeInfo, false, errorCode, mADInfo.interactive);
            SinkLog.i(tag, "onADError sub");
        }
    }

    public static void reportEnd(Context context, OutParameters parameters, int adType, BaseADController adController, int duration) {
        SinkLog.i(tag, "reportEnd");
        ADInfo mADInfo = adController.getADInfo();
        int type = adController.getAdType();
        if (type == -1) {
            SinkLog.w(tag, "onADEnd adType -1,never should be here");
        } else {
            if (type == 1000) {
                SinkLog.i(tag, "onADEnd main");
                // The main end report is sent even when duration is 0.
                SinkDataReport.getInstance().reportMainAdEnd(parameters, mADInfo.adId, adType + "", mADInfo.creativeId, mADInfo.creativeInfo, duration, mADInfo.interactive);
            } else {
                SinkLog.i(tag, "onADEnd sub");
            }
            // End tracking URLs are hit only for a positive duration, so an ad ending at 0 reaches
            // no end URL.
            if (duration > 0) {
                if (mADInfo.endReportUrls != null) {
                    for (String url : mADInfo.endReportUrls) {
                        ADRequest.reportEndAD(context, mADInfo, url, duration);
                    }
                }
            }
        }
    }

    public static void reportToast(Context context, ADInfo mADInfo) {
        SinkLog.i(tag, "reportToast");
        // Both a null and an empty toast URL list return before any request.
        if (mADInfo.toastReportUrls == null || mADInfo.toastReportUrls.isEmpty()) {
            return;
        }
        for (String url : mADInfo.toastReportUrls) {
            ADRequest.reportToast(context, url, mADInfo.creativeId, mADInfo.adId);
        }
    }
}
