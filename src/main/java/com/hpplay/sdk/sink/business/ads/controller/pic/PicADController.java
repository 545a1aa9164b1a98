/*
 * Shows a picture ad in an ImageView, full screen or in one cell of a three-by-three grid, under a
 * top overlay with an optional countdown or skip label and an optional tip, and reports its
 * lifecycle to listener. showAD builds the views, then loadImage resets end state, reports the
 * load, seeds remainingCountdown from the bean's duration and starts the image request.
 * onImageLoaded stamps startTime, reports start, shows the overlay and, unless the load failed,
 * posts countdownTask; updateCountdown relabels, subtracts one tick and reposts the task until the
 * count runs out and notifyEnd fires. endSent allows one onADEnd per load, from countdown, error
 * or release.
 */
package com.hpplay.sdk.sink.business.ads.controller.pic;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.business.ads.controller.BaseADController;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoader;

public class PicADController extends BaseADController {
    protected String logTag = "AD_PicADController";
    /**
     * Milliseconds; used both as the delay between posts and as the amount taken off
     * remainingCountdown per tick.
     */
    private final int tickInterval = 1000;
    ImageView adImageView;
    protected int remainingCountdown = 0;
    /**
     * -1 means not started; stamped on image load, reset by notifyEnd, and turned into elapsed
     * seconds for patch and end reports.
     */
    protected long startTime = -1;
    private boolean loaded = false;
    /**
     * Caps each load at one onADEnd across countdown, error and release; loadImage clears it.
     */
    private boolean endSent = false;
    /**
     * Read only in onImageLoaded, so set it before the image loads.
     */
    private boolean overlayVisible = true;
    /**
     * Private and only ever set to true, so once the skip time passes it stays true.
     */
    private boolean skippable = false;
    private RelativeLayout overlayLayout;
    private TextView skipView;
    private TextView tipView;
    private Runnable countdownTask = new CountdownTask(this);
    private Handler handler = new Handler();
    Context context;

    public PicADController(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Reads effectiveBean throughout, so the bean must be set before showAD; without type 1001 the
     * image fills the SinkUtils screen size.
     */
    private void initViews() {
        SinkLog.i(logTag, "init");

        adImageView = new ImageView(context);
        adImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        int w = SinkUtils.screenWidth;
        int h = SinkUtils.screenHeight;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);

        // With type 1001 the ad takes a one-ninth cell. The row index ceil(position/3)-1 gives top
        // and the column index (position-1)%3 gives left, so position 5 is the middle cell and
        // position 4 is the left cell of the middle row.
        if (effectiveBean.type == 1001) {
            // Example: on a 1920x1080 screen, position 6 gives a 640x360 cell with top
            // (ceil(2.0)-1)*360 = 360 and left (5 % 3)*640 = 1280.
            int adW = (int) (SinkUtils.screenWidth / 3.0f);
            int adH = (int) (SinkUtils.screenHeight / 3.0f);

            layoutParams.width = adW;
            layoutParams.height = adH;

            // 九宫格位置：按 position 计算所在行列
            int top = (int) ((Math.ceil(effectiveBean.position / 3.0f) - 1) * SinkUtils.screenHeight / 3.0d);
            int left = (int) (((effectiveBean.position - 1) % 3) * SinkUtils.screenWidth / 3.0d);
            SinkLog.i(logTag, "createADController top: " + top + "  left: " + left);

            layoutParams.leftMargin = left;
            layoutParams.topMargin = top;
        }

        addView(adImageView, layoutParams);

        overlayLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(overlayLayout, titleLayoutParams);

        RelativeLayout.LayoutParams skipLayoutParams = null;
        // With hideCountdown the label shows the ad word, or the literal fallback when the
        // resource is empty, and updateCountdown never rewrites it. Otherwise only type 1000 gets
        // a label, left empty for updateCountdown; other types leave skipLayoutParams null, so
        // nothing is added below.
        if (effectiveBean.hideCountdown) {
            skipView = createCenteredTextView(context);
            skipView.setPadding(SinkUtils.scaleToScreenInt(37), SinkUtils.scaleToScreenInt(10), SinkUtils.scaleToScreenInt(37), SinkUtils.scaleToScreenInt(10));
            String defaultText = Resource.getString("ad");
            if (TextUtils.isEmpty(defaultText)) {
                defaultText = "广告";
                SinkLog.w(logTag, "updateCountdown get ad string failed");
            }
            skipView.setText(defaultText);

            skipLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            skipLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else if (effectiveBean.type == 1000) {
            skipView = createTextView(context);
            skipLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    SinkUtils.scaleToScreenInt(70));
            skipLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            skipLayoutParams.topMargin = SinkUtils.scaleToScreenInt(30);
            skipLayoutParams.rightMargin = SinkUtils.scaleToScreenInt(30);
            skipView.setPadding(SinkUtils.scaleToScreenInt(20), 0, SinkUtils.scaleToScreenInt(20), 0);
        }
        if (skipView != null && skipLayoutParams != null) {
            overlayLayout.addView(skipView, skipLayoutParams);
        }

        tipView = createTextView(context);
        RelativeLayout.LayoutParams tipLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                SinkUtils.scaleToScreenInt(65));
        tipLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        tipView.setPadding(SinkUtils.scaleToScreenInt(37), SinkUtils.scaleToScreenInt(0), SinkUtils.scaleToScreenInt(37), SinkUtils.scaleToScreenInt(0));
        tipLayoutParams.topMargin = SinkUtils.scaleToScreenInt(35);
        tipLayoutParams.leftMargin = SinkUtils.scaleToScreenInt(35);
        overlayLayout.addView(tipView, tipLayoutParams);
        tipView.setVisibility(INVISIBLE);

