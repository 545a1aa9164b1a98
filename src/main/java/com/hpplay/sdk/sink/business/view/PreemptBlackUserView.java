/*
 * Rebuilds an overlay from scratch on each show call: a translucent dark background and a centred
 * vertical box with a tip text and a button, all sizes scaled to the screen by SinkUtils. The
 * button's click goes to PreemptBlackUserClickListener built with this view, and handleKeyEvent
 * lets the OK key click it. deviceManagerView, cleared on every show, decides where keys go.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.business.preempt.PreemptManager;
import com.hpplay.sdk.sink.business.preempt.bean.InputPreemptBean;
import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;

/**
 * Tells that a cast was refused because its device is on the blacklist, with a button that
 * opens the device lists on the blacklist.
 */
public class PreemptBlackUserView extends RelativeLayout {
    Context context;
    InputPreemptBean connectInfo;
    LinearLayout contentView;
    PreemptDeviceManagerView deviceManagerView;
    private Button manageButton;

    public PreemptBlackUserView(Context context) {
        super(context);
        this.context = context;
    }

    public void show() {
        // Clearing the children and deviceManagerView first makes show repeatable without stacking
        // old views or keeping old lists.
        removeAllViews();
        deviceManagerView = null;
        // Fetched again on every show, so it always holds the latest preempt bean.
        connectInfo = PreemptManager.getInstance(context).getInputPreemptBean();
        setBackgroundColor(Color.parseColor("#b3000000"));
        contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setGravity(Gravity.CENTER_HORIZONTAL);
        // The same scaled value pads the box on all sides and separates the button from the tip.
        int padding = SinkUtils.scaleToScreenInt(40);
        contentView.setPadding(padding, padding, padding, padding);
        SinkUtils.setBackgroundDrawable(contentView, DrawableUtils.createDrawableWithColorName(24, "#3d3d3d"));
        TextView tipView = new TextView(context);
        tipView.setTextColor(Color.WHITE);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleToScreenInt(36));
        tipView.setText(Resource.getString("black_user_tip"));
        contentView.addView(tipView);
        manageButton = new Button(context);
        manageButton.setText(Resource.getString("local_device_manager"));
        manageButton.setTextColor(Color.WHITE);
        manageButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleToScreenInt(30));
        manageButton.setBackgroundColor(Color.parseColor("#397EFF"));
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(SinkUtils.scaleToScreenInt(358), SinkUtils.scaleToScreenInt(88));
        buttonParams.topMargin = padding;
        contentView.addView(manageButton, buttonParams);
        manageButton.setOnClickListener(new PreemptBlackUserClickListener(this));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(contentView, params);
        // Focus goes straight to the button so the overlay is usable with the D-pad at once.
        manageButton.requestFocus();
    }

    /**
     * OK opens the device lists; while they show, they get the keys (back excepted).
     */
    public boolean handleKeyEvent(KeyEvent event) {
        if (deviceManagerView != null) {
            // Back returns false so the caller can handle it even while the lists are open; every
            // other key goes to the lists.
            return event.getKeyCode() != KeyEvent.KEYCODE_BACK && deviceManagerView.dispatchKeyEvent(event);
        }
        if (manageButton != null && SinkUtils.isConfirmKey(event)) {
            // Only the release clicks while the press is also consumed, so one OK press gives one
            // click.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                manageButton.performClick();
            }
            return true;
        }
        return false;
    }
}
