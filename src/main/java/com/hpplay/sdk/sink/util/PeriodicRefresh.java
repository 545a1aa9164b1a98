/*
 * Reloads the owner's MAC table, then reposts itself after 60000 ms, which forms the refresh loop.
 */
package com.hpplay.sdk.sink.util;

class PeriodicRefresh implements Runnable {
    final ArpMacTask owner;
    PeriodicRefresh(ArpMacTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.loadMacTableAsync();
        owner.handler.postDelayed(this, 60000L);
    }
}
