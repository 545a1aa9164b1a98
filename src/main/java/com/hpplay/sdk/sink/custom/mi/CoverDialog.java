/*
 * Shows a dialog that cannot be cancelled and does not take focus, whose content is a plain View
 * painted with a three-stop linear gradient.
 */
package com.hpplay.sdk.sink.custom.mi;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.hpplay.sdk.sink.business.dialog.BaseDialog;
import com.hpplay.sdk.sink.util.SinkUtils;

public class CoverDialog extends BaseDialog {

    private final int topColor = Color.parseColor("#081D42");
    private final int bottomColor = Color.parseColor("#050A13");

    private Context context;

    public CoverDialog(Context context) {
        super(context);
        Window window = getWindow();
        if (window != null) {
            // FLAG_NOT_FOCUSABLE keeps this dialog's window from taking input focus.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        // Must be set before createContentView, which builds the View from it.
        this.context = context;
        View rootView = createContentView();
        setContentView(rootView);

        // Neither the back key nor outside touches close the dialog, so only a dismiss call from
        // code removes it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private View createContentView() {
        View rootView = new View(context);
        SinkUtils.setBackgroundDrawable(rootView, createBackground());
        return rootView;
    }

    private Drawable createBackground() {
        // BOTTOM_TOP puts the first colour at the bottom edge. With three evenly spaced stops, the
        // blend fills the lower half and bottomColor fills the upper half.
        return new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{topColor, bottomColor, bottomColor});
    }
}
