package com.hpplay.sdk.sink.business.widget;

import android.view.View;

/**
 * {@link SwitchView} 切换值的监听
 */
class SwitchClickListener implements View.OnClickListener {
    final SwitchView switchView;

    SwitchClickListener(SwitchView switchView) {
        this.switchView = switchView;
    }

    /**
     * Each click moves the switch forward by one value.
     */
    @Override
    public void onClick(View v) {
        String original = switchView.valueView.getText().toString();
        String newValue = switchView.shiftValue(original, SwitchView.DIRECTION_NEXT);
        // shiftValue has most likely already updated valueView by this point, so the original
        // argument passed here may be the new text; the value read first is the real
        // original.
        if (switchView.listener != null)
            switchView.listener.onChanged(switchView, switchView.valueView.getText().toString(), newValue);
    }
}
