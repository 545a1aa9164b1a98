/*
 * An ImageProxy is cheap and short-lived: with() makes one holding the context, and each load()
 * wraps its model in a new ImageRequest. The shared RequestManager is created lazily by manager()
 * and is reused by every request and by GlideCreator.
 */
package com.hpplay.sdk.sink.util.imageproxy;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.io.File;
import java.util.Collections;
import java.util.Set;

/**
 * Starts image requests for one context; images are loaded with Glide, through one request
 * manager bound to the application (the SDK's views live in several hosts, and Glide's
 * per-activity managers would need the support library's fragments).
 */
public class ImageProxy {
    /**
     * Process-wide and never cleared. It is built from the first caller's application context, so
     * contexts passed later do not change it.
     */
    private static RequestManager sManager;
    final Context context;

    static synchronized RequestManager manager(Context context) {
        if (sManager == null) {
            sManager = new RequestManager(context.getApplicationContext(), new Lifecycle() {
                @Override
                public void addListener(LifecycleListener listener) {
                    // Calling onStart at once makes requests start immediately, and no lifecycle
                    // ever pauses or stops them.
                    listener.onStart();
                }
            }, new RequestManagerTreeNode() {
                @Override
                public Set<RequestManager> getDescendants() {
                    // There are no child managers, so nothing cascades to descendants.
                    return Collections.emptySet();
                }
            });
        }
        return sManager;
    }

    ImageProxy(Context context) {
        this.context = context;
    }

    public static ImageProxy with(Context context) {
        return new ImageProxy(context);
    }

    /** An image by url (http, file:// or file:///android_asset/...). */
    public ImageRequest load(String url) {
        return new ImageRequest(context, url);
    }

    public ImageRequest load(File file) {
        return new ImageRequest(context, file);
    }

    /** A drawable already in memory; it is shown as it is. */
    public ImageRequest load(Drawable drawable) {
        return new ImageRequest(context, drawable);
    }

    /** Cancels the view's pending load and frees its image. */
    public void clear(View view) {
        Glide.clear(view);
    }
}
