/*
 * Restyles the dialog's sign-in button as a view gains or loses focus. Focused, it gets white text
 * on a filled blue background and the shared text view shows the existing-accounts string.
 * Unfocused, it gets blue text on a transparent background and the same string with a trailing
 * comma.
 */
package com.hpplay.sdk.sink.business.dialog;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;

class AccountFocusListener implements View.OnFocusChangeListener{
    final UsbAuthDialog dialog;
    final TextView textView;
    final LinearLayout.LayoutParams layoutParams;

    AccountFocusListener(UsbAuthDialog dialog, TextView textView, LinearLayout.LayoutParams layoutParams) {
        this.dialog = dialog;
        this.textView = textView;
        this.layoutParams = layoutParams;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        String txt = null;
        int bgColor = 0;
        int topMargin=0;
        int txtColor = 0;
        if (hasFocus) {
            txt = Resource.getString("existing_accounts");
            bgColor = Color.parseColor("#397EFF");
            txtColor = Color.WHITE;
            topMargin=20;
        } else {
            txt = Resource.getString("existing_accounts") + ",";
            bgColor = Color.parseColor("#00000000");
            txtColor = Color.parseColor("#397EFF");
            topMargin=3;
        }
        textView.setText(txt);
        dialog.signInButton.setTextColor(txtColor);
        dialog.signInButton.setBackgroundColor(bgColor);
        // The 20 or 3 units are scaled to the screen and written to the left margin. The shared
        // params object is changed in place and then set again, so the button lays itself out with
        // the new margin.
        layoutParams.leftMargin = SinkUtils.scaleToScreenInt(topMargin);
        dialog.signInButton.setLayoutParams(layoutParams);
    }
}
