/*
 * Danmaku overlay kept as a FrameLayout that attach adds over the player; until then the other
 * methods have nothing to act on, and release detaches it. addDanmaku builds a TextView per
 * comment and slides it with an ObjectAnimator kept in a list, so player callbacks can pause,
 * resume or cancel every running comment at once. Properties set later change new comments, and
 * the alpha applies to the whole layer.
 */
package com.hpplay.sdk.sink.business.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.pass.bean.DanmakuBean;
import com.hpplay.sdk.sink.pass.bean.DanmakuPropertyBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Layer over the player that shows the bullet comments (danmaku) sent by the source: each one
 * crosses the screen from right to left in the next free row. The comments pause with the
 * player, are dropped on a seek, and follow the display properties sent with them.
 */
public class ControllerView {
    private static final String TAG = "ControllerView";
    /**
     * Rows are used in turn, so the ninth comment reuses row 0 even while an earlier one is still
     * crossing it.
     */
    private static final int ROWS = 8;
    private FrameLayout layer;
    private Context context;
    /**
     * Id of the media now playing; comments tagged with a different id are dropped.
     */
    private String urlId;
    private boolean enabled = true;
    private float alpha = 1f;
    /**
     * Design pixels before screen scaling; duration is the crossing time in seconds.
     */
    private int textSize = 48;
    private int duration = 8;
    private int nextRow;
    /**
     * Remembered so a comment added while paused starts paused too.
     */
    private boolean paused;
    private final List<ObjectAnimator> animators = new ArrayList<ObjectAnimator>();

    public void attach(ViewGroup rootView, Context context) {
        this.context = context;
        layer = new FrameLayout(context);
        rootView.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setUrlId(String urlId) {
        this.urlId = urlId;
    }

    public void setDanmakuProperty(DanmakuPropertyBean property) {
        SinkLog.i(TAG, "setDanmakuProperty enable: " + property.enable + " alpha: " + property.alpha);
        // Any value but 1 disables comments and removes the ones on screen.
        enabled = property.enable == 1;
        // Alpha arrives as a percentage clamped to 0..100: 150 becomes 1.0 and 40 becomes 0.4.
        alpha = Math.max(0, Math.min(100, property.alpha)) / 100f;
        // A size or duration of zero or less keeps the current value.
        if (property.size > 0) {
            textSize = property.size;
        }
        if (property.duration > 0) {
            duration = property.duration;
        }
        if (layer != null) {
            layer.setAlpha(alpha);
            if (!enabled) {
                clear();
            }
        }
    }

    public void addDanmaku(DanmakuBean danmaku) {
        // A comment is dropped for its id only when both ids are non-empty and differ; an empty id
        // on either side lets it through.
        if (layer == null || !enabled || TextUtils.isEmpty(danmaku.content)
                || (!TextUtils.isEmpty(danmaku.urlID) && !TextUtils.isEmpty(urlId) && !danmaku.urlID.equals(urlId))) {
            return;
        }
        final TextView text = new TextView(context);
        text.setText(danmaku.content);
        text.setSingleLine();
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleToScreenInt(textSize));
        int color = Color.WHITE;
        try {
            // A null or malformed color throws, and the comment stays white.
            color = Color.parseColor(danmaku.color);
        } catch (Exception e) {
            SinkLog.w(TAG, "addDanmaku color " + danmaku.color);
        }
        text.setTextColor(color);
        text.setShadowLayer(2, 1, 1, Color.BLACK);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Rows are 1.5 text sizes apart: size 48 gives 72 design pixels, so row 3 sits three
        // scaled 72s below the top.
        lp.topMargin = nextRow * SinkUtils.scaleToScreenInt(textSize * 3 / 2);
        nextRow = (nextRow + 1) % ROWS;
        layer.addView(text, lp);
        int width = SinkUtils.screenWidth;
        // The text starts fully off the right edge before it is first drawn, so it never appears
        // at x 0.
        text.setTranslationX(width);
        float textWidth = text.getPaint().measureText(danmaku.content);
        // The text ends at minus its own width, so it has fully left the left edge when the
        // animation stops.
        final ObjectAnimator animator = ObjectAnimator.ofFloat(text, View.TRANSLATION_X, width, -textWidth);
        animator.setInterpolator(new LinearInterpolator());
        // Every comment takes the same time to cross, so longer text moves faster.
        animator.setDuration(duration * 1000L);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // This listener also runs when the animator is cancelled, so clear triggers these
                // removals too.
                animators.remove(animator);
                layer.removeView(text);
            }
        });
        animators.add(animator);
        animator.start();
        if (paused) {
            // The animator is paused right after starting, so the comment holds at the right edge
            // until resume.
            animator.pause();
        }
    }

    public void show() {
        if (layer != null) {
            layer.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (layer != null) {
            // INVISIBLE hides the comments but leaves them animating.
            layer.setVisibility(View.INVISIBLE);
        }
    }

    public void onPlay() {
        resume();
    }

    public void onResume() {
        resume();
    }

    public void onMusicPlaying() {
        resume();
    }

    public void onPause() {
        pause();
    }

    public void onMusicPaused() {
        pause();
    }

    public void onBufferingStart() {
        pause();
    }

    /**
     * Comments shown belong to the old position, so they go.
     */
    public void onSeek(int position) {
        clear();
    }

    public void updateSeek(int position) {
        // Seek updates clear the layer just as onSeek does.
        clear();
    }

    public void release() {
        clear();
        // The layer leaves its parent and is dropped, so a new attach is needed before comments
        // show again.
        if (layer != null && layer.getParent() != null) {
            ((ViewGroup) layer.getParent()).removeView(layer);
        }
        layer = null;
    }

    private void pause() {
        paused = true;
        // Only running animators are in the list, because ended ones removed themselves.
        for (ObjectAnimator animator : animators) {
            animator.pause();
        }
    }

    private void resume() {
        paused = false;
        for (ObjectAnimator animator : animators) {
            animator.resume();
        }
    }

    private void clear() {
        // Iterates over a copy because cancel runs the end listener, which removes the animator
        // from the list.
        for (ObjectAnimator animator : new ArrayList<ObjectAnimator>(animators)) {
            animator.cancel();
        }
        animators.clear();
        if (layer != null) {
            layer.removeAllViews();
        }
    }
}
