/*
 * Adapts an ADProcessor to the IADControl interface for a player hosted outside the SDK. config
 * stores a context, a container and the cast info looked up in Session by key. loadAD and the
 * other load methods then ask the processor to load the video patch, pause, back and scene ads
 * into that container. Every load first passes checkContainer, and a refused or failed load is
 * reported to the status callback as onStop with ad type -1 and the ad position (1, 2, 3 or 7).
 * The processor reports back through the ADCallback methods, which turn load and end events into
 * onStart and onStop beans. config must run before any load, and after release every method
 * becomes a logged no-op because adBridge is null.
 */
package com.hpplay.sdk.sink.middleware;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.ad.ADBean;
import com.hpplay.sdk.sink.ad.IADControl;
import com.hpplay.sdk.sink.ad.IADStatusCallback;
import com.hpplay.sdk.sink.business.UiSession;
import com.hpplay.sdk.sink.business.ads.bridge.ADCallback;
import com.hpplay.sdk.sink.business.ads.bridge.ADProcessor;
import com.hpplay.sdk.sink.business.ads.bridge.BackADProcess;
import com.hpplay.sdk.sink.business.ads.bridge.ProcessDataReport;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class OutsideADProcessor implements IADControl, ADCallback {
    private final String TAG = "AD_OutsideADProcessor";

    private ADProcessor adBridge;//处理广告核心类

    private OutParameters playInfo;//外部传入的key对应的castInfo

    private IADStatusCallback adStatusCallback;//广告状态回调

    private Context context;//广告上下文
    private RelativeLayout container;//广告容器

    /**
     * Set only by loadSceneAD from its result; it gates onSceneProgress, so progress updates reach
     * the processor only after a scene ad has actually loaded.
     */
    private boolean sceneADLoaded = false;


    /**
     * Registers itself as the processor's callback, so the onADLoad, onADStart and onADEnd methods
     * below receive its events.
     */
    public OutsideADProcessor() {
        SinkLog.i(TAG, "OutsideADProcessor " + this);
        adBridge = new ADProcessor();
        adBridge.setCallback(this);
    }


    /**
     * Entry load used by loadAD. On success it marks the cast key handled in the session status
     * helper; checkContainer has already required playInfo to be non-null, so getKey is never
     * called on null. On failure the callback gets onStop for position 1.
     */
    public boolean loadVideoPatchAD() {
        boolean result = false;
        if (checkContainer()) {
            result = adBridge.loadVideoPatchAD(context, container, playInfo);
        }
        SinkLog.i(TAG, "loadVideoPatchAD " + result + " this:" + this);
        if (!result) {
            callbackNoneAD(1);
        } else {
            Session.getInstance().getStatusHelper().markCastHandled(playInfo.getKey());
        }
        return result;
    }

    public boolean loadPauseAD() {
        boolean result = false;
        if (checkContainer()) {
            result = adBridge.loadPauseAD(context, container, playInfo);
        }
        SinkLog.i(TAG, "loadPauseAD " + result + " this:" + this);
        if (!result) {
            callbackNoneAD(2);
        }
        return result;
    }

    /**
     * Show and dismiss only forward to the processor and skip checkContainer, so they forward even
     * if config never supplied valid inputs, as long as release has not run.
     */
    public void showPauseAD() {
        if (adBridge == null) {
            SinkLog.w(TAG, "showPauseAD ignore, already released " + this);
            return;
        }
        adBridge.showPauseAD();
    }

    public void dismissPauseAD() {
        if (adBridge == null) {
            SinkLog.w(TAG, "dismissPauseAD ignore, already released " + this);
            return;
        }
        adBridge.dismissPauseAD();
    }

    public boolean loadBackAD() {
        boolean result = false;
        if (checkContainer()) {
            result = adBridge.loadBackAD(context, container, playInfo);
        }
        SinkLog.i(TAG, "loadBackAD " + result + " this:" + this);
        if (!result) {
            callbackNoneAD(3);
        }
        return result;
    }

    public void showBackAD() {
        if (adBridge == null) {
            SinkLog.w(TAG, "showBackAD ignore, already released " + this);
            return;
        }
        adBridge.showBackAD();
    }

    public void dismissBackAD() {
        if (adBridge == null) {
            SinkLog.w(TAG, "dismissBackAD ignore, already released " + this);
            return;
        }
        adBridge.dismissBackAD();
    }

    /**
     * Same pattern with position 7. sceneADLoaded follows each result, so a failed reload after an
     * earlier success turns scene progress updates off again.
     */
    public boolean loadSceneAD() {
        boolean result = false;
        if (checkContainer()) {
            result = adBridge.loadSceneAD(context, container, playInfo);
        }
        SinkLog.i(TAG, "loadSceneAD " + result + " this:" + this);
        if (!result) {
            callbackNoneAD(7);
        }
        if (result) {
            sceneADLoaded = true;
        } else {
            sceneADLoaded = false;
        }
        return result;
    }

    public void onSceneProgress(int progress) {
        if (sceneADLoaded && checkContainer()) {
            adBridge.updateSceneAD(progress);
        }
    }

    /**
     * Reports that no ad will play at the given position by sending onStop with ad type -1;
     * without a status callback only the warning is logged.
     */
    private void callbackNoneAD(int adPos) {
        SinkLog.w(TAG, "callbackNoneAD status callback:" + adStatusCallback + " this:" + this);
        if (adStatusCallback != null) {
            ADBean start = buildADBean(-1, adPos);
            adStatusCallback.onStop(start);
        }
    }

    /**
     * Shared precondition of every load and of scene progress. It returns false after release,
     * when config did not supply cast info, context or container (an unknown key leaves playInfo
     * null), or when the cloud config requires the inner ad player. In each of these cases the
     * loads here are skipped and report no ad.
     */
    private boolean checkContainer() {
        boolean result = false;
        if (adBridge == null) {
            SinkLog.w(TAG, "checkContainer invalid ad processor, already released " + this);
        } else if (playInfo == null || context == null || container == null) {
            SinkLog.w(TAG, "checkContainer invalid input context:" + context + " container:" + container);
        } else if (Session.getInstance().getCloudConfig().isInnerADPlayerRequired()) {
            SinkLog.w(TAG, "checkContainer should play ad with acme's player");
        } else {
            result = true;
        }
        return result;
    }
    // 以上加载广告相关方法===========================>

    /**
     * 根据key获取对应的投屏信息
     */
    private OutParameters getPlayInfo(String key) {
        // Returns null when the key is not in Session.outParameters; config stores that null, so
        // every later checkContainer fails.
        OutParameters castInfo = Session.getInstance().outParameters.get(key);
        if (castInfo == null) {
            SinkLog.w(TAG, "getPlayInfo can not find valid playInfo, key: " + key + " this:" + this);
        }
        return castInfo;
    }


    @Override
    public void config(String key, Context mContext, RelativeLayout mRelativeLayout) {
        // Invalid input leaves the previous context, container and playInfo untouched, so an
        // earlier successful config stays in effect.
        if (TextUtils.isEmpty(key) || mContext == null || mRelativeLayout == null) {
            SinkLog.w(TAG, "config invalid input key: " + key + " context: " + mContext + "  container:" + mRelativeLayout);
        } else {
            SinkLog.i(TAG, "config " + this);
            this.context = mContext;
            this.container = mRelativeLayout;
            this.playInfo = getPlayInfo(key);
        }
    }

    @Override
    public void setADStatusCallback(IADStatusCallback adStatusCallback) {
        SinkLog.i(TAG, "setADStatusCallback  statusCallback:" + adStatusCallback + "  this:" + this);
        this.adStatusCallback = adStatusCallback;
    }

    /**
     * 广告的入口方法
     */
    @Override
    public void loadAD() {
        SinkLog.i(TAG, "loadAD " + this);
        //开始加载贴片广告
        loadVideoPatchAD();
    }

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        // Returns true only when the processor consumes the event; after release every key is
        // reported as unhandled.
        boolean result = false;
        if (adBridge == null) {
            SinkLog.w(TAG, "handleKeyEvent invalid ad processor, already released, " + this);
        } else {
            SinkLog.i(TAG, "handleKeyEvent " + event.getKeyCode() + " " + event.getAction());
            if (adBridge.handleKeyEvent(event)) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public void release() {
        SinkLog.i(TAG, "release " + this);

        // Releases all ads and drops the callback, so processor events arriving later produce no
        // callbacks; a second release only logs.
        if (adBridge == null) {
            SinkLog.w(TAG, "release ignore, already released " + this);
        } else {
            adBridge.releaseAll();
            adStatusCallback = null;
            adBridge = null;
        }
    }


    @Override
    public void onADLoad(ProcessDataReport report, int adType) {
        SinkLog.w(TAG, "onADLoad status callback: " + adStatusCallback + " this:" + this);
        // Nothing happens without a status callback, including the pause below. Only ad types 1000
        // and 1001 produce onStart; other types are logged and dropped.
        if (adStatusCallback != null) {
            if (adType == 1000 || adType == 1001) {
                int adPos = report.getADPosition();
                // For position 3 with type 1000, playback is paused before onStart: the reverse
                // control is paused with false as its argument, and the session's active control
                // is paused for the stored key.
                if (adPos == 3 && adType == 1000) {//返回广告的视频，先暂停播放器
                    SinkLog.i(TAG, "onADLoad will show back ad,pause player here");
                    Session instance = Session.getInstance();
                    if (instance.getReverseControl() != null) {
                        instance.getReverseControl().pause(false);
                    } else {
                        SinkLog.w(TAG, "onADLoad invalid ExternalReverseControl");
                    }
                    if (playInfo != null) {
                        instance.protocolParams.activeControl.pause(playInfo.getKey());
                    } else {
                        SinkLog.w(TAG, "onADLoad invalid playInfo");
                    }
                }
                ADBean adBean = buildADBean(adType, adPos);
                adStatusCallback.onStart(adBean);
            } else {
                SinkLog.w(TAG, "onADLoad invalid ad type " + adType + "  " + this);
            }
        }
    }

    @Override
    public void onADStart(ProcessDataReport report, int adType) {
        SinkLog.w(TAG, "onADStart status callback: " + adStatusCallback + " this:" + this);
    }

    @Override
    public void onADEnd(ProcessDataReport report, int adType) {
        SinkLog.w(TAG, "onADEnd status callback: " + adStatusCallback + " this:" + this);
        // Type 1001 leaves the UI session shown and every other type dismisses it. A back ad
        // report adds its dismiss reason to the bean before onStop.
        if (adStatusCallback != null) {
            if (adType != 1001) {
                UiSession.getInstance().dismiss();
            }
            ADBean adBean = buildADBean(adType, report.getADPosition());
            if (report instanceof BackADProcess) {
                adBean.dismiss = ((BackADProcess) report).getDismissReason();
            }
            adStatusCallback.onStop(adBean);
        }
    }

    private ADBean buildADBean(int adType, int adPos) {
        ADBean bean = new ADBean(adType);
        bean.adPos = adPos;
        return bean;
    }
}
