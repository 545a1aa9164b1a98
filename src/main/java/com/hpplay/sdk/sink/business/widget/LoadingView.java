/*
 * A RelativeLayout overlay that shows a loading indicator with optional title, detail and tip
 * texts and a speed line, attaching itself to a parent ViewGroup that must be set beforehand.
 * showContent fills the texts, adds the view to that parent and posts two runnables on a shared
 * Handler: the speed task after 100 ms and the tip task after 500 ms. dismiss cancels both posts
 * and detaches the view. Child positions depend on layoutType, screen orientation and
 * BasePlayer.sPlayerType, and updateLayout recomputes them on configuration changes.
 */
package com.hpplay.sdk.sink.business.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.TrafficStats;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.business.player.BasePlayer;
import com.hpplay.sdk.sink.custom.CustomFactory;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.math.BigDecimal;

public class LoadingView extends RelativeLayout {
    private static final String TAG = "LoadingView";
    /**
     * loadingIcon and speedView are package-visible, unlike the other children, so other classes
     * in this package can reach them.
     */
    View loadingIcon;
    TextView speedView;
    private ViewGroup parentView;
    private TextView detailView;
    private TextView titleView;
    private TextView tipView;
    private Context context;
    /**
     * Baseline of total received bytes used by getNetSpeed; zero means no baseline has been taken
     * yet.
     */
    private long lastTrafficBytes = 0;
    /**
     * Delays in milliseconds last used to post the speed and tip runnables; each schedule call
     * overwrites them.
     */
    int showDelay = 0;
    int hideDelay = 0;
    /**
     * Built without a Looper argument, so it binds to the Looper of the thread that constructs the
     * view, and the posted tasks run on that thread.
     */
    Handler handler = new Handler();
    /**
     * Each task is given this view. The same instances are reused on every post so that
     * removeCallbacks can cancel earlier posts.
     */
    private Runnable speedRunnable = new LoadingSpeedTask(this);
    private Runnable tipRunnable = new LoadingTipTask(this);
    /**
     * Chooses the icon variant and margins: 0 uses the 350 title offset, 1 uses the wide 1080x40
     * icon, and any other value uses the 110x110 icon.
     */
    private int layoutType;
    private boolean showing = false;

