/*
 * Click handler bound to one device row of a CastDeviceManagerView. Clicking the visible view
 * starts that row's removal animation and drops the row's cached preempt entries from the session
 * cache. It then decrements the manager's device count, so the count must match the rows still
 * shown.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.business.preempt.bean.CachedPreemptBean;
import com.hpplay.sdk.sink.store.Session;

class DeviceItemClickListener implements View.OnClickListener {

    final CastDeviceManagerView manager;

    final RelativeLayout itemLayout;

    DeviceItemClickListener(CastDeviceManagerView castDeviceManagerView, RelativeLayout relativeLayout) {
        manager = castDeviceManagerView;
        itemLayout = relativeLayout;
    }

    @Override
    public void onClick(View deleteIcon) {
        // Clicks on a hidden or gone view are ignored, so only a shown icon removes the row.
        if (deleteIcon.getVisibility() != View.VISIBLE) {
            return;
        }
        // The row list is the clicked view's grandparent, cast to LinearLayout; if there is no
        // such view, nothing changes.
        LinearLayout containerLayout = (LinearLayout) deleteIcon.getParent().getParent();
        if (containerLayout == null) {
            return;
        }

        manager.animateRemove(itemLayout, containerLayout, true);
        CachedPreemptBean cb = manager.getBean(itemLayout);
        // A row with no bean skips the cache step but is still animated away and counted down.
        if (cb != null) {
            Session.getInstance().getPreemptCache().removeByUids(cb.uids);
        }

        manager.deviceCount--;
        // Once the last row goes, the focus view is hidden with INVISIBLE and the manager's mode
        // is reset to 0.
        if (manager.deviceCount == 0) {
            manager.focusView.setVisibility(View.INVISIBLE);
            manager.mode = 0;
        }

    }
}
