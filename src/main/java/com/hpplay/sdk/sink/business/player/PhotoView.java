/*
 * Shows one cast photo and reports its load result and cast state. setPlayInfo stores the info,
 * lets the subclass apply it, asks the control client for the cast, and then has the subclass load
 * a local or network photo. The constructor registers this view as its own load listener, so the
 * subclass's load callbacks land in onStart on success or onStop on failure. Those callbacks
 * update loadState, cloud reports and the cast state listener. release and releaseAndStop end the
 * flow and the reporting that setPlayInfo began.
 */
package com.hpplay.sdk.sink.business.player;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.hpplay.sdk.sink.business.UiSession;
import com.hpplay.sdk.sink.business.view.PhotoSaveTipView;
import com.hpplay.sdk.sink.cloud.CastDataReport;
import com.hpplay.sdk.sink.feature.ISurfaceViewActiveControl;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.PhotoFileSaver;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;

public abstract class PhotoView extends FrameLayout implements PlayerStateListener, ISurfaceViewActiveControl {
    private final String logTag = "PhotoView";
    protected OutParameters playInfo;
    protected PlayerStateListener loadListener;
    private Context context;
    /**
     * Set true only by reportLoadSuccess and reset at each new load. A later failure is then not
     * reported as a data failure.
     */
    private boolean loaded = false;
    /**
     * Cleared by requestCastControl for each new photo and set by startPhotoByCastControl.
     */
    private boolean castStarted = false;
    private BridgeContext castController;
    /**
     * Holds 1 while loading, 3 after success, -1 after failure, and 0 initially and after release.
     */
    private int loadState;
    private long position = 0;

    public PhotoView(Context context) {
        super(context);
        castController = Session.getInstance().protocolParams;
        loadState = 0;
        this.context = context;
        initView(context);
        // Subclass load results reach onStart/onStop through this listener unless setLoadListener
        // replaces it.
        setLoadListener(this);
    }

    public abstract void initView(Context context);

    public void setLoadListener(PlayerStateListener loadListener) {
        this.loadListener = loadListener;
    }

    public void setPlayInfo(OutParameters info) {
        // A null info is logged and ignored, and any earlier playInfo stays in place.
        if (info == null) {
            SinkLog.w(logTag, "setPlayInfo invalid");
            return;
        }
        this.playInfo = info;
        applyPlayInfo(info);
        // Runs before loading so castStarted is reset and a start from the previous photo cannot
        // count for this one.
        requestCastControl(info);
        // castType 2 treats url as a local path for showLocalPhoto; any other type loads it over
        // the network.
        if (info.castType == 2) {
            showCachePhoto(info.url);
        } else {
            showUrlPhoto(info.url);
        }
    }

    public abstract void applyPlayInfo(OutParameters info);

    /**
     * Control the image rotate
     *
     * @param direction         1 or 2, other values are ignored
     * @param animationDuration The rotate animation duration
     * @return result code, 0 is success, -1 is fail
     */
    public abstract int rotate(int direction, long animationDuration);

    /**
     * return the widget rotation degree
     *
     * @return the current degree
     */
    public abstract int currentRotation();

    /**
     * Scale the image
     *
     * @param scalePercent scale factor
     * @return result code, 0 is success, -1 is fail
     */
    public abstract int scale(float scalePercent);

    public void downloadPhoto() {
        SinkLog.i(logTag, "downloadPhoto");
        // Needs setPlayInfo to have stored info first, because playInfo.url is read without a null
        // check.
        PhotoFileSaver.getInstance().downloadPhoto(playInfo.url, this);
    }

    /**
     * method of PlayerStateListener
     */
    @Override
    public void onStart() {
        SinkLog.i(logTag, "onLoadSuccess ");
        reportLoadSuccess();
        // dismiss loading tip
        UiSession.getInstance().dismiss();
        // onStart calls showImage directly and does not wait for castStarted.
        loadState = 3;
        showImage();
        if (Session.getInstance().getCloudConfig().isPhotoSaveEnabled()) {
            // sEnabled is static and cleared after the first show, so the save tip appears only
            // once across all PhotoView instances until something sets it again.
            if (PhotoSaveTipView.sEnabled) {
                PhotoSaveTipView.getInstance(context).show(0, this);
                PhotoSaveTipView.sEnabled = false;
            }
        }
    }

    /**
     * method of PlayerStateListener
     */
    @Override
    public void onStop() {
        SinkLog.i(logTag, "onLoadFailed ");
        showLoadError();
        reportLoadFailed();
        // dismiss loading tip
        UiSession.getInstance().dismiss();
        // A failure sets -1 after the error tip and reports, so getLoadState reads -1 only once
        // handling is done.
        loadState = -1;
    }

    /**
     * show image by CastControl send start
     */
    public void startPhotoByCastControl() {
        SinkLog.i(logTag, "startPhotoByCastControl");
        castStarted = true;
        // The image is shown here only if the load has already finished; otherwise tryShowImage
        // just logs and returns.
        tryShowImage();
    }


