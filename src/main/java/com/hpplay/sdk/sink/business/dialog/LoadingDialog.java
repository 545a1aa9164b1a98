/*
 * Full-screen container, hidden at first, that hosts a single LoadingView. The constructor builds
 * the view tree at once in the requested style. show and dismiss then flip this container's
 * visibility and pass the content or the dismissal on to the LoadingView. The two-argument show
 * passes null content.
 */
package com.hpplay.sdk.sink.business.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.business.widget.LoadingView;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class LoadingDialog extends LinearLayout {
    private final String TAG = "LoadingDialog";
    private LoadingView loadingView;
    private Context context;
    /**
     * Style values are passed to LoadingView unchanged.
     */
    public static final int STYLE_DEFAULT = 0;
    public static final int STYLE_ALTERNATE = 1;

    public LoadingDialog(Context context, int style) {
        super(context);
        this.context = context;
        initView(style);

    }

    public void show(String title, String tip) {
        show(title, tip, null);
    }

    public void show(String title, String tip, String content) {
        // initView assigns loadingView during construction, so this branch is not reached once the
        // constructor has returned.
        if (loadingView == null) {
            SinkLog.w(TAG, "show invalid loadingView");
        } else {
            SinkLog.i(TAG, "show");
            setVisibility(View.VISIBLE);
            loadingView.showContent(title, tip, content);
        }
    }

    public void dismiss() {
        SinkLog.i(TAG, "dismiss");
        // The container is hidden before the LoadingView is told to dismiss, and it is hidden even
        // when the LoadingView is missing.
        this.setVisibility(View.GONE);
        if (loadingView == null) {
            SinkLog.w(TAG, "dismiss invalid loadingView");
        } else {
            loadingView.dismiss();
        }
    }

    private void initView(int style) {
        this.setBackgroundColor(Color.TRANSPARENT);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setGravity(Gravity.CENTER_HORIZONTAL);
        // Fills the parent, and the LoadingView in turn fills this layout.
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadingView = new LoadingView(context, style);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Gives the LoadingView a reference back to this container.
        loadingView.setParentView(this);
        // The LoadingView is not focusable, so it takes no key focus when shown.
        loadingView.setFocusable(false);
        loadingView.setFocusableInTouchMode(false);
        addView(loadingView, lp);
        // Stays hidden until show is called.
        this.setVisibility(View.GONE);
    }

    /**
     * Returns null only when loadingView is missing; otherwise it returns whatever the LoadingView
     * gives.
     */
    public TextView getTitleView() {
        return loadingView == null ? null : loadingView.getTitleView();
    }

    public TextView getTipView() {
        return loadingView == null ? null : loadingView.getTipView();
    }
}
