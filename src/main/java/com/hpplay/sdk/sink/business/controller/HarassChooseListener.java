/*
 * Handles the user's choice on the harass connect prompt. It cancels the owner's pending countdown
 * and dismiss tasks, reports the option through the owner, and closes the owner. It then sends a
 * dialog event whose code depends on the owner's harassType and the chosen option.
 */
package com.hpplay.sdk.sink.business.controller;

import com.hpplay.sdk.sink.business.view.ChooseListener;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class HarassChooseListener implements ChooseListener {
    final HarassController owner;

    HarassChooseListener(HarassController owner) {
        this.owner = owner;
    }

    @Override
    public void onChoose(int option) {
        SinkLog.i("PT_HarassController", "init setOnChooseListener option: " + option);
        // Cancelling first stops HarassCountdownTask from calling dismiss later. reportOption
        // clears reportable, so the dismiss that follows does not also report option 5.
        owner.cancelCallbacks();
        owner.reportOption(option);
        owner.dismiss();
        // Type 100 sends the same event for options 1 and 3; other types give them separate
        // events. Any option other than 1, 2 or 3 takes the last branch.
        if (owner.harassType == 100) {
            if (option == 1 || option == 3) {
                SinkDataReport.getInstance().reportDialogEvent(31);
            } else if (option == 2) {
                SinkDataReport.getInstance().reportDialogEvent(33);
            } else {
                SinkDataReport.getInstance().reportDialogEvent(32);
            }
        } else {
            if (option == 1) {
                SinkDataReport.getInstance().reportDialogEvent(41);
            } else if (option == 3) {
                SinkDataReport.getInstance().reportDialogEvent(40);
            } else if (option == 2) {
                SinkDataReport.getInstance().reportDialogEvent(43);
            } else {
                SinkDataReport.getInstance().reportDialogEvent(42);
            }
        }

    }

}
