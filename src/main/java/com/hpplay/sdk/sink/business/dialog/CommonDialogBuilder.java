/*
 * Collects content, colours, sizes, listeners and the focus choice for a CommonDialog. build
 * copies them into a new dialog and then runs its createViews. Integer.MAX_VALUE marks a numeric
 * option as unset, so build can substitute the dialog's DEFAULT_ colours or the fallback border
 * width 2 and radius 24. Setters return the builder so calls chain. The constructor takes the tip
 * and confirm text, and a null cancel text leaves the dialog with only a confirm button.
 */
package com.hpplay.sdk.sink.business.dialog;

import android.content.Context;

import com.hpplay.sdk.sink.util.SinkLog;

/**
 * Dialog builder
 */

public class CommonDialogBuilder {
    private String title;
    private String tip;
    private String positiveText;
    private String negativeText;
    private OnPositiveClickListener positiveListener;
    private NegativeClickListener negativeListener;

    /**
     * Integer.MAX_VALUE is the unset marker, so passing exactly that value to a setter counts as
     * not set.
     */
    private int focusTextColor = Integer.MAX_VALUE;
    private int lostFocusTextColor = Integer.MAX_VALUE;
    private int focusBtnBgColor = Integer.MAX_VALUE;
    private int lostFocusBtnBgColor = Integer.MAX_VALUE;
    private int tipTextColor = Integer.MAX_VALUE;

    private int dialogBgColor = Integer.MAX_VALUE;
    private int borderColor = Integer.MAX_VALUE;
    private int borderWidth = Integer.MAX_VALUE;
    private int bgRadius = Integer.MAX_VALUE;

    /**
     * Only setNegativeFocus changes this, and nothing turns it back off on the same builder.
     */
    private boolean negativeFocus = false;

    /**
     * Both texts go through the setters, so a null passed here reaches build and is handled there.
     */
    public CommonDialogBuilder(String tip, String positiveStr) {
        setTip(tip);
        setPositiveStr(positiveStr);
    }

    public CommonDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommonDialogBuilder setTip(String tip) {
        this.tip = tip;
        return this;
    }

    public CommonDialogBuilder setPositiveStr(String positiveStr) {
        this.positiveText = positiveStr;
        return this;
    }

    public CommonDialogBuilder setNegativeStr(String negativeStr) {
        this.negativeText = negativeStr;
        return this;
    }

    public CommonDialogBuilder setFocusTextColor(int color) {
        this.focusTextColor = color;
        return this;
    }

    public CommonDialogBuilder setLostFocusTextColor(int color) {
        this.lostFocusTextColor = color;
        return this;
    }

    public CommonDialogBuilder setFocusBtnBgColor(int color) {
        this.focusBtnBgColor = color;
        return this;
    }

    public CommonDialogBuilder setLostFocusBtnBgColor(int color) {
        this.lostFocusBtnBgColor = color;
        return this;
    }

    public CommonDialogBuilder setTipTextColor(int color) {
        this.tipTextColor = color;
        return this;
    }

    public CommonDialogBuilder setDialogBgColor(int color) {
        this.dialogBgColor = color;
        return this;
    }

    public CommonDialogBuilder setDialogBoarderColor(int color) {
        this.borderColor = color;
        return this;
    }

    public CommonDialogBuilder setDialogBoarderWidth(int width) {
        this.borderWidth = width;
        return this;
    }

    public CommonDialogBuilder setDialogBgRadius(int radius) {
        this.bgRadius = radius;
        return this;
    }

    /**
     * Makes the cancel button start focused; this has an effect only when setNegativeStr was given
     * non-null text.
     */
    public CommonDialogBuilder setNegativeFocus() {
        this.negativeFocus = true;
        return this;
    }

    public CommonDialogBuilder setClickPostiveListener(OnPositiveClickListener listener) {
        this.positiveListener = listener;
        return this;
    }

    public CommonDialogBuilder setClickNegativeListener(NegativeClickListener listener) {
        this.negativeListener = listener;
        return this;
    }

    public CommonDialog build(Context context) {
        CommonDialog dialog = new CommonDialog(context);
        if (positiveText != null) {
            dialog.positiveText = positiveText;
        } else {
            SinkLog.e("CommonDialog", "dialog: positiveStr is null");
            positiveText = "";
        }
        // Copied only when set; otherwise the dialog's negativeText stays null and createViews
        // makes no cancel button.
        if (negativeText != null) {
            dialog.negativeText = negativeText;
        }
        // A null tip or title is replaced by "" here, on the builder's own field, before being
        // copied. createViews then omits the title view when the title is empty.
        if (tip == null) {
            SinkLog.e("CommonDialog", "dialog: tip is null");
            tip = "";
        }
        if (title == null) {
            SinkLog.e("CommonDialog", "dialog: title is null");
            title = "";
        }
        // Each unset colour falls back to the CommonDialog default. For example, with no
        // setFocusBtnBgColor call, the focused button fill is DEFAULT_FOCUS_BTN_COLOR.
        dialog.focusTextColor = (focusTextColor == Integer.MAX_VALUE) ? CommonDialog.DEFAULT_FOCUS_TEXT_COLOR : focusTextColor;
        dialog.lostFocusTextColor = (lostFocusTextColor == Integer.MAX_VALUE) ? CommonDialog.DEFAULT_LOST_FOCUS_TEXT_COLOR : lostFocusTextColor;
        dialog.focusBtnBgColor = (focusBtnBgColor == Integer.MAX_VALUE) ? CommonDialog.DEFAULT_FOCUS_BTN_COLOR : focusBtnBgColor;
        dialog.lostFocusBtnBgColor = (lostFocusBtnBgColor == Integer.MAX_VALUE) ? CommonDialog.DEFAULT_LOST_FOCUS_BTN_COLOR : lostFocusBtnBgColor;
        dialog.tipTextColor = (tipTextColor == Integer.MAX_VALUE) ? CommonDialog.DEFAULT_TIP_TEXT_COLOR : tipTextColor;
        dialog.dialogBgColor = (dialogBgColor == Integer.MAX_VALUE) ? CommonDialog.DEFAULT_BG_COLOR : dialogBgColor;
        dialog.borderColor = (borderColor == Integer.MAX_VALUE) ? CommonDialog.DEFAULT_BORDER_COLOR : borderColor;
        // These fallbacks equal the dialog's DEFAULT_BORDER_WIDTH and DEFAULT_RADIUS.
        dialog.borderWidth = (borderWidth == Integer.MAX_VALUE) ? 2 : borderWidth;
        dialog.bgRadius = (bgRadius == Integer.MAX_VALUE) ? 24 : bgRadius;
        dialog.tip = tip;
        dialog.title = title;
        dialog.positiveListener = positiveListener;
        dialog.negativeListener = negativeListener;
        dialog.negativeFocus = negativeFocus;
        // Must come last, because createViews reads every field assigned above and never reads
        // them again.
        dialog.createViews();
        return dialog;
    }

}
