/*
 * Forwards incoming danmaku items and danmaku display properties from the DanmakuCallback to the
 * controller's current controllerView. Each callback reads controllerView when it is called, so
 * anything that arrives while no view is attached is logged and dropped rather than queued.
 */
package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.pass.DanmakuCallback;
import com.hpplay.sdk.sink.pass.bean.DanmakuBean;
import com.hpplay.sdk.sink.pass.bean.DanmakuPropertyBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class DanmakuListener implements DanmakuCallback {
    /**
     * Shared controller whose controllerView is looked up on every callback rather than cached
     * here, so a replaced view receives the later items.
     */
    final PlayController controller;

    DanmakuListener(PlayController controller) {
        this.controller = controller;
    }

    @Override
    public void onDamakuPropertyReceive(DanmakuPropertyBean danmakuPropertyBean) {
        SinkLog.i(PlayController.TAG, "onDamakuPropertyReceive " + controller.controllerView);
        if (controller.controllerView != null) {
            controller.controllerView.setDanmakuProperty(danmakuPropertyBean);
        }
    }

    @Override
    public void onDanmakuReceive(DanmakuBean danmakuBean) {
        SinkLog.i(PlayController.TAG, "onDanmakuReceive mDanmakuController ： " + controller.controllerView);
        if (controller.controllerView != null) {
            controller.controllerView.addDanmaku(danmakuBean);
        }
    }
}
