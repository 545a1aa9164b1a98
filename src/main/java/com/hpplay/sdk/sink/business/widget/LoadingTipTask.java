/*
 * Runnable that raises the loading view to the top of its parent's drawing order, but only if it
 * is still showing when it runs.
 */
package com.hpplay.sdk.sink.business.widget;

/**
 * Brings the loading view back above the player's render views, which are added after it.
 */
class LoadingTipTask implements Runnable {
    final LoadingView view;

    LoadingTipTask(LoadingView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (view.isShowing()) {
            view.bringToFront();
        }
    }
}
