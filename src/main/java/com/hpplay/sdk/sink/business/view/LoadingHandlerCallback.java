/*
 * Handler callback of LoadingDialogWrapper. On the release-image message it hides and detaches the
 * wrapper's cover image, then clears the reference.
 */
package com.hpplay.sdk.sink.business.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class LoadingHandlerCallback implements Handler.Callback {
    final LoadingDialogWrapper owner;

    LoadingHandlerCallback(LoadingDialogWrapper loadingDialogWrapper) {
        owner = loadingDialogWrapper;
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message.what == LoadingDialogWrapper.MSG_RELEASE_IMAGE) {
            SinkLog.i("LoadingWrapper", "releaseLoadingImg " + String.valueOf(owner.loadingImage));
            // The null checks let a late or repeated message pass without effect once the image is
            // gone.
            if (owner.loadingImage != null && owner.container != null) {
                owner.loadingImage.setVisibility(View.GONE);
                owner.container.removeView(owner.loadingImage);
                owner.loadingImage = null;
            }
        }
        // Returning true for every message means the Handler's own handleMessage is never called.
        return true;
    }
}
