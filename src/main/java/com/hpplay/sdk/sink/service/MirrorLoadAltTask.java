/*
 * Runnable that asks the shared MirrorEntrance to load with mode 2, using the owning
 * LelinkCastImpl's context.
 */
package com.hpplay.sdk.sink.service;

import com.hpplay.sdk.sink.mirror.MirrorEntrance;

class MirrorLoadAltTask implements Runnable {
    final LelinkCastImpl impl;

     MirrorLoadAltTask(LelinkCastImpl impl) {
        this.impl = impl;
    }

    @Override
    public void run() {
        MirrorEntrance.getInstance().load(2, impl.mContext);
    }
}
