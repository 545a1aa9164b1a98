/*
 * Provides a TextureView-backed render target. The SurfaceTexture listener tracks the current
 * texture and a ready flag. Each getSurface call wraps the texture in a new Surface, or returns
 * null before the texture is available. setMirrorDisplay flips the view horizontally through a
 * transform matrix or resets it.
 */
package com.hpplay.sdk.sink.business.player.render;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;

import com.hpplay.sdk.sink.business.widget.ClipTextureView;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class TextureRenderView extends RenderSurface {
    private static final String TAG = "LBTextureView";

    /**
     * True from onSurfaceTextureAvailable until onSurfaceTextureDestroyed.
     */
    boolean ready = false;

    SurfaceTexture surfaceTexture;

    private TextureView textureView;


    public TextureRenderView(Context context, OutParameters parameters) {
        // The context must be an Activity, or the cast throws ClassCastException. The window is
        // switched to hardware acceleration, which TextureView needs in order to draw.
        super(context, parameters);
        ((Activity)context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        textureView = new ClipTextureView(context);
        textureView.setSurfaceTextureListener(textureListener);
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    private TextureView.SurfaceTextureListener textureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            SinkLog.i(TAG, "onSurfaceTextureAvailable: width/height " + width + "/" + height);
            surfaceTexture = surface;
            ready = true;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            SinkLog.i(TAG, "onSurfaceTextureSizeChanged: width/height " + width + "/" + height);
            surfaceTexture = surface;
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            SinkLog.i(TAG, "onSurfaceTextureDestroyed");
            surfaceTexture = null;
            ready = false;
            // Returning true lets the TextureView release the SurfaceTexture on destruction.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            surfaceTexture = surface;
        }
    };

    /**
     * The protocol argument is not used here.
     */
    @Override
    public Surface getSurface(int protocol) {
        if (surfaceTexture == null) {
            return null;
        }
        // A new Surface is created on every call, wrapping the same texture.
        return new Surface(surfaceTexture);
    }

    @Override
    public View getView() {
        return textureView;
    }

    @Override
    public void release() {

    }

    /**
     * Reports the view's rotation property in degrees.
     */
    public float getVideoRotation() {
        return textureView.getRotation();
    }

    public void setMirrorDisplay(boolean needMirror, int rotation, int mirror) {
        if (textureView != null) {
            Matrix matrix = new Matrix();
            // Scales x by -1 about the point (rotation/2, mirror), mirroring left to right. For
            // example, rotation=1920 and mirror=1080 flip about x=960, and integer division drops
            // any remainder.
            if (needMirror) {
                SinkLog.i(TAG, "setMirrorDisplay width:" + rotation + ", height:" + mirror);
                matrix.reset();
                matrix.setScale(-1,1,rotation/2,mirror);
            } else {
                SinkLog.i(TAG, "setMirrorDisplay mirrorReset");
                // Without mirroring the identity matrix clears any earlier flip.
                matrix.reset();
            }
            textureView.setTransform(matrix);
        }
    }
}
