/*
 * Full-screen modal panel built from plain Android views: a translucent overlay fills its parent
 * and centres a bordered card holding an optional title, a tip line and one or two buttons.
 * CommonDialogBuilder fills the package-private fields and then calls createViews, which reads
 * them only at that moment, so every field must be set first. show attaches the panel to a
 * FrameLayout, and onAttachedToWindow then focuses the button chosen by negativeFocus. The focus
 * and click listeners call back into updateButtonStyle and the stored listeners.
 */
package com.hpplay.sdk.sink.business.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;

public class CommonDialog extends RelativeLayout {

    private final static String TAG = "CommonDialog";
    /**
     * Text content set by the builder. title and tip arrive non-null from build, while a null
     * negativeText means no cancel button is created.
     */
    String title;
    String tip;
    String positiveText;
    String negativeText;

    /**
     * Filled in by the builder, which substitutes the DEFAULT_ values below for any option the
     * caller left unset.
     */
    int focusTextColor;
    int lostFocusTextColor;
    int focusBtnBgColor;
    int lostFocusBtnBgColor;
    int tipTextColor;
    int dialogBgColor;
    int borderColor;
    /**
     * Border width and corner radius go to DrawableUtils as they are, without scaleToScreenInt.
     */
    int borderWidth;
    int bgRadius;


    /**
     * Read at click time by PositiveClickListener and DialogClickListener; when either is null,
     * that button's click does nothing.
     */
    OnPositiveClickListener positiveListener;
    NegativeClickListener negativeListener;

    /**
     * Both are created in createViews, and negativeButton stays null when negativeText is null.
     */
    Button positiveButton;
    Button negativeButton;

    final static int DEFAULT_FOCUS_TEXT_COLOR = Color.parseColor("#FFFFFF");
    final static int DEFAULT_LOST_FOCUS_TEXT_COLOR = Color.parseColor("#FFFFFF");
    final static int DEFAULT_FOCUS_BTN_COLOR = Color.parseColor("#FF3397FE");
    final static int DEFAULT_LOST_FOCUS_BTN_COLOR = Color.parseColor("#FF939599");
    final static int DEFAULT_TIP_TEXT_COLOR = Color.parseColor("#FFFFFF");
    final static int DEFAULT_BG_COLOR = Color.parseColor("#FF494B4D");
    final static int DEFAULT_BORDER_COLOR = Color.parseColor("#FF939599");
    private final static int DEFAULT_BORDER_WIDTH = 2;
    private final static int DEFAULT_RADIUS = 24;

    /**
     * Semi-transparent black behind the card, so whatever lies beneath is dimmed.
     */
    private final int overlayColor = Color.parseColor("#9A000000");
    /**
     * When true the cancel button starts styled and focused as the active one; otherwise the
     * confirm button does.
     */
    boolean negativeFocus = false;

    public CommonDialog(Context context) {
        super(context);
    }

