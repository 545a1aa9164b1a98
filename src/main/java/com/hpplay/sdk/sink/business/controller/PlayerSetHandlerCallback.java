/*
 * Runs PlayerSetController's deferred messages. Message 1 hides the view carried in msg.obj, 2
 * focuses the first menu item, and 3 is the inactivity timeout that asks the menu listener to
 * close the menu. It always returns false, so the Handler's own handleMessage also runs after each
 * message.
 */
package com.hpplay.sdk.sink.business.controller;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class PlayerSetHandlerCallback implements Handler.Callback {
    final PlayerSetController controller;

    PlayerSetHandlerCallback(PlayerSetController controller) {
        this.controller = controller;
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean result = false;
        SinkLog.i("PlayerSetController", "handleMessage");
        switch (msg.what) {
            case 1:
                // msg.obj may be null when show schedules a hide. hideView then only clears the
                // animating flag.
                controller.hideView((View) msg.obj);
                break;
            case 2:
                controller.focusFirstItem();
                break;
            case 3:
                SinkLog.i("PlayerSetController", "handleMessage WHAT_DELAY_DISMISS");
                if (controller.menuListener != null)
                    controller.menuListener.onCloseMenu();
                break;
            default:
                break;
        }
        return result;
    }

}