    public LoadingView(Context context, int layoutType) {
        super(context);
        SinkLog.i(TAG, "LoadingView");
        this.context = context;
        this.layoutType = layoutType;
        setGravity(Gravity.CENTER_HORIZONTAL);
        // CustomFactory builds the icon from layoutType. A generated id is needed because the tip
        // and the portrait title position themselves relative to it.
        loadingIcon = CustomFactory.createProgress(this.context, layoutType);
        loadingIcon.setId(SinkUtils.generateViewId());
        loadingIcon.setBackgroundColor(Color.TRANSPARENT);
        addView(loadingIcon);
        titleView = new TextView(this.context);
        titleView.setId(SinkUtils.generateViewId());
        titleView.setTextColor(Color.WHITE);
        titleView.setMaxEms(16);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setMaxLines(1);
        titleView.setMaxWidth(SinkUtils.getScreenWidth(context) / 2);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_HORIZONTAL);
        // Landscape title offset in design units before scaling: 450 by default and 350 when
        // layoutType is 0. updateLayout repeats this choice.
        int topMargin = 450;
        if (layoutType == 0) {
            topMargin = 350;
        }
        lp.topMargin = SinkUtils.scaleToScreenInt(topMargin);
        addView(titleView, lp);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleToScreenInt(50));
        detailView = new TextView(this.context);
        detailView.setTextColor(Color.WHITE);
        detailView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleToScreenInt(32));
        LayoutParams detailLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Detail sits 55 design units above the title's top offset, for example 295 for layoutType
        // 0. It has no id because no rule refers to it.
        detailLP.topMargin = SinkUtils.scaleToScreenInt(topMargin - 55);
        detailLP.addRule(CENTER_HORIZONTAL);
        addView(detailView, detailLP);
        // Must run after loadingIcon and titleView exist, because it reads the icon id and
        // replaces the title params set just above.
        updateLayout();
        tipView = new TextView(this.context);
        tipView.setId(SinkUtils.generateViewId());
        tipView.setTextColor(Color.WHITE);
        LayoutParams tipLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tipLp.addRule(CENTER_HORIZONTAL);
        // The tip hangs below the icon and the speed line below the tip, so the three stack
        // vertically.
        tipLp.addRule(BELOW, loadingIcon.getId());
        tipLp.topMargin = SinkUtils.scaleToScreenInt(20);
        addView(tipView, tipLp);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleToScreenInt(30));
        tipView.setText(Resource.getString("player_loading_tip_menu"));
        // Stays hidden until showContent receives a non-empty tip.
        tipView.setVisibility(GONE);

        speedView = new TextView(this.context);
        speedView.setId(SinkUtils.generateViewId());
        speedView.setTextColor(Color.WHITE);
        speedView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleToScreenInt(30));
        LayoutParams speedLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        speedLp.addRule(CENTER_HORIZONTAL);
        speedLp.addRule(BELOW, tipView.getId());
        speedLp.topMargin = SinkUtils.scaleToScreenInt(10);
        addView(speedView, speedLp);
    }

    /**
     * Must be set before showContent, which does nothing while this is null. dismiss also removes
     * the view from this parent.
     */
    public void setParentView(ViewGroup parentView) {
        this.parentView = parentView;
    }

    private long getRxBytes() {
        return TrafficStats.getTotalRxBytes();
    }

    private long getTxBytes() {
        return TrafficStats.getTotalTxBytes();
    }

    /**
     * Returns kilobytes received per second since the previous call, rounded half up to one
     * decimal, where space is the elapsed interval in ms. Each call moves the baseline forward.
     * Example: 51200 bytes over a space of 500 gives 50 KB / 0.5 s = 100.0.
     */
    public double getNetSpeed(int space) {
        if (space <= 0) {
            SinkLog.w(TAG, "getNetSpeed invalid space");
            return 0;
        }

        long nowTrafficBytes = getRxBytes();
        // Without a baseline, the first reading becomes the baseline, so the result is 0.0 rather
        // than every byte counted so far.
        if (lastTrafficBytes == 0) {
            lastTrafficBytes = nowTrafficBytes;
        }

        long increaseBytes = nowTrafficBytes - lastTrafficBytes;
        lastTrafficBytes = nowTrafficBytes;
        // Dividing by 1024 gives KB, and dividing by space/1000 converts the interval to seconds.
        double speed = increaseBytes / 1024.0 / (space / 1000.0F);
        try {
            return BigDecimal.valueOf(speed).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        } catch (Exception e) {
            // If rounding throws, the error is logged and 0 is returned.
            SinkLog.w(TAG, e);
        }
        return 0;
    }

    /**
     * Removing the pending post first keeps at most one tip post queued, so it fires 500 ms after
     * the latest show.
     */
    private void scheduleHide() {
        if (handler != null) {
            handler.removeCallbacks(tipRunnable);
            hideDelay = 500;
            handler.postDelayed(tipRunnable, hideDelay);
        }
    }

    private void cancelHide() {
        if (handler != null) {
            handler.removeCallbacks(tipRunnable);
        }
    }

    /**
     * Records the current byte count as the baseline and blanks the speed text so an earlier
     * reading is not shown. The speed task then runs after 100 ms.
     */
    private void scheduleSpeedUpdate() {
        lastTrafficBytes = getRxBytes();
        handler.removeCallbacks(speedRunnable);
        if (speedView != null) {
            speedView.setText("");
        }
        showDelay = 100;
        handler.postDelayed(speedRunnable, showDelay);
    }

    private void cancelSpeedUpdate() {
        handler.removeCallbacks(speedRunnable);
    }

    public void show() {
        showWithTip(null, null);
    }

    public void showWithTip(String title, String tip) {
        showContent(title, tip, null);
    }

    /**
     * A null or empty string hides and clears its view; any other string shows it. When no parent
     * view was set, nothing happens, and the showing flag is not set either. Calling this again
     * while shown updates the texts and restarts both timers without adding the view twice.
     */
    public void showContent(String title, String tip, String detail) {
        SinkLog.i(TAG, "show " + title + " /  " + tip + " /  " + detail);
        if (parentView != null) {
            SinkLog.i(TAG, "show");
            showing = true;
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(GONE);
                titleView.setText("");
            } else {
                titleView.setVisibility(VISIBLE);
                titleView.setText(title);
            }
            if (TextUtils.isEmpty(tip)) {
                tipView.setVisibility(GONE);
                tipView.setText("");
            } else {
                tipView.setVisibility(VISIBLE);
                tipView.setText(tip);
            }
            if (TextUtils.isEmpty(detail)) {
                detailView.setVisibility(GONE);
                detailView.setText("");
            } else {
                detailView.setVisibility(VISIBLE);
                detailView.setText(detail);
            }

            // ViewGroup.addView throws for a child that already has a parent, so the view is added
            // only once.
            if (getParent() == null) {
                parentView.addView(this);
            }
            scheduleSpeedUpdate();
            scheduleHide();
        }
    }

    /**
     * Cancels the pending tasks before detaching, and clears the byte baseline so the next
     * getNetSpeed takes a fresh one.
     */
    public void dismiss() {
        SinkLog.i(TAG, "dismiss");
        cancelSpeedUpdate();
        cancelHide();
        if (getParent() != null) {
            parentView.removeView(this);
        }
        showing = false;
        lastTrafficBytes = 0;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-runs the layout when the configuration changes, so the title and icon follow the new
        // orientation.
        updateLayout();
    }

    /**
     * In landscape the title gets a fixed top offset; in portrait it sits just above the icon with
     * a 5-unit margin. The icon is sized by player type and layoutType and is centred vertically
     * in portrait.
     */
    private void updateLayout() {
        if (context != null) {
            boolean isPortrait = true;
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                isPortrait = true;
            } else {
                isPortrait = false;
            }
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            int margin = SinkUtils.scaleToScreenInt(5);
            lp.addRule(CENTER_HORIZONTAL);
            if (!isPortrait) {
                int topMargin = layoutType == 0 ? 350 : 450;
                lp.topMargin = SinkUtils.scaleToScreenInt(topMargin);
            } else {
                lp.addRule(ABOVE, loadingIcon.getId());
                lp.bottomMargin = margin;
            }
            titleView.setLayoutParams(lp);
            // Player type 2 always uses the 110x110 icon with the landscape offset, whatever the
            // orientation, and returns before the layoutType switch. Example: if screenHeight is
            // 1080 and the scaled 250 stays 250, topMargin is (1080 - 250) / 2 = 415.
            if (BasePlayer.sPlayerType == 2) {
                LayoutParams iconLp = new LayoutParams(SinkUtils.scaleToScreenInt(110), SinkUtils.scaleToScreenInt(110));
                iconLp.addRule(CENTER_HORIZONTAL);
                int topMargin = (SinkUtils.screenHeight - SinkUtils.scaleToScreenInt(250)) / 2;
                iconLp.topMargin = topMargin;
                loadingIcon.setLayoutParams(iconLp);
                return;
            }
            switch (layoutType) {
                // layoutType 1 uses a wide 1080x40 icon, placed 520 units from the top in
                // landscape.
                case 1:
                    LayoutParams iconLp = new LayoutParams(SinkUtils.scaleToScreenInt(1080), SinkUtils.scaleToScreenInt(40));
                    iconLp.addRule(CENTER_HORIZONTAL);
                    if (!isPortrait) {
                        iconLp.topMargin = SinkUtils.scaleToScreenInt(520);
                    } else {
                        iconLp.addRule(CENTER_VERTICAL);
                    }
                    loadingIcon.setLayoutParams(iconLp);
                    break;

                // Other layout types use a 110x110 icon. In landscape the offset centres a
                // 250-unit-tall block, using the same formula as the player type 2 case.
                default:
                    iconLp = new LayoutParams(SinkUtils.scaleToScreenInt(110), SinkUtils.scaleToScreenInt(110));
                    iconLp.addRule(CENTER_HORIZONTAL);
                    if (!isPortrait) {
                        int topMargin = (SinkUtils.screenHeight - SinkUtils.scaleToScreenInt(250)) / 2;
                        iconLp.topMargin = topMargin;
                    } else {
                        iconLp.addRule(CENTER_VERTICAL);
                    }
                    loadingIcon.setLayoutParams(iconLp);
                    break;
            }
        }
    }

    /**
     * True between a showContent call that found a parent and the next dismiss.
     */
    public boolean isShowing() {
        return showing;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getTipView() {
        return tipView;
    }
}
