/*
 * Handles messages posted for the mirror controller view; message 1 detaches the session's back
 * view from the session's business entity.
 */
package com.hpplay.sdk.sink.business.player;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.hpplay.sdk.sink.business.BusinessEntity;
import com.hpplay.sdk.sink.business.UiSession;

class BackViewHandler implements Handler.Callback {
    final MirrorControllerView view;

    BackViewHandler(MirrorControllerView view) {
        this.view = view;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only what == 1 is acted on; any other code passes through untouched.
        switch (msg.what) {
            case 1:
                View view = UiSession.getInstance().getBackView();
                BusinessEntity businessEntity = UiSession.getInstance().getBusinessEntity();
                // Either session object may be absent, and then nothing is removed.
                if (view != null && businessEntity != null) {
                    businessEntity.removeBackView(view);
                }
                break;
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }
}