        if (effectiveBean != null) {
            if (!TextUtils.isEmpty(effectiveBean.tip)) {
                tipView.setVisibility(VISIBLE);
                tipView.setText(effectiveBean.tip);
            }
        }

        // Hidden until onImageLoaded, which shows it only when overlayVisible is true; the tip
        // above shows only for non-empty tip text.
        overlayLayout.setVisibility(GONE);
    }

    public void setOverlayVisible(boolean visible) {
        overlayVisible = visible;
    }

    @Override
    public void showAD() {
        initViews();
        loadImage(false);
    }

    /**
     * loadError is not read here; it is handed to the image callback together with this
     * controller.
     */
    public void loadImage(boolean loadError) {
        loaded = true;
        endSent = false;

        if (listener != null) {
            listener.onADLoad(this);
        }

        // Example: duration 5000 shows 5, 4, 3, 2, 1 on ticks a second apart, and the next tick
        // finds 0 and ends the ad.
        remainingCountdown = effectiveBean.duration;
        SinkLog.i(logTag, "updateAD countdown: " + remainingCountdown);
        SinkLog.i(logTag, "updateAD mEffectiveBean.sourceUrl: " + effectiveBean.sourceUrl);

        ImageLoader.with(context).load(effectiveBean.sourceUrl).defaultConfig().build().into(adImageView, new ImageLoadCallback(this, loadError));
    }

    /**
     * With loadError true the ad still reports start and shows the overlay, but no countdown is
     * posted, so the countdown never ends it. The null check covers calls after release.
     */
    final void onImageLoaded(boolean loadError) {
        SinkLog.i(logTag, "showAD onSuccess");
        if (!loadError) {
            if (handler != null) {
                handler.post(countdownTask);
            }
        }

        startTime = System.currentTimeMillis();
        notifyStart();

        if (overlayVisible) {
            overlayLayout.setVisibility(VISIBLE);
        }
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        if (adImageView != null) {
            adImageView.setScaleType(scaleType);
        }
    }

    private void notifyStart() {
        SinkLog.i(logTag, "makeStart");
        if (listener != null) {
            listener.onADStart(this);
        }
    }

    /**
     * Reports whole seconds since startTime or the previous patch, then restarts the interval:
     * 2600 ms gives 2. Before start, or after notifyEnd resets startTime, it reports -1.
     */
    protected void notifyPatch() {
        SinkLog.i(logTag, "makePatch");
        if (listener != null) {
            if (startTime > 0) {
                long diff = System.currentTimeMillis() - startTime;
                listener.onADPatch(this, (int) diff / 1000);
                startTime = System.currentTimeMillis();
            } else {
                listener.onADPatch(this, -1);
            }
        }
    }

    final void notifyError() {
        SinkLog.i(logTag, "makeError");
        if (listener != null) {
            listener.onADError(this, "208005");
        }
        notifyEnd();
    }

    /**
     * Without a listener nothing is sent and endSent stays false. Elapsed time rounds to the
     * nearest second, so 4600 ms gives 5.
     */
    private void notifyEnd() {
        if (!endSent && listener != null) {
            SinkLog.i(logTag, "makeADEnd");
            endSent = true;
            if (startTime > 0) {
                long diff = System.currentTimeMillis() - startTime;
                listener.onADEnd(this, Math.round(diff / 1000.0f));
                startTime = -1;
            } else {
                listener.onADEnd(this, -1);
            }
        }
    }

    /**
     * Seconds are read before the tick is subtracted and 0 shows as 1: duration 300 shows 1,
     * duration 4500 shows 5, 4, 3, 2, 1 and ends on the tick that finds -500.
     */
    protected void updateCountdown() {
        SinkLog.i(logTag, "updateCountDown " + remainingCountdown);
        if (remainingCountdown <= 0) {
            notifyEnd();
        } else {
            if (!effectiveBean.hideCountdown && skipView != null) {
                String defaultText = Resource.getString("ad");
                if (TextUtils.isEmpty(defaultText)) {
                    defaultText = "广告";
                    SinkLog.w(logTag, "updateCountdown get ad string failed");
                }
                int seconds = Math.round(remainingCountdown / 1000.0f);
                updateSkipTip(defaultText + " " + (seconds == 0 ? 1 : seconds));
            }
            remainingCountdown -= tickInterval;
            handler.postDelayed(countdownTask, tickInterval);
        }
    }

    /**
     * offset is the milliseconds already shown. With duration 5000 and skipTime 2, remaining 5000
     * shows a 2-second wait, 4000 shows 1, and 3000 reaches offset 2000 and makes the ad
     * skippable; skipTime of 0 or less adds no suffix.
     */
    protected void updateSkipTip(String defaultTip) {
        SinkLog.i(logTag, "updateSkipTip " + skippable + " duration:" + getDuration() + " left:" + remainingCountdown + " skip:" + effectiveBean.skipTime);
        String skipText = "";
        if (effectiveBean.skipTime > 0) {
            int offset = getDuration() - remainingCountdown;
            String skip = effectiveBean.skipTip;
            if (offset >= effectiveBean.skipTime * 1000) {
                skippable = true;
                if (!TextUtils.isEmpty(effectiveBean.skipTip)) {
                    skipText = " | " + skip;
                }
            } else {
                if (!TextUtils.isEmpty(effectiveBean.skipTip)) {
                    int left = effectiveBean.skipTime * 1000 - offset;
                    int sec = Math.max(1, Math.round(left / 1000.0f));
                    String ts = Resource.getString("ts");
                    // The __TS__ placeholder becomes the wait in whole seconds, never below 1.
                    ts = ts.replace("__TS__", sec + "");
                    skipText = " | " + ts + skip;
                }
            }
        }

        if (skipView != null) {
            String finalText = defaultTip + skipText;
            // A bar exists only with a skip suffix; text after it gets the highlight color, and a
            // failure falls back to plain text.
            if (finalText.contains("|")) {
                try {
                    int index = finalText.indexOf("|");
                    SpannableString spannableString = new SpannableString(finalText);
                    spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, spannableString.length() - index + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#efd43c")), index + 1, spannableString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    skipView.setText(spannableString);
                } catch (Exception e) {
                    SinkLog.w(logTag, e);
                    skipView.setText(finalText);
                }
            } else {
                skipView.setText(finalText);
            }
        }
    }

    protected int getDuration() {
        SinkLog.i(logTag, "getDuration " + effectiveBean.duration);
        return effectiveBean.duration;
    }

    @Override
    public int getADType() {
        return effectiveBean.type;
    }

    @Override
    public boolean isSkippable() {
        return skippable;
    }

    @Override
    public void release() {
        SinkLog.i(logTag, "release");
        if (loaded) {
            notifyEnd();
        }
        if (handler != null) {
            handler.removeCallbacks(countdownTask);
            handler = null;
        }
        listener = null;
    }
}
