/*
 * Positive-button handler that dismisses and clears the entity's common dialog if there is one. It
 * then finishes the entity's activity in either case.
 */
package com.hpplay.sdk.sink.business;

import android.view.View;

import com.hpplay.sdk.sink.business.dialog.OnPositiveClickListener;

class TipDismissClickListener implements OnPositiveClickListener {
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
