/*
 * Creates one ad process per kind when its load method passes its checks (cast type, mime type,
 * the cloud ad switch, or the session's request limiter), hands it the stored callback, then
 * starts it or sends its request. Show, dismiss, size and key calls reach only processes that a
 * load has created. A later load of the same kind replaces the held reference. As a
 * PositionChangeListener, it passes each position to the scene ad, and releaseAll releases every
 * kind it holds.
 */
package com.hpplay.sdk.sink.business.ads.bridge;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.bean.ADBean;
import com.hpplay.sdk.sink.business.PositionChangeListener;
import com.hpplay.sdk.sink.business.ads.electronic.ElectronicADControl;
import com.hpplay.sdk.sink.business.ads.electronic.ElectronicADProcess;
import com.hpplay.sdk.sink.business.ads.electronic.ElectronicProcessor;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Owns one process per ad kind, hands each the shared callback, and routes key events and position
 * changes to them.
 */
public class ADProcessor implements PositionChangeListener {
    private final String tag = "AD_ADProcessor";
    private ADCallback callback;

    /**
     * Each of these stays null until its load method passes its checks, which is why every show,
     * dismiss, size and key method tests for null first.
     */
    private ProcessVideoPatchAD videoPatchAD;
    private MirrorADProcess mirrorAD;
    private PauseADProcess pauseAD;
    private BackADProcess backAD;
    private ProcessSceneAD sceneAD;
    private ElectronicADProcess electronicAD;

    public ADProcessor() {
    }

    /**
     * With inside handling, the session's request limiter can block the patch ad. Without it, the
     * ad always loads, even when ads are disabled in the cloud config.
     */
    public boolean loadVideoPatchAD(Context context, RelativeLayout adContainer, OutParameters out) {
        boolean canLoadAD = true;
        // canRequestAD is evaluated only when handleInside is true, because && stops at the first
        // false operand; with handleInside false the limiter is never consulted.
        if (out.handleInside && !Session.getInstance().getVideoPatchRequest().canRequestAD(out)) {
            canLoadAD = false;
        } else {
            videoPatchAD = new ProcessVideoPatchAD(context, adContainer);
            // The callback is attached before start, so the process already holds it when it
            // starts.
            videoPatchAD.setCallback(callback);
            videoPatchAD.start(out);
        }
        SinkLog.i(tag, "loadVideoPatchAD canLoadAD: " + canLoadAD);
        return canLoadAD;
    }

    public ProcessVideoPatchAD getVideoPatchAd() {
        return videoPatchAD;
    }

    public void pauseVideoPatchAD() {
        if (videoPatchAD != null) {
            videoPatchAD.pause();
        }
    }

    /**
     * Loads only for mirror casts (castType 2) with mimeType 102, and only when ads are enabled.
     */
    public boolean loadMirrorAD(Context context, RelativeLayout adContainer, OutParameters out) {
        SinkLog.i(tag, "loadMirrorAD");
        boolean canLoadAD = false;
        // Example: castType 2, mimeType 102 and ads enabled load the ad and return true; castType
        // 1 returns false and leaves any earlier mirrorAD in place.
        if (out.castType == 2 && out.mimeType == 102 && Session.getInstance().getCloudConfig().isADEnabled()) {
            canLoadAD = true;
            mirrorAD = new MirrorADProcess(context, adContainer);
            mirrorAD.setCallback(callback);
            mirrorAD.start(out);
        }
        SinkLog.i(tag, "loadMirrorAD canLoadAD: " + canLoadAD);
        return canLoadAD;
    }

    public void showMirrorAD(int videoWidth, int videoHeight) {
        if (mirrorAD != null) {
            SinkLog.i(tag, "showMirrorAD");
            // Showing here only fits the mirror ad to the video's width and height; before a
            // successful loadMirrorAD it does nothing.
            mirrorAD.adjustToVideoSize(videoWidth, videoHeight);
        }
    }

    public void onVideoSizeChanged(int videoWidth, int videoHeight) {
        // A video size change takes the same path as showMirrorAD, so the mirror ad is refitted
        // each time the size changes.
        showMirrorAD(videoWidth, videoHeight);
    }

    public MirrorADProcess getMirrorAD() {
        return mirrorAD;
    }

    /**
     * Returns the same object as getMirrorAD.
     */
    public MirrorADProcess getAdPlayer() {
        return mirrorAD;
    }

