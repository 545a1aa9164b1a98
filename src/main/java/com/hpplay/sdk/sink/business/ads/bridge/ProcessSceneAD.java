/*
 * Drives interactive-video ads that appear at marked points in the playback timeline. requestAD
 * posts the video url and session identity to the scene endpoint, and SceneRequestListener fills
 * scenesByTime with each ad slot, keyed by whole second. Each updateVideoPosition call maps the
 * playback position to a second. A slot at that second triggers an ADRequest whose
 * SceneVideoPositionListener caches the ad in adsByTime and calls showAD. A cached ad is shown
 * directly. shownSecond keeps the same second from being shown twice in a row, and release clears
 * both maps.
 */
package com.hpplay.sdk.sink.business.ads.bridge;

import android.content.Context;
import android.widget.RelativeLayout;

import com.hpplay.common2.asyncmanager.AsyncHttpParameter;
import com.hpplay.common2.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.bean.ADBean;
import com.hpplay.sdk.sink.bean.ADRequestBean;
import com.hpplay.sdk.sink.bean.ADSceneBean;
import com.hpplay.sdk.sink.bean.ADSceneRequestBean;
import com.hpplay.sdk.sink.business.ads.ADPresenter;
import com.hpplay.sdk.sink.business.ads.bean.ADInfo;
import com.hpplay.sdk.sink.business.ads.cloud.ADRequest;
import com.hpplay.sdk.sink.business.ads.controller.BaseADController;
import com.hpplay.sdk.sink.business.ads.controller.SceneADController;
import com.hpplay.sdk.sink.cloud.CloudUrls;
import com.hpplay.sdk.sink.config.SinkConfig;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 处理互动视频客户端广告
 */
public class ProcessSceneAD extends ProcessDataReport {
    private final String TAG = "AD_ProcessSceneAD";
    private final int adType = 7;
    private final int MILLIS_PER_SECOND = 1000;
    /**
     * Second whose ad was last shown, or -1 for none; it keeps repeated position updates within
     * one second from rebuilding the presenter.
     */
    private int shownSecond = -1;
    private ADPresenter dispatcher;
    private RelativeLayout container;
    private Context context;
    int currentPosition = 0;
    String sceneVid = "";
    /**
     * Keys are whole seconds, from each scene's bt divided by 1000 in SceneRequestListener; a
     * later scene in the same second replaces an earlier one.
     */
    Map<Integer, ADSceneBean.DataBean.ScenesBean> scenesByTime = new HashMap<>();//互动视频打点广告 预留广告场景
    /**
     * Filled by SceneVideoPositionListener with the first ad of each response, under the same
     * second key as scenesByTime, so a reached slot needs only one successful request.
     */
    Map<Integer, ADBean.DataBean> adsByTime = new HashMap<>();//广告数据
    private OutParameters parameters;

    public ProcessSceneAD(Context context, RelativeLayout container) {
        super(context);
        this.context = context;
        this.container = container;
    }

    /**
     * Requests the list of ad slots for the video in parameters; slots only start triggering ads
     * once the asynchronous response has filled scenesByTime.
     */
    public void requestAD(OutParameters parameters) {
        start(parameters, adType);
        this.parameters = parameters;
        Session session = Session.getInstance();
        // Without a Session there is no app or user identity for the request, so nothing is sent.
        if (session == null) {
            //原则上不会进入该if分支
            SinkLog.w(TAG, "requestAD null Session, never should be here");
            return;
        }
        ADSceneRequestBean requestBean = new ADSceneRequestBean();
        requestBean.url = this.parameters.url;
        requestBean.appid = session.appId;
        requestBean.tid = session.tid;
        requestBean.uid = session.getUid(context);
        requestBean.sdk_ver = SinkUtils.getSdkVersionString();
        if (SinkConfig.enableApkVersion) {
            requestBean.apk_ver = SinkUtils.getVersionCode(context) + "";
        }
        String json = requestBean.toJson().toString();
        AsyncHttpParameter params = new AsyncHttpParameter(CloudUrls.adSceneUrl, json);
        params.in.requestMethod = 1;
        SceneRequestListener listener = new SceneRequestListener(this);
        AsyncManager.getInstance().exeHttpTask(params, listener);
    }


