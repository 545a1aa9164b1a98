/*
 * Shows one interactive ad from the controller's adBean and decides which remote key triggers it.
 * show adds a scaled 600 by 360 container and fills it by style: either a full image with an
 * optional title, or a card with a background image, a QR code rendered off the main thread and an
 * optional title. adBean.position picks the horizontal placement of the title or card, and
 * adBean.triggerKey picks the one key that isKeyHandled accepts. notifyStart and notifyError pass
 * events on to the controller's callback when one is set.
 */
package com.hpplay.sdk.sink.business.ads.electronic;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.common2.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.business.ads.controller.BaseADController;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoader;

public class ElectronicADControl extends BaseADController {


    /**
     * Values of adBean.style; any other style leaves the container empty.
     */
    private static final int LAYOUT_SIMPLE = 1;
    private static final int LAYOUT_CARD = 2;
    private final String TAG = "ElectronicADControl";

    private Context context;

    public ElectronicADControl(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public int getType() {
        return adBean.adType;
    }

    @Override
    public boolean isSkippable() {
        return false;
    }

    @Override
    public void show() {
        super.show();
        buildLayout();
    }

    private void buildLayout() {
        // Without a bean, show adds nothing.
        if (adBean == null) {
            return;
        }
        RelativeLayout layout = new RelativeLayout(context);
        // Fixed 600 by 360 size in scaled units; the style branch below fills it.
        RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(SinkUtils.scaleToScreenInt(600), SinkUtils.scaleToScreenInt(360));

        addView(layout, l);

        if (adBean.style == LAYOUT_SIMPLE) {
            addImageAd(layout);
        } else if (adBean.style == LAYOUT_CARD) {
            addCardAd(layout);
        }

    }

    private void addImageAd(RelativeLayout layout) {
        ImageView imageView = new ImageView(context);
        // -1 is MATCH_PARENT, so the image fills the container; ImageLoadListener is given this
        // control along with the load.
        RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(-1, -1);
        ImageLoader.with(context).load(adBean.imageUrl).into(imageView, new ImageLoadListener(this));
        layout.addView(imageView, l);

        // The title is optional; with an empty title only the image is shown.
        if (TextUtils.isEmpty(adBean.title)) {
            return;
        }
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine();
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleToScreenInt(26));
        textView.setText(adBean.title);
        // -2 is WRAP_CONTENT for the width, with a fixed scaled height of 62, and the title always
        // sits at the bottom of the container.
        l = new RelativeLayout.LayoutParams(-2, SinkUtils.scaleToScreenInt(62));
        l.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        int margin = SinkUtils.scaleToScreenInt(60);
        // Position 4 or 7 places the title at the left with a scaled 60 margin, 6 or 9 at the
        // right with the same margin, and 8 centers it; any other value adds no horizontal rule,
        // so RelativeLayout keeps it at the left edge with no margin.
        switch (adBean.position) {
            case 4:
            case 7:
                l.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                l.leftMargin = margin;
                break;
            case 6:
            case 9:
                l.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                l.rightMargin = margin;
                break;
            case 8:
                l.addRule(RelativeLayout.CENTER_HORIZONTAL);
                break;
        }
        layout.addView(textView, l);
    }

