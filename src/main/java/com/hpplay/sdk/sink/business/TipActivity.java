/*
 * Reuses all of BusinessActivity's forwarding and only changes which module it forwards to, by
 * overriding getImpl.
 */
package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.bpi.IActivity;

/**
 * Host activity for the business module's tips and dialogs: like BusinessActivity, forwarding to
 * LelinkManager.iTipActivity.
 */
public class TipActivity extends BusinessActivity {

    @Override
    protected IActivity getImpl() {
        return LelinkManager.getInstance().iTipActivity;
    }
}