    /**
     * Loads only for castType 1 with mimeType 102, and only when ads are enabled.
     */
    public boolean loadPauseAD(Context context, RelativeLayout adContainer, OutParameters out) {
        boolean canLoadAD = true;
        SinkLog.i(tag, "loadPauseAD");
        // Example: castType 1 with mimeType 102 loads when ads are enabled; castType 2 or mimeType
        // 103 returns false and creates nothing.
        if (out.castType != 1 || out.mimeType != 102 || !Session.getInstance().getCloudConfig().isADEnabled()) {
            canLoadAD = false;
        } else {
            pauseAD = new PauseADProcess(context, adContainer);
            pauseAD.setCallback(callback);
            pauseAD.start(out);
        }
        SinkLog.i(tag, "loadPauseAD canLoadAD: " + canLoadAD);
        return canLoadAD;
    }

    public void showPauseAD() {
        if (pauseAD != null) {
            SinkLog.i(tag, "showPauseAD");
            pauseAD.showAD();
        }
    }

    public boolean isPauseADShowing() {
        // False when no pause ad was loaded.
        return pauseAD != null ? pauseAD.isShowing() : false;
    }

    public void dismissPauseAD() {
        // Dismissal goes ahead only while isShowing reports true; otherwise nothing happens.
        if (pauseAD != null && pauseAD.isShowing()) {
            SinkLog.i(tag, "dismissPauseAD");
            pauseAD.dismiss();
        }
    }

    /**
     * Every mime type except 103 may load a back ad when ads are enabled.
     */
    public boolean loadBackAD(Context context, RelativeLayout adContainer, OutParameters out) {
        boolean canLoadAD = true;
        // castType is not checked here, so mirror casts (castType 2) with mimeType 102 also load a
        // back ad when ads are enabled.
        if (out.mimeType == 103 || !Session.getInstance().getCloudConfig().isADEnabled()) {
            canLoadAD = false;
        } else {
            backAD = new BackADProcess(context, adContainer);
            backAD.setCallback(callback);
            backAD.start(out);
        }
        SinkLog.i(tag, "loadBackAD canLoadAD: " + canLoadAD);
        return canLoadAD;
    }

    public boolean prepareAd(Context context, RelativeLayout adContainer, OutParameters out) {
        // Has the same checks and result as loadBackAD.
        return loadBackAD(context, adContainer, out);
    }

    public void showBackAD() {
        if (backAD != null) {
            SinkLog.i(tag, "showBackAD");
            backAD.showAD();
        }
    }

    public boolean isBackADShowing() {
        return backAD != null ? backAD.isShowing() : false;
    }

    public void dismissBackAD() {
        if (backAD != null && backAD.isShowing()) {
            SinkLog.i(tag, "dismissBackAD");
            // Reason 0 marks a dismissal made by code, so the ad end callback resumes playback
            // instead of finishing the activity.
            backAD.setDismissReason(0);
            backAD.dismiss();
        }
    }

    /**
     * Scene ads follow player position through onChangePosition, so they need castType 1 and
     * mimeType 102.
     */
    public boolean loadSceneAD(Context context, RelativeLayout adContainer, OutParameters out) {
        boolean canLoadAD = true;
        // Example: mimeType 102, castType 1 and ads enabled load the ad; castType 2 returns false,
        // so positions sent later have no scene ad to reach.
        if (out.mimeType != 102 || out.castType != 1 || !Session.getInstance().getCloudConfig().isADEnabled()) {
            canLoadAD = false;
        } else {
            sceneAD = new ProcessSceneAD(context, adContainer);
            sceneAD.setCallback(callback);
            // Unlike the video patch, mirror, pause and back ads, the scene ad is not started
            // here; requestAD is called instead.
            sceneAD.requestAD(out);
        }
        SinkLog.i(tag, "loadSceneAD canLoadAD: " + canLoadAD);
        return canLoadAD;
    }


    public boolean playAd(Context context, RelativeLayout adContainer, OutParameters out) {
        // Only forwards to loadSceneAD, with its checks and result.
        return loadSceneAD(context, adContainer, out);
    }

    public void updateSceneAD(int position) {
        if (sceneAD != null) {
            // Positions that arrive before a scene ad is loaded, or after it is released, are
            // dropped.
            sceneAD.updateVideoPosition(position);
        }
    }


