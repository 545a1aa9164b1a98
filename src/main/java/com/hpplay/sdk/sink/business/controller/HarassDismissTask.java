/*
 * Delayed task that dismisses its HarassController; the blacklist notice posts it for 5 seconds.
 */
package com.hpplay.sdk.sink.business.controller;

class HarassDismissTask implements Runnable {
    final HarassController owner;

    HarassDismissTask(HarassController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.dismiss();
    }
}
