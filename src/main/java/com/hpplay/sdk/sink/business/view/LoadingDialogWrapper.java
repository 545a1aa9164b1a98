/*
 * Shows a loading indicator in one of two forms. The first is a Dialog supplied by
 * MediaPlayerFactory. The second, used when the factory returns null, is a LoadingDialog view
 * added to the given container, optionally covered by a full-screen image read from a stored path.
 * showWithParams picks the form and must run first, since show and dismiss do nothing without one.
 * Both act on whichever form exists, and the Dialog takes priority.
 */
package com.hpplay.sdk.sink.business.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.hpplay.sdk.sink.business.dialog.LoadingDialog;
import com.hpplay.sdk.sink.config.DeviceFeature;
import com.hpplay.sdk.sink.middleware.MediaPlayerFactory;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoader;

import java.io.File;

public class LoadingDialogWrapper {
    private static final String TAG = "LoadingWrapper";
    /**
     * Message code that LoadingHandlerCallback answers by removing the cover image.
     */
    public static final int MSG_RELEASE_IMAGE = 0x01;
    /**
     * Package-private, like loadingImage, because LoadingHandlerCallback reads both to detach the
     * image.
     */
    ViewGroup container;

    private LoadingDialog dialogView = null;
    private Dialog dialog;
    ImageView loadingImage;

    /**
     * The Handler(Callback) constructor binds to the constructing thread's Looper, so the wrapper
     * must be created on a thread that has one.
     */
    private Handler handler = new Handler(new LoadingHandlerCallback(this));

    public LoadingDialogWrapper(ViewGroup viewGroup) {
        container = viewGroup;
    }


    public void show(Context ctx) {
        // Shows without title or tip, passing null for both.
        show(ctx, null, null);
    }

    public void show(Context ctx, String title, String subTitle) {
        show(ctx, title, subTitle, null);
    }

    /**
     * Re-shows an existing Dialog, or shows the view with the given texts. bringToFront lifts the
     * view above its siblings in the container, including a cover image. If showing fails, the
     * view is released, and later show calls are ignored until showWithParams builds a new one.
     */
    public void show(Context ctx, String title, String tip, String token) {
        if (dialog != null) {
            dialog.show();
        } else {
            if (dialogView == null) {
                SinkLog.i(TAG, "show dialog ignore, invalid dialog view");
                return;
            }
            try {
                SinkLog.i(TAG, "show dialog " + title + "/" + tip);
                dialogView.bringToFront();
                dialogView.show(title, tip, token);
            } catch (Exception e) {
                SinkLog.w(TAG, "show dialog", e);
                release();
            }

        }
    }

    /**
     * Hides without releasing, so show can bring the indicator back. A failure while hiding the
     * view releases it.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        } else {
            try {
                if (dialogView == null) {
                    SinkLog.w(TAG, "dismiss ignore, invalid dialog");
                    return;
                }

                SinkLog.i(TAG, "dismiss dialog");
                dialogView.dismiss();
            } catch (Exception e) {
                SinkLog.w(TAG, "dismiss dialog", e);
                release();
            }
        }
    }

    public void showWithParams(Context context, OutParameters outParameters, boolean addImage) {
        // A non-null Dialog from the factory is shown directly and no view or image is added.
        dialog = MediaPlayerFactory.createLoadingDialog(context, outParameters);
        if (dialog != null) {
            try {
                dialog.show();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        } else {
            // At this point dialog is null, so release removes the earlier view. The container
            // therefore holds at most one LoadingDialog from this wrapper.
            if (dialogView != null) {
                release();
            }
            SinkLog.i(TAG, "add dialog view");
            // Style 1 is used only when the parameters ask for inside handling and the layer
            // dialog is not forced; every other case uses style 0.
            if (outParameters.handleInside && !DeviceFeature.isLayerDialogForced()) {
                dialogView = new LoadingDialog(context, 1);
            } else {
                dialogView = new LoadingDialog(context, 0);
            }
            // The view is kept unfocusable, so it never takes key focus.
            dialogView.setFocusable(false);
            dialogView.setFocusableInTouchMode(false);
            container.addView(dialogView);
            if (addImage) {
                SinkLog.i(TAG, "addLoadingImg");
                // An image from an earlier call is removed first, so only one cover image is
                // attached.
                if (loadingImage != null) {
                    container.removeView(loadingImage);
                }
                loadingImage = new ImageView(context);
                loadingImage.setBackgroundColor(0);
                ViewGroup.LayoutParams lps = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                container.addView(loadingImage, lps);
                // Both caches are skipped, so the file at the stored path is read again on every
                // call; the shown flag is then recorded in Preference.
                ImageLoader.with(context).load(new File(Preference.getInstance().getLoadingImagePath()))
                        .skipMemoryCache().skipDiskCache().into(loadingImage);
                Preference.getInstance().setLoadingImageShown(true);
                loadingImage.bringToFront();
                loadingImage.setVisibility(View.VISIBLE);
                // Any pending removal is cancelled before a new one is scheduled, so the timer
                // restarts from this call. With a stored duration of 3000 ms, the image goes about
                // 3 s later.
                handler.removeMessages(MSG_RELEASE_IMAGE);
                handler.sendEmptyMessageDelayed(MSG_RELEASE_IMAGE, Preference.getInstance().getLoadingImageDuration());
            }
        }
    }

    /**
     * Disposes whichever form is active and clears its reference. When a Dialog exists, the view
     * branch is skipped. loadingImage is left for the delayed message to remove.
     */
    public void release() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            dialog = null;
        } else {
            SinkLog.i(TAG, "release dialog view " + dialogView);
            if (dialogView != null) {
                try {
                    container.removeView(dialogView);
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                dialogView = null;
            }
        }
    }

    /**
     * Returns null when no view exists, including when only a Dialog is in use; the same holds for
     * the getters below.
     */
    public TextView getTitleView() {
        return dialogView == null ? null : dialogView.getTitleView();
    }

    public TextView getSubTitleView() {
        return dialogView == null ? null : dialogView.getTipView();
    }

    public View getView() {
        return dialogView;
    }
}
