/*
 * Builds a non-cancelable dialog entirely in code: a bordered, rounded panel holding an image, a
 * message, a divider line and a countdown line. The constructor starts a DialogCountDownTimer as
 * soon as the dialog is built, before show is called. updateCountdownText is the hook for changing
 * the countdown line. onDetachedFromWindow cancels that timer when the dialog's window goes away.
 */
package com.hpplay.sdk.sink.custom.skyworth;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoader;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class SkyworthCountDownDialog extends Dialog {
    private final String tag = "SkyworthCountDownDialog";
    private CountDownTimer countDownTimer;
    private Context context;
    /**
     * Format for the countdown line; its single %d receives the remaining seconds.
     */
    private static final String countdownFormat = "%d秒后自动退出";
    private TextView countdownText;

    public SkyworthCountDownDialog(Context context) {
        super(context);
        // The timer gets this dialog, an 8-second span and a 500 ms value; the span matches the 8
        // passed to updateCountdownText when the view is built.
        countDownTimer = new DialogCountDownTimer(this, TimeUnit.SECONDS.toMillis(8), 500);
        this.context = context;
        // Android requires requestFeature before any content is added, so configureWindow must run
        // before setContentView or the window throws.
        configureWindow();
        setContentView(createContentView());
        // With both cancel options off, neither the back key nor a touch outside the panel closes
        // the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        countDownTimer.start();
    }

    private void configureWindow() {
        Window window = getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // Color 0 is fully transparent, so only the rounded panel is visible, not the default
            // window background.
            window.getDecorView().setBackgroundColor(0);
        }
    }

    private View createContentView() {
        FrameLayout frameLayout = new FrameLayout(context);
        GradientDrawable strokeBgrDrawble = new GradientDrawable();
        // Every size passes through scaleToScreenInt, so the layout's numbers are in a design unit
        // scaled to the screen rather than raw pixels.
        strokeBgrDrawble.setStroke(SinkUtils.scaleToScreenInt(3), Color.parseColor("#666666"));
        strokeBgrDrawble.setCornerRadius(SinkUtils.scaleToScreenInt(10));
        strokeBgrDrawble.setColor(Color.parseColor("#e2e2e2"));

        LinearLayout dialogLayout = new LinearLayout(context);
        SinkUtils.setBackgroundDrawable(dialogLayout, strokeBgrDrawble);
        dialogLayout.setGravity(Gravity.CENTER);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        // The panel is fixed at 629 by 446 scaled units and centered in the outer FrameLayout.
        final FrameLayout.LayoutParams containerLayoutParams = new FrameLayout.LayoutParams(SinkUtils.scaleToScreenInt(629), SinkUtils.scaleToScreenInt(446));
        containerLayoutParams.gravity = Gravity.CENTER;
        dialogLayout.setLayoutParams(containerLayoutParams);
        frameLayout.addView(dialogLayout);

        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(SinkUtils.scaleToScreenInt(335), SinkUtils.scaleToScreenInt(104));
        imageParams.setMargins(0, SinkUtils.scaleToScreenInt(32), 0, SinkUtils.scaleToScreenInt(30));
        ImageLoader.with(context).load(Resource.getImageUrl("skyworth_dongle_4k_video")).into(imageView);
        dialogLayout.addView(imageView, imageParams);

        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.parseColor("#333333"));
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the scaled value is used as raw pixels.
        textView.setTextSize(0, SinkUtils.scaleToScreenInt(35));

        textView.setText("即将播放的4K片源消耗资源较多，请使用5V电源适配器给极光快投供电,否则可能出现因供电不足导致黑屏等异常");
        final LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.setMargins(SinkUtils.scaleToScreenInt(53), 0, SinkUtils.scaleToScreenInt(53), SinkUtils.scaleToScreenInt(33));
        dialogLayout.addView(textView, textParams);

        View divider = new View(context);
        divider.setBackgroundColor(Color.parseColor("#666666"));
        final LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, SinkUtils.scaleToScreenInt(3));
        dialogLayout.addView(divider, dividerParams);


        countdownText = new TextView(context);
        countdownText.setGravity(Gravity.CENTER);
        countdownText.setTextColor(Color.parseColor("#666666"));
        countdownText.setTextSize(0, SinkUtils.scaleToScreenInt(35));
        // Fills the countdown line with 8 seconds, so it shows text before the timer's first
        // update.
        updateCountdownText(8);

        final LinearLayout.LayoutParams countdownTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        dialogLayout.addView(countdownText, countdownTextParams);
        return frameLayout;
    }

    /**
     * Relies on createContentView having assigned countdownText; calling it earlier would throw a
     * NullPointerException.
     */
    final void updateCountdownText(int remainingSeconds) {
        countdownText.setText(String.format(Locale.getDefault(), countdownFormat, remainingSeconds));
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling here stops the timer from running after the dialog leaves its window.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
