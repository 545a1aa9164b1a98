/*
 * One focusable, clickable row of the player menu: an icon followed by a text label. initViews
 * builds the normal, focused and icon backgrounds once, and the row hands itself to
 * PlayerMenuFocusListener so that focus changes can act on them. Callers set the text with
 * setLabel and mark the chosen entry with setIconSelected.
 */
package com.hpplay.sdk.sink.business.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.business.controller.AbsMenuController;
import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.imageproxy.ImageProxy;

public class PlayerMenu extends LinearLayout {
    private final String tag = "PlayerMenu";
    private Context context;
    /**
     * This field and the three drawables are package-visible, so other classes in this package,
     * such as the focus listener, can reach them.
     */
    ImageView iconView;
    GradientDrawable focusBackground;
    GradientDrawable normalBackground;
    GradientDrawable iconBackground;
    private TextView labelView;

    public PlayerMenu(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(HORIZONTAL);
        // Each background is a stroked drawable built from a screen-scaled size and a colour. The
        // focused background differs from the normal one only in its colour.
        normalBackground = DrawableUtils.createDefaultStrokedDrawable(
                SinkUtils.scaleToScreenInt(18), Color.parseColor("#66ffffff"));
        focusBackground = DrawableUtils.createDefaultStrokedDrawable(
                SinkUtils.scaleToScreenInt(18), Color.parseColor("#ffffff"));
        iconBackground = DrawableUtils.createDefaultStrokedDrawable(
                SinkUtils.scaleToScreenInt(6), AbsMenuController.HIGHLIGHT_COLOR);
        iconView = new ImageView(context);
        SinkUtils.scaleToScreenInt(6);
        SinkUtils.setBackgroundDrawable(iconView, normalBackground);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                SinkUtils.scaleToScreenInt(36), SinkUtils.scaleToScreenInt(36));
        iconParams.leftMargin = SinkUtils.scaleToScreenInt(20);
        addView(iconView, iconParams);
        labelView = new TextView(context);
        labelView.setTextColor(Color.WHITE);
        // The base size 34 first goes through adjustTextSize for this context and is then
        // screen-scaled. It is applied in raw pixels.
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
            SinkUtils.scaleToScreenInt(Resource.adjustTextSize(context, 34)));
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        labelParams.leftMargin = SinkUtils.scaleToScreenInt(30);
        addView(labelView, labelParams);
        setOnFocusChangeListener(new PlayerMenuFocusListener(this));
        setClickable(true);
        setFocusable(true);
    }

    public void setLabel(String label) {
        labelView.setText(label);
    }

    /**
     * Returns the label as a plain String copy of its current text.
     */
    public String getText() {
        return labelView.getText().toString();
    }

    /**
     * true loads the "menu_select" image into the icon; false clears the bitmap and leaves only
     * the background.
     */
    public void setIconSelected(boolean selected) {
        if (selected) {
            ImageProxy.with(context).load(Resource.getImagePath("menu_select")).into(iconView);
        } else {
            iconView.setImageBitmap(null);
        }
    }
}
