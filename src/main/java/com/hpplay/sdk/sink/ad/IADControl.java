/*
 * Drives an ad layer inside an app-supplied container; a status callback reports each ad's start
 * and stop, and release ends the layer.
 */
package com.hpplay.sdk.sink.ad;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

/**
 * Ads over the app's own player (getOption 393253): the app gives the cast key and a container,
 * then loads the ads and forwards key events.
 */
public interface IADControl {
    void config(String key, Context context, RelativeLayout container);

    void setADStatusCallback(IADStatusCallback adStatusCallback);

    void loadAD();

    boolean handleKeyEvent(KeyEvent event);

    void release();
}
