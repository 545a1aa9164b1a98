/*
 * Toast-style banner with an icon followed by one line of text on a rounded solid background. The
 * views are built once in the constructor. showInLayout calls dismiss, posts its own dismissal for
 * two seconds later, and moves the view into the given FrameLayout at the bottom centre.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoader;

import static com.hpplay.sdk.sink.util.SinkUtils.scaleToScreenInt;

public class VipSkipAdView extends BaseToastView {
    private static final String TAG = "TIP_VipSkipAdView";

    public VipSkipAdView(Context context) {
        super(context);
        initView(context);
    }

    public void initView(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor("#E8D9AE"));
        drawable.setCornerRadius(scaleToScreenInt(14));
        setBackgroundDrawable(drawable);
        // Horizontal padding 75 and vertical 15, both scaled to the screen.
        setPadding(scaleToScreenInt(75), scaleToScreenInt(15), scaleToScreenInt(75), scaleToScreenInt(15));
        ImageView iconView = new ImageView(context);
        iconView.setId(SinkUtils.generateViewId());
        // The icon is pinned left and centred vertically; the text is placed to its right by id,
        // so the icon gets a generated id first.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                scaleToScreenInt(84), scaleToScreenInt(72));
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        iconView.setLayoutParams(lp);
        // The image from the vip_flag resource URL is fit-centred into the 84 by 72 box.
        ImageLoader.with(context).load(Resource.getImageUrl("vip_flag")).fitCenter().into(iconView);
        addView(iconView);

        TextView textView = new TextView(context);
        textView.setText(Resource.getString("vip_skip_ad"));
        // A new LayoutParams is assigned before reuse, so the icon keeps its own rules.
        lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleToScreenInt(34));
        lp.leftMargin = scaleToScreenInt(31);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
        textView.setLayoutParams(lp);
        addView(textView);
    }

    public void showInLayout(FrameLayout parent) {
        // dismiss runs before the new two-second timer is posted.
        dismiss();
        // Without a handler, nothing here schedules the banner's dismissal.
        if (handler != null) {
            handler.postDelayed(dismissRunnable, 2000L);
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        lp.bottomMargin = scaleToScreenInt(116);
        try {
            // Detaching from a current parent first avoids the IllegalStateException that addView
            // throws for a view that already has one; any failure is only logged.
            ViewGroup viewParent = (ViewGroup) this.getParent();
            if (viewParent != null) {
                viewParent.removeView(this);
            }
            parent.addView(this, lp);
        } catch (Exception e) {
            SinkLog.i(TAG, "show," + e);
        }
        // The fade that the dismiss above started on a shown view is dropped, and alpha is reset in
        // case a previous dismiss faded it out.
        cancelFade();
    }
}
