/*
 * Callback that receives the clicked view when the dialog's cancel button is clicked.
 */
package com.hpplay.sdk.sink.business.dialog;

import android.view.View;

public interface NegativeClickListener {
    void click(View v);
}
