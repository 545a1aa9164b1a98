/*
 * Reports the first known size of a photo. When the image view reports its size, this listener
 * detaches itself and builds a cast info of type 103 holding width and height. It then tells the
 * display listener that the photo is shown and what size it should be displayed at. Finally it
 * hands the cast info to the server task manager.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.business.widget.OnSizeChangedListener;
import com.hpplay.sdk.sink.business.widget.SizeImageView;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.SinkUtils;

class PhotoSizeListener implements OnSizeChangedListener {
    final PhotoImageView photoView;
    final SizeImageView sizeImageView;

    PhotoSizeListener(PhotoImageView photoView, SizeImageView sizeImageView) {
        this.photoView = photoView;
        this.sizeImageView = sizeImageView;
    }

    @Override
    public void onSizeChanged(int width, int height) {
        // Unregisters first, so only the first size report is processed.
        sizeImageView.setOnSizeChangedListener(null);
        CastInfo castInfo = CreateUtils.createCastInfo(photoView.playInfo, 103);
        castInfo.sizeInfo = new CastInfo.SizeInfo();
        castInfo.sizeInfo.width = width;
        castInfo.sizeInfo.height = height;
        SinkLog.i("PhotoImageView", "notifySizeChanged " + castInfo.sizeInfo.width + "/" + castInfo.sizeInfo.height);
        // With no display listener, the size is still passed to onCast below.
        if (photoView.displayListener != null) {
            photoView.displayListener.onPhotoDisplayed(photoView);
            int size[] = SinkUtils.getDisplaySize(photoView.context, castInfo.sizeInfo.width, castInfo.sizeInfo.height, null);
            // A null display size returns before onCast, so the cast info is not sent in that
            // case, even though onPhotoDisplayed was already called.
            if (size == null) {
                return;
            }
            photoView.displayListener.onDisplaySize(size[0], size[1]);
        }
        ServerTaskManager.getInstance().onCast(0, castInfo);
    }
}
