/*
 * Reacts to dispatcher timer events by event code and ignores the key. Event 2 clears
 * castState.castRecords only when hisenseEnabled is set. Event 1 starts the cast activity for the
 * dispatcher's stored playInfo only when hisenseEnabled is not set. Event 3 starts it in every
 * case, and any other code does nothing.
 */
package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.config.DeviceFeature;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.TimeOutListener;

class DispatcherTimeoutListener implements TimeOutListener {
    final Dispatcher dispatcher;

    DispatcherTimeoutListener(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void onTimeOut(String key, int event) {
        switch (event) {
            case 2:
                if (DeviceFeature.hisenseEnabled) {
                    dispatcher.castState.castRecords.clear();
                }
                break;
            case 1:
                if (!DeviceFeature.hisenseEnabled) {
                    SinkLog.i(Dispatcher.TAG, "lunchPlayerUI RESULT_COMPLETE mLastPlayInfo = " + dispatcher.playInfo);
                    dispatcher.startCastActivity(dispatcher.playInfo);
                }
                break;
            case 3:
                SinkLog.i(Dispatcher.TAG, "lunchPlayerUI RESULT_TIMEOUT mLastPlayInfo = " + dispatcher.playInfo);
                dispatcher.startCastActivity(dispatcher.playInfo);
                break;
        }
    }

}
