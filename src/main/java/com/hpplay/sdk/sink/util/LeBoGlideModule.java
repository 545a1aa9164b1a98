/*
 * A Glide module whose two hooks are empty, so when Glide applies it, the default builder options
 * and registered components stay unchanged.
 */
package com.hpplay.sdk.sink.util;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;

public class LeBoGlideModule implements GlideModule {
    private static final String TAG = "LeBoGlideModule";

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
