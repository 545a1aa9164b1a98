/*
 * Click handler that replaces a PreemptBlackUserView's content view with a full-size
 * PreemptDeviceManagerView opened on tab 2. The new manager view is stored on the parent view's
 * field, so other code holding that view can reach it.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.View;
import android.widget.RelativeLayout;

class PreemptBlackUserClickListener implements View.OnClickListener {
    final PreemptBlackUserView view;

    PreemptBlackUserClickListener(PreemptBlackUserView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.removeView(view.contentView);
        view.deviceManagerView = new PreemptDeviceManagerView(view.context);
        if (view.connectInfo != null) {
            // Without connection info, network type 100 is passed instead.
            view.deviceManagerView.init(view.connectInfo.netType);
        } else {
            view.deviceManagerView.init(100);
        }
        view.deviceManagerView.setCurrentTab(2);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        view.addView(view.deviceManagerView, params);
    }
}