    //加载电子招牌广告的
    public boolean loadElectronicAD(Context context, RelativeLayout adContainer, OutParameters out, ADBean.DataBean mirrorElectronicADData) {
        boolean canLoadAD = false;
        // Only the cloud switch is checked here, with no cast type or mime type check; the extra
        // mirror data goes straight to requestAD.
        if (Session.getInstance().getCloudConfig().isADEnabled()) {
            canLoadAD = true;
            electronicAD = new ElectronicADProcess(context, adContainer);
            electronicAD.setCallback(callback);
            electronicAD.requestAD(out, mirrorElectronicADData);
        }
        SinkLog.i(tag, "loadElectronicAD canLoadAD: " + canLoadAD);
        return canLoadAD;
    }

    public ElectronicADProcess getElectronicAD() {
        return electronicAD;
    }

    public ElectronicProcessor getElectronicProcessor() {
        // Returns the same object as getElectronicAD, typed as ElectronicProcessor.
        return electronicAD;
    }

    public ElectronicADControl getElectronicControl() {
        // Null when no electronic ad is loaded; otherwise the process's own control.
        return electronicAD != null ? electronicAD.getElectronicControl() : null;
    }

    /**
     * Set this before any load call. Each process copies the callback when it is created, so
     * changing it later does not reach processes already running.
     */
    public void setCallback(ADCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onChangePosition(int position) {
        //刷新场景化广告
        updateSceneAD(position);
    }

    /**
     * Key events are tried in a fixed order: electronic, video patch, mirror, pause, then back.
     * The first process that consumes the event wins.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        // The electronic process is asked through handleKeyEvent, while the others use onKeyEvent;
        // the scene ad is never offered key events.
        if (electronicAD != null && electronicAD.handleKeyEvent(event)) {
            SinkLog.i(tag, "handleKeyEvent by ElectronicAD");
            return true;
        } else if (videoPatchAD != null && videoPatchAD.onKeyEvent(event)) {
            SinkLog.i(tag, "handleKeyEvent by VideoPatchAD");
            return true;
        } else if (mirrorAD != null && mirrorAD.onKeyEvent(event)) {
            SinkLog.i(tag, "handleKeyEvent by MirrorAD");
            return true;
        } else if (pauseAD != null && pauseAD.onKeyEvent(event)) {
            SinkLog.i(tag, "handleKeyEvent by PauseAD");
            return true;
        } else if (backAD != null && backAD.onKeyEvent(event)) {
            SinkLog.i(tag, "handleKeyEvent by BackAD");
            return true;
        }
        // False when no loaded process consumes the event, including when none is loaded.
        return false;
    }

    public void releaseAll() {
        // Every kind is released in turn; each release method checks for null, so kinds that were
        // never loaded are skipped.
        releaseVideoPatchAD();
        releaseMirrorAD();
        releasePauseAD();
        releaseBackAD();
        releaseSceneAD();
        releaseElectronicAD();
    }

    private void releaseVideoPatchAD() {
        SinkLog.i(tag, "releaseVideoPatchAD");
        if (videoPatchAD != null) {
            videoPatchAD.release();
            // Clearing the reference makes later show, dismiss and key calls for this kind do
            // nothing until the next load.
            videoPatchAD = null;
        }
    }

    /**
     * Unlike the other releases, this keeps the mirrorAD reference, so getMirrorAD and
     * showMirrorAD still reach the released process.
     */
    private void releaseMirrorAD() {
        if (mirrorAD != null) {
            mirrorAD.release();
        }
    }

    private void releasePauseAD() {
        if (pauseAD != null) {
            pauseAD.release();
            pauseAD = null;
        }
    }

    private void releaseBackAD() {
        if (backAD != null) {
            backAD.release();
            backAD = null;
        }
    }

    private void releaseSceneAD() {
        if (sceneAD != null) {
            sceneAD.release();
            sceneAD = null;
        }
    }

    /**
     * Public, unlike the other release methods, so the electronic ad can be released on its own
     * while the other kinds stay loaded.
     */
    public void releaseElectronicAD() {
        SinkLog.i(tag, "releaseElectronicAD");
        if (electronicAD != null) {
            electronicAD.release();
            electronicAD = null;
        }
    }
}
