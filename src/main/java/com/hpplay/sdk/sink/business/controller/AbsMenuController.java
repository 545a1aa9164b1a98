/*
 * Base class for menu panels that supplies shared sizes, state and mode codes and animation
 * helpers, and leaves binding, state changes, show and dismiss, reset and key handling to
 * subclasses. Each helper builds one AnimationBuilder chain that starts from the view's current
 * scale, alpha or X position, so a call made while an earlier animation is running moves on from
 * the values the view has at that moment.
 */
package com.hpplay.sdk.sink.business.controller;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.business.view.MenuActionListener;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.anim.AnimationBuilder;

public abstract class AbsMenuController extends RelativeLayout {
    public static final int STATE_IDLE = 0x01;
    public static final int STATE_ACTIVE = 0x02;
    public static final int MODE_DEFAULT = 0x01;
    public static final int MODE_SECOND = 0x02;
    public static final int MODE_THIRD = 0x03;
    public static final int MODE_FOURTH = 0x04;
    public static final int MODE_FIFTH = 0x05;
    public static final int CODE_100 = 100;
    public static final int CODE_101 = 101;
    public static final int CODE_102 = 102;
    public static final int CODE_103 = 103;
    public static final int CODE_200 = 200;
    public static final int CODE_201 = 201;
    public static final int CODE_300 = 300;
    public static final int CODE_301 = 301;
    public static final int CODE_302 = 302;
    public static final int CODE_303 = 303;
    /**
     * One highlight color shared by every subclass, parsed once when the class loads.
     */
    public static final int HIGHLIGHT_COLOR = Color.parseColor("#0084FF");
    /**
     * Default length in milliseconds for all helpers below except translateXDuration, which takes
     * its own.
     */
    protected final int ANIMATION_DURATION = 400;
    /**
     * The static sizes are scaled to the screen once, at class load, while the instance offsets
     * below are computed again for each new controller.
     */
    protected static final int ITEM_WIDTH = SinkUtils.scaleToScreenInt(422);
    protected static final int ITEM_HEIGHT = SinkUtils.scaleToScreenInt(96);
    protected final int HIDDEN_OFFSET_Y = SinkUtils.scaleToScreenInt(610);
    /**
     * Negative, so a view moved to this X sits to the left of the parent's origin.
     */
    protected final int HIDDEN_OFFSET_X = -SinkUtils.scaleToScreenInt(454);
    protected final int MARGIN = SinkUtils.scaleToScreenInt(63);

    public AbsMenuController(Context context) {
        super(context);
    }

    public AbsMenuController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsMenuController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Scales X and Y to the same factor and fades alpha to toAlpha together over 400 ms. Scale is
     * linear, and alpha uses the builder's default interpolator.
     */
    protected void scaleAndFade(View target, float toScale, float toAlpha) {
        AnimationBuilder.create()
                .target(target).scaleX(target.getScaleX(), toScale).duration(ANIMATION_DURATION).interpolator(new LinearInterpolator())
                .scaleY(target.getScaleY(), toScale).duration(ANIMATION_DURATION).interpolator(new LinearInterpolator())
                .alpha(target.getAlpha(), toAlpha).duration(ANIMATION_DURATION).start();
    }

    /**
     * Tension 0.8 makes the view pass toX slightly and then settle back on it.
     */
    protected void translateX(View target, float toX) {
        translateXEase(target, toX, new OvershootInterpolator(0.8f));
    }

    protected void translateXEase(View target, float toX, Interpolator ease) {
        translateXDuration(target, toX, ANIMATION_DURATION, ease);
    }

    /**
     * Moves the view's X (getX, not translationX) from where it is now to toX.
     */
    protected void translateXDuration(View target, float toX, int duration, Interpolator translator) {
        AnimationBuilder.create().target(target).moveX(target.getX(), toX).duration(duration).interpolator(translator).start();
    }

    protected void fadeAlpha(View target, float toAlpha) {
        AnimationBuilder.create().target(target).alpha(target.getAlpha(), toAlpha).duration(ANIMATION_DURATION).start();
    }

    /**
     * Subclasses attach the listener that receives menu actions.
     */
    public abstract void bindDeviceView(MenuActionListener menuListener);

    public abstract void setMenuState(int currentLevel);

    public abstract void reset();

    public abstract void show();

    public abstract void dismiss();

    /**
     * Returns whether the subclass consumed the key.
     */
    public abstract boolean handleKeyEvent(KeyEvent event);
}
