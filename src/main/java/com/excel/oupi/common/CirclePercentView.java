/*
 * Draws an animated percentage ring: a filled track circle, a pie wedge from the top sized by the
 * current progress, a white inner disk that hollows the wedge into a ring strokeWidth thick, and
 * the target percent as centred text. Styled attributes supply colours, sizes and the starting
 * progress in the constructor. onMeasure fixes width, height, radius and centre, and onDraw then
 * reads them. setPercent records the target and starts a background thread that steps progress up
 * to it, asking for a redraw after each step.
 */
package com.excel.oupi.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;

import com.excel.oupi.parentapp.R;

/**
 * 带进度的比例圆，圆可控制进度，圆内显示百分比文字，及圆内百分比文字大小
 */

public class CirclePercentView extends View {

    /**
     * Target value shown as text from the moment it is set, while progress animates toward it.
     */
    private double percent;

    /**
     * Set only in onMeasure and used as the bounds of the oval the progress wedge is cut from.
     */
    private int width, height;
    /**背景色*/
    private int trackColor;
    /**进度条颜色*/
    private int progressColor;
    /**当前进度*/
    private float progress;
    /**每次画圆进行的角度*/
    private int sweepAngle;
    /**圆百分比画笔宽度*/
    private float strokeWidth;
    /**圆半径*/
    private float radius;
    /**
     * Circle centre in view coordinates, set in onMeasure for the measure mode that applied.
     */
    private float centerX, centerY;
    /**中间提示文字大小*/
    private float textSize;

    public CirclePercentView(Context context) {
        this(context, null);
    }

    public CirclePercentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Each attribute falls back to a default when absent: 30dp stroke, progress 0, dark blue ring,
     * light grey track and 100sp text.
     */
    public CirclePercentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.CirclePercentView, defStyleAttr, 0);
        strokeWidth = typedArray.getDimension(R.styleable.CirclePercentView_circleStrokeWidth,
                DimensionUtils.dpToPx(30, context));
        progress = typedArray.getFloat(R.styleable.CirclePercentView_circleProgress, 0);
        progressColor = typedArray.getColor(R.styleable.CirclePercentView_circleRingColor,
                Color.rgb(22, 71, 119));
        trackColor = typedArray.getColor(R.styleable.CirclePercentView_circleBackgroundColor,
                Color.rgb(231, 231, 231));
        textSize = typedArray.getDimensionPixelSize(R.styleable.CirclePercentView_circleFontSize,
                DimensionUtils.spToPx(100, context));
        // This radius is kept unless both measure modes are EXACTLY; then
        // onMeasure replaces it with half the width.
        radius = typedArray.getDimensionPixelSize(R.styleable.CirclePercentView_circleRadius,
                DimensionUtils.dpToPx(100, context));
        // Every value is read before recycling, since the TypedArray must not be used afterwards.
        typedArray.recycle();
    }

    private void setCurPercent(double percent) {
        this.percent = percent;
        // The animation runs off the UI thread, so it can sleep between steps and must redraw
        // through postInvalidate rather than invalidate.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Steps are whole numbers from 0 up to the target: with 42.5 the last step is 42,
                // and with 75 there are 76 steps of 15 ms, about 1.1 s in all.
                for (int i = 0; i <= CirclePercentView.this.percent; i++) {
                    if (i % 20 == 0) {

                    }
                    try {
                        Thread.sleep(15);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Written from this thread and read by onDraw on the UI thread.
                    progress = i;

                    postInvalidate();
                }
            }
        }).start();
    }

    //draw circle
    @Override
    protected void onDraw(Canvas canvas) {
        // 3.6 degrees per percent maps 0 to 100 onto a full turn, so progress 25 gives 90 degrees.
        sweepAngle = (int) (progress * 3.6);//绘制圆弧大小
        //底色灰色的圆
        Paint trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(trackColor);
        canvas.drawCircle(centerX, centerY, radius, trackPaint);
        //进度圆弧
        Paint progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setAntiAlias(true);
        RectF oval1 = new RectF(0, //左上角x
                0,
                width, //右下角x
                height);
        // Angle 270 is twelve o'clock in Android's clockwise angles, and useCenter true fills a
        // wedge to the centre; the white disk drawn next cuts out its middle.
        canvas.drawArc(oval1, 270, sweepAngle, true, progressPaint);
        //内部白色的圆
        Paint whitePaint = new Paint();
        whitePaint.setAntiAlias(true);
        whitePaint.setColor(Color.WHITE);
        // Leaves a ring strokeWidth thick: with radius 150 and stroke 30 the white disk has radius
        // 120.
        canvas.drawCircle(centerX, centerY, radius - strokeWidth, whitePaint);
        //内部百分比文字
        Paint textPaint = new Paint();
        // The pattern keeps at most one decimal and drops a trailing zero, so 42.57 shows as 42.6%
        // and 50.0 as 50%.
        String percentTxt = new DecimalFormat("#.#").format(percent) + "%";
        textPaint.setTextSize(textSize);
        float textWidth = textPaint.measureText(percentTxt);
        textPaint.setColor(Color.rgb(22, 71, 119));

        // The text position comes from its measured width: for a width of 110, x starts 50 left of
        // centre and the baseline sits 20 below it.
        float startX = centerX - (float) 1 * textWidth / (float) 2.2;//文字绘制起始坐标
        canvas.drawText(percentTxt,
                startX,
                centerY + (int) (1.0 * textWidth / 5.5),
                textPaint);
    }

    //计算控件宽高及圆心
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        //以控件宽度为圆直径
        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            // Integer division, so a width of 301 gives radius 150; centre x follows the radius
            // while centre y is half the height, so a 300x400 view centres at (150, 200).
            radius = (widthSize / 2);
            centerX = radius;
            centerY = heightSize / 2;

            width = widthSize;
            height = heightSize;
        }

        // Any other pair of modes (AT_MOST, UNSPECIFIED or mixed) gives a square of side 2 * radius.
        else {
            width = (int) (radius * 2);
            height = (int) (radius * 2);

            centerX = radius;
            centerY = radius;
        }
        // Reports whichever size the branch above chose.
        setMeasuredDimension(width, height);
    }

    /**
     * Values above 100 throw before any animation starts; 100 itself is accepted.
     */
    public void setPercent(double percent) {
        if (percent > 100) {
            throw new IllegalArgumentException("percent must less than 100!");
        }
        setCurPercent(percent);
    }
}
