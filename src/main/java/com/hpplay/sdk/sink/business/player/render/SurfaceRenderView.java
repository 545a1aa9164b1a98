/*
 * Provides a SurfaceView-backed render target for the player. It can route output through a GL
 * renderer that can capture frames. SurfaceHolder callbacks record the holder, flip the ready flag
 * and forward creation and destruction to the render listener. The player's output surface is
 * chosen lazily on the first getSurface call, and the choice is then kept. Snapshot start and end
 * events go to the session's snapshot listener unless the content is an ad. Release stops the GL
 * renderer and sends the end event.
 */
package com.hpplay.sdk.sink.business.player.render;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.hpplay.sdk.sink.api.ISnapShotListener;
import com.hpplay.sdk.sink.business.player.CaptureHelper;
import com.hpplay.sdk.sink.business.widget.ClipSurfaceView;
import com.hpplay.sdk.sink.player.CaptureFrameCallback;
import com.hpplay.sdk.sink.player.PlayerSelector;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class SurfaceRenderView extends RenderSurface implements IRenderSurface {
    private static final String TAG = "LBSurfaceView";

    /**
     * True between surfaceCreated and surfaceDestroyed.
     */
    boolean ready = false;

    int rotation = 0;

    SurfaceHolder surfaceHolder;

    private SurfaceView surfaceView;

    private Surface surface;

    RenderListener renderListener;

    com.hpplay.sdk.sink.player.GlSurfaceRenderer mediaPlayer;

    private boolean usingDecoder = false;

    /**
     * Tracks the renderer for snapshots and playback position.
     */
    CaptureHelper playInfo;

    private Context context;

    OutParameters outParameters;

    /**
     * 0 when frames are captured for the frame dispatcher, 1 otherwise; it stays 0 until
     * chooseSurface takes the decoder path.
     */
    private int decoderMode;

    private ISnapShotListener snapShotListener;

    public SurfaceRenderView(Context context, OutParameters parameters) {
        super(context, parameters);
        rotation = Preference.getInstance().getRotation();

        this.context = context;
        this.outParameters = parameters;
        // Box type 5 gets the ClipSurfaceView subclass; every other type uses a plain SurfaceView.
        if (Preference.getInstance().getBoxType() == 5) {
            surfaceView = new ClipSurfaceView(context);
        } else {
            surfaceView = new SurfaceView(context);
        }
        // Media-overlay Z order places this surface above other SurfaceViews in the window.
        surfaceView.setZOrderMediaOverlay(true);
        // surfaceCallback is declared below, but field initializers run before the constructor
        // body, so it is already set here.
        surfaceView.getHolder().addCallback(surfaceCallback);

        mediaPlayer = new com.hpplay.sdk.sink.player.GlSurfaceRenderer();

        snapShotListener = Session.getInstance().snapShotListener;
        playInfo = new CaptureHelper();
        playInfo.setRenderer(mediaPlayer);
    }


    /**
     * Stores the holder before notifying, because the listener's surfaceCreated opens the video
     * and getSurface then reads surfaceHolder.
     */
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            SinkLog.i(TAG, "surfaceCreated");
            surfaceHolder = holder;
            ready = true;
            if (renderListener != null) {
                renderListener.surfaceCreated(SurfaceRenderView.this);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            SinkLog.i(TAG, "surfaceChanged");
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            SinkLog.i(TAG, "surfaceDestroyed");
            surfaceHolder = holder;
            ready = false;
            if (renderListener != null) {
                renderListener.surfaceDestroyed(SurfaceRenderView.this);
            }
        }
    };

    /**
     * Needs surfaceHolder to be set, so call it only after surfaceCreated has fired. The decoder
     * path is used when PlayerSelector allows the GL surface. It captures frames only if a session
     * frame callback exists, the decoder type is 1001 and the cast type is 2.
     */
    private void chooseSurface(int protocol) {
        Surface hdSurface = surfaceHolder.getSurface();
        if (PlayerSelector.isDecoderGLSurface(context, protocol, outParameters.protocol)) {
            if (Session.getInstance().frameCallback != null && Preference.getInstance().getDecoderType() == 1001 && outParameters.castType == 2) {
                decoderMode = 0;
                mediaPlayer.setCaptureListener(frameCallback);
            } else {
                decoderMode = 1;
            }
            // usingDecoder is set before start, so it stays true even when start returns null and
            // the holder's surface is used.
            usingDecoder = true;
            // start returns the surface the player should draw into, or null; on null the holder's
            // own surface is used directly.
            Surface surfaceCreateT = mediaPlayer.start(hdSurface, decoderMode);
            if (surfaceCreateT != null) {
                SinkLog.i(TAG, "player use DecoderGLSurface");
                surface = surfaceCreateT;
            } else {
                SinkLog.i(TAG, "player use SurfaceView");
                surface = surfaceHolder.getSurface();
            }
        } else {
            usingDecoder = false;
            SinkLog.i(TAG, "player use SurfaceView");
            surface = surfaceHolder.getSurface();
        }
    }

    @Override
    public View getView() {
        return surfaceView;
    }

    @Override
    public Surface getSurface(int protocol) {
        // The surface is cached after the first choice, so the protocol argument of later calls
        // does not change it.
        if (surface == null) {
            chooseSurface(protocol);
        }
        return surface;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    public void resizeSurface(ViewGroup.LayoutParams params) {
        // Only the decoder path resizes, and the GL renderer and the capture helper are given the
        // same width and height.
        if (usingDecoder && mediaPlayer != null) {
            mediaPlayer.setSize(params.width, params.height);
            playInfo.setSize(params.width, params.height); // what a snapshot captures
        }
    }

    @Override
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        // Stopping the renderer comes before the end notification.
        snapShotEnd();
    }

    public void snapShotStart() {
        // Ads never produce snapshot events.
        if (!outParameters.isAD) {
            if (snapShotListener != null) {
                snapShotListener.onSnapShot(1, null);
            }
        }
    }

    /**
     * Returns -1 unless decoder mode 1 is active, in which case the capture helper supplies the
     * position.
     */
    public int getPlayPosition() {
        int position = -1;
        if (decoderMode == 1 && playInfo != null) {
            position = playInfo.getPosition();
        }
        return position;
    }

    public void snapShotEnd() {
        // The null check also covers a call before outParameters is assigned.
        if (outParameters != null && !outParameters.isAD) {
            if (snapShotListener != null) {
                snapShotListener.onSnapShot(2, null);
            }
        }
    }

    @Override
    public void setRenderListener(RenderListener renderListener) {
        this.renderListener = renderListener;
    }

    /**
     * Initialized with the other field initializers, before the constructor body runs.
     */
    private CaptureFrameCallback frameCallback = new SurfaceFrameCallback(this);
}