    /**
     * 更新播放进度，命中打点时请求或显示广告
     *
     * @param millisecond 毫秒，1000=1s
     */
    public void updateVideoPosition(int millisecond) {
        currentPosition = millisecond;
        // Example: 12500 ms gives second 12; a negative position such as -1500 gives -1, which is
        // clamped to 0.
        int second = Math.max(millisecond / MILLIS_PER_SECOND, 0);
        // Leaving a second forgets that it was shown, so returning to it later shows its ad again.
        if (second != shownSecond) {
            shownSecond = -1;
        }
        // An ad already fetched for this second is shown directly, once, without a second request.
        ADBean.DataBean adBean = adsByTime.get(second);
        if (adBean != null) {
            if (second != shownSecond) {
                SinkLog.i(TAG, "updateVideoPosition already has this ad,just show");
                showAD(millisecond);
            }
            return;
        }
        ADSceneBean.DataBean.ScenesBean item = scenesByTime.get(second);
        if (item != null) {
            // Until the response has put this second's ad into adsByTime, each update that lands
            // on the slot builds a new request here.
            ADRequestBean requestBean = CreateUtils.createAdRequestBean(parameters, "7", 1);
            requestBean.sceneVid = sceneVid;
            requestBean.sceneSid = item.sid;
            // The second doubles as the request id, and the listener gets both the second (cache
            // key) and the exact millisecond (to compare against playback when the reply arrives).
            requestBean.requestId = second + "";
            SceneVideoPositionListener listener = new SceneVideoPositionListener(this, second, millisecond);
            ADRequest request = new ADRequest(context);
            request.setCallback(listener);
            request.requestAD(requestBean);
        }
    }


    final void showAD(int millisecond) {
        SinkLog.i(TAG, "showAD position: " + millisecond);
        // Looks up by whole second, so the 12500 ms passed by the listener finds the ad cached
        // under key 12.
        ADBean.DataBean effectiveBean = adsByTime.get(millisecond / MILLIS_PER_SECOND);
        if (effectiveBean == null) {
            SinkLog.w(TAG, "showAD ignore, can not find valid ad bean");
            return;
        }
        // The second is marked shown before the presenter is built, so a failed show below still
        // suppresses retries for the rest of this second.
        shownSecond = millisecond / MILLIS_PER_SECOND;
        // A new presenter is built on every call; the previous one is released before its
        // reference is replaced.
        if (dispatcher != null) {
            dispatcher.release();
        }
        dispatcher = new ADPresenter(context, container, this);
        dispatcher.setCallback(this);
        boolean hasAd = dispatcher.show(effectiveBean);
        if (!hasAd) {
            SinkLog.w(TAG, "showAD failed, maybe server data error");
        }
    }

    @Override
    public BaseADController createController(ADInfo info) {
        // Only adType 1000 with subType 1 gets a SceneADController; every other combination
        // returns null.
        if (info.adType == 1000) {
            switch (info.subType) {
                case 1:
                    return new SceneADController(context);
            }
        }
        return null;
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
        if (listener != null) {
            listener.onADStart(this, type);
        }
    }

    @Override
    public void onADEnd(BaseADController controller, int code) {
        super.onADEnd(controller, code);
        int type = controller.getType();
        if (listener != null) {
            listener.onADEnd(this, type);
        }
    }


    @Override
    public void onADPatch(BaseADController controller, int index) {

    }

    /**
     * Clears both maps and the shown marker, so slots from an earlier video no longer trigger
     * after a new requestAD.
     */
    public void release() {
        if (dispatcher != null) {
            dispatcher.release();
        }
        if (scenesByTime != null) {
            scenesByTime.clear();
        }
        if (adsByTime != null) {
            adsByTime.clear();
        }
        shownSecond = -1;
    }
}
