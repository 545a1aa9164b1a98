/*
 * Collects property animators for one view and plays them together in a single AnimatorSet. Calls
 * must follow the order create, target, the property methods, any duration, delay or interpolator,
 * and then start. Each property call binds the view current at that moment, and start groups
 * everything collected so far. The duration, delay and interpolator are set on the set, so they
 * apply alike to every property.
 */
package com.hpplay.sdk.sink.util.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a view property animation: the properties set play together with the duration, delay
 * and interpolator given, e.g. create().target(v).alpha(0, 1).duration(300).start().
 */
public class AnimationBuilder {
    /**
     * Animators are gathered here until start hands them to the set.
     */
    private final List<Animator> animators = new ArrayList<>();
    private final AnimatorSet set = new AnimatorSet();
    private View target;

    /**
     * Protected, so a subclass can extend the builder while outside code uses create.
     */
    protected AnimationBuilder() {
    }

    public static AnimationBuilder create() {
        return new AnimationBuilder();
    }

    public static AnimationBuilder getInstance() {
        return create();
    }

    public AnimationBuilder target(View view) {
        target = view;
        return this;
    }

    private AnimationBuilder property(String name, float from, float to) {
        // The animator binds the view current at this call, so target must be set first; a later
        // target call does not move earlier properties.
        animators.add(ObjectAnimator.ofFloat(target, name, from, to));
        return this;
    }

    public AnimationBuilder alpha(float from, float to) {
        return property("alpha", from, to);
    }

    public AnimationBuilder scaleX(float from, float to) {
        return property("scaleX", from, to);
    }

    public AnimationBuilder scaleY(float from, float to) {
        return property("scaleY", from, to);
    }

    public AnimationBuilder moveX(float from, float to) {
        // Animates the absolute View x position, while translationY is an offset from the layout
        // position.
        return property("x", from, to);
    }

    public AnimationBuilder translationY(float from, float to) {
        return property("translationY", from, to);
    }

    public AnimationBuilder duration(long millis) {
        // An AnimatorSet duration replaces the durations of all its children.
        set.setDuration(millis);
        return this;
    }

    public AnimationBuilder delay(long millis) {
        set.setStartDelay(millis);
        return this;
    }

    public AnimationBuilder interpolator(Interpolator interpolator) {
        set.setInterpolator(interpolator);
        return this;
    }

    public AnimatorSet start() {
        // The set is returned so callers can cancel it or add listeners.
        set.playTogether(animators);
        set.start();
        return set;
    }
}
