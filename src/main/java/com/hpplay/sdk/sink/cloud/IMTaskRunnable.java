/*
 * Runnable form of IMTask.requestImRoot, so the lookup can be posted to a Handler.
 */
package com.hpplay.sdk.sink.cloud;

class IMTaskRunnable implements Runnable {
    final IMTask task;

    IMTaskRunnable(IMTask iMTask) {
        this.task = iMTask;
    }

    @Override
    public void run() {
        this.task.requestImRoot();
    }
}
