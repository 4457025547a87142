/*
 * Replaces the ic_badge layer of a LayerDrawable icon with a BadgeDrawable that draws a red circle
 * holding the count in white bold text, in the layer's top-right corner. A new drawable is built
 * on each call, and counts of 0 or below give one that draws nothing.
 */
package com.torlazo.gobus.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.torlazo.gobus.R;

/**
 * Puts a count badge on the ic_badge layer of a menu icon; a count of 0 shows nothing.
 */
public class BadgeUtils {

    public static void setBadgeCount(Context context, LayerDrawable icon, int count) {
        BadgeDrawable badge = new BadgeDrawable(context, count);
        // Mutating first keeps the layer change from reaching other drawables that share the
        // icon's state.
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }

    static class BadgeDrawable extends Drawable {

        private final String mCount;
        private final Paint mBadgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Rect mTextRect = new Rect();

        BadgeDrawable(Context context, int count) {
            // Null marks a count that draws nothing.
            mCount = count > 0 ? Integer.toString(count) : null;
            mBadgePaint.setColor(Color.RED);
            mTextPaint.setColor(Color.WHITE);
            mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setTextSize(10 * context.getResources().getDisplayMetrics().scaledDensity);
        }

        @Override
        public void draw(Canvas canvas) {
            if (mCount == null) {
                return;
            }
            Rect bounds = getBounds();
            // The radius is a quarter of the shorter side, so the circle touches the top and right
            // edges: for 48x48 bounds it has radius 12 and centre (right - 12, top + 12).
            float radius = Math.min(bounds.width(), bounds.height()) / 4f;
            float centerX = bounds.right - radius;
            float centerY = bounds.top + radius;
            canvas.drawCircle(centerX, centerY, radius, mBadgePaint);
            mTextPaint.getTextBounds(mCount, 0, mCount.length(), mTextRect);
            // drawText takes a baseline, so adding half the text's height centres the digits
            // vertically on the circle.
            canvas.drawText(mCount, centerX, centerY + mTextRect.height() / 2f, mTextPaint);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
