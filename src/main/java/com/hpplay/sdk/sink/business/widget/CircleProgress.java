/*
 * Self-animating spinner view. Each onDraw paints a faint full ring, then a white 90-degree arc
 * that starts at the current angle. It then moves the angle on and schedules the next frame, but
 * only while the view is visible.
 */
package com.hpplay.sdk.sink.business.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Loading spinner: an arc turning round a faint circle.
 */
public class CircleProgress extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float angle;

    public CircleProgress(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(10);
    }

    public void setStrokeWidth(int width) {
        paint.setStrokeWidth(width);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is inset by half the stroke so the stroke stays inside the view; with width 10,
        // a 100x100 view gets the rect 5,5,95,95.
        float half = paint.getStrokeWidth() / 2;
        rect.set(half, half, getWidth() - half, getHeight() - half);
        paint.setColor(Color.parseColor("#33ffffff"));
        canvas.drawArc(rect, 0, 360, false, paint);
        paint.setColor(Color.WHITE);
        canvas.drawArc(rect, angle, 90, false, paint);
        // Frames are rescheduled only while the view is visible, so a hidden spinner stops
        // redrawing until it is invalidated again. At 8 degrees a frame, one turn takes 45 frames.
        if (getVisibility() == VISIBLE) {
            angle = (angle + 8) % 360;
            postInvalidateOnAnimation();
        }
    }
}
