/*
 * CountDownTimer bound to a SkyworthCountDownDialog: each tick shows the whole seconds left, and
 * finishing closes the dialog.
 */
package com.hpplay.sdk.sink.custom.skyworth;

import android.os.CountDownTimer;

/**
 * Shows the seconds left on the 4K dialog and closes it when the time is up.
 */
class DialogCountDownTimer extends CountDownTimer {
    final SkyworthCountDownDialog dialog;

    DialogCountDownTimer(SkyworthCountDownDialog dialog, long millisInFuture, int countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.dialog = dialog;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Rounded up, so 7.6 s left shows as 8.
        dialog.updateCountdownText((int) ((millisUntilFinished + 999) / 1000));
    }

    @Override
    public void onFinish() {
        // Runs once, after millisInFuture has elapsed; a timer cancelled before then never calls
        // it.
        dialog.dismiss();
    }
}
