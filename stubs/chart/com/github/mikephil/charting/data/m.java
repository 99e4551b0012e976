// Stand-in for the chart library, written from the app's calls.
package com.github.mikephil.charting.data;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.b.g;

/** The data of a pie: one data set. */
public class m {
    private final PieDataSet set;
    private g formatter = new g();
    private float textSize = 10f;
    private int textColor = Color.BLACK;

    public m(PieDataSet set) {
        this.set = set;
    }

    public void a(g formatter) {
        this.formatter = formatter;
    }

    public void a(float textSize) {
        this.textSize = textSize;
    }

    public void b(int textColor) {
        this.textColor = textColor;
    }

    /** Draws one slice per entry, sized by its share of the total, with its value and label. */
    public void draw(Canvas canvas, RectF oval, float rotation, boolean percent, int labelColor, float labelSize) {
        float total = 0;
        for (PieEntry e : set.entries) total += e.value;
        if (total <= 0) return;
        float density = Resources.getSystem().getDisplayMetrics().density;
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint gap = new Paint(Paint.ANTI_ALIAS_FLAG);
        gap.setStyle(Paint.Style.STROKE);
        gap.setStrokeWidth(set.sliceSpace * density);
        gap.setColor(Color.WHITE);
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setTextAlign(Paint.Align.CENTER);
        float angle = rotation;
        for (int i = 0; i < set.entries.size(); i++) {
            PieEntry e = set.entries.get(i);
            float sweep = 360f * e.value / total;
            fill.setColor(set.colors.get(i % set.colors.size()));
            canvas.drawArc(oval, angle, sweep, true, fill);
            if (set.sliceSpace > 0) canvas.drawArc(oval, angle, sweep, true, gap);
            double mid = Math.toRadians(angle + sweep / 2);
            float x = oval.centerX() + (float) Math.cos(mid) * oval.width() * 0.3f;
            float y = oval.centerY() + (float) Math.sin(mid) * oval.height() * 0.3f;
            text.setColor(textColor);
            text.setTextSize(textSize * density);
            canvas.drawText(formatter.a(percent ? 100f * e.value / total : e.value), x, y, text);
            text.setColor(labelColor);
            text.setTextSize(labelSize * density);
            canvas.drawText(e.label, x, y + text.getTextSize(), text);
            angle += sweep;
        }
    }
}
