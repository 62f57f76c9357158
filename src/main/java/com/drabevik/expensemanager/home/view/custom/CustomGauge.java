/*
 * Draws a 270-degree arc that starts at 135 degrees, lower left, and runs clockwise, with a stroke
 * width scaled to the view. setValue stores the value and triggers a redraw. onDraw clamps the
 * value to 0..100 and draws it as the matching share of the sweep over a grey track.
 */
package com.drabevik.expensemanager.home.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Gauge arc filled to a value on a 0..100 scale: a grey background arc and a coloured value arc.
 * Values over 100 draw a full arc in red.
 */
public class CustomGauge extends View {
    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;
    private static final int MAX_VALUE = 100;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mValue;

    public CustomGauge(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setValue(int value) {
        mValue = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The stroke is a twelfth of the smaller side, but at least 4 px. For a 240x200 view it is
        // 200/12, about 16.7.
        float stroke = Math.max(4, Math.min(getWidth(), getHeight()) / 12f);
        // Insetting by half the stroke keeps the thick line inside the padded bounds.
        float half = stroke / 2;
        mRect.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        mPaint.setStrokeWidth(stroke);

        mPaint.setColor(Color.LTGRAY);
        canvas.drawArc(mRect, START_ANGLE, SWEEP_ANGLE, false, mPaint);

        // Examples: 50 sweeps 135 degrees, and -10 draws no value arc. 150 draws the full 270
        // degrees in red, because the colour test uses the unclamped mValue.
        int value = Math.max(0, Math.min(mValue, MAX_VALUE));
        if (value > 0) {
            mPaint.setColor(mValue > MAX_VALUE ? Color.rgb(0xF4, 0x43, 0x36) : Color.rgb(0x3F, 0x51, 0xB5));
            canvas.drawArc(mRect, START_ANGLE, SWEEP_ANGLE * value / MAX_VALUE, false, mPaint);
        }
    }
}