    private void requestCastControl(OutParameters info) {
        SinkLog.i(logTag, "requestCastControl");
        castStarted = false;
        Session.getInstance().getControlClient().updateCastState(info, 0);
        Session.getInstance().getControlClient().requestCast(info);
    }

    private void showCachePhoto(String path) {
        SinkLog.i(logTag, "showCachePhoto");
        // The flow is started with playInfo.urlID, and release stops it with the same id.
        Session.getInstance().getCloudFlow().startFlow(playInfo.urlID, 0);
        loaded = false;
        loadState = 1;
        showLocalPhoto(path);
    }


    private void showUrlPhoto(String url) {
        Session.getInstance().getCloudFlow().startFlow(playInfo.urlID, 0);
        loadState = 1;
        loaded = false;
        showNetPhoto(url);
    }

    public abstract void showLocalPhoto(String path);

    public abstract void showNetPhoto(String url);

    private void tryShowImage() {
        // Needs both the load result and the cast start; if either is missing, it logs both flags
        // and does nothing.
        if (!loaded || !castStarted) {
            SinkLog.i(logTag, "showImageView r/c:" + loaded + "/" + castStarted);
            return;
        }
        SinkLog.i(logTag, "showImageView");
        // dismiss loading tip
        UiSession.getInstance().dismiss();
        showImage();
    }


    public abstract void showImage();

    private void showLoadError() {
        showErrorTip();
    }

    public abstract void showErrorTip();

    public abstract void dismissView();

    public int getLoadState() {
        return loadState;
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        SinkLog.i(logTag, "onConfigurationChanged");
    }

    public void onConfigChanged(boolean isLandscape, Configuration config) {
        
    }

    public boolean routeKeyEvent(KeyEvent event) {
        return handleKeyEvent(event);
    }

    public boolean handleKeyEvent(KeyEvent event) {
        if (!SinkUtils.isConfirmKey(event)) {
            return false;
        }
        int action = event.getAction();
        int mRepeateCount = event.getRepeatCount();
        // A repeat count of exactly 10 marks a long press, so one held key triggers a single
        // download rather than one per repeat.
        if (action == KeyEvent.ACTION_DOWN && mRepeateCount == 10) {
            SinkLog.i(logTag, "responseKeyEvent,long press center key");
            if (Session.getInstance().getCloudConfig().isPhotoSaveEnabled()) {
                downloadPhoto();
            }
        }
        // Always returns false, so the key event is never consumed here, even when a download
        // starts.
        return false;
    }

    /**
     * throw playSuccess event when image load success
     */
    private void reportLoadSuccess() {
        // Set before reporting, so a later onStop skips the failed-photo report.
        loaded = true;
        CastDataReport.reportPhotoSuccess(playInfo);
        // Only protocol 6 notifies the cast state listener of a start.
        if (playInfo != null && playInfo.protocol == 6 && castController.castStateListener != null) {
            castController.castStateListener.start(playInfo.getKey());
        }

    }

    /**
     * throw playFailed event when image load failed
     */
    private void reportLoadFailed() {
        // After a success only the data report is skipped; the stop notification below may still
        // be sent.
        if (loaded) {
            SinkLog.i(logTag, "reportFailed photo ignore, reason is reported success");
        } else {
            CastDataReport.reportPhotoFailed(playInfo);
        }
        // && binds tighter than ||, so the LEBODLNA user-agent check applies only to protocol 5;
        // protocol 6 always qualifies.
        if (playInfo != null && (playInfo.protocol == 6
                || playInfo.protocol == 5 && !TextUtils.isEmpty(playInfo.userAgent) && playInfo.userAgent.contains("LEBODLNA"))
                && castController.castStateListener != null) {
            castController.castStateListener.stop(playInfo.getKey(), false);
        }
    }


    /**
     * Does nothing without a key or a listener; isForce is passed through to the listener's stop.
     */
    private synchronized void sendStop(boolean isForce) {
        SinkLog.i(logTag, "sendStop forceStopConnect: " + isForce);
        if (playInfo != null && !TextUtils.isEmpty(playInfo.getKey())) {
            if (castController.castStateListener != null) {
                castController.castStateListener.stop(playInfo.getKey(), isForce);
            }
        }
    }


    public void releaseAndStop(boolean isForce) {
        SinkLog.i(logTag, "release " + isForce);
        // The stop is sent first, while playInfo still holds the key, and then the view is torn
        // down.
        sendStop(isForce);
        release();
    }

    public void release() {
        SinkLog.i(logTag, "release ");
        releaseSaveTip();
        dismissView();
        CastDataReport.reportPhotoEnd(playInfo);
        // Reads playInfo.urlID without a null check, so release must follow setPlayInfo.
        Session.getInstance().getCloudFlow().stopFlow(playInfo.urlID, 0);
        loadState = 0;
    }

    public void releaseSaveTip() {
        // Dismisses the shared tip, starts its hide animation, and releases the shared saver.
        PhotoSaveTipView.getInstance(context).dismiss();
        PhotoSaveTipView.getInstance(context).hideAnimated();
        PhotoFileSaver.getInstance().release();
    }
}
