/*
 * Draws a ring as a full 360-degree arc whose stroke uses a sweep gradient from transparent to
 * white. Each onDraw rotates the gradient by the current angle and then advances that angle by 6
 * degrees, so repeated redraws make the bright part travel around the ring. Geometry and gradient
 * are computed on the first draw with a positive size, cached in arcBounds, and not recomputed
 * afterwards. Stroke width is scaled from a 1920-pixel-wide design and can be overridden with
 * setStrokeWidth.
 */
package com.hpplay.sdk.sink.custom.mi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;

public class MiCircleProgress extends View {
    private final String TAG = "MI_CircleProgress";
    private int width;
    private int height;
    private int diameter, left, top; //直径和原点坐标
    private Context context;
    private SweepGradient gradient;//渐变
    /**
     * Angle in degrees, used both as the arc start and as the gradient rotation.
     */
    private int rotation = 0;

    private final int fullCircle = 360;
    /**
     * Screen width used by scale(); 0 disables scaling.
     */
    private int scale = 0;

    private int strokeWidth = 0;

    private final int transparentColor = Color.parseColor("#00ffffff");
    private final int noColor = Color.WHITE;

    private int startColor = transparentColor;
    private int endColor = noColor;

    private Matrix matrix = new Matrix();
    private RectF arcBounds = null; //构建内切矩形
    private Paint paint = new Paint();//画笔

    private int state = 0;

    public MiCircleProgress(Context context) {
        this(context, null);
    }

    public MiCircleProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MiCircleProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        context = getContext();
        scale = SinkUtils.screenWidth;
        // With a 1280-wide screen: 1280 * 8 / 1920 = 5.33, truncated to 5 px.
        strokeWidth = scale(8);

        paint.setAntiAlias(true);// 抗锯齿
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        //设置画笔抖动（防抖）
        paint.setDither(true);
        paint.setStrokeWidth(strokeWidth);

        // 设置绘制样式（描边、填充）
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // width and height stay 0 until this block runs, and draws are skipped while the view has
        // no size.
        if (arcBounds == null) {
            if (getWidth() <= 0 || getHeight() <= 0) {
                return;
            }
            width = getWidth();
            height = getHeight();
            // The stroke width is subtracted so the stroke, which is centred on the arc, stays
            // inside the view. For 200x150 with stroke 5: diameter = 141, left = 59/2 + 1 = 30,
            // top = 9/2 + 1 = 5.
            diameter = Math.min(width, height) - strokeWidth - 4;
            left = (width - diameter) / 2 + 1;
            top = (height - diameter) / 2 + 1;
            arcBounds = new RectF(left, top, left + diameter, top + diameter);

            int[] colors = new int[]{startColor, endColor};
            // The ring is transparent up to 30% of the sweep, blends to white by 90%, then stays
            // white.
            gradient = new SweepGradient(width / 2, height / 2, colors, new float[]{0.3f, 0.9f});
        }
        //如果画笔一样，可以只定义一次画笔，在构造函数里面初始化画笔，然后在ondraw方法里面直接drawArc
        canvas.save();
        matrix.setRotate(rotation, width / 2, height / 2);// 设置动画旋转轴心为view的中心
        // Rotating the gradient by the same angle as the arc start makes the colour pattern move
        // with each redraw.
        gradient.setLocalMatrix(matrix);
        //构建渐变色
        paint.setShader(gradient);
        // Set the Paint Shader
        paint.setShader(gradient);

        canvas.drawArc(arcBounds,//上下左右点坐标
                rotation,//起始角度
                360,//扫过角度
                false,//是否经过中心点
                paint);//paint画笔
        canvas.restore();

        //控制速率
        rotation = rotation + 6;
        // Wraps to 1, not 0: 354 + 6 = 360 becomes 1, then 7, 13 and so on.
        if (rotation >= 360) {
            rotation = 1;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SinkLog.i(TAG, "onAttachedToWindow");
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        switch (visibility) {
            case View.VISIBLE:
                break;
            case View.GONE:
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SinkLog.i(TAG, "onDetachedFromWindow");
    }

    public int scale(int px) {
        if (scale > 0) {
            // Float division before the cast truncates. A 1920-wide screen returns px unchanged.
            return (int) (scale * px / 1920f);
        }
        return px;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        // The diameter is fixed on the first draw, so a new width set after that only thickens the
        // paint. CustomFactory sets it right after construction, before any draw.
        paint.setStrokeWidth(strokeWidth);
    }

    public void setColors(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;

        int[] colors = new int[]{this.startColor, this.endColor};
        // Before the first draw, width and height are 0. onDraw then rebuilds the gradient from
        // these new colours anyway, because arcBounds is still null.
        gradient = new SweepGradient(width / 2, height / 2, colors, new float[]{0.3f, 0.9f});
    }
}
