/*
 * Single-method callback through which a caller supplies the ViewGroup to build for a given
 * Context.
 */
package com.hpplay.sdk.sink.business;

import android.content.Context;
import android.view.ViewGroup;

public interface PositionListener {
    public ViewGroup createView(Context context);
}
