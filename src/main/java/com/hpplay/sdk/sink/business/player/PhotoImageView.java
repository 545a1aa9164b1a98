/*
 * Shows photos by stacking two full-size SizeImageView children and alternating between them, so a
 * new photo loads into the hidden child while the current one stays on screen. applyPlayInfo must
 * run first: it makes the hidden child activeImage and the other one idleImage. showLocalPhoto and
 * showNetPhoto then load into activeImage through ImageLoader, passing this view to the callback.
 * showImage reveals activeImage, hides idleImage and clears its bitmap. Rotation and scaling go to
 * one ImageAnimation and return 0, or -1 when it or playInfo is missing.
 */
package com.hpplay.sdk.sink.business.player;

import android.content.Context;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.hpplay.sdk.sink.business.widget.SizeImageView;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.animation.ImageAnimation;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoader;
import com.hpplay.sdk.sink.util.imageproxy.ImageRequest;

import java.io.File;

/**
 * Shows photos with two image views that take turns being visible.
 */
public class PhotoImageView extends PhotoView {
    private final String logTag = "PhotoImageView";
    Context context;
    DisplayListener displayListener;

    /**
     * Told when a photo is first shown, with the size it is displayed at.
     */
    interface DisplayListener {
        void onPhotoDisplayed(PhotoImageView view);

        void onDisplaySize(int width, int height);
    }
    private SizeImageView frontImage;
    private SizeImageView backImage;
    /**
     * Target of the next load and of showImage; it is null until applyPlayInfo has chosen a pair,
     * so both expect that call to come first.
     */
    SizeImageView activeImage;
    private SizeImageView idleImage;


    /**
     * Built in initView; rotate and scale return -1 while it or playInfo is null.
     */
    ImageAnimation imageAnimation;


    /**
     * The base constructor calls initView before this class's field initializers run, so fields
     * set in initView must not get initializers here or they would be overwritten.
     */
    public PhotoImageView(Context context) {
        super(context);
    }

    @Override
    public void initView(Context context) {
        SinkLog.i(logTag, "initView");
        this.context = context;
        frontImage = new SizeImageView(context);
        FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(frontImage, lp1);
        backImage = new SizeImageView(context);
        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(backImage, lp2);
        // Only the front view starts visible, so the first applyPlayInfo loads into the back view.
        backImage.setVisibility(INVISIBLE);

        imageAnimation = new ImageAnimation(context);
    }

    @Override
    public int rotate(int type, long animationDuration) {
        // Stays -1 for any type other than 1 or 2, so callers can tell an unsupported direction
        // from an accepted one.
        int ret = -1;
        if (imageAnimation == null || playInfo == null) {
            SinkLog.w(logTag, "rotate ignore");
            return ret;
        }
        switch (type) {
            // Type 1 passes -90 and type 2 passes +90 to the animation; e.g. rotate(2, 300) hands
            // 90 and 300 to the animation and returns 0.
            case 1:
                ret = 0;
                imageAnimation.rotate(-90, animationDuration, playInfo);
                break;
            case 2:
                ret = 0;
                imageAnimation.rotate(90, animationDuration, playInfo);
                break;
            default:
                SinkLog.w(logTag, "rotate ignore, direction not support");
                break;
        }
        return ret;
    }

    @Override
    public int currentRotation() {
        // Reports the rotation of this whole view, truncated to int.
        return (int) getRotation();
    }


    @Override
    public int scale(float scalePercent) {
        // No range check on scalePercent here; any value reaches the animation and the result is
        // 0.
        int ret = 0;
        if (imageAnimation == null || playInfo == null) {
            SinkLog.w(logTag, "scale ignore");
            return -1;
        }
        imageAnimation.setScale(scalePercent);
        return ret;
    }

    @Override
    public void applyPlayInfo(OutParameters info) {
        // Picks whichever child is hidden as the next target. After initView the front is visible,
        // so the first call gives active=back, idle=front; after showImage the back is visible, so
        // the next call gives active=front. If both are visible, neither branch runs and the
        // earlier pair is kept.
        if (frontImage.getVisibility() != VISIBLE) {
            activeImage = frontImage;
            idleImage = backImage;
        } else if (backImage.getVisibility() != VISIBLE) {
            activeImage = backImage;
            idleImage = frontImage;
        }
    }

    @Override
    public void showImage() {
        // Clearing the idle view's bitmap leaves only the photo on screen holding an image.
        activeImage.setVisibility(VISIBLE);
        idleImage.setVisibility(INVISIBLE);
        idleImage.setImageBitmap(null);
    }


    @Override
    public void showErrorTip() {
        if (frontImage == null || backImage == null) {
            SinkLog.w(logTag, "showErrorTip ignore");
            return;
        }
        ImageView showView = null;
        // The error icon goes into the child already on screen; if neither is visible, the front
        // one is made visible and used.
        if (frontImage.getVisibility() == VISIBLE) {
            showView = frontImage;
        } else if (backImage.getVisibility() == VISIBLE) {
            showView = backImage;
        }
        if (showView == null) {
            frontImage.setVisibility(VISIBLE);
            showView = frontImage;
        }
        // CENTER_INSIDE shrinks the icon to fit if needed but never enlarges it.
        showView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ImageLoader.with(context).load(Resource.getDrawable("load_failed")).into(showView);
    }

    @Override
    public void dismissView() {

    }

    @Override
    public void showLocalPhoto(String path) {
        // Both caches are skipped, so the file at this path is read anew on every call.
        ImageLoader.with(context).load(new File(path))
                .skipMemoryCache().skipDiskCache()
                .into(activeImage, new CachePhotoCallback(this));
    }

    @Override
    public void showNetPhoto(String url) {
        loadNetPhoto(url, true);
    }

    /**
     * The isCache flag turns the caches off, it does not turn them on; showNetPhoto always passes
     * true.
     */
    void loadNetPhoto(String url, boolean isCache) {
        SinkLog.i(logTag, "showNetPhoto");
        ImageRequest builder = ImageLoader.with(context).load(url);
        if (isCache) {
            builder.skipMemoryCache().skipDiskCache();
        }
        builder.into(activeImage, new NetPhotoCallback(this, isCache, url));
    }

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        // Whatever the base class returns, the event is reported as not handled.
        super.handleKeyEvent(event);
        return false;
    }

    @Override
    public void showImageSuccess(String path) {
    }

    @Override
    public void showImageFailed(String path) {
    }

    /**
     * Does nothing before setPlayInfo, because the size listener works from playInfo.
     */
    private void observeSizeChanged(final SizeImageView sizeIv) {
        if (sizeIv == null) {
            SinkLog.w(logTag, "notifySizeChanged ignore,invalid view");
            return;
        }
        if (playInfo == null) {
            SinkLog.w(logTag, "notifySizeChanged ignore,invalid bean");
            return;
        }
        sizeIv.setOnSizeChangedListener(new PhotoSizeListener(this, sizeIv));
    }
}
