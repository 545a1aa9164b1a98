/*
 * A settings row that cycles through a fixed list of choices: the title sits on the left, and a
 * value flanked by left and right arrows sits on the right. setup must run before any other call,
 * since it creates the child views and stores the choices. setArrowActive drives each step: 0
 * shows an arrow as pressed, while any other value releases it, moves to the neighbouring choice
 * through shiftValue, and reports the result to the SwitchChangeListener.
 */
package com.hpplay.sdk.sink.business.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.imageproxy.ImageProxy;

public class SwitchView extends RelativeLayout {
    private Context context;
    TextView valueView;
    private TextView titleView;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private boolean highlighted;
    /**
     * labels and values are parallel arrays: the label at index i is shown for the value at index
     * i, so both arrays need the same length.
     */
    private String[] labels;
    private String[] values;
    public static final int DIRECTION_PREV = 1;
    public static final int DIRECTION_NEXT = 2;
    private final String tag = "SwitchView";
    SwitchChangeListener listener;
    /**
     * Created together with the view, but attached only in setup.
     */
    private OnClickListener clickListener = new SwitchClickListener(this);

    public SwitchView(Context context) {
        super(context);
        this.context = context;
    }

    public void setup(String title, String[] labels, String[] values, String initialValue) {
        this.labels = labels;
        this.values = values;
        // Clearing the children lets setup be called again to rebuild the row with new choices.
        removeAllViews();
        titleView = new TextView(context);
        titleView.setTextColor(Color.parseColor("#dfdfe0"));
        titleView.setText(title);
        titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleToScreenInt(33));
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.leftMargin = SinkUtils.scaleToScreenInt(22);
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(titleView, titleParams);
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        containerParams.addRule(RelativeLayout.CENTER_VERTICAL);
        containerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        containerParams.rightMargin = SinkUtils.scaleToScreenInt(23);
        addView(container, containerParams);
        leftArrow = new ImageView(context);
        leftArrow.setColorFilter(Color.parseColor("#b4b5b6"));
        ImageProxy.with(context).load(Resource.getImagePath("set_arrow_left")).into(leftArrow);
        LinearLayout.LayoutParams leftArrowParams = new LinearLayout.LayoutParams(
                SinkUtils.scaleToScreenInt(18), SinkUtils.scaleToScreenInt(20));
        container.addView(leftArrow, leftArrowParams);
        valueView = new TextView(context);
        valueView.setTextColor(Color.parseColor("#dfdfe0"));
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleToScreenInt(30));
        valueView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(
                SinkUtils.scaleToScreenInt(101), ViewGroup.LayoutParams.WRAP_CONTENT);
        container.addView(valueView, valueParams);
        rightArrow = new ImageView(context);
        rightArrow.setColorFilter(Color.parseColor("#b4b5b6"));
        ImageProxy.with(context).load(Resource.getImagePath("set_arrow_right")).into(rightArrow);
        LinearLayout.LayoutParams rightArrowParams = new LinearLayout.LayoutParams(
                SinkUtils.scaleToScreenInt(18), SinkUtils.scaleToScreenInt(20));
        container.addView(rightArrow, rightArrowParams);
        // initialValue is shown as given. It must match one of the labels, otherwise the next step
        // finds no match and blanks the value.
        valueView.setText(initialValue);
        setClickable(true);
        setOnClickListener(clickListener);
    }

    /**
     * Finds currentValue among labels by equals, steps one place with wrap-around, updates the
     * shown text and returns the matching value. Example: with labels {"Low","High","Auto"} and
     * current "Auto", DIRECTION_NEXT finds index 2, which is the last, so it shows "Low" and
     * returns values[0]. Any direction other than DIRECTION_PREV counts as next.
     */
    String shiftValue(String currentValue, int direction) {
        int index;
        String newValue;
        String newLabel;
        for (index = 0; index < labels.length; index++) {
            if (currentValue.equals(labels[index])) {
                break;
            }
        }
        // not found among the labels
        if (index >= labels.length) {
            index = -1;
        }
        if (index >= 0) {
            if (direction == DIRECTION_PREV) {
                if (index == 0) {
                    newLabel = labels[labels.length - 1];
                    newValue = values[values.length - 1];
                } else {
                    newLabel = labels[index - 1];
                    newValue = values[index - 1];
                }
            } else {
                if (index == labels.length - 1) {
                    newLabel = labels[0];
                    newValue = values[0];
                } else {
                    newLabel = labels[index + 1];
                    newValue = values[index + 1];
                }
            }
        } else {
            // With no match, the text is set to null, which TextView shows as empty, and null is
            // returned to the caller.
            newLabel = null;
            newValue = null;
        }
        valueView.setText(newLabel);
        return newValue;
    }

    public void setHighlighted(boolean highlight) {
        // The flag is always stored, but the colours change only after setup has created the text
        // views.
        highlighted = highlight;
        if (titleView != null) {
            titleView.setTextColor(highlight ? Color.parseColor("#ffffff") : Color.parseColor("#dfdfe0"));
            valueView.setTextColor(highlight ? Color.parseColor("#ffffff") : Color.parseColor("#dfdfe0"));
        }
    }

    public void setArrowActive(int direction, int active) {
        // 0 means pressed: the arrow turns white and the value stays. Any other value greys the
        // arrow again and performs the step.
        if (active == 0) {
            if (direction == DIRECTION_PREV) {
                leftArrow.setColorFilter(Color.parseColor("#ffffff"));
            } else {
                rightArrow.setColorFilter(Color.parseColor("#ffffff"));
            }
        } else {
            if (direction == DIRECTION_PREV) {
                leftArrow.setColorFilter(Color.parseColor("#b4b5b6"));
            } else {
                rightArrow.setColorFilter(Color.parseColor("#b4b5b6"));
            }
            // The listener is handed the text read after the shift, so it receives the new label
            // together with its value.
            String newValue = shiftValue(valueView.getText().toString(), direction);
            if (listener != null) {
                listener.onChanged(this, valueView.getText().toString(), newValue);
            }
        }
    }

    public void setOnChangedListener(SwitchChangeListener listener) {
        this.listener = listener;
    }
}
