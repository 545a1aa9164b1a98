/*
 * Self-animating loading bar. It draws a 2-pixel faint line across the middle of the view, then a
 * white gradient highlight a quarter of the width long. The highlight moves left to right, and its
 * position advances once per frame while the view is visible.
 */
package com.hpplay.sdk.sink.business.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

/**
 * Loading bar: a thin line with a light that sweeps along it.
 */
public class ShineProgress extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float offset;

    public ShineProgress(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        float top = getHeight() / 2f - 1;
        // The shader is cleared first, so the base line uses the plain colour and not the gradient
        // from the previous frame.
        paint.setShader(null);
        paint.setColor(Color.parseColor("#33ffffff"));
        canvas.drawRect(0, top, width, top + 2, paint);
        float shine = width / 4f;
        // offset runs from 0 to 1 and maps x from -shine to width, so the highlight enters fully
        // off the left edge and leaves fully off the right. With width 400, shine is 100 and
        // offset 0.5 puts x at 150.
        float x = offset * (width + shine) - shine;
        paint.setShader(new LinearGradient(x, 0, x + shine, 0, new int[]{Color.TRANSPARENT, Color.WHITE, Color.TRANSPARENT},
                null, Shader.TileMode.CLAMP));
        canvas.drawRect(x, top, x + shine, top + 2, paint);
        if (getVisibility() == VISIBLE) {
            // Steps of 0.01 give one full sweep every 100 frames.
            offset = (offset + 0.01f) % 1f;
            postInvalidateOnAnimation();
        }
    }
}
