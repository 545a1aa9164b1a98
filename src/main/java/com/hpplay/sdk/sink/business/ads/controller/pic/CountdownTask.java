/*
 * Runnable that forwards one countdown tick to its picture ad controller's updateCountdown.
 */
package com.hpplay.sdk.sink.business.ads.controller.pic;

/**
 * One countdown tick of a picture ad.
 */
class CountdownTask implements Runnable {
    final PicADController controller;

    CountdownTask(PicADController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.updateCountdown();
    }
}
