/*
 * Runnable that dismisses the given BaseToastView when run, for example after a delay.
 */
package com.hpplay.sdk.sink.business.view;

class ToastDismissTask implements Runnable {
    final BaseToastView view;

    ToastDismissTask(BaseToastView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.dismiss();
    }
}
