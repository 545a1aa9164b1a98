package com.hpplay.sdk.sink.business.dialog;

import android.view.View;

/**
 * Callback for the positive button click.
 */
public interface PositiveClickListener2 {
    public void click(View v);
}