    /**
     * Builds the whole view tree from the current fields. Each call adds another card to this
     * layout, so it runs once per instance.
     */
    final void createViews() {
        setBackgroundColor(overlayColor);
        //dialog布局
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        GradientDrawable drawable = DrawableUtils.createBorderedDrawable(bgRadius, dialogBgColor, borderWidth, borderColor);
        SinkUtils.setBackgroundDrawable(relativeLayout, drawable);
        // The card has a fixed scaled width of 838, is as tall as its content, and is centred in
        // the overlay.
        LayoutParams rl = new LayoutParams(SinkUtils.scaleToScreenInt(838), LayoutParams.WRAP_CONTENT);
        rl.addRule(CENTER_IN_PARENT);
        addView(relativeLayout, rl);
        //标题
        TextView titleView = new TextView(getContext());
        // An empty title skips the title view: titleView is created but never added, and it gets
        // an id only inside this branch.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.getPaint().setFakeBoldText(true);
            titleView.setTextColor(tipTextColor);
            titleView.setGravity(Gravity.CENTER_HORIZONTAL);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleToScreenInt(36));
            // A generated id is needed so the tip can be placed BELOW this view.
            titleView.setId(SinkUtils.generateViewId());
            LayoutParams rl3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rl3.addRule(CENTER_HORIZONTAL);
            rl3.topMargin = SinkUtils.scaleToScreenInt(120);
            rl3.leftMargin = rl3.rightMargin = SinkUtils.scaleToScreenInt(18);
            relativeLayout.addView(titleView, rl3);
        }
        //提示语
        TextView tipView = new TextView(getContext());
        tipView.setText(tip);
        tipView.getPaint().setFakeBoldText(true);
        tipView.setTextColor(tipTextColor);
        tipView.setGravity(Gravity.CENTER_HORIZONTAL);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleToScreenInt(36));
        tipView.setId(SinkUtils.generateViewId());
        LayoutParams rl2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rl2.addRule(CENTER_HORIZONTAL);
        rl2.leftMargin = rl2.rightMargin = SinkUtils.scaleToScreenInt(18);
        // With a title, the tip sits 8 below it; without one, the tip takes the 120 top margin
        // itself, so the card's top spacing is unchanged.
        if (!TextUtils.isEmpty(title)) {
            rl2.addRule(BELOW, titleView.getId());
            rl2.topMargin = SinkUtils.scaleToScreenInt(8);
        } else {
            rl2.topMargin = SinkUtils.scaleToScreenInt(120);
        }

        relativeLayout.addView(tipView, rl2);

        //negative button
        if (negativeText != null) {
            negativeButton = new Button(getContext());
            negativeButton.setText(negativeText);
            negativeButton.setIncludeFontPadding(false);
            negativeButton.setPadding(0, 0, 0, 0);
            negativeButton.setId(SinkUtils.generateViewId());
            negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleToScreenInt(36));
            // The starting style matches the focus that onAttachedToWindow will request, so the
            // highlight is correct before the first focus event.
            updateButtonStyle(negativeButton, negativeFocus);
            LayoutParams rl4 = new LayoutParams(SinkUtils.scaleToScreenInt(358), SinkUtils.scaleToScreenInt(98));
            rl4.addRule(BELOW, tipView.getId());
            rl4.topMargin = SinkUtils.scaleToScreenInt(80);
            // With no horizontal rule, RelativeLayout keeps this button at the left edge, 42 in;
            // the confirm button mirrors it on the right.
            rl4.leftMargin = SinkUtils.scaleToScreenInt(42);
            relativeLayout.addView(negativeButton, rl4);
            // Clicks go to negativeListener through DialogClickListener, and focus changes restyle
            // this button.
            negativeButton.setOnClickListener(new DialogClickListener(this));
            negativeButton.setOnFocusChangeListener(new NegativeFocusListener(this));
        }

        //positive button
        positiveButton = new Button(getContext());
        positiveButton.setText(positiveText);
        positiveButton.setPadding(0, 0, 0, 0);
        positiveButton.setIncludeFontPadding(false);
        positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleToScreenInt(36));
        updateButtonStyle(positiveButton, !negativeFocus);
        LayoutParams rl5;
        //如果有取消，两个按钮一起显示；如果没有取消，只显示确定按钮
        if (negativeText != null) {
            rl5 = new LayoutParams(SinkUtils.scaleToScreenInt(358), SinkUtils.scaleToScreenInt(98));
            rl5.topMargin = SinkUtils.scaleToScreenInt(80);
            rl5.rightMargin = SinkUtils.scaleToScreenInt(42);
            rl5.addRule(ALIGN_PARENT_RIGHT);
        } else {
            rl5 = new LayoutParams(SinkUtils.scaleToScreenInt(522), SinkUtils.scaleToScreenInt(98));
            rl5.addRule(CENTER_HORIZONTAL);
            rl5.topMargin = SinkUtils.scaleToScreenInt(64);
        }
        // The card wraps its content, so this bottom margin on the confirm button is what gives
        // the card its bottom spacing.
        rl5.bottomMargin = SinkUtils.scaleToScreenInt(80);
        rl5.addRule(BELOW, tipView.getId());
        relativeLayout.addView(positiveButton, rl5);
        positiveButton.setOnClickListener(new PositiveClickListener(this));
        positiveButton.setOnFocusChangeListener(new PositiveFocusListener(this));
    }


    /**
     * Removes the panel from any previous parent first, because a view can have only one parent,
     * then fills the given FrameLayout. Returns this for chaining.
     */
    public CommonDialog show(FrameLayout parent) {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        parent.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return this;
    }

    public void dismiss() {
        // Does nothing unless the panel is attached and it and its ancestors are visible. Removal
        // errors are logged rather than thrown.
        if (isShown() && getParent() != null) {
            try {
                ((ViewGroup) getParent()).removeView(this);
            } catch (Exception e) {
                SinkLog.w(TAG, "dismiss : " + e);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SinkLog.w(TAG, "onAttachedToWindow ： " + negativeFocus);
        // Focus is requested on every attach, so showing the panel again focuses the preset
        // button, not the one last focused.
        if (!negativeFocus) {
            if (positiveButton != null) {
                positiveButton.requestFocus();
            }
        } else {
            // negativeButton is null when there is no cancel text, so setting negativeFocus then
            // leaves neither button focused.
            if (negativeButton != null) {
                negativeButton.requestFocus();
            }
        }

    }

    /**
     * Gives the button a rounded background of radius 16 whose 1-pixel border matches its fill,
     * using the focused or unfocused text and fill colours.
     */
    final void updateButtonStyle(Button button, boolean isFocus) {
        if (isFocus) {
            button.setTextColor(focusTextColor);
            SinkUtils.setBackgroundDrawable(button, DrawableUtils.createBorderedDrawable(16, focusBtnBgColor, 1, focusBtnBgColor));
        } else {
            button.setTextColor(lostFocusTextColor);
            SinkUtils.setBackgroundDrawable(button, DrawableUtils.createBorderedDrawable(16, lostFocusBtnBgColor, 1, lostFocusBtnBgColor));
        }
    }

    /**
     * Returns the view's text re-broken so that no line is wider than the view minus its padding,
     * measuring each character with the view's Paint. Carriage returns are removed and existing
     * newlines kept. Before layout getWidth is 0, so rw is at most 0 and every character lands on
     * its own line.
     */
    public String wrapText(TextView textView) {
        String text = textView.getText().toString();
        Paint paint = textView.getPaint();
        float width = textView.getWidth();
        float rw = width - textView.getPaddingLeft() - textView.getPaddingRight();
        String s = text.replaceAll("\r", "");
        String[] lines = s.split("\n");
        StringBuilder builder = new StringBuilder();
        for (String l : lines) {
            // Lines that already fit are copied whole.
            if (paint.measureText(l) <= rw) {
                builder.append(l);
            } else {
                float count = 0;
                // On overflow a newline is added and i-- retries the same char on the new line. A
                // single char wider than rw is placed alone on its line.
                for (int i = 0; i != l.length(); i++) {
                    char c = l.charAt(i);
                    float cw = paint.measureText(String.valueOf(c));
                    count += cw;
                    // Example: rw is 100 and each character 40 wide. Counts of 40 and 80 fit; the
                    // third character makes 120, so a newline goes in, count resets, and that
                    // character starts the next line at 40.
                    if (count <= rw || count == cw) {
                        builder.append(c);
                    } else {
                        builder.append("\n");
                        i--;
                        count = 0;
                    }
                }
            }
            // Each source line gets a trailing newline, restoring the separators that split
            // removed.
            builder.append("\n");
        }
        // The last added newline is dropped unless the original text ended in one. For "a\n",
        // split yields ["a"] and the builder holds "a\n"; that newline is kept.
        if (!text.endsWith("\n")) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

}
