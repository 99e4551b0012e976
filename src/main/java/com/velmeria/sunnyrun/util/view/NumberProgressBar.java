/*
 * Draws a thin horizontal bar split by a percentage label: the filled part grows from the left
 * padding, the label follows it, and the unfilled part runs to the right padding. setMax and
 * setProgress store their values and request a redraw. onDraw turns progress into a whole percent,
 * and onMeasure sets the height to the text height plus a gap and the vertical padding.
 */
package com.velmeria.sunnyrun.util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 水平进度条：已完成部分、百分比文字、未完成部分
 */
public class NumberProgressBar extends View {

    private int max = 100;
    private int progress = 0;

    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float barHeight;
    private final float textOffset;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are given in dp and sp and converted to pixels once here; for example, at density
        // 2 the bar is 4 px high and the gap is 8 px.
        float density = getResources().getDisplayMetrics().density;
        barHeight = 2 * density;
        textOffset = 4 * density;
        reachedPaint.setColor(Color.rgb(66, 145, 241));
        unreachedPaint.setColor(Color.rgb(204, 204, 204));
        textPaint.setColor(Color.rgb(66, 145, 241));
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    // 总量未知（<= 0）时保持原值
    public void setMax(int max) {
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (textPaint.descent() - textPaint.ascent() + textOffset)
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clamping keeps the percent in 0..100, and the long product avoids int overflow; for
        // example, progress 37 of max 50 gives 3700 / 50 = 74, and progress 80 is clamped to 50,
        // which gives 100.
        int percent = (int) (100L * Math.max(0, Math.min(progress, max)) / max);
        String text = percent + "%";
        float textWidth = textPaint.measureText(text);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float centerY = getHeight() / 2f;
        float top = centerY - barHeight / 2;
        float bottom = centerY + barHeight / 2;

        // Only the width left after the label and its two gaps is scaled, so at 100% the unfilled
        // part starts exactly at the right edge and the label still fits.
        float reachedEnd = left + (right - left - textWidth - 2 * textOffset) * percent / 100f;
        if (reachedEnd > left) {
            canvas.drawRect(left, top, reachedEnd, bottom, reachedPaint);
        }
        float textStart = reachedEnd + textOffset;
        // Subtracting half the sum of descent and ascent centres the text vertically on the bar's
        // line.
        canvas.drawText(text, textStart, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        float unreachedStart = textStart + textWidth + textOffset;
        if (unreachedStart < right) {
            canvas.drawRect(unreachedStart, top, right, bottom, unreachedPaint);
        }
    }
}
