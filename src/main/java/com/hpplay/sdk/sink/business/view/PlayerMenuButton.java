/*
 * Builds the on-screen menu button: a horizontal row of an icon and a text label, pinned to the
 * bottom-right of a RelativeLayout parent. A click goes through PlayerMenuClickListener and opens
 * the player menu. createView must run before getContainer returns anything but null.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.imageproxy.ImageProxy;

public class PlayerMenuButton {
    private LinearLayout container;
    private TextView label;

    public View createView(Context context) {
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER);
        // These rules only take effect when the parent is a RelativeLayout. All sizes and margins
        // pass through scaleToScreenInt so that they follow the screen scaling.
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        containerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        containerParams.rightMargin = SinkUtils.scaleToScreenInt(44);
        containerParams.bottomMargin = SinkUtils.scaleToScreenInt(101);
        ImageView iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageProxy.with(context).load(Resource.getImagePath("player_menu")).into(iconView);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                SinkUtils.scaleToScreenInt(50), SinkUtils.scaleToScreenInt(50));
        container.addView(iconView, iconParams);
        label = new TextView(context);
        // The size is given in raw pixels (COMPLEX_UNIT_PX) because the value is already scaled to
        // the screen.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleToScreenInt(42));
        label.setTextColor(Color.WHITE);
        label.setText(Resource.getString("player_menu_txt"));
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        labelParams.leftMargin = SinkUtils.scaleToScreenInt(15);
        container.addView(label, labelParams);
        // The listener is attached to the whole row, so a click on either the icon or the label
        // opens the menu.
        container.setOnClickListener(new PlayerMenuClickListener(this));
        return container;
    }

    /**
     * Returns the row built by the last createView call, or null before the first call; each
     * createView call replaces it.
     */
    public View getContainer() {
        return container;
    }
}
