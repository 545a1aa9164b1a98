/*
 * Builds a vertically centred panel with a scaled 1120x630 RelativeLayout that callers fill
 * through getRootLayout. Under it sits a hidden one-line tip made of text, an icon and more text.
 * show and hide toggle only the tip row; the content area stays visible. handleKeyEvent consumes
 * nothing. Unlike BackADView, errors in initViews are not caught, so they propagate out of the
 * constructor.
 */
package com.hpplay.sdk.sink.business.ads.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoader;

public class PauseADView extends LinearLayout {
    private RelativeLayout rootLayout;
    private Context context;
    private LinearLayout tipLayout;

    public PauseADView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        this.setGravity(Gravity.CENTER);
        this.setOrientation(LinearLayout.VERTICAL);


        rootLayout = new RelativeLayout(this.context);

        LinearLayout.LayoutParams rootLayoutParams = new LinearLayout.LayoutParams(SinkUtils.scaleToScreenInt(1120),
                SinkUtils.scaleToScreenInt(630));

        this.addView(rootLayout, rootLayoutParams);

        LinearLayout tipContainer = new LinearLayout(this.context);
        tipContainer.setGravity(Gravity.CENTER);
        tipContainer.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams tipContainerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 36-unit gap matches BackADView, so the tip sits where that view puts its buttons.
        tipContainerParams.topMargin = SinkUtils.scaleToScreenInt(36);
        this.addView(tipContainer, tipContainerParams);
        tipLayout = tipContainer;

        // Both texts use a 50-unit pixel size, so the tip scales with the screen like the rest of
        // the layout.
        TextView tipText1 = new TextView(this.context);
        tipText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleToScreenInt(50));
        tipText1.setTextColor(Color.WHITE);
        tipText1.setText(Resource.getString("pause_ad_tip_1"));
        tipContainer.addView(tipText1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
               LinearLayout.LayoutParams.WRAP_CONTENT));

        ImageView imageView = new ImageView(this.context);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(SinkUtils.scaleToScreenInt(53),
               SinkUtils.scaleToScreenInt(53));
        // The equal margins on both sides separate the icon from the text on each side.
        imageParams.rightMargin = imageParams.leftMargin = SinkUtils.scaleToScreenInt(20);
        tipContainer.addView(imageView, imageParams);
        // The icon is referenced by URL from Resource rather than a bundled drawable, and
        // ImageLoader puts it into the view.
        ImageLoader.with(this.context).load(Resource.getImageUrl("pause_back")).into(imageView);


        TextView tipText2 = new TextView(this.context);
        tipText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleToScreenInt(50));
        tipText2.setTextColor(Color.WHITE);
        tipText2.setText(Resource.getString("pause_ad_tip_2"));
        tipContainer.addView(tipText2, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // Hidden until show, so the tip takes no space in the layout at first.
        tipLayout.setVisibility(View.GONE);
    }


    public void show() {
        if (tipLayout != null) {
            tipLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (tipLayout != null) {
            tipLayout.setVisibility(View.GONE);
        }
    }

    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    /**
     * Always false, so key events pass back to the caller unhandled.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        return false;
    }

}
