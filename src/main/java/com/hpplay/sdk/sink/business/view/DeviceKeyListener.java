/*
 * Handles remote keys on a device entry inside one of the device view's three lists. Up and down
 * move focus between siblings in the same list. Right and left move an entry one step between
 * lists: the new list type is stored through PreemptSaver at once, and runnables that update the
 * views and beans are posted to run afterwards. The list holding the entry decides which moves are
 * allowed, and the device view's animating flag blocks every key while it is set.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.business.preempt.bean.CachedPreemptBean;
import com.hpplay.sdk.sink.store.PreemptSaver;

class DeviceKeyListener implements View.OnKeyListener {

    final PreemptDeviceManagerView deviceView;

    DeviceKeyListener(PreemptDeviceManagerView deviceView) {
        this.deviceView = deviceView;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // The key target must be a direct child of a LinearLayout, or this cast throws.
        LinearLayout list = (LinearLayout) v.getParent();
        // Returning true consumes every key while an animation runs or the entry has no parent, so
        // nothing moves mid-transition.
        if (deviceView.animating || list == null) {
            return true;
        }

        // List type as stored by PreemptSaver: allow list 1, no-allow list 3, reject list 2
        int currentType = 1;
        // A list that matches none of the three keeps the default type 1.
        if (list == deviceView.allowList) {
            currentType = 1;
        } else if (list == deviceView.noAllowList) {
            currentType = 3;
        } else if (list == deviceView.rejectList) {
            currentType = 2;
        }

        boolean handled = true;
        int childPosition;
        int childCount;
        int childIndex;
        CachedPreemptBean bean;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
                // Focus moves on key down; the matching key up is consumed without effect.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    childPosition = list.indexOfChild(v);
                    childCount = list.getChildCount();
                    // indexOfChild gives -1 for a view not in the list, and clamping maps that to
                    // 0. With three children and v at index 2, up focuses index 1.
                    childIndex = Math.max(0, Math.min(childPosition, childCount - 1));
                    if (childIndex > 0) {
                        list.getChildAt(childIndex - 1).requestFocus();
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    childPosition = list.indexOfChild(v);
                    childCount = list.getChildCount();
                    childIndex = Math.max(0, Math.min(childPosition, childCount - 1));
                    // At the last child, for example index 2 of 3, the test 2 < 2 fails and focus
                    // stays put.
                    if (childIndex < list.getChildCount() - 1) {
                        list.getChildAt(childIndex + 1).requestFocus();
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Moves happen on key up only, so one press moves an entry once; key down is still
                // consumed.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (currentType) {
                        case 1:
                            // getBeanOfItem needs the entry to be a RelativeLayout; an entry with
                            // no bean stays where it is.
                            bean = deviceView.getBeanOfItem((RelativeLayout) v);
                            if (bean != null) {
                                // Posted runnables run later, in the order posted, after the saver
                                // below has already recorded type 3.
                                v.post(new AllowToNoAllowViewRunnable(this, v, list));
                                v.post(new AllowToNoAllowBeanRunnable(this, bean));
                                PreemptSaver.getInstance(deviceView.viewContext).setListType(bean, 3);
                            }
                            break;
                        case 3:
                            bean = deviceView.getBeanOfItem((RelativeLayout) v);
                            if (bean != null) {
                                v.post(new NoAllowToRejectViewRunnable(this, v, list));
                                v.post(new NoAllowToRejectBeanRunnable(this, bean));
                                PreemptSaver.getInstance(deviceView.viewContext).setListType(bean, 2);
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (currentType) {
                        case 3:
                            // Moving from no-allow back to allow happens only when the device view
                            // reports a local source; otherwise the key is consumed with no
                            // effect.
                            if (deviceView.isLocalSource()) {
                                bean = deviceView.getBeanOfItem((RelativeLayout) v);
                                if (bean != null) {
                                    v.post(new DeviceItemRunnable(this, v, list));
                                    v.post(new NoAllowToAllowBeanRunnable(this, bean));
                                    PreemptSaver.getInstance(deviceView.viewContext).setListType(bean, 1);
                                }
                            }
                            break;
                        case 2:
                            bean = deviceView.getBeanOfItem((RelativeLayout) v);
                            if (bean != null) {
                                v.post(new RejectToNoAllowViewRunnable(this, v, list));
                                v.post(new RejectToNoAllowBeanRunnable(this, bean));
                                PreemptSaver.getInstance(deviceView.viewContext).setListType(bean, 3);
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                // Only the four arrow keys are consumed; every other key goes back to the caller.
                handled = false;
                break;
        }

        return handled;
    }
}
