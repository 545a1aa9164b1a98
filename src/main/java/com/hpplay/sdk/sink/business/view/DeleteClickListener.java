/*
 * Ignores the click when the control is hidden or the row has no parent, so only a visible control
 * on an attached row acts. Otherwise it deletes the row's bean from the saved store, switches the
 * view to collapsed and asks removeItem to animate the row away.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.business.preempt.bean.CachedPreemptBean;
import com.hpplay.sdk.sink.store.PreemptSaver;

/**
 * Delete on a row in edit mode: the device is removed from the saved lists and its row shrinks
 * away.
 */
class DeleteClickListener implements View.OnClickListener {
    final PreemptDeviceManagerView deviceView;
    final RelativeLayout item;

    DeleteClickListener(PreemptDeviceManagerView deviceView, RelativeLayout item) {
        this.deviceView = deviceView;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (v.getVisibility() != View.VISIBLE || item.getParent() == null) {
            return;
        }
        CachedPreemptBean bean = deviceView.getBeanOfItem(item);
        // The row is still taken off the screen when no bean is found for it.
        if (bean != null) {
            PreemptSaver.getInstance(deviceView.viewContext).deleteBean(bean);
        }
        deviceView.mode = PreemptDeviceManagerView.MODE_COLLAPSED;
        deviceView.removeItem(item, (ViewGroup) item.getParent(), true);
    }
}
