/*
 * Hosts one full-size translucent SurfaceView and acts as its SurfaceHolder callback, leaving the
 * drawing to the session's surfaceViewShowCallback. Two conditions gate the show request:
 * surfaceReady and a stored playInfo2. Whichever of surfaceCreated or applyPlayInfo arrives second
 * calls tryShowImage. dismissView sends the matching dismiss request with the same key, flag and
 * url. Rotation and scaling are refused, and showImageSuccess and showImageFailed only map to the
 * load listener's onStart and onStop.
 */
package com.hpplay.sdk.sink.business.player;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Draws nothing itself. Once both the surface and the play info are ready, it asks the host
 * callback to draw the photo.
 */
public class PhotoSurfaceView extends PhotoView implements SurfaceHolder.Callback {
    private final String logTag = "PhotoSurfaceView";
    private Context context;
    private Session session;
    private SurfaceView surfaceView;
    /**
     * True only between surfaceCreated and surfaceDestroyed.
     */
    private boolean surfaceReady = false;
    /**
     * Kept apart from the base playInfo because the surface may be created before or after
     * applyPlayInfo.
     */
    private OutParameters playInfo2;

    public PhotoSurfaceView(Context context) {
        super(context);
    }

    @Override
    public void initView(Context context) {
        // The show callback is read from the session at each request, so a callback set after
        // initView still takes effect.
        session = Session.getInstance();
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        surfaceView.getHolder().addCallback(this);
        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(surfaceView, lp2);
    }

    @Override
    public void applyPlayInfo(OutParameters info) {
        SinkLog.i(logTag, "loadImageView " + surfaceReady);
        // Stored before the check so that, when the surface is not ready yet, surfaceCreated can
        // send it later; a newer info replaces an older one.
        playInfo2 = info;
        if (surfaceReady) {
            tryShowImage();
        }
    }

    @Override
    public int rotate(int direction, long time) {
        // -1 marks rotation as unsupported for this view, and currentRotation always reports 0.
        return -1;
    }

    @Override
    public int currentRotation() {
        return 0;
    }

    @Override
    public int scale(float percent) {
        return -1;
    }

    private void tryShowImage() {
        // castType 2 (a cached local file) sends false; everything else sends true. This needs
        // playInfo2 to be set first.
        if (session.surfaceViewShowCallback != null) {
            if (playInfo2.castType == 2) {
                session.surfaceViewShowCallback.onShowSurfaceView(playInfo2.getKey(), false, playInfo2.url);
            } else {
                session.surfaceViewShowCallback.onShowSurfaceView(playInfo2.getKey(), true, playInfo2.url);
            }
        }
    }


    @Override
    public void showImage() {
    }

    @Override
    public void showErrorTip() {

    }

    @Override
    public void dismissView() {

        // Reads playInfo2 without a null check, so whenever the callback is set, applyPlayInfo
        // must have run before this.
        if (session.surfaceViewShowCallback != null) {
            if (playInfo2.castType == 2) {
                session.surfaceViewShowCallback.onDismissSurfaceView(playInfo2.getKey(), false, playInfo2.url);
            } else {
                session.surfaceViewShowCallback.onDismissSurfaceView(playInfo2.getKey(), true, playInfo2.url);
            }
        }
    }


    @Override
    public void showLocalPhoto(String path) {

    }

    @Override
    public void showNetPhoto(String url) {

    }

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        return super.handleKeyEvent(event);
    }

    @Override
    public void showImageSuccess(String path) {
        if (loadListener != null) {
            loadListener.onStart();
        }
    }

    @Override
    public void showImageFailed(String path) {
        if (loadListener != null) {
            loadListener.onStop();
        }
    }

    /**
     * surface 被创建时调用
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // If applyPlayInfo came first, the request is sent now; otherwise applyPlayInfo sends it
        // when it arrives.
        surfaceReady = true;
        if (playInfo2 != null) {
            tryShowImage();
        }
    }

    /**
     * surface 改变时调用
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * surface 被销毁时调用
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // From here on, applyPlayInfo only stores the info until the next surfaceCreated.
        surfaceReady = false;
    }
}
