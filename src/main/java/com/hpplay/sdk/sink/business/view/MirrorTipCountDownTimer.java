/*
 * Counts down the USB trial for a MirrorTipView: each tick writes the remaining time as
 * minutes:seconds into the view's trial text and stores the remaining milliseconds on the view.
 * When the count ends, it asks the view to show its trial dialog.
 */
package com.hpplay.sdk.sink.business.view;

import android.os.CountDownTimer;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class MirrorTipCountDownTimer extends CountDownTimer {
    final MirrorTipView tipView;

    MirrorTipCountDownTimer(MirrorTipView tipView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.tipView = tipView;
    }

    @Override // android.os.CountDownTimer
    public void onTick(long millisUntilFinished) {
        // The integer division runs before Math.ceil, so minutes is the whole minutes left. For
        // 125000 ms that gives minutes 2 and seconds (125000 - 120000) / 1000 = 5, shown as
        // "2:05".
        int minutes = (int) Math.ceil(millisUntilFinished / 60000L);
        String minuteText = String.valueOf(minutes);
        String secondText = String.valueOf((millisUntilFinished - minutes * 1000 * 60) / 1000L);
        if (tipView.usbTrialTimeView != null) {
            if (secondText.length() == 1) {
                tipView.usbTrialTimeView.setText(minuteText + ":0" + secondText);
            } else {
                tipView.usbTrialTimeView.setText(minuteText + ":" + secondText);
            }
        }
        tipView.remainTime = millisUntilFinished;
    }

    @Override // android.os.CountDownTimer
    public void onFinish() {
        SinkLog.i("MirrorTipView", "onFinish");
        tipView.showTrialDialog();
    }
}
