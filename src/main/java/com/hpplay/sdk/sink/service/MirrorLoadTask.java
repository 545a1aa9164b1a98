/*
 * Runnable that asks the shared MirrorEntrance to load with mode 1, using the owning
 * LelinkCastImpl's context.
 */
package com.hpplay.sdk.sink.service;

import com.hpplay.sdk.sink.mirror.MirrorEntrance;

class MirrorLoadTask implements Runnable {
    final LelinkCastImpl impl;

     MirrorLoadTask(LelinkCastImpl impl) {
        this.impl = impl;
    }

    @Override
    public void run() {
        MirrorEntrance.getInstance().load(1, impl.mContext);
    }
}
