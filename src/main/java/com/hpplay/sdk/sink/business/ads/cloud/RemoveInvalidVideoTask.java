/*
 * Runnable that asks the session's ad file manager to remove invalid videos with argument 0;
 * ADRequest queues one before each ad request.
 */
package com.hpplay.sdk.sink.business.ads.cloud;

import com.hpplay.sdk.sink.store.Session;

class RemoveInvalidVideoTask implements Runnable{

    final ADRequest request;

    RemoveInvalidVideoTask(ADRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        Session.getInstance().getAdFileManager().removeInvalidVideo(0);
    }
}
