/*
 * Once-a-second tick of the connect prompt. It lowers the owner's countdown, shows the new value
 * and re-posts itself, and dismisses the owner when the count reaches zero.
 */
package com.hpplay.sdk.sink.business.controller;

class HarassCountdownTask implements Runnable {
    final HarassController owner;

    HarassCountdownTask(HarassController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.harassView == null)
            return;
        owner.countdown--;
        if (owner.countdown == 0) {
            owner.dismiss();
        } else {
            owner.harassView.setCountdown(owner.countdown);
            owner.handler.postDelayed(this, 1000);
        }
    }
}
