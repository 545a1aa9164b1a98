/*
 * Draws a horizontal progress bar made of a track, a secondary bar, a primary bar and an optional
 * thumb image. Progress values are in the caller's units. They are turned into pixel lengths at
 * the moment they are set, using the current width and max, and onDraw only paints those stored
 * lengths. setMax stores max without recomputing anything, so max must be set, and the view laid
 * out, before progress is set. Only setProgress notifies the listener.
 */
package com.hpplay.sdk.sink.business.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.hpplay.sdk.sink.util.SinkUtils;

public class ProgressView extends View {
    /**
     * progress and secondaryProgress are measured against max; progressPx and secondaryPx hold
     * their lengths in pixels.
     */
    private long max;
    private long progress;
    private long secondaryProgress;
    private int backgroundColor = Color.parseColor("#cc000000");
    private int secondaryColor = Color.parseColor("#9b9b9b");
    private int progressColor = Color.parseColor("#ffffff");
    /**
     * The horizontal inset of the bar on each side. It stays 0 until the first onDraw sets it to a
     * quarter of the height.
     */
    private int padding;
    private int cornerRadius = 0;
    private int progressPx;
    private int secondaryPx;
    private Bitmap thumb;
    private RectF rect = new RectF(0, 0, 0, 0);
    private Rect srcRect = null;
    private Rect dstRect = new Rect(0, 0, 0, 0);
    private ProgressChangeListener listener;
    private Paint paint;
    private int barHeight;
    private Context context;

    public ProgressView(Context context) {
        this(context, null, 0);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.padding = 0;
        this.context = context;
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        // The bar's thickness in pixels, independent of the view's height.
        barHeight = SinkUtils.scaleToScreenInt(10);
    }

    public void setTrackColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        invalidate();
    }

    public void setSecondaryColor(int secondaryColor) {
        this.secondaryColor = secondaryColor;
        invalidate();
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        invalidate();
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidate();
    }

    public void setProgress(long progress) {
        this.progress = progress;
        int width = getWidth();
        // Example: width 400, padding 10, max 1000 and progress 250 give a ratio of 0.25 and (400
        // - 20) * 0.25 = 95 px. With max 0, or before layout (width 0), the bar stays empty until
        // progress is set again.
        if (max > 0 && getWidth() > 0) {
            float ratio = (float) progress / max;
            progressPx = (int) ((width - padding * 2) * ratio);
        } else {
            progressPx = 0;
        }
        // The listener is called on every setProgress, even when the value is unchanged.
        if (listener != null) {
            listener.onProgressChanged(this, progress);
        }
        invalidate();
    }

    public long getMax() {
        return max;
    }

    public long getProgress() {
        return progress;
    }

    public long getSecondaryProgress() {
        return secondaryProgress;
    }

    public void setSecondaryProgress(long progress) {
        updateSecondaryProgress(progress, false);
    }

    /**
     * Uses the same mapping as setProgress, but does not notify the listener.
     */
    public void updateSecondaryProgress(long progress, boolean updateViews) {
        this.secondaryProgress = progress;
        if (max > 0 && getWidth() > 0) {
            secondaryPx = (int) (((float) progress / max) * (getWidth() - padding * 2));
        } else {
            secondaryPx = 0;
        }
        invalidate();
    }

    /**
     * The pixel lengths keep their old values until the next setProgress or setSecondaryProgress.
     */
    public void setMax(long max) {
        this.max = max;
        invalidate();
    }

    public void setThumb(Bitmap thumb) {
        this.thumb = thumb;
        invalidate();
    }

    public void setOnProgressChangedListener(ProgressChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Padding is fixed here because the height is known only after layout; a height of 40
        // gives 10. Any progress set before this draw was scaled with padding 0.
        if (padding <= 0) {
            padding = getHeight() / 4;
        }
        paint.setStrokeWidth(getHeight());
        paint.setColor(backgroundColor);
        // The three bars share one vertical band, barHeight tall and centred in the view. They are
        // drawn back to front, so the primary bar covers the secondary bar, which in turn covers
        // the track.
        rect.set(padding, getHeight() / 2 - barHeight / 2,
                getWidth() - padding, getHeight() / 2 + barHeight / 2);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        paint.setColor(secondaryColor);
        rect.set(padding, getHeight() / 2 - barHeight / 2,
                padding + secondaryPx, getHeight() / 2 + barHeight / 2);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        paint.setColor(progressColor);
        rect.set(padding, getHeight() / 2 - barHeight / 2,
                padding + progressPx, getHeight() / 2 + barHeight / 2);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        if (thumb != null) {
            int top;
            int bottom;
            int left;
            int right;
            // The thumb is centred on the end of the primary bar. It keeps its natural size when
            // the view is taller than the bitmap; otherwise it is scaled into a square as tall as
            // the view. For example, height 30 (padding 7) with a 48x48 thumb and progressPx 100
            // gives left 7 + 100 - 15 = 92 and right 122.
            if (getHeight() > thumb.getHeight()) {
                top = getHeight() / 2 - thumb.getHeight() / 2;
                bottom = getHeight() / 2 + thumb.getHeight() / 2;
                left = padding + progressPx - thumb.getWidth() / 2;
                right = left + thumb.getWidth();
            } else {
                top = 0;
                bottom = getHeight();
                left = padding + progressPx - getHeight() / 2;
                right = left + getHeight();
            }
            // The source rect is created from the first thumb drawn and reused on later draws.
            if (srcRect == null) {
                srcRect = new Rect(0, 0, thumb.getWidth(), thumb.getHeight());
            }
            dstRect.set(left, top, right, bottom);
            canvas.drawBitmap(thumb, srcRect, dstRect, paint);
        }
        canvas.restore();
    }
}
