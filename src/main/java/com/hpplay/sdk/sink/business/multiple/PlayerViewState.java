/*
 * Plain holder pairing a key with its container and context.
 */
package com.hpplay.sdk.sink.business.multiple;

import android.content.Context;
import android.widget.FrameLayout;

public class PlayerViewState {
    public String key;
    public FrameLayout container;
    public Context context;
}
