/*
 * Builds a vertically centred panel with two parts: a fixed-size RelativeLayout on top, which
 * callers fill through getRootLayout, and a horizontal row of two buttons under it that starts
 * hidden. show and hide toggle only the button row, and focusExitButton puts focus on the exit
 * button. Both buttons share one ButtonFocusListener, which swaps their backgrounds using the two
 * drawable fields of this view. Errors while building are logged instead of thrown, so a failed
 * build can leave fields null; the null checks in show, hide and focusExitButton allow for that.
 */
package com.hpplay.sdk.sink.business.ads.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;

public class BackADView extends LinearLayout {
    private RelativeLayout rootLayout;
    private Button exitButton;
    private Button seeMoreButton;
    private LinearLayout buttonLayout;
    private Context context;

    public BackADView(Context context) {
        super(context);
        this.context = context;
        try {
            initViews();
        } catch (Exception e) {
            SinkLog.w("BADView", e);
        }
    }

    private void initViews() {
        this.setGravity(Gravity.CENTER);
        this.setOrientation(LinearLayout.VERTICAL);


        rootLayout = new RelativeLayout(this.context);
        // 1120x630 design units is a 16:9 box, scaled to the actual screen by scaleToScreenInt.
        LinearLayout.LayoutParams rootLayoutParams = new LinearLayout.LayoutParams(SinkUtils.scaleToScreenInt(1120),
                SinkUtils.scaleToScreenInt(630));

        this.addView(rootLayout, rootLayoutParams);


        LinearLayout buttonContainer = new LinearLayout(this.context);
        buttonContainer.setGravity(Gravity.CENTER);
        buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams buttonContainerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 36-unit gap keeps the button row clear of the content area above it.
        buttonContainerParams.topMargin = SinkUtils.scaleToScreenInt(36);
        this.addView(buttonContainer, buttonContainerParams);
        buttonLayout = buttonContainer;


        exitButton = new Button(this.context);
        exitButton.setFocusable(true);
        exitButton.setFocusableInTouchMode(true);
        exitButton.setText(Resource.getString("exit"));
        exitButton.setId(SinkUtils.generateViewId());
        exitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleToScreenInt(36));
        exitButton.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams exitButtonParams = new LinearLayout.LayoutParams(SinkUtils.scaleToScreenInt(264),
                SinkUtils.scaleToScreenInt(94));
        buttonContainer.addView(exitButton, exitButtonParams);


        seeMoreButton = new Button(this.context);
        seeMoreButton.setId(SinkUtils.generateViewId());
        seeMoreButton.setFocusable(true);
        seeMoreButton.setFocusableInTouchMode(true);
        seeMoreButton.setText(Resource.getString("see_more"));
        seeMoreButton.setId(SinkUtils.generateViewId());
        seeMoreButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleToScreenInt(36));
        seeMoreButton.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams svBtnLp = new LinearLayout.LayoutParams(SinkUtils.scaleToScreenInt(264), SinkUtils.scaleToScreenInt(94));
        svBtnLp.leftMargin = SinkUtils.scaleToScreenInt(81);
        buttonContainer.addView(seeMoreButton, svBtnLp);


        // Left and right both point at the other button, so either arrow key moves between the two
        // buttons and wraps around the row.
        exitButton.setNextFocusRightId(seeMoreButton.getId());
        exitButton.setNextFocusLeftId(seeMoreButton.getId());
        seeMoreButton.setNextFocusRightId(exitButton.getId());
        seeMoreButton.setNextFocusLeftId(exitButton.getId());

        // The focused background is not built here; the listener creates it on the first focus
        // change.
        exitButton.setOnFocusChangeListener(focusListener);
        seeMoreButton.setOnFocusChangeListener(focusListener);

        // One drawable instance serves as the unfocused background of both buttons.
        normalFocusBackground = DrawableUtils.createDefaultStrokedDrawable(SinkUtils.scaleToScreenInt(48), Color.parseColor("#2e3349"));

        SinkUtils.setBackgroundDrawable(exitButton, normalFocusBackground);
        SinkUtils.setBackgroundDrawable(seeMoreButton, normalFocusBackground);
        // GONE, so the row takes no space until show is called.
        buttonLayout.setVisibility(View.GONE);
    }

    /**
     * Assigned in initViews; ButtonFocusListener reads it for the unfocused state.
     */
    Drawable normalFocusBackground = null;
    /**
     * Stays null until the first focus change, when ButtonFocusListener creates it and stores it
     * here for both buttons to reuse.
     */
    Drawable focusedBackground = null;


    /**
     * Field initializers run after super(context) but before the constructor body calls initViews,
     * so this listener already exists when initViews attaches it. The null initializers above also
     * run first and do not undo what initViews assigns.
     */
    private OnFocusChangeListener focusListener = new ButtonFocusListener(this);

    public Button getExitButton() {
        return exitButton;
    }

    public Button getSeeMoreButton() {
        return seeMoreButton;
    }

    /**
     * Call after show: a button inside a GONE parent cannot take focus.
     */
    public void focusExitButton() {
        if (exitButton != null) {
            exitButton.requestFocus();
        }
    }

    public void show() {
        if (buttonLayout != null) {
            buttonLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (buttonLayout != null) {
            buttonLayout.setVisibility(View.GONE);
        }
    }

    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    /**
     * Always false, so this view never consumes a key event and the caller keeps handling it.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        return false;
    }

}
