/*
 * Static toast helper. showResourceToast and showMessage go through showToast, which either
 * updates and reshows one cached Toast or builds a new one. A second path builds a custom toast
 * whose TextView is rotated by the given angle and placed against a screen edge by
 * applyRotationRule. That toast and its text view are cached together for reuse. All state is
 * static, so every caller shares the same cached toasts, and failures are logged through SinkLog
 * rather than thrown.
 */
package com.hpplay.sdk.sink.business.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;

/**
 * 显示Toast的工具类
 */
public class SinkToastUtil {
    /**
     * These constants are passed unchanged to Toast as the duration argument.
     */
    public static final int LENGTH_LONG = 1;
    public static final int LENGTH_SHORT = 2;

    private static final String TAG = "LeboToast";
    /**
     * Shared by all callers; it is replaced when it does not exist yet or when reusing it throws.
     */
    private static Toast toast;
    /**
     * Written by setGravity; starts at 1.
     */
    private static int gravity = 1;
    public static int mode = 1;
    public static int offset = 0;
    /**
     * Reused only together with rotatedTextView; if either is null, showRotatedToast rebuilds
     * both.
     */
    private static Toast rotatedToast;
    private static TextView rotatedTextView;

    public static void setGravity(int gravity) {
        SinkToastUtil.gravity = gravity;
    }

    /**
     * resourceId is a string key resolved through Resource.getString, not an Android int resource
     * id.
     */
    public static void showResourceToast(Context c, String resourceId, int length) {
        showMessage(c, Resource.getString(resourceId), length);
    }

    public static void showMessage(Context c, String message, int length) {
        // The gravity argument is passed along here but showToast never reads it; the class-level
        // gravity set by setGravity is not applied either.
        showToast(c, message, length, 0);
    }

    /**
     * Reuses one shared Toast so that repeated calls replace the visible text instead of queueing
     * new toasts; a fresh one is built only when there is none or reuse throws.
     */
    public static void showToast(Context c, String message, int length, int gravity) {
        if (toast != null) {
            try {
                // The duration is set on every reuse, because each call may ask for a different
                // length than the one the cached toast was built with.
                toast.setDuration(length);
                toast.setText(message);
                toast.show();
                // Returning here skips the rebuild below; it is reached only when updating and
                // showing the existing toast succeeded.
                return;
            } catch (Exception e) {
                // A failed reuse is only logged and falls through to building a fresh toast, which
                // then replaces the cached one.
                SinkLog.w(TAG, e);
            }
        }

        try {
            // The application context is used so the cached static Toast does not hold on to the
            // caller's context.
            toast = Toast.makeText(c.getApplicationContext(), message, length);
            toast.show();
        } catch (Exception e) {
            // If makeText itself throws, the field keeps the old toast. If only show throws, the
            // new toast stays cached. Either way the exception is swallowed, so callers never see
            // it.
            SinkLog.w(TAG, e);
        }
    }


    /**
     * 显示根据旋转方向对齐方式旋转的Toast
     */
    private static void showRotatedToast(Context c, String content, int duration, int rotation) {
        //将角度规范为0~359之间的值
        rotation = (rotation % 360 + 360) % 360;
        // Reuse needs both the toast and its text view; the layout params are rebuilt each time
        // because addRule only adds rules, so the rules from the previous rotation would otherwise
        // stay.
        if (rotatedToast != null && rotatedTextView != null) {
            try {
                RelativeLayout.LayoutParams textLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Example: rotation -90 becomes (-90 % 360 + 360) % 360 = 270, so the text is
                // centred vertically against the right edge.
                applyRotationRule(rotation, textLP);
                rotatedTextView.setLayoutParams(textLP);
                rotatedTextView.setText(content);
                // Only the view is rotated, so layout still measures the text unrotated while it
                // draws turned by the given angle.
                rotatedTextView.setRotation(rotation);
                rotatedToast.setDuration(duration);
                rotatedToast.show();
                return;
            } catch (Exception e) {
                // A failed reuse falls through, and both cached objects are rebuilt below.
                SinkLog.w(TAG, e);
            }
        }
        // Built from the caller's context, unlike showToast; this toast and its text view are
        // cached statically for reuse.
        rotatedToast = new Toast(c);
        rotatedToast.setDuration(duration);
        LinearLayout parentView = new LinearLayout(c);
        RelativeLayout toastRoot = new RelativeLayout(c);
        TextView textView = new TextView(c);
        // Padding, corner radius, margin and text size all pass through SinkUtils.scaleToScreenInt
        // before use.
        int horizontalPadding = SinkUtils.scaleToScreenInt(20);
        int verticalPadding = SinkUtils.scaleToScreenInt(5);
        textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        SinkUtils.setBackgroundDrawable(textView, DrawableUtils.createDefaultStrokedDrawable(SinkUtils.scaleToScreenInt(25), Color.parseColor("#80000000")));
        textView.setText(content);
        textView.setTextColor(Color.WHITE);
        // The size is given in pixels because the value already comes from scaleToScreenInt.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleToScreenInt(30));
        textView.setRotation(rotation);
        RelativeLayout.LayoutParams textLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        applyRotationRule(rotation, textLP);
        toastRoot.addView(textView, textLP);
        // Kept so the next call can change text, rotation and layout without rebuilding the view
        // tree.
        rotatedTextView = textView;
        // The wrapper is sized to the whole screen so the RelativeLayout alignment rules position
        // the text against the screen edges.
        LinearLayout.LayoutParams parentLP = new LinearLayout.LayoutParams(SinkUtils.screenWidth, SinkUtils.screenHeight);
        parentView.addView(toastRoot, parentLP);
        rotatedToast.setView(parentView);
        rotatedToast.show();
    }

    /**
     * Expects rotation already normalized to 0..359; any value other than 90, 180 or 270 falls
     * through to the bottom-centred layout.
     */
    private static void applyRotationRule(int rotation, RelativeLayout.LayoutParams textLP) {
        // The margin is used only for 0 and 180 degrees; at 90 and 270 the text sits flush against
        // the side edge.
        int margin = SinkUtils.scaleToScreenInt(50);
        switch (rotation) {
            case 90:
                textLP.addRule(RelativeLayout.CENTER_VERTICAL);
                textLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case 270:
                textLP.addRule(RelativeLayout.CENTER_VERTICAL);
                textLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            case 180:
                textLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
                textLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                // Upside-down text sits at the top, 50 scaled units from the edge, mirroring the
                // bottom margin of the default case.
                textLP.topMargin = margin;
                break;
            case 0:
            default:
                textLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
                textLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                textLP.bottomMargin = margin;
                break;
        }
    }
}
