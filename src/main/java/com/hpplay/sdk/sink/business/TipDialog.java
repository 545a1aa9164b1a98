/*
 * Full-screen transparent dialog that hosts a HarassController tip view. The constructor sets the
 * window type and drops the title before calling setContentView. show sizes the window to the
 * screen, rebuilds the root if a dismiss dropped it, and attaches a new tip view after super.show.
 * dismiss clears and nulls the root, so each show and dismiss cycle uses a fresh root and a fresh
 * tip view.
 */
package com.hpplay.sdk.sink.business;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.hpplay.sdk.sink.business.controller.HarassController;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;

public class TipDialog extends Dialog {
    private static final String LOG_TAG = "TipDialog";
    private Context context;
    private FrameLayout rootView;
    private HarassController tipView;
    private String message;
    private int timeout;
    private int dialogType;
    private int netType;
    Window window;

    public TipDialog(Context context, int dialogType, int netType, String message, int timeout) {
        super(context);
        SinkLog.i(LOG_TAG, "TipDialog netType: " + netType);
        this.context = context;
        this.message = message;
        this.dialogType = dialogType;
        this.netType = netType;
        this.timeout = timeout;
        // The window is fetched once here and reused by initContentView and show.
        window = getWindow();
        initContentView();
    }

    /**
     * Not a Dialog lifecycle callback; it runs only when called directly, and then forwards to
     * Dialog.onCreate.
     */
    protected void onDialogCreated(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SinkLog.i(LOG_TAG, "onCreate");
    }

    private void initContentView() {
        rootView = new FrameLayout(context);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(lp);
        if (window != null) {
            // Window.requestFeature has to run before setContentView, so these window calls come
            // first.
            window.setType(WindowManager.LayoutParams.TYPE_TOAST);
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        setContentView(rootView);
    }

    @Override
    public void show() {
        SinkLog.i(LOG_TAG, "showDialog");
        // A failure while styling the window is logged, and the dialog is still shown.
        try {
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setLayout(SinkUtils.screenWidth, SinkUtils.screenHeight);
                if (window.getDecorView() != null) {
                    // These flags let content lay out under the system bars while keeping the
                    // insets stable.
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
            }
        } catch (Exception e) {
            SinkLog.w(LOG_TAG, e);
        }
        // After a dismiss rootView is null, so a new root is created and set as the content view.
        if (rootView == null) {
            rootView = new FrameLayout(context);
            setContentView(rootView);
        }
        super.show();
        // A new tip view is built on each show, after super.show, and is given this dialog along
        // with the dialog type and network type.
        tipView = new HarassController(context, dialogType, netType, this);
        tipView.setSource(message, timeout);
        tipView.setDisabled(true);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.addView(tipView, lp);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        SinkLog.i(LOG_TAG, "dismiss rootView:" + rootView);
        // rootView is nulled here and rebuilt on the next show.
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
            rootView.removeAllViews();
            rootView = null;
        }
    }
}
