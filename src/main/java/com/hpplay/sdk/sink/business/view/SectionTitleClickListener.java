/*
 * The click only requests focus on the title; any tab change has to come from the title's focus
 * listener.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.View;

/**
 * Click on a list title: the list becomes the current one.
 */
class SectionTitleClickListener implements View.OnClickListener {
    final PreemptDeviceManagerView deviceView;

    SectionTitleClickListener(PreemptDeviceManagerView deviceView) {
        this.deviceView = deviceView;
    }

    @Override
    public void onClick(View v) {
        v.requestFocus();
    }
}