    private void addCardAd(RelativeLayout layout) {
        ImageView imageView = new ImageView(context);
        // FIT_XY stretches the background image over the whole container whatever its aspect
        // ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(-1, -1);
        layout.addView(imageView, l);
        ImageLoader.with(context).load(adBean.imageUrl).into(imageView);
        RelativeLayout child = new RelativeLayout(context);
        child.setGravity(Gravity.CENTER_HORIZONTAL);
        l = new RelativeLayout.LayoutParams(SinkUtils.scaleToScreenInt(178), SinkUtils.scaleToScreenInt(212));
        int margin = SinkUtils.scaleToScreenInt(60);
        l.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Same position mapping as the title in addImageAd, applied to the 178 by 212 card so it
        // sits at the bottom-left, bottom-right or bottom-center of the ad.
        switch (adBean.position) {
            case 4:
            case 7:
                l.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                l.leftMargin = margin;
                break;
            case 6:
            case 9:
                l.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                l.rightMargin = margin;
                break;
            case 8:
                l.addRule(RelativeLayout.CENTER_HORIZONTAL);
                break;
        }
        layout.addView(child, l);
        // Rounded rectangle with a scaled radius of 6 on all four corners, filled transparent,
        // used as the card's background.
        float r = SinkUtils.scaleToScreenInt(6);
        float[] outerR = new float[]{r, r, r, r, r, r, r, r};
        RoundRectShape shape = new RoundRectShape(outerR, null, null);
        ShapeDrawable s = new ShapeDrawable(shape);
        s.getPaint().setColor(Color.TRANSPARENT);
        SinkUtils.setBackgroundDrawable(child, s);

        ImageView qrImage = new ImageView(context);
        qrImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // The QR view gets 178 by 178 params, the card's width; ADImageCallable runs through
        // AsyncManager together with an ImageLoadTask built from this view, the card and these
        // params.
        l = new RelativeLayout.LayoutParams(SinkUtils.scaleToScreenInt(178), SinkUtils.scaleToScreenInt(178));

        ADImageCallable callable = new ADImageCallable(this);
        AsyncManager.getInstance().exeCallable(callable, new ImageLoadTask(this, qrImage, child, l));

        // Without a title the card holds only the QR part.
        if (TextUtils.isEmpty(adBean.title)) {
            return;
        }
        TextView textView = new TextView(context);
        textView.setSingleLine();
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleToScreenInt(22));
        textView.setText(adBean.title);
        // The title wraps its content at the bottom of the card with a scaled bottom margin of 6
        // and is centered; the switch below also adds a left or right alignment with the 60 margin
        // for positions 4, 7, 6 and 9.
        l = new RelativeLayout.LayoutParams(-2, -2);
        l.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        l.addRule(RelativeLayout.CENTER_HORIZONTAL);
        l.bottomMargin = SinkUtils.scaleToScreenInt(6);
        switch (adBean.position) {
            case 4:
            case 7:
                l.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                l.leftMargin = margin;
                break;
            case 6:
            case 9:
                l.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                l.rightMargin = margin;
                break;
            case 8:
                l.addRule(RelativeLayout.CENTER_HORIZONTAL);
                break;
        }
        child.addView(textView, l);
    }

    /**
     * Reached through StartAdRunnable on the control held by the session's ad bridge; does nothing
     * except log when no callback is set.
     */
    final void notifyStart() {
        SinkLog.i(TAG, "makeStart");
        if (callback != null) {
            callback.onADStart(this);
        }
    }

    /**
     * Passes the error code to the callback unchanged; without a callback the error is only
     * logged.
     */
    void notifyError(String errorCode) {
        SinkLog.i(TAG, "makeError");
        if (callback != null) {
            callback.onADError(this, errorCode);
        }
    }

    // triggerKey: 1 up, 2 down, 3 left, 4 right, 5 confirm, 6 back
    public boolean isKeyHandled(KeyEvent event) {
        // Returns true only when the pressed key matches adBean.triggerKey, with the confirm check
        // tested first through SinkUtils.isConfirmKey. For example, triggerKey 6 with KEYCODE_BACK
        // gives true, while KEYCODE_DPAD_UP with triggerKey 6 gives false. With no adBean, every
        // key gives false.
        boolean result = false;
        if (adBean != null) {
            int key = event.getKeyCode();
            if (SinkUtils.isConfirmKey(event) && adBean.triggerKey == 5) {
                result = true;
            } else {
                switch (key) {
                    case KeyEvent.KEYCODE_BACK:
                        if (adBean.triggerKey == 6) {
                            result = true;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        if (adBean.triggerKey == 1) {
                            result = true;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (adBean.triggerKey == 2) {
                            result = true;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        if (adBean.triggerKey == 3) {
                            result = true;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (adBean.triggerKey == 4) {
                            result = true;
                        }
                        break;
                }
            }
        }
        return result;
    }
}
