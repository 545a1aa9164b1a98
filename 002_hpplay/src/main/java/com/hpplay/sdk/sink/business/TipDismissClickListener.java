package com.hpplay.sdk.sink.business;

import android.view.View;

import com.hpplay.sdk.sink.business.dialog.PositiveClickListener2;

/**
 * Dismisses the dialog if it is open and clears the reference, then always finishes the activity.
 */
class TipDismissClickListener implements PositiveClickListener2 {
    final TipActivityEntity entity;

    TipDismissClickListener(TipActivityEntity entity) {
        this.entity = entity;
    }

    @Override
    public void click(View view) {
        if (entity.mCommonDialog != null) {
            entity.mCommonDialog.dismiss();
            entity.mCommonDialog = null;
        }
        entity.mActivity.finish();
    }
}
