/*
 * Builds one settings-menu row as a RelativeLayout: the constructor creates an icon, a title and a
 * right arrow, and setItem fills the icon and title from a PlayerMenuItem. The arrow's visibility
 * is driven by setArrowVisible, which disableArrow can switch off for good. Every size and margin
 * is a design value scaled through scaleToScreenInt.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.business.view.bean.PlayerMenuItem;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoader;

import static com.hpplay.sdk.sink.util.SinkUtils.scaleToScreenInt;

/**
 * One row of the settings menu: icon, title and an optional right arrow.
 */
public class SetMenuView extends RelativeLayout {
    private Context context;
    private ImageView iconView;
    private TextView titleView;
    private ImageView arrowView;
    /**
     * Null until setItem is first called; getItem returns whatever was last set.
     */
    private PlayerMenuItem item;
    /**
     * Starts true, so setArrowVisible works until disableArrow clears it.
     */
    private boolean arrowAllowed = true;

    public SetMenuView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Icon box is 62 by 62 at a left margin of 23, so its right edge sits at 85 in design
        // units; the title's left margin of 107 keeps the text clear of it.
        LayoutParams params = new LayoutParams(scaleToScreenInt(62),
                scaleToScreenInt(62));
        params.leftMargin = scaleToScreenInt(23);
        params.addRule(CENTER_VERTICAL);
        addView(iconView, params);

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        // The language-adjusted size is already scaled to screen pixels, so it is applied with
        // COMPLEX_UNIT_PX rather than sp.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                scaleToScreenInt(Resource.adjustByLanguage(context, 33)));
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.leftMargin = scaleToScreenInt(107);
        params.addRule(CENTER_VERTICAL);
        addView(titleView, params);

        arrowView = new ImageView(context);
        params = new LayoutParams(scaleToScreenInt(16), scaleToScreenInt(29));
        params.addRule(ALIGN_PARENT_RIGHT);
        params.addRule(CENTER_VERTICAL);
        params.rightMargin = scaleToScreenInt(31);
        addView(arrowView, params);
        // The arrow image loads up front, so it is in place whenever setArrowVisible(true) shows
        // the view.
        ImageLoader.with(context).load(Resource.getImageUrl("set_arrow")).into(arrowView);
        // Arrow starts hidden and only appears through setArrowVisible.
        arrowView.setVisibility(GONE);
    }

    public void setItem(PlayerMenuItem item) {
        this.item = item;
        // Each call reloads the icon and replaces the title, so a row can be reused for another
        // item.
        ImageLoader.with(context).load(item.icon)
                .into(iconView);
        titleView.setText(item.title);
    }

    public PlayerMenuItem getItem() {
        return item;
    }

    /**
     * Permanent for this view: after this call setArrowVisible does nothing.
     */
    public void disableArrow() {
        arrowAllowed = false;
    }

    /**
     * Ignored once disableArrow has been called.
     */
    public void setArrowVisible(boolean visible) {
        if (arrowAllowed && arrowView != null) {
            if (visible) {
                arrowView.setVisibility(VISIBLE);
            } else {
                arrowView.setVisibility(GONE);
            }
        }
    }
}
