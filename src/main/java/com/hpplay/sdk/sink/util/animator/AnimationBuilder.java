package com.hpplay.sdk.sink.util.animator;

/**
 * The view animation builder of util.animation, under this package's name.
 */
public class AnimationBuilder extends com.hpplay.sdk.sink.util.animation.AnimationBuilder {
}
