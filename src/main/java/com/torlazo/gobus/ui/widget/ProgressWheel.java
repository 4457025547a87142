/*
 * Draws a circular spinner. Each onDraw strokes a full rim circle with mRimPaint. Once spin() has
 * set mSpinning, it also strokes a 60-degree arc, advances mProgress by 10 degrees and posts the
 * next redraw, so frames keep coming while the view is VISIBLE.
 */
package com.torlazo.gobus.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An indeterminate spinner: an arc that turns around a rim circle once spin() is called.
 */
public class ProgressWheel extends View {

    private static final int BAR_LENGTH = 60;
    private static final int SPIN_STEP = 10;

    private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private boolean mSpinning;
    private int mProgress;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float width = 4 * getResources().getDisplayMetrics().density;
        mRimPaint.setStyle(Paint.Style.STROKE);
        mRimPaint.setStrokeWidth(width);
        // The rim starts transparent, so only the moving arc shows until setRimColor is called.
        mRimPaint.setColor(Color.TRANSPARENT);
        mBarPaint.setStyle(Paint.Style.STROKE);
        mBarPaint.setStrokeWidth(width);
        mBarPaint.setColor(Color.DKGRAY);
    }

    public void spin() {
        mSpinning = true;
        invalidate();
    }

    public void setRimColor(int rimColor) {
        mRimPaint.setColor(rimColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke width keeps the whole stroke inside the padded area instead
        // of clipping it at the edges.
        float inset = mBarPaint.getStrokeWidth() / 2;
        mBounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawArc(mBounds, 0, 360, false, mRimPaint);
        if (mSpinning) {
            // A start angle of mProgress - 90 puts the arc at the top when mProgress is 0; 36
            // frames make one turn, and mProgress wraps from 350 back to 0.
            canvas.drawArc(mBounds, mProgress - 90, BAR_LENGTH, false, mBarPaint);
            mProgress = (mProgress + SPIN_STEP) % 360;
            if (getVisibility() == VISIBLE) {
                postInvalidateDelayed(16);
            }
        }
    }
}
