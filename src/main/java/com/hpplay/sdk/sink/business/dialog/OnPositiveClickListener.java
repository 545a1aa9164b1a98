/*
 * Callback that a dialog calls with the clicked view when its positive button is pressed.
 */
package com.hpplay.sdk.sink.business.dialog;

import android.view.View;

/**
 * Callback for the positive button click.
 */
public interface OnPositiveClickListener {
    public void click(View v);
}
