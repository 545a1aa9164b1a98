/*
 * Chainable setters only flip flags on this same object; into() turns the flags into a Glide
 * request on the shared manager. A Drawable or a null model skips Glide entirely. The request is
 * mutable and never copied, so flags set before one into() still apply to the next call on the
 * same request.
 */
package com.hpplay.sdk.sink.util.imageproxy;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Options of one image load, applied by into(). By default the image is cached in memory and on
 * disk, fades in, and is scaled the way the view's scale type says.
 */
public class ImageRequest {
    private static final String TAG = "ImageRequest";
    private final Context context;
    private final Object model;
    /**
     * The setters only ever set flags to true; defaultConfig is the only way back to false.
     */
    private boolean skipMemory;
    private boolean skipDisk;
    private boolean fitCenter;
    private boolean centerInside;
    private boolean noAnimation;

    ImageRequest(Context context, Object model) {
        this.context = context;
        this.model = model;
    }

    public ImageRequest skipMemoryCache() {
        skipMemory = true;
        return this;
    }

    public ImageRequest skipDiskCache() {
        skipDisk = true;
        return this;
    }

    public ImageRequest fitCenter() {
        fitCenter = true;
        return this;
    }

    public ImageRequest centerInside() {
        centerInside = true;
        return this;
    }

    /** Shows the image at once, without the fade-in. */
    public ImageRequest prepare() {
        noAnimation = true;
        return this;
    }

    /** An icon: shown at once and fitted into the view. */
    public ImageRequest asIcon() {
        noAnimation = true;
        fitCenter = true;
        return this;
    }

    /** Resets the options to the defaults. */
    public ImageRequest defaultConfig() {
        skipMemory = skipDisk = fitCenter = centerInside = noAnimation = false;
        return this;
    }

    /**
     * No copy is made; the same mutable request is returned for chaining.
     */
    public ImageRequest build() {
        return this;
    }

    public void into(ImageView view) {
        into(view, null);
    }

    public void into(ImageView view, final ImageLoadCallback callback) {
        // A null view ends the call without any callback.
        if (view == null) {
            return;
        }
        // A null model clears the view's image and reports onError. A Drawable is shown directly
        // and reports onSuccess. Neither path applies the cache, scaling or fade options.
        if (model == null || model instanceof Drawable) {
            view.setImageDrawable((Drawable) model);
            if (callback != null) {
                if (model == null) {
                    callback.onError();
                } else {
                    callback.onSuccess();
                }
            }
            return;
        }
        DrawableRequestBuilder<Object> request = ImageProxy.manager(context).load(model).skipMemoryCache(skipMemory)
                .diskCacheStrategy(skipDisk ? DiskCacheStrategy.NONE : DiskCacheStrategy.RESULT);
        if (fitCenter) {
            request = request.fitCenter();
        }
        // The view scales the image itself with CENTER_INSIDE. dontTransform stops Glide from
        // deriving a transformation from the scale type and replaces the fit-center set above, so
        // centerInside wins when both are set.
        if (centerInside) {
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            request = request.dontTransform();
        }
        if (noAnimation) {
            request = request.dontAnimate();
        }
        if (callback != null) {
            // Both callbacks return false, so Glide still applies the image or error to the view
            // after the callback runs.
            request = request.listener(new RequestListener<Object, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, Object model, Target<GlideDrawable> target, boolean first) {
                    SinkLog.w(TAG, "load failed " + model + " " + e);
                    callback.onError();
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, Object model, Target<GlideDrawable> target,
                                               boolean fromCache, boolean first) {
                    callback.onSuccess();
                    return false;
                }
            });
        }
        request.into(view);
    }
}
