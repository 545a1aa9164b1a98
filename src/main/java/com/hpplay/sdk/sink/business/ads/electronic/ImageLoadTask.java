/*
 * Async completion handler for a popup's QR code: the bitmap is built elsewhere and arrives here
 * as the result object.
 */
package com.hpplay.sdk.sink.business.ads.electronic;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hpplay.common2.asyncmanager.AsyncCallableListener;

/**
 * Puts the QR bitmap built off the UI thread into the card; the popup then counts as started.
 */
class ImageLoadTask implements AsyncCallableListener {
    final ElectronicADControl control;
    final ImageView imageView;
    final RelativeLayout card;
    final RelativeLayout.LayoutParams params;

    ImageLoadTask(ElectronicADControl control, ImageView imageView, RelativeLayout card, RelativeLayout.LayoutParams params) {
        this.control = control;
        this.imageView = imageView;
        this.card = card;
        this.params = params;
    }

    @Override
    public void onCallResult(int code, Object o) {
        // Any result that is not a Bitmap, null included, counts as a failed image.
        if (o instanceof Bitmap) {
            imageView.setImageBitmap((Bitmap) o);
            // The image view joins the card only once it has content, so a failure leaves the card
            // without it.
            card.addView(imageView, params);
            control.notifyStart();
        } else {
            control.notifyError("208005");
        }
    }
}
